// Stand-in for the controller's monitor, admin, endpoint and node services, answering from a JSON
// state file (its form is in README.md).
package host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.adm.node.EndpointService;
import com.hp.mvisor.common.config.Scope;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.FiltersDTO;
import com.hp.mvisor.misc.config.MonitoredUsersDTO;
import com.hp.mvisor.misc.config.SessionId;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.mvisor.misc.endpoint.User;
import com.hp.sdn.model.Node;
import com.hp.sdn.node.NodeService;
import com.hp.util.ip.IpAddress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateFileServices implements MonitorService, AdminService, EndpointService, NodeService {
    private static final Logger log = LoggerFactory.getLogger(StateFileServices.class);
    private final JsonNode state;

    public StateFileServices(File stateFile) throws IOException {
        state = new ObjectMapper().readTree(stateFile);
    }

    private JsonNode session(String sessionId) {
        return state.path("sessions").path(sessionId);
    }

    /** The session's protocol filter text reaches the work folder through uploadAnalyseFilter. */
    @Override
    public void initatePcapAnalyse(SessionId sessionId) {
        log.info("Pcap analyse of session {}", sessionId.getValue());
    }

    @Override
    public DefaultMonitorConfig captureSession(String sessionId) {
        JsonNode s = session(sessionId);
        if (s.isMissingNode()) {
            return null;
        }
        return new DefaultMonitorConfig(SessionId.valueOf(sessionId), s.path("captureLevel").asText(),
                Scope.valueOf(s.path("groupScope").asText()));
    }

    @Override
    public List<FiltersDTO> captureSessionFilters(String sessionId) {
        List<FiltersDTO> filters = new ArrayList<>();
        for (JsonNode f : session(sessionId).path("filters")) {
            filters.add(new FiltersDTO(f.path("priority").asInt(), text(f, "srcMac"), text(f, "dstMac"),
                    ip(f, "srcIp"), ip(f, "dstIp")));
        }
        return filters;
    }

    @Override
    public List<MonitoredUsersDTO> getMoniteredUser(String sessionId) {
        List<MonitoredUsersDTO> users = new ArrayList<>();
        for (JsonNode u : session(sessionId).path("users")) {
            JsonNode d = u.path("device");
            users.add(new MonitoredUsersDTO(u.has("user") ? new User(text(u, "user")) : null,
                    Scope.valueOf(u.path("deviceScope").asText()), d.isMissingNode() ? null : device(d)));
        }
        return users;
    }

    @Override
    public List<EndpointDevice> getEndPointDevices(String userName) {
        List<EndpointDevice> devices = new ArrayList<>();
        for (EndpointDevice d : get()) {
            if (userName.equals(d.getDeviceOwner().name())) {
                devices.add(d);
            }
        }
        return devices;
    }

    @Override
    public List<EndpointDevice> get() {
        List<EndpointDevice> devices = new ArrayList<>();
        for (JsonNode d : state.path("endpoints")) {
            devices.add(device(d));
        }
        return devices;
    }

    @Override
    public Iterator<Node> getNodes() {
        List<Node> nodes = new ArrayList<>();
        for (JsonNode n : state.path("nodes")) {
            nodes.add(new Node(text(n, "mac"), ip(n, "ip"), text(n, "switch"), n.path("port").asLong()));
        }
        return nodes.iterator();
    }

    private static EndpointDevice device(JsonNode d) {
        return new EndpointDevice(text(d, "mac"), ip(d, "ip"), text(d, "owner"), text(d, "os"));
    }

    private static String text(JsonNode n, String key) {
        return n.hasNonNull(key) ? n.get(key).asText() : null;
    }

    private static IpAddress ip(JsonNode n, String key) {
        String ip = text(n, key);
        return ip == null ? null : IpAddress.valueOf(ip);
    }
}
