/*
 * Gathers the connection workload of one host and serves it through getters and derived ratios.
 * The constructor sizes the result containers and sets noEntries to Integer.MAX_VALUE, which marks
 * data as not yet collected. setConnectExpertInfo (TCP, then per-connection counts from AllConn)
 * or setUDPInfo fills them through Command_117 and replaces that marker, so only the first
 * collecting call on an instance does any work. Totals sit in the storage array by index and are
 * combined by the percentage and throughput getters. After cleanUpResources, getters that read the
 * dropped arrays cannot be used.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.AllConn;
import com.melbedex.services.protocol.Command_117;
import com.melbedex.util.CFunctions;

import java.util.Vector;

/**
* This class provides a standard set of getter methods to return information
* regarding the connect:Expert connections of a system point.
*/

public class ConnectExpertBean
{
	Vector baseAppl = null;
	Vector baseUDPAppl = null;
	Vector listnrAppl = null;
	Vector basePorts = null;
	Vector baseUDPPorts = null;
	Vector listnrPorts = null;
	Vector baseEEPorts = null;
	Vector baseInBytes = null;
	Vector baseUDPInBytes = null;
	Vector baseEEInBytes = null;
	Vector baseOutBytes = null;
	Vector baseUDPOutBytes = null;
	Vector baseEEOutBytes = null;
	Vector baseSessions = null;
	Vector baseSessionNotEst = null;
	/**
	 * Capacity 200000, the same as the scratch arrays handed to AllConn, indexed by the row of
	 * baseAppl.
	 */
	int[] baseSessionTimeWait = null;
	float[] eeBytesInArr = null;
	float[] eeBytesOutArr = null;
	boolean[] eeStorage = null;
        String[] eeApplNameArr = null;

	/**
	 * Ten totals filled by Command_117 and read by index: 0 is the session count, 3 the TCP byte
	 * total, 4 and 5 UDP in and out, 6 the EE count, 7 and 8 EE in and out, and 9 the throughput
	 * divisor. Indexes 1 and 2 are the remaining in and out terms of the byte totals.
	 */
	double[] storage = null;
	short[] infoArr = null;

	int noEntries = 0;

	public ConnectExpertBean()
	{
		baseAppl = new Vector();
		baseUDPAppl = new Vector();
		listnrAppl = new Vector();
		basePorts = new Vector();
		baseUDPPorts = new Vector();
		listnrPorts = new Vector();
		baseInBytes = new Vector();
		baseUDPInBytes = new Vector();
		baseOutBytes = new Vector();
		baseUDPOutBytes = new Vector();
		baseSessions = new Vector();
		baseSessionNotEst = new Vector();
		baseSessionTimeWait = new int[200000];
		infoArr = new short[2];
		storage = new double[ 10 ];
		eeBytesInArr = new float[ 5 ];
		eeBytesOutArr = new float[ 5 ];
		eeStorage = new boolean[ 5 ];
		eeApplNameArr = new String[ 5 ];

		// Sentinel for not collected yet; a collector result or the -3 port error replaces it.
		noEntries = Integer.MAX_VALUE;
	}

	/**
	* Collects the TCP workload of the host, then adds the connection counts
	* reported by AllConn to the sessions of the matching application and port.
	*/
	public void setConnectExpertInfo( String host, String port )
	{
                short pt = 0;
                try
                {
			pt = Short.parseShort( port );
                }
                catch( NumberFormatException e )
                {
			// pt stays 0, and since noEntries is no longer the sentinel the collection below is
			// skipped, leaving -3 for getNoEntries.
			noEntries = -3;
                }

		//Only call the collector if data has not been collected yet
		if( noEntries == Integer.MAX_VALUE )
		{
			// Index y of baseAppl, basePorts, baseSessions and baseSessionNotEst describes one
			// application and port, which the matching loop below relies on.
			noEntries = Command_117.getWorkLoad( storage,
							     eeStorage,
							     baseAppl,
							     baseUDPAppl,
							     listnrAppl,
							     basePorts,
							     baseUDPPorts,
							     listnrPorts,
							     baseSessions,
							     baseSessionNotEst,
							     baseInBytes,
							     baseUDPInBytes,
							     baseOutBytes,
							     baseUDPOutBytes,
							     eeBytesInArr,
							     eeBytesOutArr,
							     host,
							     pt,
							     infoArr );

                        //retrieve session info
                        String[] applications = new String[ 200000 ];
                        int[] ports = new int[ 200000 ];
                        int[] counts = new int[ 200000 ];
			String match = null;
                        // AllConn fills the three arrays in parallel and returns how many slots
                        // are used; only the first size slots are read.
                        int size = AllConn.getNumberConnections( host, pt, applications, ports, counts );
                        for( int x = 0; x < size; x++ )
                        {
                                for( int y = 0; y < baseAppl.size(); y++ )
				{
                                    match = baseAppl.elementAt( y ).toString();
					// A row matches when both the application name and the port agree; basePorts
					// holds the port as text, so it is parsed for the int comparison.
					if( (applications[x].compareTo( match ) == 0) && (ports[x] == Integer.parseInt( basePorts.elementAt( y ).toString() )) )
					{
						//Add to the sessions vector
                                                baseSessions.setElementAt( String.valueOf( Integer.parseInt( baseSessions.elementAt( y ).toString() ) + counts[x] ), y );
                                                // Like baseSessions just above, this counter is text
                                                // that is parsed, increased by counts[x] and written
                                                // back; for example "5" with counts[x] = 3 becomes
                                                // "8".
                                                baseSessionNotEst.setElementAt( String.valueOf( Integer.parseInt( baseSessionNotEst.elementAt( y ).toString() ) + counts[x] ), y );

                                                //Add them to the appropriate time_wait count
						baseSessionTimeWait[y] = counts[x];
						//Increment the total count of sessions
                                                storage[0] = storage[0] + counts[x];
                                                // Stops at the first matching row, so each
                                                // connection entry is applied to one row even if
                                                // baseAppl lists the same name and port twice.
                                                break;
                                        }
				}
                        }
		}
	}

