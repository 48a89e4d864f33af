// Stand-in for the controller's monitored user of a session: all its devices, or one chosen device.
package com.hp.mvisor.misc.config;

import com.hp.mvisor.common.config.Scope;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.mvisor.misc.endpoint.User;

public class MonitoredUsersDTO {
    private final User user;
    private final Scope deviceScope;
    private final EndpointDevice device;

    public MonitoredUsersDTO(User user, Scope deviceScope, EndpointDevice device) {
        this.user = user;
        this.deviceScope = deviceScope;
        this.device = device;
    }

    public User getUser() {
        return user;
    }

    public Scope getDeviceScope() {
        return deviceScope;
    }

    public EndpointDevice endPointDevice() {
        return device;
    }
}
