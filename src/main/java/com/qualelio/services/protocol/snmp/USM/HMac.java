/*
 * Computes a keyed hash with a chosen digest: init XORs the key into the inner pad and starts the
 * hash, update feeds message bytes, and doFinal hashes the outer-padded key followed by the inner
 * digest. init must run before each message, since doFinal leaves the digest reset.
 */
package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.services.protocol.snmp.SnmpSecurityException;

import java.security.MessageDigest;

class HMac
{
	private static final byte IPAD = (byte)0x36;
	private static final byte OPAD = (byte)0x5C;

	private MessageDigest m_cMessageDigest = null;
	private byte[] m_cbKeyPadI = new byte[64];
	private byte[] m_cbKeyPadO = new byte[64];

	/**
	 * Any failure to obtain the named digest becomes SnmpSecurityException.
	 */
	HMac(String szAlgorithm)
		throws SnmpSecurityException
	{
		try {
			m_cMessageDigest = java.security.MessageDigest.getInstance(szAlgorithm);
		}
		catch(NoSuchMethodError nsme) {
			throw new SnmpSecurityException("MessageDigest not available");
		}
		catch(Exception e) {
			throw new SnmpSecurityException("MessageDigest not available");
		}
	}

	void init(byte[] cbKey)
		throws IllegalArgumentException
	{
		// Keys over 64 bytes are rejected; shorter keys act as if zero-padded, so pad bytes past
		// the key hold IPAD or OPAD alone.
		if( cbKey == null || cbKey.length > 64 ) {
			throw new IllegalArgumentException("Key null or greater than 64 bytes");
		}
		for(int i=0; i < cbKey.length; ++i) {
			m_cbKeyPadI[i] = (byte)(cbKey[i] ^ IPAD);
			m_cbKeyPadO[i] = (byte)(cbKey[i] ^ OPAD);
		}
		for(int i=cbKey.length; i < 64; ++i) {
			m_cbKeyPadI[i] = (byte)(IPAD);
			m_cbKeyPadO[i] = (byte)(OPAD);
		}
		m_cMessageDigest.reset();
		m_cMessageDigest.update(m_cbKeyPadI);
	}

	void update(byte[] cbInput,int iOffset,int iLen)
	{
		m_cMessageDigest.update(cbInput,iOffset,iLen);
	}

	byte[] doFinal() 
	{
		byte[] cbTmp = m_cMessageDigest.digest();
		m_cMessageDigest.reset();
		m_cMessageDigest.update(m_cbKeyPadO);
		m_cMessageDigest.update(cbTmp);
		return m_cMessageDigest.digest();
	}
}
