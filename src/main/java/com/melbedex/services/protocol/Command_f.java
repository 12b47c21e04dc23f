/*
 * Asks a monitoring host over TCP which IPv4 addresses it monitors and matches the reply against
 * the caller's parallel address and name arrays. Both static methods send the same fixed 46-byte
 * request with command code 15 and no data, and parse the same reply: a return code and reason,
 * then on success a count and 8 bytes per entry. getMonitoredResources copies matched addresses,
 * names and alert thresholds into vectors, while getUnMonitoredResources only nulls the matches,
 * so the entries left over are the unmonitored ones. Both change the caller's arrays and return
 * the number matched or a negative error code.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
  * This class implements the NPMS2C Get IP information Command.<P>
  *
  */

public class Command_f {

    static final int PCODE1 = 0XFE, // 254
                     PCODE2 = 0XFE, // 254
                     PCODE3 = 0X03, // 3
                     PCODE4 = 0X11; // 17

    /**
     * 46 is the whole request: the 8-byte socket header, 4 protocol bytes, the 2-byte command code
     * and the 8-, 8- and 16-byte text fields.
     */
    static final int DATALEN = 0X002E; // 46
    static final short COMMANDCODE = 0x000F; // 15

    static final String USERID = "12345678",
                        PASSWORD = "12345678",
                        RESERVED = "1234567890123456";

    public Command_f() {
    } // } Command_f()

