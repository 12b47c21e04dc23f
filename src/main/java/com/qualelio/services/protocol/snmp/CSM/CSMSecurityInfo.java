package com.qualelio.services.protocol.snmp.CSM;

import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Community security info for SNMP versions 0 and 1. Both communities are required, and each is
 * kept as a private copy.
 */
public class CSMSecurityInfo implements SnmpSecurityInfo, Serializable
{
	////////////////////////////////////////////////////////////////
	// m_iSecurityModelID
	//
	//  this is the security model ID for CSM
	// 		Since, the token for CSM is equal for all the varbinds,
	// 		CSM falls in the equal privileges category  
	private static int m_iSecurityModelID = 1;

	////////////////////////////////////////////////////////////////
	// m_bWriteCommunity
	//
	//  this is the write community for the CSMSecurityInfo
	private byte[] m_bWriteCommunity;

	////////////////////////////////////////////////////////////////
	// m_bReadCommunity
	//
	//  this is the read community for the CSMSecurityInfo
	private byte[] m_bReadCommunity;

	/**
	 * Copies byte by byte so later changes to the caller's array do not alter the stored
	 * community. A null source throws NullPointerException, so callers check for null first.
	 */
	private byte[] newByteArray(byte[] bSrc) {
		int iLength;
		iLength  = bSrc.length;
		byte[] bNew = new byte[iLength];

		for(int iCtr = 0;iCtr < iLength;++iCtr) {
			bNew[iCtr] = bSrc[iCtr];
		}
		return bNew;
	}

	/////////////////////////////////////////////////////////
	// validateSetParams
	//
	// Purpose					: to validate parameters and store copies of the communities
	// Parameters				: bReadCommunity -> read community
	//							: bWriteCommunity -> write community
	// Return value				: none
	private void validateSetParams(byte bReadCommunity[], byte[] bWriteCommunity) 
	throws IllegalArgumentException
	{
		// Both nulls are checked before either field is set, so a rejected call assigns nothing.
		// Empty arrays are accepted.
		if(bWriteCommunity == null) {
			throw new IllegalArgumentException("bWriteCommunity cannot be null");
		}
		if(bReadCommunity == null) {
			throw new IllegalArgumentException("bReadCommunity cannot be null");
		}
		m_bWriteCommunity = newByteArray(bWriteCommunity);
		m_bReadCommunity = newByteArray(bReadCommunity);
	}

	public CSMSecurityInfo(byte[] bReadCommunity,byte[] bWriteCommunity) throws IllegalArgumentException
	{
		validateSetParams(bReadCommunity,bWriteCommunity);
	}

	public CSMSecurityInfo(String szReadCommunity, String szWriteCommunity) throws IllegalArgumentException
	{
		if(szWriteCommunity == null) { 
			throw new IllegalArgumentException("szWriteCommunity cannot be null");
		}
		if(szReadCommunity == null) { 
			throw new IllegalArgumentException("szReadCommunity cannot be null");
		}
		try {
			// ASCII is tried first. If the runtime does not know that charset name, the platform
			// default encoding is used, and non-ASCII characters may then encode differently.
			validateSetParams(szReadCommunity.getBytes("ASCII"),szWriteCommunity.getBytes("ASCII"));
		}
		catch(UnsupportedEncodingException uee) {
			validateSetParams(szReadCommunity.getBytes(),szWriteCommunity.getBytes());
		}
	}

	////////////////////////////////////////////////////////////////
	// Method	: supportedBySnmpVersion
	// Purpose	: Returns whether this security info is supported by a particular
	//			  version of snmp
	public boolean supportedBySnmpVersion(int iSnmpVersion)
	{
		// Only version values 0 and 1 are supported. Every other value returns false.
		return (iSnmpVersion == 0 || iSnmpVersion == 1);
	}

	////////////////////////////////////////////////////////////////
	// Method	: getSecurityModelID
	// Purpose	: Get the security model ID that corresponds to this token
	public int getSecurityModelID() { return m_iSecurityModelID; }

	////////////////////////////////////////////////////////////////
	// Method	: getSecurityLevel
	// Purpose	: Returns the value of the security level
	public byte getSecurityLevel() { return 0; }

	////////////////////////////////////////////////////////////////
	// Method	: getReadCommunity
	// Purpose	: Returns the read community
	// Returns	:  read community 
	public String getReadCommunity() {
		try {
			// Decodes with the same ASCII-then-default order the String constructor encodes with.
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
	public String getWriteCommunity() {
		try {
			return new String(m_bWriteCommunity,"ASCII");
		}
		catch(UnsupportedEncodingException uee) {
			return new String(m_bWriteCommunity);
		}
	}

	////////////////////////////////////////////////////////////////
	// Method	: getReadCommunityBytes
	// Purpose	: Returns the read community
	// Returns	:  read community 
	public byte[] getReadCommunityBytes() { return m_bReadCommunity; }

	////////////////////////////////////////////////////////////////
	// Method	: getWriteCommunityBytes
	// Purpose	: Returns the write community
	// Returns	:  write community 
	public byte[] getWriteCommunityBytes() { return m_bWriteCommunity; }
}
