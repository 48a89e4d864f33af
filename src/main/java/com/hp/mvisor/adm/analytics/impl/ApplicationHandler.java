/*
 * Counts traffic per TCP and UDP port below a fixed limit, with one analyser per port in a
 * separate map for each protocol, and reports the busiest ports as named applications. doAnalyse
 * feeds packets in and creates analysers on first sight through the synchronized getters. getList
 * then names the ports found in AnalyticsUtility.l4ProtocolMap and drops all others. It computes
 * each remaining analyser and returns them in descending order, capped at
 * AnalyticsUtility.REPORT_LIMIT. Both maps are concurrent, so a report can run while packets are
 * still being counted.
 */
package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationHandler implements AbstractAnalyserHandler {
  private Map<Integer, AbstractAnalyser> tcpMap = new ConcurrentHashMap<Integer, AbstractAnalyser>();
  private Map<Integer, AbstractAnalyser> udpMap = new ConcurrentHashMap<Integer, AbstractAnalyser>();

  @Override
  public void doAnalyse(final Packet packet) {
    // Non-IP packets and packets with protocol 0 are ignored, so port fields are only read from IP
    // traffic.
    if (!packet.isIpPacket() || packet.getIpProto() == 0) {
      return;
    }

    // Only the three unicast directions are counted; both broadcast values and UNKNOWN return
    // here.
    switch (packet.getPacketDirection()) {
      case EGRESS:
      case INGRESS:
      case BOTH:
        break;
      default:
        return;
    }

    // Only ports below 50000 are tracked as applications
    if (packet.getTcpSrcport() != 0 && packet.getTcpSrcport() < AnalyticsUtility.PORT_MAX_RANGE) {
      gettcpObject(packet.getTcpSrcport()).setCounter(packet, packet.getPacketDirection());
      // If the source port is listed in AnalyticsUtility.dualPort or equals the destination port,
      // the method returns after the first count. A packet from port 80 to port 80 raises port 80
      // once, and neither its destination nor any UDP port is counted.
      if (AnalyticsUtility.dualPort.get(packet.getTcpSrcport()) != null
          || packet.getTcpSrcport() == packet.getTcpDstport()) {
        return;
      }
    }
    // A zero port is treated as absent and skipped, so a UDP packet with zero TCP ports falls
    // through to the UDP checks below.
    if (packet.getTcpDstport() != 0 && packet.getTcpDstport() < AnalyticsUtility.PORT_MAX_RANGE) {
      gettcpObject(packet.getTcpDstport()).setCounter(packet, packet.getPacketDirection());
    }
    if (packet.getUdpSrcport() != 0 && packet.getUdpSrcport() < AnalyticsUtility.PORT_MAX_RANGE) {
      getudpObject(packet.getUdpSrcport()).setCounter(packet, packet.getPacketDirection());
      if (AnalyticsUtility.dualPort.get(packet.getUdpSrcport()) != null
          || packet.getUdpSrcport() == packet.getUdpDstport()) {
        return;
      }
    }
    if (packet.getUdpDstport() != 0 && packet.getUdpDstport() < AnalyticsUtility.PORT_MAX_RANGE) {
      getudpObject(packet.getUdpDstport()).setCounter(packet, packet.getPacketDirection());
    }
  }

  /**
   * Check and insert run under the instance lock, so two threads meeting a new port cannot each
   * create an analyser and lose the counts held by the one replaced.
   */
  private synchronized AbstractAnalyser gettcpObject(final int port) {
    if (null == tcpMap.get(port)) {
      tcpMap.put(port, new ApplicationAnalyser(port));
    }
    return tcpMap.get(port);
  }

  private synchronized AbstractAnalyser getudpObject(final int port) {
    if (null == udpMap.get(port)) {
      udpMap.put(port, new ApplicationAnalyser(port));
    }
    return udpMap.get(port);
  }

  /**
   * Removes every UDP port that has no l4ProtocolMap entry, discarding its counters, and sets the
   * application name on the rest. The removal goes through the iterator, which ConcurrentHashMap
   * allows during iteration. The cast holds because getudpObject only inserts ApplicationAnalyser.
   */
  private void udpLookUp() {
    final Iterator<Map.Entry<Integer, AbstractAnalyser>> value = udpMap.entrySet().iterator();
    while (value.hasNext()) {
      final Map.Entry<Integer, AbstractAnalyser> entry = value.next();
      if (AnalyticsUtility.l4ProtocolMap.get(entry.getKey()) != null) {
        final ApplicationAnalyser application = (ApplicationAnalyser) entry.getValue();
        application.setApplication(AnalyticsUtility.l4ProtocolMap.get(entry.getKey()));
      } else {
        value.remove();
      }
    }
  }

  /**
   * Same pruning and naming as udpLookUp, applied to the TCP map.
   */
  private void tcpLookUp() {
    final Iterator<Map.Entry<Integer, AbstractAnalyser>> value = tcpMap.entrySet().iterator();
    while (value.hasNext()) {
      final Map.Entry<Integer, AbstractAnalyser> entry = value.next();
      if (AnalyticsUtility.l4ProtocolMap.get(entry.getKey()) != null) {
        final ApplicationAnalyser application = (ApplicationAnalyser) entry.getValue();
        application.setApplication(AnalyticsUtility.l4ProtocolMap.get(entry.getKey()));
      } else {
        value.remove();
      }
    }
  }

  @Override
  public Set<AbstractAnalyser> getList() {
    // The lookups run first, so only ports with a known application are computed and reported.
    udpLookUp();
    tcpLookUp();
    for (AbstractAnalyser abs : udpMap.values()) {
      abs.compute();
    }
    for (AbstractAnalyser abs : tcpMap.values()) {
      abs.compute();
    }
    final List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>();
    list.addAll(udpMap.values());
    list.addAll(tcpMap.values());
    // Reverse natural order puts the analyser that compares largest first. subList keeps the first
    // REPORT_LIMIT entries, or all of them when there are fewer, and LinkedHashSet keeps that
    // order.
    Collections.sort(list, Collections.reverseOrder());
    return new LinkedHashSet<AbstractAnalyser>(list.subList(0,
        list.size() < AnalyticsUtility.REPORT_LIMIT
            ? list.size()
            : AnalyticsUtility.REPORT_LIMIT));
  }
}
