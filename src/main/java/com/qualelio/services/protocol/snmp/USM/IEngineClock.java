/*
 * Engine boot count and time queries plus a check of received boots/time values.
 */
package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.util.ds.Pair;

interface IEngineClock
{
	public int	getEngineStartBoots();
	public int	getEngineStartTime();
	public Pair getEngineBootsTime();
	public boolean checkTimeliness(int iBoots,int iTime);
}
