/*
 * Builds one JSON text for a UI from end-host records, DHCP/DNS server maps and eight sets of
 * analyser results, all supplied through setters. encodeJson calls ten private builders in a fixed
 * order, and each builder adds one named array to the shared root node. When a builder's source is
 * null, its array key is still written, but the array is left empty. Most builders cast each
 * AbstractAnalyser element to the concrete type they read, so a set holding another subtype throws
 * ClassCastException. Because putArray replaces an existing key, calling encodeJson again rebuilds
 * the same keys rather than adding duplicates.
 */
package com.hp.mvisor.adm.analytics.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.mvisor.adm.analytics.impl.AbstractAnalyser;
import com.hp.mvisor.adm.analytics.impl.AnalyticsEndHost;
import com.hp.mvisor.adm.analytics.impl.AnalyticsUtility;
import com.hp.mvisor.adm.analytics.impl.ApplicationAnalyser;
import com.hp.mvisor.adm.analytics.impl.BandWidthAnalyser;
import com.hp.mvisor.adm.analytics.impl.DomainAnalyser;
import com.hp.mvisor.adm.analytics.impl.PacketBySize;
import com.hp.mvisor.adm.analytics.impl.PacketsStats;
import com.hp.mvisor.adm.analytics.impl.ProtocolAnalyser;
import com.hp.mvisor.adm.analytics.impl.TcpDiagnosis;
import com.hp.mvisor.adm.analytics.impl.UdpDiagnosis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * To generate ui read json for each analytics
 *
 */
public class UiAnalyticsReport  {
	/**
	 * encode
	 */
	private ObjectMapper mapper = new ObjectMapper();
	/**
	 * The root is created from the mapper in the field initializer, so a later setMapper call does
	 * not change which node the arrays are written into.
	 */
	private ObjectNode root = mapper.createObjectNode();
	
	/**
	 * source data
	 */
	private Set<AnalyticsEndHost> endHost;
	/**
	 * Each set must hold only the subtype its builder casts to, for example BandWidthAnalyser in
	 * this set.
	 */
	private Set<AbstractAnalyser> bandWidth;
	private Set<AbstractAnalyser> protocol;
	private Set<AbstractAnalyser> application;
	private Set<AbstractAnalyser> domain;
	private Set<AbstractAnalyser> packetStats;
	private Set<AbstractAnalyser> packetSize;
	private Set<AbstractAnalyser> tcpDiagnosis;
	private Set<AbstractAnalyser> udpDiagnosis;
	/**
	 * Each entry is rendered as "key/value", and the DHCP and DNS tables are written only when
	 * both maps are non-null.
	 */
	private Map<String, String> dhcpServer;
	private Map<String, String> dnsServer;
	
	/**
	 * The key order in the output follows this call order, since the arrays are added to the root
	 * one after another.
	 */
	public String encodeJson(){
		endHostInfoJson();
		dhcpDnsJson();
		endHostBandWidthJson();
		protocolJson();
		domainJson();
		applicationJson();
		packetStatsJson();
		packetBySizeJson();
		tcpDiagnosisJson();
		udpDiagnosisJson();
		return root.toString();
	}
	
	private void endHostInfoJson(){
		/**
		 * ENDHOST INFO
		 */
		
		ArrayNode ary = root.putArray("basic_info");
		
		// The empty array is put before this check, so "basic_info" exists even with no hosts.
		if (null == endHost) return;
		
		for (final AnalyticsEndHost e : endHost) {
			ObjectNode objectNode = mapper.createObjectNode();
			String hStr = "";
			
			//endhost, mac, user
			if (null != e.getHost()) {
				hStr = e.getHost();
			}
			
			// The host is trimmed only when a MAC follows, for example host "pc1 " with MAC
			// "aa:bb" gives "pc1/aa:bb", a null host with MAC "aa:bb" gives "aa:bb", and a host
			// alone is kept untrimmed.
			if (null != e.getMac() && !e.getMac().trim().isEmpty()) {
				hStr = hStr.trim();
				if (!hStr.isEmpty()) hStr += "/";
				hStr += e.getMac();
			}
			
			objectNode.put("host-mac-os", hStr);
			
			hStr = "";
			if (null != e.getUser()) {
				hStr = e.getUser();
			}
			objectNode.put("user-lastseen", hStr);
			
			//endhost switch port, show attached and detached status of the endhost
			hStr = "";
			// The switch name is upper-cased before being compared with AnalyticsUtility.UNKNOWN,
			// so any letter case of that value, or a null switch, makes the host show as offline.
			if (null != e.getConnectedSwitch() && !e.getConnectedSwitch().toUpperCase().equals(AnalyticsUtility.UNKNOWN)) {
				hStr = e.getConnectedSwitch() + "/";
			}
			else{
				hStr = AnalyticsUtility.OFFLINE;
			}

			// The OFFLINE check keeps a port number from being appended to the offline marker, for
			// example switch "s1" with port 3 gives "s1/3", while port 0 leaves "s1/" with its
			// trailing slash.
			if (e.getConnectedPort() != 0 && !hStr.equals(AnalyticsUtility.OFFLINE)) {
				hStr += Long.toString(e.getConnectedPort());
			}
			objectNode.put("switch-port", hStr);
			
			ary.add(objectNode);
		}
	}
	
