package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * There is only one category, so the map holds at most one entry. It stays empty until a
 * bad-checksum packet arrives.
 */
public class UdpDiagnosisHandler implements AbstractAnalyserHandler {
	enum UdpDiagnosisType {
		Bad_check_sum
	}

	/**
	 * Holds the reference for handling the specific objects.
	 */
	private Map<UdpDiagnosisType, AbstractAnalyser> udpMap = new ConcurrentHashMap<UdpDiagnosisType, AbstractAnalyser>();

	/**
	 * This method perform analysis on Packet object and counts bad UDP
	 * checksums.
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
			
			// Only packets with a bad UDP checksum are counted. All others leave no trace here.
			if (pkt.isUdpChecksum_bad())
				getObject(UdpDiagnosisType.Bad_check_sum).setCounter(pkt, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Synchronized call for particular object
	 * @param udp
	 * @return
	 */
	private synchronized AbstractAnalyser getObject(UdpDiagnosisType udp) {

		// Synchronized so that concurrent first calls create only one counter object.
		if (udpMap.get(udp) == null)
			udpMap.put(udp, new UdpDiagnosis(udp.name()));

		return udpMap.get(udp);
	}

	/**
	 * Returns all UDP diagnosis entries in reverse natural order.
	 * 
	 * @return Set<AbstractAnalyser>
	 */
	@Override
	public Set<AbstractAnalyser> getList() {
		List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>();
		list.addAll(udpMap.values());
		Collections.sort(list, Collections.reverseOrder());
		return new LinkedHashSet<AbstractAnalyser>(list);
	}
}
