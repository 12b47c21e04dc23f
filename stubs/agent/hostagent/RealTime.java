/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the real-time codes (response time of the monitored resources,
 * applications and clients, connect expert, link view, address spaces, telnet
 * sessions, reverse DNS) and the Enterprise Extender and link throughput
 * (24 hours and 99 days), answered from the model.
 */
package hostagent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RealTime {

    static void register(HostAgent a) {
        a.register(0x41, RealTime::responseTime);
        a.register(0x42, RealTime::applications);
        a.register(0x44, RealTime::clientWork);
        a.register(0x111, RealTime::zoom);
        a.register(0x114, RealTime::connections);
        a.register(0x115, RealTime::netstatAll);
        a.register(0x117, RealTime::workload);
        a.register(0x123, RealTime::linkView);
        a.register(0x13, RealTime::addressSpaces);
        a.register(0x20, RealTime::telnet);
        a.register(0x14, RealTime::telnet);
        a.register(0x90, RealTime::dns);
        a.register(0x127, RealTime::eeSummary);
        a.register(0x128, RealTime::eeDetail);
        a.register(0x129, RealTime::linkSummary);
        a.register(0x12A, RealTime::linkDetail);
        a.register(0x12B, RealTime::eeHistory);
        a.register(0x12C, RealTime::linkHistory);
    }

    /** E(10) date and E(8) time of the last refresh */
    static Reply refreshed(Reply rp) {
        LocalDateTime t = LocalDateTime.now();
        return rp.ebcdic(String.format("%02d/%02d/%04d", t.getMonthValue(), t.getDayOfMonth(), t.getYear()), 10)
                .ebcdic(String.format("%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond()), 8);
    }

    // ---- 0x41 response time of the monitored resources ----

    static void responseTime(Request rq, Reply rp, Model m) {
        Vector mon = new Vector();
        for (Enumeration e = m.resources.elements(); e.hasMoreElements();) {
            Model.Resource r = (Model.Resource) e.nextElement();
            if (r.monitored) {
                mon.addElement(r);
            }
        }
        if (mon.isEmpty()) {
            rp.header(20, 0).i16(0);
            return;
        }
        long h = History.now();
        refreshed(rp.ok().i16(mon.size()));
        for (Enumeration e = mon.elements(); e.hasMoreElements();) {
            Model.Resource r = (Model.Resource) e.nextElement();
            Vector sizes = History.sizes(r);
            rp.ip(r.ip).i16(sizes.size());
            for (Enumeration z = sizes.elements(); z.hasMoreElements();) {
                int size = ((Integer) z.nextElement()).intValue();
                int[] t = History.rt(r, size, h);
                rp.i16(size).i16(t[0]).i16(t[1]).i16(t[2]).i16(0).i16(10);
            }
        }
    }

    // ---- 0x42 applications, 0x44 clients: the model's connections ----

    static void applications(Request rq, Reply rp, Model m) {
        refreshed(rp.ok().i16(m.appls.size())).i32(0).i32(0);
        for (Enumeration e = m.appls.elements(); e.hasMoreElements();) {
            Model.Appl a = (Model.Appl) e.nextElement();
            long bytes = 0;
            int sessions = 0;
            for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
                Model.Conn k = (Model.Conn) c.nextElement();
                if (k.appl.equals(a.name)) {
                    bytes += k.bytesIn + k.bytesOut;
                    sessions += k.state == 4 ? 1 : 0;
                }
            }
            rp.ebcdic(a.name, 8).hfp(bytes).i32(sessions);
        }
    }

    static void clientWork(Request rq, Reply rp, Model m) {
        Vector clients = History.clients(m);
        int active = 0;
        for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
            active += ((Model.Conn) c.nextElement()).state == 4 ? 1 : 0;
        }
        refreshed(rp.ok().i16(clients.size())).i32(m.conns.size()).i32(active);
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            byte[] ip = (byte[]) e.nextElement();
            long in = 0, out = 0;
            for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
                Model.Conn k = (Model.Conn) c.nextElement();
                if (Model.same(k.foreign, ip)) {
                    in += k.bytesIn;
                    out += k.bytesOut;
                }
            }
            rp.ip(ip).hfp(in).hfp(out);
        }
    }

    // ---- connect expert: 0x111 ports and clients of an application, 0x114 connections ----

    static void zoom(Request rq, Reply rp, Model m) {
        String appl = rq.ebcdic(60, 8);
        Vector ports = new Vector();
        for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
            Model.Conn k = (Model.Conn) c.nextElement();
            Integer p = Integer.valueOf(k.lport);
            if (k.appl.equalsIgnoreCase(appl) && !ports.contains(p)) {
                ports.addElement(p);
            }
        }
        rp.ok().i16(ports.size()).i32(1).i32(0);
        for (Enumeration e = ports.elements(); e.hasMoreElements();) {
            int p = ((Integer) e.nextElement()).intValue();
            Reply clients = new Reply();
            int n = 0;
            for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
                Model.Conn k = (Model.Conn) c.nextElement();
                if (k.appl.equalsIgnoreCase(appl) && k.lport == p) {
                    clients.ip(k.foreign).hfp(k.bytesIn).hfp(k.bytesOut).ebcdic(TextCommands.STATES[k.state], 8);
                    n++;
                }
            }
            rp.i16(p).i16(n).bytes(clients.toByteArray());
        }
    }

    /**
     * @60 filter: 4 foreign address @70, 3 local port @74, 8 the connections in
     * TIME_WAIT (ConnectExpertBean adds them to the sessions of 0x117); by application and port
     */
    static void connections(Request rq, Reply rp, Model m) {
        int filter = rq.i16(60);
        Vector v = new Vector();
        for (int i = 0; i < m.appls.size(); i++) {
            String appl = ((Model.Appl) m.appls.elementAt(i)).name;
            for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
                Model.Conn k = (Model.Conn) c.nextElement();
                if (k.appl.equals(appl) && (filter == 4 ? Model.same(k.foreign, rq.ip(70))
                        : filter == 3 ? k.lport == rq.u16(74) : filter != 8 || k.state == 10)) {
                    v.addElement(new Object[] {Integer.valueOf(i * 65536 + k.lport), k});
                }
            }
        }
        java.util.Collections.sort(v, (x, y) -> ((Integer) ((Object[]) x)[0]).compareTo((Integer) ((Object[]) y)[0]));
        rp.ok().i16(v.size());
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            Model.Conn k = (Model.Conn) ((Object[]) e.nextElement())[1];
            rp.ebcdic(k.appl, 8).i32(k.id).ip(k.local).i16(k.lport).ip(k.foreign).i16(k.fport).i16(k.state);
        }
    }

    /** 0x115: NETSTAT ALL text of the connections of some applications (and one client) */
    static void netstatAll(Request rq, Reply rp, Model m) {
        String client = rq.ebcdic(60, 16);
        int n = rq.i16(76);
        Vector appls = new Vector();
        for (int i = 0; i < n && i < 100; i++) {
            appls.addElement(rq.ebcdic(78 + 8 * i, 8).toUpperCase());
        }
        Vector lines = new Vector();
        lines.addElement("MVS TCP/IP NETSTAT CS      TCPIP NAME: " + m.stackName);
        for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
            Model.Conn k = (Model.Conn) c.nextElement();
            if (!appls.contains(k.appl.toUpperCase())
                    || (client.length() > 0 && !client.equals(Model.dotted(k.foreign)))) {
                continue;
            }
            lines.addElement("Client Name: " + TextCommands.pad(k.appl, 8) + "         Client Id: "
                    + String.format("%08X", k.id));
            lines.addElement("  Local Socket: " + Model.dotted(k.local) + ".." + k.lport);
            lines.addElement("  Foreign Socket: " + Model.dotted(k.foreign) + ".." + k.fport);
            lines.addElement("    BytesIn:            " + k.bytesIn);
            lines.addElement("    BytesOut:           " + k.bytesOut);
            lines.addElement("    TcpState:           " + TextCommands.STATES[k.state]);
        }
        TextCommands.lines(rp, lines);
    }

    // ---- 0x117 workload per application and port (connect expert, system view) ----

    static final int[] EE_PORTS = {12000, 12001, 12002, 12003, 12004};
    static final int[] EE_SHARE = {5, 35, 30, 20, 10};
    static final int[] EE_TOS = {0xC0, 0xC0, 0x80, 0x40, 0x20};
    static final String EE_APPL = "VTAM";

    /** the model's Enterprise Extender link, or null */
    static Model.Link eeLink(Model m) {
        for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
            Model.Link l = (Model.Link) e.nextElement();
            if (l.protocol.equals("EE")) {
                return l;
            }
        }
        return null;
    }

    static void workload(Request rq, Reply rp, Model m) {
        Reply body = new Reply();
        long in = 0, out = 0;
        int n = 0;
        for (Enumeration a = m.appls.elements(); a.hasMoreElements();) {
            Model.Appl appl = (Model.Appl) a.nextElement();
            Vector ports = new Vector();
            Hashtable rec = new Hashtable();
            for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
                Model.Conn k = (Model.Conn) c.nextElement();
                if (!k.appl.equals(appl.name)) {
                    continue;
                }
                Integer p = Integer.valueOf(k.lport);
                long[] r = (long[]) rec.get(p);
                if (r == null) {
                    rec.put(p, r = new long[5]);
                    ports.addElement(p);
                }
                r[0] += k.bytesIn;
                r[1] += k.bytesOut;
                r[k.state == 4 ? 2 : 3]++;           // established, not established
                r[4] += k.state == 1 ? 1 : 0;         // of which listening
                in += k.bytesIn;
                out += k.bytesOut;
            }
            if (ports.isEmpty()) {
                continue;
            }
            body.ebcdic(appl.name, 8).i16(ports.size());
            for (Enumeration e = ports.elements(); e.hasMoreElements();) {
                Integer p = (Integer) e.nextElement();
                long[] r = (long[]) rec.get(p);
                body.i16(p.intValue()).hfp(r[0]).hfp(r[1]);
                body.i16(appl.udp ? 0 : (int) r[2]).i16(appl.udp ? 0 : (int) r[3]).i16(appl.udp ? 0 : (int) r[4]);
                body.i16(appl.udp ? 1 : 0);
            }
            n++;
        }
        Model.Link ee = eeLink(m);
        if (ee != null) {
            body.ebcdic(EE_APPL, 8).i16(EE_PORTS.length);
            for (int i = 0; i < EE_PORTS.length; i++) {
                body.i16(EE_PORTS[i]).hfp(ee.bytesIn * EE_SHARE[i] / 100).hfp(ee.bytesOut * EE_SHARE[i] / 100);
                body.i16(0).i16(0).i16(0).i16(1);
            }
            in += ee.bytesIn;
            out += ee.bytesOut;
            n++;
        }
        rp.ok().i16(n).hfp(in).i32((int) out).bytes(body.toByteArray());
    }

    // ---- 0x123 link view ----

    static void linkView(Request rq, Reply rp, Model m) {
        rp.ok().i16(m.links.size());
        for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
            Model.Link l = (Model.Link) e.nextElement();
            rp.ip(l.ip).ebcdic(l.name, 16).ebcdic(l.type, 8).u8(l.ready ? 1 : 0).ebcdic(l.ready ? "A" : "I", 1);
            rp.u8(l.ready ? 6 : 8).u8(0).ebcdic(l.lpuName, 16).ebcdic(l.protocol, 8);
            rp.i32(0).i32(History.pick(50, l.name, "queue")).hfp(l.bytesIn).hfp(l.bytesOut).ebcdic(l.device, 4);
        }
        rp.i32(15);   // monitoring interval, minutes
    }

    // ---- 0x13 address spaces (stack view) ----

    static void addressSpaces(Request rq, Reply rp, Model m) {
        Vector known = History.spaces(m);
        Vector names = new Vector();
        if (rq.i16(46) == 2) {
            for (int i = 0, n = rq.i16(48); i < n && i < 200; i++) {
                String s = rq.ebcdic(50 + 8 * i, 8);
                if (known.contains(s) && !names.contains(s)) {
                    names.addElement(s);
                }
            }
        } else {
            names = known;
        }
        rp.ok().i16(names.size());
        int asid = 0x20;
        for (Enumeration e = names.elements(); e.hasMoreElements();) {
            String s = (String) e.nextElement();
            rp.ebcdic(s, 8).i32(1000 + History.pick(90000, s, "tcb")).i32(100 + History.pick(9000, s, "srb"));
            rp.i32(History.pick(500000, s, "excp")).i32(0).i32(History.pick(20000, s, "io"));
            rp.i16(1).i16(1).i16(asid + known.indexOf(s)).ebcdic("IN", 2).ebcdic("NS", 2).u8(0xFE).u8(0);
            rp.i32(500 + History.pick(5000, s, "frames")).zeros(12);
        }
    }

    // ---- 0x20/0x14 telnet sessions (0x14 adds the DNS names) ----

    /** telnet status codes (Listen 0, Established 1, ...) by the model's TCP state */
    static final int[] TN_STATUS = {10, 0, 2, 3, 1, 4, 5, 6, 8, 7, 9, 10};

    /** filter x1 @46; the DNS name of filter 5 comes as its first 8 characters @60 and the rest @84 */
    static void telnet(Request rq, Reply rp, Model m) {
        int x1 = rq.i16(46);
        int sortBy = rq.i16(48);
        long lo = rq.i32(50) & 0xFFFFFFFFL, hi = rq.i32(54) & 0xFFFFFFFFL;
        Vector appls = History.vtamAppls(m);
        Vector v = new Vector();
        for (Enumeration c = m.conns.elements(); c.hasMoreElements();) {
            Model.Conn k = (Model.Conn) c.nextElement();
            if (k.lu.length() == 0) {
                continue;
            }
            long ip = ((k.foreign[0] & 0xFFL) << 24) | ((k.foreign[1] & 0xFF) << 16) | ((k.foreign[2] & 0xFF) << 8)
                    | (k.foreign[3] & 0xFF);
            String appl = appls.isEmpty() ? "" : (String) appls.elementAt(History.pick(appls.size(), k.id, "appl"));
            boolean take = x1 == 0 ? lo <= ip && ip <= hi
                    : x1 == 1 ? TN_STATUS[k.state] == rq.i16(58)
                    : x1 == 2 ? k.lu.equalsIgnoreCase(rq.ebcdic(60, 8))
                    : x1 == 3 ? appl.equalsIgnoreCase(rq.ebcdic(68, 8))
                    : x1 == 4 ? k.bytesOut >= rq.i32(76) && k.bytesIn >= rq.i32(80)
                    : x1 == 5 ? m.name(k.foreign).equalsIgnoreCase(rq.ebcdic(60, 8) + rq.ebcdic(84, 24))
                    : x1 == 9 ? v.size() < rq.i32(76) : true;
            if (take) {
                v.addElement(new Object[] {k, appl});
            }
        }
        java.util.Collections.sort(v, (x, y) -> {
            Model.Conn a = (Model.Conn) ((Object[]) x)[0], b = (Model.Conn) ((Object[]) y)[0];
            return sortBy == 1 ? a.lu.compareTo(b.lu) : sortBy == 2 ? m.name(a.foreign).compareTo(m.name(b.foreign))
                    : Model.dotted(a.foreign).compareTo(Model.dotted(b.foreign));
        });
        rp.ok().i16(v.size());
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            Object[] o = (Object[]) e.nextElement();
            Model.Conn k = (Model.Conn) o[0];
            rp.i32(k.id).u8(TN_STATUS[k.state]).ip(k.foreign).i32((int) k.bytesOut).i32((int) k.bytesIn);
            rp.ebcdic(k.lu, 8).ebcdic((String) o[1], 8);
            if (rq.code == 0x14) {
                rp.ebcdic(m.name(k.foreign), 32);
            }
        }
    }

    // ---- 0x90 reverse DNS: n addresses @46 ----

    static void dns(Request rq, Reply rp, Model m) {
        int n = Math.max(0, Math.min(500, rq.i16(46)));
        rp.ok().i16(n);
        for (int i = 0; i < n; i++) {
            String name = m.name(rq.ip(48 + 4 * i));
            rp.u8(Math.min(255, name.length())).ebcdic(name, Math.min(255, name.length()));
        }
    }

    // ---- Enterprise Extender and link throughput: 15-minute intervals ----

    /** bytes in a quarter hour (quarters since 1970) of a traffic whose day total is near dayBytes */
    static long traffic(String key, long quarter, long dayBytes) {
        return dayBytes * (50 + History.pick(100, key, quarter)) / 100 / 96;
    }

    /** quarters: the current one is the last that ended */
    static long quarter() {
        return System.currentTimeMillis() / 900000L - 1;
    }

    /** interval, time of the last update, and current, last and since-midnight bytes in and out */
    static void summary(Reply rp, String key, long dayIn, long dayOut, boolean withBytes) {
        long q = quarter();
        long end = (q + 1) * 900;
        long midnight = q - q % 96;
        long[] b = new long[6];
        b[0] = traffic(key + "in", q, dayIn);
        b[1] = traffic(key + "out", q, dayOut);
        b[2] = traffic(key + "in", q - 1, dayIn);
        b[3] = traffic(key + "out", q - 1, dayOut);
        for (long x = midnight; x <= q; x++) {
            b[4] += traffic(key + "in", x, dayIn);
            b[5] += traffic(key + "out", x, dayOut);
        }
        long secs = (q - midnight + 1) * 900;
        rp.i32(900).i16((int) (end / 3600 % 24)).i16((int) (end / 60 % 60)).i16(0);
        for (int i = 0; i < 6; i++) {
            if (withBytes) {
                rp.hfp(b[i]);
            }
            rp.i32((int) (b[i] / (i < 4 ? 900 : secs)));
        }
    }

    /** bytes in and out of the window of a detail request: 0 current, 1 last, else since midnight */
    static long[] window(String key, int requestType, long dayIn, long dayOut) {
        long q = quarter();
        long from = requestType == 0 ? q : requestType == 1 ? q - 1 : q - q % 96;
        long to = requestType == 1 ? q - 1 : q;
        long[] b = {0, 0, (to - from + 1) * 900};
        for (long x = from; x <= to; x++) {
            b[0] += traffic(key + "in", x, dayIn);
            b[1] += traffic(key + "out", x, dayOut);
        }
        return b;
    }

    static int eePort(int port) {
        for (int i = 0; i < EE_PORTS.length; i++) {
            if (EE_PORTS[i] == port) {
                return i;
            }
        }
        return -1;
    }

    static void eeSummary(Request rq, Reply rp, Model m) {
        Model.Link ee = eeLink(m);
        int i = eePort(rq.u16(46));
        if (ee == null || i < 0) {
            rp.header(20, 0).zeros(8);
            return;
        }
        rp.ok().i16(0).ebcdic(EE_APPL, 8);
        summary(rp, "EE" + EE_PORTS[i], ee.bytesIn * EE_SHARE[i] / 100, ee.bytesOut * EE_SHARE[i] / 100, true);
    }

    static void eeDetail(Request rq, Reply rp, Model m) {
        Model.Link ee = eeLink(m);
        if (ee == null) {
            rp.header(20, 0).zeros(8);
            return;
        }
        rp.ok().i16(0);
        summary(rp, "EE", ee.bytesIn, ee.bytesOut, false);
        rp.i16(EE_PORTS.length);
        for (int i = 0; i < EE_PORTS.length; i++) {
            long[] b = window("EE" + EE_PORTS[i], rq.i16(46), ee.bytesIn * EE_SHARE[i] / 100,
                    ee.bytesOut * EE_SHARE[i] / 100);
            rp.i16(EE_PORTS[i]).i16(EE_TOS[i]).i16(EE_PORTS.length - 1 - i);
            rp.hfp(b[0]).i32((int) (b[0] / b[2])).hfp(b[1]).i32((int) (b[1] / b[2]));
        }
    }

    static Model.Link link(Model m, String name) {
        for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
            Model.Link l = (Model.Link) e.nextElement();
            if (l.name.equalsIgnoreCase(name)) {
                return l;
            }
        }
        return null;
    }

    static void linkSummary(Request rq, Reply rp, Model m) {
        Model.Link l = link(m, rq.ebcdic(46, 16));
        if (l == null) {
            rp.header(20, 0).zeros(8);
            return;
        }
        rp.ok().i16(0).ip(l.ip);
        summary(rp, l.name, l.bytesIn, l.bytesOut, true);
    }

    static void linkDetail(Request rq, Reply rp, Model m) {
        rp.ok().i16(0);
        long in = 0, out = 0;
        for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
            Model.Link l = (Model.Link) e.nextElement();
            in += l.bytesIn;
            out += l.bytesOut;
        }
        summary(rp, "LINKS", in, out, false);
        rp.i16(m.links.size());
        for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
            Model.Link l = (Model.Link) e.nextElement();
            long[] b = window(l.name, rq.i16(46), l.bytesIn, l.bytesOut);
            rp.ebcdic(l.name, 16).ip(l.ip).hfp(b[0]).i32((int) (b[0] / b[2])).hfp(b[1]).i32((int) (b[1] / b[2]));
        }
    }

    // ---- 99-day history: 0x12B per EE port, 0x12C per link; hourly (2) or daily (3) ----

    /** bytes in and out of the hours from..from+hours-1 */
    static long[] history(String key, long from, int hours, long dayIn, long dayOut) {
        long[] b = new long[2];
        for (long q = from * 4; q < (from + hours) * 4; q++) {
            b[0] += traffic(key + "in", q, dayIn);
            b[1] += traffic(key + "out", q, dayOut);
        }
        return b;
    }

    /** the byte and throughput filters @off: greater-than and less-than pairs, 0 = none */
    static boolean passes(Request rq, int off, long[] b, int hours) {
        long[] v = {b[0], b[0] / (hours * 3600L), b[1], b[1] / (hours * 3600L)};
        for (int i = 0; i < 4; i++) {
            long gt = rq.i32(off + 8 * i), lt = rq.i32(off + 8 * i + 4);
            if ((gt > 0 && v[i] <= gt) || (lt > 0 && v[i] >= lt)) {
                return false;
            }
        }
        return true;
    }

    static void eeHistory(Request rq, Reply rp, Model m) {
        Model.Link ee = eeLink(m);
        int port = rq.u16(60);
        Reply recs = new Reply();
        int n = 0;
        long[] iv = History.intervals(rq);
        for (int j = 0; j < iv.length && ee != null; j++) {
            for (int i = 0; i < EE_PORTS.length; i++) {
                long[] b = history("EE" + EE_PORTS[i], iv[j], History.step(rq), ee.bytesIn * EE_SHARE[i] / 100,
                        ee.bytesOut * EE_SHARE[i] / 100);
                if ((port != 0 && port != EE_PORTS[i]) || !passes(rq, 62, b, History.step(rq))) {
                    continue;
                }
                stamp(recs, rq, iv[j]).i16(EE_PORTS[i]).hfp(b[0]).hfp(b[1]);
                n++;
            }
        }
        rp.ok().i16(n).ebcdic(EE_APPL, 8).bytes(recs.toByteArray());
    }

    static void linkHistory(Request rq, Reply rp, Model m) {
        String name = rq.ebcdic(60, 16);
        Reply recs = new Reply();
        int n = 0;
        long[] iv = History.intervals(rq);
        for (int j = 0; j < iv.length; j++) {
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                long[] b = history(l.name, iv[j], History.step(rq), l.bytesIn, l.bytesOut);
                if ((name.length() > 0 && !name.equalsIgnoreCase(l.name)) || !passes(rq, 76, b, History.step(rq))) {
                    continue;
                }
                stamp(recs, rq, iv[j]).ebcdic(l.name, 16).ip(l.ip).hfp(b[0]).hfp(b[1]);
                n++;
            }
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }

    /** hourly: i16 hour; daily: i16 year, i16 day */
    static Reply stamp(Reply r, Request rq, long hour) {
        if (rq.span != 3) {
            return r.i16((int) (hour % 24));
        }
        LocalDate d = History.date(hour);
        return r.i16(d.getYear()).i16(d.getDayOfYear());
    }
}
