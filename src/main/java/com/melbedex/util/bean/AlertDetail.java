/*
 * Fetches one alert detail reply through Command_125 and serves its cells by row and column.
 * getNoEntries must run first: it resets the shared state, fills dataStringVec with one String
 * array per row, and returns the row count or a negative error code. getCurrentValueAt then reads
 * from that vector.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_125;

import java.util.Vector;

public class AlertDetail
{
    Vector dataStringVec;		
    String currentValueAt;
    int noEntries;
    int totalAmtAvail;

    /**
     * Returns -3 when port is not a valid short (for example "65000", above 32767). Returns -9
     * when the collector or any of the Integer.parseInt calls throws. These are the codes
     * CErrorsBean.getPage reports as an invalid port and a host down.
     */
    public int getNoEntries( String host, String port, String lastHour, String lastMin, String repInterval, int subCommand, String intervalDesc )
    {
        //Reset some variables on the way in
        dataStringVec     = new Vector();		
        currentValueAt    = null;
        noEntries         = 0;
        totalAmtAvail     = 0;
	short pt = 0;
        try
        {
            pt          = Short.parseShort( port );
        }
        catch( NumberFormatException e )
        {
            System.err.println( e.getMessage() );
            System.err.flush();
            // With the vector nulled, a later getCurrentValueAt throws NullPointerException until
            // a call succeeds.
            dataStringVec      = null;
            return -3;
        }

        try
        {

            noEntries = Command_125.getAlertDetail( host,
                                                    pt,
                                                    dataStringVec,
                                                    Integer.parseInt( lastHour ),
                                                    Integer.parseInt( lastMin ),
                                                    Integer.parseInt( repInterval ),
                                                    subCommand,
                                                    intervalDesc );
            return noEntries;
        }
        catch( Exception e )
        {
            System.err.println( e.getMessage() );
            System.err.flush();
            dataStringVec      = null;
            return -9;
        }
    }

    /**
    * Returns the value at the given row and column of the last reply.
    * Each row of the reply is stored in the vector as a String array.
    */

    public String getCurrentValueAt( int row, int column )
    {
        currentValueAt = ((String[])dataStringVec.elementAt( row ))[column];
        return currentValueAt;
    }

}
