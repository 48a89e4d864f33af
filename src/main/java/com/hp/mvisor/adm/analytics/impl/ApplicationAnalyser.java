package com.hp.mvisor.adm.analytics.impl;

/**
 * Ingress and egress counters of one TCP or UDP port, named after its application.
 */
public class ApplicationAnalyser extends CountingAnalyser<ApplicationAnalyser> {
  private int port;

  private String application;

  public ApplicationAnalyser(int port) {
    this.port = port;
  }

  public int getPort() {
    return port;
  }

  public String getApplication() {
    return application;
  }

  public void setApplication(String application) {
    this.application = application;
  }
}