	/**
	* Collects the UDP workload of the host.
	*/
	public void setUDPInfo( String host, String port )
	{
                short pt = 0;
                try
                {
			pt = Short.parseShort( port );
                }
                catch( NumberFormatException e )
                {
			// A bad port sets -3 and blocks the UDP collection. Any earlier collection on this
			// instance, TCP or UDP, also leaves noEntries off the sentinel and skips it.
			noEntries = -3;
                }

		//Only call the collector if data has not been collected yet
		if( noEntries == Integer.MAX_VALUE )
		{
			// Fills the UDP vectors, the EE arrays including eeApplNameArr, and the totals in
			// storage.
			noEntries = Command_117.getUdpWorkLoad( storage,
							        eeStorage,
							        baseUDPAppl,
							        baseUDPPorts,
							        baseUDPInBytes,
							        baseUDPOutBytes,
								eeBytesInArr,
								eeBytesOutArr,
								eeApplNameArr,
							        host,
							        pt,
							        infoArr );
		}
	}

	/**
	* Returns the number of entries found after a call
	* to either setConnectExpertInfo() or setUDPInfo().
	*/
	public int getNoEntries()
	{
		return noEntries;
	}

	public short[] getInfoArr()
	{
		return infoArr;
	}

	public Vector getListnrAppl()
	{
		return listnrAppl;
	}

	public Vector getListnrPorts()
	{
		return listnrPorts;
	}

	public Vector getBaseSessions()
	{
		return baseSessions;
	}

	public Vector getBaseInBytes()
	{
		return baseInBytes;
	}

	public Vector getBaseOutBytes()
	{
		return baseOutBytes;
	}

	public Vector getBaseSessionNotEst()
	{
		return baseSessionNotEst;
	}

	public Vector getBaseUDPAppl()
	{
		return baseUDPAppl;
	}

	public Vector getBaseUDPPorts()
	{
		return baseUDPPorts;
	}

	public Vector getBaseUDPInBytes()
	{
		return baseUDPInBytes;
	}

	public Vector getBaseUDPOutBytes()
	{
		return baseUDPOutBytes;
	}

	public int[] getBaseSessionTimeWait()
	{
		return baseSessionTimeWait;
	}

	public float[] getEeBytesInArr()
	{
		return eeBytesInArr;
	}

	public float[] getEeBytesOutArr()
	{
		return eeBytesOutArr;
	}

	public boolean[] getEeStorage()
	{
		return eeStorage;
	}

	/**
	 * storage[6] is held as a double and truncated to an int here.
	 */
	public int getIncludeEE()
	{
		return (int)storage[6];
	}

	/**
	 * idx must be 0 to 4, the size eeStorage gets in the constructor.
	 */
	public boolean gotEEData( int idx )
	{
		return eeStorage[idx];
	}

	public double getTotEEBytesIn()
	{
		return storage[7];
	}

	public double getTotEEBytesOut()
	{
		return storage[8];
	}

	public int getNumBaseUDP()
	{
		return baseUDPAppl.size();
	}

	public double getTotUDPBytesIn()
	{
		return storage[4];
	}

	public double getTotUDPBytesOut()
	{
		return storage[5];
	}

	public double getNumBaseSessions()
	{
		return storage[0];
	}

	public int getNumBase()
	{
		return baseAppl.size();
	}

	public double getTotTCPBytes()
	{
		return storage[3];
	}

	public String getApplName( int idx )
	{
		return baseAppl.elementAt( idx ).toString();
	}

	public String getPort( int idx )
	{
		return basePorts.elementAt( idx ).toString();
	}

	public double getDecTotUDPPercentIn()
	{
		// The incoming total is storage[4] + storage[1] + storage[7], the same sum getTotalBytesIn
		// returns. For example, 600 UDP bytes out of 600 + 300 + 100 gives 0.6; with all three at
		// zero the double division yields NaN.
		return storage[4] / (storage[4]+storage[1]+storage[7]);
	}

