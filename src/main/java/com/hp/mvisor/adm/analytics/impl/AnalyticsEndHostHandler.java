package com.hp.mvisor.adm.analytics.impl;

import cm.hp.mvisor.common.errors.MvErrorCodes;

import com.hp.mvisor.common.analytics.AnalyticsException;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.util.NamedThreadFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Runs a file reader and an analyser on two pool threads that share a bounded queue, counts how
 * often each value in fields 1 and 2 of a record appears, and returns the five most frequent.
 */
public class AnalyticsEndHostHandler {

	private ExecutorService analyticsExecutorService;

	private static final int MV_ANALYSE_TIMEOUT = 1;

	private BlockingQueue<String> analyticsQueue;

	private Map<String, String> ethMap;

	private Map<String, Integer> findMap;

	private String sessionId;

	private volatile AnalyticsException readException;

	private static Logger log = MvisorLog.ANALYTICS.getLogger();

	// Connect ResourceManager and initiate reading stream from pCAP FILE
	// Analyse the end point threads

	public AnalyticsEndHostHandler(String sessionId) {
		this.sessionId = sessionId;
		this.ethMap = new HashMap<String, String>();
		this.findMap = new HashMap<String, Integer>();
		analyticsQueue = new ArrayBlockingQueue<String>(AnalyticsUtility.QUEUE_SIZE);
	}

	/**
	 * Returns null while a pool from another call is still not shut down. The returned map holds
	 * up to five keys, each with an empty value. A failed read of the session file is thrown.
	 */
	public Map<String,String> find(int topCount) throws AnalyticsException {
		if (analyticsExecutorService != null) {
			try {
				if (!analyticsExecutorService.isShutdown()) {
					return null;
				}
			} catch (Exception e) {
				log.error("Thread shutdown exception {}", e.getMessage());

			}
		}

		// Each call starts from an empty queue and empty counts, so markers, lines and keys left by
		// an earlier call are not seen again.
		analyticsQueue.clear();
		findMap.clear();
		ethMap = new HashMap<String, String>();
		readException = null;
		try {
			analyticsExecutorService = Executors.newFixedThreadPool(2,
					NamedThreadFactory.namedThreads("mvisor-endhost-analytics"));
			analyticsExecutorService.submit(new ReadResourceTask());
			analyticsExecutorService.submit(new AnalyseResourceTask());
		} finally {
			try {
				if (analyticsExecutorService != null) {
					// shutdown() accepts no new tasks but lets both submitted tasks run on, and
					// awaitTermination waits up to MV_ANALYSE_TIMEOUT minutes for them.
					analyticsExecutorService.shutdown();
					// Wait hopefully all threads are finished. IF they are not,
					// something is wrong
					if (!analyticsExecutorService.awaitTermination(MV_ANALYSE_TIMEOUT, TimeUnit.MINUTES)) {
						// On timeout the tasks are interrupted and the field is cleared, so the
						// next call does not return null.
						analyticsExecutorService.shutdownNow();
						analyticsExecutorService = null;
						throw new AnalyticsException(MvErrorCodes.ANALYSE_TIMEOUT);
					}
				}
			} catch (InterruptedException e) {
				log.error("Thread InterruptedException exception {}", e.getMessage());
				throw new AnalyticsException(MvErrorCodes.ANALYSE_TIMEOUT);
			}
		}
		if (readException != null) {
			throw readException;
		}
		
		// Keys come in descending count order, so the first five are the most frequent. Equal
		// counts keep the HashMap's iteration order.
		int count = 0;
		for (String key : sortByValue(findMap).keySet()) {
			if(count == AnalyticsUtility.TOP_HOST_COUNT) {
				break;
			}
			ethMap.put(key, "");
			count++;
		}
		return ethMap;
	}

	private class ReadResourceTask implements Runnable {
		@Override
		public void run() {
			try {
				new FileResourceManager(analyticsQueue).read(sessionId, false);
			} catch (AnalyticsException e) {
				e.printStackTrace();
				readException = e;
			} finally {
				shutdownQueue();
			}
		}
	}

	private class AnalyseResourceTask implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					// take() blocks until the reader puts a line. The reader always sends
					// END_ANALYTICS_PROCESS from its finally block, so this loop ends even when
					// reading fails.
					String anaStr = analyticsQueue.take();
					if (anaStr == null) {
						continue;
					}
					anaStr = anaStr.trim();
					if (anaStr.isEmpty()) {
						continue;
					}
					if (anaStr.equals(AnalyticsUtility.END_QUEUE)) {
						break;
					}
					// split drops trailing empty strings, so a line whose last fields are empty
					// yields fewer than 26 parts and is skipped.
					String str[] = anaStr.split(AnalyticsUtility.PARSING_DELIMITER);
					if (str.length != AnalyticsUtility.NUMBER_OF_FILTERS) {
						continue;
					}
					setCount(str[1]);
					setCount(str[2]);
				} catch (InterruptedException e) {
					// An interrupt, as sent by shutdownNow on timeout, escapes the loop and ends
					// the task. Other exceptions are only logged, and the loop goes on.
					throw new RuntimeException("Thread InterruptedException");
				} catch (Exception e) {
					log.error("Exception {}", e.getMessage());
				}
			}
		}

	}

	/**
	 * findMap is written only by the analyser thread and is read by find only after the pool has
	 * terminated.
	 */
	private void setCount(String mac) {
		if (mac.equals(AnalyticsUtility.BROADCAST_MAC)) {
			return;
		}
		if (findMap.get(mac) == null) {
			findMap.put(mac, 1);
		} else {
			findMap.put(mac, findMap.get(mac) + 1);
		}

	}

	private void shutdownQueue() {
		// put blocks while the queue holds QUEUE_SIZE entries. An interrupt, as from shutdownNow on
		// timeout, ends the markers and is kept. The analyser stops at the first marker it takes.
		for (int i = 0; i < 5; i++) {
			try {
				analyticsQueue.put(AnalyticsUtility.END_QUEUE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	/**
	 * Returns a LinkedHashMap in descending value order. The sort is stable, so equal values keep
	 * their entrySet order. A null value throws when compared.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });
 
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