	private void dhcpDnsJson(){
		/**
		 * DHCP/DNS
		 */
		ArrayNode ary = root.putArray("basic_dhcp_dns");
		
		// If either map is null, both columns are dropped, even when the other map has entries.
		if (null == dhcpServer || null == dnsServer) return ;
		
		List<String> dhcpServerList = new ArrayList<String>();
		List<String> dnsServerList = new ArrayList<String>();
		
		// The row count is the larger map's size, for example 2 DHCP and 3 DNS entries give 3
		// rows, with "dhcp" set to "" in the third row. Rows pair the entries by iteration
		// position only, so a DHCP and a DNS entry in the same row are unrelated.
		int dSize = Math.max(dhcpServer.size(), dnsServer.size());
		
		for (Map.Entry<String, String> e : dhcpServer.entrySet()) {
			dhcpServerList.add(e.getKey() + "/" + e.getValue());
		}

		for (Map.Entry<String, String> e : dnsServer.entrySet()) {
			dnsServerList.add(e.getKey() + "/" + e.getValue());
		}

		for (int i = 0; i < dSize; i++) {
			
			ObjectNode objectNode = mapper.createObjectNode();
			
			//add dhcp server
			if (i < dhcpServerList.size()) {
				objectNode.put("dhcp", dhcpServerList.get(i));
			} else {
				objectNode.put("dhcp", "");
			}
			
			//add dns server
			if (i < dnsServerList.size()) {
				objectNode.put("dns", dnsServerList.get(i));
			} else {
				objectNode.put("dns", "");
			}
	
			// "no" is the zero-based row index.
			objectNode.put("no", i);
			ary.add(objectNode);
		}
	}
	
	private void endHostBandWidthJson(){
		/**
		 * ENDHOST BANDWIDTH INFO
		 */
		ArrayNode ary = root.putArray("bandwidth_info");
		
		if (null == bandWidth) return;
		
		for (AbstractAnalyser obj : bandWidth) {
			BandWidthAnalyser bw = (BandWidthAnalyser) obj;
			
			ObjectNode objectNode = mapper.createObjectNode();
			
			// The host label falls back to the MAC, and a record with neither a host nor a MAC is
			// skipped. The "mac" field is still written, even when it repeats the label.
			if (null == bw.getHost() || bw.getHost().trim().isEmpty()) {
				if (null == bw.getMac() || bw.getMac().trim().isEmpty()) {
					continue;
				}
				else{
					objectNode.put("host", bw.getMac());
				}
			}
			else{
				objectNode.put("host", bw.getHost());
			}
			
			
			objectNode.put("mac", bw.getMac());
			objectNode.put("ingress_bytes", bw.getIngressBytes());
			objectNode.put("egress_bytes", bw.getEgressBytes());
			objectNode.put("ingress_packets", bw.getIngressPackets());
			objectNode.put("egress_packets", bw.getEgressPackets());
			ary.add(objectNode);
		}
	}
	
	private void protocolJson(){
		/**
		 * Protocol
		 */
		ArrayNode ary = root.putArray("protocol_info");
		
		if (null == protocol) return;
		
		for (AbstractAnalyser obj : protocol) {
			ProtocolAnalyser pro = (ProtocolAnalyser) obj;
			
			ObjectNode objectNode = mapper.createObjectNode();
			objectNode.put("protocol", pro.getProtocol());
			objectNode.put("ingress_bytes", pro.getIngressBytes());
			objectNode.put("egress_bytes", pro.getEgressBytes());
			objectNode.put("ingress_packets", pro.getIngressPackets());
			objectNode.put("egress_packets", pro.getEgressPackets());
			ary.add(objectNode);
		}
	}
	
	private void applicationJson(){
		/**
		 * Application
		 */
		ArrayNode ary = root.putArray("application_info");
		
		if (null == application) return;
		
		for (AbstractAnalyser obj : application) {
			ApplicationAnalyser app = (ApplicationAnalyser) obj;
			
			ObjectNode objectNode = mapper.createObjectNode();
			objectNode.put("application", app.getApplication());
			objectNode.put("port", app.getPort());
			objectNode.put("ingress_bytes", app.getIngressBytes());
			objectNode.put("egress_bytes", app.getEgressBytes());
			objectNode.put("ingress_packets", app.getIngressPackets());
			objectNode.put("egress_packets", app.getEgressPackets());
			ary.add(objectNode);
		}
	}
	
