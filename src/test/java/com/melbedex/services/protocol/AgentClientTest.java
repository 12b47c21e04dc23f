package com.melbedex.services.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melbedex.util.Decode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The agent client classes of the logon, user, profile and MVS pages, each against a one-shot
 * agent that answers with the layouts that the README lists for them.
 */
public class AgentClientTest {

    private byte[] request;

    /** Answers one request with the 10-byte header (RC, reason) and the body; returns the port. */
    private short answerOnce(final int rc, final int reason, final byte[] body) throws Exception {
        final ServerSocket server = listen();
        new Thread() {
            public void run() {
                try (ServerSocket s = server; Socket socket = s.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] head = new byte[8];
                    in.readFully(head);
                    byte[] all = new byte[((head[6] & 0xff) << 8) | (head[7] & 0xff)];
                    System.arraycopy(head, 0, all, 0, 8);
                    in.readFully(all, 8, all.length - 8);
                    request = all;
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeShort(rc);
                    out.writeShort(reason);
                    out.write(new byte[6]);
                    out.write(body);
                    out.flush();
                    while (in.read() != -1) {
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        return (short) server.getLocalPort();
    }

    /** The clients take the port as a short: listen on the first free one from 5102 up. */
    private static ServerSocket listen() throws Exception {
        for (int port = 5102; ; port++) {
            try {
                return new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
            }
        }
    }

    private static short freePort() throws Exception {
        try (ServerSocket s = listen()) {
            return (short) s.getLocalPort();
        }
    }

    @Test
    public void userListsComeBackWithClearPasswords() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeShort(2);
        Decode.writeToHost(body, "MASTER", 8);
        Decode.writeEBytes(body, "secret1", 16);
        Decode.writeToHost(body, "OPER2", 8);
        Decode.writeEBytes(body, "Pw", 16);
        short port = answerOnce(0, 0, bytes.toByteArray());
        String[] ids = new String[2000];
        String[] passwords = new String[2000];

        int n = GetUserId.getUserIDList("127.0.0.1", port, (short) 3, ids, passwords);

        assertEquals(2, n);
        assertEquals("MASTER", ids[0]);
        assertEquals("secret1", passwords[0]);
        assertEquals("OPER2", ids[1]);
        assertEquals("Pw", passwords[1]);
        assertEquals(48, request.length);
        assertEquals(0x07, request[13]);
        assertEquals(3, request[47]);
    }

    @Test
    public void userListIsEmptyOnAnError() throws Exception {
        short port = answerOnce(17, 5, new byte[0]);

        assertEquals(0, GetUserId.getUserIDList("127.0.0.1", port, (short) 1, new String[2000], new String[2000]));
    }

    @Test
    public void safOptionIsZeroWithoutAnAgentOrAboveTwo() throws Exception {
        assertEquals(0, GetSAFOption.getOption("127.0.0.1", freePort(), 25));
        assertEquals(0, GetSAFOption.getOption("127.0.0.1", answerOnce(0, 0, new byte[] {0, 3}), 25));

        assertEquals(2, GetSAFOption.getOption("127.0.0.1", answerOnce(0, 0, new byte[] {0, 2}), 25));
        assertEquals(46, request.length);
        assertEquals(25, request[13]);
    }

    @Test
    public void addedUserCarriesItsEncryptedPassword() throws Exception {
        short port = answerOnce(0, 0, new byte[0]);

        assertEquals(0, UIdFunctions.doAdd("127.0.0.1", port, (short) 2, "NEWUSER", "pass"));

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(expected);
        body.writeShort(2);
        Decode.writeToHost(body, "NEWUSER", 8);
        Decode.writeEBytes(body, "pass", 16);
        assertEquals(72, request.length);
        assertEquals(0x08, request[13]);
        assertArrayEquals(expected.toByteArray(), java.util.Arrays.copyOfRange(request, 46, 72));
    }

    @Test
    public void deleteReturnsTheHostsCodeAndAnErrorWithoutAgent() throws Exception {
        short port = answerOnce(12, 1, new byte[0]);

        assertEquals(12, UIdFunctions.dodelete("127.0.0.1", port, (short) 1, new String[] {"A", "B", "C"}, 2));
        assertEquals(50 + 16, request.length);
        assertEquals(0x09, request[13]);
        assertEquals(2, request[49]);

        assertEquals(true, UIdFunctions.doAdd("127.0.0.1", freePort(), (short) 1, "X", "Y") > 0);
    }

    @Test
    public void missingProfileIsEmptyAndNoError() throws Exception {
        short port = answerOnce(17, 5, new byte[] {0, 0});
        StringBuffer profile = new StringBuffer();

        assertEquals(false, UserProfile.getProfile("127.0.0.1", port, "10.1.2.3", profile));
        assertEquals("", profile.toString());
        assertEquals(46 + 2 + 8, request.length);
        assertEquals(0x0A, request[13]);
    }

    @Test
    public void profileIsStoredAndReadAsUtf8() throws Exception {
        short port = answerOnce(0, 0, new byte[0]);

        assertEquals(false, UserProfile.defineProfile("127.0.0.1", port, "USER.1.2", "Bar%\u00e9", new StringBuffer()));
        assertEquals(46 + 2 + 8 + 2 + 6, request.length);
        assertEquals(0x0E, request[13]);
        assertEquals("Bar%\u00e9", new String(request, 58, 6, "UTF-8"));

        port = answerOnce(0, 0, new byte[] {0, 6, 'B', 'a', 'r', '%', (byte) 0xc3, (byte) 0xa9});
        StringBuffer profile = new StringBuffer();
        assertEquals(false, UserProfile.getProfile("127.0.0.1", port, "USER.1.2", profile));
        assertEquals("Bar%\u00e9", profile.toString());
    }

    @Test
    public void mvsAnswerLinesMakeThePage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeShort(2);
        body.writeShort(8);
        Decode.writeToHost(body, "EZZ7853I", 8);
        body.writeShort(4);
        Decode.writeToHost(body, "AREA", 4);
        short port = answerOnce(0, 0, bytes.toByteArray());
        StringBuffer page = new StringBuffer();

        assertEquals(false, MvsToHost.getFromHost("127.0.0.1", port, "D OMVS", page, new String[2]));
        assertEquals("EZZ7853I<br>AREA<br>", page.toString());
        assertEquals(48 + 6, request.length);
        assertEquals(0x1B, request[13]);
    }

    @Test
    public void udpPortsOfTheWorkloadKeepTheirListenerPort() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeShort(1);
        body.writeInt(0);
        body.writeInt(0);
        Decode.writeToHost(body, "NAMED", 8);
        body.writeShort(2);
        int[][] ports = {{53, 0, 1}, {161, 1, 0}};  // port, sessions, listening
        for (int i = 0; i < ports.length; i++) {
            body.writeShort(ports[i][0]);
            body.writeInt(0);
            body.writeInt(0);
            body.writeShort(ports[i][1]);
            body.writeShort(0);
            body.writeShort(ports[i][2]);
            body.writeShort(1);
        }
        short port = answerOnce(0, 0, bytes.toByteArray());
        double[] totals = new double[10];
        java.util.Vector listeners = new java.util.Vector();
        java.util.Vector[] v = new java.util.Vector[11];
        for (int i = 0; i < v.length; i++) {
            v[i] = new java.util.Vector();
        }

        assertEquals(1, Command_117.getWorkLoad(totals, new boolean[5], v[0], v[1], v[2], v[3], v[4], listeners,
                v[5], v[6], v[7], v[8], v[9], v[10], new float[5], new float[5], "127.0.0.1", port, new short[2]));
        assertEquals("[53]", listeners.toString());
        assertEquals(0, totals[0], 0);
    }

