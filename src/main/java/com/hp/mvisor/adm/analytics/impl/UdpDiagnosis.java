package com.hp.mvisor.adm.analytics.impl;

/**
 * Total counters of one UDP check result, such as a bad checksum.
 */
public class UdpDiagnosis extends DiagnosisAnalyser<UdpDiagnosis> {
  public UdpDiagnosis(String name) {
    super(name);
  }
}
