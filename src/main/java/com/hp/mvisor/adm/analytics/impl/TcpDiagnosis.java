package com.hp.mvisor.adm.analytics.impl;

/**
 * Total counters of one TCP flag or TCP analysis result.
 */
public class TcpDiagnosis extends DiagnosisAnalyser<TcpDiagnosis> {
  public TcpDiagnosis(String name) {
    super(name);
  }
}
