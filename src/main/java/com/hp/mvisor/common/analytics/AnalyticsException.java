package com.hp.mvisor.common.analytics;

import cm.hp.mvisor.common.errors.MvErrorCodes;

/**
 * Raised when an analysis or its stored report fails.
 */
public class AnalyticsException extends Exception {

	private static final long serialVersionUID = 1L;

	public AnalyticsException(MvErrorCodes code) {
		super(code.name());
	}

	public AnalyticsException(String message) {
		super(message);
	}
}
