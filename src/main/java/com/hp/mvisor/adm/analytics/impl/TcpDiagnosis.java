package com.hp.mvisor.adm.analytics.impl;

/**
 * Total counters of one TCP flag or TCP analysis result. The direction is not counted.
 */
public class TcpDiagnosis extends CountingAnalyser<TcpDiagnosis> {
  private String name;

  public TcpDiagnosis(String name) {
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
