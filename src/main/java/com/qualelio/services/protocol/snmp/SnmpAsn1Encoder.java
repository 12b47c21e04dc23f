/*
 * Encodes SNMP values as BER/ASN.1 tag-length-value bytes directly into a caller-supplied byte
 * array. Every encoder takes the array and a write position and returns the position just past
 * what it wrote, so callers chain calls by passing each result to the next. Headers whose length
 * is not yet known are written in a fixed three-byte long form with a placeholder and patched in
 * place once the content is written; encodeOID and encodeOIDWithValue work this way. doCMUFixup
 * later shrinks such a header to its shortest form and moves the following bytes left to close the
 * gap. Running past the end of the array surfaces as ArrayIndexOutOfBoundsException, and bad
 * values surface as IllegalArgumentException.
 */
package com.qualelio.services.protocol.snmp;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class SnmpAsn1Encoder {
    private SnmpAsn1Encoder()
    {
    }

    /**
     * Writes the shortest length form the branches allow: 5 becomes 05, 200 becomes 81 C8, and 300
     * becomes 82 01 2C.
     */
    public static int encodeLength(byte[] cbBuffer, int iPos, int iLength)
        throws ArrayIndexOutOfBoundsException
    {
        if (iLength < 0x80)
            cbBuffer[iPos++] = (byte)(iLength);
        else if (iLength <= 0xff) {
            cbBuffer[iPos++] = (byte)(0x81);
            cbBuffer[iPos++] = (byte)(iLength & 0xff);
        }
        else {
            cbBuffer[iPos++] = (byte)(0x82); 
            cbBuffer[iPos++] = (byte)((iLength >> 8) & 0xff);
            cbBuffer[iPos++] = (byte)(iLength & 0xff);
        }
        return iPos;
    } 

    /**
     * Always writes three bytes (82 hi lo), even for small lengths. A header can therefore hold a
     * placeholder such as 0 and be overwritten later without changing its size.
     */
    public static int encodeMaxLength(byte[] cbBuffer, int iPos, int iLength) 
        throws ArrayIndexOutOfBoundsException
    {
        cbBuffer[iPos++] = (byte)(0x82);
        cbBuffer[iPos++] = (byte)((iLength >> 8) & 0xff);
        cbBuffer[iPos++] = (byte)(iLength & 0xff);
        return iPos;
    }

    public static int encodeType(byte[] cbBuffer, int iPos, byte bType) 
        throws ArrayIndexOutOfBoundsException 
    {
        cbBuffer[iPos++] = bType;
        return iPos;
    }

    /**
     * Writes a SEQUENCE tag followed by a three-byte length, four bytes in all. Callers subtract
     * these four bytes when they patch in the real content length.
     */
    public static int encodeMaxSequence(byte[] cbBuffer, int iPos, int iLength) 
        throws ArrayIndexOutOfBoundsException 
    {
        iPos = encodeType(cbBuffer, iPos, (byte) 0x30);
        iPos = encodeMaxLength(cbBuffer, iPos, iLength);
        return iPos;
    }

    /**
     * Only values that fit in a Java int are accepted. toByteArray gives the minimal big-endian
     * two's complement form, so 127 is one byte 7F, 128 is two bytes 00 80, and -1 is FF.
     */
    public static int encodeInteger(byte[] cbBuffer, int iPos, BigInteger igr) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        if (igr == null) {
            throw new IllegalArgumentException("Integer value is null");
        }
        if (igr.compareTo(BigInteger.valueOf(Integer.MIN_VALUE)) < 0) {
            throw new IllegalArgumentException("Integer value is too small.");
        }
        if (igr.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
            throw new IllegalArgumentException("Integer value is too big.");
        }
        iPos = encodeType(cbBuffer, iPos, (byte) 2);
        byte[] cbRep = igr.toByteArray();
        iPos = encodeLength(cbBuffer, iPos, cbRep.length);
        System.arraycopy(cbRep, 0, cbBuffer, iPos, cbRep.length);
        iPos += cbRep.length;
        return iPos;
    }

    public static int encodeOctetString(byte[] cbBuffer, int iPos, byte[] octets) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        if (octets == null) {
            throw new IllegalArgumentException("Octet value is null");
        }
        iPos = encodeType(cbBuffer, iPos, (byte) 4);
        iPos = encodeLength(cbBuffer, iPos, octets.length);
        System.arraycopy(octets, 0, cbBuffer, iPos, octets.length);
        iPos += octets.length;
        return iPos;
    }

    /**
     * Writes a fixed six-byte INTEGER (02 04 and four big-endian bytes) for any id, so the size of
     * this field does not depend on the value.
     */
    public static int encodeRequestID(byte[] cbBuffer, int iPos, int iRequestID)
        throws ArrayIndexOutOfBoundsException
    {
        cbBuffer[iPos++] = (byte)(2);  
        cbBuffer[iPos++] = (byte)(0x04); 
        cbBuffer[iPos++] = (byte)((iRequestID >> 24) & 0xff);
        cbBuffer[iPos++] = (byte)((iRequestID >> 16) & 0xff);
        cbBuffer[iPos++] = (byte)((iRequestID >> 8) & 0xff);
        cbBuffer[iPos++] = (byte)((iRequestID & 0xff));
        return iPos;
    }


    /**
     * Accepts 0 through 0xFFFFFFFF. intValue turns values of 2^31 and above into negative ints,
     * and the negative branch selects five content bytes.
     */
    static int encodeUnsigned32Bit(byte[] cbBuffer, int iPos, byte bType, Long lNum) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        if (lNum == null) {
            throw new IllegalArgumentException("Unsigned 32 bit value is null");
        }
        if (lNum < 0) {
            throw new IllegalArgumentException("Unsigned 32 bit value is too small.");
        }
        if (lNum > 0xFFFFFFFFl) {
            throw new IllegalArgumentException("Unsigned 32 bit value is too big.");
        }
        int iNum = lNum.intValue();
        iPos = encodeType(cbBuffer, iPos, bType);
        int iLength;
        // Five bytes hold a leading 00 so the high bit stays clear and the value reads as
        // positive. For example, 0xFFFFFFFF gives iNum -1 and is written as 00 FF FF FF FF.
        if (iNum < 0) {
            iLength = 5;
        }
        else if (iNum > 0x7fffff) {
            iLength = 4;
        }
        else if (iNum > 0x7fff) {
            iLength = 3;
        }
        else if (iNum > 0x7f) {
            iLength = 2;
        }
        else
            iLength = 1;
        iPos = encodeLength(cbBuffer, iPos, iLength);
        if (iLength == 5) { 
            cbBuffer[iPos++] = 0;
            iLength--;
        }
        // Emits the remaining bytes most significant first. The unsigned shift >>> keeps sign bits
        // from the int out of the upper bytes.
        while (iLength > 0) {
            cbBuffer[iPos++] = (byte)((iNum >>> (8 * (iLength - 1))) & 0xff);
            iLength--;
        }
        return iPos;
    }

    public static int encodeCounter(byte[] cbBuffer, int iPos, Long lNum) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        return encodeUnsigned32Bit(cbBuffer, iPos, (byte) 65, lNum);
    }

    public static int encodeGauge(byte[] cbBuffer, int iPos, Long lNum) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        return encodeUnsigned32Bit(cbBuffer, iPos, (byte) 66, lNum);
    }

    public static int encodeTimeTicks(byte[] cbBuffer, int iPos, Long lNum) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        return encodeUnsigned32Bit(cbBuffer, iPos, (byte) 67, lNum);
    }

    public static int encodeUnsigned32Bit(byte[] cbBuffer, int iPos, Long lNum) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        return encodeUnsigned32Bit(cbBuffer, iPos, (byte) 71, lNum);
    }

    /**
     * Accepts 0 through 2^64-1. Values of 2^63 and above produce nine bytes from toByteArray,
     * because a leading 00 sign byte is added.
     */
    public static int encodeUnsigned64Bit(byte[] cbBuffer, int iPos, BigInteger igrNum) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        if (igrNum == null) {
            throw new IllegalArgumentException("Unsigned 64 value is null");
        }
        if (igrNum.compareTo(new BigInteger("0")) < 0) {
            throw new IllegalArgumentException("Unsigned 64 bit value is too small.");
        }
        if (igrNum.compareTo(new BigInteger("18446744073709551615")) > 0) {
            throw new IllegalArgumentException("Unsigned 64 bit value is too big.");
        }
        iPos = encodeType(cbBuffer, iPos, (byte) 70);
        byte[] cbRep = igrNum.toByteArray();
        iPos = encodeLength(cbBuffer, iPos, cbRep.length);
        System.arraycopy(cbRep, 0, cbBuffer, iPos, cbRep.length);
        iPos += cbRep.length;
        return iPos;
    }

    public static int encodeOID(byte[] cbBuffer, int iPos, String szOID) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        if (szOID == null) {
            throw new IllegalArgumentException("OID value is null");
        }
        iPos = encodeType(cbBuffer, iPos, (byte) 6);
        int iMark = iPos;
        iPos = encodeMaxLength(cbBuffer, iPos, 0);
        StringTokenizer cStringTokenizer = new StringTokenizer(szOID, ".");
        int iTotalBytes = 0;
        int iTotalSubs = cStringTokenizer.countTokens();
        long lSubID;
        // With no tokens, such as an empty string, one subidentifier of 0 is written.
        if (iTotalSubs < 2) {
            // A lone subidentifier is combined with an implied second one of 0
            if (iTotalSubs == 1) {
                lSubID = (Long.parseLong(szOID) * 40) & 0x7fffffffffffffffl;
            }
            else {
                lSubID = 0;
            }
            iTotalSubs = 0;
        }
        else {
            lSubID = Long.parseLong(cStringTokenizer.nextToken());
            long lSubID2 = Long.parseLong(cStringTokenizer.nextToken());
            if (lSubID2 >= 40) {
                throw new IllegalArgumentException("Bad second subidentifier in OID.");
            }
            // The first two arcs share one subidentifier, X*40+Y, so 1.3 becomes 43 (2B). The mask
            // clears the sign bit.
            lSubID = (lSubID * 40 + lSubID2) & 0x7fffffffffffffffl;
            iTotalSubs -= 2;
        }
        int iBytesNeeded;
        // Each extra byte carries 7 more bits, so the count is the number of 7-bit groups the
        // value needs: under 2^7 needs 1 byte, under 2^14 needs 2, and so on up to 9.
        if (lSubID < (1l << 28)) {
            if (lSubID < (1l << 14)) {
                if (lSubID < (1l << 7)) {
                    iBytesNeeded = 1;
                }
                else {
                    iBytesNeeded = 2;
                }
            }
            else {
                if (lSubID < (1l << 21)) {
                    iBytesNeeded = 3;
                }
                else {
                    iBytesNeeded = 4;
                }
            }
        }
        else {
            if (lSubID < (1l << 49)) {
                if (lSubID < (1l << 35)) {
                    iBytesNeeded = 5;
                }
                else {
                    if (lSubID < (1l << 42)) {
                        iBytesNeeded = 6;
                    }
                    else {
                        iBytesNeeded = 7;
                    }
                }
            }
            else {
                if (lSubID < (1l << 56)) {
                    iBytesNeeded = 8;
                }
                else {
                    iBytesNeeded = 9;
                }
            }
        } 
        // Every byte except the last has bit 0x80 set to mark that more bytes follow. For 300, the
        // first byte is (300>>7)&0x7f = 2, written as 0x82, and the last byte is 300&0x7f = 0x2C.
        if (iBytesNeeded != 1) {
            int iBits = 7 * (iBytesNeeded - 1);
            while (iBits >= 7) {
                cbBuffer[iPos++] = (byte)(0x80 | ((lSubID >> iBits) & 0x7f));
                iBits -= 7;
            }
            cbBuffer[iPos++] = (byte)(lSubID & 0x7f);
        }
        else
            cbBuffer[iPos++] = (byte)(lSubID & 0x7f);
        iTotalBytes += iBytesNeeded;
        // Subidentifiers after the first two are each encoded alone with the same size table and
        // base-128 layout.
        while (iTotalSubs-- > 0) {
            lSubID = (Long.parseLong(cStringTokenizer.nextToken())) & 0x7fffffffffffffffl;
            if (lSubID < (1l << 28)) {
                if (lSubID < (1l << 14)) {
                    if (lSubID < (1l << 7)) {
                        iBytesNeeded = 1;
                    }
                    else
                        iBytesNeeded = 2;
                }
                else {
                    if (lSubID < (1l << 21)) {
                        iBytesNeeded = 3;
                    }
                    else
                        iBytesNeeded = 4;
                }
            }
            else {
                if (lSubID < (1l << 49)) {
                    if (lSubID < (1l << 35)) {
                        iBytesNeeded = 5;
                    }
                    else {
                        if (lSubID < (1l << 42)) {
                            iBytesNeeded = 6;
                        }
                        else
                            iBytesNeeded = 7;
                    }
                }
                else {
                    if (lSubID < (1l << 56)) {
                        iBytesNeeded = 8;
                    }
                    else
                        iBytesNeeded = 9;
                }
            } 
            if (iBytesNeeded != 1) {
                int iBits = 7 * (iBytesNeeded - 1);
                while (iBits >= 7) {
                    cbBuffer[iPos++] = (byte)(0x80 | ((lSubID >> iBits) & 0x7f));
                    iBits -= 7;
                }
                cbBuffer[iPos++] = (byte)(lSubID & 0x7f);
            }
            else
                cbBuffer[iPos++] = (byte)(lSubID & 0x7f);
            iTotalBytes += iBytesNeeded;
        }
        // Patches the placeholder with the total content size. The return value of encodeMaxLength
        // is ignored so that the position stays at the end of the content.
        int iSavedPos = iPos;
        iPos = iMark;
        encodeMaxLength(cbBuffer, iPos, iTotalBytes);
        iPos = iSavedPos;
        return iPos;
    }

    /**
     * The length comes from the array as given; the four-byte check happens in encodeOIDWithValue.
     */
    public static int encodeIpAddress(byte[] cbBuffer, int iPos, byte[] address) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        if (address == null) {
            throw new IllegalArgumentException("IP address value is null");
        }
        iPos = encodeType(cbBuffer, iPos, (byte) 64);
        iPos = encodeLength(cbBuffer, iPos, address.length);
        System.arraycopy(address, 0, cbBuffer, iPos, address.length);
        iPos += address.length;
        return iPos;
    }

    public static int encodeOpaque(byte[] cbBuffer, int iPos, byte[] opaque) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException 
    {
        if (opaque == null) {
            throw new IllegalArgumentException("Opaque value is null");
        }
        iPos = encodeType(cbBuffer, iPos, (byte) 68);
        iPos = encodeLength(cbBuffer, iPos, opaque.length);
        System.arraycopy(opaque, 0, cbBuffer, iPos, opaque.length);
        iPos += opaque.length;
        return iPos;
    }

    /**
     * Writes the two bytes 05 00.
     */
    public static int encodeNull(byte[] cbBuffer, int iPos) 
        throws ArrayIndexOutOfBoundsException 
    {
        iPos = encodeType(cbBuffer, iPos, (byte) 5);
        iPos = encodeLength(cbBuffer, iPos, 0);
        return iPos;
    }

    /**
     * Encodes one variable binding: a SEQUENCE with a placeholder length, the OID, and then the
     * value chosen by bType. The length is patched afterwards. If an exception is thrown, the
     * header and OID have already been written into the buffer and no position is returned.
     */
    public static int encodeOIDWithValue(byte[] cbBuffer, int iPos, String szOID, byte bType, 
                                     Object value)
        throws ArrayIndexOutOfBoundsException, SnmpUnsupportedTypeException, IllegalArgumentException
    {
        boolean bAddedSuccessfully = false;
        if (szOID == null) {
            throw new IllegalArgumentException("OID is null");
        }
        int iMarkVBStart = iPos;
        iPos = encodeMaxSequence(cbBuffer, iPos, 0);
        iPos = encodeOID(cbBuffer, iPos, szOID);
        try {
        switch (bType) {
        case 2:
            if (value instanceof BigInteger) {
                iPos = encodeInteger(cbBuffer, iPos, (BigInteger)value);
            }
            else
                throw new IllegalArgumentException("ASN_INTEGER object value not a BigInteger type");
            break;
        case 4:
            if (value instanceof byte[]) {
                iPos = encodeOctetString(cbBuffer, iPos, (byte[])value);
            }
            else
                throw new IllegalArgumentException("ASN_OCTSTR object value not a byte[] type");
            break;
        case 5:
            iPos = encodeNull(cbBuffer, iPos);
            break;
        case 6:
            if (value instanceof String) {
                iPos = encodeOID(cbBuffer, iPos, (String)value);
            }
            else
                throw new IllegalArgumentException("ASN_OID object value not a String type");
            break;
        case 64:
            if (value instanceof byte[]) {
                if (((byte[])value).length != 4)
                    throw new IllegalArgumentException(((String)value) + " not valid for type " + bType);
                iPos = encodeIpAddress(cbBuffer, iPos, (byte[])value);
            }
            else if (value instanceof String) {
                byte[] cbValue = new byte[4];
                StringTokenizer cStringTokenizer = new StringTokenizer((String)value, ".");
                int iValue;
                int iIndex = 0;
                while (cStringTokenizer.hasMoreTokens()) {
                    iValue = (new Integer(cStringTokenizer.nextToken())).intValue();
                    if (iValue < 0 || iValue > 255) {
                        throw new IllegalArgumentException(((String)value) + " not valid for type " + bType);
                    }
                    try {
                        cbValue[iIndex++] = (byte)(iValue);
                    }
                    catch (Exception e) {
                        throw new IllegalArgumentException(((String)value) + " not valid for type " + bType);
                    }
                }
                if (iIndex != 4) {
                    throw new IllegalArgumentException(((String)value) + " not valid for type " + bType);
                }
                iPos = encodeIpAddress(cbBuffer, iPos, cbValue);
            }
            else if (value instanceof InetAddress) {
                iPos = encodeIpAddress(cbBuffer, iPos, ((InetAddress)value).getAddress());
            }
            else
                throw new IllegalArgumentException("ASN_IPADDRESS object value not a byte[], String, or InetAddress type");
            break;
        case 65:
        case 66:
        case 67:
        case 71:
            // An Integer is read as unsigned 32 bits by masking it into a long, so -1 is encoded
            // as 4294967295.
            if (value instanceof Integer) {
                long lvalue = ((Integer)value).intValue() & 0xFFFFFFFFl;
                Long tempLong = new Long(lvalue);
                iPos = encodeUnsigned32Bit(cbBuffer, iPos, bType, tempLong);
            }
            else if (value instanceof Long) {
                iPos = encodeUnsigned32Bit(cbBuffer, iPos, bType, (Long)value);
            }
            else
                throw new IllegalArgumentException("ASN_COUNTER, ASN_GAUGE, ASN_TIMETICKS, or ASN_UINTEGER32 object value not a Integer or Long type");
            break;
        case 68:
            if (value instanceof byte[]) {
                iPos = encodeOpaque(cbBuffer, iPos, (byte[])value);
            }
            else
                throw new IllegalArgumentException("ASN_OPAQUE object value not a byte[] type");
            break;
        case 70:
            if (value instanceof BigInteger) {
                iPos = encodeUnsigned64Bit(cbBuffer, iPos, (BigInteger)value);
            }
            else
                throw new IllegalArgumentException("ASN_COUNTER64 object value not a BigInteger type");
            break;
        // The sequence header and the OID are already in the buffer when this is thrown.
        default:
            throw new SnmpUnsupportedTypeException("Unknown object type " + 
                                                new Byte(bType).intValue());
        }
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException((value.getClass().toString()) + " not valid for type " + bType);
        }
        int iMarkVBEnd = iPos;
        iPos = iMarkVBStart;
        iPos = encodeMaxSequence(cbBuffer, iPos,
                                 iMarkVBEnd - iMarkVBStart - 4);
        iPos = iMarkVBEnd;
        return iPos;
    }

    /**
     * Type 5 is handled by the null case of the switch. The checked exception is still caught and
     * rethrown unchecked so this method does not have to declare it.
     */
    public static int encodeOIDWithNull(byte[] cbBuffer, int iPos, String szOID)
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException
    {
        try {
            return encodeOIDWithValue(cbBuffer, iPos, szOID, (byte) 5, null);
        } catch (SnmpUnsupportedTypeException sute) {
            throw new IllegalArgumentException(sute.getMessage());
        }
    } 

    /**
     * Returns only the length, not the position after it. Short form: 05 gives 5. Long form: 82 01
     * 2C gives 300. More than four length bytes are rejected.
     */
    public static int decodeLength(byte[] cbBuffer, int iPos)
        throws IllegalArgumentException
    {

        int iLength = 0;

        if ((cbBuffer[iPos] & 0x80) != 0) {
            int iExtraBytes = (cbBuffer[iPos] & 0x7F);  
            if (iExtraBytes > 4) {
                throw new IllegalArgumentException("Length fields of " + 
                                                   iExtraBytes + " bytes "  + " not supported");
            }
            iPos++;                                     

            for(int n = 1; n<=iExtraBytes; n++) {
                iLength = ((iLength << 8) | (cbBuffer[iPos] & 0xFF));
                iPos++;
            }
        }
        else {
            iLength = cbBuffer[iPos];                   
        }

        return iLength;
    }

    /**
     * Expects a three-byte length at iMarkMessage, as written by encodeMaxLength, and rewrites it
     * in the shortest form. Returns how many bytes the buffer shrank, which is 0 when the length
     * still needs three bytes.
     */
    static int doCMUFixup(byte[] cbBuffer, int iPos, int iMarkMessage, int iMarkVarBindList) 
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException
    {
        int iMsgLen = decodeLength(cbBuffer, iMarkMessage);
        int iCopyStart = iMarkMessage + 3;
        // The content runs from just after the three-byte length up to the current write position.
        int iCopyLen = iPos - iCopyStart;
        int iSavePos = iPos;

        iPos = iMarkMessage;
        iPos = encodeLength(cbBuffer, iPos, iMsgLen);
        int bytesRemoved = iCopyStart - iPos;
        if (bytesRemoved > 0) {
            // The content moves left by bytesRemoved. For example, a message length of 40
            // re-encodes to one byte, so the content shifts two bytes left.
            System.arraycopy(cbBuffer, iCopyStart, cbBuffer, iPos, iCopyLen);

            // The outer sequence header at offset 0 is rewritten with the reduced total, excluding
            // its own four header bytes.
            encodeMaxSequence(cbBuffer, 0, iPos + iCopyLen - 4);

            int iNewLen = iPos + iCopyLen;
            encodeMaxSequence(cbBuffer, 0, iNewLen - 4);
        }
        return bytesRemoved;
    }
}
