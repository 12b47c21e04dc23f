/*
 * Builds menu markup into one StringBuffer held by the bean. Each getter passes that buffer to a
 * Menu setup method and returns the same buffer object, so every caller shares it. The getter name
 * and its overloaded parameter list choose which Menu method runs. cleanUpResources empties the
 * buffer and drops the field, after which the getters would pass null to Menu.
 */
package com.melbedex.util.bean;

import com.melbedex.util.Menu;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MenuBean
{
   private StringBuffer menuStrBuf;

   
   public MenuBean()
   {
      // 500 is only the starting capacity; StringBuffer grows as more text is appended.
      menuStrBuf = new StringBuffer(500); 
   }
   
   public StringBuffer getReportsMenu(HttpServletResponse response, HttpSession session, String hostName, String title, boolean wantOptions, boolean wantDataFilter, boolean wantChangeGraph)
   {
      Menu.setupReports(response, session, hostName, title, wantOptions, wantDataFilter, wantChangeGraph, menuStrBuf);
      return menuStrBuf;
   }

   public StringBuffer getSnmpMenu(HttpServletResponse response, HttpSession session, String host, String title, String snmpPrefix, boolean doGraph, String snmp)
   {
      // The seventh argument is fixed at false, so callers of this getter cannot set it.
      Menu.setupSNMP(response, host, session, title, snmpPrefix, doGraph, false, snmp, menuStrBuf);
      return menuStrBuf;
   }
   
   public StringBuffer getMenuStrBuf(HttpServletResponse response, String title, String company)
   {
      Menu.setupLogon(response, title, company, menuStrBuf); 
      return menuStrBuf;
   }
   
   // For Main Menu:
   public StringBuffer getMenuStrBuf (HttpServletResponse response, HttpSession session, String hostName, String title, String optionsKey, boolean gotError)
   {
      Menu.setupMain(response, session, hostName, title, optionsKey, gotError, menuStrBuf);
      return menuStrBuf;
   }

   public StringBuffer getMenuStrBuf (HttpServletResponse response, HttpSession session, String hostName, String title, String company)
   {
      int errCode = -5;
      Menu.setupError (response, session, hostName, title, company, menuStrBuf);
      return menuStrBuf;
   }
   
   // For Alerts Detail menu:
   public StringBuffer getMenuStrBuf (HttpServletResponse response, HttpSession session, String hostName, String alertName, String title, String optionsKey, boolean gotError)
   {
      Menu.setupAlertDetail (response, session, hostName, alertName, title, menuStrBuf);
      return menuStrBuf;
   }
   
      
   public void cleanUpResources()
   {
      // The buffer is emptied before the field is nulled, so a caller still holding an earlier
      // returned reference now sees an empty buffer.
      menuStrBuf.setLength(0);
      menuStrBuf = null;
   }
}
