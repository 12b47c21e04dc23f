/*
 * Serves SNMP authoritative sessions over RMI by delegating creation to the local factory that
 * SnmpLocalInterfaces supplies. Each create method records the new session in two tables, wraps it
 * in an RMISnmpAuthoritativeSessionImpl and returns that wrapper. m_sessions maps an Integer of
 * the session's hashCode to the session, and m_sessionWrappers maps the session to its wrapper.
 * This lets getSession walk from a proxy to a session and getSessionWrapper walk from a session to
 * its wrapper. The accessor methods keep no state; each forwards to the session passed in.
 */
package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * Extending UnicastRemoteObject exports each instance while it is constructed, so a new factory
 * can take RMI calls at once.
 */
class RMISnmpAuthoritativeSessionFactoryImpl extends UnicastRemoteObject
        implements RMISnmpAuthoritativeSessionFactory
{
    /**
     * Maps an Integer built from a session's hashCode to that session; getSession reads it with
     * the hash id that a proxy's RMI session reports.
     */
    Hashtable m_sessions = null;
    /**
     * Maps each session object to the wrapper made for it, matched through the session's own
     * equals and hashCode; getSessionWrapper reads it.
     */
    Hashtable m_sessionWrappers = null;

    /**
     * The RemoteException comes from exporting the object in super().
     */
    RMISnmpAuthoritativeSessionFactoryImpl() throws RemoteException
    {
        super();

        // Both tables start empty; Hashtable synchronizes each single get and put and rejects null
        // keys or values with NullPointerException.
        m_sessions = new Hashtable();
        m_sessionWrappers = new Hashtable();
    }

    /**
     * Context engine ID and name go to the local factory as byte arrays; an UnknownHostException
     * or SnmpSecurityException from that call leaves both tables as they were, since nothing is
     * stored before it returns.
     */
    public RMISnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress,
                                                                        int iAgentPort,
                                                                        byte[] bContextEngineID,
                                                                        byte[] bContextName,
                                                                        SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException
    {
        // Fetched on every call and not kept in a field, so whichever factory SnmpLocalInterfaces
        // returns at that moment is used.
        SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
                SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        SnmpAuthoritativeSession session =
                cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(szAgentAddress,
                                                                                  iAgentPort,
                                                                                  bContextEngineID,
                                                                                  bContextName,
                                                                                  cSnmpSecurityInfo);
        // Boxing the hash gives a key that matches by value: a session whose hashCode is 12345 is
        // stored under Integer 12345, and a later new Integer(12345) built in getSession equals it
        // and finds this entry. A null session from the factory throws NullPointerException here,
        // before either table changes.
        Object sessionId = new Integer(session.hashCode());
        // put replaces any session already stored under the same hash key.
        m_sessions.put(sessionId, session);
        // The caller receives this wrapper, not the session itself; the session is reached later
        // through the tables.
        RMISnmpAuthoritativeSessionImpl sessionWrapper = new RMISnmpAuthoritativeSessionImpl(session);
        // Keyed by the session object, so a session found in m_sessions leads back to this same
        // wrapper instance.
        m_sessionWrappers.put(session, sessionWrapper);
        return sessionWrapper;
    }

    /**
     * Same steps as the byte-array overload, but the context engine ID and name go to the local
     * factory's string overload.
     */
    public RMISnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress,
                                                                        int iAgentPort,
                                                                        String szContextEngineID,
                                                                        String szContextName,
                                                                        SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException
    {
        SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
                SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        SnmpAuthoritativeSession session =
                cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(szAgentAddress,
                                                                                  iAgentPort,
                                                                                  szContextEngineID,
                                                                                  szContextName,
                                                                                  cSnmpSecurityInfo);
        Object sessionId = new Integer(session.hashCode());
        m_sessions.put(sessionId, session);
        RMISnmpAuthoritativeSessionImpl sessionWrapper = new RMISnmpAuthoritativeSessionImpl(session);
        m_sessionWrappers.put(session, sessionWrapper);
        return sessionWrapper;
    }


    /**
     * Takes an SNMP version in place of a context engine ID and name; storing and wrapping follow
     * the same steps as the other create methods.
     */
    public RMISnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress,
                                                                        int iAgentPort,
                                                                        int iSnmpVersion,
                                                                        SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException
    {
        SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
                SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        SnmpAuthoritativeSession session =
                cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(szAgentAddress,
                                                                                  iAgentPort,
                                                                                  iSnmpVersion,
                                                                                  cSnmpSecurityInfo);
        Object sessionId = new Integer(session.hashCode());
        m_sessions.put(sessionId, session);
        RMISnmpAuthoritativeSessionImpl sessionWrapper = new RMISnmpAuthoritativeSessionImpl(session);
        m_sessionWrappers.put(session, sessionWrapper);
        return sessionWrapper;
    }

    /**
     * Local counterpart of the byte-array remote overload: only the factory call changes, to
     * createLocalAuthoritativeSession.
     */
    public RMISnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress,
                                                                       int iAgentPort,
                                                                       byte[] bContextEngineID,
                                                                       byte[] bContextName,
                                                                       SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException
    {
        SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
                SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        SnmpAuthoritativeSession session =
                cSnmpAuthoritativeSessionFactory.createLocalAuthoritativeSession(szAgentAddress,
                                                                                 iAgentPort,
                                                                                 bContextEngineID,
                                                                                 bContextName,
                                                                                 cSnmpSecurityInfo);
        Object sessionId = new Integer(session.hashCode());
        m_sessions.put(sessionId, session);
        RMISnmpAuthoritativeSessionImpl sessionWrapper = new RMISnmpAuthoritativeSessionImpl(session);
        m_sessionWrappers.put(session, sessionWrapper);
        return sessionWrapper;
    }

    /**
     * Local session with string context engine ID and name, recorded in both tables like the
     * remote ones.
     */
    public RMISnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress,
                                                                       int iAgentPort,
                                                                       String szContextEngineID,
                                                                       String szContextName,
                                                                       SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException
    {
        SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
                SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        SnmpAuthoritativeSession session =
                cSnmpAuthoritativeSessionFactory.createLocalAuthoritativeSession(szAgentAddress,
                                                                                 iAgentPort,
                                                                                 szContextEngineID,
                                                                                 szContextName,
                                                                                 cSnmpSecurityInfo);
        Object sessionId = new Integer(session.hashCode());
        m_sessions.put(sessionId, session);
        RMISnmpAuthoritativeSessionImpl sessionWrapper = new RMISnmpAuthoritativeSessionImpl(session);
        m_sessionWrappers.put(session, sessionWrapper);
        return sessionWrapper;
    }

    /**
     * Local session chosen by SNMP version; as in each create method, the session entry is stored
     * before the wrapper entry.
     */
    public RMISnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress,
                                                                       int iAgentPort,
                                                                       int iSnmpVersion,
                                                                       SnmpSecurityInfo cSnmpSecurityInfo)
            throws UnknownHostException, SnmpSecurityException, RemoteException
    {
        SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
                SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        SnmpAuthoritativeSession session =
                cSnmpAuthoritativeSessionFactory.createLocalAuthoritativeSession(szAgentAddress,
                                                                                 iAgentPort,
                                                                                 iSnmpVersion,
                                                                                 cSnmpSecurityInfo);
        Object sessionId = new Integer(session.hashCode());
        m_sessions.put(sessionId, session);
        RMISnmpAuthoritativeSessionImpl sessionWrapper = new RMISnmpAuthoritativeSessionImpl(session);
        m_sessionWrappers.put(session, sessionWrapper);
        return sessionWrapper;
    }

    /**
     * From here on no accessor reads the tables. Each forwards to its session argument, so a null
     * argument throws NullPointerException and a RemoteException from the session passes straight
     * to the caller.
     */
    public String getAgentHostIPAddress(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getAgentHostIPAddress();
    }

    public String getAgentHostName(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getAgentHostName();
    }

    public InetAddress getAgentAddress(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getAgentAddress();
    }

    public int getAgentHostPort(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getAgentHostPort();
    }

    public int getSnmpVersion(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getSnmpVersion();
    }

    public SnmpSecurityInfo getSnmpSecurityInfo(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession)
            throws RemoteException
    {
        return cSnmpAuthoritativeSession.getSnmpSecurityInfo();
    }

    public byte[] getContextEngineIDBytes(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession)
            throws RemoteException
    {
        return cSnmpAuthoritativeSession.getContextEngineIDBytes();
    }

    public byte[] getContextNameBytes(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getContextNameBytes();
    }

    /**
     * Retrieves the Ctx Engine ID.
     */
    public String getContextEngineID(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getContextEngineID();
    }

    /**
     * Retrieves the Ctx Name.
     */
    public String getContextName(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.getContextName();
    }

    /**
     * Returns the SNMP Security Token.
     */
    public SnmpSecurityToken getSnmpSecurityToken(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession)
            throws RemoteException
    {
        return cSnmpAuthoritativeSession.getSnmpSecurityToken();
    }

    /**
     * The factory keeps no record of whether a session came from a remote or local create call, so
     * only the session can answer.
     */
    public boolean isRemote(RMISnmpAuthoritativeSession cSnmpAuthoritativeSession) throws RemoteException
    {
        return cSnmpAuthoritativeSession.isRemote();
    }

    /**
     * Finds the session behind a proxy by using its RMI session's hash id as the m_sessions key.
     * This works only when getHashId reports the same value as the wrapped session's hashCode at
     * creation. Returns null when nothing is stored under that key or when the remote call fails.
     */
    protected SnmpAuthoritativeSession getSession(RMISnmpAuthoritativeSessionProxy proxy)
    {
        try
        {
            // getHashId declares RemoteException, which lands in the catch below; a null proxy
            // throws NullPointerException instead.
            Object key = new Integer(proxy.getRMISession().getHashId());
            // The cast holds for entries this class stored, which are all
            // SnmpAuthoritativeSession; a missing key makes get return null.
            return (SnmpAuthoritativeSession) m_sessions.get(key);
        }
        catch (RemoteException re)
        {
        }

        // Reached only after a RemoteException, so callers get the same null as for an unknown
        // hash id and must check for it.
        return null;
    }

    /**
     * Returns the wrapper stored for this session, or null when the table has no entry for it; a
     * null session throws NullPointerException from Hashtable.get.
     */
    protected RMISnmpAuthoritativeSessionImpl getSessionWrapper(SnmpAuthoritativeSession session)
    {
        return (RMISnmpAuthoritativeSessionImpl) m_sessionWrappers.get(session);
    }
}
