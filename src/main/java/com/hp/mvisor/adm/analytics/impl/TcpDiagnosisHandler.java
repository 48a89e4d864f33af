package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One counter per TCP flag or TCP analysis result.
 */
public class TcpDiagnosisHandler implements AbstractAnalyserHandler {
	enum TcpDiagnosisType {
		Acknowledgment, Push, Reset, Synchronize, FIN, Retransmission, Duplicate_ACK
	}

	/**
	 * Holds the reference for handling the specific objects.
	 */
	private Map<TcpDiagnosisType, AbstractAnalyser> tcpMap = new ConcurrentHashMap<TcpDiagnosisType, AbstractAnalyser>();

	/**
	 * This method perform analysis on Packet object and counts its TCP flags
	 * and TCP analysis results.
	 * 
	 * @param pkt
	 *            Packet object
	 */
	@Override
	public void doAnalyse(Packet pkt) {
		switch (pkt.getPacketDirection()) {
		case INGRESS:
		case EGRESS:
		case BOTH:
		case IN_BROADCAST:
		case OUT_BROADCAST:
			
			// These are separate ifs, not else-ifs. A SYN+ACK packet is counted under both
			// Acknowledgment and Synchronize.
			if (pkt.isTcpFlagsAck())
				getObject(TcpDiagnosisType.Acknowledgment).setCounter(pkt, null);
			if (pkt.isTcpFlagsPush())
				getObject(TcpDiagnosisType.Push).setCounter(pkt, null);
			if (pkt.isTcpFlagsReset())
				getObject(TcpDiagnosisType.Reset).setCounter(pkt, null);
			if (pkt.isTcpFlagsSyn())
				getObject(TcpDiagnosisType.Synchronize).setCounter(pkt, null);
			if (pkt.isTcpFlagsFin())
				getObject(TcpDiagnosisType.FIN).setCounter(pkt, null);
			if (pkt.isTcpAnalysisRetransmission())
				getObject(TcpDiagnosisType.Retransmission).setCounter(pkt, null);
			if (pkt.isTcpAnalysisDuplicate_ack())
				getObject(TcpDiagnosisType.Duplicate_ACK).setCounter(pkt, null);
			
			break;

		default:
			break;
		}
	}
	/**
	 * Synchronized call for particular object
	 * @param tcp
	 * @return
	 */
	private synchronized AbstractAnalyser getObject(TcpDiagnosisType tcp) {

		// Synchronized so the check and the put are one step and each type gets a single counter
		// object.
		if (tcpMap.get(tcp) == null)
			tcpMap.put(tcp, new TcpDiagnosis(tcp.name()));

		return tcpMap.get(tcp);
	}

	/**
	 * Returns all TCP diagnosis entries in reverse natural order.
	 * 
	 * @return Set<AbstractAnalyser>
	 */
	@Override
	public Set<AbstractAnalyser> getList() {
		List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>();
		list.addAll(tcpMap.values());
		// All values must be mutually comparable, or the sort throws ClassCastException.
		Collections.sort(list, Collections.reverseOrder());
		// The LinkedHashSet keeps the sorted order.
		return new LinkedHashSet<AbstractAnalyser>(list);
	}
}
