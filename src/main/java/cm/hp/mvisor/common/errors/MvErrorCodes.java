package cm.hp.mvisor.common.errors;

/**
 * Error codes that an AnalyticsException carries as its message.
 */
public enum MvErrorCodes {
	INVALID_FILE, INVALID_FILE_OPERATION, ANALYSE_TIMEOUT
}
