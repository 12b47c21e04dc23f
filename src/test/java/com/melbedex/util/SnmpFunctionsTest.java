package com.melbedex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The SNMP values as the MIB pages show them (their decodeDate splits at "day"/"days").
 */
public class SnmpFunctionsTest {

    @Test
    public void timesReadAsDaysAndClock() {
        assertEquals("2 days 03:04:05", SnmpFunctions.convertTimerTics((2L * 86400 + 3 * 3600 + 4 * 60 + 5) * 100 + 99));
        assertEquals("1 day 00:00:59", SnmpFunctions.convertTimerSeconds(86459));
        assertEquals("0 days 10:00:00", SnmpFunctions.convertTimerSeconds(36000));
    }

    @Test
    public void octetsAsHexDigits() {
        assertEquals("0001", SnmpFunctions.decodeHexOctet("\u0000\u0001"));
        assertEquals("0A1B", SnmpFunctions.decodeHexOctet("\n\u001b"));
        assertEquals("&nbsp;", SnmpFunctions.decodeHexOctet(""));
    }
}
