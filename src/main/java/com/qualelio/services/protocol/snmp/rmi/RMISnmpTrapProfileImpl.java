package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.NoSuchElementException;

/**
 * The Java RMI version of the SnmpTrapProfile.
 *
 * This implementation wraps the local SnmpTrapProfile to prepare
 * it to be exported over a RMI services.
 */

class RMISnmpTrapProfileImpl implements RMISnmpTrapProfile {

	/**
	 * The wrapped local profile.
	 */
	private SnmpTrapProfile m_localProfile = null;

	/**
	 * We need to use an authoritative session factory in order to map between
	 * local sessions and remote proxies. This field is an image from the
	 * RMISnmpTrapProfileFactoryImpl's one.
	 */
	private RMISnmpAuthoritativeSessionFactoryImpl m_sessionFactory = null;
	

	/**
	 * Constructor creating a wrapper around a localProfile.
	 */
	RMISnmpTrapProfileImpl(SnmpTrapProfile localProfile, 
						RMISnmpAuthoritativeSessionFactoryImpl sessionFactory) {

		m_localProfile = localProfile;
		// This must be the session factory that issued the session proxies later passed to
		// addTrapSession and the related methods. Those methods resolve local sessions only
		// through its mapping.
		m_sessionFactory = sessionFactory;
	}
		
	/**
	 * @see com.qualelio.services.protocol.snmp.rmi.RMISnmpTrapProfile
	 */
	public int getHashId() {
		// The id comes from the wrapped profile, not this wrapper, so two wrappers around the same
		// local profile report the same id.
		return (m_localProfile.hashCode());
	}
	
	
	/**
	 * Forward to the original profile
	 */
	public int getPort() throws RemoteException {
		return (m_localProfile.getPort());
	}

	
	/**
	 * Forward to the original profile
	 */
	public boolean addEnterpriseOID(String szOID) throws RemoteException {
		return (m_localProfile.addEnterpriseOID(szOID));
	}


	/**
	 * Forward to the local profile in charge
	 */
	public boolean removeEnterpriseOID(String szOID) throws NoSuchElementException, RemoteException {
		// Exceptions thrown by the local profile, such as NoSuchElementException, propagate
		// unchanged. The forwarding methods add no checks of their own.
		return (m_localProfile.removeEnterpriseOID(szOID));
	}

	
	/**
	 * Forward to the local profile in charge
	 */
	public void removeEnterpriseOIDs() throws RemoteException {
		m_localProfile.removeEnterpriseOIDs();
	}


	/**
	 * Forward to the local profile in charge
	 */
	public String[] listEnterpriseOIDs() throws RemoteException {
		return (m_localProfile.listEnterpriseOIDs());
	}


	/**
	 * Forward to the local profile in charge
	 */
	public boolean addAgentAddress(InetAddress cAgentInetAddress) throws RemoteException {	
		return (m_localProfile.addAgentAddress(cAgentInetAddress));
	}	
		

	/**
	 * Forward to the local profile in charge
	 */
	public boolean addAgentIPAddress(String szAgentIPAddress) throws RemoteException {	
		return (m_localProfile.addAgentIPAddress(szAgentIPAddress));
	}	


