package com.hp.mvisor.adm.analytics.impl;

/**
 * Ingress and egress counters of one frame size bucket.
 */
public class PacketBySize extends CountingAnalyser<PacketBySize> {
  private String name;

  public PacketBySize(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
