package com.hp.mvisor.adm.analytics.impl;

/**
 * Ingress and egress counters of one HTTP host.
 */
public class DomainAnalyser extends CountingAnalyser<DomainAnalyser> {
  private String domain;

  public DomainAnalyser(String domain) {
    this.domain = domain;
  }

  public String getDomain() {
    return domain;
  }
}
