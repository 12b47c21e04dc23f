/*
 * Pairs an engine ID with an engine clock and forwards every clock query to that clock, so one
 * object serves both matching an engine by ID and checking message timeliness.
 */
package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.util.ds.Pair;

import java.io.Serializable;

class EngineInfo implements IEngineClock, Serializable
{
	private byte[] m_cbEngineID;
	private IEngineClock m_cEngineClock;

	/**
	 * True when both IDs are null, or both have the same length and bytes; e.g. {1,2} against
	 * {1,2,3} fails on length.
	 */
	boolean bEngineIDMatch(byte[] cbEngineID) {
		if( cbEngineID == null && m_cbEngineID == null) { return true; }
		if( cbEngineID != null && m_cbEngineID == null 
		|| cbEngineID == null && m_cbEngineID != null ) {
			return false;
		}
		if( cbEngineID.length == m_cbEngineID.length) {	// As they r both non null
			for(int i=0;i<cbEngineID.length;++i) {
				if( cbEngineID[i] != m_cbEngineID[i] ) {
					return false;
				}
			}
			return true;		// all elements in both are same
		}
		return false;
	}

	byte[] getEngineID() { return m_cbEngineID; }

	/**
	 * The clock must be non-null before any clock method is called.
	 */
	public EngineInfo(byte[] cbEngineID,IEngineClock cEngineClock) {
		m_cbEngineID = cbEngineID;
		m_cEngineClock = cEngineClock;
	}

	public int getEngineStartBoots() {
		return m_cEngineClock.getEngineStartBoots();
	}
	public int getEngineStartTime() {
		return m_cEngineClock.getEngineStartTime();
	}
	public Pair getEngineBootsTime() {
		return m_cEngineClock.getEngineBootsTime();
	}
	public boolean checkTimeliness(int iBoots, int iTime) {
		return m_cEngineClock.checkTimeliness(iBoots,iTime);
	}
}
