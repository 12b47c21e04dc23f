/*
 * Requests an hourly or daily throughput history from Command_12b, filtered by date, hour, port
 * and byte and throughput bounds, and reads back a header plus a Vector of String[] entries.
 * getData records the report type it asked for, clears the entry Vector and lets the command fill
 * the shared arrays and Vector. Each per-entry getter then picks its column index from the hourly
 * or daily constants according to that recorded type and parses the string on every call.
 * cleanUpResources and debug work on the same four holders.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_12b;
import com.melbedex.util.CFunctions;

import java.util.Vector;

public class EEThru99HistoryBean
{
	/**
	 * These match the reportType values compared in the per-entry getters; any other type makes
	 * those getters return -1.
	 */
	public static final short HOURLY_REPORT = 2;
    public static final short DAILY_REPORT = 3;
    
    /**
     * Column indexes into an hourly entry's String[]; for example, with an hourly row of
     * {"13","21",...}, getHourForEntry returns 13 and getPortNumberForEntry returns 21.
     */
    public static final int HOUR_HOURLY = 0;
    public static final int PORT_NUM_HOURLY = 1;
    public static final int BYTES_IN_HOURLY = 2;
    public static final int BYTES_IN_THRUPUT_HOURLY = 3;
    public static final int BYTES_OUT_HOURLY = 4;
    public static final int BYTES_OUT_THRUPUT_HOURLY = 5;
    
    /**
     * Daily rows carry year and day in front, so every shared column sits one index later than in
     * hourly rows, e.g. the port at 2 instead of 1.
     */
    public static final int YEAR_DAILY = 0;
    public static final int DAY_DAILY = 1;
    public static final int PORT_NUM_DAILY = 2;
    public static final int BYTES_IN_DAILY = 3;
    public static final int BYTES_IN_THRUPUT_DAILY = 4;
    public static final int BYTES_OUT_DAILY = 5;
    public static final int BYTES_OUT_THRUPUT_DAILY = 6;
    
    private int[] intData = null;
    private short[] shortData = null;
    private Object[] objectData = null;
    private Vector detailEntryVector = null;
    
    private int commandResult;
    private short historyReportType;

    public EEThru99HistoryBean()
    {
        intData = new int[1];
        shortData = new short[4];
        objectData = new Object[1];
        detailEntryVector = new Vector();
        
        commandResult = -999;
        // -999 is neither HOURLY_REPORT nor DAILY_REPORT, so before getData every per-entry getter
        // returns -1 or -1.0f without touching the empty Vector.
        historyReportType = -999;
    }
    
    public int getData(String host, short hostPort, short reportType, short startYear, short startDay,
    					short endYear, short endDay, short startHour, short endHour, short portNum,
    					int greaterThanBytesIn, int lessThanBytesIn, int greaterThanThruputIn, int lessThanThruputIn,
    					int greaterThanBytesOut, int lessThanBytesOut, int greaterThanThruputOut, int lessThanThruputOut)
    {
    	// Recorded before the command runs, so the getters read entries by the requested type
    	// whatever result the command returns.
    	historyReportType = reportType;
    	// The same Vector is handed to the command on every call, so it is cleared first to keep
    	// entries of an earlier request out of this one.
    	detailEntryVector.clear();
    	commandResult = Command_12b.getEEThru99HistoryData(host, hostPort, reportType, startYear, startDay, endYear, endDay,
    					                                  startHour, endHour, portNum, greaterThanBytesIn, lessThanBytesIn,
    					                                  greaterThanThruputIn, lessThanThruputIn, greaterThanBytesOut,
    					                                  lessThanBytesOut, greaterThanThruputOut, lessThanThruputOut,
    					                                  intData, shortData, objectData, detailEntryVector);
    	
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

    /**
     * entryNum in the per-entry getters must be below the Vector's actual size, or elementAt
     * throws ArrayIndexOutOfBoundsException.
     */
    public short getNumberOfEntries()
    {
        return shortData[3];
    }

    public int getProductIDCode()
    {
        return intData[0];
    }   
    
    public String getApplicationName()
    {
        return (String)objectData[0];
    }
    
    public short getHourForEntry(int entryNum)
    {
    	// Hourly rows alone have an hour column, so a daily report returns -1 here.
    	if (historyReportType == HOURLY_REPORT)
    	{
    		// Short.parseShort does not trim, so a padded or non-numeric string throws
    		// NumberFormatException; the value is parsed again on every call.
    		return Short.parseShort(((String[])detailEntryVector.elementAt(entryNum))[HOUR_HOURLY]);
    	}
    	else
    	{
    		return -1;
    	}
    }

    /**
     * Year and day exist only in daily rows; an hourly report gives -1.
     */
    public short getYearForEntry(int entryNum)
    {
    	if (historyReportType == DAILY_REPORT)
    	{
    		return Short.parseShort(((String[])detailEntryVector.elementAt(entryNum))[YEAR_DAILY]);
    	}
    	else
    	{
    		return -1;
    	}
    }

    public short getDayForEntry(int entryNum)
    {
    	if (historyReportType == DAILY_REPORT)
    	{
    		return Short.parseShort(((String[])detailEntryVector.elementAt(entryNum))[DAY_DAILY]);
    	}
    	else
    	{
    		return -1;
    	}
    }
    
    /**
     * The port appears in both layouts, so the column is picked by type: index 1 for hourly rows,
     * 2 for daily rows.
     */
    public short getPortNumberForEntry(int entryNum)
    {
    	if (historyReportType == HOURLY_REPORT)
    	{
    		return Short.parseShort(((String[])detailEntryVector.elementAt(entryNum))[PORT_NUM_HOURLY]);
    	}
    	else if (historyReportType == DAILY_REPORT)
    	{
    		return Short.parseShort(((String[])detailEntryVector.elementAt(entryNum))[PORT_NUM_DAILY]);
    	}
    	else
    	{
    		return -1;
    	}
    }    

    /**
     * Byte totals are parsed as float here, while the throughput getters below parse int and so
     * reject any decimal point.
     */
    public float getBytesInForEntry(int entryNum)
    {
    	if (historyReportType == HOURLY_REPORT)
    	{
    		return Float.parseFloat(((String[])detailEntryVector.elementAt(entryNum))[BYTES_IN_HOURLY]);
    	}
    	else if (historyReportType == DAILY_REPORT)
    	{
    		return Float.parseFloat(((String[])detailEntryVector.elementAt(entryNum))[BYTES_IN_DAILY]);
    	}
    	else
    	{
    		return -1.0f;
    	}
    }
    
    public int getBytesInThroughputForEntry(int entryNum)
    {
    	if (historyReportType == HOURLY_REPORT)
    	{
    		return Integer.parseInt(((String[])detailEntryVector.elementAt(entryNum))[BYTES_IN_THRUPUT_HOURLY]);
    	}
    	else if (historyReportType == DAILY_REPORT)
    	{
    		return Integer.parseInt(((String[])detailEntryVector.elementAt(entryNum))[BYTES_IN_THRUPUT_DAILY]);
    	}
    	else
    	{
    		return -1;
    	}
    }
    
    public float getBytesOutForEntry(int entryNum)
    {
    	if (historyReportType == HOURLY_REPORT)
    	{
    		return Float.parseFloat(((String[])detailEntryVector.elementAt(entryNum))[BYTES_OUT_HOURLY]);
    	}
    	else if (historyReportType == DAILY_REPORT)
    	{
    		return Float.parseFloat(((String[])detailEntryVector.elementAt(entryNum))[BYTES_OUT_DAILY]);
    	}
    	else
    	{
    		return -1.0f;
    	}
    }

    public int getBytesOutThroughputForEntry(int entryNum)
    {
    	if (historyReportType == HOURLY_REPORT)
    	{
    		return Integer.parseInt(((String[])detailEntryVector.elementAt(entryNum))[BYTES_OUT_THRUPUT_HOURLY]);
    	}
    	else if (historyReportType == DAILY_REPORT)
    	{
    		return Integer.parseInt(((String[])detailEntryVector.elementAt(entryNum))[BYTES_OUT_THRUPUT_DAILY]);
    	}
    	else
    	{
    		return -1;
    	}
    }   
    
    public void cleanUpResources()
    {
    	CFunctions.cleanUpIntArr(intData);
        CFunctions.cleanUpShortArr(shortData);
        CFunctions.cleanUpArr(objectData);
        CFunctions.cleanUpVector(detailEntryVector);
    }

    public void debug()
    {
    	System.err.println("Command_12b Result Code:  " + commandResult);
    	Command_12b.debug(historyReportType, intData, shortData, objectData, detailEntryVector);
    }
}
