// Stand-in for the controller's endpoint device: its MAC, IP, owner and operating system.
package com.hp.mvisor.misc.endpoint;

import com.hp.util.ip.IpAddress;

public class EndpointDevice {
    private final String mac;
    private final IpAddress ip;
    private final User owner;
    private final NodeType nodeType;

    public EndpointDevice(String mac, IpAddress ip, String owner, String os) {
        this.mac = mac;
        this.ip = ip;
        this.owner = new User(owner);
        this.nodeType = new NodeType(os);
    }

    public String mac() {
        return mac;
    }

    public IpAddress ip() {
        return ip;
    }

    public User getDeviceOwner() {
        return owner;
    }

    public NodeType nodeType() {
        return nodeType;
    }

    /** The kind of device, here only its operating system. */
    public static class NodeType {
        private final OperatingSystem os;

        NodeType(String os) {
            this.os = new OperatingSystem(os);
        }

        public OperatingSystem os() {
            return os;
        }
    }

    public static class OperatingSystem {
        private final String name;

        OperatingSystem(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }
}
