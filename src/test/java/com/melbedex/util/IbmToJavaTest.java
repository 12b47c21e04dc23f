package com.melbedex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The IBM short hexadecimal floating point numbers that the agent sends for byte counters.
 */
public class IbmToJavaTest {

    @Test
    public void convertsKnownValues() {
        assertEquals(1.0f, IbmToJava.convertHex(0x41100000), 0f);
        assertEquals(-118.625f, IbmToJava.convertHex(0xC276A000), 0f);
        assertEquals(0.0f, IbmToJava.convertHex(0), 0f);
        assertEquals(0.1f, IbmToJava.convertHex(0x40199999), 1e-7f);
        assertEquals(1234567.0f, IbmToJava.convertHex(0x4612D687), 0f);
    }
}
