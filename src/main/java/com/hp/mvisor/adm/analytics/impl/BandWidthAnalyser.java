package com.hp.mvisor.adm.analytics.impl;

/**
 * Ingress and egress counters of one MAC; the host is set to its IP when the report is built.
 */
public class BandWidthAnalyser extends CountingAnalyser<BandWidthAnalyser> {
  private String mac;

  private String host;

  public BandWidthAnalyser(String mac) {
    this.mac = mac;
  }

  public String getMac() {
    return mac;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }
}
