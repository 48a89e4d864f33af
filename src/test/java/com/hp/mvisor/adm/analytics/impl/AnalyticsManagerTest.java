/*
 * Drives AnalyticsManager through its service calls: where uploads and saved reports land in the
 * work folder, the full report of the advanced session with its per-section numbers, the running
 * flag that refuses a second analysis, reading stored reports, and node details filled by mac or
 * ip.
 */
package com.hp.mvisor.adm.analytics.impl;

import static com.hp.mvisor.adm.analytics.impl.Capture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.hp.mvisor.common.analytics.AnalyticsException;
import com.hp.mvisor.misc.config.SessionId;

import host.AnalyticsStart;
import host.StateFileServices;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class AnalyticsManagerTest {
    private static final String WORK = AnalyticsStart.WORK_FOLDER;

    @Test
    void uploadAnalyseFilterKeepsTheBaseNameInTheWorkFolder() throws Exception {
        AnalyticsManager manager = manager();
        // Directory parts of the given name are dropped, so the file lands in the work folder as
        // protocolfilter_upload.txt.
        manager.uploadAnalyseFilter(new ByteArrayInputStream("a#b".getBytes(StandardCharsets.UTF_8)),
                "../x/protocolfilter_upload.txt");
        File stored = new File(WORK + "protocolfilter_upload.txt");
        assertEquals("a#b", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        // A blank name falls back to unkown_name.txt.
        manager.uploadAnalyseFilter(new ByteArrayInputStream(new byte[0]), " ");
        assertTrue(new File(WORK + "unkown_name.txt").delete());
        assertTrue(stored.delete());
    }

    @Test
    void initiateAnalyseReportsTheFilterHostsTraffic() throws Exception {
        AnalyticsManager manager = manager();
        String ip = "ipSrc=10.0.0.1", toWeb = "ipDst=10.0.0.3", tcp = "proto=6", udp = "proto=17";
        // advanced tracks H1 and H2. The ARP frame joins two untracked hosts and the last line is
        // not a frame, so neither counts.
        JsonNode report = analyse(manager, "advanced",
                frame(74, H1, H3, "0x0800", ip, toWeb, tcp, "tcpSrc=40001", "tcpDst=443", "syn=1"),
                frame(74, H3, H1, "0x0800", "ipSrc=10.0.0.3", "ipDst=10.0.0.1", tcp, "tcpSrc=443", "tcpDst=40001",
                        "syn=1", "ack=1"),
                frame(420, H1, H3, "0x0800", ip, toWeb, tcp, "tcpSrc=40000", "tcpDst=80", "ack=1", "push=1",
                        "request=1", "host=www.example.com"),
                frame(78, H1, GW, "0x0800", ip, "ipDst=10.0.0.254", udp, "udpSrc=41000", "udpDst=53"),
                frame(342, GW, H1, "0x0800", "ipSrc=10.0.0.254", "ipDst=10.0.0.1", udp, "udpSrc=67", "udpDst=68"),
                frame(102, H1, H3, "0x8100", ip, toWeb, tcp, "tcpSrc=40004", "tcpDst=22", "ack=1"),
                frame(90, H2, GW, "0x0800", "ipSrc=10.0.0.2", "ipDst=10.0.0.254", udp, "udpSrc=40003",
                        "udpDst=123", "badSum=1"),
                frame(60, H3, GW, "0x0806"),
                "not a frame");

        // H1 takes in 74+342 = 416 and sends 74+420+78+102 = 674 over 4 frames; H2 sends only the
        // 90-byte NTP frame.
        assertEquals("10.0.0.1 " + H1 + " 416 674 2 4; 10.0.0.2 " + H2 + " 0 90 0 1", rows(report.get("bandwidth_info")));
        // The 0x8100 frame counts as TCP, so TCP egress is 74+420+102 = 596.
        assertEquals("TCP 74 596 1 3; UDP 342 168 1 2", rows(report.get("protocol_info")));
        // Rows run by total bytes: 420, 342, 148, 102, 90, 78. The DHCP reply is named by its port
        // 67, and both the SYN and the SYN-ACK count under HTTPS 443.
        assertEquals("HTTP 80 0 420 0 1; DHCP 67 342 0 1 0; HTTPS 443 74 74 1 1; SSH/SCP 22 0 102 0 1;"
                + " NTP 123 0 90 0 1; DNS 53 0 78 0 1", rows(report.get("application_info")));
        assertEquals("www.example.com 0 420 0 1", rows(report.get("domain_info")));
        // Seven frames make 1180 bytes: TCP 74+74+420+102 and UDP 78+342+90, with the 102-byte
        // frame also under Vlan.
        assertEquals("Ethernet 7 1180; TCP 4 670; UDP 3 510; Vlan 1 102", rows(report.get("packetsstats_info")));
        assertEquals("Len 256-512 2 1 1; Len 64-128 5 1 4", rows(report.get("packetbysize_info")));
        // Acknowledgment adds the SYN-ACK and the 420 and 102 byte frames: 74+420+102 = 596.
        assertEquals("Acknowledgment 3 596; Push 1 420; Synchronize 2 148", rows(report.get("tcpdiagnosis_info")));
        assertEquals("Bad_check_sum 1 90", rows(report.get("udpdiagnosis_info")));
        assertEquals("10.0.0.254/" + GW + " 10.0.0.254/" + GW + " 0", rows(report.get("basic_dhcp_dns")));
        assertEquals(new TreeSet<>(Arrays.asList("10.0.0.1/" + H1 + " alice sw1/3", "10.0.0.2/" + H2 + " bob sw1/4")),
                rowSet(report.get("basic_info")));
        // The analysis removes the filter file it read and stores the report it returned.
        assertFalse(new File(WORK + "protocolfilter_advanced.txt").exists());
        assertEquals(report.toString(), manager.getAnalysticsData("advanced"));
    }

    @Test
    void validateAnalyseIsTrueOnlyWhileTheSessionIsAnalysed() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The stubbed pcap step blocks until release is counted down, which holds the campus
        // analysis in progress so that the flag and the refusal of a second run can be seen.
        AnalyticsManager manager = AnalyticsStart.start(new StateFileServices(stateFile()) {
            @Override
            public void initatePcapAnalyse(SessionId sessionId) {
                entered.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        assertEquals("{\"status\":false}", manager.validateAnalyse("campus"));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> run = executor.submit(() -> analyse(manager, "campus").toString());
        entered.await();
        assertEquals("{\"status\":true}", manager.validateAnalyse("campus"));
        // While one analysis runs, a run for any other session is refused with this exact message.
        AnalyticsException refused = assertThrows(AnalyticsException.class, () -> manager.initiateAnalyse("office"));
        assertEquals("Analyse already running", refused.getMessage());
        release.countDown();
        run.get();
        executor.shutdown();
        // The flag clears once the run ends.
        assertEquals("{\"status\":false}", manager.validateAnalyse("campus"));
    }

    @Test
    void getAnalysticsDataGivesTheStoredReportOrNodata() throws Exception {
        AnalyticsManager manager = manager();
        String nodata = "{\"nodata\":\"nodata\"}";
        manager.saveAnalysticsData("stored", "{\"a\":1}");
        assertEquals("{\"a\":1}", manager.getAnalysticsData("stored"));
        // An empty object reads back as no data, as does a session that was never saved.
        manager.saveAnalysticsData("stored", "{}");
        assertEquals(nodata, manager.getAnalysticsData("stored"));
        assertEquals(nodata, manager.getAnalysticsData(UUID.randomUUID().toString()));
    }

    @Test
    void saveAnalysticsDataStoresTheTextInsideTheWorkFolderOnly() throws Exception {
        AnalyticsManager manager = manager();
        assertEquals("{\"b\":2}", manager.saveAnalysticsData("saved", "{\"b\":2}"));
        assertEquals("{\"b\":2}", new String(Files.readAllBytes(new File(WORK + "saved_analtics_data.txt").toPath()),
                StandardCharsets.UTF_8));
        String session = UUID.randomUUID().toString();
        // Null text returns null and writes no file.
        assertNull(manager.saveAnalysticsData(session, null));
        assertFalse(new File(WORK + session + "_analtics_data.txt").exists());
        // A session name that climbs out of the work folder is refused, and nothing is written.
        assertThrows(AnalyticsException.class, () -> manager.saveAnalysticsData("../" + session, "{}"));
        assertFalse(new File(WORK + "../" + session + "_analtics_data.txt").exists());
    }

    @Test
    void setNodeBasicInfoFillsSwitchByMacOrIpAndUserOnlyWhenAsked() throws Exception {
        AnalyticsManager manager = manager();
        // An empty analysis of advanced runs before the node lookups.
        analyse(manager, "advanced");
        AnalyticsEndHost byMac = new AnalyticsEndHost();
        // Looked up by mac with the flag off: switch and port are set, and the user stays null.
        manager.setNodeBasicInfo(H1, null, byMac, false);
        assertEquals("sw1", byMac.getConnectedSwitch());
        assertEquals(3, byMac.getConnectedPort());
        assertNull(byMac.getUser());
        AnalyticsEndHost byIp = new AnalyticsEndHost();
        manager.setNodeBasicInfo(null, "10.0.0.2", byIp, true);
        assertEquals(4, byIp.getConnectedPort());
        assertEquals("bob", byIp.getUser());
        // There is no getter for os, so it is checked through toString.
        assertTrue(byIp.toString().contains("os=WINDOWS"));
    }
}
