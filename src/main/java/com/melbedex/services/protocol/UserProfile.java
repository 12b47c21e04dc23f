package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The user profiles that the host keeps: a value stored under a key, e.g. the
 * sessions of a browser's address or the graph options of a user.
 */
public class UserProfile
{
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    static final short GETCODE = 0x0a;      //"get profile"
    static final short DEFINECODE = 0x0e;   //"define profile"
    static final short DELETECODE = 0x10;   //"delete profile"
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
     * Gets the profile stored under a key.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param key  The key of the profile
     * @param profile  The value is appended to it; nothing if there is no such key.
     * @return true if an error occurs.
     */
    public static boolean getProfile(String host, short portNum, String key,
                                     StringBuffer profile)
    {
        StringBuffer errors = new StringBuffer();
        return doProfile(host, portNum, GETCODE, key, null, profile, errors);
    }

    /**
     * Stores a profile under a key.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param key  The key of the profile
     * @param value  The profile
     * @param errors  The error message is appended to it.
     * @return true if an error occurs.
     */
    public static boolean defineProfile(String host, short portNum, String key,
                                        String value, StringBuffer errors)
    {
        return doProfile(host, portNum, DEFINECODE, key, value, null, errors);
    }

    /**
     * Deletes the profile stored under a key; a key that is not there is no error.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param key  The key of the profile
     * @param errors  The error message is appended to it.
     * @return true if an error occurs.
     */
    public static boolean deleteProfile(String host, short portNum, String key,
                                        StringBuffer errors)
    {
        return doProfile(host, portNum, DELETECODE, key, null, null, errors);
    }

    private static boolean doProfile(String host, short portNum, short commandCode,
                                     String key, String value,
                                     StringBuffer profile, StringBuffer errors)
    {
        DataInputStream input = null;
        DataOutputStream output = null;
        Socket socket = null;
        String[] Errors = new String[2];
        boolean gotError = false;

        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            byte[] valueBytes = new byte[0];
            int DataTemp = 48 + keyBytes.length;
            if (value != null) {
                valueBytes = value.getBytes("UTF-8");
                DataTemp = DataTemp + 2 + valueBytes.length;
            }

            InetAddress iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);

            OutputStream rawOut = socket.getOutputStream();
            output = new DataOutputStream(new BufferedOutputStream(rawOut));

            output.write(0);
            output.write(0);
            output.write(0);
            output.write(0);
            output.writeShort(portNum);
            output.writeShort(DataTemp);
            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);
            output.writeShort(commandCode);
            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);
            output.writeShort(keyBytes.length);
            output.write(keyBytes);
            if (value != null) {
                output.writeShort(valueBytes.length);
                output.write(valueBytes);
            }

            output.flush();

            // Read Host Reply
            input = new DataInputStream(socket.getInputStream());

            short RC = input.readShort();
            short Reason = input.readShort();

            if (RC == 0 && commandCode == GETCODE) {
                // skip filler fields
                input.skipBytes(6);
                byte[] profileBytes = new byte[input.readShort()];
                input.readFully(profileBytes);
                profile.append(new String(profileBytes, "UTF-8"));
            } else if (RC == 17 && Reason == 5 && commandCode != DEFINECODE) {
                // no such key: an empty profile
            } else if (RC != 0 && commandCode == DEFINECODE) {
                CErrors.defineProfileError(Errors, key, RC, Reason);
                gotError = true;
            } else if (RC != 0) {
                CErrors.commandError(Errors, key, RC, Reason);
                gotError = true;
            }
            CFunctions.closeStream(input, output, socket);
        } catch (UnknownHostException uhe) {
            CErrors.unknownHostError(Errors, host, portNum);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        } catch (IOException ioe) {
            CErrors.IOError(Errors, host, portNum);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        }

        if (gotError) {
            // the rest of an error table whose first cell holds the error image
            errors.append("<td><big><big><b>" + Errors[0] + "</b></big></big></td></tr></table>");
            errors.append("</td></tr><tr><td align=center colspan=2>");
            errors.append("<table cellspacing=0 cellpadding=3 border=0><tr>");
            errors.append("<td align=left><b>" + Errors[1] + "</b></td></tr></table>");
            errors.append("</td></tr></table>");
        }
        return gotError;
    }
}
