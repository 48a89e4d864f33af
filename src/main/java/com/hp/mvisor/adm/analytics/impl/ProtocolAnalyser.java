/*
 * Counts ingress and egress frames and bytes for one protocol, keyed either by an ether type
 * string or by an IP protocol number. ProtocolHandler creates one analyser per key and feeds it
 * packets through setCounter. It then names the analyser with setProtocol, calls compute and sorts
 * by total bytes. compute must run before sorting, because compareTo reads totals that only
 * compute writes.
 */
package com.hp.mvisor.adm.analytics.impl;

public class ProtocolAnalyser extends AbstractPacketCounter implements AbstractAnalyser,Comparable<ProtocolAnalyser>{
  private String protocol;

  private String ethType;

  private int ipProto;
  
  public ProtocolAnalyser(String ethType){
    this.ethType=ethType;
  }
  
  /**
   * This constructor leaves ethType null, and the ether type constructor likewise leaves ipProto
   * at 0.
   */
  public ProtocolAnalyser(int ipProto){
    this.ipProto=ipProto;
  }
  
  @Override
  public int compareTo(ProtocolAnalyser o) {
    
    return (this.getTotalBytes() < o.getTotalBytes()) ? -1 : ((this.getTotalBytes() > o.getTotalBytes()) ? 1 : 0);
  }
   
  @Override
  public void compute(){
    
    // A BOTH frame was added to each direction, so it counts twice here: one 100-byte BOTH frame
    // gives a total of 200 bytes and 2 packets.
    setTotalBytes(this.getIngressBytes()+ this.getEgressBytes());
    setTotalPackets(this.getIngressPackets()+ this.getEgressPackets());
   
  }
  @Override
  public synchronized void setCounter(Packet pkt, Packet.PacketDirection direct) {
    
    switch(direct){
  
    case INGRESS:
      setIngressBytes(this.getIngressBytes()+pkt.getFrameLen());
      setIngressPackets(this.getIngressPackets() + 1);
      break;
    case EGRESS:
      setEgressBytes(this.getEgressBytes() + pkt.getFrameLen());
      setEgressPackets(this.getEgressPackets() + 1);
      break;
    case BOTH:
      setIngressBytes(this.getIngressBytes()+pkt.getFrameLen());
      setEgressBytes(this.getEgressBytes() + pkt.getFrameLen());
      
      
      setIngressPackets(this.getIngressPackets() + 1);
      setEgressPackets(this.getEgressPackets() + 1);
      break;
    // Broadcast directions fall here and count nothing, so ProtocolHandler maps them to INGRESS or
    // EGRESS before calling.
    default:
      break;
    }
    
  }
  public String getProtocol() {
    return protocol;
  }
  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }
  public String getEthType() {
    return ethType;
  }
  public void setEthType(String ethType) {
    this.ethType = ethType;
  }
  public int getIpProto() {
    return ipProto;
  }
  public void setIpProto(int ipProto) {
    this.ipProto = ipProto;
  }
  /**
   * Hashing and equality use only the protocol name, which stays null until it is set, so a set
   * keeps one analyser per name.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((protocol == null) ? 0 : protocol.hashCode());
    return result;
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof ProtocolAnalyser))
      return false;
    ProtocolAnalyser other = (ProtocolAnalyser) obj;
    if (protocol == null) {
      if (other.protocol != null)
        return false;
    } else if (!protocol.equals(other.protocol))
      return false;
    return true;
  }
  @Override
  public String toString() {
    return "ProtocolAnalyse [protocol=" + protocol + ", ethType=" + ethType + ", ipProto=" + ipProto + " "+super.toString()+"]";
  }
  
}
