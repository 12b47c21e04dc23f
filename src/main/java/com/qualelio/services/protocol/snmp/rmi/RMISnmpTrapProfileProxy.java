package com.qualelio.services.protocol.snmp.rmi;

import com.ms.security.PolicyEngine;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.log.SysInfo;

import java.net.InetAddress;
import java.util.NoSuchElementException;

import netscape.security.PrivilegeManager;

/**
 * The <code>RMISnmpTrapProfileProxy</code> is used as a proxy for client looking up
 * a remote interface.  Clients invoke the methods defined in the
 * interface on the object returned, but this class delegates all the work to
 * the <code>RMISnmpTrapProfile</code> retrieved on the server.  The methods
 * in this class should not add any functionality beyond what the
 * <code>RMISnmpTrapProfile</code> provides.
 *
 * @see SnmpTrapProfile
 */
class RMISnmpTrapProfileProxy implements SnmpTrapProfile, java.io.Serializable
{
	// ---------------
	// Fields
	// ---------------

	RMISnmpTrapProfile m_remoteProfile = null;  // the rmi object

	// --------------------------
	// Construction / Finalization
	// --------------------------

	/**
	 * in-package constructor.
	 */
	RMISnmpTrapProfileProxy(RMISnmpTrapProfile remoteProfile)
	{
		// No null check is made here. A null reference shows up only later, as a
		// NullPointerException from the first proxied call after the privilege step has already
		// run.
		m_remoteProfile = remoteProfile;
	}

	/**
	 * Accessor to the <code>RMISnmpTrapProfile</code> represented by the <code>RMISnmpTrapProfileProxy</code>
	 * 
	 * @return  the <code>RMISnmpTrapProfile</code>
	 */
	RMISnmpTrapProfile getRemoteProfile()
	{
		// Package access lets code in this package unwrap the proxy and reach the remote reference
		// directly. That path skips the privilege step and the exception translation done by the
		// public methods.
		return m_remoteProfile;
	}
	
	// -----------------------
	// Public Instance Methods
	// -----------------------

