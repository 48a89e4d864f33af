package com.hp.mvisor.adm.analytics.impl;

import java.util.Objects;

/**
 * A tracked end host: its MAC, its IP as text, its user and OS, and the switch and port it is
 * connected to. Two hosts with the same mac and host are equal, so a host found by two filters is
 * kept once.
 */
public class AnalyticsEndHost {
  private String mac;
  private String host;
  private String user;
  private String os;
  private String connectedSwitch;
  private long connectedPort;

  public String getMac() {
    return mac;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setOs(String os) {
    this.os = os;
  }

  public String getConnectedSwitch() {
    return connectedSwitch;
  }

  public void setConnectedSwitch(String connectedSwitch) {
    this.connectedSwitch = connectedSwitch;
  }

  public long getConnectedPort() {
    return connectedPort;
  }

  public void setConnectedPort(long connectedPort) {
    this.connectedPort = connectedPort;
  }

  @Override
  public int hashCode() {
    return Objects.hash(mac, host);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AnalyticsEndHost))
      return false;
    AnalyticsEndHost other = (AnalyticsEndHost) obj;
    return Objects.equals(mac, other.mac) && Objects.equals(host, other.host);
  }

  @Override
  public String toString() {
    return "AnalyticsEndHost [mac=" + mac + ", host=" + host + ", user=" + user + ", os=" + os
        + ", connectedSwitch=" + connectedSwitch + ", connectedPort=" + connectedPort + "]";
  }
}