	/**
	 * @see com.qualelio.services.protocol.snmp.rmi.RMISnmpTrapProfile
	 */
	public boolean addTrapSession(SnmpAuthoritativeSession sessionProxy) throws RemoteException {
	
		// Get local session using the proxy.
		SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy) sessionProxy);

		// Because of the cast, only RMISnmpAuthoritativeSessionProxy arguments are accepted. Any
		// other SnmpAuthoritativeSession fails with ClassCastException before the profile is
		// touched. The local profile receives the mapped local session, never the proxy.
		return (m_localProfile.addTrapSession(session));
	}

	/**
	 * @see com.qualelio.services.protocol.snmp.rmi.RMISnmpTrapProfile
	 */
	public boolean addInformSession(SnmpAuthoritativeSession sessionProxy) throws RemoteException {

		// Get local session using the proxy.
		SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy) sessionProxy);

		// Inform sessions follow the same cast rule and proxy-to-session mapping as trap sessions.
		return (m_localProfile.addInformSession(session));
	}


	/**
	 * Forward to the local profile in charge
	 */
	public boolean removeAgentAddress(InetAddress cAgentInetAddress)
					throws NoSuchElementException, RemoteException {

		return (m_localProfile.removeAgentAddress(cAgentInetAddress));
	}	


	/**
	 * Forward to the local profile in charge
	 */
	public boolean removeAgentIPAddress(String szAgentIPAddress)
					throws NoSuchElementException, IllegalArgumentException, RemoteException {

		return (m_localProfile.removeAgentIPAddress(szAgentIPAddress));
	}	


	/**
	 *  Remove the authoritative session from the trap list.
	 */
	public boolean removeTrapSession(SnmpAuthoritativeSession sessionProxy)
					throws NoSuchElementException, RemoteException {

		// Get local session
		SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy) sessionProxy);

		// Removal maps the proxy through the same factory as addTrapSession, so the profile is
		// asked to remove the local session rather than the proxy.
		return (m_localProfile.removeTrapSession(session));
	}


	/**
	 *  Remove the authoritative session from the inform list.
	 */
	public boolean removeInformSession(SnmpAuthoritativeSession sessionProxy)
					throws NoSuchElementException, RemoteException {

		// Get local session
		SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy) sessionProxy);

		return (m_localProfile.removeInformSession(session));
	}
	

	/**
	 * Forward to the local profile in charge
	 */
	public InetAddress[] listAgentAddresses() throws RemoteException {
		return (m_localProfile.listAgentAddresses());
	}


	/**
	 * Forward to the local profile in charge
	 */
	public String[] listAgentsIPAddress() throws RemoteException {
		return (m_localProfile.listAgentsIPAddress());
	}

	
	/**
	 * Lists the trap sessions of the local profile, each replaced by
	 * the session wrapper known to the session factory.
     */
	public Object[] listTrapSessions() throws RemoteException {
		// This reverses addTrapSession: each local session is replaced by the wrapper the session
		// factory keeps for it, so callers get wrappers, not local sessions.
		SnmpAuthoritativeSession[] localSessions = m_localProfile.listTrapSessions();
		Object[] sessionWrappers = new Object[localSessions.length];
		// Each wrapper keeps the index of its local session, so order is preserved. An empty
		// session list yields an empty array.
		for (int i=0;i<localSessions.length;i++) {
			sessionWrappers[i] = m_sessionFactory.getSessionWrapper(localSessions[i]);
		}
		return (sessionWrappers);
	}


	/**
	 * Lists the inform sessions of the local profile, each replaced by
	 * the session wrapper known to the session factory.
     */
	public Object[] listInformSessions() throws RemoteException {
		// The same reverse mapping as listTrapSessions, applied to the inform list.
		SnmpAuthoritativeSession[] localSessions = m_localProfile.listInformSessions();
		Object[] sessionWrappers = new Object[localSessions.length];
		for (int i=0;i<localSessions.length;i++) {
			sessionWrappers[i] = m_sessionFactory.getSessionWrapper(localSessions[i]);
		}
		return (sessionWrappers);
	}
	

	/**
	 * Forward to the local profile in charge
	 */
	public boolean addGenericTrapType(Integer igrType) throws RemoteException {
		return (m_localProfile.addGenericTrapType(igrType));
	}
	

	/**
	 * Forward to the local profile in charge
	 */
	public boolean addSpecificTrapType(Integer igrType) throws RemoteException {
		return (m_localProfile.addSpecificTrapType(igrType));
	}
	

	/**
	 * Forward to the local profile in charge
	 */
	public boolean removeGenericTrapType(Integer igrType) throws NoSuchElementException, RemoteException {
		return (m_localProfile.removeGenericTrapType(igrType));
	}
	

	/**
	 * Forward to the local profile in charge
	 */
	public boolean removeSpecificTrapType(Integer igrType) throws NoSuchElementException, RemoteException  {
		return (m_localProfile.removeSpecificTrapType(igrType));
	}
	

	/**
	 * Forward to the local profile in charge
	 */
	public Integer[] listGenericTrapTypes() throws RemoteException  {
		return (m_localProfile.listGenericTrapTypes());
	}
	
	
	/**
	 * Forward to the local profile in charge
	 */
	public Integer[] listSpecificTrapTypes() throws RemoteException  {
		return (m_localProfile.listSpecificTrapTypes());
	}	
	
	/**
	 * Forward to the local profile in charge
	 */
	public boolean addTrapInform(String szOID, Integer igrExpected)
							throws IllegalArgumentException, RemoteException {
		// szOID and igrExpected are passed on as given. Validation and any
		// IllegalArgumentException come from the local profile.
		return (m_localProfile.addTrapInform(szOID, igrExpected));
	}


	/**
	 * Forward to the local profile in charge
	 */
	public boolean removeTrapInform(String szOID, Integer igrExpected)
							throws NoSuchElementException, RemoteException {
		return (m_localProfile.removeTrapInform(szOID, igrExpected));
	}
	

	/**
	 * Forward to the local profile in charge
	 */
	public boolean removeTrapInform(String szOID)
							throws NoSuchElementException, RemoteException {
		return (m_localProfile.removeTrapInform(szOID));
	}


	/**
	 * Forward to the local profile in charge
	 */
	public void removeTrapsInforms() throws RemoteException  {
		m_localProfile.removeTrapsInforms();
	}

	/**
	 * Forward to the local profile in charge
	 */
	public Integer[] listTrapInformTypes(String szOID) throws RemoteException {
		return (m_localProfile.listTrapInformTypes(szOID));
	}

	
	/**
	 * Forward to the local profile in charge
	 */
	public String[] listTrapInformOIDs() throws RemoteException  {
		return (m_localProfile.listTrapInformOIDs());
	}

}
