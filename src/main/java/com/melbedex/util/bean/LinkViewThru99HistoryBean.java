/*
 * Runs one link throughput history query and exposes its reply. getData stores the report type,
 * empties the shared vector, and passes the filter arguments, the int array, the short array and
 * the vector to Command_12c, then keeps its return value. The status getters read fixed slots of
 * the two arrays. The per-entry getters cast the vector element at an index to String[], pick a
 * column by the stored report type, and parse numbers again on each call. Until getData runs, the
 * report type is -999, so every per-entry getter returns -1 or null without reading the vector.
 */
package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_12c;
import com.melbedex.util.CFunctions;

import java.util.Vector;

public class LinkViewThru99HistoryBean
{
   /**
    * These are the report type values forwarded by getData and compared by the per-entry getters;
    * any other value makes those getters return -1 or null.
    */
   public static final short HOURLY_REPORT = 2;
   public static final short DAILY_REPORT  = 3;

   /**
    * These are column positions inside each hourly String[] entry.
    */
   public static final int HOUR_HOURLY               = 0;
   public static final int LINK_NAME_HOURLY          = 1;
   public static final int IP_ADDRESS_HOURLY         = 2;
   public static final int BYTES_IN_HOURLY           = 3;
   public static final int BYTES_IN_THRUPUT_HOURLY   = 4;
   public static final int BYTES_OUT_HOURLY          = 5;
   public static final int BYTES_OUT_THRUPUT_HOURLY  = 6;
   
   /**
    * Daily entries start with both year and day, so link name and every later column sits one
    * index higher than in the hourly layout: bytes out is index 5 hourly but 6 daily.
    */
   public static final int YEAR_DAILY                = 0;
   public static final int DAY_DAILY                 = 1;
   public static final int LINK_NAME_DAILY           = 2;
   public static final int IP_ADDRESS_DAILY          = 3;
   public static final int BYTES_IN_DAILY            = 4;
   public static final int BYTES_IN_THRUPUT_DAILY    = 5;
   public static final int BYTES_OUT_DAILY           = 6;
   public static final int BYTES_OUT_THRUPUT_DAILY   = 7;
   
   // GET DATA out parameters:
   private int     [] intData;
   private short   [] shortData;
   private Vector  detailEntryVector;
   /*
   detailEntryVector:
   
   ----------------------------
   HOURLY HISTORY REPORT:
   ----------------------------
   String []
      element 0  = String  --> Hour
      element 1  = String  --> Link Name
      element 2  = String  --> IP Address
      element 3  = String  --> Bytes In    (parsed as float)
      element 4  = String  --> Bytes In Throughput (parsed as integer)
      element 5  = String  --> Bytes Out   (parsed as float)
      element 6  = String  --> Bytes Out Throughput (parsed as integer)
      
   ----------------------------
   DAILY HISTORY REPORT:
   ----------------------------
   String []
      element 0  = String  --> Year
      element 1  = String  --> Day
      element 2  = String  --> Link Name
      element 3  = String  --> IP Address
      element 4  = String  --> Bytes In    (parsed as float)
      element 5  = String  --> Bytes In Throughput (parsed as integer)
      element 6  = String  --> Bytes Out   (parsed as float)
      element 7  = String  --> Bytes Out Throughput (parsed as integer)
   */

   // return code from Command_12c.getLinkViewThru99HistoryData():
   private int commandResult;

