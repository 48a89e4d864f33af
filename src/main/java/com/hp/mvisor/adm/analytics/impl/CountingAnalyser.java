package com.hp.mvisor.adm.analytics.impl;

/**
 * Counts frames per direction as ProtocolAnalyser does, for the report entries that are keyed by a
 * host, port, domain or name. Each entry is ordered against its own class by total bytes.
 */
public abstract class CountingAnalyser<T extends CountingAnalyser<T>> extends AbstractPacketCounter
    implements AbstractAnalyser, Comparable<T> {

  /**
   * Compares total bytes, which only reflect the counters after compute() has run.
   */
  @Override
  public int compareTo(T o) {
    return (this.getTotalBytes() < o.getTotalBytes()) ? -1 : ((this.getTotalBytes() > o.getTotalBytes()) ? 1 : 0);
  }

  @Override
  public void compute() {
    setTotalBytes(this.getIngressBytes() + this.getEgressBytes());
    setTotalPackets(this.getIngressPackets() + this.getEgressPackets());
  }

  /**
   * A BOTH frame adds to both sides; other directions are ignored.
   */
  @Override
  public synchronized void setCounter(Packet pkt, Packet.PacketDirection direct) {
    if (direct == Packet.PacketDirection.INGRESS || direct == Packet.PacketDirection.BOTH) {
      setIngressBytes(this.getIngressBytes() + pkt.getFrameLen());
      setIngressPackets(this.getIngressPackets() + 1);
    }
    if (direct == Packet.PacketDirection.EGRESS || direct == Packet.PacketDirection.BOTH) {
      setEgressBytes(this.getEgressBytes() + pkt.getFrameLen());
      setEgressPackets(this.getEgressPackets() + 1);
    }
  }
}
