// Stand-in for the controller's capture session configuration.
package com.hp.mvisor.misc.config;

import com.hp.mvisor.common.config.Scope;

public class DefaultMonitorConfig {
    private final SessionId id;
    private final String captureLevel;
    private final Scope groupScope;

    public DefaultMonitorConfig(SessionId id, String captureLevel, Scope groupScope) {
        this.id = id;
        this.captureLevel = captureLevel;
        this.groupScope = groupScope;
    }

    public SessionId getId() {
        return id;
    }

    /** The level's name, such as CaptureLevel.ABSTRACT.name(). */
    public String captureLevel() {
        return captureLevel;
    }

    public Scope groupScope() {
        return groupScope;
    }
}
