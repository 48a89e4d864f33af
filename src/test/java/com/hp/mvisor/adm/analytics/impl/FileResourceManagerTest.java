/*
 * Checks that FileResourceManager queues the lines of a session's filter file, deletes the file
 * only when told to, and refuses a session name that leads out of the work folder.
 */
package com.hp.mvisor.adm.analytics.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.mvisor.common.analytics.AnalyticsException;

import host.AnalyticsStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

class FileResourceManagerTest {
    private static final String WORK = AnalyticsStart.WORK_FOLDER;

    @Test
    void readQueuesTheSessionsLinesAndDeletesOnlyWhenAsked() throws Exception {
        // Creating this directory also creates the work folder, and gives the escaping session
        // name below a real directory to pass through.
        new File(WORK + "protocolfilter_").mkdirs();
        File file = new File(WORK + "protocolfilter_reader.txt");
        Files.write(file.toPath(), "a#b\n\n   \n c \n".getBytes(StandardCharsets.UTF_8));
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        new FileResourceManager(queue).read("reader", false);
        // Blank lines are dropped, the rest are trimmed, and each gets a trailing #$.
        assertEquals(Arrays.asList("a#b#$", "c#$"), new ArrayList<>(queue));
        assertTrue(file.exists());
        new FileResourceManager(queue).read("reader", true);
        assertFalse(file.exists());

        File outside = new File(WORK + "../escape.txt");
        Files.write(outside.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        queue.clear();
        AnalyticsException refused = assertThrows(AnalyticsException.class,
                () -> new FileResourceManager(queue).read("/../../escape", true));
        // The refusal queues nothing, and the outside file survives, as its delete shows.
        assertEquals("INVALID_FILE", refused.getMessage());
        assertTrue(queue.isEmpty());
        assertTrue(outside.delete());
        assertTrue(new File(WORK + "protocolfilter_").delete());
    }
}
