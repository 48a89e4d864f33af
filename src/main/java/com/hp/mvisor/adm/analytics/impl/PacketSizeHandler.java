/*
 * Counts frames per length bucket, with at most one analyser per bucket in an enum-keyed
 * concurrent map. doAnalyse folds inbound and outbound broadcasts into INGRESS and EGRESS and
 * passes BOTH through unchanged, then counts the frame in its bucket. getList computes every
 * bucket and returns them largest first with no cap, so the result has at most six entries.
 */
package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PacketSizeHandler implements AbstractAnalyserHandler {
  /**
   * Each constant carries the label given to the PacketBySize analyser created for it.
   */
  enum PacketSizeType {
    L64("Len < 64"), L64_128("Len 64-128"), L128_256("Len 128-256"), L256_512("Len 256-512"),
    L512_1024("Len 512-1024"), L1024("Len > 1024s");

    private String sizeMsg = null;

    private PacketSizeType(String name) {
      this.sizeMsg = name;
    }

    public String getSizeMsg() {
      return this.sizeMsg;
    }
  }

  private Map<PacketSizeType, AbstractAnalyser> pSizeMap = new ConcurrentHashMap<PacketSizeType, AbstractAnalyser>();

  @Override
  public void doAnalyse(final Packet packet) {
    switch (packet.getPacketDirection()) {
      case EGRESS:
        getObject(getSize(packet.getFrameLen())).setCounter(packet, Packet.PacketDirection.EGRESS);
        break;
      case INGRESS:
        getObject(getSize(packet.getFrameLen())).setCounter(packet, Packet.PacketDirection.INGRESS);
        break;
      case BOTH:
        // BOTH is recorded as a single BOTH count, whereas BandwidthHandler splits it into two
        // counts.
        getObject(getSize(packet.getFrameLen())).setCounter(packet, Packet.PacketDirection.BOTH);
        break;
      case IN_BROADCAST:
        getObject(getSize(packet.getFrameLen())).setCounter(packet, Packet.PacketDirection.INGRESS);
        break;
      case OUT_BROADCAST:
        getObject(getSize(packet.getFrameLen())).setCounter(packet, Packet.PacketDirection.EGRESS);
        break;
      default:
        break;
    }
  }

  /**
   * Check and insert run under the lock, so each bucket gets exactly one analyser.
   */
  private synchronized AbstractAnalyser getObject(final PacketSizeType size) {
    if (null == pSizeMap.get(size)) {
      pSizeMap.put(size, new PacketBySize(size.getSizeMsg()));
    }
    return pSizeMap.get(size);
  }

  /**
   * Lower bounds are inclusive, and 1024 belongs to the bucket below: 63 gives L64, 64 gives
   * L64_128, 1024 gives L512_1024 and 1025 gives L1024. Zero and negative lengths land in L64.
   */
  private PacketSizeType getSize(final long size) {
    if (size > 1024) {
      return PacketSizeType.L1024;
    } else if (size >= 512) {
      return PacketSizeType.L512_1024;
    } else if (size >= 256) {
      return PacketSizeType.L256_512;
    } else if (size >= 128) {
      return PacketSizeType.L128_256;
    } else if (size >= 64) {
      return PacketSizeType.L64_128;
    } else {
      return PacketSizeType.L64;
    }
  }

  @Override
  public Set<AbstractAnalyser> getList() {
    for (AbstractAnalyser abs : pSizeMap.values()) {
      abs.compute();
    }
    final List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>();
    list.addAll(pSizeMap.values());
    Collections.sort(list, Collections.reverseOrder());
    return new LinkedHashSet<AbstractAnalyser>(list);
  }
}
