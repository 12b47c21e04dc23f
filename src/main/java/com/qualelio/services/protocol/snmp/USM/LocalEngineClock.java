/*
 * Tracks the local engine's boots and time from the system start date, splitting a count of
 * seconds at 2^31 into a boots count and a remainder.
 */
package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.services.protocol.snmp.SnmpSystemClock;
import com.qualelio.util.ds.Pair;

import java.util.Date;

class LocalEngineClock implements IEngineClock
{
	private int m_iStartBoots;
	private int m_iStartTime;
	private Date m_cLocalStartDate;

	public LocalEngineClock()
	{
		long lTime;
		m_cLocalStartDate = SnmpSystemClock.getStartTime();
		lTime = m_cLocalStartDate.getTime()/1000;

		// A start before the epoch gives no usable split, so boots becomes Integer.MAX_VALUE, a
		// marker that makes every later timeliness check fail.
		if(lTime < 0)
		{
			m_iStartBoots = Integer.MAX_VALUE;
			m_iStartTime = 0;
		}
		else 
		{
			// E.g. 2^31 + 5 seconds gives boots 1 and time 5.
			m_iStartBoots = (int)(lTime/((long)(Integer.MAX_VALUE) + 1));
			m_iStartTime = (int)(lTime%((long)(Integer.MAX_VALUE) + 1));
		}
	}
	public int getEngineStartBoots() {
		return m_iStartBoots;
	}
	public int getEngineStartTime() {
		return m_iStartTime;
	}
	public Pair getEngineBootsTime() {
		// Its the time elapsed since the local engine start
		int iBoots, iTime;

		long lDiffSeconds;
		lDiffSeconds = (new Date().getTime()/1000) - (m_cLocalStartDate.getTime()/1000); 

		// Values are seconds elapsed since start, e.g. 3600 seconds gives (0, 3600); a MAX_VALUE
		// start or a clock set back gives (MAX_VALUE, 0).
		if( (m_iStartBoots == Integer.MAX_VALUE) || (lDiffSeconds < 0) )
		{
			iBoots = Integer.MAX_VALUE;	
			iTime = 0;
		}
		else
		{
			iBoots = (int)(lDiffSeconds/((long)(Integer.MAX_VALUE) + 1));
			iTime = (int)(lDiffSeconds%((long)(Integer.MAX_VALUE) + 1));
		}

		Integer igrBoots = new Integer(iBoots);
		Integer igrTime = new Integer(iTime);

		return new Pair(igrBoots, igrTime);
	}
	public boolean checkTimeliness(int iBoots, int iTime) {
		boolean bRetVal = true;
		// Check for the boot counts if matches check for times. Whether, times matches within 150 seconds
		Pair cPair = getEngineBootsTime();
		Integer igrBoots = (Integer)cPair.first;
		Integer igrTime = (Integer)cPair.second;

		// Accepts only equal boots and a time within 150 seconds either way, e.g. current (0,
		// 1000) allows times 850 to 1150.
		if( igrBoots.intValue() == Integer.MAX_VALUE ||
						igrBoots.intValue() != iBoots ||
						iTime > (igrTime.intValue() + 150 ) || 
						iTime < (igrTime.intValue() - 150) ) {
			bRetVal = false;
		}
		return bRetVal;		
	}
}
