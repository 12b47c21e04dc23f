package com.qualelio.services.protocol.snmp;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

/**
 * Session addressed by agent host and port; isRemote() always reports true.
 */
class SnmpRemoteAuthoritativeSession extends SnmpAbstractAuthoritativeSession {

    /**
     * Private, so every instance goes through a public constructor and assignVars.
     */
    private SnmpRemoteAuthoritativeSession() {
    }

    /**
      * allows a remote SNMPv3 session to be created<br>
      * @param szAgentAddress   text representation of the IP address or DNS name of the remote agent<br>
      * @param iAgentPort   the port on which the remote agent is listening (incoming)<br>
      * @param bContextEngineID   the context engine ID with which this session will be associated<br>
      * @param bContextName   the context name with which this session will be associated<br>
      * @throws UnknownHostException if szAgentAddress cannot be resolved to an InetAddress<br>
      * @throws IllegalArgumentException if iAgentPort is invalid, or if cSnmpSecurityInfo is null<br>
      * @certification api<br>
      */
    public SnmpRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, byte[] bContextEngineID, byte[] bContextName,
                                          SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, IllegalArgumentException, SnmpSecurityException {

        // The byte-array form always uses version 3; the engine ID and name arrays are passed to
        // assignVars unchanged.
        assignVars( szAgentAddress, iAgentPort, 3, bContextEngineID, bContextName, cSnmpSecurityInfo );
    }

    /**
      * convenience method (see {@link #SnmpRemoteAuthoritativeSession(String, int, byte[], byte[], SnmpSecurityInfo) full}) that allows an SNMPv3 session to be created<br>
      * @param szAgentAddress   text representation of the IP address or DNS name of the remote agent<br>
      * @param iAgentPort   the port on which the remote agent is listening (incoming)<br>
      * @param szContextEngineID   the context engine ID with which this session will be associated<br>
      * @param szContextName   the context name with which this session will be associated<br>
      * @throws UnknownHostException if szAgentAddress cannot be resolved to an InetAddress<br>
      * @throws IllegalArgumentException if szContextEngineID or szContextName is null, if iAgentPort is invalid, or if cSnmpSecurityInfo is null<br>
      * @certification api<br>
      */
    public SnmpRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, String szContextEngineID,  String szContextName,
                                          SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, IllegalArgumentException, SnmpSecurityException {

        // Checked up front because getBytes on a null string would throw NullPointerException
        // instead of the documented IllegalArgumentException.
        if ( szContextEngineID == null )
            throw new IllegalArgumentException("szContextEngineID cannot be null");

        if ( szContextName == null )
            throw new IllegalArgumentException("szContextName cannot be null");

        try {
            // ASCII gives one byte per character for ASCII text, so a context name such as "abc"
            // becomes a 3-byte array.
            assignVars( szAgentAddress, iAgentPort, 3, szContextEngineID.getBytes("ASCII"), szContextName.getBytes("ASCII"), cSnmpSecurityInfo );
        }
        catch ( UnsupportedEncodingException uee ) {
            // If the runtime rejects the "ASCII" charset name, the platform default encoding is
            // used, which can give different bytes for non-ASCII characters.
            assignVars( szAgentAddress, iAgentPort, 3, szContextEngineID.getBytes(), szContextName.getBytes(), cSnmpSecurityInfo );
        }
    }

    /**
      * allows a remote SNMPv1 or SNMPv2c session to be created<br>
      * @param szAgentAddress   text representation of the IP address or DNS name of the remote agent<br>
      * @param iAgentPort   the port on which the remote agent is listening (incoming)<br>
      * @param iSnmpVersion   the SNMP version level to use in this session (SnmpSession.SNMPVERSION_1 or SnmpSession.SNMPVERSION_2c)<br>
      * @throws UnknownHostException if szAgentAddress cannot be resolved to an InetAddress<br>
      * @throws IllegalArgumentException if iAgentPort is invalid, or if cSnmpSecurityInfo is null<br>
      * @certification api<br>
      */
    public SnmpRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, int iSnmpVersion, 
                                          SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, IllegalArgumentException, SnmpSecurityException {

        // Versions 1 and 2c carry no context engine ID or name, so one empty array is passed for
        // both.
        byte[] bEmpty = new byte[0];

        // iSnmpVersion is passed on as given; this constructor does not check it.
        assignVars( szAgentAddress, iAgentPort, iSnmpVersion, bEmpty, bEmpty, cSnmpSecurityInfo );
    }

    /**
      * @return true, since this session is remote
      * @certification api<br>
      */
    public boolean isRemote() {
        return true;
    }
 
}
