/*
 * Gives each module constant one SLF4J logger, named by the constant in lower case.
 */
package com.hp.mvisor.misc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One named logger per module.
 */
public enum MvisorLog {
	ANALYTICS;

	private final Logger logger = LoggerFactory.getLogger(name().toLowerCase());

	public Logger getLogger() {
		return logger;
	}
}
