/*
 * Fetches a throughput summary for one named link through Command_129 and exposes each returned
 * value through its own getter. The constructor sizes four output arrays, getData records the link
 * name and passes the arrays to the command to be filled, and each getter reads one fixed slot.
 * Call getData before the getters; until then they return Java defaults or null. debug prints the
 * stored result code, then passes the link name and arrays to Command_129.debug.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_129;
import com.melbedex.util.CFunctions;

public class LinkViewThru24SummaryBean
{
	/**
	 * The array sizes (8 ints, 7 shorts, 6 floats, 1 object) set the highest index each getter may
	 * read.
	 */
	private int[] intData = null;
    private short[] shortData = null;
    private float[] floatData = null;
    private Object[] objectData = null;
    
    private int commandResult;
    private String linkName;

    public LinkViewThru24SummaryBean()
    {
        intData = new int[8];
        shortData = new short[7];
        floatData = new float[6];
        objectData = new Object[1];
        
        // -999 marks that getData has not yet run, and the empty link name is what debug passes in
        // that case.
        commandResult = -999;
        linkName = "";
    }
    
    public int getData(String host, short hostPort, String link)
    {
    	// Kept in a field so that debug can report which link the arrays describe.
    	linkName = link;
    	commandResult = Command_129.getLinkViewThru24SummaryData(host, hostPort, linkName, intData,
    															 shortData, floatData, objectData);
    	
    	return commandResult;
    }
    
    public String getLinkIPAddress()
    {
        // Returned untrimmed; it is null before getData, and a non-String value throws
        // ClassCastException.
        return (String)objectData[0];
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

    public float getCurrentBytesIn()
    {
        return floatData[0];
    }

    public float getCurrentBytesOut()
    {
        return floatData[1];
    }

    public float getLastBytesIn()
    {
        return floatData[2];
    }

    public float getLastBytesOut()
    {
        return floatData[3];
    }

    public float getSinceMidnightBytesIn()
    {
        return floatData[4];
    }

    public float getSinceMidnightBytesOut()
    {
        return floatData[5];
    }

    /**
     * The link name is not handed to CFunctions, so debug can still print it afterwards.
     */
    public void cleanUpResources()
    {
    	CFunctions.cleanUpIntArr(intData);
        CFunctions.cleanUpShortArr(shortData);
        CFunctions.cleanUpFloatArr(floatData);
        CFunctions.cleanUpArr(objectData);
    }
    
    public void debug()
    {
    	System.err.println("Command_129 Result Code:  " + commandResult);
    	Command_129.debug(linkName, intData, shortData, floatData, objectData);
    }
}
