/*
 * Sends a TCP request asking a host to stop monitoring a list of IPv4 addresses, then reads back
 * the addresses it still monitors. The single static method builds the binary message with
 * DataOutputStream, flushes it, and parses the reply from the same socket. The message is an
 * 8-byte socket header, a 38-byte command header, a 2-byte count and 4 bytes per address. Failures
 * go through CErrors into the caller's errors array and make the method return true.
 */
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
import java.util.Vector;

/**
  * This class implements the NPMC2S Stop Monitoring Resources Command.<P>
  *
  */
public class Command_c {

    static final int PCODE1 = 0XFE, // 254
                     PCODE2 = 0XFE, // 254
                     PCODE3 = 0X03, // 3
                     PCODE4 = 0X11; // 17

    static final short COMMANDCODE = 0x000C; // 12

    static final String 
                    USERID = "12345678",
                    PASSWORD = "12345678",
                    RESERVED = "1234567890123456";

    public Command_c() {
    } // } Command_c();

    /** 
     * Stop Monitoring Resources.<P>
     *   
     * Sends a list of IP addresses to the host to no longer be monitored.<P>
     */
    public static boolean stopMonitorResources(String host, short portNum,
                              Vector resourcesVec, Vector remainingResources,
                              String[] errors) {
        final int numResources = resourcesVec.size();
        boolean gotError = false;
        Socket echoSocket = null;
        InetAddress iAddr = null;
        // B1 starts at zero, is written as the four sequence bytes, and is then reused to hold
        // each address byte.
        int B1 = 0;
        try {
            iAddr = InetAddress.getByName(host);
            echoSocket = new Socket(iAddr, portNum);
            OutputStream rawOut = echoSocket.getOutputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);

            // The length counts the whole message: 8 header bytes, 38 command bytes and the 2-byte
            // count make 48, plus 4 per address, so 3 addresses give 60. The short cast keeps only
            // 16 bits, so the value is right only up to 8179 addresses.
            short dataLength = (short) (48 + (numResources * 4));
            dOut.write(B1);
            dOut.write(B1);
            dOut.write(B1);
            dOut.write(B1);
            dOut.writeShort(portNum);
            dOut.writeShort(dataLength);
            dOut.write(PCODE1);
            dOut.write(PCODE2);
            dOut.write(PCODE3);
            dOut.write(PCODE4);
            dOut.writeShort(COMMANDCODE);
            dOut.writeBytes(USERID);
            dOut.writeBytes(PASSWORD);
            dOut.writeBytes(RESERVED);
            // writeShort sends only the low 16 bits of the count, the same range that dataLength
            // allows.
            dOut.writeShort(numResources);

            String currentIpAddr = null;
            for (int i = 0; i < numResources; i++) {
                currentIpAddr = resourcesVec.elementAt(i).toString();
                // pack the IP address
                B1 = CFunctions.parseAddressField1(currentIpAddr);
                dOut.write(B1);
                B1 = CFunctions.parseAddressField2(currentIpAddr);
                dOut.write(B1);
                B1 = CFunctions.parseAddressField3(currentIpAddr);
                dOut.write(B1);
                B1 = CFunctions.parseAddressField4(currentIpAddr);
                dOut.write(B1);
            } // } for

            // Every write so far went into the BufferedOutputStream, so nothing reaches the host
            // until this flush. Without it the read below would wait for a reply to a request that
            // was never sent.
            dOut.flush();

            // Read the results
            DataInputStream input = new DataInputStream
                                                       (echoSocket.getInputStream());
            // Each leading reply field is read in order so that the entry count lands at the right
            // offset.
            short RC = input.readShort();  // Return Code
            short REASON = input.readShort(); // Reason
            short CommWarning = input.readShort(); // Comm Warning
            int NoEntries = input.readInt();

            // Read the IP addresses still being monitored
            NoEntries = input.readShort();
            if (NoEntries > 0) {
                for (int i = 0; i < NoEntries; i++) {
                    int AIn1 = input.readUnsignedByte();
                    int AIn2 = input.readUnsignedByte();
                    int AIn3 = input.readUnsignedByte();
                    int AIn4 = input.readUnsignedByte();
                    short RCIn = input.readShort(); // Return Code
                    if (RCIn == 2) {
                        remainingResources.addElement("" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4);
                    } // } if
                } // } for
            } // } if
            input.close();
            echoSocket.close();
        } catch (UnknownHostException e) {
            CErrors.unknownHostError(errors, host, portNum);
            gotError = true;
        } catch (IOException e) {
            CErrors.IOError(errors, host, portNum);
            gotError = true;
        } catch (Exception e) {
            CErrors.unknownError(errors);
            gotError = true;
        } finally {
            // Closing an already closed socket has no effect, so this covers every exit path,
            // including exceptions thrown before the close in the try block.
            if (echoSocket != null) {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        } // } try
        // true means an error message was recorded in errors; false means the exchange completed.
        return gotError;
    } // } stopMonitorResources
} // } class Command_c
