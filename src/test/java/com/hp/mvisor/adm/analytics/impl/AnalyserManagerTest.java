/*
 * Checks AnalyserManager reports built from frame lines against the test state: which hosts each
 * session tracks, how frame direction follows those hosts, how per-call host discovery reads its
 * file, and that lines with the wrong field count are skipped.
 */
package com.hp.mvisor.adm.analytics.impl;

import static com.hp.mvisor.adm.analytics.impl.Capture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.mvisor.common.analytics.AnalyticsException;

import host.AnalyticsStart;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class AnalyserManagerTest {
    private static final String WORK = AnalyticsStart.WORK_FOLDER;

    @Test
    void abstractSessionTracksTheUsersDevices() throws Exception {
        // office tracks alice's devices, bob's H2 and an ownerless H6; H4 belongs to no one, so
        // its frame adds nothing.
        JsonNode report = analyse(manager(), "office",
                frame(100, H5, H3, "0x0800", "ipSrc=10.0.0.5", "ipDst=10.0.0.3"),
                frame(100, H4, H3, "0x0800", "ipSrc=10.0.0.4", "ipDst=10.0.0.3"));
        assertEquals(new TreeSet<>(Arrays.asList("10.0.0.1/" + H1 + " alice sw1/3", "10.0.0.2/" + H2 + " bob sw1/4",
                "10.0.0.5/" + H5 + " alice offline", "10.0.0.6/" + H6 + "  offline")), rowSet(report.get("basic_info")));
        // Row: ip, mac, ingress bytes, egress bytes, ingress frames, egress frames.
        assertEquals("10.0.0.5 " + H5 + " 0 100 0 1", rows(report.get("bandwidth_info")));
    }

    @Test
    void scopeAllAndUnknownSessionsTrackTheTopFiveMacsButBroadcast() throws Exception {
        // All frames are 60 bytes. Counting each frame at both ends ranks H1 10, H2 5, H3 3, H4 2,
        // H5 2, H6 1; broadcast, at 7, is left out.
        List<String> lines = new ArrayList<>();
        lines.addAll(Collections.nCopies(7, frame(60, H1, BC, "0x0806")));
        lines.addAll(Collections.nCopies(3, frame(60, H2, H1, "0x0806")));
        lines.addAll(Collections.nCopies(2, frame(60, H3, H2, "0x0806")));
        lines.addAll(Collections.nCopies(2, frame(60, H4, H5, "0x0806")));
        lines.add(frame(60, H6, H3, "0x0806"));
        Set<String> topFive = new TreeSet<>(Arrays.asList(H1 + " alice sw1/3", H2 + " bob sw1/4", H3 + "  offline",
                H4 + "  offline", H5 + " alice offline"));
        // unknown is not in the state, but it must give the same hosts as campus, whose scope is
        // all.
        for (String session : Arrays.asList("campus", "unknown")) {
            JsonNode report = analyse(manager(), session, lines.toArray(new String[0]));
            assertEquals(topFive, rowSet(report.get("basic_info")), session);
        }
    }

    @Test
    void directionFollowsTheTrackedEnds() throws Exception {
        JsonNode report = analyse(manager(), "advanced",
                frame(100, H1, H2, "0x0800", "ipSrc=10.0.0.1", "ipDst=10.0.0.2"),
                frame(220, H3, H1, "0x0800", "ipSrc=10.0.0.3", "ipDst=10.0.0.1"),
                frame(300, H1, H4, "0x0800", "ipSrc=10.0.0.1", "ipDst=10.0.0.4"),
                frame(60, H3, BC, "0x0806"),
                frame(70, H1, BC, "0x0806"),
                frame(400, H3, H4, "0x0800", "ipSrc=10.0.0.3", "ipDst=10.0.0.4"));
        // The H1-to-H2 frame is egress for H1 and ingress for H2. H1's broadcast stays out of its
        // row, so H1 sends 100+300.
        assertEquals("10.0.0.1 " + H1 + " 220 400 1 2; 10.0.0.2 " + H2 + " 100 0 1 0", rows(report.get("bandwidth_info")));
        // That frame counts on both sides, giving 64-128 three frames, 1 in and 2 out; rows run by
        // total bytes: 300, 270, 220, 60.
        assertEquals("Len 256-512 1 0 1; Len 64-128 3 1 2; Len 128-256 1 1 0; Len < 64 1 1 0",
                rows(report.get("packetbysize_info")));
        assertEquals("IPv4 320 400 2 2; ARP 60 70 1 1", rows(report.get("protocol_info")));
        // 100+220+300+60+70 = 750; the 400-byte frame between untracked hosts is excluded.
        assertEquals("Ethernet 5 750", rows(report.get("packetsstats_info")));
    }

    @Test
    void endHostFindCountsOnlyTheFileOfItsOwnCall() throws Exception {
        new File(WORK).mkdirs();
        File file = new File(WORK + "protocolfilter_hosts.txt");
        AnalyticsEndHostHandler handler = new AnalyticsEndHostHandler("hosts");
        Files.write(file.toPath(), Arrays.asList(frame(60, H1, H2, "0x0806"), frame(60, H3, H4, "0x0806")));
        assertEquals(new TreeSet<>(Arrays.asList(H1, H2, H3, H4)), handler.find(0).keySet());
        Files.write(file.toPath(), Arrays.asList(frame(60, H5, H6, "0x0806")));
        // Only the rewritten file's macs come back; nothing carries over between calls.
        assertEquals(new TreeSet<>(Arrays.asList(H5, H6)), handler.find(0).keySet());
        assertTrue(file.delete());
        assertEquals("INVALID_FILE", assertThrows(AnalyticsException.class, () -> handler.find(0)).getMessage());
    }

    @Test
    void ipAndMacMapsTrackTheirHostsWithoutAnAnalyticsManager() throws Exception {
        new File(WORK).mkdirs();
        Files.write(new File(WORK + "protocolfilter_mapped.txt").toPath(),
                Arrays.asList(frame(100, H1, H3, "0x0800", "ipSrc=10.0.0.1", "ipDst=10.0.0.3")));
        // The ip and mac maps are passed in directly; with no analytics manager the row has no
        // user and reads offline.
        JsonNode report = new ObjectMapper().readTree(new AnalyserManager("mapped",
                Collections.singletonMap("10.0.0.1", H1), Collections.singletonMap(H1, "10.0.0.1")).doAnalyse());
        assertEquals("10.0.0.1 " + H1 + " 0 100 0 1", rows(report.get("bandwidth_info")));
        assertEquals("10.0.0.1/" + H1 + "  offline", rows(report.get("basic_info")));
    }

    @Test
    void captureLinesOfAnotherFieldCountAreSkippedAndTheRestParsed() throws Exception {
        String line = frame(100, H1, H3, "0x0800", "ipSrc=10.0.0.1", "ipDst=10.0.0.3", "proto=6", "tcpSrc=40000",
                "tcpDst=80,443", "syn=true");
        // The line less its last field and the line with one extra field are both skipped; the
        // other two lines count.
        JsonNode report = analyse(manager(), "advanced", line, line.substring(0, line.lastIndexOf('#')), line + "#",
                frame(200, H1, H3, "0x0800", "ipSrc=10.0.0.1", "ipDst=10.0.0.3", "proto=6", "tcpDst=22", "syn=1"));
        assertEquals(new TreeSet<>(Arrays.asList("Ethernet 2 300", "TCP 2 300")), rowSet(report.get("packetsstats_info")));
        // Port 80, the first of 80,443, gives HTTP; 22 comes first because it has more bytes.
        assertEquals("SSH/SCP 22 0 200 0 1; HTTP 80 0 100 0 1", rows(report.get("application_info")));
        // syn=true is not counted; syn=1 is.
        assertEquals("Synchronize 1 200", rows(report.get("tcpdiagnosis_info")));
    }
}
