/*
 * Stand-in for the melbedex agent that runs on the mainframe and commands its
 * TCP/IP stack; that host program cannot be had here. It speaks the agent's
 * wire protocol (the layouts that the console's client classes write and read)
 * over a small in-memory model, so that the console's own code can run.
 * Test code only: it is not shipped in the war.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=hostagent.HostAgent
 *            -Dexec.classpathScope=test -Dexec.args=5050
 *        (-Dexec.args="5050 1": logon through the SAF check, 0x2B, instead of the user lists)
 *
 * API for the handler files (package hostagent):
 *   HostAgent.Handler    void answer(Request rq, Reply rp, Model m) throws IOException
 *   agent.register(code, handler)   one line per code, e.g.
 *                          a.register(0x41, (rq, rp, m) -> { rp.ok().i16(0); ... });
 *                        a group of handlers is a class with
 *                          static void register(HostAgent a) { ... }
 *                        called from the constructor below (one line per group).
 *   Request              code, port, dataLength, raw; variant B fields span, startYear,
 *                        startDay, endYear, endDay, startHour, endHour; absolute readers
 *                        u8/u16/i16/i32/ip/ebcdic/ascii/password(off[, len]); sequential
 *                        readers from 46 (seek(off) moves): u8() i16() u16() i32() ip()
 *                        ebcdic(len) ascii(len) ebcdicText() utf8Text().
 *   Reply                header(rc, reason) (10 bytes: RC, reason, i16 0, i32), ok();
 *                        u8 i16 i32 zeros(n) ip(byte[]) bytes ebcdic(s, len) (Cp037, 0x40
 *                        padded) ascii(s, len) (0x20 padded) password(s, len) line(s)
 *                        (i16 len + EBCDIC) hfp(double) (IBM hex float); Reply.hfpBits.
 *   Model                hosts, users, resources (monitored, thresholds), profiles,
 *                        appls, conns, links, names (DNS), vtamNodes; lookups and
 *                        Model.ip/parseIp/dotted/same.
 * The handler runs with the model locked; the reply goes out in one write. A code
 * with no handler gets a full header (RC 0) and zero counts.
 */
package hostagent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;

public class HostAgent {

    public interface Handler {
        void answer(Request rq, Reply rp, Model m) throws IOException;
    }

    public final Model model;
    private final Hashtable handlers = new Hashtable();  // Integer code -> Handler
    private final ServerSocket server;
    public boolean verbose = false;

    /** binds the port on the loopback address; start() serves it */
    public HostAgent(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        model = new Model(server.getLocalPort());

        // handler groups, one line each
        LogonCodes.register(this);
        MasterCodes.register(this);
        TextCommands.register(this);
        RealTime.register(this);
        History.register(this);
        SessionLogs.register(this);
    }

    public void register(int code, Handler h) {
        handlers.put(Integer.valueOf(code), h);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** serves in a daemon thread, one more thread per connection */
    public HostAgent start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        }, "hostagent-conn");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "hostagent-" + getPort());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** the answer to one request (also usable without a socket) */
    public byte[] answer(Request rq) {
        Handler h = (Handler) handlers.get(Integer.valueOf(rq.code));
        Reply rp = new Reply();
        if (verbose) {
            System.out.println("hostagent: code 0x" + Integer.toHexString(rq.code) + ", "
                    + rq.raw.length + " bytes" + (h == null ? " (no handler)" : ""));
        }
        if (h == null) {
            return rp.ok().zeros(32).toByteArray();
        }
        try {
            synchronized (model) {
                h.answer(rq, rp, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rp = new Reply().header(8, 99).zeros(32);
        }
        return rp.toByteArray();
    }

    /**
     * Tolerant reader: at least 46 bytes, then up to DataLength with a short
     * timeout, then whatever else waits. After the reply, reads until the client
     * closes, so that no unread input turns the close into a reset.
     */
    void serve(Socket s) {
        try {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            if (read(in, req, buf, 46) < 46) {
                return;                           // a liveness probe, or garbage
            }
            byte[] head = req.toByteArray();
            int dl = ((head[6] & 0xFF) << 8) | (head[7] & 0xFF);
            s.setSoTimeout(300);
            try {
                read(in, req, buf, dl - 46);
                while (in.available() > 0) {
                    req.write(buf, 0, in.read(buf));
                }
            } catch (SocketTimeoutException e) {
                // declared more than it sent
            }
            byte[] reply = answer(new Request(req.toByteArray()));
            OutputStream out = s.getOutputStream();
            out.write(reply);
            out.flush();
            s.shutdownOutput();
            s.setSoTimeout(5000);
            while (in.read(buf) >= 0) {
                // drain until the client closes
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private static int read(InputStream in, ByteArrayOutputStream to, byte[] buf, int want)
            throws IOException {
        int got = 0;
        while (got < want) {
            int n = in.read(buf, 0, Math.min(buf.length, want - got));
            if (n < 0) {
                break;
            }
            to.write(buf, 0, n);
            got += n;
        }
        return got;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 5050;
        HostAgent a = new HostAgent(port);
        if (args.length > 1) {
            a.model.safOption = Integer.parseInt(args[1].trim());   // 1 or 2: logon through SAF
        }
        a.verbose = true;
        a.start();
        System.out.println("melbedex host agent stand-in listening on port " + a.getPort()
                + " (users: see README, Stand-ins)");
        Thread.currentThread().join();
    }
}
