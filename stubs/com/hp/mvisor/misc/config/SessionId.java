// Stand-in for the controller's capture session id.
package com.hp.mvisor.misc.config;

public class SessionId {
    private final String value;

    private SessionId(String value) {
        this.value = value;
    }

    public static SessionId valueOf(String value) {
        return new SessionId(value);
    }

    public String getValue() {
        return value;
    }
}
