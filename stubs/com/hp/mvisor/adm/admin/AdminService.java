// Stand-in for the controller's admin service: the users that a session monitors and their devices.
package com.hp.mvisor.adm.admin;

import com.hp.mvisor.misc.config.MonitoredUsersDTO;
import com.hp.mvisor.misc.endpoint.EndpointDevice;

import java.util.List;

public interface AdminService {
    List<MonitoredUsersDTO> getMoniteredUser(String sessionId);

    List<EndpointDevice> getEndPointDevices(String userName);
}
