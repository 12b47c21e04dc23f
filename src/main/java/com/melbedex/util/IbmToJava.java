package com.melbedex.util;

/**
 * Converts the numbers that the host sends in IBM System/360 format
 * to the Java formats.
 */
public class IbmToJava {

    /**
     * Convert an IBM short hexadecimal floating point number to a float.
     * Bit 0 is the sign, bits 1-7 the exponent (a power of 16, excess 64)
     * and bits 8-31 the fraction, so that the value is
     * (fraction / 2**24) * 16**(exponent - 64).
     *
     * @param inHex
     *            the 32 bits as read from the host
     * @returns the value as a float
     */
    public static float convertHex(int inHex) {
        int fraction = inHex & 0x00ffffff;
        int exponent = (inHex >>> 24) & 0x7f;

        double value = (fraction / 16777216.0) * Math.pow(16, exponent - 64);

        if (inHex < 0) {
            value = -value;
        }

        return (float) value;
    }
}
