/*
 * Holds private copies of an SNMP read and write community, exposes them as bytes or ASCII
 * strings, and builds a lookup key from both. Both constructors copy the inputs through setParams,
 * so later changes to the caller's arrays do not reach the token.
 */
package com.qualelio.services.protocol.snmp.CSM;

import com.qualelio.services.protocol.snmp.SnmpSecurityToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

class CSMSecurityToken implements SnmpSecurityToken, Serializable	
{
	private static final char SUBKEY_DELIMITER = ':';

	private byte[] m_bReadCommunity;
	private byte[] m_bWriteCommunity;
	

	/**
	 * Both arrays must be non-null; a null one fails with NullPointerException when newByteArray
	 * reads its length.
	 */
	private void setParams(byte[] bReadCommunity, byte[] bWriteCommunity)
	{
		m_bReadCommunity = newByteArray(bReadCommunity);
		m_bWriteCommunity = newByteArray(bWriteCommunity);
	}

	private byte[] newByteArray(byte[]bSrc) {
		int iLength;
		iLength = bSrc.length;
		byte[] bNew = new byte[iLength];

		for(int iCtr = 0;iCtr < iLength;++iCtr) {
			bNew[iCtr] = bSrc[iCtr];
		}
		return bNew;
	}

	/**
	 * Decodes as ASCII and falls back to the platform default charset only if ASCII is reported
	 * unsupported.
	 */
	String getReadCommunity() {
		try {
			return new String(m_bReadCommunity,"ASCII");
		}
		catch(UnsupportedEncodingException uee) {
			return new String(m_bReadCommunity);
		}
	}


	////////////////////////////////////////////////////////////////
	// Method	: getWriteCommunity
	// Purpose	: Returns the write community
	// Returns	:  write community 
	String getWriteCommunity() {
		try {
			return new String(m_bWriteCommunity,"ASCII");
		}
		catch(UnsupportedEncodingException uee) {
			return new String(m_bWriteCommunity);
		}
	}

	/**
	 * Both getters return the stored arrays themselves, not copies.
	 */
	byte[] getReadCommunityBytes() { return m_bReadCommunity ; }
	byte[] getWriteCommunityBytes() { return m_bWriteCommunity; }

	CSMSecurityToken(byte[] bReadCommunity,byte[] bWriteCommunity)
	{
		setParams(bReadCommunity,bWriteCommunity);
	}

	CSMSecurityToken(String szReadCommunity,String szWriteCommunity)
	{

		try {
			setParams(szReadCommunity.getBytes("ASCII"),szWriteCommunity.getBytes("ASCII"));
		}
		catch(UnsupportedEncodingException uee) {
			setParams(szReadCommunity.getBytes(),szWriteCommunity.getBytes());
		}
	}

	/**
	 * Joins the read and write communities with a colon, e.g. read "public" and write "private"
	 * give "public:private".
	 */
	public String getHashKey()
	{
		try {
			return new StringBuffer()
				.append(new String(m_bReadCommunity,"ASCII"))
				.append(SUBKEY_DELIMITER)
				.append(new String(m_bWriteCommunity,"ASCII"))
				.toString();
		}
		catch(UnsupportedEncodingException uee) {
			return new StringBuffer()
				.append(new String(m_bReadCommunity))
				.append(SUBKEY_DELIMITER)
				.append(new String(m_bWriteCommunity))
				.toString();
		}
		
	}

	/**
	 * Fixed at 484 whatever the communities.
	 */
	public int getMTU()
	{
		return 484;
	}
}
