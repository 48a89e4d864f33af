/*
 * Holds the decoded fields of one captured frame: Ethernet, IP, TCP, UDP and HTTP values plus a
 * direction and an IP flag. It has plain getters and setters and a toString that lists every
 * field. The handlers in this package read it: the IP flag and protocol gate the port-based
 * handlers, ports key application counts, MAC addresses key bandwidth, HTTP headers key domains,
 * and frame length picks a size bucket. There is no validation or derived state, and each setter
 * stores its argument as given.
 */
package com.hp.mvisor.adm.analytics.impl;

/**
 * Mutable and unsynchronized. The fields a handler reads must be set before the packet reaches its
 * doAnalyse.
 */
public class Packet {
  // Basic info
  private long frameLen;
  /**
   * Kept as strings, and BandwidthHandler keys its map on them, so two spellings of one address
   * are counted separately.
   */
  private String ethSrc;
  private String ethDst;
  private String ethType;
  private String ipSrc;
  private String ipDst;
  /**
   * A value of 0 makes ApplicationHandler and DomainHandler skip the packet. DomainHandler
   * compares it with the TCP and UDP constants to choose which port pair to read.
   */
  private short ipProto;

  // TCP
  private int tcpSrcport;
  /**
   * Port fields use 0 for absent, and ApplicationHandler skips zero ports.
   */
  private int tcpDstport;
  /**
   * These TCP analysis and flag booleans default to false, and none of the four handlers here
   * reads them; udpChecksum_bad is likewise unread.
   */
  private boolean tcpAnalysisLostSegment;
  private boolean tcpAnalysisRetransmission;
  private boolean tcpFlagsAck;
  private boolean tcpFlagsFin;
  private boolean tcpFlagsPush;
  private boolean tcpFlagsReset;
  private boolean tcpFlagsSyn;
  private boolean tcpAnalysisDuplicate_ack;

  // UDP
  private int udpSrcport;
  private int udpDstport;

  // http
  private boolean httpRequest;
  private boolean httpResponse;
  /**
   * DomainHandler uses this to overwrite the port's host only when httpRequest is true.
   */
  private String httpHost;
  /**
   * Stored against the port's host only after that host is known.
   */
  private String httpContentType;
  /**
   * Used only for packets that are not HTTP requests, and only while the port has no host yet.
   */
  private String httpProxyConnectHost;

  // Misc.
  private boolean udpChecksum_bad; // Checksum verification
  /**
   * Must be non-null before analysis, because each handler switches on it and a switch on a null
   * enum throws NullPointerException.
   */
  private PacketDirection packetDirection;
  /**
   * When false, ApplicationHandler and DomainHandler ignore the packet; BandwidthHandler and
   * PacketSizeHandler still count it.
   */
  private boolean isIpPacket;

  /**
   * BandwidthHandler splits BOTH into one egress and one ingress count. Among the four handlers,
   * only PacketSizeHandler counts the broadcast values, and all four ignore UNKNOWN.
   */
  protected enum PacketDirection {
    INGRESS, EGRESS, BOTH, OUT_BROADCAST,
    IN_BROADCAST, UNKNOWN
  }

  /**
   * Frame length in bytes, which PacketSizeHandler sorts into buckets; 100 falls into the 64-128
   * bucket.
   */
  public long getFrameLen() {
    return frameLen;
  }

  public void setFrameLen(long frameLen) {
    this.frameLen = frameLen;
  }

  public String getEthSrc() {
    return ethSrc;
  }

  public void setEthSrc(String ethSrc) {
    this.ethSrc = ethSrc;
  }

  public String getEthDst() {
    return ethDst;
  }

  public void setEthDst(String ethDst) {
    this.ethDst = ethDst;
  }

  public String getEthType() {
    return ethType;
  }

  public void setEthType(String ethType) {
    this.ethType = ethType;
  }

  public String getIpSrc() {
    return ipSrc;
  }

  public void setIpSrc(String ipSrc) {
    this.ipSrc = ipSrc;
  }

  public String getIpDst() {
    return ipDst;
  }

  public void setIpDst(String ipDst) {
    this.ipDst = ipDst;
  }

  public short getIpProto() {
    return ipProto;
  }

  public void setIpProto(short ipProto) {
    this.ipProto = ipProto;
  }

  public int getTcpSrcport() {
    return tcpSrcport;
  }

  public void setTcpSrcport(int tcpSrcport) {
    this.tcpSrcport = tcpSrcport;
  }

  public int getTcpDstport() {
    return tcpDstport;
  }

  public void setTcpDstport(int tcpDstport) {
    this.tcpDstport = tcpDstport;
  }

  public boolean isTcpAnalysisLostSegment() {
    return tcpAnalysisLostSegment;
  }

  public void setTcpAnalysisLostSegment(boolean tcpAnalysisLostSegment) {
    this.tcpAnalysisLostSegment = tcpAnalysisLostSegment;
  }

  public boolean isTcpAnalysisRetransmission() {
    return tcpAnalysisRetransmission;
  }

