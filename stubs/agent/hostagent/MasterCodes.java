/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): hosts, polled resources, monitoring and performance alerts
 * (codes 0x01, 0x03, 0x2A, 0x04-0x06, 0x0B, 0x0C, 0x0F, 0x17), as the
 * Command_* classes of the console send and read them.
 */
package hostagent;

import java.util.Enumeration;

class MasterCodes {

    static void register(HostAgent a) {
        // Command_1: i16 n; n x {IP4, i16 port, A(48) name}
        a.register(0x01, (rq, rp, m) -> {
            int n = rq.i16();
            for (int i = 0; i < n; i++) {
                byte[] ip = rq.ip();
                int port = rq.u16();
                String name = rq.ascii(48);
                Model.Host h = m.host(ip, port);
                if (h != null) {
                    h.name = name;
                } else {
                    m.hosts.addElement(new Model.Host(ip, port, name));
                }
            }
            rp.ok().i16(0);
        });

        // Command_3: i16 n; n x {IP4, i16 port, A(48) name}; 17/5 = none
        a.register(0x03, (rq, rp, m) -> {
            rp.header(m.hosts.isEmpty() ? 17 : 0, m.hosts.isEmpty() ? 5 : 0).i16(m.hosts.size());
            for (Enumeration e = m.hosts.elements(); e.hasMoreElements();) {
                Model.Host h = (Model.Host) e.nextElement();
                rp.ip(h.ip).i16(h.port).ascii(h.name, 48);
            }
        });

        // Command_2a: i16 n; n x {IP4, i16 port}
        a.register(0x2A, (rq, rp, m) -> {
            int n = rq.i16();
            for (int i = 0; i < n; i++) {
                m.hosts.removeElement(m.host(rq.ip(), rq.u16()));
            }
            rp.ok().i16(0);
        });

        // Command_4: i16 n (1); IP4, A(48) name, i16 frequency, 4 x i16 packet sizes
        a.register(0x04, (rq, rp, m) -> {
            int n = rq.i16();
            for (int i = 0; i < n; i++) {
                byte[] ip = rq.ip();
                String name = rq.ascii(48);
                Model.Resource r = new Model.Resource(ip, name, rq.i16(), rq.i16(), rq.i16(),
                        rq.i16(), rq.i16());
                Model.Resource old = m.resource(ip);
                if (old != null) {
                    r.monitored = old.monitored;
                    m.resources.setElementAt(r, m.resources.indexOf(old));
                } else {
                    m.resources.addElement(r);
                }
            }
            rp.ok().i16(0);
        });

        // Command_5: i16 n; IP4 list (n may count more than were sent)
        a.register(0x05, (rq, rp, m) -> {
            int n = rq.i16();
            for (int i = 0; i < n && rq.pos() + 4 <= rq.raw.length; i++) {
                m.resources.removeElement(m.resource(rq.ip()));
            }
            rp.ok().i16(0);
        });

        // Command_6: i16 n; n x {IP4, A(48) name, i16 frequency, 4 x i16 packet sizes}
        a.register(0x06, (rq, rp, m) -> {
            rp.header(m.resources.isEmpty() ? 17 : 0, m.resources.isEmpty() ? 5 : 0)
                    .i16(m.resources.size());
            for (Enumeration e = m.resources.elements(); e.hasMoreElements();) {
                Model.Resource r = (Model.Resource) e.nextElement();
                rp.ip(r.ip).ascii(r.name, 48).i16(r.frequency);
                for (int i = 0; i < 4; i++) {
                    rp.i16(r.packetSizes[i]);
                }
            }
        });

        // Command_b, start monitoring: i16 n; IP4 x n -> n x {IP4, i16 rc, i16 0}
        a.register(0x0B, (rq, rp, m) -> {
            int n = rq.i16();
            rp.ok().i16(n);
            for (int i = 0; i < n; i++) {
                byte[] ip = rq.ip();
                Model.Resource r = m.resource(ip);
                if (r != null) {
                    r.monitored = true;
                }
                rp.ip(ip).i16(r == null ? 1 : 0).i16(0);
            }
        });

        // Command_c, stop monitoring: i16 n; IP4 x n -> n x {IP4, i16 rc (2 = still monitored)}
        a.register(0x0C, (rq, rp, m) -> {
            int n = rq.i16();
            rp.ok().i16(n);
            for (int i = 0; i < n; i++) {
                byte[] ip = rq.ip();
                Model.Resource r = m.resource(ip);
                if (r != null) {
                    r.monitored = false;
                }
                rp.ip(ip).i16(r == null ? 1 : 0);
            }
        });

        // Command_f: i16 n; n x {IP4, i16 host threshold, i16 interface threshold}; 17/5 none
        a.register(0x0F, (rq, rp, m) -> {
            int n = 0;
            for (Enumeration e = m.resources.elements(); e.hasMoreElements();) {
                n += ((Model.Resource) e.nextElement()).monitored ? 1 : 0;
            }
            rp.header(n == 0 ? 17 : 0, n == 0 ? 5 : 0).i16(n);
            for (Enumeration e = m.resources.elements(); e.hasMoreElements();) {
                Model.Resource r = (Model.Resource) e.nextElement();
                if (r.monitored) {
                    rp.ip(r.ip).i16(r.hostThreshold).i16(r.interfaceThreshold);
                }
            }
        });

        // Command_17: i16 sub (1/2 start/stop performance alert, 3/4 availability); i16 n;
        // n x {IP4[, i16 threshold if 1/3]} -> n x {IP4, i16 rc (1 = not monitored)}
        a.register(0x17, (rq, rp, m) -> {
            int sub = rq.i16();
            int n = rq.i16();
            rp.ok().i16(n);
            for (int i = 0; i < n; i++) {
                byte[] ip = rq.ip();
                int threshold = sub == 1 || sub == 3 ? rq.i16() : 0;
                Model.Resource r = m.resource(ip);
                if (r != null && r.monitored) {
                    if (sub <= 2) {
                        r.hostThreshold = threshold;
                    } else {
                        r.interfaceThreshold = sub == 3 ? Math.max(threshold, 1) : 0;
                    }
                }
                rp.ip(ip).i16(r != null && r.monitored ? 0 : 1);
            }
        });
    }
}
