package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.log.SysInfo;

import java.net.InetAddress;
import java.rmi.RemoteException;

/**
 *	class RMISnmpAuthoritativeSessionProxy:  Client-side interface to the
 *		remote Auth Session object. This is an implementation of SnmpAuthoritativeSession.  The advantage
 *		of this is that the access to the remote interface is modeled to be the same as 
 *		access to the local interface that the server deals with.
 *
 *		InetAddress is a serializable object, so all methods can be passed through
 *		to the RMI object unchanged. 
 */
class RMISnmpAuthoritativeSessionProxy implements SnmpAuthoritativeSession, java.io.Serializable
{
	/**
	 * Shared by every method and dereferenced without a null check, so a null passed to the
	 * constructor is not caught there but shows up as a NullPointerException on the first getter
	 * call.
	 */
	private RMISnmpAuthoritativeSession	m_rmiSession = null;	// remote interface object

	/**
	 * Package-private, so only code in this package can wrap a stub; no validation is done on the
	 * argument.
	 */
	RMISnmpAuthoritativeSessionProxy(RMISnmpAuthoritativeSession rmiSession)
	{
		m_rmiSession = rmiSession;
	}

	/**
	 * Gives package code the raw stub, whose methods declare the checked RemoteException that this
	 * class converts in each getter.
	 */
	RMISnmpAuthoritativeSession	getRMISession() { return m_rmiSession; }

	public String getAgentHostIPAddress()
	{
		// The privilege request has to come before the remote call, since the call is what opens
		// the network connection. For any value other than 1 or 2, both branches are skipped and
		// the call goes straight through, which is the path outside a browser.
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			// A serializable, non-remote return value comes back from RMI as a copy of the
			// server's object; this string is returned as received.
			return m_rmiSession.getAgentHostIPAddress();
		}
		catch(RemoteException re)
		{
			// Logging is gated on level 1 and records both the message and the stack trace; the
			// exception below is thrown whether or not the log is enabled.
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getAgentHostIPAddress): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			// The getters declare no checked exceptions, so the failure is rethrown unchecked.
			// Only the message text is carried over: the RemoteException is not attached as the
			// cause, so its stack trace appears only in the log written above.
			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getAgentHostIPAddress): "+re.getMessage());
		}
	}
	/**
	 * Same privilege, forward, log-and-wrap sequence as getAgentHostIPAddress, differing only in
	 * the forwarded call and the method name quoted in the messages.
	 */
	public String getAgentHostName()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getAgentHostName();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getAgentHostName): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getAgentHostName): "+re.getMessage());
		}
	}
	/**
	 * The InetAddress returned here is a deserialized copy of the server's object, so comparing it
	 * by identity with an address held on the server side never matches; use equals instead.
	 */
	public InetAddress getAgentAddress()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getAgentAddress();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getAgentAddress): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getAgentAddress): "+re.getMessage());
		}
	}
	/**
	 * A remote failure ends in an exception rather than a sentinel port such as 0 or -1, so any
	 * int returned is the server's real answer.
	 */
	public int getAgentHostPort()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getAgentHostPort();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getAgentHostPort): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getAgentHostPort): "+re.getMessage());
		}
	}
	/**
	 * The version number is passed through as the server reports it; this method neither maps nor
	 * range-checks it.
	 */
	public int getSnmpVersion()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getSnmpVersion();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getSnmpVersion): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getSnmpVersion): "+re.getMessage());
		}
	}
	/**
	 * The security info object travels by RMI serialization, so the caller receives its own copy
	 * and changes made to it stay on the client.
	 */
	public SnmpSecurityInfo getSnmpSecurityInfo()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getSnmpSecurityInfo();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getSnmpSecurityInfo): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getSnmpSecurityInfo): "+re.getMessage());
		}
	}
	/**
	 * Byte arrays also return as copies, so writing into the result cannot alter the engine ID
	 * held by the remote session, and every call fetches a fresh array across the network.
	 */
	public byte[] getContextEngineIDBytes()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getContextEngineIDBytes();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getContextEngineIDBytes): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getContextEngineIDBytes): "+re.getMessage());
		}
	}
	/**
	 * As with the engine ID bytes, each call performs a full round trip and returns a new array
	 * copy.
	 */
	public byte[] getContextNameBytes()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getContextNameBytes();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getContextNameBytes): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getContextNameBytes): "+re.getMessage());
		}
	}
	/**
	 * The string form of the engine ID is fetched from the server separately from the byte form,
	 * so two calls made in sequence are two independent remote requests.
	 */
	public String getContextEngineID()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getContextEngineID();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getContextEngineID): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getContextEngineID): "+re.getMessage());
		}
	}
	/**
	 * Delegates unchanged; a null context name from the server reaches the caller as null.
	 */
	public String getContextName()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getContextName();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getContextName): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getContextName): "+re.getMessage());
		}
	}
	/**
	 * The token is returned by value like the other serializable results, so the client holds a
	 * snapshot of it.
	 */
	public SnmpSecurityToken getSnmpSecurityToken()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.getSnmpSecurityToken();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in getSnmpSecurityToken): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in getSnmpSecurityToken): "+re.getMessage());
		}
	}
	/**
	 * Answered by the remote session, not by this proxy, so the result reflects the server's view.
	 * A connection failure throws rather than reporting false.
	 */
	public boolean isRemote()
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_rmiSession.isRemote();
		}
		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionProxy error (RemoteException in isRemote): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpAuthoritativeSessionProxy error " + "(RemoteException in isRemote): "+re.getMessage());
		}
	}

}
