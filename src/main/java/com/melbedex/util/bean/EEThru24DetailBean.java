/*
 * Retrieves EE throughput detail for a host and port through Command_128 and exposes it through
 * typed getters. getData clears the entry vector and lets the command fill eight int header
 * values, eight short header values and one String array per entry. The header getters read the
 * arrays by fixed index, while the per-entry getters parse the row columns on each call. Priority
 * codes become text from the resource table loaded when the class loads.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_128;
import com.melbedex.util.CFunctions;
import com.melbedex.util.UtilityLocaleBundle;

import java.util.Hashtable;
import java.util.Vector;

public class EEThru24DetailBean
{
    private static Hashtable resourceTable = new Hashtable();
    /**
     * Loads the named bundle into the shared resourceTable, which translatePriority reads by key.
     */
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle( resourceTable, "resources.com.melbedex.util.bean.EEThru24DetailBean" );

    public static final short CURRENT_INTERVAL  = 0;
    public static final short LAST_INTERVAL     = 1;
    public static final short SINCE_MIDNIGHT    = 2;

    /**
     * Column indexes into each String[] row of detailEntryVector, in the order the per-entry
     * getters read them: the port at 0 through bytes-out throughput at 6.
     */
    public static final int   PORT_NUM          = 0;
    public static final int   TOS               = 1;
    public static final int   PRIORITY          = 2;
    public static final int   BYTES_IN          = 3;
    public static final int   BYTES_IN_THRUPUT  = 4;
    public static final int   BYTES_OUT         = 5;
    public static final int   BYTES_OUT_THRUPUT = 6;

    private int[] intData = null;
    private short[] shortData = null;
    private Vector detailEntryVector = null;
    private int commandResult;

    public EEThru24DetailBean()
    {
        intData = new int[8];
        shortData = new short[8];
        detailEntryVector = new Vector();
        // -999 marks that getData has not run yet; debug prints it as is.
        commandResult = -999;
    }

    public int getData( String host, short portNum, short requestType )
    {
        // Clearing first keeps rows from an earlier call from mixing with the new reply.
        detailEntryVector.clear();
        commandResult = Command_128.getEEThru24DetailData( host, portNum, requestType, intData, shortData, detailEntryVector );
        return commandResult;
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

    public short getNumOfEntries()
    {
        return shortData[7];
    }

    /**
     * i must be below the number of rows in the last reply; each call parses the stored string
     * again.
     */
    public short getPortNumForEntry( int i )
    {
        return Short.parseShort(((String[])detailEntryVector.elementAt(i))[0]);
    }

    public String getTOSForEntry( int i )
    {
        // The TOS is stored as decimal text and returned as lowercase hex, so "16" gives "10" and
        // "255" gives "ff".
        return Integer.toHexString(Integer.parseInt(((String[])detailEntryVector.elementAt(i))[1]));
    }

    public String getPriorityForEntry( int i )
    {
        short priorityCode = Short.parseShort(((String[])detailEntryVector.elementAt(i))[2]);
        return translatePriority( priorityCode );
    }

    public float getBytesInForEntry( int i )
    {
        return Float.parseFloat(((String[])detailEntryVector.elementAt(i))[3]);
    }

    public int getBytesInThroughputForEntry( int i )
    {
        return Integer.parseInt(((String[])detailEntryVector.elementAt(i))[4]);
    }

    public float getBytesOutForEntry( int i )
    {
        return Float.parseFloat(((String[])detailEntryVector.elementAt(i))[5]);
    }

    public int getBytesOutThroughputForEntry( int i )
    {
        return Integer.parseInt(((String[])detailEntryVector.elementAt(i))[6]);
    }

    public String translatePriority( short i )
    {
        // Codes 0 to 3 map to the low, medium, high and network entries. Any other value, such as
        // 7, gets the unknown entry, and a key absent from the table yields null.
        if( i == 0 )
            return (String)resourceTable.get( "low" );
        if( i == 1 )
            return (String)resourceTable.get( "medium" );
        if( i == 2 )
            return (String)resourceTable.get( "high" );
        if( i == 3 )
            return (String)resourceTable.get( "network" );

        return (String)resourceTable.get( "unknown" );

    }


    public void cleanUpResources()
    {
        CFunctions.cleanUpIntArr( intData );
        CFunctions.cleanUpShortArr( shortData );
        CFunctions.cleanUpVector( detailEntryVector );
    }

    public void debug()
    {
        System.err.println( "Command_128 Result Code:  " + commandResult );
        Command_128.debug( intData, shortData, detailEntryVector );
    }

}
