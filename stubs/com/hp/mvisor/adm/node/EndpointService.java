// Stand-in for the controller's endpoint service: every known endpoint device.
package com.hp.mvisor.adm.node;

import com.hp.mvisor.misc.endpoint.EndpointDevice;

import java.util.List;

public interface EndpointService {
    List<EndpointDevice> get();
}
