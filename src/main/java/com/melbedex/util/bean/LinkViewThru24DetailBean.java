/*
 * Fetches per-link throughput details from Command_12a for one request type and keeps a header
 * plus a Vector of String[] entries, one per link. getData clears the Vector before the command
 * fills it and the two header arrays. The header getters read fixed slots, and the per-entry
 * getters read the column given by the index constants, parsing numbers on every call. Call
 * getData first; cleanUpResources and debug use the same holders.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_12a;
import com.melbedex.util.CFunctions;

import java.util.Vector;

public class LinkViewThru24DetailBean
{
	public static final short CURRENT_INTERVAL = 0;
    public static final short LAST_INTERVAL = 1;
    public static final short SINCE_MIDNIGHT = 2;
    
    public static final int LINK_NAME = 0;
    public static final int IP_ADDRESS = 1;
    public static final int BYTES_IN = 2;
    public static final int BYTES_IN_THRUPUT = 3;
    public static final int BYTES_OUT = 4;
    public static final int BYTES_OUT_THRUPUT = 5;
    
    private int[] intData = null;
    private short[] shortData = null;
    private Vector detailEntryVector = null;
    
    private int commandResult;

    public LinkViewThru24DetailBean()
    {
        intData = new int[8];
        // The eighth short slot holds the entry count read by getNumOfEntries.
        shortData = new short[8];
        detailEntryVector = new Vector();
        
        commandResult = -999;
    }
    
    public int getData(String host, short hostPort, short requestType)
    {
    	// The same Vector is handed to the command on every call, so it is cleared first to keep
    	// entries from an earlier request out of this one.
    	detailEntryVector.clear();
    	commandResult = Command_12a.getLinkViewThru24DetailData(host, hostPort, requestType, intData, shortData, detailEntryVector);
    	
    	return commandResult;
    }
    
    public short getReturnCode()
    {
        return shortData[0];
    }

    public short getReasonCode()
    {
        return shortData[1];
    }

    public short getReplyBufferLength()
    {
        return shortData[2];
    }

    public short getReserved()
    {
        return shortData[3];
    }

    public short getLastUpdatedHour()
    {
    	return shortData[4];
    }

    public short getLastUpdatedMinute()
    {
    	return shortData[5];
    }

    public short getLastUpdatedSecond()
    {
    	return shortData[6];
    }
    
    /**
     * entryNum in the per-entry getters must be below the Vector's actual size, or elementAt
     * throws ArrayIndexOutOfBoundsException.
     */
    public short getNumOfEntries()
    {
    	return shortData[7];
    }
    
    public int getProductIDCode()
    {
        return intData[0];
    }

    public int getMonitoringInterval()
    {
        return intData[1];
    }

    public int getCurrentBytesInThroughput()
    {
        return intData[2];
    }

    public int getCurrentBytesOutThroughput()
    {
        return intData[3];
    }

    public int getLastBytesInThroughput()
    {
        return intData[4];
    }

    public int getLastBytesOutThroughput()
    {
        return intData[5];
    }

    public int getSinceMidnightBytesInThroughput()
    {
        return intData[6];
    }

    public int getSinceMidnightBytesOutThroughput()
    {
        return intData[7];
    }

    public String getLinkNameForEntry(int entryNum)
    {
    	// Only the link name is trimmed; the IP address and numeric columns are used as stored.
    	return ((String[])detailEntryVector.elementAt(entryNum))[LINK_NAME].trim();
    }

    public String getIPAddressForEntry(int entryNum)
    {
    	return ((String[])detailEntryVector.elementAt(entryNum))[IP_ADDRESS];
    }

    public float getBytesInForEntry(int entryNum)
    {
    	// Float.parseFloat ignores surrounding whitespace, but a non-numeric string throws
    	// NumberFormatException.
    	return Float.parseFloat(((String[])detailEntryVector.elementAt(entryNum))[BYTES_IN]);
    }
    
    public int getBytesInThroughputForEntry(int entryNum)
    {
    	// Integer.parseInt rejects a decimal point or padding with NumberFormatException.
    	return Integer.parseInt(((String[])detailEntryVector.elementAt(entryNum))[BYTES_IN_THRUPUT]);
    }
    
    public float getBytesOutForEntry(int entryNum)
    {
    	return Float.parseFloat(((String[])detailEntryVector.elementAt(entryNum))[BYTES_OUT]);
    }

    public int getBytesOutThroughputForEntry(int entryNum)
    {
    	return Integer.parseInt(((String[])detailEntryVector.elementAt(entryNum))[BYTES_OUT_THRUPUT]);
    }
    
    public void cleanUpResources()
    {
    	CFunctions.cleanUpIntArr(intData);
        CFunctions.cleanUpShortArr(shortData);
        CFunctions.cleanUpVector(detailEntryVector);
    }

    public void debug()
    {
    	System.err.println("Command_12a Result Code:  " + commandResult);
    	Command_12a.debug(intData, shortData, detailEntryVector);
    }
}
