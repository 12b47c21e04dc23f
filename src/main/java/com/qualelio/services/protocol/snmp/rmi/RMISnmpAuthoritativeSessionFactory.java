/*
 * Declares the remote contract through which an RMI client gets SNMP authoritative sessions and
 * reads their properties. Sessions come from six create methods, remote or local. Each takes the
 * agent address, the port and SnmpSecurityInfo, plus one of three things: byte-array context
 * engine ID and name, string forms of them, or an SNMP version. The RMISnmpAuthoritativeSession a
 * create method returns can be passed back to the accessors here, which mirror the getters of
 * RMISnmpAuthoritativeSession itself. Every method declares RemoteException, and the create
 * methods also pass on UnknownHostException and SnmpSecurityException.
 */
package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Extending Remote marks these methods as callable through an RMI stub, so each must declare
 * RemoteException, which the client receives when a call fails in transport.
 */
interface RMISnmpAuthoritativeSessionFactory extends Remote
{
    /** Creates a remote SNMP session. */
    public RMISnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress,
                                                                        int iAgentPort,
                                                                        byte[] bContextEngineID,
                                                                        byte[] bContextName,
                                                                        SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException;

    /** Creates a remote SNMP session with String Ctx ID & Ctx Name. */
    public RMISnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress,
                                                                        int iAgentPort,
                                                                        String szContextEngineID,
                                                                        String szContextName,
                                                                        SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException;

    /** Creates a remote SNMP session for the given SNMP version. */
    public RMISnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress,
                                                                        int iAgentPort,
                                                                        int iSnmpVersion,
                                                                        SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException;

    /** Creates a local SNMP session. */
    public RMISnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress,
                                                                       int iAgentPort,
                                                                       byte[] bContextEngineID,
                                                                       byte[] bContextName,
                                                                       SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException;

    /** Creates a local SNMP session with String Ctx ID & Ctx Name. */
    public RMISnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress,
                                                                       int iAgentPort,
                                                                       String szContextEngineID,
                                                                       String szContextName,
                                                                       SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException;

    /** Creates a local SNMP session for the given SNMP version. */
    public RMISnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress,
                                                                       int iAgentPort,
                                                                       int iSnmpVersion,
                                                                       SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException;

    /**
     * In the implementation shown, this and every accessor below forward to the same-named method
     * of the session argument, so the answer comes from that session object and not from any table
     * kept by the factory.
     */
    public String getAgentHostIPAddress(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /**
     * Host name of the session's agent, the string counterpart to the IP address form above.
     */
    public String getAgentHostName(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /**
     * Gives the agent as an InetAddress object, unlike the two string forms above.
     */
    public InetAddress getAgentAddress(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /**
     * Agent port as an int, as reported by the session.
     */
    public int getAgentHostPort(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /**
     * SNMP version of the session as an int code, the same kind of value the version-based create
     * methods take.
     */
    public int getSnmpVersion(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /**
     * SnmpSecurityInfo held by the session, the same type the create methods take.
     */
    public SnmpSecurityInfo getSnmpSecurityInfo(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession)
            throws RemoteException;

    /**
     * Raw bytes of the context engine ID; getContextEngineID gives the string form.
     */
    public byte[] getContextEngineIDBytes(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession)
            throws RemoteException;

    /**
     * Raw bytes of the context name; getContextName gives the string form.
     */
    public byte[] getContextNameBytes(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /** Retrieves the Ctx Engine ID. */
    public String getContextEngineID(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /** Retrieves the Ctx Name. */
    public String getContextName(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;

    /** Returns the SNMP Security Token. */
    public SnmpSecurityToken getSnmpSecurityToken(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession)
            throws RemoteException;

    /**
     * Reports the session's own answer on whether it is remote, the distinction the remote and
     * local create methods draw.
     */
    public boolean isRemote(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException;
}
