/*
 * Attributes HTTP traffic to domain names by remembering, per port, the host last seen in a
 * request or proxy connect header, then counting later packets on that port against a per-domain
 * analyser. doAnalyse picks the port, updates httpHost and httpType, and counts only once a host
 * is known for that port. getList computes all domain analysers and returns the largest first,
 * capped at AnalyticsUtility.REPORT_LIMIT. Port-to-host entries are never cleared here, so a
 * reused port keeps its old host until a new header replaces it.
 */
package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DomainHandler implements AbstractAnalyserHandler {
  private Map<String, AbstractAnalyser> domainMap = new ConcurrentHashMap<String, AbstractAnalyser>();
  /**
   * Latest content type seen for each host, keyed by host name.
   */
  private Map<String, String> httpType = new ConcurrentHashMap<String, String>();
  /**
   * Port-to-host mapping shared by both directions; port 0 is never stored.
   */
  private Map<Integer, String> httpHost = new ConcurrentHashMap<Integer, String>();

  @Override
  public void doAnalyse(final Packet packet) {
    if (!packet.isIpPacket() || packet.getIpProto() == 0) {
      return;
    }
    switch (packet.getPacketDirection()) {
      case INGRESS:
      case EGRESS:
        // The port is the local side: the source for egress, the destination for ingress. It is 0
        // for protocols other than TCP or UDP, and then nothing is recorded or counted.
        final int portNo = findPortNumber(packet);
        findHost(packet, portNo);
        findContentType(packet, portNo);
        if (httpHost.get(portNo) != null) {
          getObject(httpHost.get(portNo)).setCounter(packet, packet.getPacketDirection());
        }
        break;
      case BOTH:
        // For BOTH, both ports are tried and no content type is recorded.
        final List<Integer> portList = findPortNumberOnBidirection(packet);
        if (portList == null) {
          return;
        }
        for (int portNum : portList) {
          // Ports listed in webPortMap are skipped, so the host is tied only to the other port of
          // the pair.
          if (AnalyticsUtility.webPortMap.get(portNum) != null) {
            continue;
          }
          findHost(packet, portNum);
          if (httpHost.get(portNum) != null) {
            getObject(httpHost.get(portNum)).setCounter(packet, packet.getPacketDirection());
          }
        }
        break;
      default:
        break;
    }
  }

  private synchronized AbstractAnalyser getObject(String domain) {
    // Long domain names are shortened to their trailing part
    domain = domain.length() > 35 ? domain.substring(domain.length() - 34, domain.length())
        : domain;
    // Shortening happens before the lookup. A 40-character host is stored as substring(6, 40), its
    // last 34 characters, while a 35-character host is kept whole. Long names with the same tail
    // share one analyser.
    if (null == domainMap.get(domain)) {
      domainMap.put(domain, new DomainAnalyser(domain));
    }
    return domainMap.get(domain);
  }

  /**
   * A request always overwrites the port's host. Other packets only fill an empty slot from the
   * proxy connect host, so a request host takes precedence.
   */
  private synchronized void findHost(final Packet packet, final int portNo) {
    if (packet.isHttpRequest()) {
      if (packet.getHttpHost() == null) {
        return;
      }
      if (portNo != 0) {
        httpHost.put(portNo, packet.getHttpHost());
      }
    } else {
      if (packet.getHttpProxyConnectHost() == null) {
        return;
      }
      if (portNo != 0 && httpHost.get(portNo) == null) {
        httpHost.put(portNo, packet.getHttpProxyConnectHost());
      }
    }
  }

  private synchronized void findContentType(final Packet packet, final int portNo) {
    if (packet.getHttpContentType() == null) {
      return;
    }
    // A content type is stored only after the port has a host, so a content type seen before any
    // host header is dropped.
    if (portNo != 0 && httpHost.get(portNo) != null) {
      httpType.put(httpHost.get(portNo), packet.getHttpContentType());
    }
  }

  /**
   * Returns 0 for BOTH, for broadcast and UNKNOWN directions, and for protocols other than TCP and
   * UDP.
   */
  private int findPortNumber(final Packet packet) {
    // 6 = TCP, 17 = UDP
    if (packet.getIpProto() == AnalyticsUtility.IP_PROTO_TCP) {
      if (packet.getPacketDirection() == Packet.PacketDirection.EGRESS) {
        return packet.getTcpSrcport();
      } else if (packet.getPacketDirection() == Packet.PacketDirection.INGRESS) {
        return packet.getTcpDstport();
      }
    } else if (packet.getIpProto() == AnalyticsUtility.IP_PROTO_UDP) {
      if (packet.getPacketDirection() == Packet.PacketDirection.EGRESS) {
        return packet.getUdpSrcport();
      } else if (packet.getPacketDirection() == Packet.PacketDirection.INGRESS) {
        return packet.getUdpDstport();
      }
    }
    return 0;
  }

  /**
   * Null marks a packet that is neither TCP nor UDP, and the caller then counts nothing.
   */
  private List<Integer> findPortNumberOnBidirection(final Packet packet) {
    final List<Integer> portList = new ArrayList<Integer>();
    if (packet.getIpProto() == AnalyticsUtility.IP_PROTO_TCP) {
      portList.add(packet.getTcpSrcport());
      portList.add(packet.getTcpDstport());
      return portList;
    } else if (packet.getIpProto() == AnalyticsUtility.IP_PROTO_UDP) {
      portList.add(packet.getUdpSrcport());
      portList.add(packet.getUdpDstport());
      return portList;
    }
    return null;
  }

  @Override
  public Set<AbstractAnalyser> getList() {
    for (AbstractAnalyser abs : domainMap.values()) {
      abs.compute();
    }
    final List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>();
    list.addAll(domainMap.values());
    // Same ordering and cap as the application report: largest first, at most REPORT_LIMIT
    // entries.
    Collections.sort(list, Collections.reverseOrder());
    return new LinkedHashSet<AbstractAnalyser>(list.subList(0,
        list.size() < AnalyticsUtility.REPORT_LIMIT
            ? list.size()
            : AnalyticsUtility.REPORT_LIMIT));
  }
}
