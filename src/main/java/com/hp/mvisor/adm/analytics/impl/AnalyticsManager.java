/*
 * Runs a packet-capture analysis for one session at a time, saves the result as a text file per
 * session in a work directory and serves it back. It is a declarative-services component whose
 * four service references are set and cleared by the bind and unbind methods. initiateAnalyse goes
 * through initiatePcapAnalyse: the monitor service starts the capture analysis, endpoint devices
 * and nodes are cached by MAC and IP in four maps, and reference hosts are built from the
 * session's configuration and enriched from those maps. AnalyserManager then produces the result
 * string, which is written to disk and read back for the caller. The lookup maps are only added
 * to, so entries persist across runs and are overwritten by key.
 */
package com.hp.mvisor.adm.analytics.impl;

import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.adm.analytics.AnalyticsService;
import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.adm.node.EndpointService;
import com.hp.mvisor.common.analytics.AnalyticsException;
import com.hp.mvisor.common.config.CaptureLevel;
import com.hp.mvisor.common.config.MonitorOperationException;
import com.hp.mvisor.common.config.Scope;
import com.hp.mvisor.common.config.SyntaxTranslationException;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.FiltersDTO;
import com.hp.mvisor.misc.config.MonitoredUsersDTO;
import com.hp.mvisor.misc.config.SessionId;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.sdn.model.Node;
import com.hp.sdn.node.NodeService;
import com.hp.util.ip.IpAddress;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.ReferencePolicy;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;

@Component(immediate = true, policy = ConfigurationPolicy.OPTIONAL)
@Service
public class AnalyticsManager implements AnalyticsService {

	static final Logger log = MvisorLog.ANALYTICS.getLogger();

