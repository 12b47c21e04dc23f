package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of one authoritative SNMP session. Every accessor can cross the network, so each one
 * may fail with RemoteException.
 */
interface RMISnmpAuthoritativeSession extends Remote
{
    public String getAgentHostIPAddress() throws RemoteException;

    public String getAgentHostName() throws RemoteException;

    public InetAddress getAgentAddress() throws RemoteException;

    public int getAgentHostPort() throws RemoteException;

    public int getSnmpVersion() throws RemoteException;

    public SnmpSecurityInfo getSnmpSecurityInfo() throws RemoteException;

    /** Retrieves the Ctx Engine ID. */
    public byte[] getContextEngineIDBytes() throws RemoteException;

    /** Retrieves the Ctx Name. */
    public byte[] getContextNameBytes() throws RemoteException;

    /** Retrieves the Ctx Engine ID in a human readable format. */
    public String getContextEngineID() throws RemoteException;

    /** Retrieves the Ctx Name in a human readable format. */
    public String getContextName() throws RemoteException;

    /** Returns the SNMP Security Token. */
    public SnmpSecurityToken getSnmpSecurityToken() throws RemoteException;


    public boolean isRemote() throws RemoteException;

    /**
     * The factory looks sessions up by this value. It must equal the hashCode of the session this
     * handle stands for, which was the key used when the session was stored.
     */
    public int getHashId() throws RemoteException;
}
