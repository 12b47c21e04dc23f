/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the text commands (0x119 TSO NETSTAT/PING/TRACERTE, 0x1A VTAM,
 * 0x1B MVS displays), answered from the model in the IBM message style.
 */
package hostagent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class TextCommands {

    static final String[] STATES = {"Closed", "Listen", "SynSent", "SynRcvd", "Establsh", "FinWait1",
        "FinWait2", "ClosWait", "LastAck", "Closing", "TimeWait", "UDP"};

    static void register(HostAgent a) {
        // 0x119: i16 len, E(len) command -> i16 RC, i16 reason, i32, i32 n, n lines
        a.register(0x119, (rq, rp, m) -> {
            Vector lines = tso(rq.ebcdicText().trim(), m);
            rp.i16(0).i16(0).i32(0).i32(lines.size());
            for (Enumeration e = lines.elements(); e.hasMoreElements();) {
                String s = (String) e.nextElement();
                // lines of 18 bytes or fewer lose their start at the client
                rp.line(s.length() > 18 ? s : (s + "                   ").substring(0, 19));
            }
        });
        // 0x1A VTAM and 0x1B MVS: i16 len, E(len) -> header, i16 n, n lines
        a.register(0x1A, (rq, rp, m) -> lines(rp, vtam(rq.ebcdicText().trim(), m)));
        a.register(0x1B, (rq, rp, m) -> lines(rp, mvs(rq.ebcdicText().trim(), m)));
    }

    static void lines(Reply rp, Vector lines) {
        rp.ok().i16(lines.size());
        for (Enumeration e = lines.elements(); e.hasMoreElements();) {
            rp.line((String) e.nextElement());
        }
    }

    static String pad(String s, int n) {
        StringBuffer b = new StringBuffer(s);
        while (b.length() < n) {
            b.append(' ');
        }
        return b.toString();
    }

    static String hex8(int v) {
        String s = "0000000" + Integer.toHexString(v).toUpperCase();
        return s.substring(s.length() - 8);
    }

    static String time() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** the word after key= in an upper-case command, or "" */
    static String parm(String cmd, String key) {
        int i = cmd.indexOf(key + "=");
        if (i < 0) {
            return "";
        }
        String s = cmd.substring(i + key.length() + 1);
        int e = s.indexOf(',');
        return (e < 0 ? s : s.substring(0, e)).trim();
    }

    /** does the stand-in know this address (home, hosts, resources, peers, links)? */
    static boolean reachable(byte[] ip, Model m) {
        if ((ip[0] & 0xFF) == 127 || m.resource(ip) != null || m.names.get(Model.dotted(ip)) != null) {
            return true;
        }
        for (Enumeration e = m.hosts.elements(); e.hasMoreElements();) {
            if (Model.same(((Model.Host) e.nextElement()).ip, ip)) {
                return true;
            }
        }
        for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
            if (Model.same(((Model.Link) e.nextElement()).ip, ip)) {
                return true;
            }
        }
        return false;
    }

    /** an address or a name of the model (DNS names and resource names) */
    static byte[] resolve(String s, Model m) {
        byte[] ip = Model.parseIp(s);
        for (Enumeration e = m.names.keys(); ip == null && e.hasMoreElements();) {
            String k = (String) e.nextElement();
            if (((String) m.names.get(k)).equalsIgnoreCase(s)) {
                ip = Model.ip(k);
            }
        }
        for (Enumeration e = m.resources.elements(); ip == null && e.hasMoreElements();) {
            Model.Resource r = (Model.Resource) e.nextElement();
            if (r.name.equalsIgnoreCase(s)) {
                ip = r.ip;
            }
        }
        return ip;
    }

    static int number(String cmd, String key, int dflt) {
        String[] w = cmd.toUpperCase().split("\\s+");
        for (int i = 0; i + 1 < w.length; i++) {
            if (w[i].equals(key)) {
                try {
                    return Integer.parseInt(w[i + 1]);
                } catch (NumberFormatException e) {
                    return dflt;
                }
            }
        }
        return dflt;
    }

    // ---- TSO: NETSTAT, PING, TRACERTE ----
    static Vector tso(String cmd, Model m) {
        Vector out = new Vector();
        String[] w = cmd.split("[\\s(]+");
        String verb = w[0].toUpperCase();
        String arg = w.length > 1 ? w[1] : "";
        if (verb.equals("PING")) {
            byte[] ip = resolve(arg, m);
            if (ip == null) {
                out.addElement("EZA0459I Unknown host " + arg);
                return out;
            }
            int count = number(cmd, "COUNT", 1);
            out.addElement("EZA0458I Ping CS V1R13: Pinging host " + Model.dotted(ip)
                    + ". Use ATTN to interrupt.");
            Model.Resource r = m.resource(ip);
            for (int i = 1; i <= Math.max(count, 1); i++) {
                out.addElement(reachable(ip, m)
                        ? "EZA0463I PING: Ping #" + i + " response took "
                          + (r == null ? "0.001" : String.format("%.3f", r.responseTime / 1000.0)) + " seconds."
                        : "EZA0464I PING: Ping #" + i + " timed out");
            }
            return out;
        }
        if (verb.equals("TRACERTE")) {
            byte[] ip = resolve(arg, m);
            if (ip == null) {
                out.addElement("EZA0459I Unknown host " + arg);
                return out;
            }
            int max = number(cmd, "MAX", 8);
            out.addElement("Trace route to " + arg + " (" + Model.dotted(ip) + ")");
            if ((ip[0] & 0xFF) == 127) {
                out.addElement("  1   " + Model.dotted(ip) + " (" + Model.dotted(ip) + ")  0 ms  0 ms  0 ms");
            } else if (reachable(ip, m)) {
                byte[] gw = ((Model.Link) m.links.elementAt(0)).ip;
                out.addElement("  1   (" + Model.dotted(gw) + ")  1 ms  1 ms  1 ms");
                String n = m.name(ip);
                out.addElement("  2   " + (n.length() > 0 ? n : Model.dotted(ip)) + " (" + Model.dotted(ip)
                        + ")  3 ms  2 ms  3 ms");
            } else {
                for (int i = 1; i <= max; i++) {
                    out.addElement("  " + i + "   *  *  *");
                }
            }
            return out;
        }
        if (!verb.equals("NETSTAT")) {
            out.addElement("IKJ56500I COMMAND " + verb + " NOT FOUND");
            return out;
        }
        String opt = arg.toUpperCase();
        String rest = w.length > 2 ? w[2] : "";
        out.addElement("EZZ2350I MVS TCP/IP NETSTAT CS V1R13       TCPIP NAME: " + pad(m.stackName, 8)
                + "        " + time());
        if (opt.equals("DROP")) {
            Model.Conn c = null;
            try {
                c = m.conn(Integer.parseInt(rest.trim(), 16));
            } catch (NumberFormatException e) {
                // no such id
            }
            if (c == null) {
                out.addElement("EZZ2395I CONNECTION " + rest.toUpperCase() + " NOT FOUND");
            } else {
                m.conns.removeElement(c);
                out.addElement("EZZ0053I COMMAND NETSTAT DROP COMPLETED SUCCESSFULLY: CONNECTION "
                        + hex8(c.id) + " DROPPED");
            }
        } else if (opt.equals("SOCKETS")) {
            for (Enumeration e = m.appls.elements(); e.hasMoreElements();) {
                Model.Appl p = (Model.Appl) e.nextElement();
                boolean named = false;
                for (Enumeration f = m.conns.elements(); f.hasMoreElements();) {
                    Model.Conn c = (Model.Conn) f.nextElement();
                    if (c.appl.equals(p.name)) {
                        if (!named) {
                            out.addElement("EZZ2711I NAME: " + pad(p.name, 8) + "         SUBTASK: 00000000");
                            named = true;
                        }
                        out.addElement("EZZ2712I   TYPE: " + (c.state == 11 ? "DGRAM " : "STREAM") + "  LOCAL: "
                                + Model.dotted(c.local) + ".." + c.lport + " FOREIGN: "
                                + Model.dotted(c.foreign) + ".." + c.fport + " STATUS: "
                                + STATES[c.state].toUpperCase() + " CONN: " + hex8(c.id));
                    }
                }
            }
        } else if (opt.equals("HOME")) {
            out.addElement("EZZ2700I Home address list:");
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                out.addElement("EZZ2701I Address: " + pad(Model.dotted(l.ip), 16) + " Link: " + l.name);
            }
            out.addElement("EZZ2701I Address: 127.0.0.1        Link: LOOPBACK");
        } else if (opt.equals("ROUTE") || opt.equals("GATE")) {
            out.addElement("EZZ2755I Destination        Gateway         Flags    Refcnt     Interface");
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                byte[] net = (byte[]) l.ip.clone();
                net[3] = 0;
                out.addElement("EZZ2757I " + pad(Model.dotted(net) + "/24", 19) + pad("0.0.0.0", 16)
                        + "U        000000     " + l.name);
            }
            out.addElement("EZZ2757I 127.0.0.1/32       0.0.0.0         UH       000000     LOOPBACK");
        } else if (opt.equals("DEVLINKS")) {
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                out.addElement("EZZ2760I DevName: " + pad(l.lpuName, 16) + " DevType: " + l.type);
                out.addElement("EZZ2761I   DevStatus: " + (l.ready ? "Ready" : "Inactive") + "  LnkName: "
                        + l.name + "  LnkStatus: " + (l.ready ? "Ready" : "Inactive"));
                out.addElement("EZZ2762I   BytesIn: " + l.bytesIn + "  BytesOut: " + l.bytesOut);
            }
        } else if (opt.equals("ARP")) {
            byte[] ip = resolve(rest, m);
            if (ip == null || !reachable(ip, m)) {
                out.addElement("EZZ2785I No ARP cache entry for " + rest);
            } else {
                out.addElement("EZZ2780I Querying ARP cache for address " + Model.dotted(ip));
                out.addElement("EZZ2781I Link: " + ((Model.Link) m.links.elementAt(0)).name
                        + "   ETHERNET: 02005E" + hex8(ip[3] & 0xFF).substring(2));
            }
        } else if (opt.equals("UP")) {
            out.addElement("EZZ2500I Tcpip started at " + new SimpleDateFormat("MM/dd/yyyy").format(new Date())
                    + " 06:00:00");
        } else if (opt.equals("PORTLIST")) {
            out.addElement("EZZ2350I Port#  Prot  User      Flags");
            for (Enumeration e = m.appls.elements(); e.hasMoreElements();) {
                Model.Appl p = (Model.Appl) e.nextElement();
                out.addElement("EZZ2351I " + pad("" + p.port, 6) + " " + (p.udp ? "UDP" : "TCP") + "   "
                        + pad(p.name, 8) + "  DA");
            }
        } else if (opt.equals("CONFIG")) {
            out.addElement("EZZ2530I TCP Configuration Table: DefaultRcvBufSize: 00065536");
            out.addElement("EZZ2531I IP Configuration Table: Forwarding: Pkt  TimeToLive: 00064");
        } else if (opt.equals("HELP")) {
            out.addElement("EZZ2395I NETSTAT ALL ALLCONN ARP BYTEINFO CLIENTS CONFIG CONN DEVLINKS DROP"
                    + " GATE HOME PORTLIST ROUTE SOCKETS TCP TELNET UP");
        } else if (opt.equals("CLIENTS")) {
            for (Enumeration e = m.appls.elements(); e.hasMoreElements();) {
                Model.Appl p = (Model.Appl) e.nextElement();
                out.addElement("EZZ2720I Client Name: " + pad(p.name, 8) + "  Client Id: "
                        + hex8(p.port) + "  Port: " + p.port);
            }
        } else {
            // CONN, ALLCONN, ALL, BYTEINFO, TCP <job>, TELNET: the connection list
            boolean bytes = opt.startsWith("BYTE") || opt.equals("ALL");
            out.addElement("EZZ2585I User Id  Conn     Local Socket           Foreign Socket         State"
                    + (bytes ? "     BytesIn    BytesOut" : ""));
            out.addElement("EZZ2586I -------  ----     ------------           --------------         -----");
            int n = 0;
            for (Enumeration e = m.conns.elements(); e.hasMoreElements();) {
                Model.Conn c = (Model.Conn) e.nextElement();
                if ((opt.equals("TCP") && !c.appl.equalsIgnoreCase(rest))
                        || (opt.equals("TELNET") && c.lu.length() == 0)
                        || (c.state == 11 && !opt.equals("ALL") && !opt.equals("ALLCONN"))) {
                    continue;
                }
                n++;
                out.addElement("EZZ2587I " + pad(c.appl, 8) + " " + hex8(c.id) + " "
                        + pad(Model.dotted(c.local) + ".." + c.lport, 22) + " "
                        + pad(Model.dotted(c.foreign) + ".." + c.fport, 22) + " " + pad(STATES[c.state], 8)
                        + (bytes ? "  " + c.bytesIn + "  " + c.bytesOut : "")
                        + (c.lu.length() > 0 ? "  LU: " + c.lu : ""));
            }
            out.addElement("EZZ2365I " + n + " OF " + n + " RECORDS DISPLAYED");
        }
        return out;
    }

    // ---- VTAM: D NET, V NET, F NET, APING, RTPS, CSM, TRL ----
    static Vector vtam(String cmd, Model m) {
        Vector out = new Vector();
        String c = cmd.toUpperCase();
        String id = parm(c, "ID");
        if (!c.matches("[DVF] NET,.*")) {
            out.addElement("IST451I " + c + " COMMAND UNRECOGNIZED");
            return out;
        }
        String[] node = null;
        for (Enumeration e = m.vtamNodes.elements(); e.hasMoreElements();) {
            String[] n = (String[]) e.nextElement();
            if (n[0].equals(id)) {
                node = n;
            }
        }
        out.addElement("IST097I " + (c.charAt(0) == 'V' ? "VARY" : c.charAt(0) == 'F' ? "MODIFY" : "DISPLAY")
                + " ACCEPTED");
        if (c.startsWith("D NET,APING")) {
            if (node == null) {
                out.addElement("IST1489I APING FAILED: " + id + " NOT FOUND");
            } else {
                int iter = Math.max(1, Integer.parseInt("0" + parm(c, "ITER").replaceAll("\\D", "")));
                out.addElement("IST1490I DLU=" + m.sysName + "." + id + " SID=F6ABEEC3E0DAD4E2");
                for (int i = 1; i <= iter; i++) {
                    out.addElement("IST1493I ITERATION " + i + " RTT = 2 MS  SIZE = 100");
                }
                out.addElement("IST314I END");
            }
        } else if (c.startsWith("D NET,RTPS")) {
            out.addElement("IST1695I PU NAME  CP NAME          COS NAME  SWITCH CONGEST SETUP DEL");
            out.addElement("IST1696I CNR00004 NETA.SSCP2A      #INTER    NO     NO      NO    NO");
            out.addElement("IST314I END");
        } else if (c.startsWith("D NET,CSM")) {
            out.addElement("IVT5529I PROCESSING DISPLAY CSM COMMAND - OWNERID "
                    + (parm(c, "OWNERID").length() > 0 ? "= " + parm(c, "OWNERID") : "NOT SPECIFIED"));
            out.addElement("IVT5530I BUFFER BUFFER");
            out.addElement("IVT5531I SIZE   SOURCE            INUSE        FREE       TOTAL");
            out.addElement("IVT5532I ------------------------------------------------------");
            out.addElement("IVT5533I 4K     ECSA             256K        768K       1024K");
            out.addElement("IVT5533I 4K     DATA SPACE 31    512K       1536K       2048K");
            out.addElement("IVT5599I END");
        } else if (c.startsWith("D NET,BFRUSE")) {
            out.addElement("IST350I DISPLAY TYPE = BUFFER POOL DATA");
            out.addElement("IST632I BUFF BUFF   CURR   CURR    MAX    MAX  TIMES  EXP/CONT  EXP");
            out.addElement("IST633I ID   SIZE  TOTAL  AVAIL  TOTAL   USED   EXP  THRESHOLD INCR");
            out.addElement("IST634I IO00  404    210    198    210     20     0    16 / 15   70");
            out.addElement("IST634I LF00   96     64     60     64      6     0     8 / 7    64");
            out.addElement("IST314I END");
        } else if (c.startsWith("D NET,TRL")) {
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                if (id.length() == 0 && parm(c, "TRLE").length() == 0 || parm(c, "TRLE").equals(l.lpuName)) {
                    out.addElement("IST1314I TRLE = " + pad(l.lpuName, 8) + " STATUS = "
                            + (l.ready ? "ACTIV" : "INACT") + "     CONTROL = MPC");
                }
            }
            out.addElement("IST314I END");
        } else if (node == null) {
            out.addElement("IST453I ID PARAMETER VALUE " + id + " NOT VALID");
        } else if (c.startsWith("V NET,ACT") || c.startsWith("V NET,INACT")) {
            boolean act = c.startsWith("V NET,ACT");
            node[2] = act ? "ACTIV" : "INACT";
            out.addElement(act ? "IST093I " + id + " ACTIVE" : "IST105I " + id + " NODE NOW INACTIVE");
        } else {
            out.addElement("IST075I NAME = " + m.sysName + "." + node[0] + ", TYPE = " + node[1]);
            out.addElement("IST486I STATUS= " + node[2] + ", DESIRED STATE= " + node[2]);
            out.addElement("IST977I MDLTAB=***NA*** ASLTAB=***NA***");
            out.addElement("IST314I END");
        }
        return out;
    }

    // ---- MVS: D OMVS and the OMPROUTE displays (D TCPIP,<job>,OMPROUTE,...) ----
    static Vector mvs(String cmd, Model m) {
        Vector out = new Vector();
        String c = cmd.toUpperCase();
        if (c.startsWith("D TCPIP,")) {
            int i = c.indexOf(',', 8);
            c = i < 0 ? "" : c.substring(i + 1);
        }
        if (c.startsWith("D OMVS")) {
            out.addElement("BPXO042I " + time() + " DISPLAY OMVS");
            out.addElement("OMVS     000E ACTIVE             OMVS=(00)");
            if (c.indexOf(",A=") > 0 || c.indexOf(",U=") > 0 || c.indexOf("PID") > 0) {
                out.addElement("USER     JOBNAME  ASID        PID       PPID STATE   START     CT_SECS");
                int asid = 0x40;
                for (Enumeration e = m.appls.elements(); e.hasMoreElements();) {
                    Model.Appl p = (Model.Appl) e.nextElement();
                    out.addElement(pad("TCPIPSRV", 8) + " " + pad(p.name, 8) + " " + hex8(asid++).substring(4)
                            + "    " + pad("" + (16777200 + asid), 10) + "          1 1RI     06.00.00   1.234");
                }
            } else if (c.indexOf(",F") > 0) {
                out.addElement("TYPENAME   DEVICE ----------STATUS----------- MODE");
                out.addElement("ZFS            1 ACTIVE                      RDWR");
                out.addElement("  NAME=OMVS.ROOT.ZFS");
            } else {
                out.addElement("CURRENT UNIX CONFIGURATION SETTINGS:");
                out.addElement("MAXPROCSYS    =        900     MAXPROCUSER   =         25");
                out.addElement("MAXSOCKETS    =      64000     MAXTHREADS    =        200");
            }
        } else if (c.startsWith("OMPROUTE,OSPF")) {
            out.addElement("EZZ7831I GLOBAL CONFIGURATION " + time());
            out.addElement("EZZ7832I AREA CONFIGURATION");
            out.addElement("AREA ID          AUTYPE          STUB?  DEFAULT-COST  IMPORT-SUMMARIES?");
            out.addElement("0.0.0.0          0=NONE            NO             N/A                N/A");
            out.addElement("EZZ7833I INTERFACE CONFIGURATION");
            out.addElement("IP ADDRESS      AREA            COST RTRNS TRNSDLY PRI HELLO  DEAD");
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                out.addElement(pad(Model.dotted(l.ip), 16) + "0.0.0.0            1     5       1   1    10    40");
            }
        } else if (c.startsWith("OMPROUTE,RIP")) {
            out.addElement("EZZ7843I RIP CONFIGURATION " + time());
            out.addElement("IP ADDRESS      INTF NAME        RIP VERSION   SEND  RECEIVE");
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                out.addElement(pad(Model.dotted(l.ip), 16) + pad(l.name, 17) + "2             RIP2  RIP2");
            }
        } else if (c.startsWith("OMPROUTE,RTTABLE")) {
            String dest = parm(c, "DEST");
            out.addElement("EZZ7847I ROUTING TABLE " + time());
            out.addElement("TYPE   DEST NET         MASK      COST    AGE     NEXT HOP(S)");
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                byte[] net = (byte[]) l.ip.clone();
                net[3] = 0;
                if (dest.length() == 0 || dest.startsWith(Model.dotted(net).substring(0, 6))) {
                    out.addElement("DIR*   " + pad(Model.dotted(net), 16) + "FFFFFF00  1       3600    "
                            + Model.dotted(l.ip));
                }
            }
            out.addElement("        DEFAULT GATEWAY IN USE.");
        } else {
            out.addElement("IEE305I " + cmd + " COMMAND INVALID");
        }
        return out;
    }
}