  public void setTcpAnalysisRetransmission(boolean tcpAnalysisRetransmission) {
    this.tcpAnalysisRetransmission = tcpAnalysisRetransmission;
  }

  public boolean isTcpFlagsAck() {
    return tcpFlagsAck;
  }

  public void setTcpFlagsAck(boolean tcpFlagsAck) {
    this.tcpFlagsAck = tcpFlagsAck;
  }

  public boolean isTcpFlagsFin() {
    return tcpFlagsFin;
  }

  public void setTcpFlagsFin(boolean tcpFlagsFin) {
    this.tcpFlagsFin = tcpFlagsFin;
  }

  public boolean isTcpFlagsPush() {
    return tcpFlagsPush;
  }

  public void setTcpFlagsPush(boolean tcpFlagsPush) {
    this.tcpFlagsPush = tcpFlagsPush;
  }

  public boolean isTcpFlagsReset() {
    return tcpFlagsReset;
  }

  public void setTcpFlagsReset(boolean tcpFlagsReset) {
    this.tcpFlagsReset = tcpFlagsReset;
  }

  public boolean isTcpFlagsSyn() {
    return tcpFlagsSyn;
  }

  public void setTcpFlagsSyn(boolean tcpFlagsSyn) {
    this.tcpFlagsSyn = tcpFlagsSyn;
  }

  public boolean isTcpAnalysisDuplicate_ack() {
    return tcpAnalysisDuplicate_ack;
  }

  public void setTcpAnalysisDuplicate_ack(boolean tcpAnalysisDuplicate_ack) {
    this.tcpAnalysisDuplicate_ack = tcpAnalysisDuplicate_ack;
  }

  public int getUdpSrcport() {
    return udpSrcport;
  }

  public void setUdpSrcport(int udpSrcport) {
    this.udpSrcport = udpSrcport;
  }

  public int getUdpDstport() {
    return udpDstport;
  }

  public void setUdpDstport(int udpDstport) {
    this.udpDstport = udpDstport;
  }

  public boolean isHttpRequest() {
    return httpRequest;
  }

  public void setHttpRequest(boolean httpRequest) {
    this.httpRequest = httpRequest;
  }

  public boolean isHttpResponse() {
    return httpResponse;
  }

  public void setHttpResponse(boolean httpResponse) {
    this.httpResponse = httpResponse;
  }

  public String getHttpHost() {
    return httpHost;
  }

  public void setHttpHost(String httpHost) {
    this.httpHost = httpHost;
  }

  public String getHttpContentType() {
    return httpContentType;
  }

  public void setHttpContentType(String httpContentType) {
    this.httpContentType = httpContentType;
  }

  public String getHttpProxyConnectHost() {
    return httpProxyConnectHost;
  }

  public void setHttpProxyConnectHost(String httpProxyConnectHost) {
    this.httpProxyConnectHost = httpProxyConnectHost;
  }

  public boolean isUdpChecksum_bad() {
    return udpChecksum_bad;
  }

  public void setUdpChecksum_bad(boolean udpChecksum_bad) {
    this.udpChecksum_bad = udpChecksum_bad;
  }

  public PacketDirection getPacketDirection() {
    return packetDirection;
  }

  public void setPacketDirection(PacketDirection packetDirection) {
    this.packetDirection = packetDirection;
  }

  public boolean isIpPacket() {
    return isIpPacket;
  }

  public void setIpPacket(boolean isIpPacket) {
    this.isIpPacket = isIpPacket;
  }

  /**
   * Prints every field in declaration order, including the HTTP host strings.
   */
  @Override
  public String toString() {
    return "Packet [frameLen=" + frameLen + ", ethSrc=" + ethSrc + ", ethDst=" + ethDst
        + ", ethType=" + ethType + ", ipSrc=" + ipSrc + ", ipDst=" + ipDst + ", ipProto="
        + ipProto + ", tcpSrcport=" + tcpSrcport + ", tcpDstport=" + tcpDstport
        + ", tcpAnalysisLostSegment=" + tcpAnalysisLostSegment + ", tcpAnalysisRetransmission="
        + tcpAnalysisRetransmission + ", tcpFlagsAck=" + tcpFlagsAck + ", tcpFlagsFin="
        + tcpFlagsFin + ", tcpFlagsPush=" + tcpFlagsPush + ", tcpFlagsReset=" + tcpFlagsReset
        + ", tcpFlagsSyn=" + tcpFlagsSyn + ", tcpAnalysisDuplicate_ack="
        + tcpAnalysisDuplicate_ack + ", udpSrcport=" + udpSrcport + ", udpDstport=" + udpDstport
        + ", httpRequest=" + httpRequest + ", httpResponse=" + httpResponse + ", httpHost="
        + httpHost + ", httpContentType=" + httpContentType + ", httpProxyConnectHost="
        + httpProxyConnectHost + ", udpChecksum_bad=" + udpChecksum_bad + ", packetDirection="
        + packetDirection + ", isIpPacket=" + isIpPacket + "]";
  }
}
