package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
*
* USMUtilities.
*
* This class is used to provide several convenience functions that can be
* used in addition to the SNMP::USM-MIB.
*/
public class USMUtilities {
	/** Minimum constructor. */
	private USMUtilities() {
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Private methods
	//
	///////////////////////////////////////////////////////////////////////////

	/** SecureRandom instance used to generate the key-change values. */
	private static SecureRandom m_cSecureRandom = null;

	/**
	* Fills the caller's buffer with random bytes from a shared,
	* lazily created SecureRandom.
	*
	* @param cbBytes                    The output buffer.
	* @exception   NullPointerException If cbBytes is null.
	*/
	private static synchronized void getSecureRandomBytes(byte[] cbBytes) {
		// Create the Random object we'll use if we haven't done so yet...
		if(m_cSecureRandom == null) {
			// Created on first use under the class lock, so concurrent callers share one instance
			// and never race to create two.
			m_cSecureRandom = new SecureRandom();
		}

		// Return the random bytes...
		m_cSecureRandom.nextBytes(cbBytes);
	}

	/**
	* Generates a key-change value for a given old and new key.
	*
	* This is an implementation of the key-change algorithm described in
	* the SNMP::USM-MIB.
	*
	* @param   cbCurrentLocalizedKey   The current localized key.
	* @param   cbNewLocalizedKey       The new localized key.
	* @param   iMessageDigestAlgorithm Algorithm # (5 selects MD5, anything else SHA).
	*
	* @return  byte[]                  The key-change value, or null on failure.
	*/
	private static byte[] generateKeyChangeValue(byte[] cbCurrentLocalizedKey, byte[] cbNewLocalizedKey, int iMessageDigestAlgorithm) {
		// Wrap the whole method in a try/catch block...
		try {
			// Get the MessageDigest implementation and byte-count
			MessageDigest cMessageDigest;
			// The digest length fixes both the size of the random part and how many bytes of the
			// new key are used; the result is twice this length.
			int iMessageDigestLength;
			if(iMessageDigestAlgorithm == 5) {
				// MD5...
				cMessageDigest = MessageDigest.getInstance("MD5");
				// An MD5 digest is 16 bytes, so an MD5 key-change value is 32 bytes.
				iMessageDigestLength = 16;
			}
			else {
				// SHA...
				cMessageDigest = MessageDigest.getInstance("SHA");
				// The JCA name "SHA" is SHA-1, whose digest is 20 bytes; a SHA key-change value is
				// 40 bytes.
				iMessageDigestLength = 20;
			}

			// Create the space...
			byte[] cbRandom = new byte[iMessageDigestLength];

			// Generate the "random" data
			getSecureRandomBytes(cbRandom);

			// Now, hash together the OLD localized key, and the "random" value...
			byte[] cbOldLocalizedKeyPlusRandom = new byte[cbCurrentLocalizedKey.length + cbRandom.length];
			// The old key must come before the random bytes; the receiver hashes its current key
			// followed by the random part, so swapping the order breaks the exchange.
			System.arraycopy(cbCurrentLocalizedKey, 0, cbOldLocalizedKeyPlusRandom, 0, cbCurrentLocalizedKey.length);
			System.arraycopy(cbRandom, 0, cbOldLocalizedKeyPlusRandom, cbCurrentLocalizedKey.length, cbRandom.length);

			// Now, let's create the message-digest magic...
			cMessageDigest.update(cbOldLocalizedKeyPlusRandom);
			// digest() also resets the MessageDigest, so the instance holds no state after this
			// call.
			byte[] cbMessageDigestVal = cMessageDigest.digest();

			// Ok, let's do the XOR as described in the spec...
			byte[] cbDelta = new byte[iMessageDigestLength];
			// Only the first digest-length bytes of the new key are used and any extra bytes are
			// ignored. A shorter new key throws ArrayIndexOutOfBoundsException, and the catch
			// below turns that into null.
			for(int iIndex = 0; iIndex < iMessageDigestLength; iIndex++) {
				// delta = H(oldKey || random) XOR newKey, so a holder of the old key can recover
				// the new key as delta XOR H(oldKey || random).
				cbDelta[iIndex] = (byte) (cbMessageDigestVal[iIndex] ^ cbNewLocalizedKey[iIndex]);
			}

			// Create the return value...
			byte[] cbRetVal = new byte[iMessageDigestLength * 2];
			// The layout is random then delta: for SHA, bytes 0-19 are random and bytes 20-39 are
			// delta.
			System.arraycopy(cbRandom, 0, cbRetVal, 0, cbRandom.length);
			System.arraycopy(cbDelta, 0, cbRetVal, cbRandom.length, cbDelta.length);

			// Return the value!
			return cbRetVal;
		}
		catch (NoSuchMethodError nsme) {
			// NoSuchMethodError is an Error, not an Exception, so the general catch below would
			// not handle it.
			return null;
		}
		catch (Exception e) {
			// Any failure, including an unknown digest algorithm or a short new key, gives null
			// rather than an exception.
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Public API
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	* Generates a privacy-key-change value.
	*
	* @param   cSnmpRemoteAuthoritativeSession The snmp authoritative session.
	* @param   bNewPrivacyPassword             The new password.
	*
	* @return  byte[]                          The privacy key-change value.
	*
	* @exception   IllegalArgumentException    If the snmp authoritative session is not a
	*                                          remote USM snmp authoritative session.
	*/
	public static byte[] generatePrivKeyChangeValue(SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, byte[] bNewPrivacyPassword) throws IllegalArgumentException {
		// Validate that the passed-in session is valid...
		if(cSnmpRemoteAuthoritativeSession.isRemote() == false) {
			// The session type is checked before any factory or token lookup.
			throw new IllegalArgumentException("cSnmpRemoteAuthoritativeSession is not a 'remote' authoritative session");
		}
		// Security model 3 is USM
		if(cSnmpRemoteAuthoritativeSession.getSnmpSecurityInfo().getSecurityModelID() != 3) {
			// Non-USM sessions are rejected before the cast to USMSecurityToken below.
			throw new IllegalArgumentException("cSnmpRemoteAuthoritativeSession is not a 'USM' authoritative session");
		}

		// Fetch the session factory...
		SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

		// Now, let's generate the new non-localized key...
		USMSecurityToken cUSMSecurityToken = (USMSecurityToken)cSnmpAuthoritativeSessionFactory.getSnmpSecurityToken(cSnmpRemoteAuthoritativeSession);
		USMSecurityInfo cUSMSecurityInfo = cUSMSecurityToken.getSecurityInfo();
		byte[] cbNewLocalizedKey;
		try {
			// The new privacy key is localized with the remote engine ID and the authentication
			// scheme's hash, the same way as the current key.
			cbNewLocalizedKey =  cUSMSecurityToken.getLocalizedKey(cUSMSecurityInfo.getNonLocalizedKey(bNewPrivacyPassword), cUSMSecurityToken.getEngineInfo().getEngineID(), cUSMSecurityInfo.getAuthenticationScheme());
		}
		catch(Exception e) {
			// If it fails, just return null...
			return null;
		}

		// Grab the current localized key...
		byte[] cbCurrentLocalizedKey = cUSMSecurityToken.getLocalizedPrivacyKey();

		// Convert...
		SnmpSecurityInfo cSnmpSecurityInfo = cSnmpAuthoritativeSessionFactory.getSnmpSecurityInfo(cSnmpRemoteAuthoritativeSession);

		// Generate the key-change value...
		return generateKeyChangeValue(cbCurrentLocalizedKey, cbNewLocalizedKey, ((USMSecurityInfo)cSnmpSecurityInfo).getAuthenticationScheme());
	}

	/**
	* Generates a privacy-key-change value.
	* <p>
	* @param   cSnmpRemoteAuthoritativeSession The snmp authoritative session.
	* @param   szNewPrivacyPassword            The new password.
	*
	* @return  byte[]                          The privacy-key-change value.
	*
	* @exception   IllegalArgumentException    If the snmp authoritative session is not a
	*                                          remote USM snmp authoritative session.
	*/
	public static byte[] generatePrivKeyChangeValue(SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, String szNewPrivacyPassword) throws IllegalArgumentException {
		// First, try to fetch the bytes in "ASCII"; this is important because
		// otherwise the password bytes will fetch using the "platform-default"
		// encoding, which may or may not be the same on different platforms.
		// We want "canonical" ASCII bytes...
		try {
			// ASCII encoding turns characters outside ASCII into '?', so two different non-ASCII
			// passwords can give the same key.
			return generatePrivKeyChangeValue(cSnmpRemoteAuthoritativeSession, szNewPrivacyPassword.getBytes("ASCII"));
		}
		catch(UnsupportedEncodingException uee) {
			// This platform-default fallback runs only if the "ASCII" charset name is not
			// recognized.
			return generatePrivKeyChangeValue(cSnmpRemoteAuthoritativeSession, szNewPrivacyPassword.getBytes());
		}
	}

	/**
	* Generates an authentication-key-change value.
	* <p>
	* @param   cSnmpRemoteAuthoritativeSession The snmp authoritative session.
	* @param   bNewAuthenticationPassword      The new password.
	*
	* @return  byte[]                          The authentication-key-change value.
	*
	* @exception   IllegalArgumentException    If the snmp authoritative session is not a
	*                                          remote USM snmp authoritative session.
	*/
	public static byte[] generateAuthKeyChangeValue(SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, byte[] bNewAuthenticationPassword) throws IllegalArgumentException {
		// Validate that the passed-in session is valid...
		if(cSnmpRemoteAuthoritativeSession.isRemote() == false) {
			throw new IllegalArgumentException("cSnmpRemoteAuthoritativeSession is not a 'remote' authoritative session");
		}
		// Security model 3 is USM
		if(cSnmpRemoteAuthoritativeSession.getSnmpSecurityInfo().getSecurityModelID() != 3) {
			throw new IllegalArgumentException("cSnmpRemoteAuthoritativeSession is not a 'USM' authoritative session");
		}

		// Fetch the session factory...
		SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

		// Now, let's generate the new non-localized key...
		USMSecurityToken cUSMSecurityToken = (USMSecurityToken)cSnmpAuthoritativeSessionFactory.getSnmpSecurityToken(cSnmpRemoteAuthoritativeSession);
		USMSecurityInfo cUSMSecurityInfo = cUSMSecurityToken.getSecurityInfo();
		byte[] cbNewLocalizedKey;
		try {
			// The new key is localized with the remote engine ID and the session's authentication
			// scheme. A failure here returns null, not an exception.
			cbNewLocalizedKey =  cUSMSecurityToken.getLocalizedKey(cUSMSecurityInfo.getNonLocalizedKey(bNewAuthenticationPassword), cUSMSecurityToken.getEngineInfo().getEngineID(), cUSMSecurityInfo.getAuthenticationScheme());
		}
		catch(Exception e) {
			// If it fails, just return null...
			return null;
		}

		// Grab the current localized key...
		byte[] cbCurrentLocalizedKey = cUSMSecurityToken.getLocalizedAuthenticationKey();

		// Convert...
		SnmpSecurityInfo cSnmpSecurityInfo = cSnmpAuthoritativeSessionFactory.getSnmpSecurityInfo(cSnmpRemoteAuthoritativeSession);

		// Generate the key-change value...
		return generateKeyChangeValue(cbCurrentLocalizedKey, cbNewLocalizedKey, ((USMSecurityInfo)cSnmpSecurityInfo).getAuthenticationScheme());
	}

	/**
	* Generates an authentication-key-change value.
	*
	* @param   cSnmpRemoteAuthoritativeSession The snmp authoritative session.
	* @param   szNewAuthenticationPassword     The new password.
	*
	* @return  byte[]                          The authentication-key-change value.
	*
	* @exception   IllegalArgumentException    If the snmp authoritative session is not a
	*                                          remote USM snmp authoritative session.
	*/
	public static byte[] generateAuthKeyChangeValue(SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, String szNewAuthenticationPassword) throws IllegalArgumentException {
		// First, try to fetch the bytes in "ASCII"; this is important because
		// otherwise the password bytes will fetch using the "platform-default"
		// encoding, which may or may not be the same on different platforms.
		// We want "canonical" ASCII bytes...
		try {
			// Same ASCII rule as the privacy variant: characters outside ASCII become '?'.
			return generateAuthKeyChangeValue(cSnmpRemoteAuthoritativeSession, szNewAuthenticationPassword.getBytes("ASCII"));
		}
		catch(UnsupportedEncodingException uee) {
			return generateAuthKeyChangeValue(cSnmpRemoteAuthoritativeSession, szNewAuthenticationPassword.getBytes());
		}
	}
}

// End of File
