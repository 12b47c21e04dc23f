package com.qualelio.services.protocol.snmp.CSM;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityModel;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;
import com.qualelio.util.ds.Pair;

import java.net.DatagramPacket;

/**
 * Community-based model whose ID 1 matches the ID reported by CSMSecurityInfo. It neither
 * authenticates nor encrypts.
 */
public class CSMSecurityModel implements SnmpSecurityModel
{
	private static int m_securityModelID = 1;

	public int getID()
	{
		return m_securityModelID;
	}


	// The following two methods are not needed by this MPM as it doesnt do encryption
	// or authentication and hence doesnt need to know about the outgoing data or incoming
	// data to protect or unprotect it.
	public Pair processOutgoingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,int iMtu,
		byte[] cbMessageHeader, byte[] cbScopedPDU) 
		throws SnmpSecurityException
	{ 
		// Always returns null, so callers get no processed message from this model.
		return null; 
	}

	public byte[] processIncomingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
		DatagramPacket cDatagramPacket)	
		throws SnmpSecurityException
	{ 
		return null; 
	}

	// Security fields for this model is the one that is received in the PDU 
	// so there is no need to create it during processIncomingMessage and send it
	// to the MPM. So here I provide a method that gets called in every transaction
	public SnmpSecurityToken createSecurityToken(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
		throws SnmpSecurityException
	{
		// Need to create a security token here and send it to MPM
		SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory;
		// The session's security info is looked up on every call. The cast below throws
		// ClassCastException if that info is not a CSMSecurityInfo.
		cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

		SnmpSecurityInfo cSnmpSecurityInfo = 
			cSnmpAuthoritativeSessionFactory.getSnmpSecurityInfo(cSnmpAuthoritativeSession);

		// The token constructor copies both arrays, so the token shares no storage with the
		// session's info.
		SnmpSecurityToken cSnmpSecurityToken = 
			new CSMSecurityToken(
				((CSMSecurityInfo) (cSnmpSecurityInfo)).getReadCommunityBytes(),
				((CSMSecurityInfo) (cSnmpSecurityInfo)).getWriteCommunityBytes()
			);

		return cSnmpSecurityToken;
	}

	public boolean supportedBySnmpVersion(int iSnmpVersion)
	{  
		// Same versions as CSMSecurityInfo: 0 and 1 only.
		return (iSnmpVersion == 0 || iSnmpVersion == 1);
	}
}
