package com.hp.mvisor.adm.analytics.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts each packet into fixed categories. The checks are independent, so one packet can be
 * counted under several types.
 */
public class PacketStatsHandler implements AbstractAnalyserHandler {
	enum PacketStatsType {
		Ethernet, Discarded, Vlan, TCP, UDP
	}

	/**
	 * Holds the reference for handling the specific objects.
	 */
	private Map<PacketStatsType, AbstractAnalyser> pStatsMap = new ConcurrentHashMap<PacketStatsType, AbstractAnalyser>();

	/**
	 * This method perform analysis on Packet object and derive packetStats.
	 * 
	 * @param pkt
	 *            Packet object
	 */
	@Override
	public void doAnalyse(Packet pkt) {
		// All five listed directions are counted the same way. Any other direction is ignored.
		switch (pkt.getPacketDirection()) {
		case INGRESS:
		case EGRESS:
		case BOTH:
		case IN_BROADCAST:
		case OUT_BROADCAST:
			getObject(PacketStatsType.Ethernet).setCounter(pkt, null);

			// These are exact string matches, so the ether type must arrive in this lowercase "0x"
			// hex form to count as VLAN.
			if (pkt.getEthType().equals(AnalyticsUtility.VLAN_IEEE)|| pkt.getEthType().equals(AnalyticsUtility.VLAN_DT))
				getObject(PacketStatsType.Vlan).setCounter(pkt, null);

			if (pkt.isTcpAnalysisLostSegment())
				getObject(PacketStatsType.Discarded).setCounter(pkt, null);

			// 6 and 17 are the IP protocol numbers for TCP and UDP.
			if (pkt.getIpProto() == AnalyticsUtility.IP_PROTO_TCP)
				getObject(PacketStatsType.TCP).setCounter(pkt, null);
			if (pkt.getIpProto() == AnalyticsUtility.IP_PROTO_UDP)
				getObject(PacketStatsType.UDP).setCounter(pkt, null);
			break;

		default:
			break;
		}
	}
	/**
	 * Synchronized lookup that creates the stats object for the given type on first use.
	 * @param stats
	 * @return
	 */
	private synchronized AbstractAnalyser getObject(PacketStatsType stats) {

		// Synchronized so the check and the put run as one step. Otherwise two threads could each
		// create an object, and the counts made on the losing one would be lost.
		if (pStatsMap.get(stats) == null)
			pStatsMap.put(stats, new PacketsStats(stats.name()));

		return pStatsMap.get(stats);
	}

	/**
	 * Returns all packet stats sorted by total bytes, largest first.
	 * 
	 * @return Set<AbstractAnalyser>
	 */
	@Override
	public Set<AbstractAnalyser> getList() {
		
		List<AbstractAnalyser> list = new ArrayList<AbstractAnalyser>();
		list.addAll(pStatsMap.values());
		// Natural order is by total bytes, so reversing it puts the largest first.
		Collections.sort(list, Collections.reverseOrder());
		return new LinkedHashSet<AbstractAnalyser>(list);
	}
}
