package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**

USMSecurityInfo is used to transmit information that will allow a securuty model
to appropriately secure an SNMP message passed to the transport layer and to
securely receive an SNMP message from the transport layer.  Each security model
contains a SecurityModelID value as an integer.  The valid values are:
<BR><BR>
<TABLE border=1 cellpadding=5 cols=2>
	<TR><TH>SecurityModelID</TH><TH>Value</TH></TH>
	<TR><TD>USM</TD><TD>3</TD></TR>
</TABLE>

@see com.qualelio.services.protocol.snmp.SnmpSecurityModel

*/
public class USMSecurityInfo implements SnmpSecurityInfo, Serializable {
	/**
	 * Static, so it is shared by all instances and is not written when an instance is serialized.
	 */
	private static int	m_iSecurityModelID = 3;
	private byte[] 		m_bUserName;
	private byte[] 		m_bAuthenticationPassword;
	private byte[] 		m_bPrivacyPassword;
	private int 		m_iAuthenticationScheme;
	private int 		m_iPrivacyScheme;
	private byte 		m_cbSecurityLevel;
	private byte[]		m_cbNonLocalizedAuthenticationKey;
	private byte[]		m_cbNonLocalizedPrivacyKey;
	
	public static final int Auth_SHA = 4;
	public static final int Auth_MD5 = 5;
	public static final int Priv_DES = 8;

	/**
	 * Callers must check bSrc for null first, since its length is read at once.
	 */
	private byte[] 		newByteArray(byte[] bSrc) {
		int	iLength = bSrc.length;
		byte[]	bNew = new byte[iLength];
		for (int iCtr = 0; iCtr < iLength; iCtr++)
			bNew[iCtr] = bSrc[iCtr];
		return bNew;
	}
	
	private void validateSetParams(byte[] bUserName, byte[] bAuthenticationPassword,
		byte[] bPrivacyPassword, int iAuthenticationScheme, int iPrivacyScheme,
		byte cbSecurityLevel) throws SnmpSecurityException, IllegalArgumentException {
		if(bUserName == null)
			throw(new IllegalArgumentException("bUserName cannot be null"));
		// Stores a copy, so later changes to the caller's array do not alter this instance.
		m_bUserName = newByteArray(bUserName);
		if(bAuthenticationPassword == null)
			throw(new IllegalArgumentException("bAuthenticationPassword cannot be null"));
		m_bAuthenticationPassword = newByteArray(bAuthenticationPassword);
		if(bPrivacyPassword == null)
			throw(new IllegalArgumentException("bPrivacyPassword cannot be null"));
		m_bPrivacyPassword = newByteArray(bPrivacyPassword);
		if(!USMSecurityModel.isValidAuthenticationScheme(iAuthenticationScheme))
			throw(new IllegalArgumentException("iAuthenticationScheme ("+iAuthenticationScheme+") unknown"));
		// Must be stored before getNonLocalizedKey runs, since that method picks its digest from
		// this field.
		m_iAuthenticationScheme = iAuthenticationScheme;
		if(!USMSecurityModel.isValidPrivacyScheme(iPrivacyScheme))
			throw(new IllegalArgumentException("iPrivacyScheme (" + iPrivacyScheme + ") unknown"));
		m_iPrivacyScheme = iPrivacyScheme;
		if(!USMSecurityModel.isValidSecurityLevel(cbSecurityLevel))
			throw(new IllegalArgumentException("cbSecurityLevel (" + cbSecurityLevel + ") unknown"));
		m_cbSecurityLevel = cbSecurityLevel;
		// Level 0 computes no keys, so the passwords may then be empty; any other level needs the
		// authentication key, and only level 3 also derives the privacy key.
		if(m_cbSecurityLevel != 0) {
			m_cbNonLocalizedAuthenticationKey = getNonLocalizedKey(m_bAuthenticationPassword);
			if(m_cbSecurityLevel == 3)
				m_cbNonLocalizedPrivacyKey = getNonLocalizedKey(m_bPrivacyPassword);
		}
	}

