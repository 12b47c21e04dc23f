package com.qualelio.services.protocol.snmp;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.services.protocol.snmp.mib.SimpleMIBService;
import com.qualelio.services.protocol.snmp.mib.SnmpMIBService;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.license.TimeBomb;

import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.SocketException;

import netscape.security.PrivilegeManager;

/** This class is the interface between the various API classes and the
 * local implementation.
 *
 * Users of the API should not instantiate instances of this class, it should
 * only be interfaced with through the API classes.
 **/
public class SnmpLocalInterfaces {

   private static final String VCS_REV="$Revision: 22 $";

   /////////////////////////////////////////////////////////////
   // Checks whether the license has expired.
   ////////////////////////////////////////////////////////////
   private static boolean bHasExpired() {
      return TimeBomb.hasExpired();

   }


   ////////////////////////////////////
   // Members
   ////////////////////////////////////

   private static SnmpServiceLocalImpl       m_cSnmpServiceLocalImpl       = null;
   private static SnmpServiceConfiguration   m_cSnmpServiceConfiguration   = null;
   private static SnmpTrapProfileFactory         m_cSnmpTrapProfileFactory     = null;
   private static SnmpMIBService                 m_cSnmpMIBService             = null;
   private static SnmpAuthoritativeSessionFactory    m_cSnmpAuthoritativeSessionFactory = null;

   ////////////////////////////////////
   // Constructors
   ////////////////////////////////////

   // This class is not instantiable
   private SnmpLocalInterfaces() {}

   //////////////////////////////////////////////////
   //////////////////////////////////////////////////
   // LOCAL IMPLEMENTATION METHODS
   //////////////////////////////////////////////////
   //////////////////////////////////////////////////


   //////////////////////////////////////////////////
   // setDatagramSocketReceiveBufferSize tries to set
   // the socket's send and receive buffer sizes to
   // the configured size.  The setters are looked up
   // by reflection, so the call silently does nothing
   // where they are not available.
   //////////////////////////////////////////////////
   static void
   setDatagramSocketReceiveBufferSize(DatagramSocket cDatagramSocket) {

      int   iSize = m_cSnmpServiceConfiguration.getSocketBufferSize();
      if (iSize < SnmpServiceConfiguration.c_socketBufferSizeMINIMUM) {
         // Do nothing.
         return;
      }

      try {
         Class            sckSnmpClass;
         Method           sckSnmpClassSetReceiveBufferSizeMethod;
         Method           sckSnmpClassSetSendBufferSizeMethod;
         Class            []args;
         Integer          []igrVal;
         sckSnmpClass = cDatagramSocket.getClass();
         args = new Class[1];
         args[0] = int.class;
         sckSnmpClassSetSendBufferSizeMethod = sckSnmpClass.getMethod("setSendBufferSize", args);
         sckSnmpClassSetReceiveBufferSizeMethod = sckSnmpClass.getMethod("setReceiveBufferSize", args);
         igrVal = new Integer[1];
         igrVal[0] = new Integer(iSize);
         // Both setters run inside one try, so if the send setter fails, the receive setter is
         // never called.
         sckSnmpClassSetSendBufferSizeMethod.invoke(cDatagramSocket, igrVal);
         sckSnmpClassSetReceiveBufferSizeMethod.invoke(cDatagramSocket, igrVal);
      } catch (Exception e) {
         // The setters are unavailable or not permitted; keep the defaults.
      }
   }

   //////////////////////////////////////////////////
   // Returns the socket's receive buffer size, but
   // at least the configured minimum; 8192 if it
   // cannot be determined.
   //////////////////////////////////////////////////
   static int iDatagramSocketReceiveBufferSize(DatagramSocket cDatagramSocket) {
      Class            sckSnmpClass;
      Method           sckSnmpClassGetReceiveBufferSizeMethod;

      sckSnmpClass = cDatagramSocket.getClass();
      int            iMtu;
      try {
         // A null parameter-type array looks up the no-argument getter.
         sckSnmpClassGetReceiveBufferSizeMethod = sckSnmpClass.getMethod("getReceiveBufferSize", null);
         Integer     igrVal;
         igrVal = (Integer) sckSnmpClassGetReceiveBufferSizeMethod.invoke(cDatagramSocket, null);
         iMtu = igrVal.intValue();
         if (iMtu < SnmpServiceConfiguration.c_socketBufferSizeMINIMUM) {
            iMtu = SnmpServiceConfiguration.c_socketBufferSizeMINIMUM;
         }
      } catch (Exception e) {
         // The getter is unavailable or not permitted; use a fixed default.
         iMtu = 8192;
      }
      return iMtu;
   }

   //////////////////////////////////////////////////
   // These methods interface the API to the
   // local implementation.  The methods get an
   // instance of a class if it has already been
   // created, or it create one if needed.  In this
   // sense, a "singleton-like" functionality is
   // given.
   //////////////////////////////////////////////////
   public static synchronized SnmpService getService()
                                                   throws SocketException {

      if (bHasExpired()) {
         throw new SocketException("Your license to use jSNMP has expired.");
      }

      if (BrowserHelper.getBrowser() == 1) {
         // Netscape requires enablePrivilege() for
         // connection requests.
         PrivilegeManager.enablePrivilege("UniversalConnect");
      } else if (BrowserHelper.getBrowser() == 2) {
         // Request the network I/O permission.
         PolicyEngine.assertPermission(PermissionID.NETIO);
      }
      if (m_cSnmpServiceLocalImpl == null) {
         m_cSnmpServiceConfiguration   = new SnmpServiceConfiguration();
         m_cSnmpServiceLocalImpl       = new SnmpServiceLocalImpl();
      }
      return m_cSnmpServiceLocalImpl;

   }


   //////////////////////////////////////////////////
   // This method throws an IllegalArgumentException
   // if the license has expired or no SnmpService
   // is given.
   //////////////////////////////////////////////////
   public static synchronized SnmpServiceConfiguration getServiceConfiguration(SnmpService service)
   throws IllegalArgumentException {

      if (bHasExpired()) {
         throw new IllegalArgumentException("Your license to use jSNMP has expired.");
      }

      if (service == null) {
         throw new IllegalArgumentException("SnmpLocalInterfaces.getServiceConfiguration() " +
                                           "requires a valid SnmpService as a parameter.");
      }


      return m_cSnmpServiceConfiguration;

   }

   //////////////////////////////////////////////////
   //////////////////////////////////////////////////
   // The following three methods do not check
   // whether the SnmpService has been closed; the
   // same instance is returned forever.
   //////////////////////////////////////////////////
   //////////////////////////////////////////////////
   public static synchronized SnmpTrapProfileFactory getTrapProfileFactory() {
      if (m_cSnmpTrapProfileFactory == null) {
         m_cSnmpTrapProfileFactory = new SnmpTrapProfileFactoryLocalImpl();
      }
      return m_cSnmpTrapProfileFactory;

   }

   public static synchronized SnmpMIBService getMIBService() {
      if (m_cSnmpMIBService == null) {
         m_cSnmpMIBService = new SimpleMIBService();
      }
      return m_cSnmpMIBService;

   }

   public static synchronized SnmpAuthoritativeSessionFactory getAuthoritativeSessionFactory() {
      if (m_cSnmpAuthoritativeSessionFactory == null) {
         m_cSnmpAuthoritativeSessionFactory = new SnmpAuthoritativeSessionFactoryLocalImpl();
      }
      return m_cSnmpAuthoritativeSessionFactory;

   }

}
