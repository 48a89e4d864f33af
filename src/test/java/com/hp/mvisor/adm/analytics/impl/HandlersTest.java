/*
 * Unit checks of four packet handlers fed hand-built Packet objects: size bucket edges, how
 * application ports are picked and capped, how protocols are named and directed, and how HTTP
 * hosts are attributed. Each check reads the handler's list back into a sorted map and compares
 * it.
 */
package com.hp.mvisor.adm.analytics.impl;

import static com.hp.mvisor.adm.analytics.impl.Packet.PacketDirection.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class HandlersTest {

    /**
     * An IPv4 packet with the given direction, frame length and IP protocol.
     */
    private static Packet packet(Packet.PacketDirection direction, long len, int proto) {
        Packet p = new Packet();
        p.setPacketDirection(direction);
        p.setFrameLen(len);
        p.setEthType("0x0800");
        p.setIpPacket(true);
        p.setIpProto((short) proto);
        return p;
    }

    /**
     * A 100-byte TCP packet between two ports.
     */
    private static Packet tcp(Packet.PacketDirection direction, int src, int dst) {
        Packet p = packet(direction, 100, 6);
        p.setTcpSrcport(src);
        p.setTcpDstport(dst);
        return p;
    }

    private static Packet udp(int src, int dst, long len) {
        Packet p = packet(EGRESS, len, 17);
        p.setUdpSrcport(src);
        p.setUdpDstport(dst);
        return p;
    }

    @Test
    void packetSizeBucketsSplitAtTheirEdges() {
        PacketSizeHandler handler = new PacketSizeHandler();
        // Edges: 63 goes below 64, 64 starts 64-128, and both 512 and 1024 fall in 512-1024; 1025
        // is above.
        for (long len : new long[] {63, 64, 512, 1024, 1025}) {
            handler.doAnalyse(packet(EGRESS, len, 0));
        }
        Map<String, Integer> packets = new TreeMap<>();
        for (AbstractAnalyser a : handler.getList()) {
            packets.put(((PacketBySize) a).getName(), ((PacketBySize) a).getTotalPackets());
        }
        // The bucket names are compared exactly as spelled.
        assertEquals("{Len 512-1024=2, Len 64-128=1, Len < 64=1, Len > 1024s=1}", packets.toString());
    }

    @Test
    void applicationHandlerCountsNamedPortsBelow50000OnceAndKeeps15() {
        ApplicationHandler handler = new ApplicationHandler();
        Map<Integer, Integer> packets = new TreeMap<>();
        // l4ProtocolMap is static and shared, so the named port 50000 exists only for this block
        // and is removed in finally.
        AnalyticsUtility.l4ProtocolMap.put(50000, "Above range");
        try {
            // 80 to 80 counts once, the UDP 67-to-68 frame counts only at 67, and 50000 to 25
            // counts at 25, so the named port 50000 is left out.
            handler.doAnalyse(tcp(EGRESS, 80, 80));
            handler.doAnalyse(udp(67, 68, 100));
            handler.doAnalyse(udp(123, 123, 100));
            handler.doAnalyse(tcp(EGRESS, 40000, 22));
            handler.doAnalyse(tcp(EGRESS, 50000, 25));
            for (AbstractAnalyser a : handler.getList()) {
                packets.put(((ApplicationAnalyser) a).getPort(), ((ApplicationAnalyser) a).getEgressPackets());
            }
        } finally {
            AnalyticsUtility.l4ProtocolMap.remove(50000);
        }
        assertEquals("{22=1, 25=1, 67=1, 80=1, 123=1}", packets.toString());

        ApplicationHandler top = new ApplicationHandler();
        List<Integer> named = new ArrayList<>(AnalyticsUtility.l4ProtocolMap.keySet());
        Collections.sort(named);
        // Sixteen named ports, each frame one byte larger than the last; the list keeps 15,
        // largest first, and the smallest is dropped.
        for (int i = 0; i < 16; i++) {
            top.doAnalyse(udp(0, named.get(i), 100 + i));
        }
        List<Integer> kept = new ArrayList<>();
        top.getList().forEach(a -> kept.add(((ApplicationAnalyser) a).getPort()));
        assertEquals(15, kept.size());
        assertEquals(named.get(15), kept.get(0));
        assertFalse(kept.contains(named.get(0)));
    }

    @Test
    void protocolHandlerNamesByIpProtocolOrEtherTypeAndBroadcastsByEtherType() {
        ProtocolHandler handler = new ProtocolHandler();
        // TCP is named by IP protocol 6. The 70-byte protocol 255 frame and the 0x1234 ether type
        // get no row, and the broadcast is named IPv4 by its ether type and counted as ingress.
        handler.doAnalyse(packet(INGRESS, 100, 6));
        handler.doAnalyse(packet(EGRESS, 70, 255));
        handler.doAnalyse(packet(IN_BROADCAST, 80, 17));
        Packet arp = packet(EGRESS, 60, 0);
        arp.setIpPacket(false);
        arp.setEthType("0x0806");
        handler.doAnalyse(arp);
        Packet unknown = packet(EGRESS, 60, 0);
        unknown.setEthType("0x1234");
        handler.doAnalyse(unknown);
        Map<String, String> bytes = new TreeMap<>();
        for (AbstractAnalyser a : handler.getList()) {
            ProtocolAnalyser p = (ProtocolAnalyser) a;
            bytes.put(p.getProtocol(), p.getIngressBytes() + "/" + p.getEgressBytes());
        }
        assertEquals("{ARP=0/60, IPv4=80/0, TCP=100/0}", bytes.toString());
    }

    @Test
    void domainHandlerLearnsHostsPerPort() {
        DomainHandler handler = new DomainHandler();
        // The reply from port 80 carries no host, yet it counts as a.example ingress.
        Packet request = tcp(EGRESS, 40000, 80);
        request.setHttpRequest(true);
        request.setHttpHost("a.example");
        handler.doAnalyse(request);
        handler.doAnalyse(tcp(INGRESS, 80, 40000));
        // This proxy frame adds to a.example's egress rather than giving proxy.example a row; the
        // next one makes a b.example row.
        Packet proxied = tcp(EGRESS, 40000, 3128);
        proxied.setHttpProxyConnectHost("proxy.example");
        handler.doAnalyse(proxied);
        Packet connect = tcp(EGRESS, 40001, 3128);
        connect.setHttpProxyConnectHost("b.example");
        handler.doAnalyse(connect);
        Packet longName = tcp(EGRESS, 40002, 80);
        longName.setHttpRequest(true);
        longName.setHttpHost("www.0123456789.0123456789.0123456789.example");
        handler.doAnalyse(longName);
        Map<String, String> packets = new TreeMap<>();
        for (AbstractAnalyser a : handler.getList()) {
            DomainAnalyser d = (DomainAnalyser) a;
            packets.put(d.getDomain(), d.getIngressPackets() + "/" + d.getEgressPackets());
        }
        // The 44-character host is kept as its last 34 characters.
        assertEquals("{6789.0123456789.0123456789.example=0/1, a.example=1/2, b.example=0/1}", packets.toString());
    }
}