    @Test(timeout = 10000)
    public void deletedResourcesCountOnlyTheAddressesSent() throws Exception {
        short port = answerOnce(0, 0, new byte[0]);
        java.util.Vector monitored = new java.util.Vector();
        monitored.addElement("10.1.1.2");
        monitored.addElement("10.1.1.3");
        java.util.Vector remaining = new java.util.Vector();
        remaining.addElement("10.1.1.3");
        java.util.Vector resources = new java.util.Vector();
        resources.addElement("10.1.1.1");

        assertEquals(false, Command_5.deleteResources("127.0.0.1", port, resources, monitored, remaining, new String[2]));
        assertEquals(48 + 8, request.length);
        assertEquals(2, request[47]);
        assertArrayEquals(new byte[] {10, 1, 1, 1, 10, 1, 1, 2}, java.util.Arrays.copyOfRange(request, 48, 56));
    }

    @Test(timeout = 10000)
    public void alertsBeyondTheFirst500CountTheRowsShown() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeShort(1000);
        body.writeInt(0);
        body.writeInt(Integer.MAX_VALUE);
        for (int i = 0; i < 1000; i++) {
            body.writeShort(100);
            body.write(new byte[] {10, 7, 0});
            Decode.writeToHost(body, "TCPIP", 8);
            body.writeInt(4000);
            body.writeInt(0);
        }
        java.util.Vector rows = new java.util.Vector();

