/*
 * Analyses a session's captured packets using one reader thread and four analyser threads joined
 * by a bounded queue of text lines. doAnalyse seeds the IP and MAC lookups, starts the pool, and
 * waits up to five minutes for it to finish. It then fills in host details and encodes the
 * handlers' results as JSON. The reader fills the queue and then adds end markers. Each analyser
 * parses lines into a Packet, learns missing IP/MAC pairs, decides the packet's direction from the
 * tracked MACs, and passes it through eight shared handlers in a fixed order. The lookup maps are
 * concurrent because analysers update them while other threads read them.
 */
package com.hp.mvisor.adm.analytics.impl;

import cm.hp.mvisor.common.errors.MvErrorCodes;

import com.hp.mvisor.adm.analytics.impl.Packet.PacketDirection;
import com.hp.mvisor.adm.analytics.json.UiAnalyticsReport;
import com.hp.mvisor.common.analytics.AnalyticsException;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.util.NamedThreadFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class AnalyserManager
{
    /**
     * One handler per kind of analysis, keyed by its class; all analyser threads share these
     * instances, and convertObjectJson reads their results after the pool ends.
     */
    private Map<Class<?>, AbstractAnalyserHandler> handlerMap;
    /**
     * Carries raw packet lines and end markers from the reader task to the analyser tasks; its
     * capacity is AnalyticsUtility.QUEUE_SIZE.
     */
    private BlockingQueue<String> analyticsQueue;
    /**
     * Null until the first run; a pool that is not yet shut down marks a run in progress, and the
     * field is set back to null only after a timeout.
     */
    private ExecutorService analyticsExecutorService;
    /**
     * One reader task plus THREAD_COUNT - 1 = 4 analyser tasks, so every pool thread has a task
     * for the whole run.
     */
    private static final int THREAD_COUNT = 5;
    /**
     * The wait, in minutes, that doAnalyse allows for every task to end.
     */
    private static final int MV_ANALYSE_TIMEOUT = 5;
    private static Logger log = MvisorLog.ANALYTICS.getLogger();
    /**
     * IP to MAC for tracked hosts; an empty value means the MAC is not yet known.
     */
    private Map<String, String> ipMap;
    /**
     * MAC to IP for tracked hosts; setFlow treats any MAC present here as local, even one whose IP
     * is empty.
     */
    private Map<String, String> ethMap;
    /**
     * IPs still lacking a MAC, each mapped to itself; an entry is removed once a packet resolves
     * it.
     */
    private Map<String, String> noEth;
    /**
     * MACs still lacking an IP, each mapped to itself and removed in the same way.
     */
    private Map<String, String> noIP;
    /**
     * DHCP server IP to MAC, learned from UDP traffic on the DHCP server port.
     */
    private Map<String, String> dhcpMap;
    /**
     * DNS server IP to MAC, learned in the same way on the DNS server port.
     */
    private Map<String, String> dnsMap;
    /**
     * Reference hosts from the caller; setBasicInfo refills this set, and it is reported as the
     * end hosts.
     */
    private Set<AnalyticsEndHost> refDevice;
    private String sessionId;
    private AnalyticsManager analyticsManager;
    /**
     * Written by the reader thread and read by doAnalyse after the pool ends; volatile makes that
     * write visible to the waiting thread.
     */
    private volatile AnalyticsException readException;

    /**
     * Copied into concurrent maps because analyser threads add learned pairs while other threads
     * read them. A null map starts empty. With no reference hosts or AnalyticsManager, the hosts
     * are built from ethMap without basic info.
     */
    public AnalyserManager( String sessionId, Map<String, String> ip, Map<String, String> mac )
    {
        this.sessionId = sessionId;   
        analyticsQueue = new ArrayBlockingQueue<>( AnalyticsUtility.QUEUE_SIZE );
        // Handlers are created once per manager, so every run on this manager adds to the same
        // instances.
        handlerMap = getHandlerInstance();
        if ( ip != null )
            ipMap = new ConcurrentHashMap<>( ip );
        else
            ipMap = new ConcurrentHashMap<>();
        if ( mac != null )
            ethMap = new ConcurrentHashMap<>( mac );
        else
            ethMap = new ConcurrentHashMap<>();
        noEth = new ConcurrentHashMap<>();
        noIP = new ConcurrentHashMap<>();
        dhcpMap = new ConcurrentHashMap<>();
        dnsMap = new ConcurrentHashMap<>();
        refDevice = new HashSet<>();
    }
    /**
     * Seeds ipMap and ethMap from the reference hosts. A null set leaves both maps empty, so
     * doAnalyse later falls back to the hosts found for the session, and setBasicInfo builds the
     * reference hosts from them.
     */
    public AnalyserManager( String sessionId, Set<AnalyticsEndHost> endHost, AnalyticsManager analyticsManager )
    {
        this.sessionId = sessionId;
        this.refDevice = endHost;
        this.analyticsManager = analyticsManager;
        analyticsQueue = new ArrayBlockingQueue<>( AnalyticsUtility.QUEUE_SIZE );
        handlerMap = getHandlerInstance();
        ipMap = new ConcurrentHashMap<>();
        ethMap = new ConcurrentHashMap<>();
        noEth = new ConcurrentHashMap<>();
        noIP = new ConcurrentHashMap<>();
        dhcpMap = new ConcurrentHashMap<>();
        dnsMap = new ConcurrentHashMap<>();
        if ( refDevice != null )
            createIpObjectMap( endHost );
        else
            refDevice = new HashSet<>();
    }

    /**
     * A host with both IP and MAC goes into both maps. One with a single side maps to an empty
     * string, which setUnknownIpAndMac marks as unresolved. A host with neither is skipped.
     */
    private void createIpObjectMap( Set<AnalyticsEndHost> endHostList )
    {
        for ( AnalyticsEndHost endhost : endHostList )
        {
            if ( endhost.getHost() != null && endhost.getMac() != null )
            {
                ethMap.put( endhost.getMac(), endhost.getHost() );
                ipMap.put( endhost.getHost(), endhost.getMac() );
                continue;
            }
            if ( endhost.getHost() != null )
            {
                ipMap.put( endhost.getHost(), "" );
                continue;
            }
            if ( endhost.getMac() != null )
            {
                ethMap.put( endhost.getMac(), "" );
                continue;
            }
        }
    }

    /**
     * Runs one analysis and returns the JSON report, or null when a pool from an earlier call is
     * still running. The steps must keep this order: seed the lookups, mark unresolved hosts, run
     * and wait for the pool, check the read error, then fill host info and encode.
     */
    public String doAnalyse() throws AnalyticsException
    {
        // With no hosts given, the hosts found for the session become the tracked MACs, and ipMap
        // stays empty.
        if ( ipMap.isEmpty() && ethMap.isEmpty() )
        {
            Map<String, String> findHostMap = new AnalyticsEndHostHandler( sessionId ).find( 0 );
            ethMap = new ConcurrentHashMap<>( findHostMap );
        }
        // Runs before the pool starts, so noEth and noIP are filled before any analyser reads
        // them; it also runs when the call then returns null.
        setUnknownIpAndMac();
        if ( analyticsExecutorService != null )
        {
            try
            {
                // A finished run leaves its pool shut down, so only a pool that is still running
                // blocks a new call.
                if ( !analyticsExecutorService.isShutdown() )
                    return null;
            }
            catch ( Exception e )
            {
                log.error( "Thread shutdown exception", e );
                throw new AnalyticsException( MvErrorCodes.ANALYSE_TIMEOUT );
            }
        }
        try
        {
            analyticsExecutorService = Executors.newFixedThreadPool( THREAD_COUNT, NamedThreadFactory
                    .namedThreads( "mvisor-analytics" ) );
            // With a fixed pool of THREAD_COUNT threads, the reader and all four analysers run at
            // the same time; the analysers depend on this, because take blocks until the reader
            // supplies lines or end markers.
            analyticsExecutorService.submit( new ReadResourceTask() );
            for ( int i = 0; i < THREAD_COUNT - 1; i++ )
            {
                try
                {
                    analyticsExecutorService.submit( new AnalyseResourceTask() );
                }
                catch ( Exception e )
                {
                    log.error( "Analytics exception {}", e );
                    throw new AnalyticsException( MvErrorCodes.ANALYSE_TIMEOUT );
                }

            }

        }
        finally
        {
            try
            {
                if ( analyticsExecutorService != null )
                {
                    // shutdown accepts no new tasks but lets the submitted ones finish;
                    // awaitTermination then waits for the end markers to stop the analysers.
                    analyticsExecutorService.shutdown();
                    if ( !analyticsExecutorService.awaitTermination( MV_ANALYSE_TIMEOUT, TimeUnit.MINUTES ) )
                    {
                        // shutdownNow interrupts the tasks, which ends the analysers' loops;
                        // nulling the field lets the next call start a new pool.
                        analyticsExecutorService.shutdownNow();
                        analyticsExecutorService = null;
                        throw new AnalyticsException( MvErrorCodes.ANALYSE_TIMEOUT );
                    }
                }
            }
            catch ( InterruptedException e )
            {
                log.error( "Analytics exception {}", MvErrorCodes.ANALYSE_TIMEOUT.name() );
                throw new AnalyticsException( MvErrorCodes.ANALYSE_TIMEOUT );
            }
        }
        // A capture that could not be read fails the analysis instead of giving an empty report.
        if ( readException != null )
            throw readException;
        // Runs only after every task has ended, so the learned maps no longer change while hosts
        // are filled in.
        setBasicInfo();
        return convertObjectJson();
    }

    /**
     * Fills the queue from the session's data on a pool thread; a read error is kept in
     * readException for doAnalyse to rethrow instead of escaping run.
     */
    private class ReadResourceTask implements Runnable
    {

        @Override
        public void run()
        {
            try
            {
                new FileResourceManager( analyticsQueue ).read( sessionId, true );
            }
            catch ( AnalyticsException e )
            {
                e.printStackTrace();
                readException = e;
            }
            finally
            {
            	shutdownQueue();
            }
        }
    }
    
    /**
     * Queues ten end markers, more than the four analysers, so each one gets a marker. It is
     * called from finally, so analysers stop even when reading fails. put blocks while the queue
     * is full. An interrupt, as from shutdownNow on timeout, ends the markers and is kept.
     */
    private void shutdownQueue() 
    {
    	for ( int i = 0; i < 10; i++ ) {
    		try {
				analyticsQueue.put( AnalyticsUtility.END_QUEUE );
			}
    		catch (InterruptedException e) {			
				Thread.currentThread().interrupt();
				return;
			}
    	}
    }

    /**
     * Consumes queue lines until it takes an end marker. Each task keeps its own Packet, which
     * setPacket overwrites field by field for every line, so tasks never share a Packet.
     */
    private class AnalyseResourceTask implements Runnable
    {
        private Packet p = new Packet();

        @Override
        public void run()
        {
            while ( true )
            {
                try
                {
                    String anaStr = analyticsQueue.take();
                    // Blank lines are skipped; the trimmed text is kept for parsing.
                    if ( anaStr != null && !( ( anaStr = anaStr.trim() ).isEmpty() ) )
                    {
                        if ( anaStr.equals( AnalyticsUtility.END_QUEUE ) )
                            break;
                        // A line with the wrong field count or a bad number throws here; the
                        // general catch below logs it, and the loop moves on to the next line.
                        setPacket( anaStr, p );
                        // Frames missing their length or any Ethernet field are dropped before any
                        // learning or counting.
                        if ( p.getFrameLen() == 0 || p.getEthSrc() == null || p.getEthDst() == null
                                || p.getEthType() == null )
                        {
                            continue;
                        }
                        setFlow( p );
                        // Traffic between two untracked hosts that is not broadcast is left out of
                        // every report.
                        if ( p.getPacketDirection() == PacketDirection.UNKNOWN )
                            continue;
                        // Server discovery runs for every packet with a known direction, before
                        // the handlers see it.
                        findDhcp( p );
                        findDns( p );
                        // Each handler sees the same Packet in this fixed order; the handlers are
                        // shared across the four analyser threads.
                        handlerMap.get( BandwidthHandler.class ).doAnalyse( p );
                        handlerMap.get( ProtocolHandler.class ).doAnalyse( p );
                        handlerMap.get( ApplicationHandler.class ).doAnalyse( p );
                        handlerMap.get( PacketSizeHandler.class ).doAnalyse( p );
                        handlerMap.get( PacketStatsHandler.class ).doAnalyse( p );
                        handlerMap.get( TcpDiagnosisHandler.class ).doAnalyse( p );
                        handlerMap.get( UdpDiagnosisHandler.class ).doAnalyse( p );
                        handlerMap.get( DomainHandler.class ).doAnalyse( p );
                    }

                }
                catch ( InterruptedException e )
                {
                    // An interrupt, such as the one from shutdownNow on timeout, ends this task
                    // instead of looping back to take.
                    throw new RuntimeException( "Thread InterruptedException" );
                }
                catch ( Exception e )
                {
                    log.error( "Exception {}", e.getMessage() );
                }

            }

        }
    }

    /**
     * Direction comes from MAC lookups in ethMap, checked in order: both ends tracked, a tracked
     * source sending to ff:ff:ff:ff:ff:ff, source tracked, destination tracked, then any other
     * broadcast. Pairs are learned first, so a host resolved by this packet already counts.
     */
    private void setFlow( Packet p )
    {
        setUnknownArgs( p );
        if ( ethMap.get( p.getEthSrc() ) != null && ethMap.get( p.getEthDst() ) != null )
        {
            p.setPacketDirection( PacketDirection.BOTH );
        }
        else if ( ( ethMap.get( p.getEthSrc() ) != null ) && p.getEthDst().equals( AnalyticsUtility.BROADCAST_MAC ) )
        {
            p.setPacketDirection( PacketDirection.OUT_BROADCAST );
        }
        else if ( ethMap.get( p.getEthSrc() ) != null )
        {
            p.setPacketDirection( PacketDirection.EGRESS );
        }
        else if ( ethMap.get( p.getEthDst() ) != null )
        {
            p.setPacketDirection( PacketDirection.INGRESS );
        }
        else if ( p.getEthDst().equals( AnalyticsUtility.BROADCAST_MAC ) )
        {
            p.setPacketDirection( PacketDirection.IN_BROADCAST );
        }
        else
        {
            p.setPacketDirection( PacketDirection.UNKNOWN );
        }

    }

    private void setUnknownArgs( Packet p )
    {
        // Quick exit once every tracked host is resolved.
        if ( noEth.isEmpty() && noIP.isEmpty() )
            return;
        if ( !noEth.isEmpty() && p.isIpPacket() )
        {
            if ( noEth.get( p.getIpSrc() ) != null )
            {
                addUnknownArgs( p.getIpSrc(), p.getEthSrc() );
                noEth.remove( p.getIpSrc() );
            }
            if ( noEth.get( p.getIpDst() ) != null )
            {
                addUnknownArgs( p.getIpDst(), p.getEthDst() );
                noEth.remove( p.getIpDst() );
            }
        }
        if ( !noIP.isEmpty() && p.isIpPacket() )
        {
            if ( noIP.get( p.getEthSrc() ) != null )
            {
                addUnknownArgs( p.getIpSrc(), p.getEthSrc() );
                noIP.remove( p.getEthSrc() );
            }
            if ( noIP.get( p.getEthDst() ) != null )
            {
                addUnknownArgs( p.getIpDst(), p.getEthDst() );
                noIP.remove( p.getEthDst() );
            }
        }
    }

    /**
     * Writes both directions, so setFlow, setBandwidthHost and setBasicInfo see the pair whichever
     * key they look up; it also replaces an empty value.
     */
    private void addUnknownArgs( String ip, String mac )
    {
        ipMap.put( ip, mac );
        ethMap.put( mac, ip );
    }

    /**
     * Parses one delimited line into p by position: frame, Ethernet, IP, TCP, UDP and HTTP fields,
     * 25 in a fixed order, ending with the UDP checksum flag. Every field is set on each call, so
     * nothing carries over from the previous line.
     */
    private void setPacket( String str, Packet p )
    {
        int i = 0;
        // String.split drops trailing empty strings, so a line whose last fields are empty comes
        // back shorter and fails the count check.
        List<String> pVal = Arrays.asList( str.split( AnalyticsUtility.PARSING_DELIMITER ) );

        // Rejecting a wrong count keeps the positional reads below from landing on the wrong
        // fields.
        if ( pVal.size() != AnalyticsUtility.NUMBER_OF_FILTERS )
            throw new RuntimeException( "Invalid packet" );
        p.setFrameLen( toInt( pVal.get( i ).trim() ) );
        i++;
        p.setEthSrc( toString( pVal.get( i ).trim() ) );
        i++;
        p.setEthDst( toString( pVal.get( i ).trim() ) );
        i++;
        p.setEthType( toString( pVal.get( i ).trim() ) );
        i++;
        p.setIpSrc( toString( pVal.get( i ).trim() ) );
        i++;
        p.setIpDst( toString( pVal.get( i ).trim() ) );
        i++;
        p.setIpProto( toShort( pVal.get( i ).trim() ) );
        i++;
        p.setTcpSrcport( toInt( pVal.get( i ).trim() ) );
        i++;
        p.setTcpDstport( toInt( pVal.get( i ).trim() ) );
        i++;
        p.setTcpAnalysisLostSegment( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setTcpAnalysisRetransmission( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setTcpFlagsAck( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setTcpFlagsFin( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setTcpFlagsPush( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setTcpFlagsReset( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setTcpFlagsSyn( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setTcpAnalysisDuplicate_ack( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setUdpSrcport( toInt( pVal.get( i ).trim() ) );
        i++;
        p.setUdpDstport( toInt( pVal.get( i ).trim() ) );
        i++;
        p.setHttpRequest( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setHttpResponse( toBoolean( pVal.get( i ).trim() ) );
        i++;
        p.setHttpHost( toString( pVal.get( i ).trim() ) );
        i++;
        p.setHttpContentType( toString( pVal.get( i ).trim() ) );
        i++;
        p.setHttpProxyConnectHost( toString( pVal.get( i ).trim() ) );
        i++;
        p.setUdpChecksum_bad( toBoolean( pVal.get( i ).trim() ) );
        // A packet counts as IP when either address is present; setUnknownArgs, findDhcp and
        // findDns check this flag.
        p.setIpPacket( p.getIpSrc() != null || p.getIpDst() != null );
    }

    /**
     * Builds a fresh handler of each of the eight kinds; each constructor calls it once.
     */
    private Map<Class<?>, AbstractAnalyserHandler> getHandlerInstance()
    {
        Map<Class<?>, AbstractAnalyserHandler> handlers = new ConcurrentHashMap<>();
        handlers.put( BandwidthHandler.class, new BandwidthHandler() );
        handlers.put( ProtocolHandler.class, new ProtocolHandler() );
        handlers.put( ApplicationHandler.class, new ApplicationHandler() );
        handlers.put( PacketSizeHandler.class, new PacketSizeHandler() );
        handlers.put( PacketStatsHandler.class, new PacketStatsHandler() );
        handlers.put( TcpDiagnosisHandler.class, new TcpDiagnosisHandler() );
        handlers.put( UdpDiagnosisHandler.class, new UdpDiagnosisHandler() );
        handlers.put( DomainHandler.class, new DomainHandler() );
        return handlers;
    }

    private void setUnknownIpAndMac()
    {
        for ( Map.Entry<String, String> entry : ipMap.entrySet() )
        {
            if ( entry.getValue() == null || entry.getValue().trim().isEmpty() )
            {
                noEth.put( entry.getKey(), entry.getKey() );
            }
        }
        for ( Map.Entry<String, String> entry : ethMap.entrySet() )
        {
            if ( entry.getValue() == null || entry.getValue().trim().isEmpty() )
            {
                noIP.put( entry.getKey(), entry.getKey() );
            }
        }
    }

    /**
     * Records a DHCP server when either UDP port is the server port. The side using that port
     * gives the server IP and MAC, unless its IP is AnalyticsUtility.BROADCAST_IP. The source side
     * is tried first, and at most one entry is written per packet.
     */
    private void findDhcp( Packet p )
    {
        if ( p.getUdpSrcport() == AnalyticsUtility.PROTOCOL_DHCP_SERVER || p.getUdpDstport() == AnalyticsUtility.PROTOCOL_DHCP_SERVER )
        {
            if ( !p.isIpPacket() )
                return;
            if ( p.getUdpSrcport() == AnalyticsUtility.PROTOCOL_DHCP_SERVER && !p.getIpSrc().equals( AnalyticsUtility.BROADCAST_IP ) )
            {
                if ( p.getIpSrc().indexOf( "," ) != -1 )
                    dhcpMap.put( p.getIpSrc().substring( 0, p.getIpSrc().indexOf( "," ) ), p.getEthSrc() );
                else
                    dhcpMap.put( p.getIpSrc(), p.getEthSrc() );
                return;
            }
            // Reached when the source side does not qualify, as for a request sent to the server
            // port.
            if ( p.getUdpDstport() == AnalyticsUtility.PROTOCOL_DHCP_SERVER && !p.getIpDst().equals( AnalyticsUtility.BROADCAST_IP ) )
            {
                if ( p.getIpDst().indexOf( "," ) != -1 )
                    dhcpMap.put( p.getIpDst().substring( 0, p.getIpDst().indexOf( "," ) ), p.getEthDst() );
                else
                    dhcpMap.put( p.getIpDst(), p.getEthDst() );
                return;
            }
        }
    }

    /**
     * Follows the same rules as findDhcp, for the DNS server port and dnsMap.
     */
    private void findDns( Packet p )
    {
        if ( p.getUdpSrcport() == AnalyticsUtility.PROTOCOL_DNS_SERVER || p.getUdpDstport() == AnalyticsUtility.PROTOCOL_DNS_SERVER )
        {
            if ( !p.isIpPacket() )
                return;
            if ( p.getUdpSrcport() == AnalyticsUtility.PROTOCOL_DNS_SERVER && !p.getIpSrc().equals( AnalyticsUtility.BROADCAST_IP ) )
            {
                if ( p.getIpSrc().indexOf( "," ) != -1 )
                    dnsMap.put( p.getIpSrc().substring( 0, p.getIpSrc().indexOf( "," ) ), p.getEthSrc() );
                else
                    dnsMap.put( p.getIpSrc(), p.getEthSrc() );
                return;
            }
            if ( p.getUdpDstport() == AnalyticsUtility.PROTOCOL_DNS_SERVER && !p.getIpDst().equals( AnalyticsUtility.BROADCAST_IP ) )
            {
                if ( p.getIpDst().indexOf( "," ) != -1 )
                    dnsMap.put( p.getIpDst().substring( 0, p.getIpDst().indexOf( "," ) ), p.getEthDst() );
                else
                    dnsMap.put( p.getIpDst(), p.getEthDst() );
                return;
            }
        }
    }

    /**
     * Empty fields become null; the frame check in the analyser loop and the isIpPacket test rely
     * on this.
     */
    private String toString( String str )
    {
        return ( str.isEmpty() ) ? null : str;
    }

    /**
     * Empty gives 0, and a comma list uses its first number, so "80,443" gives 80. Non-numeric
     * text throws NumberFormatException, which drops the whole line.
     */
    private int toInt( String str )
    {
        return ( str.isEmpty() ) ? 0 : ( ( str.indexOf( "," ) == -1 ) ? Integer.parseInt( str ) : Integer.parseInt( str
                .substring( 0, str.indexOf( "," ) ) ) );
    }

    /**
     * Works like toInt but parses a short, so a value outside -32768..32767 also throws.
     */
    private short toShort( String str )
    {
        return ( str.isEmpty() ) ? 0 : ( ( str.indexOf( "," ) == -1 ) ? Short.parseShort( str ) : Short
                .parseShort( str.substring( 0, str.indexOf( "," ) ) ) );
    }

    /**
     * Only exactly "1" is true; "0", "" and any other text are false.
     */
    private boolean toBoolean( String str )
    {
        return str.equals( "1" );
    }

    /**
     * Works on a copy of refDevice. With no reference hosts, one host is built per tracked MAC, and
     * its basic info is fetched when there is an AnalyticsManager.
     * Otherwise a missing IP or MAC is filled from the learned maps, and basic info is fetched
     * when the user or switch is unknown. The original set is then refilled in place.
     */
    private void setBasicInfo() throws AnalyticsException
    {
        try
        {
            // The copy is shallow, so edits to a host change the same object that refDevice holds.
            Set<AnalyticsEndHost> refDev = new HashSet<>( refDevice );
            if ( refDev.isEmpty() )
            {
                for ( Map.Entry<String, String> entry : ethMap.entrySet() )
                {
                    AnalyticsEndHost host = new AnalyticsEndHost();
                    host.setMac( entry.getKey() );
                    // A MAC whose IP was never learned gets an empty host string, not null.
                    host.setHost( entry.getValue() );
                    if ( analyticsManager != null )
                        analyticsManager.setNodeBasicInfo( entry.getKey(), null, host, true );
                    refDev.add( host );
                }
            }
            else
            {
                for ( AnalyticsEndHost host : refDev )
                {
                    log.debug( host.toString() );
                    if ( host.getMac() != null && host.getHost() == null )
                    {
                        // A MAC never seen in ethMap leaves the host null; one that was tracked
                        // but never resolved gets an empty string.
                        host.setHost( ethMap.get( host.getMac() ) );
                        if ( host.getUser() == null || host.getConnectedSwitch() == null )
                        {
                            analyticsManager.setNodeBasicInfo( host.getMac(), null, host, true );
                        }
                    }
                    // A host filled in just above is not handled here, because it still has its
                    // MAC.
                    if ( host.getHost() != null && host.getMac() == null )
                    {
                        host.setMac( ipMap.get( host.getHost() ) );
                        if ( host.getUser() == null || host.getConnectedSwitch() == null )
                        {
                            analyticsManager.setNodeBasicInfo( null, host.getHost(), host, true );
                        }
                        else
                        {
                            continue;
                        }
                    }
                }
            }
            refDevice.clear();
            refDevice.addAll( refDev );
        }
        catch ( Exception er )
        {
            // Any failure, including one from setNodeBasicInfo, becomes an AnalyticsException with
            // the same message.
            log.error( "Analytics exception {}", er.getMessage() );
            throw new AnalyticsException( er.getMessage() );
        }
    }

    /**
     * Labels each bandwidth entry with the IP learned for its MAC, or with the MAC itself when the
     * MAC is not in ethMap; a tracked MAC with no learned IP gets an empty label. Every element is
     * cast to BandWidthAnalyser, so the bandwidth handler's list may hold only that type.
     */
    private Set<AbstractAnalyser> setBandwidthHost( Set<AbstractAnalyser> bwList )
    {
        for ( AbstractAnalyser obj : bwList )
        {
            BandWidthAnalyser ba = (BandWidthAnalyser)obj;
            if ( ba.getMac() == null )
                continue;
            ba.setHost( ( ethMap.get( ba.getMac() ) != null ) ? ethMap.get( ba.getMac() ) : ba.getMac() );
        }
        return bwList;
    }

    /**
     * Builds the report from the eight handlers' lists, the reference hosts and the learned server
     * maps, then encodes it. It runs only after the pool has ended, so no analyser is still
     * changing them.
     */
    private String convertObjectJson()
    {
        log.debug( "\nNo mac found " + noEth );
        log.debug( "\nNo IP found " + noIP );
        log.debug( "\nIP Map " + ipMap );
        log.debug( "\nMAC MAP " + ethMap );
        UiAnalyticsReport ui = new UiAnalyticsReport();
        ui.setBandWidth( setBandwidthHost( handlerMap.get( BandwidthHandler.class ).getList() ) );
        ui.setProtocol( handlerMap.get( ProtocolHandler.class ).getList() );
        ui.setDomain( handlerMap.get( DomainHandler.class ).getList() );
        ui.setApplication( handlerMap.get( ApplicationHandler.class ).getList() );
        ui.setPacketSize( handlerMap.get( PacketSizeHandler.class ).getList() );
        ui.setPacketStats( handlerMap.get( PacketStatsHandler.class ).getList() );
        ui.setTcpDiagnosis( handlerMap.get( TcpDiagnosisHandler.class ).getList() );
        ui.setUdpDiagnosis( handlerMap.get( UdpDiagnosisHandler.class ).getList() );
        ui.setEndHost( refDevice );
        ui.setDnsServer( dnsMap );
        ui.setDhcpServer( dhcpMap );
        String result = ui.encodeJson();
        log.debug( "\nResult  " + result );
        return result;
    }

}
