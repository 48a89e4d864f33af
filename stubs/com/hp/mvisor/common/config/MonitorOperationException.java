// Stand-in for the controller's error of a monitor operation.
package com.hp.mvisor.common.config;

public class MonitorOperationException extends Exception {
    private static final long serialVersionUID = 1L;
}
