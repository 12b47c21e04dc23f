/*
 * Describes an agent session reached directly from this process, so isRemote always reports false.
 * Each public constructor passes the agent address, port, SNMP version number, context engine ID,
 * context name and security info on to the inherited assignVars. The two constructors that take a
 * context fix the version at 3; the third takes any version but no context.
 */
package com.qualelio.services.protocol.snmp;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

class SnmpLocalAuthoritativeSession extends SnmpAbstractAuthoritativeSession {

   /**
    * Private, so only this class can create an instance this way, without going through
    * assignVars.
    */
   private SnmpLocalAuthoritativeSession() {
      super();
   }

   public SnmpLocalAuthoritativeSession(String           szAgentAddress,
                                        int              iAgentPort,
                                        byte[]           bContextEngineID,
                                        byte[]           bContextName,
                                        SnmpSecurityInfo cSnmpSecurityInfo)
                                     throws UnknownHostException,
                                            IllegalArgumentException,
                                            SnmpSecurityException {
      // The version is fixed at 3, the number SnmpMessageProcessorLocator maps to the SNMPv3
      // processor; the context byte arrays are passed on as given.
      assignVars(szAgentAddress, iAgentPort, 3, bContextEngineID, bContextName, cSnmpSecurityInfo);
   }

   public SnmpLocalAuthoritativeSession(String           szAgentAddress,
                                        int              iAgentPort,
                                        String           szContextEngineID,
                                        String           szContextName,
                                        SnmpSecurityInfo cSnmpSecurityInfo)
                                     throws UnknownHostException,
                                            IllegalArgumentException,
                                            SnmpSecurityException {
      // Nulls are rejected here, before getBytes would be called on them.
      if (szContextEngineID == null) {
         throw new IllegalArgumentException("szContextEngineID cannot be null");
      }
      if (szContextName == null) {
         throw new IllegalArgumentException("szContextName cannot be null");
      }
      try {
        // Each character of the engine ID and name becomes one byte in the ASCII encoding.
        assignVars(szAgentAddress, iAgentPort, 3, szContextEngineID.getBytes("ASCII"), szContextName.getBytes("ASCII"), cSnmpSecurityInfo);
      }catch(UnsupportedEncodingException uee) {
         // Only reached if the runtime lacks the ASCII charset; the platform default encoding is
         // used instead.
         assignVars(szAgentAddress, iAgentPort, 3, szContextEngineID.getBytes(), szContextName.getBytes(), cSnmpSecurityInfo);
      }
   }

   /**
    * @param iSnmpVersion The SNMP version used with the agent.
    */
   public SnmpLocalAuthoritativeSession(String           szAgentAddress,
                                        int              iAgentPort,
                                        int              iSnmpVersion,
                                        SnmpSecurityInfo cSnmpSecurityInfo)
                                     throws UnknownHostException,
                                            IllegalArgumentException,
                                            SnmpSecurityException {
      // No context is given, so one zero-length array serves as both the engine ID and the name.
      byte[] bEmpty = new byte[0];
      assignVars(szAgentAddress, iAgentPort, iSnmpVersion, bEmpty, bEmpty, cSnmpSecurityInfo);
   }

   public boolean isRemote() {
      return false;
   }
}