   // HOURLY_REPORT or DAILY_REPORT:
   private short historyReportType;
   
   
   public LinkViewThru99HistoryBean()
   {
      // The sizes match the getters: one int slot is read by getProductIDCode, and four short
      // slots are read at indexes 0 to 3 by the status getters.
      intData = new int [1];
      shortData = new short [4];
      detailEntryVector = new Vector();
      // Both start at -999. The report type value matches neither HOURLY_REPORT nor DAILY_REPORT,
      // so entry getters called before getData fall through to their -1 or null return.
      commandResult = -999;
      historyReportType = -999;
   }
   
   
   public int getData(String host, short hostPort, short reportType, short startYear, short startDay, short endYear, short endDay, short startHour, short endHour, String linkName, int greaterThanBytesIn, int lessThanBytesIn, int greaterThanThruputIn, int lessThanThruputIn, int greaterThanBytesOut, int lessThanBytesOut, int greaterThanThruputOut, int lessThanThruputOut)
   {
      historyReportType = reportType;
      
      // The vector is reused across calls, so it is cleared before the command runs; otherwise
      // entries from an earlier query would stay ahead of the new ones.
      detailEntryVector.clear();  // reused Vector
      
      // The three containers go in as out parameters, and every getter below reads only what is
      // left in them after this call.
      commandResult = Command_12c.getLinkViewThru99HistoryData(host, hostPort, reportType, startYear, startDay, endYear, endDay, startHour, endHour, linkName, greaterThanBytesIn, lessThanBytesIn, greaterThanThruputIn, lessThanThruputIn, greaterThanBytesOut, lessThanBytesOut, greaterThanThruputOut, lessThanThruputOut, intData, shortData, detailEntryVector);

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
   public short getNumberOfEntries()
   {
      return shortData[3];
   }
   public int getProductIDCode()
   {
      return intData[0];
   }

   public short getHourForEntry(int entryNum)
   {
      if (historyReportType == HOURLY_REPORT)
      {
         // elementAt throws if entryNum is not below the vector size, and parseShort throws
         // NumberFormatException if the stored text is not a whole number that fits in a short.
         return Short.parseShort(((String[]) detailEntryVector.elementAt(entryNum)) [HOUR_HOURLY]);
      }
      // A daily report has no hour column, so it gets -1 here, as does a call made before getData.
      return (short)-1;     // not hourly data
   }

   public short getYearForEntry(int entryNum)
   {
      if (historyReportType == DAILY_REPORT)
      {
         return Short.parseShort(((String[]) detailEntryVector.elementAt(entryNum)) [YEAR_DAILY]);
      }
      return (short)-1;     // not daily data
   }
   
   public short getDayForEntry(int entryNum)
   {
      if (historyReportType == DAILY_REPORT)
      {
         return Short.parseShort(((String[]) detailEntryVector.elementAt(entryNum)) [DAY_DAILY]);
      }
      return (short)-1;     // not daily data
   }
   
   /**
    * For text fields, any report type other than hourly or daily returns null instead of -1.
    */
   public String getLinkNameForEntry(int entryNum)
   {
      if (historyReportType == HOURLY_REPORT)
      {
         return ( ((String[]) detailEntryVector.elementAt(entryNum)) [LINK_NAME_HOURLY]);
      }
      if (historyReportType == DAILY_REPORT)
      {
         return ( ((String[]) detailEntryVector.elementAt(entryNum)) [LINK_NAME_DAILY]);
      }
      
      return null;
   }
   
   public String getIPAddressForEntry(int entryNum)
   {
      if (historyReportType == HOURLY_REPORT)
      {
         return ( ((String[]) detailEntryVector.elementAt(entryNum)) [IP_ADDRESS_HOURLY]);
      }
      if (historyReportType == DAILY_REPORT)
      {
         return ( ((String[]) detailEntryVector.elementAt(entryNum)) [IP_ADDRESS_DAILY]);
      }
      
      return null;
   }
   
   public float getBytesInForEntry(int entryNum)
   {
      if (historyReportType == HOURLY_REPORT)
      {
         // Float.parseFloat accepts decimal text such as "1534.5", so byte counts may be
         // fractional.
         return Float.parseFloat( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_IN_HOURLY]);
      }
      if (historyReportType == DAILY_REPORT)
      {
         return Float.parseFloat( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_IN_DAILY]);
      }
      
      return -1;     // unknown report type
   }
   
   public int getBytesInThroughputForEntry(int entryNum)
   {
      if (historyReportType == HOURLY_REPORT)
      {
         // Integer.parseInt rejects decimal text: "12.5" throws NumberFormatException. Throughput
         // columns must therefore hold whole numbers.
         return Integer.parseInt( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_IN_THRUPUT_HOURLY]);
      }
      if (historyReportType == DAILY_REPORT)
      {
         return Integer.parseInt( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_IN_THRUPUT_DAILY]);
      }
      
      return -1;     // unknown report type
   }
   
   public float getBytesOutForEntry(int entryNum)
   {
      if (historyReportType == HOURLY_REPORT)
      {
         return Float.parseFloat( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_OUT_HOURLY]);
      }
      if (historyReportType == DAILY_REPORT)
      {
         return Float.parseFloat( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_OUT_DAILY]);
      }
      
      return -1;     // unknown report type
   }
   
   public int getBytesOutThroughputForEntry(int entryNum)
   {
      if (historyReportType == HOURLY_REPORT)
      {
         return Integer.parseInt( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_OUT_THRUPUT_HOURLY]);
      }
      if (historyReportType == DAILY_REPORT)
      {
         return Integer.parseInt( ((String[]) detailEntryVector.elementAt(entryNum)) [BYTES_OUT_THRUPUT_DAILY]);
      }
      
      return -1;     // unknown report type
   }
   
   public void cleanUpResources()
   {
      // All three containers are handed to CFunctions helpers, but the fields keep their
      // references.
      CFunctions.cleanUpIntArr   (intData);
      CFunctions.cleanUpShortArr (shortData);
      
      CFunctions.cleanUpVector (detailEntryVector);
   }

   
   public void debug()
   {
      // PRINT STATUS of Command:
      System.err.println("Command_12c Result Code:  " + commandResult);

      // The stored report type is passed along with the containers so the output can follow the
      // hourly or daily layout.
      Command_12c.debug(historyReportType, intData, shortData, detailEntryVector);
   }
}
