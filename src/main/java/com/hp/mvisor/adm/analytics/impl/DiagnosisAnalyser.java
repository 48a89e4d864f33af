package com.hp.mvisor.adm.analytics.impl;

/**
 * Total counters of one named diagnosis, such as a TCP flag. The direction is not counted.
 */
public abstract class DiagnosisAnalyser<T extends DiagnosisAnalyser<T>> extends CountingAnalyser<T> {
  private String name;

  protected DiagnosisAnalyser(String name) {
    this.name = name;
  }

  /**
   * The totals are counted directly, so there is nothing to derive, as in PacketsStats.compute.
   */
  @Override
  public void compute() {
  }

  /**
   * Adds the frame to the totals alone, whatever its direction, as PacketsStats.setCounter does.
   */
  @Override
  public synchronized void setCounter(Packet pkt, Packet.PacketDirection direct) {
    setTotalBytes(this.getTotalBytes() + pkt.getFrameLen());
    setTotalPackets(this.getTotalPackets() + 1);
  }

  public String getName() {
    return name;
  }
}
