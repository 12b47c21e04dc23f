/*
 * Fetches buffer alert detail replies through Command_121 and keeps two of them at once, chosen by
 * subCommand: 1 uses dataStringVec and any other value uses dataStringVec1. getNoEntries fills the
 * chosen vector with one String array per row and returns the row count or a negative code.
 * getCurrentValueAt reads back from the vector for the same subCommand, so the two calls must
 * agree on it.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_121;

import java.util.Vector;

public class BufferAlertDetail
{
    Vector dataStringVec;		
    Vector dataStringVec1;		
    String currentValueAt;
    int noEntries;
    int totalAmtAvail;

    public int getNoEntries( String host, String port, String lastHour, String lastMin, String repInterval, int subCommand, String intervalDesc )
    {
	// Only the vector for this subCommand is replaced, so a reply fetched earlier for the other
	// subCommand stays readable; noEntries and currentValueAt are shared and are reset either way.
	if( subCommand == 1 ) {
            //Reset some variables on the way in
            dataStringVec          = new Vector();		
	} else {
            dataStringVec1         = new Vector();		
	}
        currentValueAt         = null;
        noEntries              = 0;
        totalAmtAvail          = 0;
	short pt = 0;
        try
        {
            // Short.parseShort accepts -32768 to 32767, so a port such as "40000" returns -3
            // without contacting the collector.
            pt          = Short.parseShort( port );
        }
        catch( NumberFormatException e )
        {
            System.err.println( e.getMessage() );
            System.err.flush();
	    if( subCommand == 1 ) {
                dataStringVec          = null;
	    } else {
                dataStringVec1         = null;
	    }
            return -3;
        }

        try
        {
	    if( subCommand == 1 ) {
                noEntries = Command_121.getBufferAlertDetail( host,
                                                    pt,
                                                    dataStringVec,
                                                    Integer.parseInt( lastHour ),
                                                    Integer.parseInt( lastMin ),
                                                    Integer.parseInt( repInterval ),
                                                    subCommand,
                                                    intervalDesc );
	    } else {
                noEntries = Command_121.getBufferAlertDetail( host,
                                                    pt,
                                                    dataStringVec1,
                                                    Integer.parseInt( lastHour ),
                                                    Integer.parseInt( lastMin ),
                                                    Integer.parseInt( repInterval ),
                                                    subCommand,
                                                    intervalDesc );
	    }
        }
        catch( Exception e )
        {
            System.err.println( e.getMessage() );
            System.err.flush();
	    if( subCommand == 1 ) {
                dataStringVec          = null;
	    } else {
                dataStringVec1         = null;
	    }
            // -9 covers any exception, including a NumberFormatException from lastHour, lastMin or
            // repInterval, since those are parsed inside this try.
            return -9;
        }
        return noEntries;
    }

    /**
    * Returns the value at the given row and column of the last reply for the
    * given sub command. Each row of the reply is stored in the vector as a
    * String array.
    */

    public String getCurrentValueAt( int row, int column, int subCommand )
    {
	// subCommand 2 reads dataStringVec1. If getNoEntries for that side failed or never ran, the
	// vector is null and this throws NullPointerException.
	if( subCommand == 1 ) {
            currentValueAt = ((String[])dataStringVec.elementAt( row ))[column];
	} else {
            currentValueAt = ((String[])dataStringVec1.elementAt( row ))[column];
	}
        return currentValueAt;
    }
}
