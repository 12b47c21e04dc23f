package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.util.ds.Pair;

import java.io.Serializable;
import java.util.Date;

class RemoteEngineClock implements IEngineClock, Serializable
{
	private int m_iRemoteStartBoots;	// received from the engine
	private int m_iRemoteStartTime;
	private Date m_cLocalStartDate;

	private void updateRemoteEngineClock(int iBoots, int iTime)
	{
		m_iRemoteStartBoots = iBoots;
		m_iRemoteStartTime = iTime;
		m_cLocalStartDate = new Date();
	}

	RemoteEngineClock(int iBoots, int iTime)
	{
		updateRemoteEngineClock(iBoots, iTime);
	}

	public int getEngineStartBoots() {
		return m_iRemoteStartBoots;
	}
	public int getEngineStartTime() {
		return m_iRemoteStartTime;
	}
	public Pair getEngineBootsTime() {
		// Its the time elapsed after the last time when we received the engine boots, time varbinds
		int iBoots, iTime;

		long lLocalDiffSeconds;
		long lTime;
		lLocalDiffSeconds = (new Date().getTime()/1000) - (m_cLocalStartDate.getTime()/1000); 

		if( (m_iRemoteStartBoots == Integer.MAX_VALUE) || (m_iRemoteStartBoots < 0) || (lLocalDiffSeconds < 0) )
		{
			iBoots = Integer.MAX_VALUE;
			iTime = 0;
		}
		else
		{
			lTime = (long)m_iRemoteStartTime + lLocalDiffSeconds;
			if(((long)m_iRemoteStartBoots + (lTime/((long)(Integer.MAX_VALUE) + 1))) >= (long)Integer.MAX_VALUE) 
			{
				iBoots = Integer.MAX_VALUE;
				iTime = 0;
			}
			else 
			{
				iBoots = m_iRemoteStartBoots + (int)(lTime/((long)(Integer.MAX_VALUE) + 1));	
				iTime = (int)(lTime%((long)(Integer.MAX_VALUE) + 1));
			}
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

		if( igrBoots.intValue() == Integer.MAX_VALUE || iBoots < igrBoots.intValue() ||
			((iBoots == igrBoots.intValue()) && iTime < igrTime.intValue() - 150) ) {
			bRetVal = false;
		}
		// Update the local engine clock values with the latest values received
		if( iBoots > m_iRemoteStartBoots ||
			((iBoots == m_iRemoteStartBoots) && iTime > m_iRemoteStartTime) ) {
			updateRemoteEngineClock(iBoots, iTime);
		}

		return bRetVal;		
	}
}
