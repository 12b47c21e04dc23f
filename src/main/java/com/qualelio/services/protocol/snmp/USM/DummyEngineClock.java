/*
 * An engine clock that reports zero for every boots and time value and accepts any boots/time pair
 * as timely.
 */
package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.util.ds.Pair;

import java.io.Serializable;

class DummyEngineClock implements IEngineClock, Serializable
{
	public int getEngineStartBoots() {
		return 0;
	}
	public int getEngineStartTime() {
		return 0;
	}
	public Pair getEngineBootsTime() {
		return new Pair(new Integer(0),new Integer(0));
	}
	public boolean checkTimeliness(int iBoots, int iTime) {
		return true;
	}

}
