/*
 * Turns a USMSecurityInfo plus an EngineInfo into per-engine USM state. The constructor localizes
 * the authentication and privacy keys against the engine ID and, at security level 3, prepares a
 * DES-CBC cipher and seeds a salt counter from system uptime. Outgoing messages get a 12-byte
 * truncated HMAC and an 8-byte salt built from engine boots plus that counter, and incoming
 * messages are checked by recomputing the MAC. Encryption and decryption share one Cipher that is
 * re-initialized on every call, and getHashKey joins the identifying fields into one
 * colon-separated string.
 */
package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.services.protocol.snmp.SnmpConstants;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;
import com.qualelio.services.protocol.snmp.SnmpSystemClock;
import com.qualelio.util.StringUtils;
import com.qualelio.util.ds.Pair;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class USMSecurityToken implements SnmpSecurityToken, Serializable {
	private static final char SUBKEY_DELIMITER = ':';
	private static final String DES_CIPHER_TRANSFORMATION = "DES/CBC/NoPadding";
	private static final String DES_KEY_ALGORITHM = "DES";
	private static final int DES_KEY_LENGTH = 64/8;
	private static final String MD5_ALGORITHM = "MD5";
	private static final String SHA_ALGORITHM = "SHA";

	/**
	 * The HMAC output of 16 (MD5) or 20 (SHA) bytes is cut to its first 12 bytes, both when
	 * sending and when checking.
	 */
	private static final int MAC_SIZE = 96/8;

	/**
	 * Floor for the MTU; setMTU only accepts larger values.
	 */
	private static final int MIN_MTU_SIZE = 484;

	private int m_iMTU;
	
	private EngineInfo	m_cEngineInfo;
	private USMSecurityInfo		m_cUSMSecurityInfo;
	/**
	 * Source of the low four salt bytes. It is seeded from uptime only at level 3, starts at 0
	 * otherwise, and grows by one per getMsgPrivacyParameters call.
	 */
	private long		m_lEncryptUpdatedVal;

	private byte[] 		m_cbLocalizedAuthenticationKey;
	private byte[] 		m_cbLocalizedPrivacyKey;
	
	private Cipher			m_cCipher;
	private SecretKeySpec	m_cSecretKeySpec;
	private String			m_szCipherTransformation;
	private String		 	m_szKeyAlgorithm;
	private int 			m_iKeyLength;

	private byte[]	DESEncryptOrDecryptScopedPdu(int iMode, byte[] cbInScopedPdu, byte[] cbSalt)
		throws SnmpSecurityException {
		try {		
			// The salt must have at least 8 bytes, and the localized privacy key at least 16:
			// bytes 0 to 7 are the DES key (see the SecretKeySpec) and bytes 8 to 15 whiten the
			// IV. MD5 and SHA both yield enough.
			byte[]	cbIV = new byte[DES_KEY_LENGTH];

			// IV is the salt XORed with the second half of the localized privacy key
			for (int iIndex = 0; iIndex < cbIV.length; iIndex++) {
				// For example, a salt byte of 0x01 and key byte 0x0F give an IV byte of 0x0E.
				cbIV[iIndex] = (byte)(cbSalt[iIndex] ^ m_cbLocalizedPrivacyKey[DES_KEY_LENGTH + iIndex]); 
			}		
						
			IvParameterSpec cIvParameterSpec = new IvParameterSpec(cbIV);		
						
			m_cCipher.init(iMode, m_cSecretKeySpec, cIvParameterSpec);			
			// With NoPadding the input length must be a multiple of 8. Otherwise doFinal throws,
			// and the failure is reported as error 130.
			return m_cCipher.doFinal(cbInScopedPdu);
		} catch (Exception e) {
			throw (new SnmpSecurityException(SnmpConstants.errorIDToString(130)
								+ ": " + e.getMessage() ));
		}
	}
		
	USMSecurityToken(USMSecurityInfo cUSMSecurityInfo, EngineInfo cEngineInfo)
		throws SnmpSecurityException, IllegalArgumentException {
		if(cUSMSecurityInfo == null)
			throw(new IllegalArgumentException("Missing USMSecurityInfo"));
		if(cEngineInfo == null)
			throw(new IllegalArgumentException("Missing EngineInfo"));

		m_iMTU = MIN_MTU_SIZE;

		// At level 0 no key is localized, so both localized keys stay null and no cipher is
		// created.
		if(cUSMSecurityInfo.getSecurityLevel() != 0) {
			m_cbLocalizedAuthenticationKey = getLocalizedKey(cUSMSecurityInfo.getAuthKey(),
				cEngineInfo.getEngineID(), cUSMSecurityInfo.getAuthenticationScheme());
			if(cUSMSecurityInfo.getSecurityLevel() == 3) {						
				int iPrivacyScheme = cUSMSecurityInfo.getPrivacyScheme();
				// An unknown privacy scheme throws Error, which the SnmpSecurityException and
				// IllegalArgumentException callers are not declared to expect.
				if (iPrivacyScheme != USMSecurityInfo.Priv_DES) {
					throw(new Error("Privacy scheme (" + iPrivacyScheme + ") unknown in USMSecurityToken."));	
				}
				m_szCipherTransformation = DES_CIPHER_TRANSFORMATION;	
				m_szKeyAlgorithm = DES_KEY_ALGORITHM;	
				m_iKeyLength = DES_KEY_LENGTH;
					
				// The privacy key is localized with the digest of the authentication scheme, since
				// no separate privacy digest exists here.
				m_cbLocalizedPrivacyKey = getLocalizedKey(cUSMSecurityInfo.getPrivKey(),
					cEngineInfo.getEngineID(), cUSMSecurityInfo.getAuthenticationScheme());

				try {
					m_cCipher = Cipher.getInstance(m_szCipherTransformation);			
					m_cSecretKeySpec = new SecretKeySpec(m_cbLocalizedPrivacyKey, 0, m_iKeyLength, m_szKeyAlgorithm);
				} catch(Exception e) {
					throw(new SnmpSecurityException(e.getMessage()));
				}
			}
		}
		m_cUSMSecurityInfo = cUSMSecurityInfo;
		m_cEngineInfo = cEngineInfo;
		if(cUSMSecurityInfo.getSecurityLevel() == 3) {
			// The counter is seeded only when encryption is in use, so salts from different token
			// instances are unlikely to start at the same value.
			m_lEncryptUpdatedVal = SnmpSystemClock.getSysUpTime();
		}
	}

	byte[]  getLocalizedAuthenticationKey() {
		return(m_cbLocalizedAuthenticationKey);
	}

	byte[]  getLocalizedPrivacyKey() {
		return(m_cbLocalizedPrivacyKey);
	}

	/**
	 * Returns digest(key, engineID, key). For example, a 16-byte key and a 12-byte engine ID give
	 * a 44-byte buffer, and MD5 reduces it to 16 bytes.
	 */
	byte[]  getLocalizedKey(byte[] cbNonLocalizzedKey, byte[] cbEngineID, int iMessageDigestAlgorithm)
		throws SnmpSecurityException, IllegalArgumentException {
		if((cbNonLocalizzedKey == null) || (cbNonLocalizzedKey.length < 1))
			throw(new IllegalArgumentException("Security level requires password(s)"));
		if((cbEngineID == null) || (cbEngineID.length < 1))
			throw(new IllegalArgumentException("Security level requires engine ID"));
		MessageDigest cMessageDigest;
		try {
			// An unknown scheme throws Error, which the catch of Exception below does not
			// intercept, so it escapes unchanged.
			if(iMessageDigestAlgorithm == USMSecurityInfo.Auth_MD5)
				cMessageDigest = MessageDigest.getInstance(MD5_ALGORITHM);
			else if(iMessageDigestAlgorithm == USMSecurityInfo.Auth_SHA)
				cMessageDigest = MessageDigest.getInstance(SHA_ALGORITHM);
			else
				throw(new Error("Authentication scheme ("+iMessageDigestAlgorithm+") unknown in USMSecurityToken."));
			// Localized key is digest(key + engineID + key)
			byte[]	cbKeyBuf = new byte[cbNonLocalizzedKey.length + cbEngineID.length + cbNonLocalizzedKey.length];
			System.arraycopy(cbNonLocalizzedKey, 0, cbKeyBuf, 0, cbNonLocalizzedKey.length);
			System.arraycopy(cbEngineID, 0, cbKeyBuf, cbNonLocalizzedKey.length, cbEngineID.length);
			System.arraycopy(cbNonLocalizzedKey, 0, cbKeyBuf, cbNonLocalizzedKey.length + cbEngineID.length,
					cbNonLocalizzedKey.length);
			cMessageDigest.update(cbKeyBuf);
			byte cbRetVal[] = cMessageDigest.digest();
			return(cbRetVal);
		} catch (NoSuchMethodError nsme) {
			throw(new SnmpSecurityException("MessageDigest not available"));
		} catch (Exception e) {
			throw(new SnmpSecurityException("MessageDigest not available"));
		}
	}
	
	byte[] DESencryptScopedPdu(byte[] cbInScopedPdu, byte[] cbSalt)
		throws SnmpSecurityException {
		return DESEncryptOrDecryptScopedPdu(Cipher.ENCRYPT_MODE, cbInScopedPdu, cbSalt);
	}
	
	byte[] DESdecryptScopedPdu(byte[] cbInScopedPdu, byte[] cbSalt)
		throws SnmpSecurityException {
		return DESEncryptOrDecryptScopedPdu(Cipher.DECRYPT_MODE, cbInScopedPdu, cbSalt);
	}
	
	byte[] getMsgAuthenticationParameters(byte[] cbMessage, int iMessageLength)
		throws SnmpSecurityException {
		// The MAC covers only the first iMessageLength bytes of cbMessage, so the buffer may be
		// longer than the message.
		if((cbMessage == null) || (iMessageLength <= 0))
			throw(new SnmpSecurityException(SnmpConstants.errorIDToString(129)));
		try {
			HMac cHMac;
			if(m_cUSMSecurityInfo.getAuthenticationScheme() == USMSecurityInfo.Auth_MD5)
				cHMac = new HMac(MD5_ALGORITHM);
			else if(m_cUSMSecurityInfo.getAuthenticationScheme() == USMSecurityInfo.Auth_SHA)
				cHMac = new HMac(SHA_ALGORITHM);
			else
				throw(new SnmpSecurityException(SnmpConstants.errorIDToString(129)));
			cHMac.init(m_cbLocalizedAuthenticationKey);
			cHMac.update(cbMessage, 0, iMessageLength);
			byte[] cbHMacMessage = cHMac.doFinal();
			byte[] cbMAC = new byte[MAC_SIZE];
			System.arraycopy(cbHMacMessage, 0, cbMAC, 0, MAC_SIZE);
			return(cbMAC);
		} catch (Exception e) {
			throw(new SnmpSecurityException(SnmpConstants.errorIDToString(129)));
		}
	}
	
	/**
	 * A negative length passes this check, but getMsgAuthenticationParameters then rejects it as
	 * error 129.
	 */
	boolean authenticatedMessage(byte[] cbMessageBuf, int iMessageLength,
		byte[] cbMsgAuthenticationParameters) throws SnmpSecurityException {
		if((cbMessageBuf == null) || (iMessageLength == 0))
			throw(new SnmpSecurityException(SnmpConstants.errorIDToString(129)));
		if((cbMsgAuthenticationParameters == null) || (cbMsgAuthenticationParameters.length != MAC_SIZE))
			throw(new SnmpSecurityException(SnmpConstants.errorIDToString(129)));
		byte[] cbCalculatedMsgAuthenticationParameters =
			getMsgAuthenticationParameters(cbMessageBuf, iMessageLength);
		// Returns false at the first differing byte. An exception is thrown only for bad input or
		// a MAC failure.
		for(int iCtr = 0; iCtr < MAC_SIZE; iCtr++)
			if(cbCalculatedMsgAuthenticationParameters[iCtr] !=
				cbMsgAuthenticationParameters[iCtr])
				return(false);
		return(true);
	}

	/**
	 * Delegates the boots and time window check to the shared EngineInfo.
	 */
	boolean timelinessMessage(int iEngineBoots, int iEngineTime) {
		return(m_cEngineInfo.checkTimeliness(iEngineBoots, iEngineTime));
	}

	/**
	 * Bytes 0 to 3 hold engine boots, least significant first, and bytes 4 to 7 hold the low 32
	 * bits of the counter. For example, boots 258 (0x102) gives 02 01 00 00. The post-increment
	 * uses the current counter value, so consecutive calls differ.
	 */
	byte[] getMsgPrivacyParameters() {
		byte[] cbSalt = new byte[8];
		Pair cPair = getEngineInfo().getEngineBootsTime();
		int iBoots = (((Integer)cPair.first).intValue());
		for(int iIndex = 0; iIndex < 4; iIndex++) {
			cbSalt[iIndex] = (byte)(iBoots & 0x000000FF);
			iBoots >>= 8;
		}
		long lLocalVal = m_lEncryptUpdatedVal++;
		for(int iIndex = 0; iIndex < 4; iIndex++) {
			cbSalt[iIndex+4] = (byte)(lLocalVal & 0x000000FF);
			lLocalVal >>= 8;
		}
		return(cbSalt);
	}

	USMSecurityInfo getSecurityInfo() {
		return(m_cUSMSecurityInfo);
	}

	EngineInfo getEngineInfo() {
		return(m_cEngineInfo);
	}

	/**
	 * Values of 484 or less are ignored, so the MTU never drops below the minimum.
	 */
	void setMTU(int iMTU) {
		if( iMTU > MIN_MTU_SIZE )
			m_iMTU = iMTU;		
	}

	public int getMTU() {
		return m_iMTU;
	}

	/**
	 * Engine identity, start boots and time, model, user, level, schemes and both localized keys
	 * form the key. Arrays.toString writes "null" for an absent key, so two tokens with equal
	 * fields map to the same string.
	 */
	public String getHashKey() {
		try {
			return(StringUtils.formatByteBuf(m_cEngineInfo.getEngineID())+SUBKEY_DELIMITER+ // engine ID
			m_cEngineInfo.getEngineStartBoots() + SUBKEY_DELIMITER+ 
			m_cEngineInfo.getEngineStartTime() + SUBKEY_DELIMITER+
			m_cUSMSecurityInfo.getSecurityModelID() + SUBKEY_DELIMITER+ // security model ID
			new String(m_cUSMSecurityInfo.getUserNameBytes(), "ASCII") + SUBKEY_DELIMITER+ // username
			m_cUSMSecurityInfo.getSecurityLevel() + SUBKEY_DELIMITER+ // security level 
			m_cUSMSecurityInfo.getAuthenticationScheme() + SUBKEY_DELIMITER+ // auth scheme
			m_cUSMSecurityInfo.getPrivacyScheme() + SUBKEY_DELIMITER+ // privacy scheme
			Arrays.toString(m_cbLocalizedAuthenticationKey) + SUBKEY_DELIMITER + // localized auth key
			Arrays.toString(m_cbLocalizedPrivacyKey)); // localized privacy key
	} catch (UnsupportedEncodingException uee) {
		// Same key, but the user name is decoded with the platform default charset when ASCII is
		// unavailable.
		return(StringUtils.formatByteBuf(m_cEngineInfo.getEngineID())+SUBKEY_DELIMITER+ // engine ID
		m_cEngineInfo.getEngineStartBoots() + SUBKEY_DELIMITER+ 
		m_cEngineInfo.getEngineStartTime() + SUBKEY_DELIMITER+
		m_cUSMSecurityInfo.getSecurityModelID() + SUBKEY_DELIMITER+ // security model ID
		new String(m_cUSMSecurityInfo.getUserNameBytes()) + SUBKEY_DELIMITER+ // username
		m_cUSMSecurityInfo.getSecurityLevel() + SUBKEY_DELIMITER+ // security level 
		m_cUSMSecurityInfo.getAuthenticationScheme() + SUBKEY_DELIMITER+ // auth scheme
		m_cUSMSecurityInfo.getPrivacyScheme() + SUBKEY_DELIMITER+ // privacy scheme
		Arrays.toString(m_cbLocalizedAuthenticationKey) + SUBKEY_DELIMITER + // localized auth key
		Arrays.toString(m_cbLocalizedPrivacyKey)); // localized privacy key
	}
	}	

}
