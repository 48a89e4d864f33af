/*
 * Test helpers that build frame lines in the capture format, write a JSON state file for
 * StateFileServices, start an AnalyticsManager over it, upload lines as a session's filter file
 * and analyse them, and flatten report sections into strings that can be compared.
 */
package com.hp.mvisor.adm.analytics.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import host.AnalyticsStart;
import host.StateFileServices;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Runs capture text through an AnalyticsManager that is bound as the start binds it, to services
 * that answer from the tests' own state.
 */
final class Capture {
    /**
     * MAC addresses used in frames and state; BC holds the broadcast address.
     */
    static final String H1 = "00:00:00:00:00:01", H2 = "00:00:00:00:00:02", H3 = "00:00:00:00:00:03",
            H4 = "00:00:00:00:00:04", H5 = "00:00:00:00:00:05", H6 = "00:00:00:00:00:06",
            GW = "00:00:00:00:00:fe", BC = "ff:ff:ff:ff:ff:ff";

    /**
     * Written with single quotes and H placeholders, then turned into JSON. No MAC value contains
     * the letter H, so one replace never alters another's output. It holds three sessions, three
     * endpoints and two nodes with switch ports.
     */
    private static final String STATE = ("{'sessions': {"
            + " 'advanced': {'captureLevel': 'ADVANCED', 'groupScope': 'SELECTED', 'filters': ["
            + "  {'priority': 30500, 'srcMac': 'H1'}, {'priority': 30500, 'dstIp': '10.0.0.2'},"
            + "  {'priority': 100, 'srcMac': 'H3'}]},"
            + " 'office': {'captureLevel': 'ABSTRACT', 'groupScope': 'SELECTED', 'users': ["
            + "  {'user': 'alice', 'deviceScope': 'ALL'},"
            + "  {'user': 'bob', 'deviceScope': 'SELECTED', 'device': {'mac': 'H2', 'ip': '10.0.0.2'}},"
            + "  {'deviceScope': 'SELECTED', 'device': {'mac': 'H6', 'ip': '10.0.0.6'}}]},"
            + " 'campus': {'captureLevel': 'ABSTRACT', 'groupScope': 'ALL'}},"
            + "'endpoints': [{'mac': 'H1', 'ip': '10.0.0.1', 'owner': 'alice', 'os': 'LINUX'},"
            + " {'mac': 'H5', 'ip': '0.0.0.0', 'owner': 'alice'},"
            + " {'mac': 'H2', 'ip': '10.0.0.2', 'owner': 'bob', 'os': 'WINDOWS'}],"
            + "'nodes': [{'mac': 'H1', 'ip': '10.0.0.1', 'switch': 'sw1', 'port': 3},"
            + " {'mac': 'H2', 'ip': '10.0.0.2', 'switch': 'sw1', 'port': 4}]}")
            .replace('\'', '"').replace("H1", H1).replace("H2", H2).replace("H3", H3).replace("H5", H5)
            .replace("H6", H6);

    /**
     * Field order of a frame line: a field's index here is its position between # separators.
     */
    private static final List<String> FIELDS = Arrays.asList("len", "src", "dst", "type", "ipSrc", "ipDst",
            "proto", "tcpSrc", "tcpDst", "lost", "retrans", "ack", "fin", "push", "reset", "syn", "dupAck",
            "udpSrc", "udpDst", "request", "response", "host", "contentType", "proxyHost", "badSum");

    private Capture() {
    }

    static File stateFile() throws IOException {
        // A fresh temp file on each call, removed when the JVM exits.
        File file = File.createTempFile("state", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), STATE.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Each call gets its own state file and manager.
     */
    static AnalyticsManager manager() throws Exception {
        return AnalyticsStart.start(new StateFileServices(stateFile()));
    }

    /** A frame line of 25 fields: the first four, then "name=value" for any other field. */
    static String frame(int len, String src, String dst, String type, String... fields) {
        // Unset fields stay empty, so every line has exactly 25 fields and 24 separators.
        String[] values = new String[FIELDS.size()];
        Arrays.fill(values, "");
        values[0] = Integer.toString(len);
        values[1] = src;
        values[2] = dst;
        values[3] = type;
        for (String f : fields) {
            // The name ends at the first =, so a value may contain more = signs. A name missing
            // from FIELDS gives index -1 and an ArrayIndexOutOfBoundsException.
            values[FIELDS.indexOf(f.substring(0, f.indexOf('=')))] = f.substring(f.indexOf('=') + 1);
        }
        return String.join("#", values);
    }

    /** Uploads the lines as the session's filter file, analyses it and returns the report. */
    static JsonNode analyse(AnalyticsManager manager, String session, String... lines) throws Exception {
        // With no lines the uploaded file is empty; the file name is protocolfilter_, then the
        // session, then .txt.
        manager.uploadAnalyseFilter(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)),
                "protocolfilter_" + session + ".txt");
        return new ObjectMapper().readTree(manager.initiateAnalyse(session));
    }

    /** Each row's values joined by spaces, the rows by "; ". */
    static String rows(JsonNode section) {
        return String.join("; ", rowList(section));
    }

    /** The rows of a section whose order is not kept, such as basic_info. */
    static Set<String> rowSet(JsonNode section) {
        return new TreeSet<>(rowList(section));
    }

    private static List<String> rowList(JsonNode section) {
        List<String> rows = new ArrayList<>();
        // Iterating a JsonNode yields an array's elements or an object's values, in order.
        for (JsonNode row : section) {
            List<String> values = new ArrayList<>();
            row.forEach(v -> values.add(v.asText()));
            rows.add(String.join(" ", values));
        }
        return rows;
    }
}
