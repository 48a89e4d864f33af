/*
 * Checks that UiAnalyticsReport, once encoded to JSON and parsed back with Jackson, turns its end
 * hosts and DHCP and DNS maps into the expected basic_info and basic_dhcp_dns rows, which
 * Capture.rows flattens to text for comparison.
 */
package com.hp.mvisor.adm.analytics.impl;

import static com.hp.mvisor.adm.analytics.impl.Capture.rows;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.mvisor.adm.analytics.json.UiAnalyticsReport;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UiAnalyticsReportTest {

    /**
     * Builds an AnalyticsEndHost through its setters so that each test row can vary IP, MAC,
     * switch and port, with nulls passed on unchanged.
     */
    private static AnalyticsEndHost host(String ip, String mac, String connectedSwitch, long port) {
        AnalyticsEndHost host = new AnalyticsEndHost();
        host.setHost(ip);
        host.setMac(mac);
        host.setConnectedSwitch(connectedSwitch);
        host.setConnectedPort(port);
        return host;
    }

    @Test
    void basicInfoAndDhcpDnsRows() throws Exception {
        UiAnalyticsReport ui = new UiAnalyticsReport();
        // LinkedHashSet keeps insertion order, and the expected basic_info string lists the hosts
        // in that order.
        ui.setEndHost(new LinkedHashSet<>(Arrays.asList(host("pc1 ", "aa", "sw1", 3), host(null, "bb", null, 3),
                host("pc3", null, "Unknown", 5), host(" ", "dd", "sw2", 0))));
        Map<String, String> dhcp = new LinkedHashMap<>();
        dhcp.put("10.0.0.254", "gw");
        Map<String, String> dns = new LinkedHashMap<>();
        dns.put("10.0.0.53", "d1");
        dns.put("10.0.0.54", "d2");
        ui.setDhcpServer(dhcp);
        ui.setDnsServer(dns);
        JsonNode report = new ObjectMapper().readTree(ui.encodeJson());
        // Expected: the trailing space of "pc1 " is dropped, a null or "Unknown" switch reads
        // offline, a blank IP leaves only the MAC, and port 0 leaves nothing after "sw2/".
        assertEquals("pc1/aa  sw1/3; bb  offline; pc3  offline; dd  sw2/", rows(report.get("basic_info")));
        // Expected: the one DHCP entry shares the first row with the first DNS entry, and the
        // second row has an empty DHCP column, ending in 0 and 1 in row order.
        assertEquals("10.0.0.254/gw 10.0.0.53/d1 0;  10.0.0.54/d2 1", rows(report.get("basic_dhcp_dns")));
    }
}
