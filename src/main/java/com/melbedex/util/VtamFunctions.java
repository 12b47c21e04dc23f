package com.melbedex.util;

/**
 * VTAM Functions: the buffer pools of the VTAM history reports
 */
public class VtamFunctions {

    // The pools in the order the host numbers them (see SelectVtam)
    private static final String[] bufferNames = { "IOBuf", "BSBuf", "LPBuf",
            "XDBuf", "LFBuf", "CRPLBuf", "SFBuf", "SPBuf", "APBuf", "TIBuf",
            "CRA4", "CRA8" };

    /**
     * Translate a buffer number to a string
     *
     * @param Code
     *            the number of the buffer pool on the host
     * @returns the name of the buffer pool
     */
    public static String getBufferNameString(int Code) {
        String outString = "Unknown";

        if ((Code >= 0) && (Code < bufferNames.length)) {
            outString = bufferNames[Code];
        }

        return outString;
    }

    /**
     * Translate a buffer pool name to the number the host uses
     *
     * @param Name
     *            the name of the buffer pool
     * @returns the number of the buffer pool, 99 if the name is unknown
     */
    public static int getBufferNameInt(String Name) {
        int outInt = 99;

        for (int t = 0; t < bufferNames.length; t++) {
            if (bufferNames[t].equalsIgnoreCase(Name)) {
                outInt = t;
            }
        }

        return outInt;
    }
}
