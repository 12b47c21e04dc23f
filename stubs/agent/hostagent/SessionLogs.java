/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the session logs (FTP server connections, logins and subcommands, the
 * socket API log, the FTP SMF records of server and client, the telnet log, the
 * FTP server exits), made of the sessions that History computes for the window
 * asked for (prefix L: dates and hours @32-43, minutes and seconds @60-67).
 */
package hostagent;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class SessionLogs {

    static void register(HostAgent a) {
        a.register(0x46, SessionLogs::ftpServer);   // open connections
        a.register(0x47, SessionLogs::ftpServer);   // logins
        a.register(0x48, SessionLogs::ftpServer);   // subcommands
        a.register(0x49, SessionLogs::api);
        a.register(0x4B, SessionLogs::ftpSmf);      // server
        a.register(0x4C, SessionLogs::ftpSmf);      // client
        a.register(0x4D, SessionLogs::telnet);      // server
        a.register(0x4E, SessionLogs::telnet);      // client
        a.register(0x4F, SessionLogs::exits);
    }

    /** one logged event: its time (seconds since 1970), its session and what it is */
    static class Event {
        long at;
        History.Sess s;
        String what;

        Event(long at, History.Sess s, String what) {
            this.at = at;
            this.s = s;
            this.what = what;
        }
    }

    /**
     * The events of the window, in time order, at most 6000: each session of the
     * family gives the events named in kinds, "start", "end" or a subcommand name
     * (the session's own transfer command is "cmd"), one second apart from its start.
     */
    static Vector events(Request rq, Model m, String fam, String[] kinds) {
        long from = History.hour(rq.startYear, rq.startDay, rq.startHour) * 3600 + rq.i16(60) * 60 + rq.i16(64);
        long to = History.hour(rq.endYear, rq.endDay, rq.endHour) * 3600 + rq.i16(62) * 60 + rq.i16(66);
        Vector v = new Vector();
        if (to < from || to - from > 100L * 24 * 3600) {
            return v;
        }
        for (Enumeration e = History.sessions(m, fam, from / 3600 - 2, to / 3600, 100000).elements();
                e.hasMoreElements();) {
            History.Sess s = (History.Sess) e.nextElement();
            for (int i = 0; i < kinds.length; i++) {
                long at = kinds[i].equals("end") ? s.end() : s.start() + i;
                if (from <= at && at <= to) {
                    v.addElement(new Event(at, s, kinds[i].equals("cmd") ? s.cmd : kinds[i]));
                }
            }
        }
        Collections.sort(v, (x, y) -> Long.compare(((Event) x).at, ((Event) y).at));
        if (v.size() > 6000) {
            v.setSize(6000);
        }
        return v;
    }

    /** i16 day, u8 hour, minute, second, hundredths */
    static Reply time(Reply r, long at, int hh) {
        return r.i16(History.date(at / 3600).getDayOfYear()).u8((int) (at / 3600 % 24)).u8((int) (at / 60 % 60))
                .u8((int) (at % 60)).u8(hh);
    }

    /** an address filter (0.0.0.0 = any), a port filter (0 = any), a text filter (blank = any) */
    static boolean ip(Request rq, int off, History.Sess s) {
        return rq.i32(off) == 0 || Model.same(rq.ip(off), s.ip);
    }

    static boolean port(Request rq, int off, History.Sess s) {
        return rq.u16(off) == 0 || rq.u16(off) == s.fport;
    }

    static boolean text(Request rq, int off, int len, String value) {
        String f = rq.ebcdic(off, len).trim();
        return f.length() == 0 || f.equalsIgnoreCase(value.trim());
    }

    // ---- 0x46-0x48 FTP server log (Command_46) ----

    static void ftpServer(Request rq, Reply rp, Model m) {
        String[] kinds = rq.code == 0x48 ? new String[] {"USER", "PASS", "cmd", "QUIT"} : new String[] {"start"};
        Reply recs = new Reply();
        int n = 0;
        for (Enumeration e = events(rq, m, "FTPS", kinds).elements(); e.hasMoreElements();) {
            Event ev = (Event) e.nextElement();
            History.Sess s = ev.s;
            if (rq.code == 0x46 && ip(rq, 68, s) && port(rq, 72, s)) {
                time(recs, ev.at, s.hh).ip(s.ip).i16(s.fport);
            } else if (rq.code == 0x47 && text(rq, 68, 8, s.user)) {
                time(recs, ev.at, s.hh).ebcdic(s.user, 8);
            } else if (rq.code == 0x48 && text(rq, 68, 8, s.user) && text(rq, 76, 4, ev.what)) {
                String arg = ev.what.equals("USER") ? s.user : ev.what.equals(s.cmd) ? s.dataset[0] : "";
                time(recs, ev.at, s.hh).ebcdic(ev.what, 4).ebcdic(s.user, 8).u8(arg.length()).ebcdic(arg, arg.length());
            } else {
                continue;
            }
            n++;
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }

    // ---- 0x49 socket API log: init and term of each session ----

    static void api(Request rq, Reply rp, Model m) {
        Reply recs = new Reply();
        int n = 0;
        for (Enumeration e = events(rq, m, "API", new String[] {"start", "end"}).elements(); e.hasMoreElements();) {
            Event ev = (Event) e.nextElement();
            History.Sess s = ev.s;
            if (ip(rq, 68, s) && port(rq, 72, s) && text(rq, 74, 8, s.appl)) {
                boolean term = ev.what.equals("end");
                time(recs, ev.at, s.hh).ip(s.ip).i16(s.fport).ebcdic(term ? "T" : "I", 1);
                recs.ebcdic(s.appl, 8).ebcdic(s.jobId, 8).i32(term ? (int) s.in : 0).i32(term ? (int) s.out : 0);
                n++;
            }
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }

    // ---- 0x4B/0x4C FTP SMF records of the server / client (also the FTP error log) ----

    static void ftpSmf(Request rq, Reply rp, Model m) {
        boolean client = rq.code == 0x4C;
        int off = client ? 90 : 82;   // subcommand, then 4 zero, E(44) data set, E(3) reply
        Reply recs = new Reply();
        int n = 0;
        for (Enumeration e = events(rq, m, client ? "FTPC" : "FTPS", new String[] {"start"}).elements();
                e.hasMoreElements();) {
            Event ev = (Event) e.nextElement();
            History.Sess s = ev.s;
            String reply = rq.ebcdic(off + 52, 3).trim();
            if (!ip(rq, 68, s) || !port(rq, 72, s) || !text(rq, 74, 8, s.user) || !text(rq, off, 4, s.cmd)
                    || !text(rq, off + 8, 44, s.dataset[0]) || !s.reply.startsWith(reply)) {
                continue;
            }
            time(recs, ev.at, s.hh);
            long end = s.end();
            recs.u8((int) (end / 3600 % 24)).u8((int) (end / 60 % 60)).u8((int) (end % 60)).u8(s.hh);
            recs.ip(s.ip).i16(s.fport).ebcdic(s.user, 8);
            if (client) {
                recs.ebcdic(s.user, 8);
            }
            recs.ebcdic("S", 1).ebcdic("E", 1).ebcdic(s.dataset[3], 1).ebcdic(s.reply, 3).i32((int) s.in);
            recs.ebcdic(s.dataset[0], 44);
            if (!client) {
                recs.ebcdic(s.dataset[1], 8).ebcdic("", 8);
            }
            n++;
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }

    // ---- 0x4D/0x4E telnet log of the server / client: logon and logoff ----

    static void telnet(Request rq, Reply rp, Model m) {
        boolean server = rq.code == 0x4D;
        Reply recs = new Reply();
        int n = 0;
        for (Enumeration e = events(rq, m, server ? "TNS" : "TNC", new String[] {"start", "end"}).elements();
                e.hasMoreElements();) {
            Event ev = (Event) e.nextElement();
            History.Sess s = ev.s;
            if (!ip(rq, 68, s) || !port(rq, 72, s) || (server && (!text(rq, 74, 8, s.lu) || !text(rq, 82, 8, s.appl)))) {
                continue;
            }
            boolean off = ev.what.equals("end");
            time(recs, ev.at, s.hh).ip(s.ip).i16(s.fport).ebcdic(off ? "F" : "N", 1).ebcdic(s.lu, 8).ebcdic(s.appl, 8);
            if (server) {
                recs.i32(0).i32(off ? (int) s.in : 0).i32(off ? (int) s.out : 0).i32(off ? s.dur * 100 : 0);
            }
            n++;
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }

    // ---- 0x4F FTP server exits: what the exits said to each subcommand ----

    static void exits(Request rq, Reply rp, Model m) {
        Reply recs = new Reply();
        int n = 0;
        for (Enumeration e = events(rq, m, "FTPS", new String[] {"USER", "cmd"}).elements(); e.hasMoreElements();) {
            Event ev = (Event) e.nextElement();
            History.Sess s = ev.s;
            String reply = ev.what.equals("USER") ? "230" : s.reply;
            int reason = reply.startsWith("5") ? 8 : 0;
            if (!text(rq, 68, 8, s.user) || !text(rq, 76, 4, ev.what) || !ip(rq, 80, s) || !text(rq, 84, 3, reply)
                    || (rq.i16(87) != 0 && rq.i16(87) != reason)) {
                continue;
            }
            String msg = reply + (reason != 0 ? " Request rejected by the FTP server exit" : " Accepted by the exit");
            String type = s.dataset[2].equals("2") ? "JES" : s.dataset[2].equals("3") ? "SQL" : "SEQ";
            time(recs, ev.at, s.hh).ebcdic(ev.what, 4).ebcdic(s.user, 8).ip(s.ip);
            recs.ebcdic(s.dataset[3].equals("H") ? "HFS" : "MVS", 4).ebcdic(type, 4).ebcdic(reply, 3).i16(reason);
            recs.u8(msg.length()).ebcdic(msg, msg.length());
            n++;
        }
        if (n == 0) {
            rp.header(20, 0).i16(0);
            return;
        }
        rp.ok().i16(n).bytes(recs.toByteArray());
    }
}
