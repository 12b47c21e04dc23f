package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_122;
import com.melbedex.services.protocol.Command_3;
import com.melbedex.util.CFunctions;

import java.util.Vector;

public class SysPointBean
{
      
   public static final int NOCOLUMN = 34;
      
   /** Data element for storing data of each column at each row*/
   String dataStringArr[];
      /** Reply info filled in by Command_3.retrieveHosts.
       */
   short infoArr[];
      /**Array to store ports for each rows*/
   short portArr[] = null;
      /** Vectors to store IP addresses, names and port numbers for each rows*/   
   Vector ipAddrVec = null;
   Vector nameVec = null;
   Vector portVec = null;
       /** Element to store current value which returns when getCurrentValueAt is called*/
   String currentValueAt = null;
      /** Variable to store number of rows when it is called and to pass the value back*/
   int noHosts = Integer.MAX_VALUE;
   
   int noEntriesAt = 0;
   
   public SysPointBean() {}
   
   public int fillTable(int row)
   {
         //Create the whole data array for each row selected
      dataStringArr = new String[NOCOLUMN];
                  
         //Fill in the data array with information; '34' in this case is number of 
         //columns. We also need the number of things we've caught, so we can 
         //index them correctly later. 
      noEntriesAt =
      Command_122.getSysPointData(
      ipAddrVec.elementAt(row).toString(),      
      Short.parseShort(portVec.elementAt(row).toString()),
      dataStringArr);
   
      return noEntriesAt;
   }
   
   public int getNoHosts(String host, String port)
   {
      ipAddrVec = new Vector(); 
      nameVec = new Vector();
      portVec = new Vector();
      infoArr = new short[2];
      noHosts = Integer.MAX_VALUE;
      short portNum = 0;
      
      try {portNum = Short.parseShort(port); }
      catch (NumberFormatException e) { noHosts = -3; }      

         //Only query the hosts if the port number was valid.
         
      if (noHosts == Integer.MAX_VALUE)
      {
         noHosts = Command_3.retrieveHosts(host, portNum, ipAddrVec, nameVec, portVec, infoArr);
      }
      return noHosts;
   }
   
      /**The method to return a current value of a cell selected. It takes the cell's 
       * column index and starts to find a current value and return it.
       */
   public String getCurrentValueAt(int column)
   {
      currentValueAt = null;
      currentValueAt = dataStringArr[column];
      
      return currentValueAt;
   }

      /**Return number of entries at given row*/
   public int getNoEntriesAt(int hostIndex)
   {
      noEntriesAt = fillTable(hostIndex);
      return noEntriesAt;
   }
   
     /**Vector containing IP address*/
   public Vector getIpAddrVec()
   {
      return ipAddrVec;
   }

      /**Vector containing Name*/
   public Vector getNameVec()
   {
      return nameVec;
   }
   
  
   public short[] getPortArr()
   {
      int vecSize = portVec.size();
      
       portArr = new short[vecSize];
   
   
      for(int i = 0; i < vecSize; i++)
      {
         portArr[i] = Short.parseShort(portVec.elementAt(i).toString());      
      }
      
      return portArr;
   }


   public void cleanUpDataStringArr()
   {
      
      for(int i=0; i<NOCOLUMN; i++)
      {
         dataStringArr[i] = null;
      }
      
      dataStringArr = null;
      
   }
   
   /**
    * Method for cleaning up resources used including IP, name, and 
    * port vectors and port array. The data string array is cleaned up
    * separately by cleanUpDataStringArr.
    */
   public void cleanUp()
   {
      CFunctions.cleanUpVec(ipAddrVec);
      CFunctions.cleanUpVec(nameVec);
      CFunctions.cleanUpVec(portVec);
      
      portArr = null;
      currentValueAt = null;
   }
}
