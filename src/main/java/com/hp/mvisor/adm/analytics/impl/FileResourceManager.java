/*
 * Streams a session's protocol filter file into a shared blocking queue line by line and can
 * delete the file afterwards. read builds the file name from a fixed base directory, prefix,
 * session id and suffix, and rejects names that do not resolve inside that directory. It then
 * enqueues each trimmed, non-blank line with a "#$" terminator. Missing files, I/O failures and
 * interrupts are logged and rethrown as AnalyticsException with an error code.
 */
package com.hp.mvisor.adm.analytics.impl;

import cm.hp.mvisor.common.errors.MvErrorCodes;

import com.hp.mvisor.common.analytics.AnalyticsException;
import com.hp.mvisor.misc.MvisorLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;

public class FileResourceManager {
  private String PATH = "/opt/sdn/virgo/work/nv/";
  private static final String FILE_PREFIX = "protocolfilter_";
  private static final String FILE_SUFFIX = ".txt";
  private static final String FILE_LINE_END_DELIMITER = "#$";

  private BlockingQueue<String> analyticsQueue;
  private static Logger log = MvisorLog.ANALYTICS.getLogger();

  public FileResourceManager(BlockingQueue<String> analyticsQueue) {
    this.analyticsQueue = analyticsQueue;
  }

  public void read(String sessionId, boolean isDelete) throws AnalyticsException {
    String fileName = PATH + FILE_PREFIX + sessionId + FILE_SUFFIX;
    // The check happens before the file is opened. A rejection throws before the try, so the
    // finally block and any deletion do not run.
    if (!isInsideBaseFolder(fileName)) {
      log.error("Specified analytics file {} is not in the analytics folder", fileName);
      throw new AnalyticsException(MvErrorCodes.INVALID_FILE);
    }
    try (BufferedReader br = new BufferedReader(new InputStreamReader(
        new FileInputStream(new File(fileName)), StandardCharsets.UTF_8));) {

      String line;
      while ((line = br.readLine()) != null) {
        line = line.trim();
        if (line.isEmpty()) {
          continue;
        }
        try {
          // put blocks while the queue is full, so reading goes only as fast as the consumer
          // drains the queue.
          analyticsQueue.put(line + FILE_LINE_END_DELIMITER);
        } catch (InterruptedException e) {
          // On interrupt the flag is kept and reading stops with an error.
          log.error("Specified analytics file {} thread got interrupted", fileName);
          // Restoring the interrupt flag lets the caller still see the interruption after catching
          // the AnalyticsException.
          Thread.currentThread().interrupt();
          throw new AnalyticsException(MvErrorCodes.INVALID_FILE_OPERATION);
        }
      }
    } catch (FileNotFoundException e) {
      log.error("Specified analytics file {} does not exist", fileName);
      throw new AnalyticsException(MvErrorCodes.INVALID_FILE);
    } catch (IOException e) {
      log.error("IOException on analytics file {} is {}", fileName, e.getMessage());
      throw new AnalyticsException(MvErrorCodes.INVALID_FILE_OPERATION);
    } finally {
      // Runs after success and after every failure inside the try, so with isDelete set the file
      // is removed even when reading stops partway. Lines already queued stay in the queue.
      if (isDelete) {
        remove(fileName);
      }
    }
  }

  /**
   * Canonical paths resolve ".." and links, so a session id such as "../x" that lands outside the
   * base returns false. The base directory itself is rejected, and a resolution error also returns
   * false.
   */
  private boolean isInsideBaseFolder(String fileName) {
    try {
      File base = new File(PATH).getCanonicalFile();
      File target = new File(fileName).getCanonicalFile();
      return !target.equals(base) && target.toPath().startsWith(base.toPath());
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * A missing file is skipped, and a failed delete is only logged.
   */
  private void remove(String fileName) {
    File file = new File(fileName);
    if (!file.exists()) {
      return;
    }
    if (file.delete()) {
      log.info("Removed analytics filter file");
    } else {
      log.info("Unable to remove analytics filter file");
    }
  }
}
