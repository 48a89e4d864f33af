/*
 * Holds byte and packet counts for ingress, egress and totals, with accessors that lock on the
 * instance so threads sharing one counter see each other's writes. Setters overwrite rather than
 * add, so any increment is a read followed by a set, and a caller that needs the pair to be atomic
 * must hold the instance lock across both.
 */
package com.hp.mvisor.adm.analytics.impl;

public class AbstractPacketCounter {

	protected long ingressBytes;
	protected long egressBytes;
	protected int ingressPackets;
	protected int egressPackets;
	/**
	 * Totals are stored fields, not computed from the ingress and egress values, so they change
	 * only through their own setters.
	 */
	protected long totalBytes;
	protected int totalPackets;

	public long getIngressBytes() {
		return ingressBytes;
	}

	public void setIngressBytes(long ingressBytes) {
		synchronized(this) {
			this.ingressBytes = ingressBytes;
		}
	}

	public long getEgressBytes() {
		synchronized(this) {
			return egressBytes;
		}
	}

	public void setEgressBytes(long egressBytes) {
		synchronized(this) {
			this.egressBytes = egressBytes;
		}
	}

	public int getIngressPackets() {
		synchronized(this) {
			return ingressPackets;
		}
	}

	public void setIngressPackets(int ingressPackets) {
		synchronized(this) {
			this.ingressPackets = ingressPackets;
		}
	}

	public int getEgressPackets() {
		synchronized(this) {
			return egressPackets;
		}
	}

	public void setEgressPackets(int egressPackets) {
		synchronized(this) {
			this.egressPackets = egressPackets;
		}
	}

	public long getTotalBytes() {
		synchronized(this) {
			return totalBytes;
		}
	}
	public void setTotalBytes(long totalBytes) {
		synchronized(this) {
			this.totalBytes = totalBytes;
		}
	}
	public int getTotalPackets() {
		synchronized(this) {
			return totalPackets;
		}
	}
	public void setTotalPackets(int totalPackets) {
		synchronized(this) {
			this.totalPackets = totalPackets;
		}
	}
	@Override
	public String toString() {
		return "AbstractPacketCounter [ingressBytes=" + ingressBytes
				+ ", egressBytes=" + egressBytes + ", ingressPackets="
				+ ingressPackets + ", egressPackets=" + egressPackets
				+ ", totalBytes=" + totalBytes + ", totalPackets="
				+ totalPackets + "]";
	}	
}