        assertEquals(500, Command_121.getBufferAlertDetail("127.0.0.1", answerOnce(0, 0, bytes.toByteArray()), rows,
                10, 15, 15, 1, "Current"));
        assertEquals(500, rows.size());

        bytes.reset();
        body.writeShort(1000);
        for (int i = 0; i < 1000; i++) {
            body.writeShort(2024);
            body.writeShort(100);
            body.write(new byte[] {10, 7, 0, 1});
            Decode.writeToHost(body, "OSA1", 16);
            Decode.writeToHost(body, "LINK" + i, 16);
            body.writeShort(8);
            body.writeShort(0);
        }
        rows = new java.util.Vector();

        assertEquals(500, Command_125.getAlertDetail("127.0.0.1", answerOnce(0, 0, bytes.toByteArray()), rows,
                10, 15, 15, 3, "Current"));
        assertEquals("LINK999", ((String[]) rows.lastElement())[4].trim());
    }

    @Test(timeout = 10000)
    public void devicesNotAvailableAndErrorsReachTheCaller() throws Exception {
        String[] lines = {"EZZ2350I MVS TCP/IP NETSTAT CS V1R13",
            "EZZ2760I DevName: OSA2E00 DevType: IPAQENET DevNum: 2E00",
            "EZZ2762I LnkName: OSA1LNK LnkType: IPAQENET Status: Ready",
            "EZZ2763I QueSize: 0 BytesIn: 9200000 BytesOut: 7400000",
            "EZZ2764I DestAddr: 10.1.0.9 ",
            "EZZ2760I DevName: IUTIQDIO DevType: MPCPTP DevNum: 2F00",
            "EZZ2762I LnkName: EELINK LnkType: MPCPTP Status: Inactive",
            "EZZ2763I QueSize: 0 BytesIn: 1500000 BytesOut: 1100000",
            "EZZ2764I DestAddr: 10.2.0.9 "};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeShort(lines.length);
        for (int i = 0; i < lines.length; i++) {
            body.writeShort(lines[i].length());
            Decode.writeToHost(body, lines[i], lines[i].length());
        }
        String[][] a = new String[10][5];
        int[] notAvailable = new int[1];
        String[] errors = new String[2];

        assertEquals(2, new GetDevice().getList("127.0.0.1", answerOnce(0, 0, bytes.toByteArray()), a[0], a[1],
                a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], notAvailable, errors));
        assertEquals(1, notAvailable[0]);
        assertEquals("EELINK", a[3][1]);
        assertEquals(null, errors[0]);

        com.melbedex.util.CErrors.init();  // as the console's logon does: the messages come from its bundle
        assertEquals(-1, new GetDevice().getList("127.0.0.1", freePort(), a[0], a[1], a[2], a[3], a[4], a[5],
                a[6], a[7], a[8], a[9], notAvailable, errors));
        assertEquals(true, errors[0] != null);
    }
}
