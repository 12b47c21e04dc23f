package com.melbedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.After;
import org.junit.Test;

public class SessionProfileTest {

    /** the user profiles that the agent keeps, by key */
    private final Hashtable profiles = new Hashtable();
    private ServerSocket server;

    /**
     * Starts an agent that keeps the user profiles (get 0x0A, define 0x0E,
     * delete 0x10); returns its port.
     */
    private short startAgent() throws Exception {
        for (int port = 5101; server == null; port++) {
            try {
                server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
            }
        }
        new Thread() {
            public void run() {
                while (true) {
                    try (Socket socket = server.accept()) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        in.skipBytes(12);
                        short code = in.readShort();
                        in.skipBytes(32);
                        String key = new String(in.readNBytes(in.readShort()), "UTF-8");
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        if (code == 0x0e) {
                            profiles.put(key, new String(in.readNBytes(in.readShort()), "UTF-8"));
                        } else if (code == 0x10) {
                            profiles.remove(key);
                        }
                        byte[] value = ((String) profiles.getOrDefault(key, "")).getBytes("UTF-8");
                        out.writeShort(code == 0x0a && value.length == 0 ? 17 : 0);
                        out.writeShort(code == 0x0a && value.length == 0 ? 5 : 0);
                        out.write(new byte[6]);
                        out.writeShort(value.length);
                        out.write(value);
                        out.flush();
                    } catch (Exception e) {
                        // a client that has what it needs may close before the reply's end
                        if (server.isClosed()) {
                            return;
                        }
                    }
                }
            }
        }.start();
        return (short) server.getLocalPort();
    }

    @After
    public void stopAgent() throws Exception {
        server.close();
    }

    @Test
    public void sessionIsInTheUserProfileWhileTheProfileIsBound() throws Exception {
        short port = startAgent();
        Hashtable attributes = new Hashtable();
        attributes.put("HostName", "H");
        attributes.put("H-HostAddress", "127.0.0.1");
        attributes.put("H-Port", String.valueOf(port));
        HttpSession session = Fakes.session(attributes);
        HttpServletRequest req = Fakes.request(session);
        SessionProfile profile = new SessionProfile("127.0.0.1", "USER1");

        // no entry: the pages send the user to the logon
        assertTrue(CFunctions.gotUserIdNew("127.0.0.1", port, session, req));

        profile.valueBound(new HttpSessionBindingEvent(session, "ProfileStr", profile));
        assertEquals("USER1%S1%1000%", profiles.get("127.0.0.1"));
        assertFalse(CFunctions.gotUserIdNew("127.0.0.1", port, session, req));
        assertEquals("USER1", attributes.get("UserID"));

        profile.valueUnbound(new HttpSessionBindingEvent(session, "ProfileStr", profile));
        assertNull(profiles.get("127.0.0.1"));
        assertTrue(CFunctions.gotUserIdNew("127.0.0.1", port, session, req));
    }
}
