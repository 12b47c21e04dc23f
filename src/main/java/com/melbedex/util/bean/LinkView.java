/*
 * Fetches link view rows through Command_123 for a host and a port given as text. getNoEntries
 * parses the port, then has the command fill dataStringVec with String[] rows and fill the int and
 * double info arrays. The other getters read from those holders, so getNoEntries must run first.
 * The scalar fields are only set when their getter runs.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_123;

import java.util.Vector;

public class LinkView
{
    Vector dataStringVec = new Vector();
    String currentValueAt;
    int[] intInfoArr = new int[3];
    int noEntries;
    int noLinkNotAvail;
    int noDevNotAvail;
    int monInterval;
    
    double[] doubleInfoArr = new double[2];
    double totalBytesIn;
    double totalBytesOut;

    public LinkView()
    {
        currentValueAt = null;
        noEntries = 0;
        noLinkNotAvail = 0;
        noDevNotAvail = 0;
        totalBytesIn = 0.00d;
        totalBytesOut = 0.00d;
    }

    public Vector getDataStringVec()
    {
        return dataStringVec;
    }

    public int getNoEntries(String host, String port)
    {
        short portNum = 0;

        try
        {
            portNum = Short.parseShort(port);
        }
        catch (NumberFormatException e)
        {
            // A non-numeric port sets the Vector to null and returns -1, so getDataStringVec then
            // returns null and getCurrentValueAt throws NullPointerException.
            dataStringVec = null;
            return -1;
        }

        // The command's return value is stored and returned as the entry count.
        noEntries = Command_123.getLinkViewData(host, portNum, dataStringVec, intInfoArr, doubleInfoArr);

        return noEntries;
    }

    public String getCurrentValueAt(int row, int column)
    {
        // Both indexes must be in range for the row and its String[], and the cell is trimmed
        // before being cached.
        currentValueAt = ((String[]) dataStringVec.elementAt(row))[column].trim();

        return currentValueAt;
    }

    public int getNoLinkNotAvail()
    {
        // Each scalar field is refreshed from its array slot only when its getter is called.
        noLinkNotAvail = intInfoArr[0];
        return noLinkNotAvail;
    }

    public int getNoDevNotAvail()
    {
        noDevNotAvail = intInfoArr[1];
        return noDevNotAvail;
    }

    public int getMonInterval()
    {
        monInterval = intInfoArr[2];
        return monInterval;
    }
    
    public double getTotalBytesIn()
    {
        totalBytesIn = doubleInfoArr[0];
        return totalBytesIn;
    }

    public double getTotalBytesOut()
    {
        totalBytesOut = doubleInfoArr[1];
        return totalBytesOut;
    }
    
}
