/*
 * Contract for a handler that receives each parsed packet and exposes the analysers it has
 * collected.
 */
package com.hp.mvisor.adm.analytics.impl;

import java.util.Set;

public interface AbstractAnalyserHandler
{
    public void doAnalyse( Packet p );
    public Set<AbstractAnalyser> getList();
}
