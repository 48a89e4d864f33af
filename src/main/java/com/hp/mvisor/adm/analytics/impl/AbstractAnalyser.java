/*
 * Contract for one analysis result that takes packets with their direction and has a separate
 * compute step.
 */
package com.hp.mvisor.adm.analytics.impl;

public interface AbstractAnalyser
{
    public void compute();
    public void setCounter( Packet p, Packet.PacketDirection direction );
}
