/*
 * Maps buffer codes 0 to 9 to fixed name strings, and maps name strings back to those codes. A
 * static initializer runs once when the class loads. It creates a shared Hashtable and a
 * UtilityLocaleBundle built over that same table. getBufferNameString takes its fallback text from
 * the table and getBufferNameInt does all its comparisons through the bundle, so both depend on
 * that setup.
 */
package com.melbedex.util;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Firmware Csm Functions
 */
public class CsmFunctions {
    private static Hashtable resourceTable = null;
    private static UtilityLocaleBundle utilityLocaleBundle = null;

    private static Locale locale = null;

    static {
        resourceTable = new Hashtable();

        // The bundle is handed the same table object that getBufferNameString later reads the
        // "unknown" key from.
        utilityLocaleBundle = new UtilityLocaleBundle(CsmFunctions.resourceTable, "resources.com.melbedex.util.CsmFunctions");

        locale = utilityLocaleBundle.getLocale();
    }

    /**
     * Translate a buffer number to a string
     *
     * @param Code
     *            translates a number to the server string
     * @returns the string representation of the buffer
     */
    public static String getBufferNameString(int Code) {
        // This is the default for any code outside 0 to 9. Hashtable.get returns null when the
        // table has no "unknown" entry, so the result can be null. Example: code 12 matches no
        // branch below and returns this value.
        String outString = (String) resourceTable.get("unknown");

        if (Code == 0) {
            outString = "ECSA4K";
        }

        if (Code == 1) {
            outString = "ECSA16K";
        }

        if (Code == 2) {
            outString = "ECSA32K";
        }

        if (Code == 3) {
            outString = "ECSA60K";
        }

        if (Code == 4) {
            outString = "ECSA180K";
        }

        if (Code == 5) {
            outString = "DSP4K";
        }

        if (Code == 6) {
            outString = "DSP16K";
        }

        if (Code == 7) {
            outString = "DSP32K";
        }

        if (Code == 8) {
            outString = "DSP60K";
        }

        if (Code == 9) {
            outString = "DSP180K";
        }

        return outString;
    }

    /**
     * Translate a String name or PD value for a buffer
     *
     * @param Name
     *            translates a number to the PD value
     * @returns the integer representation of the buffer
     */
    public static int getBufferNameInt(String Name) {
        // 99 is returned when no name matches. A name matches when utilityLocaleBundle.compareTo
        // returns 0. Every test runs even after a match, so a later match would overwrite an
        // earlier one. The literals use a space and a lowercase k, for example "DSP 32k" yields 7.
        int outInt = 99;

        if (utilityLocaleBundle.compareTo(Name, "ECSA 4k") == 0) {
            outInt = 0;
        }

        if (utilityLocaleBundle.compareTo(Name, "ECSA 16k") == 0) {
            outInt = 1;
        }

        if (utilityLocaleBundle.compareTo(Name, "ECSA 32k") == 0) {
            outInt = 2;
        }

        if (utilityLocaleBundle.compareTo(Name, "ECSA 60k") == 0) {
            outInt = 3;
        }

        if (utilityLocaleBundle.compareTo(Name, "ECSA 180k") == 0) {
            outInt = 4;
        }

        if (utilityLocaleBundle.compareTo(Name, "DSP 4k") == 0) {
            outInt = 5;
        }

        if (utilityLocaleBundle.compareTo(Name, "DSP 16k") == 0) {
            outInt = 6;
        }

        if (utilityLocaleBundle.compareTo(Name, "DSP 32k") == 0) {
            outInt = 7;
        }

        if (utilityLocaleBundle.compareTo(Name, "DSP 60k") == 0) {
            outInt = 8;
        }

        if (utilityLocaleBundle.compareTo(Name, "DSP 180k") == 0) {
            outInt = 9;
        }

        return outInt;
    }

}
