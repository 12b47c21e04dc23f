/*
 * Decodes BER-encoded SNMP values from a byte array by moving one cursor forward through it. Each
 * read method checks the type octet, calls readLength for the content size, then consumes that
 * many content octets and returns them as a Java value. Callers must read fields in the order they
 * were encoded, because the cursor only advances and peekType is the one way to look ahead.
 * Running past the end of the buffer is reported as EOFException, and a wrong type or unsupported
 * length is reported as Asn1Exception.
 */
package com.qualelio.services.protocol.snmp;

import com.qualelio.util.log.SysInfo;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;

public class Asn1InputStream {
	/**
	 * Encoded message being decoded, held by the reference the caller passed in.
	 */
	private byte[] m_cbBuffer;

	/**
	 * Index of the next unread octet; each read method advances it past what it consumed.
	 */
	private int m_iPos;

	public Asn1InputStream(byte[] cbBuffer) {
		m_cbBuffer = cbBuffer;
		m_iPos = 0;
	}

	public final int getPosition() {
		return m_iPos;
	}

	/**
	 * Returns the next type octet without moving the cursor, so a caller can pick which read
	 * method to call.
	 */
	public final byte peekType() throws IOException {
		try {
			return m_cbBuffer[m_iPos];
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final byte readType() throws IOException {
		try {
			return m_cbBuffer[m_iPos++];
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	/**
	 * Reads the BER length octets and leaves the cursor on the first content octet. In short form
	 * a single octet below 0x80 is the length itself (0x05 gives 5). In long form the low 7 bits
	 * count the length octets that follow, read big-endian: 0x82 0x01 0x00 gives 256.
	 */
	public final int readLength() throws Asn1Exception, IOException {
		try {
			byte cCurrent = m_cbBuffer[m_iPos++];
			if ((cCurrent & 0x80) == 0) {
				return cCurrent;
			}

			int iLength = 0;
			cCurrent = (byte) (cCurrent & 0x7F);
			// Long form: 1 to 4 length octets follow
			switch (cCurrent) {
			case 1:
			case 2:
			case 3:
			case 4:
				for (byte b = cCurrent; b > 0; b--) {
					iLength = (iLength << 8) | (m_cbBuffer[m_iPos++] & 0xFF);
				}
				break;
			// A count of 0, which BER uses for indefinite length, or a count above 4 is rejected.
			default:
				throw new Asn1Exception("Length " + cCurrent
						+ " not supported");
			}
			// Four length octets with the top bit set overflow int to a negative value, for
			// example 0x84 0x80 0x00 0x00 0x00.
			if (iLength < 0) {
				throw new Asn1Exception("Length " + iLength + " not supported");
			}
			// Rejects a long-form length that claims more octets than remain in the buffer.
			if (iLength > m_cbBuffer.length - m_iPos) {
				throw new EOFException();
			}
			return iLength;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	/**
	 * Returns the SEQUENCE content length and leaves the cursor at its first element, so the
	 * caller reads the elements next.
	 */
	public final int readSequence() throws Asn1Exception, IOException {
		try {
			// SEQUENCE
			if (readType() != 0x30) {
				throw new Asn1Exception("Type is not an ASN.1 SEQUENCE");
			}
			return readLength();
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final void readException() throws Asn1Exception, IOException {
		try {
			// The accepted tags 0x80, 0x81 and 0x82 appear as -128, -127 and -126 because Java
			// bytes are signed.
			byte cType = readType();
			// noSuchObject, noSuchInstance, endOfMibView
			switch (cType) {
			case -128:
			case -127:
			case -126:
				break;
			default:
				throw new Asn1Exception("Type is not a SNMPv2 exception");
			}
			// Moves past the length octets only; no content octets are consumed.
			readLength();
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final void readNull() throws Asn1Exception, IOException {
		try {
			// NULL
			if (readType() != 0x05) {
				throw new Asn1Exception("Type is not an ASN.1 NULL");
			}
			readLength();
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final byte[] readIPAddress() throws Asn1Exception, IOException {
		try {
			// IPADDRESS
			if (readType() != 0x40) {
				throw new Asn1Exception("Type is not an ASN.1 IPADDRESS");
			}
			// Copies exactly the encoded number of octets, with no fixed address size enforced.
			int iLength = readLength();
			byte[] cbIPAddress = new byte[iLength];
			System.arraycopy(m_cbBuffer, m_iPos, cbIPAddress, 0, iLength);
			m_iPos += iLength;
			return cbIPAddress;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final byte[] readOpaque() throws Asn1Exception, IOException {
		try {
			// OPAQUE
			if (readType() != 0x44) {
				throw new Asn1Exception("Type is not an ASN.1 OPAQUE");
			}
			int iLength = readLength();
			byte[] cbOpaque = new byte[iLength];
			System.arraycopy(m_cbBuffer, m_iPos, cbOpaque, 0, iLength);
			m_iPos += iLength;
			return cbOpaque;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	/**
	 * Decodes the unsigned 32-bit application types into a non-negative Long.
	 */
	public final Long readUnsigned32Bit() throws Asn1Exception, IOException {
		try {
			// COUNTER, GAUGE, TIMETICKS, UINT32
			switch (readType()) {
			case 0x41:
			case 0x42:
			case 0x43:
			case 0x47:
				break;
			default:
				throw new Asn1Exception(
						"Type is not an ASN.1 (COUNTER,GAUGE,TIMETICKS,UINT32)");
			}
			int iLength = readLength();
			// An encoder adds a 0x00 lead octet so that a value with its top bit set stays
			// positive, which gives 5 octets. That zero is skipped: length 5 with content 00 FF FF
			// FF FF yields 4294967295.
			if (iLength > 4) {
				if (m_cbBuffer[m_iPos] == 0) {
					SysInfo
							.getLog()
							.info(
									"ASN.1 InputStream contains a 4-byte integer whose length was set to 5-bytes");
					m_iPos++;
					iLength--;
				} else {
					throw new Asn1Exception(
							"Length of ASN.1 (COUNTER,GAUGE,TIMETICKS,UINT32) greater than 4 octets");
				}
			}

			long lResult = 0;
			while (iLength-- > 0) {
				// Masking with 0xFF stops sign extension, and four octets fit a long without
				// overflow.
				lResult = (lResult << 8) | (m_cbBuffer[m_iPos++] & 0xFF);
			}
			return new Long(lResult);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final BigInteger readUnsigned64Bit() throws Asn1Exception,
			IOException {
		try {
			// COUNTER64
			if (readType() != 0x46) {
				throw new Asn1Exception("Type is not an ASN.1 COUNTER64");
			}
			int iLength = readLength();
			byte[] cbInt = new byte[iLength];
			System.arraycopy(m_cbBuffer, m_iPos, cbInt, 0, iLength);
			m_iPos += iLength;
			// BigInteger reads the content as two's complement, so a 0x00 lead octet keeps a
			// counter with its top bit set positive.
			return new BigInteger(cbInt);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final BigInteger readInteger() throws Asn1Exception, IOException {
		try {
			// INTEGER
			if (readType() != 0x02) {
				throw new Asn1Exception("Type is not an ASN.1 INTEGER");
			}
			int iLength = readLength();
			byte[] cbInt = new byte[iLength];
			System.arraycopy(m_cbBuffer, m_iPos, cbInt, 0, iLength);
			m_iPos += iLength;
			// Signed and of any length: content 0xFF gives -1, and 0x00 0xFF gives 255.
			return new BigInteger(cbInt);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final String readOID() throws Asn1Exception, IOException {
		try {
			// OID
			if (readType() != 0x06) {
				throw new Asn1Exception("Type is not an ASN.1 OID");
			}

			int iLength = readLength();
			// An empty OID yields an empty string rather than an error.
			if (iLength == 0) {
				return new String("");
			}

			StringBuffer cOID = new StringBuffer();
			long lVal = 0;
			byte bVal;
			int iNumLoops = 0;

			// Read first oid subidentifer
			do {
				// Subidentifiers are base-128 and big-endian, with the top bit set on every octet
				// except the last. The check bVal < 0 tests that bit.
				bVal = m_cbBuffer[m_iPos++];
				lVal <<= 7;
				lVal += (long) (bVal & 0x7F);
				iLength--;
				iNumLoops++;
				// Nine octets carry 63 bits, the most a long holds, so a tenth octet is refused.
				if (iNumLoops > 9) {
					throw new Asn1Exception("OID subidentifier too large");
				}
			} while (bVal < 0);

			// modulo 40 check
			long lTmp = lVal % 40;
			// The first subidentifier packs two arcs as 40*X+Y: 43 gives 43 % 40 = 3 and (43-3)/40
			// = 1, producing 1.3.
			cOID.append((lVal - lTmp) / 40);
			// The second arc is omitted only when it is 0 and nothing follows, so a lone 40 gives
			// just "1".
			if ((lTmp != 0) || (iLength > 0)) {
				cOID.append('.');
				cOID.append(lTmp);
			}

			// Read remaining oid subidentifiers
			while (iLength > 0) {
				lVal = 0; // init to zero
				iNumLoops = 0;
				do {
					bVal = m_cbBuffer[m_iPos++];
					lVal <<= 7;
					// After the 7-bit shift the low bits are zero, so OR adds the payload the same
					// way += does above.
					lVal |= bVal & 0x7f;
					iLength--;
					iNumLoops++;
					if (iNumLoops > 9) {
						throw new Asn1Exception("OID subidentifier too large");
					}
				} while (bVal < 0);
				cOID.append('.');
				cOID.append(lVal);
			}

			return cOID.toString();
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}

	public final byte[] readOctetString() throws Asn1Exception, IOException {
		try {
			// OCTSTR
			if (readType() != 0x04) {
				throw new Asn1Exception("Type is not an ASN.1 OCTSTR");
			}
			int iLength = readLength();
			// Returns the raw content octets; any character decoding is left to the caller.
			byte[] cbOctetString = new byte[iLength];
			System.arraycopy(m_cbBuffer, m_iPos, cbOctetString, 0, iLength);
			m_iPos += iLength;
			return cbOctetString;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new EOFException();
		}
	}
}