	byte[] 				getNonLocalizedKey(byte[] bPassword) throws SnmpSecurityException,
							IllegalArgumentException {
		// An empty password is rejected here because the modulo below would divide by zero.
		if((bPassword == null) || (bPassword.length < 1))
			throw(new IllegalArgumentException("Security level requires password(s)"));
		MessageDigest cMessageDigest;
		try {
			// The digest always follows the authentication scheme, so the privacy key is also
			// hashed with it, giving 16 bytes for MD5 or 20 for SHA-1.
			if(m_iAuthenticationScheme == Auth_MD5)
				cMessageDigest = MessageDigest.getInstance("MD5");
			else if(m_iAuthenticationScheme == Auth_SHA)
				cMessageDigest = MessageDigest.getInstance("SHA");
			else
				throw(new Error("Authentication scheme ("+m_iAuthenticationScheme+") unknown in USMSecurityInfo."));
			// Digest 1 MB of the repeated password in 64-byte blocks
			byte[]	cbKeyBuf = new byte[64];
			// Stretches the password over exactly 1,048,576 bytes (16,384 blocks of 64) before one
			// final digest; with an 8-byte password the last byte read is index 1048575 % 8 = 7.
			for(int iCount = 0; iCount < 1048576; iCount += 64) {
				for(int iIndex = 0; iIndex < 64; iIndex++)
					cbKeyBuf[iIndex] = bPassword[(iCount + iIndex) % bPassword.length];
				cMessageDigest.update(cbKeyBuf);
			}
			byte cbRetVal[] = cMessageDigest.digest();
			return(cbRetVal);
		} catch (NoSuchMethodError nsme) {
			throw(new SnmpSecurityException("MessageDigest not available"));
		} catch (Exception e) {
			throw(new SnmpSecurityException("MessageDigest not available"));
		}
	}
	/**
	 * Null when the security level is 0.
	 */
	byte[]				getAuthKey() { return(m_cbNonLocalizedAuthenticationKey); }
	/**
	 * Null unless the security level is 3.
	 */
	byte[]				getPrivKey() { return(m_cbNonLocalizedPrivacyKey); }
	
public USMSecurityInfo(byte[] bUserName, byte[] bAuthenticationPassword,
	byte[] bPrivacyPassword, int iAuthenticationScheme, int iPrivacyScheme,
	byte cbSecurityLevel) throws SnmpSecurityException, IllegalArgumentException {
	validateSetParams(bUserName, bAuthenticationPassword, bPrivacyPassword,
		iAuthenticationScheme, iPrivacyScheme, cbSecurityLevel);
}

/**

Each security model has one or more security levels.  These must be valid for the
security model to be able to process the security information contained in this
class.

@exception		SnmpSecurityException			One or more security model specific
												problems exist with the parameters.
@exception		IllegalArgumentException			One or more arguments are null, or a
												scheme or security level is unknown.
@param			szUserName						the username
@param			szAuthenticationPassword		contains the string byte representation of
												the authentication password
@param			szPrivacyPassword				contains the string byte representation of
												the privacy password
@param			iAuthenticationScheme		the authentication scheme to use.  The
											authentication scheme allowed values are
											<P>
											<TABLE BORDER=1 CELLPADDING=5><TR><TH>constant</TH><TH>value</TH></TR>
											<TR><TD>Auth_MD5</TD><TD>0x00000005</TD></TR>
											<TR><TD>Auth_SHA</TD><TD>0x00000004</TD></TR>
@param			iPrivacyScheme				the privacy scheme to use.  The privacy
											scheme allowed values are
											<P>
											<TABLE BORDER=1 CELLPADDING=5><TR><TH>constant</TH><TH>value</TH></TR>
											<TR><TD>Priv_DES</TD><TD>0x00000008</TD></TR>
@param			cbSecurityLevel				the security level for this message.
**/
public USMSecurityInfo(String szUserName, String szAuthenticationPassword,
	String szPrivacyPassword, int iAuthenticationScheme, int iPrivacyScheme,
	byte cbSecurityLevel) throws SnmpSecurityException, IllegalArgumentException {
	// Null checks come first because getBytes would otherwise raise a NullPointerException instead
	// of the documented IllegalArgumentException.
	if(szUserName == null)
		throw(new IllegalArgumentException("szUserName cannot be null"));
	if(szAuthenticationPassword == null)
		throw(new IllegalArgumentException("szAuthenticationPassword cannot be null"));
	if(szPrivacyPassword == null)
		throw(new IllegalArgumentException("szPrivacyPassword cannot be null"));
	try {
		// Characters outside ASCII are encoded as '?', so distinct non-ASCII passwords can produce
		// the same key.
		validateSetParams(szUserName.getBytes("ASCII"),
				szAuthenticationPassword.getBytes("ASCII"),
				szPrivacyPassword.getBytes("ASCII"),
				iAuthenticationScheme, iPrivacyScheme, cbSecurityLevel);
	} catch (UnsupportedEncodingException uee) {
	// Falls back to the platform default charset; a SnmpSecurityException from the first call is
	// not caught here and propagates.
	validateSetParams(szUserName.getBytes(),
			szAuthenticationPassword.getBytes(),
			szPrivacyPassword.getBytes(),
			iAuthenticationScheme, iPrivacyScheme, cbSecurityLevel);
	}
}

/**
@return		the security model ID representative of the instantiated classes security model.
			The valid values are:
			<BR><BR>
			<TABLE border=1 cellpadding=5 cols=2>
				<TR><TH>SecurityModelID</TH><TH>Value</TH></TH>
				<TR><TD>USM</TD><TD>3</TD></TR>
			</TABLE>
**/
public int 		getSecurityModelID() { return(m_iSecurityModelID); }

/**
@return		the initialized security level.
**/
public byte			getSecurityLevel() { return(m_cbSecurityLevel); }

/**
@return		the initialized username.
**/
public String	getUserName() {
	try {
		return(new String(m_bUserName, "ASCII"));
	} catch (UnsupportedEncodingException uee) {
		return(new String(m_bUserName));
	}
}

/**
@return		the initialized privacy password.
**/
public String	getPrivPassword() {
	try {
		return(new String(m_bPrivacyPassword, "ASCII"));
	} catch (UnsupportedEncodingException uee) {
	return(new String(m_bPrivacyPassword));
	}
}

/**
@return		the initialized authenication password.
**/
public String	getAuthPassword() {
	try {
		return(new String(m_bAuthenticationPassword, "ASCII"));
	} catch (UnsupportedEncodingException uee) {
		return(new String(m_bAuthenticationPassword));
	}
}

/**
@return		the initialized username.
**/
public byte[]	getUserNameBytes() {
	return(m_bUserName);
}

/**
@return		the initialized privacy password.
**/
public byte[]	getPrivPasswordBytes() {
	return(m_bPrivacyPassword);
}

/**
@return		the initialized authenication password.
**/
public byte[]	getAuthPasswordBytes() {
	return(m_bAuthenticationPassword);
}

/**
Returns the authentication scheme used in this USMSecurityInfo instance for authentication.
@return		the authentication scheme used in this USMSecurityInfo instance for authentication.
**/
public int 		getAuthenticationScheme() { return(m_iAuthenticationScheme); }

/**
This method is used to determine if the given SNMP version is supported by the security model.
@param			iSnmpVersion					the SNMP version to check for support by the
												security model.
@return			true if the security model can support the given SNMP version and false
				otherwise.
*/
public boolean	supportedBySnmpVersion(int iSnmpVersion) { return(iSnmpVersion == 3); }

/**
Returns the privacy scheme used in this USMSecurityInfo instance for privacy (encryption/decryption).
@return		the privacy scheme used in this USMSecurityInfo instance for privacy (encryption/decryption).
**/
public int 		getPrivacyScheme() { return(m_iPrivacyScheme); }

}
