/*
 * Runs an FTP server exit query through Command_4f and reads back a header plus a Vector of
 * per-event entries. getData passes filters for reply code, reason code, a start and end date and
 * time, user ID, subcommand and client address, together with the bean's arrays and Vector that
 * the command fills. Each entry is an Object[] read by fixed position with a cast: slot 0 and slot
 * 11 as Short, slots 1 to 4 as Byte, and the rest as String. Call getData before the getters, and
 * keep entryNum below the Vector's size.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_4f;
import com.melbedex.util.CFunctions;

import java.util.Vector;

public class FTPServerExitsDataBean
{
	private int[] intData = null;
    private short[] shortData = null;
    private Vector detailEntryVector = null;
    
    private int commandResult;

    public FTPServerExitsDataBean()
    {
        // One int slot and four short slots, read by getProductIDCode and by the return, reason,
        // buffer-length and entry-count getters.
        intData = new int[1];
        shortData = new short[4];
        detailEntryVector = new Vector();
        
        commandResult = -999;
    }
    
    public int getData(String host, short hostPort,
    					int FTPReplyCodeFilterType, String FTPReplyCodeFilter,
    					int FTPReasonCodeFilterType, short FTPReasonCodeFilter,
    					short startYear, short startDay, short endYear, short endDay,
    					short startHour, short endHour,
    					short startMinute, short endMinute,
    					short startSecond, short endSecond,
    					String userIDFilter,
    					String FTPSubcommandFilter,
    					String clientIPAddrressFilter)
    {
    	// The filter values are passed on as given; the results arrive only through intData,
    	// shortData and detailEntryVector.
    	commandResult = Command_4f.getFTPServerExitsData(host, hostPort, FTPReplyCodeFilterType, FTPReplyCodeFilter,
    													 FTPReasonCodeFilterType, FTPReasonCodeFilter,
    													 startYear, startDay, endYear, endDay,
    													 startHour, endHour, startMinute, endMinute,
    													 startSecond, endSecond,
    													 userIDFilter, FTPSubcommandFilter, clientIPAddrressFilter,
    													 intData, shortData, detailEntryVector);
    	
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
    public short getNumOfEntries()
    {
    	return shortData[3];
    }
    
    public int getProductIDCode()
    {
        return intData[0];
    }
    
    public short getDay(int entryNum)
    {
    	// The cast throws ClassCastException if slot 0 does not hold a Short, and unboxing a null
    	// slot throws NullPointerException.
    	return ((Short)((Object[])detailEntryVector.elementAt(entryNum))[0]).shortValue();
    }
    
    public int getHour(int entryNum)
    {
    	// Byte.intValue sign-extends, so a stored byte of -1 returns -1 and any value up to 127
    	// returns unchanged.
    	return ((Byte)((Object[])detailEntryVector.elementAt(entryNum))[1]).intValue();
    }
    
    public int getMinute(int entryNum)
    {
    	return ((Byte)((Object[])detailEntryVector.elementAt(entryNum))[2]).intValue();
    }
    
    public int getSecond(int entryNum)
    {
    	return ((Byte)((Object[])detailEntryVector.elementAt(entryNum))[3]).intValue();
    }
    
    public int getHundredthSecond(int entryNum)
    {
    	return ((Byte)((Object[])detailEntryVector.elementAt(entryNum))[4]).intValue();
    }
    
    public String getFTPCommand(int entryNum)
    {
    	// The string fields in slots 5 to 10 are returned as stored, with no trimming.
    	return (String)((Object[])detailEntryVector.elementAt(entryNum))[5];
    }
    
    public String getUserID(int entryNum)
    {
    	return (String)((Object[])detailEntryVector.elementAt(entryNum))[6];
    }
    
    public String getClientIPAddress(int entryNum)
    {
    	return (String)((Object[])detailEntryVector.elementAt(entryNum))[7];
    }

    public String getDirectoryType(int entryNum)
    {
    	return (String)((Object[])detailEntryVector.elementAt(entryNum))[8];
    }
    
    public String getFileType(int entryNum)
    {
    	return (String)((Object[])detailEntryVector.elementAt(entryNum))[9];
    }

    public String getFTPReplyCode(int entryNum)
    {
    	return (String)((Object[])detailEntryVector.elementAt(entryNum))[10];
    }

    public short getFTPReasonCode(int entryNum)
    {
    	// Read as a Short, unlike the reply code in slot 10, which is a String.
    	return ((Short)((Object[])detailEntryVector.elementAt(entryNum))[11]).shortValue();
    }

    public String getFTPReplyMessage(int entryNum)
    {
    	// The reply message slot can be null, and that null goes back to the caller unchanged.
    	if (((Object[])detailEntryVector.elementAt(entryNum))[12] == null)
    	{
    		return null;
    	}
    	
    	return (String)((Object[])detailEntryVector.elementAt(entryNum))[12];
    }
    
    public void cleanUpResources()
    {
    	CFunctions.cleanUpIntArr(intData);
        CFunctions.cleanUpShortArr(shortData);
        CFunctions.cleanUpVector(detailEntryVector);
    }
    
    public void debug()
    {
    	System.err.println("Command_4f Result Code:  " + commandResult);
    	Command_4f.debug(intData, shortData, detailEntryVector);
    }
}