	private void domainJson(){
		/**
		 * Domain
		 */
		ArrayNode ary = root.putArray("domain_info");
		
		if (null == domain) return;
		
		for (AbstractAnalyser obj : domain) {
			DomainAnalyser da = (DomainAnalyser) obj;
			
			ObjectNode objectNode = mapper.createObjectNode();
			
			// Records with a null domain are skipped, and the node created for them is discarded.
			if (null == da.getDomain()) {
				continue;
			}
			
			objectNode.put("domain", da.getDomain());
			objectNode.put("ingress_bytes", da.getIngressBytes());
			objectNode.put("egress_bytes", da.getEgressBytes());
			objectNode.put("ingress_packets", da.getIngressPackets());
			objectNode.put("egress_packets", da.getEgressPackets());
			ary.add(objectNode);				
		}
	}
	
	private void packetStatsJson(){
		/**
		 * PacketStats
		 */
		ArrayNode ary = root.putArray("packetsstats_info");
		
		if (null == packetStats) return;
		
		for (AbstractAnalyser obj : packetStats) {
			// No entries are filtered here, so every element of the set yields one row.
			PacketsStats ps = (PacketsStats) obj;

			ObjectNode objectNode = mapper.createObjectNode();
			objectNode.put("frames_packets", ps.getFramesPackets());
			objectNode.put("total_frames_packets", ps.getTotalFramesPackets());
			objectNode.put("total_bytes", ps.getTotalBytes());
			ary.add(objectNode);				
		}
	}
	
	private void packetBySizeJson(){
		/**
		 * PacketBySize
		 */
		ArrayNode ary = root.putArray("packetbysize_info");

		if (null == packetSize) return;

		for (AbstractAnalyser obj : packetSize) {
			// "packets" is filled from the total packet count, beside the separate ingress and
			// egress counts.
			PacketBySize ps = (PacketBySize) obj;

			ObjectNode objectNode = mapper.createObjectNode();
			objectNode.put("name", ps.getName());
			objectNode.put("packets", ps.getTotalPackets());
			objectNode.put("ingress_packets", ps.getIngressPackets());
			objectNode.put("egress_packets", ps.getEgressPackets());
			ary.add(objectNode);				
		}
	}
	
	private void tcpDiagnosisJson(){
		/**
		 * TcpDiagnosis
		 */
		ArrayNode ary = root.putArray("tcpdiagnosis_info");

		if (null == tcpDiagnosis) return;

		for (AbstractAnalyser obj : tcpDiagnosis) {
			// The TCP and UDP builders write the same three fields, differing only in the array
			// key and the cast.
			TcpDiagnosis tcp = (TcpDiagnosis) obj;

			ObjectNode objectNode = mapper.createObjectNode();
			objectNode.put("name", tcp.getName());
			objectNode.put("packets", tcp.getTotalPackets());
			objectNode.put("total_bytes", tcp.getTotalBytes());
			ary.add(objectNode);				
		}
	}
	
	private void udpDiagnosisJson(){
		/**
		 * udpDiagnosis
		 */
		ArrayNode ary = root.putArray("udpdiagnosis_info");

		if (null == udpDiagnosis) return;

		for (AbstractAnalyser obj : udpDiagnosis) {
			UdpDiagnosis udp = (UdpDiagnosis) obj;

			ObjectNode objectNode = mapper.createObjectNode();
			objectNode.put("name", udp.getName());
			objectNode.put("packets", udp.getTotalPackets());
			objectNode.put("total_bytes", udp.getTotalBytes());
			ary.add(objectNode);				
		}
	}

	/**
	 * Only nodes created after this call come from the new mapper, and the existing root is kept.
	 */
	public void setMapper(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * After this call the arrays are written into the given node, and any of its fields with the
	 * same names are replaced.
	 */
	public void setRootNode(ObjectNode rootNode) {
		this.root = rootNode;
	}

	public void setEndHost(Set<AnalyticsEndHost> endHost) {
		this.endHost = endHost;
	}

	public void setBandWidth(Set<AbstractAnalyser> bandWidth) {
		this.bandWidth = bandWidth;
	}

	public void setProtocol(Set<AbstractAnalyser> protocol) {
		this.protocol = protocol;
	}

	public void setApplication(Set<AbstractAnalyser> application) {
		this.application = application;
	}

	public void setDomain(Set<AbstractAnalyser> domain) {
		this.domain = domain;
	}

	public void setPacketStats(Set<AbstractAnalyser> packetStats) {
		this.packetStats = packetStats;
	}

	public void setPacketSize(Set<AbstractAnalyser> packetSize) {
		this.packetSize = packetSize;
	}

	public void setTcpDiagnosis(Set<AbstractAnalyser> tcpDiagnosis) {
		this.tcpDiagnosis = tcpDiagnosis;
	}

	public void setUdpDiagnosis(Set<AbstractAnalyser> udpDiagnosis) {
		this.udpDiagnosis = udpDiagnosis;
	}

	public void setDhcpServer(Map<String, String> dhcpServer) {
		this.dhcpServer = dhcpServer;
	}

	public void setDnsServer(Map<String, String> dnsServer) {
		this.dnsServer = dnsServer;
	}
}
