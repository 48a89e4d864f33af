package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IP packets are counted by protocol number in l3Map. All other packets are counted by ether type
 * in l2Map.
 */
public class ProtocolHandler implements AbstractAnalyserHandler {

  private Map<String, AbstractAnalyser> l2Map = new ConcurrentHashMap<String, AbstractAnalyser>();
  private Map<Integer, AbstractAnalyser> l3Map = new ConcurrentHashMap<Integer, AbstractAnalyser>();

  /**
   * This method perform analysis on Packet object and counts it per
   * protocol. IP packets with a protocol number are counted by IP protocol,
   * all others by ether type.
   * 
   * @param pkt
   *            Packet object
   */
  @Override
  public void doAnalyse(Packet pkt) {
    switch (pkt.getPacketDirection()) {
    case INGRESS:

      // An IP protocol of 0 is treated as absent, so the packet falls back to its ether type.
      if (pkt.isIpPacket()&&pkt.getIpProto()!=0) {

        getl3Object(pkt.getIpProto()).setCounter(pkt,Packet.PacketDirection.INGRESS);
      } else {

        getl2Object(pkt.getEthType()).setCounter(pkt,Packet.PacketDirection.INGRESS);
      }

      break;

    case EGRESS:

      if (pkt.isIpPacket()&&pkt.getIpProto()!=0) {

         getl3Object(pkt.getIpProto()).setCounter(pkt,Packet.PacketDirection.EGRESS);
      } else {

        getl2Object(pkt.getEthType()).setCounter(pkt,Packet.PacketDirection.EGRESS);
      }

      break;

    case BOTH:

      if (pkt.isIpPacket()&&pkt.getIpProto()!=0) {

        getl3Object(pkt.getIpProto()).setCounter(pkt,Packet.PacketDirection.BOTH);
      } else {

        getl2Object(pkt.getEthType()).setCounter(pkt,Packet.PacketDirection.BOTH);
      }

      break;

    // Broadcasts are always counted by ether type, even for IP packets.
    case IN_BROADCAST:

      getl2Object(pkt.getEthType()).setCounter(pkt,Packet.PacketDirection.INGRESS);
      break;

    case OUT_BROADCAST:

      getl2Object(pkt.getEthType()).setCounter(pkt,Packet.PacketDirection.EGRESS);
      break;

    default:
      break;
    }

  }
  

  /**
   * Synchronized lookup that creates the analyser for the given ether type
   * on first use.
   * 
   * @param type
   * @return
   */
  private synchronized AbstractAnalyser getl2Object(String type) {

    // Synchronized so only one analyser is ever created per key. Otherwise two racing threads
    // could split the counts between two objects.
    if (l2Map.get(type) == null)
      l2Map.put(type, new ProtocolAnalyser(type));
    return l2Map.get(type);
  }

  private synchronized AbstractAnalyser getl3Object(int type) {

    if (l3Map.get(type) == null)
      l3Map.put(type, new ProtocolAnalyser(type));
    return l3Map.get(type);
  }

  /**
   * Sets the protocol name of each entry known to AnalyticsUtility and
   * removes the unknown ones.
   */
  private void l2LookUp() {

    // Entries whose ether type is not in l2ProtocolMap are dropped together with their counts. A
    // later packet of that type starts again from zero.
    Iterator<Map.Entry<String, AbstractAnalyser>> iterator = l2Map.entrySet()
        .iterator();

    while (iterator.hasNext()) {

      Map.Entry<String, AbstractAnalyser> entry = iterator.next();
      if (AnalyticsUtility.l2ProtocolMap.get(entry.getKey()) != null) {

        // The cast holds because getl2Object only ever stores ProtocolAnalyser instances.
        ProtocolAnalyser pa = (ProtocolAnalyser) (entry.getValue());
        pa.setProtocol(AnalyticsUtility.l2ProtocolMap.get(entry.getKey()));
      } else {
        iterator.remove();
      }

    }
  }

  private void l3LookUp() {

    Iterator<Map.Entry<Integer, AbstractAnalyser>> iterator = l3Map.entrySet()
        .iterator();

    while (iterator.hasNext()) {

      Map.Entry<Integer, AbstractAnalyser> entry = iterator.next();
      if (AnalyticsUtility.l3ProtocolMap.get(entry.getKey()) != null) {

        ProtocolAnalyser pa = (ProtocolAnalyser) (entry.getValue());
        pa.setProtocol(AnalyticsUtility.l3ProtocolMap.get(entry.getKey()));

      } else {

        iterator.remove();
      }

    }

  }

  /**
   * This method computes the protocol totals and derives the top 15 protocols
   * by total bytes.
   * 
   * @return Set<AbstractAnalyser>
   */
  @Override
  public Set<AbstractAnalyser> getList() {

    // Names must be set before building the set, because equality depends on them. Totals must be
    // computed before sorting, because the ordering depends on them.
    l2LookUp();
    l3LookUp();
    for (AbstractAnalyser aa : l2Map.values()) {
      aa.compute();
    }
    for (AbstractAnalyser aa : l3Map.values()) {
      aa.compute();
    }
    List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>();
    list.addAll(l2Map.values());
    list.addAll(l3Map.values());
    Collections.sort(list, Collections.reverseOrder());
    // Keeps at most 15 entries, and all of them if fewer exist. Entries that share a protocol name
    // collapse into one, so the set can hold fewer.
    return new LinkedHashSet<AbstractAnalyser>(list.subList(0,
        (list.size() < AnalyticsUtility.REPORT_LIMIT) ? list.size() : AnalyticsUtility.REPORT_LIMIT));
  }
}