	public double getDecUDPPercentIn( int idx )
	{
		// The vector holds text, so the entry is parsed before dividing by the same incoming total
		// as getDecTotUDPPercentIn.
		double dec = Double.parseDouble( baseUDPInBytes.elementAt( idx ).toString() );
		return dec / (storage[4]+storage[1]+storage[7]);
	}

	public double getDecTotUDPPercentOut()
	{
		return storage[5] / (storage[5]+storage[2]+storage[8]);
	}

	public double getDecUDPPercentOut( int idx )
	{
		double dec = Double.parseDouble( baseUDPOutBytes.elementAt( idx ).toString() );
		return dec / (storage[5]+storage[2]+storage[8]);
	}

	public double getUDPBytesInThruPut()
	{
		// Throughput is a byte total divided by storage[9], so 6000 bytes over a divisor of 60
		// gives 100.0. Because the division is on doubles, a zero divisor gives Infinity or NaN
		// rather than an exception.
		return storage[4] / storage[9];
	}

	public double getUDPBytesInThruPut( int idx )
	{
		double dec = Double.parseDouble( baseUDPInBytes.elementAt( idx ).toString() );
		return dec / storage[9];
	}

	public double getUDPBytesOutThruPut()
	{
		return storage[5] / storage[9];
	}

	public double getUDPBytesOutThruPut( int idx )
	{
		double dec = Double.parseDouble( baseUDPOutBytes.elementAt( idx ).toString() );
		return dec / storage[9];
	}

	public double getDecTotEEPercentIn()
	{
		return storage[7] / (storage[7]+storage[1]+storage[4]);
	}

	public double getDecEEPercentIn( int idx )
	{
		return eeBytesInArr[idx] / (storage[7]+storage[1]+storage[4]);
	}

	public double getDecTotEEPercentOut()
	{
		return storage[8] / (storage[8]+storage[2]+storage[5]);
	}

	public double getDecEEPercentOut( int idx )
	{
		return eeBytesOutArr[idx] / (storage[8]+storage[2]+storage[5]);
	}

	public double getEEBytesInThruPut()
	{
		return storage[7] / storage[9];
	}

	public double getEEBytesInThruPut( int idx )
	{
		return eeBytesInArr[idx] / storage[9];
	}

	public double getEEBytesOutThruPut()
	{
		return storage[8] / storage[9];
	}

	public double getTotalBytesIn()
	{
		return ( storage[7]+storage[1]+storage[4]);
	}

	public double getTotalBytesOut()
	{
		return ( storage[8]+storage[2]+storage[5]);
	}

	public double getThruPutDivisor()
	{
		return storage[9];
	}

	public double getEEBytesOutThruPut( int idx )
	{
		return eeBytesOutArr[idx] / storage[9];
	}

	public String getUDPApplName( int idx )
	{
		return baseUDPAppl.elementAt( idx ).toString();
	}

	public String getUDPPort( int idx )
	{
		return baseUDPPorts.elementAt( idx ).toString();
	}

	public String getBaseUDPInBytes( int idx )
	{
		return baseUDPInBytes.elementAt( idx ).toString();
	}

	public String getBaseUDPOutBytes( int idx )
	{
		return baseUDPOutBytes.elementAt( idx ).toString();
	}

	public String getBaseEEInBytes( int idx )
	{
		return String.valueOf( eeBytesInArr[idx] );
	}

	public String getBaseEEOutBytes( int idx )
	{
		return String.valueOf( eeBytesOutArr[idx] );
	}

        public String getEEApplNameAt( int idx )
        {
                return eeApplNameArr[idx];
        }

	/**
	 * Only the ten listed vectors are passed to CFunctions. storage, infoArr, baseSessionTimeWait
	 * and the EE number arrays are set to null, so getters reading them throw NullPointerException
	 * after this call.
	 */
	public void cleanUpResources()
	{
		CFunctions.cleanUpVector( baseAppl );
		CFunctions.cleanUpVector( baseUDPAppl );
		CFunctions.cleanUpVector( basePorts );
		CFunctions.cleanUpVector( baseUDPPorts );
		CFunctions.cleanUpVector( baseSessions );
		CFunctions.cleanUpVector( baseInBytes );
		CFunctions.cleanUpVector( baseUDPInBytes );
		CFunctions.cleanUpVector( baseOutBytes );
		CFunctions.cleanUpVector( baseUDPOutBytes );
		CFunctions.cleanUpVector( baseSessionNotEst );

		baseSessionTimeWait = null;
		storage = null;
		infoArr = null;
		eeStorage = null;
		eeBytesInArr = null;
		eeBytesOutArr = null;
	}

	/**
	 * Marks each of the five EE slots as present and adds 1 per slot to storage[6]. Each slot also
	 * gets whole-number byte counts from 0 to 99, which are added to the storage[7] and storage[8]
	 * totals.
	 */
	void makeFakeEEData()
	{
		for( int i=0; i < eeStorage.length; i++ )
		{
			eeStorage[i] = true;
			storage[6] += 1;

			eeBytesInArr[i] = (int)(Math.random()*100);
			storage[7] += eeBytesInArr[i];

			eeBytesOutArr[i] = (int)(Math.random()*100);
			storage[8] += eeBytesOutArr[i];
		}
	}
}
