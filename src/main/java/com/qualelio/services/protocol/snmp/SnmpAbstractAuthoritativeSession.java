package com.qualelio.services.protocol.snmp;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import netscape.security.PrivilegeManager;

/**
 * A Session object contains the agent address, port, SNMP version,
 * context and security information used to talk to an SNMP agent.
 * 
 */
abstract class SnmpAbstractAuthoritativeSession implements
		SnmpAuthoritativeSession, Serializable {

	/**
	 * Separates the fields of the identity key, which also begins with this character.
	 */
	private static final char SUBKEY_DELIMITER = ':';

	// Session Variables

	/**
	 * The IP address of the agent.
	 */
	protected String m_szAgentIPAddress; // IP address of agent

	/**
	 * The InetAddress object which represents the agent host.
	 */
	protected InetAddress m_cAgentInetAddress; // addr version of m_szAgentIPAddress

	/**
	 * The port to which SNMP requests should be sent.
	 */
	protected int m_iAgentPort;

	/**
	 * The version of the SNMP agent.
	 */
	protected int m_iSnmpVersion;

	/**
	 * The security information for communication with the agent.
	 */
	protected SnmpSecurityInfo m_cSnmpSecurityInfo;

	/**
	 * The security token created by the security model of this session.
	 */
	protected SnmpSecurityToken m_cSnmpSecurityToken;

	/**
	 * The snmpEngineID associated with the Context of this Session.
	 */
	protected byte[] m_bContextEngineID;

	/**
	 * The Context Name in use by this Session.
	 */
	protected byte[] m_bContextName;

	/**
	 * The local InetAddress of this Session.
	 */
	protected InetAddress m_cLocalInetAddress;

	// *****************************************************************
	// CONSTRUCTORS
	// *****************************************************************

	/**
	 * Default constructor.
	 */
	protected SnmpAbstractAuthoritativeSession() {
	}

	/**
	 * Constructor taking the context engine ID and name as bytes.
	 */
	protected SnmpAbstractAuthoritativeSession(String szAgentAddress,
			int iAgentPort, int iSnmpVersion, byte[] bContextEngineID,
			byte[] bContextName, SnmpSecurityInfo cSnmpSecurityInfo)
			throws UnknownHostException, IllegalArgumentException,
			SnmpSecurityException {
		assignVars(szAgentAddress, iAgentPort, iSnmpVersion, bContextEngineID,
				bContextName, cSnmpSecurityInfo);
	}

	/**
	 * Constructor taking the context engine ID and name as ASCII strings.
	 */
	protected SnmpAbstractAuthoritativeSession(String szAgentAddress,
			int iAgentPort, int iSnmpVersion, String szContextEngineID,
			String szContextName, SnmpSecurityInfo cSnmpSecurityInfo)
			throws UnknownHostException, IllegalArgumentException,
			SnmpSecurityException {

		// Sanity check
		if (szContextEngineID == null) {
			// These are checked here because getBytes would throw NullPointerException before
			// assignVars runs its own checks.
			throw new IllegalArgumentException(
					"szContextEngineID cannot be null");
		} else if (szContextName == null) {
			throw new IllegalArgumentException("szContextName cannot be null");
		}

		try {
			// Context values are converted as ASCII bytes; the platform encoding is used only if
			// ASCII is unavailable.
			assignVars(szAgentAddress, iAgentPort, iSnmpVersion, szContextEngineID
					.getBytes("ASCII"), szContextName.getBytes("ASCII"),
					cSnmpSecurityInfo);
		} catch (UnsupportedEncodingException uee) {
			// Fall back to the platform default encoding
			assignVars(szAgentAddress, iAgentPort, iSnmpVersion, szContextEngineID
					.getBytes(), szContextName.getBytes(), cSnmpSecurityInfo);
		}
	}

	protected void assignVars(String szAgentAddress, int iAgentPort,
			int iSnmpVersion, byte[] bContextEngineID, byte[] bContextName,
			SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException,
			IllegalArgumentException, SnmpSecurityException {

		// Permissions issue under Browsers (1 = Netscape, 2 = Microsoft)
		//
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		// Validate the SNMP version (0 = v1, 1 = v2c, 3 = v3)

		if ((iSnmpVersion != 0)
				&& (iSnmpVersion != 1)
				&& (iSnmpVersion != 3)) {
			throw new IllegalArgumentException("iSnmpVersion (" + iSnmpVersion
					+ ") unknown");
		}
		// Both lookups run before the port check, so an unresolvable host is reported before a bad
		// port.
		m_cLocalInetAddress = InetAddress.getLocalHost();
		m_cAgentInetAddress = InetAddress.getByName(szAgentAddress);
		m_szAgentIPAddress = StringUtils
				.generateDotSeperatedString(m_cAgentInetAddress.getAddress());
		// Zero and negative ports are rejected; no upper bound is enforced.
		if (iAgentPort <= 0) {
			throw new IllegalArgumentException("iAgentPort (" + iAgentPort
					+ ") must be > 0");
		}
		m_iAgentPort = iAgentPort;
		m_iSnmpVersion = iSnmpVersion;

		SnmpSecurityManager cSnmpSecurityManager = null;
		try {
			// Obtaining the security manager may start the local service; a socket failure is
			// rethrown as SnmpSecurityException.
			cSnmpSecurityManager = SnmpLocalInterfaces.getService()
					.getSecurityManager();
		} catch (SocketException se) {
			throw new SnmpSecurityException(
					"Couldn't start service and register USM/CSM Security Models: "
							+ se.getMessage());
		}

		// cSnmpSecurityInfo must be non-null; it is dereferenced here without a check.
		if (!cSnmpSecurityInfo.supportedBySnmpVersion(m_iSnmpVersion)) {
			throw new SnmpSecurityException("iSnmpVersion (" + iSnmpVersion
					+ ") unsupported by security info");
		}
		// This cast requires the manager to be the local implementation; any other type throws
		// ClassCastException.
		SnmpSecurityModel cSnmpSecurityModel = ((SnmpSecurityManagerLocalImpl) cSnmpSecurityManager)
				.getSecurityModel(cSnmpSecurityInfo.getSecurityModelID());
		if (!cSnmpSecurityModel.supportedBySnmpVersion(m_iSnmpVersion)) {
			throw new SnmpSecurityException("iSnmpVersion (" + iSnmpVersion
					+ ") unsupported by security model");
		}
		// The context arguments are checked only after the network and security steps, so those
		// failures are reported first.
		if (bContextEngineID == null) {
			throw new IllegalArgumentException("bContextEngineID cannot be null");
		} else if (bContextName == null) {
			throw new IllegalArgumentException("bContextName cannot be null");
		}
		// Copies are stored, so later changes to the caller's arrays do not alter this session.
		m_bContextEngineID = newByteArray(bContextEngineID);
		m_bContextName = newByteArray(bContextName);
		m_cSnmpSecurityInfo = cSnmpSecurityInfo;

		// Exact class names are compared, so a subclass of either session type ends in the
		// "Unknown SecureSession type" error. The token is created last because the fully assigned
		// session is passed to the security model.
		if (getClass().getName().equals(
				"com.qualelio.services.protocol.snmp.SnmpLocalAuthoritativeSession")) {
			m_cSnmpSecurityToken = cSnmpSecurityModel
					.createSecurityToken((SnmpLocalAuthoritativeSession) this);
		} else if (getClass().getName().equals(
				"com.qualelio.services.protocol.snmp.SnmpRemoteAuthoritativeSession")) {
			m_cSnmpSecurityToken = cSnmpSecurityModel
					.createSecurityToken((SnmpRemoteAuthoritativeSession) this);
		} else {
			throw new SnmpSecurityException("Unknown SecureSession type: "
					+ getClass());
		}
		// A null token from the model is treated as a failure, so a constructed session always
		// holds a token.
		if (m_cSnmpSecurityToken == null) {
			throw new SnmpSecurityException(
					"Unable to create security token: " + getClass());
		}
	}

	/**
	 * Create a copy of the given byte array and return it.
	 */
	private byte[] newByteArray(byte[] bSrc) {
		int iLength = bSrc.length;
		byte[] bNew = new byte[iLength];
		for (int iCtr = 0; iCtr < iLength; iCtr++) {
			bNew[iCtr] = bSrc[iCtr];
		}
		return bNew;
	}

	// *****************************************************************
	// INTERFACE = Session METHODS
	// *****************************************************************

	public String getAgentHostIPAddress() {
		return m_szAgentIPAddress;
	}

	public String getAgentHostName() {
		return m_cAgentInetAddress.getHostAddress();
	}

	public InetAddress getAgentAddress() {
		return m_cAgentInetAddress;
	}

	public int getAgentHostPort() {
		return m_iAgentPort;
	}

	public int getSnmpVersion() {
		return m_iSnmpVersion;
	}

	public SnmpSecurityInfo getSnmpSecurityInfo() {
		return m_cSnmpSecurityInfo;
	}

	public byte[] getContextEngineIDBytes() {
		return m_bContextEngineID;
	}

	public byte[] getContextNameBytes() {
		return m_bContextName;
	}

	public String getContextEngineID() {
		try {
			return new String(m_bContextEngineID, "ASCII");
		} catch (UnsupportedEncodingException uee) {
			// Fall back to the platform default encoding
			return new String(m_bContextEngineID);
		}
	}

	public String getContextName() {
		try {
			return new String(m_bContextName, "ASCII");
		} catch (UnsupportedEncodingException uee) {
			// Fall back to the platform default encoding
			return new String(m_bContextName);
		}
	}

	public SnmpSecurityToken getSnmpSecurityToken() {
		return m_cSnmpSecurityToken;
	}

	InetAddress getLocalHost() {
		return m_cLocalInetAddress;
	}

	/**
	 * Builds the key identifying the parameters of this session.
	 */
	String getIdentityKey() {
		try {
			// Example key: ":<ip>:161:1:<engine>:<context>:<token key>". Fields are joined in a
			// fixed order; changing that order changes every key.
			return new StringBuffer().append(SUBKEY_DELIMITER).append(
					m_szAgentIPAddress).append(SUBKEY_DELIMITER).append(
					m_iAgentPort).append(SUBKEY_DELIMITER).append(
					m_iSnmpVersion).append(SUBKEY_DELIMITER).append(
					new String(m_bContextEngineID, "ASCII")).append(
					SUBKEY_DELIMITER).append(new String(m_bContextName,
					"ASCII")).append(SUBKEY_DELIMITER).append(
					m_cSnmpSecurityToken.getHashKey()).toString();
		} catch (UnsupportedEncodingException uee) {
			// Fall back to the platform default encoding
			return new StringBuffer().append(SUBKEY_DELIMITER).append(
					m_szAgentIPAddress).append(SUBKEY_DELIMITER).append(
					m_iAgentPort).append(SUBKEY_DELIMITER).append(
					m_iSnmpVersion).append(SUBKEY_DELIMITER).append(
					new String(m_bContextEngineID)).append(SUBKEY_DELIMITER)
					.append(new String(m_bContextName)).append(SUBKEY_DELIMITER)
					.append(m_cSnmpSecurityToken.getHashKey()).toString();
		}
	}

	boolean matchingParams(SnmpAbstractAuthoritativeSession session) {
		// Compares identity keys, so two distinct session objects match when every parameter and
		// the token's hash key agree.
		return session.getIdentityKey().equals(getIdentityKey());
	}

	/**
	 * Builds a hash key from this object's hash code and its identity key.
	 */
	String getHashKey() {
		// include the delimiter's ASCII value
		return new StringBuffer().append(hashCode() + 0x3A)
				.append(getIdentityKey()).toString();
	}

	/*
	 * Returns whether this object represents a remote session
	 */
	public abstract boolean isRemote();
}
