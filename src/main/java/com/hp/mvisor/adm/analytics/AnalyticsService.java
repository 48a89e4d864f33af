/*
 * Declares the calls the REST layer makes on a capture session: store and read its JSON report,
 * run an analysis and ask whether one is running, upload the filter file an analysis reads, and
 * fill a host's switch details.
 */
package com.hp.mvisor.adm.analytics;

import com.hp.mvisor.adm.analytics.impl.AnalyticsEndHost;
import com.hp.mvisor.common.analytics.AnalyticsException;
import com.hp.mvisor.common.config.MonitorOperationException;
import com.hp.mvisor.common.config.SyntaxTranslationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Network analytics of capture sessions, as the controller's REST layer calls it. Reports are JSON
 * text.
 */
public interface AnalyticsService
{
    public String saveAnalysticsData( String sessionID, String analystics ) throws AnalyticsException;

    public String getAnalysticsData( String sessionID );

    public String initiateAnalyse( String sessionID )
            throws MonitorOperationException, SyntaxTranslationException, AnalyticsException;

    public String validateAnalyse( String sessionID );

    public void uploadAnalyseFilter( InputStream uploadedInputStream, String fileName ) throws IOException;

    /**
     * The flag decides whether the host's user is filled in as well as its switch and port.
     */
    public void setNodeBasicInfo( String mac, String ip, AnalyticsEndHost host, boolean isSetUser );
}