    /** 
     * Get Resources.<P>
     *   
     * Returns resources which the ECIPMON process is currently monitoring.<P>
     */
    public static int getMonitoredResources(String host, short portNum, Vector serverAddrVec,
                                     Vector serverNameVec, Vector alertThresholdVec,
                                     Object[] serverAddrArr, Object[] serverNameArr) {
        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;
        // noEntries first holds the reply's entry count and is overwritten with a negative code on
        // failure: -15 when nothing is monitored, -2 for an unknown host, -4 for an I/O error and
        // -2147483647 for any other failure.
        int noEntries = 0;
        int numMonitored = 0;
        try {
            iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);
            BufferedOutputStream buffOut = new BufferedOutputStream(socket.getOutputStream());
            output = new DataOutputStream(buffOut);
            output.write(0x00);
            output.write(0x00);
            output.write(0x00);
            output.write(0x00);
            output.writeShort(portNum);
            output.writeShort(DATALEN);
            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);
            output.writeShort(COMMANDCODE);
            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);
            // The flush pushes the buffered request out before the reply is awaited.
            output.flush();
            // Read the results
            input = new DataInputStream(socket.getInputStream());
            short rc = input.readShort(); //Return code
            short reason = input.readShort();
            // Only a zero code is followed by the warning, error and count fields. A negative rc,
            // or rc 0x11 with another reason, leaves noEntries at 0, so no entries are read and
            // the method returns 0.
            if (rc == 0) { // No error
                short warning = input.readShort();
                int commError = input.readInt();
                noEntries = input.readShort();
            } else if (rc == 0x0011) {  // one or more statements formed incorrectly or not at all
                if (reason == 0x0005) { // No resources are being monitored
                    noEntries = -15;
                } // } if
            } else if (rc > 0) {
                // Any other positive return code becomes the generic failure value.
                noEntries = -2147483647;
            } // } if
            if (noEntries > 0) {
                String currentIpAddr = null;
                boolean gotName = false;
                for (int i=0; i < noEntries; i++) {
                    int a1 = input.readUnsignedByte();
                    int a2 = input.readUnsignedByte();
                    int a3 = input.readUnsignedByte();
                    int a4 = input.readUnsignedByte();
                    currentIpAddr = String.valueOf(a1) + "." + String.valueOf(a2) +
                                    "." + String.valueOf(a3) + "." + String.valueOf(a4);
                    for (int j=0; j < serverAddrArr.length; j++) {
                        if ((serverAddrArr[j] != null) && (serverAddrArr[j].toString().compareTo(currentIpAddr) == 0)) {
                            serverAddrVec.addElement(currentIpAddr);
                            serverNameVec.addElement(serverNameArr[j]);
                            numMonitored++;
                            // Set array to null to speed up search
                            serverAddrArr[j] = null;
                            serverNameArr[j] = null;
                            gotName = true;
                            break;
                        } // } if
                    } // } for
                    // Each entry carries two threshold shorts after the address. They are read on
                    // a match and skipped otherwise, so the next entry starts at the right byte;
                    // with a null alertThresholdVec they are read and dropped.
                    if (gotName) {
                        short[] alertThresholdArr = new short[2];
                        alertThresholdArr[0] = input.readShort();
                        alertThresholdArr[1] = input.readShort();
                        if (alertThresholdVec != null)
                            alertThresholdVec.addElement(alertThresholdArr);
                        // Reset so the next entry's decision starts from no match.
                        gotName = false;
                    } else
                        input.skipBytes(4);
                } // } for (int i=0; i < noEntries; )
            } // } if (noEntries > 0)

            // closeStream runs on every path, including the catch blocks, where some of the three
            // objects may still be null.
            CFunctions.closeStream(input, output, socket);
        } catch (UnknownHostException e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -2;
        } catch (IOException e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -4;
        } catch (Exception e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -2147483647;
        } // } try
        // An error code is returned as it is. Otherwise the result counts matches, not reply
        // entries, so 5 entries with 3 matches return 3.
        if (noEntries <= 0) // one or more errors
            return noEntries;
        return numMonitored;
    } // } getMonitoredResources()

   /** 
     * Get UnMonitored Resources.<P>
     *   
     * Remove resources that the ECIPMON process is currently monitoring from the input arrays.
     * The matching elements of serverAddrArr and serverNameArr are set to null.
     * Note that serverNameArr must be at least as large as serverAddrArr. <P>
     */
    public static int getUnMonitoredResources(String host, short portNum, Object[] serverAddrArr,
                                     Object[] serverNameArr) {
        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;
        // The codes are the same as in getMonitoredResources, except that "nothing monitored" is
        // -10 here.
        int noEntries = 0;
        int numMonitored = 0;
        try {
            iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);
            BufferedOutputStream buffOut = new BufferedOutputStream(socket.getOutputStream());
            output = new DataOutputStream(buffOut);
            output.write(0x00);
            output.write(0x00);
            output.write(0x00);
            output.write(0x00);
            output.writeShort(portNum);
            output.writeShort(DATALEN);
            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);
            output.writeShort(COMMANDCODE);
            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);
            output.flush();
            // Read the results
            input = new DataInputStream(socket.getInputStream());
            short rc = input.readShort(); //Return code
            short reason = input.readShort();
            if (rc == 0) { // No error
                // Skips the 2-byte warning and 4-byte error field that come before the count.
                input.skipBytes(6);
                noEntries = input.readShort();
            } else if (rc == 0x0011) {  // one or more statements formed incorrectly or not at all
                if (reason == 0x0005) { // No resources are being monitored
                    noEntries = -10;
                } // } if
            } else if (rc > 0) {
                noEntries = -2147483647;
            } // } if

            if (noEntries > 0) {
                String currentIpAddr = null;
                for (int i=0; i < noEntries; i++) {
                    int a1 = input.readUnsignedByte();
                    int a2 = input.readUnsignedByte();
                    int a3 = input.readUnsignedByte();
                    int a4 = input.readUnsignedByte();
                    currentIpAddr = String.valueOf(a1) + "." + String.valueOf(a2) +
                                    "." + String.valueOf(a3) + "." + String.valueOf(a4);
                    // Matching slots in both arrays are nulled and counted, so whatever stays
                    // non-null afterwards is the unmonitored set. serverNameArr must be at least
                    // as long as serverAddrArr.
                    for (int j=0; j < serverAddrArr.length; j++) {
                        if ((serverAddrArr[j] != null) && (serverAddrArr[j].toString().compareTo(currentIpAddr) == 0)) {
                            // Set array to null to speed up search for next address
                            serverAddrArr[j] = null;
                            serverNameArr[j] = null;
                            numMonitored++;
                            break;
                        } // } if
                    } // } for
                    // Every entry's 4 threshold bytes are skipped, matched or not, to reach the
                    // next address.
                    input.skipBytes(4);
                } // } for (int i=0; i < noEntries; )
            } // } if (noEntries > 0)

            CFunctions.closeStream(input, output, socket);
        } catch (UnknownHostException e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -2;
        } catch (IOException e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -4;
        } catch (Exception e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -2147483647;
        } // } try
        // Returns the number of entries removed, e.g. 2 of 4 caller addresses monitored leave 2
        // non-null slots and return 2, or else the negative code.
        if (noEntries <= 0) // one or more errors
            return noEntries;
        return numMonitored;
    } // } getUnMonitoredResources()

} // } class Command_f
