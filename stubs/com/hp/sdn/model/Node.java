// Stand-in for the controller's node model: an end node's MAC, IP and the switch port it is on.
package com.hp.sdn.model;

import com.hp.util.ip.IpAddress;

public class Node {
    private final String mac;
    private final IpAddress ip;
    private final Location location;

    public Node(String mac, IpAddress ip, String switchId, long port) {
        this.mac = mac;
        this.ip = ip;
        this.location = new Location(switchId, port);
    }

    public String mac() {
        return mac;
    }

    public IpAddress ip() {
        return ip;
    }

    public Location location() {
        return location;
    }

    /** The switch (element) and its interface that the node is connected to. */
    public static class Location {
        private final String elementId;
        private final InterfaceId interfaceId;

        Location(String elementId, long port) {
            this.elementId = elementId;
            this.interfaceId = new InterfaceId(port);
        }

        public String elementId() {
            return elementId;
        }

        public InterfaceId interfaceId() {
            return interfaceId;
        }
    }

    public static class InterfaceId {
        private final PortNumber port;

        InterfaceId(long port) {
            this.port = new PortNumber(port);
        }

        public PortNumber port() {
            return port;
        }
    }

    public static class PortNumber {
        private final long port;

        PortNumber(long port) {
            this.port = port;
        }

        public long toLong() {
            return port;
        }
    }
}