	/**
	 * Returns the port number used by snmp to send to traps and inform.
	 *
	 * @return    The port number used by snmp to send to traps and inform.
	 */
	public int getPort()
	{
		// browser 1 uses the Netscape privilege manager, browser 2 the Microsoft policy engine
		if (BrowserHelper.getBrowser() == 1) {
			// The privilege must be requested before the remote call below, because that call
			// opens a network connection. A grant made through the Netscape privilege manager
			// lasts only for the frame of the method that asks for it. That is why every method
			// repeats this block instead of calling a shared helper. Any browser value other than
			// 1 or 2 skips both branches, and the call runs under whatever permissions the runtime
			// already grants.
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			// Like the Netscape grant, this assertion covers only the frame of the current method,
			// so it cannot be moved into a helper.
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		// The initial -1 is never returned, because the catch block always throws. It exists only
		// to satisfy definite assignment.
		int nReturn = -1;
		try {
			// Runtime exceptions raised by the server-side method reach the caller through RMI
			// unchanged. In the other methods these include IllegalArgumentException and
			// NoSuchElementException. Only RemoteException is translated here.
			nReturn = m_remoteProfile.getPort();

		} catch (java.rmi.RemoteException re) {
			// The stack trace of the RemoteException survives only in this log entry, and only
			// when level 1 logging is on.
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in getPort): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			// This method does not declare RemoteException, so the exception is rethrown unchecked
			// to match the SnmpTrapProfile signature. Only the message is carried over, not the
			// cause. A caller can tell a transport failure from a profile error only by the
			// message prefix.
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in getPort): " + re.getMessage());
		}
		return nReturn;
	}

	/**
	 * Add a new enterprise OID to the list of OID for traps user may expect.
	 *
	 * @param szOID A String contain the OID.
	 * @return    True if the OID have been added, false if already exist..
	 * @exception IllegalArgumentException Invalid OID format.
	 */
	public boolean addEnterpriseOID(String szOID) throws IllegalArgumentException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// The OID string is forwarded without local validation. Format checking, and any
			// IllegalArgumentException, come from the remote profile.
			bReturn = m_remoteProfile.addEnterpriseOID(szOID);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addEnterpriseOID): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addEnterpriseOID): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove an enterprise OID to the list of OID for traps user may expect.
	 *
	 * @param szOID A String contain the OID.
	 * @return    True if the OID have been removed.
	 * @exception NoSuchElementException OID does not exist.
	 */
	public boolean removeEnterpriseOID(String szOID) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// A NoSuchElementException for an unknown OID, if the remote profile raises one,
			// arrives here unwrapped. Callers may therefore need to handle both that exception and
			// a false return.
			bReturn = m_remoteProfile.removeEnterpriseOID(szOID);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeEnterpriseOID): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeEnterpriseOID): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove all enterprise OIDs from the list of OID for traps user may expect.
	 */
	public void removeEnterpriseOIDs()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		try {
			// No value comes back to confirm the clear. Success is implied only by the absence of
			// an exception.
			m_remoteProfile.removeEnterpriseOIDs();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeEnterpriseOIDs): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeEnterpriseOIDs): " + re.getMessage());
		}
	}

    /**
     * List the enterprise OIDs supported by the profile.
     *  
     * @return  An array of String representing the enterprise OIDs or an empty array if none are found.
     */
	public String[] listEnterpriseOIDs()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		String[] strReturn = null;
		try {
			// The array is returned exactly as it came back from the remote call. No empty array
			// is substituted, so a null from the server reaches the caller as null.
			strReturn = m_remoteProfile.listEnterpriseOIDs();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listEnterpriseOIDs): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listEnterpriseOIDs): " + re.getMessage());
		}
		return strReturn;
	}

	/**
	 * Add an address to the list of agent addresses (IP address) for which
	 * the snmp profile will listen to traps.
	 *
	 * @param cAgentInetAddress  The IP address of the agent.
	 * @return    True if the address have been added, false if not (already exist).
	 */
	public boolean addAgentAddress(InetAddress cAgentInetAddress)
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// The InetAddress is sent to the server, which decides whether it is a duplicate and
			// reports that as a false return.
			bReturn = m_remoteProfile.addAgentAddress(cAgentInetAddress);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addAgentAddress): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addAgentAddress): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Add an IP address to the list of agent addresses (IP address) for which
	 * the snmp profile will listen to traps.
	 *
	 * @param szAgentIPAddress  The IP address of the agent.
	 * @return    True if the address have been added, false if not (already exist).
	 * @exception IllegalArgumentException if format is incorrect.
	 */
	public boolean addAgentIPAddress(String szAgentIPAddress) throws IllegalArgumentException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// Unlike addAgentAddress, the address travels as text and is parsed remotely. A
			// malformed string is therefore rejected only after the network round trip.
			bReturn = m_remoteProfile.addAgentIPAddress(szAgentIPAddress);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addAgentIPAddress): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addAgentIPAddress): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Add a trap authoritative session to the list of authoritative session for traps.
	 *
	 * @param cSnmpRemoteAuthoritativeSession A <code>SnmpAuthoritativeSession</code>.
	 * @return    True if a new session have been added, False otherwise.
	 */
	public boolean addTrapSession(SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession)
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			bReturn = m_remoteProfile.addTrapSession(cSnmpRemoteAuthoritativeSession);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addTrapSession): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addTrapSession): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Add an inform authoritative session to the list of authoritative session for traps.
	 *
	 * @param cSnmpLocalAuthoritativeSession A <code>SnmpAuthoritativeSession</code>.
	 * @return    True if a new session have been added, False otherwise.
	 * @exception IllegalArgumentException Should be thrown if the session have not the good format.
	 */
	public boolean addInformSession(SnmpAuthoritativeSession cSnmpLocalAuthoritativeSession) throws IllegalArgumentException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			bReturn = m_remoteProfile.addInformSession(cSnmpLocalAuthoritativeSession);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addInformSession): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addInformSession): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove an address from the list of agent addresses (IP address) for which
	 * the snmp profile will listen to traps.
	 *
	 * @param cAgentInetAddress  The <code>InetAddress</code> of the agent to remove 
	 * @return    True if the address have been removed, False if not (did't exist).
	 * @exception NoSuchElementException The address did't exist.
	 */
	public boolean removeAgentAddress(InetAddress cAgentInetAddress) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// Whether an absent address yields false or a NoSuchElementException is decided
			// remotely. Either outcome reaches the caller unchanged.
			bReturn = m_remoteProfile.removeAgentAddress(cAgentInetAddress);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeAgentAddress): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeAgentAddress): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove an IP address from the list of agent addresses (IP address) for which
	 * the snmp profile will listen to traps.
	 *
	 * @param szAgentIPAddress  The IP address of the agent to remove
	 * @return    True if the address have been removed, False if not (did't exist).
	 * @exception NoSuchElementException The address did't exist.
	 * @exception IllegalArgumentException Format not correct.
	 */
	public boolean removeAgentIPAddress(String szAgentIPAddress) throws NoSuchElementException, IllegalArgumentException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			bReturn = m_remoteProfile.removeAgentIPAddress(szAgentIPAddress);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeAgentIPAddress): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeAgentIPAddress): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove an authoritative session to the list of authoritative session for traps.
	 *
	 * @param cSnmpRemoteAuthoritativeSession A <code>SnmpAuthoritativeSession</code>.
	 * @return    True if the session have been removed, False otherwise.
	 * @exception NoSuchElementException The session did't exist.
	 */
	public boolean removeTrapSession(SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			bReturn = m_remoteProfile.removeTrapSession(cSnmpRemoteAuthoritativeSession);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeTrapSession): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeTrapSession): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove an authoritative session to the list of authoritative session for traps.
	 *
	 * @param cSnmpLocalAuthoritativeSession A <code>SnmpAuthoritativeSession</code> to remove from the list.
	 * @return    True if the session have been removed, False otherwise.
	 * @exception NoSuchElementException The session did't exist.
	 */
	public boolean removeInformSession(SnmpAuthoritativeSession cSnmpLocalAuthoritativeSession) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			bReturn = m_remoteProfile.removeInformSession(cSnmpLocalAuthoritativeSession);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeInformSession): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeInformSession): " + re.getMessage());
		}
		return bReturn;
	}

    /**
     * List the <code>InetAdress</code> of the agents from which this listener
     * will receive traps.
     *  
     * @return  An array of <code>InetAddress</code> of the agents or <code>null</code> if any.
     */
	public InetAddress[] listAgentAddresses()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		InetAddress[] cReturn = null;
		try {
			// The documentation allows null here, and the proxy passes it through, so callers must
			// check before iterating.
			cReturn = m_remoteProfile.listAgentAddresses();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listAgentAddresses): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listAgentAddresses): " + re.getMessage());
		}
		return cReturn;
	}

    /**
     * List the IP address of the agents from which this listener
     * will receive traps.
     *  
     * @return  An array of String representing IP address of the agents or an empty array if none are found.
     */
	public String[] listAgentsIPAddress()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		String[] strReturn = null;
		try {
			// This returns the text form of the agent list. It is fetched in a separate remote
			// call from listAgentAddresses, so the two results can differ if the list changes in
			// between.
			strReturn = m_remoteProfile.listAgentsIPAddress();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listAgentsIPAddress): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listAgentsIPAddress): " + re.getMessage());
		}
		return strReturn;
	}

    /**
     * List the trap authoritative session the profile will listen on.
     *  
     * @return  An array of <code>SnmpAuthoritativeSession</code> or an empty array if none are found.
     */
	public SnmpAuthoritativeSession[] listTrapSessions()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		SnmpAuthoritativeSession[] cReturn = null;
		try {
			// The remote side returns Object[] rather than SnmpAuthoritativeSession[]. Each
			// element is wrapped in a session proxy, so the caller never handles a raw remote
			// reference. If the remote array is null, the length access throws a
			// NullPointerException, and nothing here catches it.
			Object[] cRemoteReturn = m_remoteProfile.listTrapSessions();
			// The result has one proxy per remote element, in the same order. For example, three
			// remote sessions give a three-element result.
			cReturn = new SnmpAuthoritativeSession[cRemoteReturn.length];
			// An element that is not an RMISnmpAuthoritativeSession makes the cast throw a
			// ClassCastException. That exception escapes uncaught, and the partly filled array is
			// discarded.
			for (int i = 0; i < cRemoteReturn.length; i++)
				cReturn[i] = new RMISnmpAuthoritativeSessionProxy((RMISnmpAuthoritativeSession)cRemoteReturn[i]);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listTrapSessions): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listTrapSessions): " + re.getMessage());
		}
		return cReturn;
	}

    /**
     * List the inform authoritative session the profile will listen on.
     *  
     * @return  An array of <code>SnmpAuthoritativeSession</code> or an empty array if none are found.
     */
	public SnmpAuthoritativeSession[] listInformSessions()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		SnmpAuthoritativeSession[] cReturn = null;
		try {
			// This applies the same wrapping as listTrapSessions, here to inform sessions, with
			// the same failure on a null array or an element of the wrong type.
			Object[] cRemoteReturn = m_remoteProfile.listInformSessions();
			cReturn = new SnmpAuthoritativeSession[cRemoteReturn.length];
			for (int i = 0; i < cRemoteReturn.length; i++)
				cReturn[i] = new RMISnmpAuthoritativeSessionProxy((RMISnmpAuthoritativeSession)cRemoteReturn[i]);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listInformSessions): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listInformSessions): " + re.getMessage());
		}
		return cReturn;
	}

	/**
	 * Add a generic trap type (local, cold, warm, link up, link down, auth failure, 
	 * egp neighbor loss or enterprise specific) the snmp profile listen for.
	 *
	 * @param igrType  Integer representing the generic trap type (see the <code>SnmpProtocolService</code> for a list).
	 * @return    True if the given type have been added, False otherwise (unsupported trap type).
	 */
	public boolean addGenericTrapType(Integer igrType)
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// The remote profile decides whether a generic trap type is supported. An unsupported
			// type gives false, not an exception.
			bReturn = m_remoteProfile.addGenericTrapType(igrType);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addGenericTrapType): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addGenericTrapType): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Add a specific trap types the snmp profile listen for.
	 *
	 * @param igrType  Integer representing the specific trap type.
	 * @return    True if the given type have been added, False otherwise (unsupported trap type).
	 */
	public boolean addSpecificTrapType(Integer igrType)
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// This forwards to the specific trap type list, which is kept apart from the generic
			// one on the remote side. A value added here does not appear in listGenericTrapTypes.
			bReturn = m_remoteProfile.addSpecificTrapType(igrType);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addSpecificTrapType): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addSpecificTrapType): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove a generic trap type (local, cold, warm, link up, link down, auth failure, 
	 * egp neighbor loss or enterprise specific) the snmp profile listen for.
	 *
	 * @param igrType  Integer representing the generic trap type (see the snmp protocol service for a list).
	 * @return    True if the given type have been removed, False otherwise.
	 * @exception NoSuchElementException The given type did't exist.
	 */
	public boolean removeGenericTrapType(Integer igrType) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			bReturn = m_remoteProfile.removeGenericTrapType(igrType);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeGenericTrapType): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeGenericTrapType): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove a specific trap types the snmp profile listen for.
	 *
	 * @param igrType  The <code>Integer</code> object representing the specific trap type.
	 * @return    True if the given type have been removed, False otherwise.
	 * @exception NoSuchElementException The given type did't exist.
	 */
	public boolean removeSpecificTrapType(Integer igrType) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			bReturn = m_remoteProfile.removeSpecificTrapType(igrType);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeSpecificTrapType): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeSpecificTrapType): " + re.getMessage());
		}
		return bReturn;
	}

    /**
     * List the generic traps types the profile will listen on.
     *  
     * @return  An array of <code>Integer</code> or an empty array if none are found.
     */
	public Integer[] listGenericTrapTypes()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		Integer[] cReturn = null;
		try {
			cReturn = m_remoteProfile.listGenericTrapTypes();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listGenericTrapTypes): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listGenericTrapTypes): " + re.getMessage());
		}
		return cReturn;
	}

    /**
     * List the specific traps types the profile will listen on.
     *  
     * @return  An array of <code>Integer</code> or an empty array if none are found.
     */
	public Integer[] listSpecificTrapTypes()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		Integer[] cReturn = null;
		try {
			cReturn = m_remoteProfile.listSpecificTrapTypes();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listSpecificTrapTypes): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listSpecificTrapTypes): " + re.getMessage());
		}
		return cReturn;
	}

	/**
	 * Add a Specific Trap type to the list of specific traps the snmp profile listen for.
	 *
	 * @param szOID  String with the OID of the trap type;
	 * @param igrType  Integer representing the specific trap type.
	 * @return    True if the given type have been added, False otherwise (unsupported trap type).
	 * @exception IllegalArgumentException trap OID format not correct.
	 */
	public boolean addTrapInform(String szOID, Integer igrType) throws IllegalArgumentException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// The OID and the type go in one remote call, so the pair is added or rejected
			// together.
			bReturn = m_remoteProfile.addTrapInform(szOID, igrType);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in addTrapInform): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in addTrapInform): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove a Specific Trap type to the list of specific traps the snmp profile listen for.
	 *
	 * @param szOID  String with the OID of the trap type;
	 * @param igrType  Integer representing the specific trap type.
	 * @return    True if the given type have been removed, False otherwise.
	 * @exception NoSuchElementException The given type did't exist.
	 */
	public boolean removeTrapInform(String szOID, Integer igrType) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// This two-argument form targets a single OID and type pair. The one-argument overload
			// below targets the OID without naming a type.
			bReturn = m_remoteProfile.removeTrapInform(szOID, igrType);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeTrapInform): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeTrapInform): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove a specific trap from the list of specifics traps the snmp profile listen for.
	 *
	 * @param szOID  String with the OID of the trap type;
	 * @return    True if the given type have been removed, False otherwise.
	 * @exception NoSuchElementException The given type did't exist.
	 */
	public boolean removeTrapInform(String szOID) throws NoSuchElementException
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		boolean bReturn = false;
		try {
			// This removes by OID alone. Its log and error text match the two-argument overload,
			// so the message does not show which form failed.
			bReturn = m_remoteProfile.removeTrapInform(szOID);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeTrapInform): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeTrapInform): " + re.getMessage());
		}
		return bReturn;
	}

	/**
	 * Remove all specific traps informs from the list of specifics traps the snmp profile listen for.
	 */
	public void removeTrapsInforms()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		try {
			// All OID and type pairs are cleared in a single remote call.
			m_remoteProfile.removeTrapsInforms();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in removeTrapsInforms): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in removeTrapsInforms): " + re.getMessage());
		}
	}

    /**
     * List the traps types associated with an trap OID.
     *  
     * @param szOID  The OID of the trap.
     * @return  An array of <code>Integer</code> or an empty array if none are found.
     */
	public Integer[] listTrapInformTypes(String szOID)
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		Integer[] cReturn = null;
		try {
			// The OID is sent as given. For an OID with no pairs, the caller receives whatever the
			// remote profile returns, which is documented as an empty array.
			cReturn = m_remoteProfile.listTrapInformTypes(szOID);

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listTrapInformTypes): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listTrapInformTypes): " + re.getMessage());
		}
		return cReturn;
	}

    /**
     * List the OID of each trap type the profile listens to.
     *  
     * @return  An array of string representing the OIDs of trap types or an empty array if none are found.
     */
	public String[] listTrapInformOIDs()
	{
		
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}
		String[] cReturn = null;
		try {
			// These OIDs are the keys that listTrapInformTypes accepts. Each call is a separate
			// round trip, so the two views are not read atomically.
			cReturn = m_remoteProfile.listTrapInformOIDs();

		} catch (java.rmi.RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileProxy error (RemoteException in listTrapInformOIDs): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpTrapProfileProxy error (RemoteException in listTrapInformOIDs): " + re.getMessage());
		}
		return cReturn;
	}

}
