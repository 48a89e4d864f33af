/*
 * Accumulates traffic per MAC address in a concurrent map of bandwidth analysers and reports every
 * address, computed and sorted in descending order with no size cap. Ingress traffic is credited
 * to the destination MAC and egress traffic to the source MAC. A BOTH packet is counted twice, as
 * egress for the sender and as ingress for the receiver.
 */
package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BandwidthHandler implements AbstractAnalyserHandler {
  private Map<String, AbstractAnalyser> bwMap = new ConcurrentHashMap<String, AbstractAnalyser>();

  @Override
  public void doAnalyse(final Packet packet) {

    switch (packet.getPacketDirection()) {
      case INGRESS:
        getObject(packet.getEthDst()).setCounter(packet, Packet.PacketDirection.INGRESS);
        break;
      case EGRESS:
        getObject(packet.getEthSrc()).setCounter(packet, Packet.PacketDirection.EGRESS);
        break;
      case BOTH:
        getObject(packet.getEthSrc()).setCounter(packet, Packet.PacketDirection.EGRESS);
        getObject(packet.getEthDst()).setCounter(packet, Packet.PacketDirection.INGRESS);
        break;
      default:
        break;
    }
  }

  /**
   * Check and insert run under the lock, so each MAC string gets exactly one analyser.
   */
  private synchronized AbstractAnalyser getObject(final String mac) {
    if (null == bwMap.get(mac)) {
      bwMap.put(mac, new BandWidthAnalyser(mac));
    }
    return bwMap.get(mac);
  }

  @Override
  public Set<AbstractAnalyser> getList() {
    for (AbstractAnalyser bwObj : bwMap.values()) {
      bwObj.compute();
    }
    final List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>(bwMap.values());
    Collections.sort(list, Collections.reverseOrder());
    return new LinkedHashSet<AbstractAnalyser>(list);
  }
}
