// Stand-in for the controller's capture levels; a session that is not ABSTRACT is captured by filters.
package com.hp.mvisor.common.config;

public enum CaptureLevel {
    ABSTRACT
}
