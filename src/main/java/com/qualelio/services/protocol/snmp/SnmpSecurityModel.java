package com.qualelio.services.protocol.snmp;

import com.qualelio.util.ds.Pair;

import java.net.DatagramPacket;

/**
  * specifies a security model for use by the Snmp v3 subsystem<br>
  * <p>An SnmpSecurityModel is required by all {@link SnmpSession SnmpSession} objects, but are intended to be shared<br>
  * by all {@link SnmpAuthoritativeSession SnmpAuthoritativeSession} objects that are in the realm covered by the 
  * {@link SnmpSecurityManager SnmpSecurityManager} object with which it is registered.</p>
  */ 
public interface SnmpSecurityModel {

    /**
      * this constant defines the security model for SNMP version 1<br>
      */
    public static final int CSMv1_ID = 1;

    /**
      * this constant defines the security model for SNMP version 2c<br>
      */
    public static final int CSMv2c_ID = 2;

    /**
      * this constant defines the user-based security model in RFC 2274 for SNMP version 3<br>
      * @certification api<br>
      */
    public static final int USM_ID = 3;

    /**
      * returns the unique identifier for this instance of the security module<br>
      */
    int getID();

    /**
     * Produces the outgoing form of bMessage for the session; bAuxData is model-specific, and
     * failures are reported as SnmpSecurityException.
     */
    Pair processOutgoingMessage(SnmpAuthoritativeSession cSnmpSession, int iMessageID, byte[] bMessage, byte[] bAuxData) throws SnmpSecurityException;

    /**
     * Returns the message bytes from an incoming datagram after this model's processing, or throws
     * SnmpSecurityException.
     */
    byte[] processIncomingMessage(SnmpAuthoritativeSession cSnmpSession, DatagramPacket cDatagramPacket) throws SnmpSecurityException;
   
    /**
     * Builds the per-session token this model needs for its security work.
     */
    SnmpSecurityToken createSecurityToken(SnmpAuthoritativeSession cSnmpSession) throws SnmpSecurityException;

    /**
      * returns true if this security model is compatible with the SNMP version that is passed to it
      * @param iSnmpVersion   the SNMP version being queried
      * @return  true if the version passed in is compatible with this security model, otherwise false
      */
    public boolean supportedBySnmpVersion(int iSnmpVersion);

}
