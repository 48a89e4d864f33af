/*
 * Accumulates a frame count and a byte total for one named packet category. PacketStatsHandler
 * creates one per category on first use, feeds it each matching packet through setCounter and
 * sorts the results by compareTo in reverse, so the largest byte total comes first. Equality and
 * hashing use only the category name, so entries with equal byte totals tie when sorted yet stay
 * distinct in a set.
 */
package com.hp.mvisor.adm.analytics.impl;

/**
 * This class defines object to capture Packets Stats 
 *
 */
public class PacketsStats implements AbstractAnalyser, Comparable<PacketsStats> {

	private String framesPackets;
	private int totalFramesPackets;
	private long totalBytes;

	public PacketsStats(String framesPackets) {
		this.framesPackets = framesPackets;
	}

	@Override
	public void compute() {

	}

	@Override
	public int compareTo(PacketsStats o) {
		return (this.getTotalBytes() < o.getTotalBytes()) ? -1 : ((this
				.getTotalBytes() > o.getTotalBytes()) ? 1 : 0);

	}

	/**
	 * The direction argument is ignored, and the handler passes null. The getters and setters
	 * called here lock the same monitor, which is reentrant, so the read, add and write happen as
	 * one step: a 60-byte frame turns 1500 bytes and 10 frames into 1560 and 11.
	 */
	@Override
	public synchronized void setCounter(Packet pkt, Packet.PacketDirection direct) {

		setTotalBytes(this.getTotalBytes() + pkt.getFrameLen());
		setTotalFramesPackets(this.getTotalFramesPackets() + 1);

	}

	public String getFramesPackets() {
		return framesPackets;
	}

	public void setFramesPackets(String framesPackets) {
		this.framesPackets = framesPackets;
	}

	public int getTotalFramesPackets() {
		synchronized (this) {
			return totalFramesPackets;
		}
	}

	public void setTotalFramesPackets(int totalFramesPackets) {
		synchronized (this) {
			this.totalFramesPackets = totalFramesPackets;
		}
	}

	public long getTotalBytes() {
		synchronized (this) {
			return totalBytes;
		}
	}

	public void setTotalBytes(long totalBytes) {
		synchronized (this) {
			this.totalBytes = totalBytes;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((framesPackets == null) ? 0 : framesPackets.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PacketsStats))
			return false;
		PacketsStats other = (PacketsStats) obj;
		if (framesPackets == null) {
			if (other.framesPackets != null)
				return false;
		} else if (!framesPackets.equals(other.framesPackets))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "PacketsStats [framesPackets=" + framesPackets
				+ ", totalFramesPackets=" + totalFramesPackets
				+ ", totalBytes=" + totalBytes + "]";
	}

}