	/**
	 * Mandatory and dynamic: every analysis step and the session lookups call it directly.
	 */
	@Reference(name = "TapService", policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private volatile MonitorService tapService;

	/**
	 * Optional, so it is null while no admin service is bound; only the abstract-session path uses
	 * it.
	 */
	@Reference(name = "AdminService", cardinality = ReferenceCardinality.OPTIONAL_UNARY, policy = ReferencePolicy.DYNAMIC)
	private volatile AdminService adminService = null;

	@Reference(name = "NodeService", referenceInterface = NodeService.class, policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private volatile NodeService nodeService;

	@Reference(name = "EndpointService", referenceInterface = EndpointService.class, policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private volatile EndpointService endPointService;

	/**
	 * Root of the work directory; file names are made by plain concatenation onto it, so it must
	 * end with a separator.
	 */
	private String path = "/opt/sdn/virgo/work/nv/";

	/**
	 * A session's data file is path + sessionID + this suffix.
	 */
	private String fileSuffix = "_analtics_data.txt";

	/**
	 * Holds a session id only while that session's analysis runs; validateAnalyse reports from it,
	 * and initiateAnalyse needs it empty to start.
	 */
	private ConcurrentHashMap<String, Boolean> analyticsStatus = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Gate set by compareAndSet so that only one of two near-simultaneous starts proceeds.
	 */
	private AtomicBoolean analyseRunning = new AtomicBoolean();
	
	/**
	 * Endpoint devices keyed by MAC string, filled by getEndPointUser and read by setUserInfo.
	 */
	private Map<String, EndpointDevice> macFilter = new ConcurrentHashMap<String, EndpointDevice>();

	/**
	 * Endpoint devices keyed by IP string; the unassigned address is never stored here.
	 */
	private Map<String, EndpointDevice> ipFilter = new ConcurrentHashMap<String, EndpointDevice>();
	
	/**
	 * Nodes keyed by MAC string, filled by getNodeManager and read by setSwitchInfo.
	 */
	private Map<String, Node> nmMacFilter = new ConcurrentHashMap<String, Node>();

	private Map<String, Node> nmIpFilter = new ConcurrentHashMap<String, Node>();

	/**
	 * Keeps the first service bound; a later bind while one is held is ignored, so the held one
	 * stays until its own unbind.
	 */
	private void bindTapService(MonitorService service) {
		if (tapService != null) {
			return;
		}
		this.tapService = service;
		log.info("bind to monitorService");
	}

	/**
	 * Clears the field only for the instance it holds, so unbinding an ignored service leaves the
	 * current one in place.
	 */
	void unbindTapService(MonitorService service) {
		if (this.tapService == service) {
			this.tapService = null;
		}
	}

	/**
	 * Unlike the other bind methods, this replaces whatever admin service is held.
	 */
	protected void bindAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

	protected void unbindAdminService(AdminService adminService) {
		if (this.adminService == adminService) {
			this.adminService = null;
		}
	}

	protected void bindNodeService(NodeService nodeService) {
		if (this.nodeService == null) {
			this.nodeService = nodeService;
		}
	}

	protected void unbindNodeService(NodeService nodeService) {
		if (this.nodeService == nodeService) {
			this.nodeService = null;
		}
	}

	protected void bindEndpointService(EndpointService endPointService) {
		if (this.endPointService == null) {
			this.endPointService = endPointService;
			log.info("EndpointService binded");
		}
	}

	protected void unbindEndpointService(EndpointService endPointService) {
		if (this.endPointService == endPointService) {
			this.endPointService = null;
		}
	}

	@Override
	public String saveAnalysticsData(String sessionID, String analystics) throws AnalyticsException {
		File file = null;
		FileOutputStream fos = null;
		InputStream stream = null;

		if (analystics == null) {
			return null;
		}

		try {
			file = analyticsFile(sessionID);
			if (!file.exists()) {
				if (!file.createNewFile()) {
					log.error("Error in creation of analytics data file");
					throw new RuntimeException("Error in creation of analytics data file");
				}
				log.debug("Successfully created file for analytics data");
			}

			fos = new FileOutputStream(file);
			stream = new ByteArrayInputStream(analystics.getBytes(StandardCharsets.UTF_8));

			int l;
			// The buffer is one byte larger than the encoded data, so a single read takes it all:
			// 10 bytes gives an 11-byte buffer, the first read returns 10 and the next returns -1.
			byte[] buffer = new byte[analystics.getBytes(StandardCharsets.UTF_8).length + 1];
			while ((l = stream.read(buffer)) > 0) {
				fos.write(buffer, 0, l);
			}

		} catch (IOException e) {
			log.error("Error while Saving analytics data :{}", e);
			throw new AnalyticsException("Error while Saving analytics data : " + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return analystics;
	}

	@Override
	public String getAnalysticsData(String sessionID) {
		String analystics = null;
		BufferedReader br = null;
		FileInputStream fis = null;
		try {

			File file = analyticsFile(sessionID);
			if (!file.exists()) {
				return "{\"nodata\":\"nodata\"}";
			}
			fis = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			// Lines are joined without separators, so a file holding "{}" and a newline joins to
			// "{}" of length 2 and counts as no data.
			if(sb.length() < 3){
				return "{\"nodata\":\"nodata\"}";
			}
			analystics = sb.toString();

		} catch (IOException e) {
			log.error("Error while reading analytics data :{}", e);
			return "{\"nodata\":\"nodata\"}";
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}

			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		return analystics;
	}

	// resolve the analytics data file of a session inside the work directory
	private File analyticsFile(String sessionID) throws IOException {
		// Both sides are canonicalised, so a session id containing ".." segments or links that
		// resolve outside the base gives an IOException. Path.startsWith compares whole name
		// elements, not characters. The file is returned in its non-canonical form.
		File base = new File(path).getCanonicalFile();
		File file = new File(path + sessionID + fileSuffix);
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new IOException("Invalid session id: " + sessionID);
		}
		return file;
	}

	@Override
	public String initiateAnalyse(String sessionID)
			throws MonitorOperationException, SyntaxTranslationException, AnalyticsException {

		// Only one analysis runs at a time across all sessions, because the status map must be
		// empty to start, and analyseRunning lets only one of two near requests pass. The finally
		// block clears both markers even when the analysis throws.
		if (analyticsStatus.get(sessionID) == null && analyticsStatus.size() <= 0
				&& analyseRunning.compareAndSet(false, true)) {
			try {
				analyticsStatus.put(sessionID, true);
				initiatePcapAnalyse(sessionID);
			} finally {
				analyticsStatus.remove(sessionID);
				analyseRunning.set(false);
			}
			// The result is read back from disk, so a null analyser result, which saves nothing,
			// returns whatever the file already held, or the nodata JSON if there is no file.
			return getAnalysticsData(sessionID);

		} else {
			// Also thrown when a different session is the one running.
			throw new AnalyticsException("Analyse already running");
		}

	}

	@Override
	public String validateAnalyse(String sessionID) {

		return analyticsStatus.get(sessionID) == null ? "{\"status\":false}" : "{\"status\":true}";

	}

	private void initiatePcapAnalyse(String sessionId)
			throws MonitorOperationException, SyntaxTranslationException, AnalyticsException {

		tapService.initatePcapAnalyse(SessionId.valueOf(sessionId));
		// The lookup maps must be filled before the reference nodes are built, because
		// setNodeBasicInfo reads them both here and when AnalyserManager calls back through this.
		getEndPointUser();
		getNodeManager();
		Set<AnalyticsEndHost> refDevice = getReferenceNodes(sessionId);
		AnalyserManager analyser = new AnalyserManager(sessionId, refDevice, this);
		saveAnalysticsData(sessionId, analyser.doAnalyse());

	}

	// save file to disk
	private void writeToFile(InputStream uploadedInputStream, String fileName) throws IOException {

		// keep only the base name so the file stays inside the work directory
		if (fileName != null) {
			fileName = new File(fileName).getName();
		}

		// A null or blank name, such as "   ", falls back to a fixed default name.
		if (fileName == null || fileName.trim().length() < 1) {
			fileName = "unkown_name.txt";
		}

		int read = 0;
		byte[] bytes = new byte[1024];

		// An existing file with the same name is overwritten. Only the output stream is closed
		// here; the caller still owns the input stream.
		try (OutputStream out = new FileOutputStream(new File(path + fileName))) {
			while ((read = uploadedInputStream.read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}

		}

	}

	@Override
	public void uploadAnalyseFilter(InputStream uploadedInputStream, String fileName) throws IOException {

		writeToFile(uploadedInputStream, fileName);
	}

	// Get nodes from the session id
	private Set<AnalyticsEndHost> getReferenceNodes(String sessionId) throws AnalyticsException {

		// Any exception, including one from either monitor-service call, is replaced by an
		// AnalyticsException with a generic message. A null result means an unknown session or no
		// reference set.
		try {
			DefaultMonitorConfig tapConfig = tapService.captureSession(sessionId);
			List<FiltersDTO> filters = tapService.captureSessionFilters(sessionId);

			// Return null if session id not found
			if (tapConfig == null) {
				return null;
			}

			// if capture level is abstract
			if (tapConfig.captureLevel().equals(CaptureLevel.ABSTRACT.name())) {
				return getAbstractSession(tapConfig);
			} else {
				return getAdvancedSession(filters);
			}
		} catch (Exception er) {
			throw new AnalyticsException("Unable to get reference device");
		}
	}

	/**
	 * Returns null when the group scope is ALL or the session has no monitored users. A user with
	 * device scope ALL contributes all of that user's devices; otherwise only the user's single
	 * device is used. User info is not looked up because the monitored user supplies it.
	 */
	private Set<AnalyticsEndHost> getAbstractSession(DefaultMonitorConfig tapConfig) {

		// process tap group
		if (tapConfig.groupScope().equals(Scope.ALL)) {
			return null;
		}

		List<MonitoredUsersDTO> monitoredUser = adminService
				.getMoniteredUser(tapConfig.getId().getValue().toString());

		if (null == monitoredUser || monitoredUser.size() == 0) {
			return null;
		}

		Set<AnalyticsEndHost> list = new HashSet<AnalyticsEndHost>();

		for (MonitoredUsersDTO mUser : monitoredUser) {

			if (mUser.getDeviceScope().equals(Scope.ALL)) {
				if (mUser.getUser() == null || mUser.getUser().name() == null) {
					continue;
				}
				List<EndpointDevice> edList = adminService.getEndPointDevices(mUser.getUser().name());

				for (EndpointDevice ed : edList) {
					
					AnalyticsEndHost host = new AnalyticsEndHost();
					// Precedence: MAC with an assigned IP sets both; MAC alone sets MAC; an
					// assigned IP alone sets the host. A device with a MAC and the unassigned IP
					// therefore takes the second branch. Devices with neither are skipped.
					if (ed.mac() != null && ed.ip() != null && !ed.ip().equals(IpAddress.valueOf(AnalyticsUtility.UNASSIGNED_IP))) {
						host.setMac(ed.mac().toString());
						host.setHost(ed.ip().toString());
						setNodeBasicInfo(ed.mac().toString(), null, host, false);
					} else if (ed.mac() != null) {
						host.setMac(ed.mac().toString());
						setNodeBasicInfo(ed.mac().toString(), null, host, false);
					} else if (ed.ip() != null && !ed.ip().equals(IpAddress.valueOf(AnalyticsUtility.UNASSIGNED_IP))) {
						host.setHost(ed.ip().toString());
						setNodeBasicInfo(null, ed.ip().toString(), host, false);
					} else {
						continue;
					}

					host.setUser(mUser.getUser().name());

					list.add(host);

				}

			} else {
				EndpointDevice ed = mUser.endPointDevice();
				if (ed == null) {
					continue;
				}

				AnalyticsEndHost host = new AnalyticsEndHost();

				if (ed.mac() != null && ed.ip() != null && !ed.ip().equals(IpAddress.valueOf(AnalyticsUtility.UNASSIGNED_IP))) {
					host.setMac(ed.mac().toString());
					host.setHost(ed.ip().toString());
					setNodeBasicInfo(ed.mac().toString(), null, host, false);
				} else if (ed.mac() != null) {
					host.setMac(ed.mac().toString());
					setNodeBasicInfo(ed.mac().toString(), null, host, false);
				} else if (ed.ip() != null && !ed.ip().equals(IpAddress.valueOf(AnalyticsUtility.UNASSIGNED_IP))) {
					host.setHost(ed.ip().toString());
					setNodeBasicInfo(null, ed.ip().toString(), host, false);
				} else {
					continue;
				}

				// Here the user may be absent, unlike the device-scope-ALL branch, which skips
				// such users.
				if (mUser.getUser() != null) {
					host.setUser(mUser.getUser().name());
				}

				list.add(host);
			}
		}

		return list;
	}

	/**
	 * Only filters with this exact priority count. Each present source or destination MAC and each
	 * assigned source or destination IP becomes its own host, so one filter can yield up to four.
	 * User and OS are filled from the endpoint maps.
	 */
	private Set<AnalyticsEndHost> getAdvancedSession(List<FiltersDTO> filters) {

		Set<AnalyticsEndHost> list = new HashSet<AnalyticsEndHost>();
		for (FiltersDTO filter : filters) {
			if (filter.getPriority() == 30500) {
				if (filter.getSrcMac() != null) {
					AnalyticsEndHost host = new AnalyticsEndHost();
					host.setMac(filter.getSrcMac().toString());
					setNodeBasicInfo(filter.getSrcMac().toString(), null, host, true);
					list.add(host);
				}
				if (filter.getDstMac() != null) {
					AnalyticsEndHost host = new AnalyticsEndHost();
					host.setMac(filter.getDstMac().toString());
					setNodeBasicInfo(filter.getDstMac().toString(), null, host, true);
					list.add(host);
				}
				if (filter.getSrcIp() != null && !filter.getSrcIp().equals(IpAddress.valueOf(AnalyticsUtility.UNASSIGNED_IP))) {
					AnalyticsEndHost host = new AnalyticsEndHost();
					host.setHost(filter.getSrcIp().toString());
					setNodeBasicInfo(null, filter.getSrcIp().toString(), host, true);
					list.add(host);
				}

				if (filter.getDstIp() != null && !filter.getDstIp().equals(IpAddress.valueOf(AnalyticsUtility.UNASSIGNED_IP))) {
					AnalyticsEndHost host = new AnalyticsEndHost();
					host.setHost(filter.getDstIp().toString());
					setNodeBasicInfo(null, filter.getDstIp().toString(), host, true);
					list.add(host);
				}
			}
		}
		return list;
	}

	@Override
	public void setNodeBasicInfo(String mac, String ip, AnalyticsEndHost host, boolean isSetUser) {

		setSwitchInfo(mac, ip, host);
		if(isSetUser){
			setUserInfo(mac, ip, host);
		}
		
	}

	/**
	 * Looks up by MAC when one is given and does not fall back to IP if that lookup misses.
	 * Nothing changes on the host when no node matches.
	 */
	private void setSwitchInfo(String mac, String ip, AnalyticsEndHost host) {
		Node node = null;
		
		if(mac != null){
			node = nmMacFilter.get(mac);
		}
		else{
			node = nmIpFilter.get(ip);
		}

		if (node != null) {
			host.setConnectedSwitch(node.location().elementId().toString());
			host.setConnectedPort(node.location().interfaceId().port().toLong());
		}

	}

	/**
	 * Same lookup rule as setSwitchInfo, over the endpoint maps; a miss leaves user and OS unset.
	 */
	private void setUserInfo(String mac, String ip, AnalyticsEndHost host) {
		EndpointDevice device = null;
		
		if(mac != null){
			device = macFilter.get(mac);
		}
		else{
			device = ipFilter.get(ip);
		}

		if (device != null) {
			host.setUser(device.getDeviceOwner().name());
			host.setOs(device.nodeType().os().name());
		}

	}

	/**
	 * Any failure while walking the nodes becomes an AnalyticsException. Nodes already added by
	 * then stay in the maps.
	 */
	private void getNodeManager() throws AnalyticsException{
		try {
			Iterator<Node> nodeIterator = nodeService.getNodes();
			while (nodeIterator.hasNext()) {
				Node n = nodeIterator.next();

				if (n.mac() != null) {
					nmMacFilter.put(n.mac().toString(), n);
				}
				if (n.ip() != null) {
					nmIpFilter.put(n.ip().toString(), n);
				}
			}
		} catch (Exception er) {
			throw new AnalyticsException("Unable to get switch info");
		}
	}

	/**
	 * A device with the unassigned IP is still indexed by MAC if it has one.
	 */
	private void getEndPointUser() throws AnalyticsException{
		try {
			
			List<EndpointDevice> epdevs = endPointService.get();
			for (EndpointDevice ed : epdevs) {
				if (ed.mac() != null) {
					macFilter.put(ed.mac().toString(), ed);
				}
				if (ed.ip() != null && !ed.ip().equals(IpAddress.valueOf(AnalyticsUtility.UNASSIGNED_IP))) {
					ipFilter.put(ed.ip().toString(), ed);
				}
			}
		} catch (Exception er) {
			throw new AnalyticsException("Unable to get user info");
		}
	}

}
