package com.hp.mvisor.adm.analytics.impl;

/**
 * Total counters of one UDP check result, such as a bad checksum. The direction is not counted.
 */
public class UdpDiagnosis extends CountingAnalyser<UdpDiagnosis> {
  private String name;

  public UdpDiagnosis(String name) {
    this.name = name;
  }

  @Override
  public void setCounter(Packet pkt, Packet.PacketDirection direct) {
    countTotal(pkt);
  }

  public String getName() {
    return name;
  }
}
