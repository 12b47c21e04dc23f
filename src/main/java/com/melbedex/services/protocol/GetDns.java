/*
 * Asks a host over TCP for the host names of a list of IPv4 addresses and writes them into the
 * caller's HostNames array. getName sends a 48-byte header plus 4 bytes per address, taken from
 * four parallel arrays. It then reads a return code and, on success, one length-prefixed name per
 * entry, turned into characters with Decode.BackEBCDIC. It returns the host's return code, or -1
 * when the host is unknown or I/O fails.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
  * This class implements the NPMRQ2 Get Name From IP information Command.<P>
  *
  */

public class GetDns {

    public GetDns() {
    } // } GetDns() - constructor

    public static int getName(String hostToDo, short PortIn, short numAddresses, int[] AField1,
                           int[] AField2, int[] AField3, int[] AField4, String[] HostNames) {

        InetAddress iAddr = null;
        Socket echoSocket = null;
        InputStream datain = null;
        int ReturnCode = 0;
        try {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int PCode1 = 0xFE;
            int PCode2 = 0xFE;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            short CommandCode = 0x0090;
            String UserID = "        ";
            String Password = "12345678";
            String Reserved = "1234567890123456";

        //
        // Command Header
        //
        // SockHeader
            byte SequenceNum1 = 0;         // SEQUENCE Number
            byte SequenceNum2 = 0;
            byte SequenceNum3 = 0;
            byte SequenceNum4 = 0;
            short UDPPort = PortIn;        // UDP Port
            // 46 header bytes, 4 per address and the 2-byte count, so 2 addresses give 56. The
            // short cast keeps only 16 bits.
            short DataTemp = (short)(46 + (numAddresses * 4) + 2);
            short DataLength = DataTemp;   // Length of Command and data

            dOut.write(SequenceNum1);      // Sequence Number
            dOut.write(SequenceNum2);
            dOut.write(SequenceNum3);
            dOut.write(SequenceNum4);
            dOut.writeShort(UDPPort);      // AP port
            dOut.writeShort(DataLength);

        // Npm Header
            dOut.write(PCode1);      // Number one. Part of hardcoded 254 254 03 17.
            dOut.write(PCode2);      // Number two. Part of hardcoded 254 254 03 17.
            dOut.write(PCode3);      // Number three. Part of hardcoded 254 254 03 17.
            dOut.write(PCode4);      // Number four. Part of hardcoded 254 254 03 17.

            dOut.writeShort(CommandCode); // Command code 
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeBytes(Reserved);

            // Each AField array must hold at least numAddresses values; write sends only the low 8
            // bits of each.
            dOut.writeShort(numAddresses);
            //
            // End of Header
            //
            // Put in the Address data
            for (int t = 0; t < numAddresses; t++) {
                dOut.write(AField1[t]);
                dOut.write(AField2[t]);
                dOut.write(AField3[t]);
                dOut.write(AField4[t]);
            } // } for

            dOut.flush();

            int NoEntries = 0;
        // Read the results
            DataInputStream input = new DataInputStream
                                                       (echoSocket.getInputStream());
            short RC = input.readShort(); // Return Code.
            short Reason = input.readShort();
            ReturnCode = RC;
            // A non-zero code carries no count, so NoEntries stays 0 and no names are read.
            if (RC == 0) {
                short CommWarning = input.readShort();
                int CommError = input.readInt();
                short NoEntriesIn = input.readShort();
                NoEntries = NoEntriesIn;
            } // } if
            int t = 0;
            // Names are paired with addresses by position, so the t-th reply entry is taken to
            // belong to the t-th address sent. HostNames and the AField arrays must hold at least
            // NoEntries elements.
            while (t < NoEntries) {
                int hostLength = input.readUnsignedByte();  //get host length
                String Str1 = "";
                String HostName = "";
                for (int p = 0; p < hostLength; p++) {
                    int CmdByte1 = input.readUnsignedByte();  //get read CmdByte1
                    Str1 = Decode.BackEBCDIC(CmdByte1);
                    HostName = HostName + Str1;
                    // Prints the name built so far after each byte to standard output.
                    System.out.println(HostName);
                } // } for
                if (hostLength == 0) {
                    HostName = "" + AField1[t] + "." + AField2[t] + "." + AField3[t] + "." + AField4[t];
                } else {
                    HostName = HostName.toUpperCase();
                } // } if
                HostNames[t] = HostName;
                t++;
            } // } while
            input.close();
            echoSocket.close();
        } catch (UnknownHostException e) {
            // Only these two exceptions are caught. Others, such as an index outside the arrays,
            // propagate, but finally still closes the socket.
            ReturnCode = -1;
        } catch (IOException e) {
            ReturnCode = -1;
        } finally {
            if (echoSocket != null) {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        } // } try
        // 0 means success. A positive value is the host's error code, and in that case HostNames
        // is left untouched.
        return ReturnCode;
    } // } getName()

} // } class GetDns
