/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the logon set. Codes 0x07-0x0A, 0x0E, 0x10 and 0x19 as the README
 * lists them; 0x2B and 0x16 as Command_2b and VerifySAFOption send them.
 */
package hostagent;

import java.util.Enumeration;
import java.util.Vector;

class LogonCodes {

    static void register(HostAgent a) {
        // GetSAFOption: i16 option (0 user lists, 1/2 SAF)
        a.register(0x19, (rq, rp, m) -> rp.ok().i16(m.safOption));

        // GetUserId: i16 sub -> i16 n; n x {E(8) id, P(16) password}
        a.register(0x07, (rq, rp, m) -> {
            int sub = rq.i16();
            Vector v = new Vector();
            for (Enumeration e = m.users.elements(); e.hasMoreElements();) {
                Model.User u = (Model.User) e.nextElement();
                if (u.sub == sub) {
                    v.addElement(u);
                }
            }
            rp.header(v.isEmpty() ? 17 : 0, v.isEmpty() ? 5 : 0).i16(v.size());
            for (Enumeration e = v.elements(); e.hasMoreElements();) {
                Model.User u = (Model.User) e.nextElement();
                rp.ebcdic(u.id, 8).password(u.password, 16);
            }
        });

        // UIdFunctions.doAdd: i16 sub, E(8) id, P(16) password; RC 16/1 if the id is there
        a.register(0x08, (rq, rp, m) -> {
            int sub = rq.i16();
            String id = rq.ebcdic(8).trim().toUpperCase();
            String pw = rq.password(rq.pos(), 16).toUpperCase();
            if (sub < 1 || sub > 3 || id.length() == 0 || pw.length() == 0) {
                rp.header(17, 1);
            } else if (m.user(sub, id) != null) {
                rp.header(16, 1);
            } else {
                m.users.addElement(new Model.User(sub, id, pw));
                rp.ok();
            }
        });

        // UIdFunctions.dodelete: i16 sub, i16 n, n x E(8) id; RC 17/5 if none was there
        a.register(0x09, (rq, rp, m) -> {
            int sub = rq.i16();
            int n = rq.i16();
            int gone = 0;
            for (int i = 0; i < n; i++) {
                Model.User u = m.user(sub, rq.ebcdic(8).trim());
                if (u != null) {
                    m.users.removeElement(u);
                    gone++;
                }
            }
            rp.header(gone == 0 && n > 0 ? 17 : 0, gone == 0 && n > 0 ? 5 : 0);
        });

        // UserProfile.getProfile: i16 len, key -> i16 len, value; RC 17/5 no such key
        a.register(0x0A, (rq, rp, m) -> {
            String v = (String) m.profiles.get(rq.utf8Text());
            byte[] b = (v == null ? "" : v).getBytes("UTF-8");
            rp.header(v == null ? 17 : 0, v == null ? 5 : 0).i16(b.length).bytes(b);
        });

        // UserProfile.defineProfile: i16 len, key, i16 len, value
        a.register(0x0E, (rq, rp, m) -> {
            String key = rq.utf8Text();
            m.profiles.put(key, rq.utf8Text());
            rp.ok();
        });

        // UserProfile.deleteProfile: i16 len, key; RC 17/5 no such key
        a.register(0x10, (rq, rp, m) -> {
            boolean had = m.profiles.remove(rq.utf8Text()) != null;
            rp.header(had ? 0 : 17, had ? 0 : 5);
        });

        // Command_2b: @14 P(16) user, @30 P(16) password, @46 i16 option;
        // RC 0 and the access digit as reason, else RC 8
        a.register(0x2B, (rq, rp, m) -> saf(rp, m.logon(rq.password(14, 16), rq.password(30, 16))));

        // VerifySAFOption (no caller): @14 E(8) user, @22 E(8) password
        a.register(0x16, (rq, rp, m) -> saf(rp, m.logon(rq.ebcdic(14, 8), rq.ebcdic(22, 8))));
    }

    /** the security product's answer: access digit 0 master, 2 PM, 4 OM (Menu.filterAccess) */
    static void saf(Reply rp, Model.User u) {
        rp.header(u == null ? 8 : 0, u == null ? 0 : u.sub == 1 ? 0 : u.sub == 2 ? 2 : 4);
    }
}
