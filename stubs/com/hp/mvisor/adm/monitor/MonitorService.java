// Stand-in for the controller's monitor (tap) service: capture sessions and their filters.
package com.hp.mvisor.adm.monitor;

import com.hp.mvisor.common.config.MonitorOperationException;
import com.hp.mvisor.common.config.SyntaxTranslationException;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.FiltersDTO;
import com.hp.mvisor.misc.config.SessionId;

import java.util.List;

public interface MonitorService {
    void initatePcapAnalyse(SessionId sessionId) throws MonitorOperationException, SyntaxTranslationException;

    DefaultMonitorConfig captureSession(String sessionId);

    List<FiltersDTO> captureSessionFilters(String sessionId);
}
