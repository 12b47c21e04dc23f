/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the history codes (FTP server and client, telnet, socket API, base,
 * traceroute, VTAM buffer pools, CSM storage, alerts). They are answered from the
 * model with data computed for the hours or days asked for: the same model and
 * interval always give the same answer.
 */
package hostagent;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class History {

    static void register(HostAgent a) {
        for (int c = 0x50; c <= 0x5A; c++) {
            a.register(c, History::ftp);          // FTP server
            a.register(c + 0x10, History::ftp);   // FTP client
        }
        for (int c = 0; c <= 5; c++) {
            a.register(0x70 + c, History::telnet); // telnet server
            a.register(0x80 + c, History::telnet); // telnet client
            a.register(0x100 + c, History::api);
        }
        a.register(0x0D, History::resources);
        a.register(0x21, History::responseTime);
        a.register(0x22, History::networkResponse);
        a.register(0x23, History::serviceLevel);
        a.register(0x31, History::base);
        a.register(0x32, History::base);
        a.register(0x39, History::base);
        a.register(0x3A, History::base);
        a.register(0x3B, History::base);
        a.register(0x118, History::traceroute);
        a.register(0x120, History::bufferPools);
        a.register(0x121, History::csm);
        a.register(0x125, History::alerts);
    }

    // ---- the stand-in's measurements: a function of the model and the time ----

    /** a number from 0 to n-1 that depends only on the parts (addresses count by value) */
    static int pick(int n, Object... parts) {
        int h = 0x2545F491;
        for (int i = 0; i < parts.length; i++) {
            Object p = parts[i];
            String s = p instanceof byte[] ? Model.dotted((byte[]) p) : String.valueOf(p);
            h = (h ^ s.hashCode()) * 0x01000193;
            h ^= h >>> 15;
        }
        h *= 0x2C1B3C6D;
        h ^= h >>> 13;
        return (int) ((h & 0x7FFFFFFFL) % n);
    }

    /** hours since 1970 of a year, day of the year and hour (the host clock, no zones) */
    static long hour(int year, int day, int hour) {
        return LocalDate.of(year, 1, 1).plusDays(day - 1).toEpochDay() * 24 + hour;
    }

    static LocalDate date(long hour) {
        return LocalDate.ofEpochDay(Math.floorDiv(hour, 24));
    }

    /** the hour of now on the host clock */
    static long now() {
        return System.currentTimeMillis() / 3600000L;
    }

    /** the first hours of the intervals asked for (variant B): hours, or days for span 3 */
    static long[] intervals(Request rq) {
        int step = rq.span == 3 ? 24 : 1;
        long s = hour(rq.startYear, rq.startDay, step == 24 ? 0 : rq.startHour);
        long e = hour(rq.endYear, rq.endDay, step == 24 ? 0 : rq.endHour);
        int n = (int) Math.max(0, Math.min(2400, (e - s) / step + 1));
        long[] iv = new long[n];
        for (int i = 0; i < n; i++) {
            iv[i] = s + (long) i * step;
        }
        return iv;
    }

    static int step(Request rq) {
        return rq.span == 3 ? 24 : 1;
    }

    /** the clients of the stack: the foreign addresses of the model's connections */
    static Vector clients(Model m) {
        Vector v = new Vector();
        Hashtable seen = new Hashtable();
        for (Enumeration e = m.conns.elements(); e.hasMoreElements();) {
            Model.Conn c = (Model.Conn) e.nextElement();
            String d = Model.dotted(c.foreign);
            if (!d.equals("0.0.0.0") && seen.put(d, d) == null) {
                v.addElement(c.foreign);
            }
        }
        return v;
    }

    /** the stack's TCP applications (job names) */
    static Vector tcpAppls(Model m) {
        Vector v = new Vector();
        for (Enumeration e = m.appls.elements(); e.hasMoreElements();) {
            Model.Appl a = (Model.Appl) e.nextElement();
            if (!a.udp) {
                v.addElement(a.name);
            }
        }
        return v;
    }

    /** the VTAM applications that telnet users log on to */
    static Vector vtamAppls(Model m) {
        Vector v = new Vector();
        for (Enumeration e = m.vtamNodes.elements(); e.hasMoreElements();) {
            String[] n = (String[]) e.nextElement();
            if (n[1].equals("APPL") && !n[0].startsWith("TCPLU") && !n[0].startsWith("IST")) {
                v.addElement(n[0]);
            }
        }
        return v;
    }

    /** data sets the FTP server serves: name, member, type (1 SEQ, 2 JES, 3 SQL), PDS or HFS flag */
    static final String[][] DATASETS = {
        {"PROD.DAILY.REPORT", "", "1", "S"}, {"USER1.JCL.CNTL", "IEFBR14", "1", "P"},
        {"JES.JOB00412", "", "2", "S"}, {"DB2.SQL.QUERY", "", "3", "S"},
        {"SYS1.PARMLIB", "BPXPRM00", "1", "P"}, {"/u/user1/data.txt", "", "1", "H"}};

    /** one session (FTP, telnet or socket API) of the history and the session logs */
    static class Sess {
        long hour;
        int min, sec, hh, dur;        // start in the hour; length in seconds
        byte[] ip;
        int fport;
        String user, appl, cmd, lu = "", jobId = "", reply = "250";
        String[] dataset = DATASETS[0];
        long in, out;
        boolean data;

        long bytes() {
            return in + out;
        }

        int day() {
            return date(hour).getDayOfYear();
        }

        int year() {
            return date(hour).getYear();
        }

        /** seconds since 1970 of the start, and of the end */
        long start() {
            return hour * 3600 + min * 60 + sec;
        }

        long end() {
            return start() + dur;
        }

        boolean failed(boolean userAbort) {
            return reply.startsWith("5") || (userAbort && reply.equals("426"));
        }
    }

    /**
     * The sessions of one hour of a family: FTPS/FTPC (FTP server/client), TNS/TNC
     * (telnet server/client), API (socket applications, also the base reports).
     */
    static Vector sessions(Model m, String fam, long hour) {
        Vector v = new Vector();
        Vector appls = fam.startsWith("TN") ? vtamAppls(m) : tcpAppls(m);
        for (Enumeration e = clients(m).elements(); e.hasMoreElements();) {
            byte[] ip = (byte[]) e.nextElement();
            int n = pick(fam.equals("API") ? 4 : 3, fam, ip, hour);
            for (int j = 0; j < n; j++) {
                Sess s = new Sess();
                s.hour = hour;
                s.ip = ip;
                s.min = pick(60, fam, ip, hour, j, "m");
                s.sec = pick(60, fam, ip, hour, j, "s");
                s.hh = pick(100, fam, ip, hour, j, "h");
                s.fport = 1024 + pick(30000, fam, ip, hour, j, "p");
                s.user = "USER" + (ip[3] & 0xFF);
                s.appl = appls.isEmpty() ? "" : (String) appls.elementAt(pick(appls.size(), fam, ip, hour, j, "a"));
                if (fam.startsWith("FTP")) {
                    s.dataset = DATASETS[pick(DATASETS.length, fam, ip, hour, j, "d")];
                    s.data = pick(4, fam, ip, hour, j, "t") != 0;
                    s.cmd = !s.data ? "LIST" : pick(2, fam, ip, hour, j, "c") == 0 ? "RETR" : "STOR";
                    s.in = s.data ? 4096 + pick(2000000, fam, ip, hour, j, "b") : 200 + pick(2000, fam, ip, hour, j, "b");
                    int r = pick(16, fam, ip, hour, j, "r");
                    s.reply = r == 0 ? "550" : r == 1 ? "426" : "250";
                    s.dur = 1 + (int) (s.in / 250000);
                } else {
                    s.data = true;
                    s.lu = "TCPLU0" + (10 + pick(40, fam, ip, hour, j, "l"));
                    s.jobId = "JOB" + (10000 + pick(90000, fam, ip, hour, j, "j"));
                    s.in = 200 + pick(40000, fam, ip, hour, j, "i");
                    s.out = 2000 + pick(400000, fam, ip, hour, j, "o");
                    s.dur = 60 + pick(3000, fam, ip, hour, j, "u");
                }
                v.addElement(s);
            }
        }
        Collections.sort(v, (x, y) -> Long.compare(((Sess) x).start() * 100 + ((Sess) x).hh,
                ((Sess) y).start() * 100 + ((Sess) y).hh));
        return v;
    }

    /** the sessions that start in the hours from..to (both included), at most max */
    static Vector sessions(Model m, String fam, long from, long to, int max) {
        Vector v = new Vector();
        for (long h = from; h <= to && h - from < 24 * 100 && v.size() < max; h++) {
            Vector s = sessions(m, fam, h);
            for (int i = 0; i < s.size() && v.size() < max; i++) {
                v.addElement(s.elementAt(i));
            }
        }
        return v;
    }

    // ---- sums per interval: the Total/Selected (S) and Top-N (T) reply shapes ----

    /** the key a session counts under, or null if it does not count */
    interface Key {
        String of(Sess s);
    }

    /** key -> long[interval][2] {sessions, bytes}; keys in the order first seen */
    static Hashtable sums(Model m, String fam, Request rq, Key k, Vector order) {
        long[] iv = intervals(rq);
        int step = step(rq);
        Hashtable t = new Hashtable();
        for (int i = 0; i < iv.length; i++) {
            for (long h = iv[i]; h < iv[i] + step; h++) {
                for (Enumeration e = sessions(m, fam, h).elements(); e.hasMoreElements();) {
                    Sess s = (Sess) e.nextElement();
                    String key = k.of(s);
                    if (key == null) {
                        continue;
                    }
                    long[][] a = (long[][]) t.get(key);
                    if (a == null) {
                        a = new long[iv.length][2];
                        t.put(key, a);
                        order.addElement(key);
                    }
                    a[i][0]++;
                    a[i][1] += s.bytes();
                }
            }
        }
        return t;
    }

    /** entries: 0 = i32 sessions and HFP bytes, 1 = HFP bytes, 2 = i32 sessions */
    static void entries(Reply rp, long[][] a, int form) {
        for (int i = 0; i < a.length; i++) {
            if (form != 1) {
                rp.i32((int) a[i][0]);
            }
            if (form != 2) {
                rp.hfp(a[i][1]);
            }
        }
    }

    /** S: header, i16 (unused), i16 intervals, the entries of all that the key takes */
    static void total(Reply rp, Model m, String fam, Request rq, Key k) {
        total(rp, m, fam, rq, k, 0);
    }

    static void total(Reply rp, Model m, String fam, Request rq, Key k, int form) {
        Vector order = new Vector();
        Hashtable t = sums(m, fam, rq, k, order);
        long[][] all = new long[intervals(rq).length][2];
        for (Enumeration e = t.elements(); e.hasMoreElements();) {
            long[][] a = (long[][]) e.nextElement();
            for (int i = 0; i < a.length; i++) {
                all[i][0] += a[i][0];
                all[i][1] += a[i][1];
            }
        }
        rp.ok().i16(0).i16(t.isEmpty() ? 0 : all.length);
        if (!t.isEmpty()) {
            entries(rp, all, form);
        }
    }

    /** T: header, i16 objects, i16 intervals; the top objects by bytes or by sessions */
    static void top(Reply rp, Model m, String fam, Request rq, int topN, boolean byBytes,
                    Key k, int keyLen, int form) {
        Vector order = new Vector();
        final Hashtable t = sums(m, fam, rq, k, order);
        final int col = byBytes ? 1 : 0;
        Collections.sort(order, (x, y) -> Long.compare(sum((long[][]) t.get(y), col), sum((long[][]) t.get(x), col)));
        int n = Math.min(order.size(), topN > 0 ? topN : 10);
        rp.ok().i16(n).i16(n == 0 ? 0 : intervals(rq).length);
        for (int i = 0; i < n; i++) {
            String key = (String) order.elementAt(i);
            if (keyLen == 0) {
                rp.ip(Model.ip(key));
            } else {
                rp.ebcdic(key, keyLen);
            }
            entries(rp, (long[][]) t.get(key), form);
        }
    }

    static long sum(long[][] a, int col) {
        long s = 0;
        for (int i = 0; i < a.length; i++) {
            s += a[i][col];
        }
        return s;
    }

    /** the key for every session that the data type counts (3: data sessions only) */
    static Key counted(int dataType, Key k) {
        return s -> dataType == 3 && !s.data ? null : k.of(s);
    }

    /** D: header, i16 records, i16 spare; then each session's day and start and end times */
    static Vector detail(Reply rp, Model m, String fam, Request rq, byte[] ip) {
        long[] iv = intervals(rq);
        Vector v = new Vector();
        if (iv.length > 0) {
            for (Enumeration e = sessions(m, fam, iv[0], iv[iv.length - 1] + step(rq) - 1, 100000).elements();
                    e.hasMoreElements();) {
                Sess s = (Sess) e.nextElement();
                if (Model.same(s.ip, ip) && v.size() < 500) {
                    v.addElement(s);
                }
            }
        }
        rp.ok().i16(v.size()).i16(0);
        return v;
    }

    /** day, then start and end h, m, s, hundredths as i16 */
    static void times(Reply rp, Sess s) {
        long e = s.end();
        rp.i16(s.day()).i16((int) (s.hour % 24)).i16(s.min).i16(s.sec).i16(s.hh);
        rp.i16((int) (e / 3600 % 24)).i16((int) (e / 60 % 60)).i16((int) (e % 60)).i16(s.hh);
    }

    // ---- FTP server 0x50-0x5A, client 0x60-0x6A ----

    static void ftp(Request rq, Reply rp, Model m) {
        String fam = rq.code >= 0x60 ? "FTPC" : "FTPS";
        int dt;
        switch (rq.code & 0x0F) {
        case 0x0: // total, i32 minimum bytes
            final long min = rq.i32(60);
            total(rp, m, fam, rq, s -> s.in >= min ? "" : null);
            break;
        case 0x1: // top users: topN, data type
            dt = rq.i16(62);
            top(rp, m, fam, rq, rq.i16(60), dt == 2, counted(dt, s -> Model.dotted(s.ip)), 0, 0);
            break;
        case 0x2: { // selected user: IP4, data type
            final byte[] ip = rq.ip(60);
            total(rp, m, fam, rq, counted(rq.i16(64), s -> Model.same(s.ip, ip) ? "" : null));
            break;
        }
        case 0x3: // top data sets
            dt = rq.i16(62);
            top(rp, m, fam, rq, rq.i16(60), dt == 2, counted(dt, s -> s.dataset[0]), 44, 0);
            break;
        case 0x4: { // selected data set: E(44), data type
            final String dsn = rq.ebcdic(60, 44);
            total(rp, m, fam, rq, counted(rq.i16(104), s -> s.dataset[0].equalsIgnoreCase(dsn) ? "" : null));
            break;
        }
        case 0x5: { // SEQ/JES/SQL activity: data set type, data type
            final String type = String.valueOf(rq.i16(60));
            total(rp, m, fam, rq, counted(rq.i16(62), s -> s.dataset[2].equals(type) ? "" : null));
            break;
        }
        case 0x6: { // total failures: user abort, data type
            final boolean abort = rq.i16(60) == 2;
            total(rp, m, fam, rq, counted(rq.i16(62), s -> s.failed(abort) ? "" : null));
            break;
        }
        case 0x7: case 0x8: { // top failing data sets / users: topN, user abort, data type
            final boolean abort = rq.i16(62) == 2;
            final boolean users = (rq.code & 0x0F) == 0x8;
            dt = rq.i16(64);
            top(rp, m, fam, rq, rq.i16(60), dt == 2,
                    counted(dt, s -> !s.failed(abort) ? null : users ? Model.dotted(s.ip) : s.dataset[0]),
                    users ? 0 : 44, 0);
            break;
        }
        case 0x9: // detail list of a user
            for (Enumeration e = detail(rp, m, fam, rq, rq.ip(60)).elements(); e.hasMoreElements();) {
                Sess s = (Sess) e.nextElement();
                times(rp, s);
                rp.ebcdic(s.dataset[0], 44).ebcdic(s.dataset[1], 8).ebcdic(s.reply, 3).ebcdic("", 8);
                rp.hfp(s.in).i32(s.dur * 100);
            }
            break;
        default: // 0xA: diagnostic of the session of a user at a time
            diagnose(rq, rp, m, fam);
        }
    }

    static void diagnose(Request rq, Reply rp, Model m, String fam) {
        byte[] ip = rq.ip(60);
        long at = hour(rq.startYear, rq.startDay, rq.i16(64)) * 3600 + rq.u8(67) * 60 + rq.i16(68);
        Sess found = null;
        long day = hour(rq.startYear, rq.startDay, 0);
        for (Enumeration e = sessions(m, fam, day, day + 23, 100000).elements(); e.hasMoreElements();) {
            Sess s = (Sess) e.nextElement();
            if (Model.same(s.ip, ip) && s.start() <= at && at <= s.end()) {
                found = s;
                break;
            }
        }
        if (found == null) {
            rp.header(20, 0).zeros(4);
            return;
        }
        rp.ok().i16(0).i16(0);
        times(rp, found);
        rp.ebcdic(found.dataset[0], 44).ebcdic(found.dataset[1], 8).ebcdic(found.reply, 3).ebcdic("", 8);
        rp.hfp(found.in).i32(found.dur * 100).ebcdic(found.cmd, 4).ebcdic(found.user, 8);
        rp.ebcdic("E", 1).ebcdic("S", 1).ebcdic(found.dataset[3], 1);
        rp.ebcdic(found.dataset[0], 44).ebcdic(found.dataset[1], 8);
    }

    // ---- telnet server 0x70-0x75, client 0x80-0x85; socket API 0x100-0x105 ----

    static void telnet(Request rq, Reply rp, Model m) {
        boolean client = rq.code >= 0x80;
        sessionFamily(rq, rp, m, client ? "TNC" : "TNS", rq.code & 0x0F, client);
    }

    static void api(Request rq, Reply rp, Model m) {
        sessionFamily(rq, rp, m, "API", rq.code & 0x0F, false);
    }

    /** the telnet client side sends no data type and gets sessions without bytes */
    static void sessionFamily(Request rq, Reply rp, Model m, String fam, int op, boolean client) {
        int dt = client ? 1 : rq.i16(62);
        int form = client ? 2 : 0;
        switch (op) {
        case 0: // total; the server side has an i32 minimum of bytes
            final long min = client ? 0 : rq.i32(60);
            total(rp, m, fam, rq, s -> s.bytes() >= min ? "" : null, form);
            break;
        case 1: // top users
            top(rp, m, fam, rq, rq.i16(60), dt == 2, s -> Model.dotted(s.ip), 0, form);
            break;
        case 2: { // selected user
            final byte[] ip = rq.ip(60);
            total(rp, m, fam, rq, s -> Model.same(s.ip, ip) ? "" : null, form);
            break;
        }
        case 3: // top applications
            top(rp, m, fam, rq, rq.i16(60), dt == 2, s -> s.appl, 8, form);
            break;
        case 4: { // selected application
            final String appl = rq.ebcdic(60, 8);
            total(rp, m, fam, rq, s -> s.appl.equalsIgnoreCase(appl) ? "" : null, form);
            break;
        }
        default: // 5: detail list of a user
            for (Enumeration e = detail(rp, m, fam, rq, rq.ip(60)).elements(); e.hasMoreElements();) {
                Sess s = (Sess) e.nextElement();
                times(rp, s);
                if (fam.equals("API")) {
                    rp.ebcdic(s.jobId, 8).ebcdic(s.appl, 8);
                } else {
                    rp.ebcdic(s.lu, 8).ebcdic(s.appl, 8);
                }
                if (!client) {
                    rp.i32((int) s.in).i32((int) s.out);
                }
                rp.i32(s.dur * 100);
            }
        }
    }

    // ---- base: applications and clients (the socket API sessions) ----

    static void base(Request rq, Reply rp, Model m) {
        switch (rq.code) {
        case 0x31: // bytes by application
            top(rp, m, "API", rq, rq.i16(60), true, s -> s.appl, 8, 1);
            break;
        case 0x32: // top clients by bytes
            top(rp, m, "API", rq, rq.i16(60), true, s -> Model.dotted(s.ip), 0, 1);
            break;
        case 0x39: // sessions by application
            top(rp, m, "API", rq, rq.i16(60), false, s -> s.appl, 8, 2);
            break;
        default: { // 0x3A usage of a client per application, 0x3B of an application per client
            final boolean byClient = rq.code == 0x3A;
            final byte[] ip = rq.ip(60);
            final String appl = rq.ebcdic(60, 8);
            Hashtable t = new Hashtable();
            Vector order = new Vector();
            long[] iv = intervals(rq);
            if (iv.length > 0) {
                for (Enumeration e = sessions(m, "API", iv[0], iv[iv.length - 1] + step(rq) - 1, 1000000).elements();
                        e.hasMoreElements();) {
                    Sess s = (Sess) e.nextElement();
                    if (byClient ? Model.same(s.ip, ip) : s.appl.equalsIgnoreCase(appl)) {
                        String key = byClient ? s.appl : Model.dotted(s.ip);
                        long[] a = (long[]) t.get(key);
                        if (a == null) {
                            t.put(key, a = new long[2]);
                            order.addElement(key);
                        }
                        a[0] += s.in;
                        a[1] += s.out;
                    }
                }
            }
            rp.ok().i16(order.size());
            for (Enumeration e = order.elements(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                long[] a = (long[]) t.get(key);
                if (byClient) {
                    rp.ebcdic(key, 8);
                } else {
                    rp.ip(Model.ip(key));
                }
                rp.hfp(a[0]).hfp(a[1]);
            }
        }
        }
    }

    // ---- base: response time of the polled resources ----

    /** min, avg, max response time in ms of a resource, packet size and hour */
    static int[] rt(Model.Resource r, int size, long hour) {
        int min = r.responseTime / 2 + size / 256 + pick(5, r.ip, size, hour, "min");
        int avg = min + pick(10, r.ip, size, hour, "avg");
        return new int[] {min, avg, avg + pick(30, r.ip, size, hour, "max")};
    }

    /** over the hours of an interval: the least minimum, mean average, greatest maximum */
    static int[] rt(Model.Resource r, int size, long from, int hours) {
        int[] t = {Integer.MAX_VALUE, 0, 0};
        for (long h = from; h < from + hours; h++) {
            int[] x = rt(r, size, h);
            t[0] = Math.min(t[0], x[0]);
            t[1] += x[1];
            t[2] = Math.max(t[2], x[2]);
        }
        t[1] /= hours;
        return t;
    }

    /** 0x0D: the resources with response time history (prefix A, dates @46) */
    static void resources(Request rq, Reply rp, Model m) {
        rp.ok().i16(m.resources.size());
        for (Enumeration e = m.resources.elements(); e.hasMoreElements();) {
            rp.ip(((Model.Resource) e.nextElement()).ip);
        }
    }

    static Vector sizes(Model.Resource r) {
        Vector v = new Vector();
        for (int i = 0; i < r.packetSizes.length; i++) {
            if (r.packetSizes[i] > 0) {
                v.addElement(Integer.valueOf(r.packetSizes[i]));
            }
        }
        return v;
    }

    /** 0x21: one resource, per packet size and interval */
    static void responseTime(Request rq, Reply rp, Model m) {
        Model.Resource r = m.resource(rq.ip(60));
        long[] iv = intervals(rq);
        Vector sizes = r == null ? new Vector() : sizes(r);
        rp.ok().i16(sizes.size()).i16(sizes.isEmpty() ? 0 : iv.length);
        for (Enumeration e = sizes.elements(); e.hasMoreElements();) {
            int size = ((Integer) e.nextElement()).intValue();
            rp.i16(size);
            for (int i = 0; i < iv.length; i++) {
                int[] t = rt(r, size, iv[i], step(rq));
                rp.i16(t[0]).i16(t[1]).i16(t[2]);
            }
        }
    }

    /** 0x22: the whole network per packet size (@62 the sizes): T with key i16 size */
    static void networkResponse(Request rq, Reply rp, Model m) {
        long[] iv = intervals(rq);
        Vector sizes = new Vector();
        for (int i = 0; i < 4; i++) {
            Integer size = Integer.valueOf(rq.i16(62 + 2 * i));
            if (size.intValue() > 0 && !sizes.contains(size)) {
                sizes.addElement(size);
            }
        }
        if (m.resources.isEmpty()) {
            sizes.removeAllElements();
        }
        rp.ok().i16(sizes.size()).i16(sizes.isEmpty() ? 0 : iv.length);
        for (Enumeration e = sizes.elements(); e.hasMoreElements();) {
            int size = ((Integer) e.nextElement()).intValue();
            rp.i16(size);
            for (int i = 0; i < iv.length; i++) {
                int[] t = {Integer.MAX_VALUE, 0, 0};
                for (Enumeration r = m.resources.elements(); r.hasMoreElements();) {
                    int[] x = rt((Model.Resource) r.nextElement(), size, iv[i], step(rq));
                    t[0] = Math.min(t[0], x[0]);
                    t[1] += x[1];
                    t[2] = Math.max(t[2], x[2]);
                }
                rp.i16(t[0]).i16(t[1] / m.resources.size()).i16(t[2]);
            }
        }
    }

    /** 0x23: the hourly samples whose min/avg/max (compare 1-3) passed the threshold */
    static void serviceLevel(Request rq, Reply rp, Model m) {
        int compare = Math.max(1, Math.min(3, rq.i16(60)));
        int size = rq.i16(62);
        int threshold = rq.i16(64);
        Reply recs = new Reply();
        int n = 0;
        long[] iv = intervals(rq);
        for (Enumeration e = m.resources.elements(); e.hasMoreElements();) {
            Model.Resource r = (Model.Resource) e.nextElement();
            for (Enumeration z = sizes(r).elements(); z.hasMoreElements();) {
                int s = ((Integer) z.nextElement()).intValue();
                for (int i = 0; i < iv.length && (size <= 0 || s == size); i++) {
                    for (long h = iv[i]; h < iv[i] + step(rq); h++) {
                        int t = rt(r, s, h)[compare - 1];
                        if (t > threshold && n < 2000) {
                            recs.ip(r.ip).i16(t).i16(s);
                            n++;
                        }
                    }
                }
            }
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }

    // ---- traceroute 0x118: an hourly route to each resource ----

    static void traceroute(Request rq, Reply rp, Model m) {
        byte[] only = rq.i16(60) == 1 ? rq.ip(62) : null;
        long from = hour(rq.startYear, rq.startDay, rq.startHour);
        long to = hour(rq.endYear, rq.endDay, rq.endHour);
        Reply recs = new Reply();
        int n = 0;
        for (long h = from; h <= to && n < 2000; h++) {
            for (Enumeration e = m.resources.elements(); e.hasMoreElements();) {
                Model.Resource r = (Model.Resource) e.nextElement();
                if (only != null && !Model.same(only, r.ip)) {
                    continue;
                }
                LocalDate d = date(h);
                byte[] gw = {r.ip[0], r.ip[1], r.ip[2], 1};
                boolean direct = Model.same(gw, r.ip);
                recs.i16(d.getYear()).i16(d.getDayOfYear()).u8((int) (h % 24)).u8(pick(60, r.ip, h, "m")).u8(0);
                recs.ip(r.ip).u8(direct ? 1 : 2);
                if (!direct) {
                    recs.ip(gw).i16(1 + pick(4, gw, h));
                }
                recs.ip(r.ip).i16(rt(r, 64, h)[1]);
                n++;
            }
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }

    // ---- VTAM buffer pools 0x120: a sample every 15 minutes ----

    /** the pools in the order of VtamFunctions: buffer size and base use */
    static final int[][] POOLS = {{4060, 120}, {2048, 40}, {1024, 60}, {240, 30}, {88, 50}, {2048, 20},
        {1024, 10}, {512, 16}, {256, 24}, {128, 36}, {64, 12}, {1024, 8}};

    static void bufferPools(Request rq, Reply rp, Model m) {
        boolean single = rq.i16(60) == 3;
        int type = rq.i16(62);
        long from = hour(rq.startYear, rq.startDay, rq.startHour) * 4;
        long to = hour(rq.endYear, rq.endDay, rq.endHour) * 4 + 3;
        int n = single && (type < 0 || type >= POOLS.length) ? 0 : (int) Math.max(0, Math.min(2000, to - from + 1));
        rp.ok().i16(n).i16(900).i32(n);
        for (long q = from; q < from + n; q++) {
            LocalDate d = date(q / 4);
            rp.i16(d.getDayOfYear()).u8((int) (q / 4 % 24)).u8((int) (q % 4) * 15);
            for (int b = single ? type : 0; b <= (single ? type : POOLS.length - 1); b++) {
                int used = POOLS[b][1] + pick(POOLS[b][1], "pool", b, q);
                int total = POOLS[b][1] * 3;
                rp.i32(POOLS[b][0]).i32(POOLS[b][1] / 2).i32(pick(3, "exp", b, q / 96));
                rp.i32(POOLS[b][1] / 4).i32(POOLS[b][1] / 2);
                rp.i32(total).i32(total - used).i32(total).i32(used + pick(10, "max", b, q)).i32(total * 2);
                rp.i32(used * 40 + pick(500, "req", b, q));
            }
        }
    }

    // ---- CSM storage 0x121 ----

    /** the address spaces that own CSM storage: the stack and its applications */
    static Vector spaces(Model m) {
        Vector v = new Vector();
        v.addElement(m.stackName);
        for (Enumeration e = m.appls.elements(); e.hasMoreElements();) {
            v.addElement(((Model.Appl) e.nextElement()).name);
        }
        return v;
    }

    static final int ECSA_LIMIT = 3800, DSP_LIMIT = 11000;

    /** kilobytes of ECSA (0-4) and data space (5-9) storage per pool of an address space */
    static int csmUse(String space, int pool, long quarter) {
        return (pool < 5 ? 400 : 1200) / (pool % 5 + 1) + pick(pool < 5 ? 800 : 2400, space, pool, quarter);
    }

    static void csm(Request rq, Reply rp, Model m) {
        int sub = rq.i16(60);
        long day = hour(rq.startYear, rq.startDay, 0);
        int first = Math.max(0, Math.min(23, rq.startHour)), last = Math.max(first, Math.min(23, rq.endHour));
        Vector spaces = spaces(m);
        if (sub == 4) {
            String one = rq.ebcdic(64, 8);
            spaces = new Vector();
            if (spaces(m).contains(one)) {
                spaces.addElement(one);
            }
        }
        Reply recs = new Reply();
        int n = 0;
        for (long q = (day + first) * 4; q < (day + last + 1) * 4 && n < 2000; q++) {
            int h = (int) (q / 4 % 24), mi = (int) (q % 4) * 15;
            if (sub == 1 || sub == 2) {
                // alerts: sampled totals above what is configured, each quarter at its 7th minute
                for (Enumeration e = spaces.elements(); e.hasMoreElements() && sub == 1;) {
                    String s = (String) e.nextElement();
                    int ecsa = 0, dsp = 0;
                    for (int p = 0; p < 10; p++) {
                        ecsa += p < 5 ? csmUse(s, p, q) : 0;
                        dsp += p < 5 ? 0 : csmUse(s, p, q);
                    }
                    if (ecsa > ECSA_LIMIT || dsp > DSP_LIMIT) {
                        recs.i16(date(q / 4).getDayOfYear()).u8(h).u8(mi + 7).u8(0).ebcdic(s, 8);
                        recs.i32(ecsa).i32(dsp);
                        n++;
                    }
                }
                for (int p = 0; p < 10 && sub == 2; p++) {
                    int free = 64 + pick(512, "free", p, q);
                    if (free < 80) {
                        recs.i16(date(q / 4).getDayOfYear()).u8(h).u8(mi + 7).u8(0).u8(p);
                        recs.i32(4000 - free).i32(free);
                        n++;
                    }
                }
                continue;
            }
            for (Enumeration e = spaces.elements(); e.hasMoreElements();) {
                String s = (String) e.nextElement();
                recs.u8(h).u8(mi);
                if (sub == 0) {
                    recs.ebcdic(s, 8);
                }
                for (int p = 0; p < 10; p++) {
                    recs.i32(csmUse(s, p, q));
                }
                n++;
            }
        }
        rp.ok().i16(n);
        if (sub == 1) {
            rp.i32(ECSA_LIMIT).i32(DSP_LIMIT);
        } else if (sub == 2) {
            rp.i16(80);
        } else {
            rp.i16(900).i16(date(day).getDayOfYear());
        }
        rp.bytes(recs.toByteArray());
    }

    // ---- alerts 0x125: sub 1 unreachable hosts, 2 response time, 3 links and devices ----

    static void alerts(Request rq, Reply rp, Model m) {
        int sub = rq.i16(60);
        // Command_125: begin @36 year, @38 day, @42 hour, @64 minute; stop @32, @34, @40, @62
        long begin = hour(rq.i16(36), rq.i16(38), rq.i16(42)) * 60 + rq.i16(64);
        long stop = hour(rq.startYear, rq.startDay, rq.i16(40)) * 60 + rq.i16(62);
        if (begin > stop) {
            begin = 2 * stop - begin;   // "Current": begin is sent as stop plus the interval
        }
        if (stop - begin > 7 * 24 * 60) {
            begin = stop - 24 * 60;
        }
        long day = begin / 60;
        Reply recs = new Reply();
        int n = 0;
        for (long h = begin / 60; h <= stop / 60; h++) {
            LocalDate d = date(h);
            for (Enumeration e = m.resources.elements(); e.hasMoreElements() && sub <= 2;) {
                Model.Resource r = (Model.Resource) e.nextElement();
                int t = rt(r, 64, h)[2];
                int limit = r.hostThreshold > 0 ? r.hostThreshold : 40;
                boolean down = pick(48, r.ip, h, "down") == 0;
                int mi = pick(60, r.ip, h);
                if ((sub == 1 ? down : !down && t > limit) && begin <= h * 60 + mi && h * 60 + mi <= stop) {
                    recs.i16(d.getYear()).i16(d.getDayOfYear()).u8((int) (h % 24)).u8(mi).u8(0).ip(r.ip);
                    if (sub == 2) {
                        recs.i16(t).i16(limit).i16(0);   // response time, threshold, packets lost
                    }
                    n++;
                }
            }
        }
        if (sub == 3) {
            for (Enumeration e = m.links.elements(); e.hasMoreElements();) {
                Model.Link l = (Model.Link) e.nextElement();
                if (!l.ready) {
                    LocalDate d = date(day);
                    recs.i16(d.getYear()).i16(d.getDayOfYear()).u8((int) (day % 24)).u8((int) (begin % 60)).u8(0).u8(0);
                    recs.ebcdic(l.device, 16).ebcdic(l.name, 16).i16(9).i16(0);
                    n++;
                }
            }
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }
}
