package com.melbedex.util;

/**
 * SNMP Functions: turn the values of SNMP variables into readable text
 */
public class SnmpFunctions {

    /**
     * Convert TimeTicks (hundredths of a second) to "N days HH:MM:SS"
     *
     * @param inTics
     *            the time in hundredths of a second
     * @returns the time as days, hours, minutes and seconds
     */
    public static String convertTimerTics(long inTics) {
        return convertTimerSeconds(inTics / 100);
    }

    /**
     * Convert seconds to "N days HH:MM:SS" ("1 day HH:MM:SS" for one day)
     *
     * @param inSeconds
     *            the time in seconds
     * @returns the time as days, hours, minutes and seconds
     */
    public static String convertTimerSeconds(long inSeconds) {
        long days = inSeconds / 86400;
        long hours = (inSeconds % 86400) / 3600;
        long minutes = (inSeconds % 3600) / 60;
        long seconds = inSeconds % 60;

        String outString = days + " days ";
        if (days == 1) {
            outString = "1 day ";
        }

        return outString + twoDigits(hours) + ":" + twoDigits(minutes) + ":"
                + twoDigits(seconds);
    }

    private static String twoDigits(long inNum) {
        if (inNum < 10) {
            return "0" + inNum;
        }
        return Long.toString(inNum);
    }

    /**
     * Convert a TruthValue (1 true, 2 false) to "TRUE" or "FALSE"
     *
     * @param inValue
     *            the value of the SNMP variable
     * @returns "TRUE", "FALSE" or the value itself if it is neither
     */
    public static String decodeBoolean(String inValue) {
        String outString = inValue;

        if ("1".equals(inValue)) {
            outString = "TRUE";
        } else if ("2".equals(inValue)) {
            outString = "FALSE";
        }

        return outString;
    }

    /**
     * Convert an octet string to its hexadecimal digits, two per octet
     *
     * @param inOctets
     *            the octet string as received
     * @returns the hexadecimal digits, "&nbsp;" if the string is empty
     */
    public static String decodeHexOctet(String inOctets) {
        if ((inOctets == null) || (inOctets.length() == 0)) {
            return "&nbsp;";
        }

        StringBuffer outString = new StringBuffer(inOctets.length() * 2);
        for (int t = 0; t < inOctets.length(); t++) {
            int octet = inOctets.charAt(t) & 0xff;
            if (octet < 16) {
                outString.append('0');
            }
            outString.append(Integer.toHexString(octet).toUpperCase());
        }

        return outString.toString();
    }
}
