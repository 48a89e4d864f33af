// Stand-in for the controller's capture filter: its priority and the MACs and IPs it matches.
package com.hp.mvisor.misc.config;

import com.hp.util.ip.IpAddress;

public class FiltersDTO {
    private final int priority;
    private final String srcMac;
    private final String dstMac;
    private final IpAddress srcIp;
    private final IpAddress dstIp;

    public FiltersDTO(int priority, String srcMac, String dstMac, IpAddress srcIp, IpAddress dstIp) {
        this.priority = priority;
        this.srcMac = srcMac;
        this.dstMac = dstMac;
        this.srcIp = srcIp;
        this.dstIp = dstIp;
    }

    public int getPriority() {
        return priority;
    }

    public String getSrcMac() {
        return srcMac;
    }

    public String getDstMac() {
        return dstMac;
    }

    public IpAddress getSrcIp() {
        return srcIp;
    }

    public IpAddress getDstIp() {
        return dstIp;
    }
}
