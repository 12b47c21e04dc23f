/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the small in-memory picture of the host that the commands read and change.
 */
package hostagent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The stand-in's model. Handlers run one at a time (HostAgent locks the model
 * around each of them), so they may read and change it freely.
 */
public class Model {

    // ---- hosts (0x01, 0x03, 0x2A): the first one is the stand-in itself ----
    public static class Host {
        public byte[] ip;
        public int port;
        public String name;

        public Host(byte[] ip, int port, String name) {
            this.ip = ip;
            this.port = port;
            this.name = name;
        }
    }

    // ---- users, by class: 1 master, 2 PM, 3 OM (0x07-0x09); ids upper case ----
    public static class User {
        public String id, password;
        public int sub;

        public User(int sub, String id, String password) {
            this.sub = sub;
            this.id = id;
            this.password = password;
        }
    }

    // ---- polled resources (0x04-0x06), monitor flag (0x0B/0x0C/0x0F), alerts (0x17) ----
    public static class Resource {
        public byte[] ip;
        public String name;
        public int frequency;
        public int[] packetSizes = new int[4];
        public boolean monitored;
        public int hostThreshold, interfaceThreshold;   // performance alert threshold (ms), availability alert; 0 = off
        public int responseTime = 20;                   // ms, of the last poll

        public Resource(byte[] ip, String name, int frequency, int p1, int p2, int p3, int p4) {
            this.ip = ip;
            this.name = name;
            this.frequency = frequency;
            packetSizes = new int[] {p1, p2, p3, p4};
        }
    }

    // ---- the stack: applications with their ports, connections, links ----
    public static class Appl {
        public String name;     // job name, up to 8
        public int port;
        public boolean udp;

        public Appl(String name, int port, boolean udp) {
            this.name = name;
            this.port = port;
            this.udp = udp;
        }
    }

    public static class Conn {
        public String appl;
        public int id;
        public byte[] local, foreign;
        public int lport, fport;
        public int state;       // 0 Closed 1 Listen 2 SynSent 3 SynRcvd 4 Establsh ... 10 TimeWait 11 UDP
        public long bytesIn, bytesOut;
        public String lu = "";  // telnet sessions

        public Conn(String appl, int id, byte[] local, int lport, byte[] foreign, int fport,
                    int state, long bytesIn, long bytesOut) {
            this.appl = appl;
            this.id = id;
            this.local = local;
            this.lport = lport;
            this.foreign = foreign;
            this.fport = fport;
            this.state = state;
            this.bytesIn = bytesIn;
            this.bytesOut = bytesOut;
        }
    }

    public static class Link {
        public String name, type, device, lpuName, protocol;
        public byte[] ip;
        public boolean ready = true;
        public long bytesIn, bytesOut;

        public Link(String name, String type, byte[] ip, String device, String lpuName,
                    String protocol, long bytesIn, long bytesOut) {
            this.name = name;
            this.type = type;
            this.ip = ip;
            this.device = device;
            this.lpuName = lpuName;
            this.protocol = protocol;
            this.bytesIn = bytesIn;
            this.bytesOut = bytesOut;
        }
    }

    public String sysName = "MVS1";        // system and stack names shown in the text commands
    public String stackName = "TCPIP";
    public byte[] homeIp = ip("127.0.0.1");
    public int safOption = 0;              // 0 user lists, 1/2 SAF (0x19, 0x2B)

    public Vector hosts = new Vector();          // of Host
    public Vector users = new Vector();          // of User
    public Vector resources = new Vector();      // of Resource
    public Hashtable profiles = new Hashtable();  // key -> value (0x0A, 0x0E, 0x10)
    public Vector appls = new Vector();          // of Appl
    public Vector conns = new Vector();          // of Conn
    public Vector links = new Vector();          // of Link
    public Hashtable names = new Hashtable();     // dotted IP -> DNS name (0x90)
    public Vector vtamNodes = new Vector();       // of String[] {name, type, status}
    public int nextConnId = 0x1F0;

    public Model(int port) {
        hosts.addElement(new Host(homeIp, port, sysName));

        users.addElement(new User(1, "MASTER", "MASTER1"));
        users.addElement(new User(2, "PERF", "PERF1"));
        users.addElement(new User(3, "OPER", "OPER1"));

        Resource r = new Resource(ip("10.1.1.10"), "ROUTER1", 5, 64, 256, 1024, 2048);
        r.monitored = true;
        resources.addElement(r);
        resources.addElement(new Resource(ip("10.1.2.20"), "FILESRV", 10, 64, 512, 0, 0));

        appls.addElement(new Appl("FTPD1", 21, false));
        appls.addElement(new Appl("TN3270", 23, false));
        appls.addElement(new Appl("CICSA", 3000, false));
        appls.addElement(new Appl("OMPROUTE", 520, true));
        appls.addElement(new Appl("MELAGENT", port, false));

        conns.addElement(new Conn("FTPD1", nextConnId++, homeIp, 21, ip("0.0.0.0"), 0, 1, 0, 0));
        conns.addElement(new Conn("TN3270", nextConnId++, homeIp, 23, ip("0.0.0.0"), 0, 1, 0, 0));
        conns.addElement(new Conn("CICSA", nextConnId++, homeIp, 3000, ip("0.0.0.0"), 0, 1, 0, 0));
        conns.addElement(new Conn("FTPD1", nextConnId++, homeIp, 21, ip("10.1.3.31"), 1031, 4, 48200, 2950000));
        Conn c = new Conn("TN3270", nextConnId++, homeIp, 23, ip("10.1.3.32"), 1050, 4, 12800, 354000);
        c.lu = "TCPLU001";
        conns.addElement(c);
        conns.addElement(new Conn("CICSA", nextConnId++, homeIp, 3000, ip("10.1.3.33"), 2001, 4, 880000, 1200500));
        conns.addElement(new Conn("OMPROUTE", nextConnId++, homeIp, 520, ip("0.0.0.0"), 0, 11, 5400, 5400));

        links.addElement(new Link("OSA1LNK", "IPAQENET", ip("10.1.0.1"), "2E00", "OSA2E00", "TCPIP",
                9200000, 7400000));
        links.addElement(new Link("EELINK", "MPCPTP", ip("10.2.0.2"), "2F00", "IUTIQDIO", "EE",
                1500000, 1100000));

        names.put("10.1.1.10", "router1.example.net");
        names.put("10.1.2.20", "filesrv.example.net");
        names.put("10.1.3.31", "pc31.example.net");
        names.put("10.1.3.32", "pc32.example.net");
        names.put("10.1.3.33", "pc33.example.net");

        vtamNodes.addElement(new String[] {"ISTNOP", "APPL", "ACTIV"});
        vtamNodes.addElement(new String[] {"TSO", "APPL", "ACTIV"});
        vtamNodes.addElement(new String[] {"CICSA", "APPL", "ACTIV"});
        vtamNodes.addElement(new String[] {"TCPLU001", "APPL", "ACT/S"});
        vtamNodes.addElement(new String[] {"TCPLU002", "APPL", "CONCT"});
        vtamNodes.addElement(new String[] {"SWNET01", "SWNET", "ACTIV"});
    }

    // ---- lookups ----
    public Host host(byte[] ip, int port) {
        for (Enumeration e = hosts.elements(); e.hasMoreElements();) {
            Host h = (Host) e.nextElement();
            if (same(h.ip, ip) && h.port == port) {
                return h;
            }
        }
        return null;
    }

    public Resource resource(byte[] ip) {
        for (Enumeration e = resources.elements(); e.hasMoreElements();) {
            Resource r = (Resource) e.nextElement();
            if (same(r.ip, ip)) {
                return r;
            }
        }
        return null;
    }

    public User user(int sub, String id) {
        for (Enumeration e = users.elements(); e.hasMoreElements();) {
            User u = (User) e.nextElement();
            if (u.sub == sub && u.id.equalsIgnoreCase(id)) {
                return u;
            }
        }
        return null;
    }

    /** the user of any class with this id and password, or null */
    public User logon(String id, String password) {
        for (Enumeration e = users.elements(); e.hasMoreElements();) {
            User u = (User) e.nextElement();
            if (u.id.equalsIgnoreCase(id) && u.password.equalsIgnoreCase(password)) {
                return u;
            }
        }
        return null;
    }

    public Conn conn(int id) {
        for (Enumeration e = conns.elements(); e.hasMoreElements();) {
            Conn c = (Conn) e.nextElement();
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** the DNS name of an address, or "" */
    public String name(byte[] ip) {
        String s = (String) names.get(dotted(ip));
        return s == null ? "" : s;
    }

    // ---- address helpers ----
    public static byte[] ip(String dotted) {
        String[] p = dotted.trim().split("\\.");
        byte[] b = new byte[4];
        for (int i = 0; i < 4 && i < p.length; i++) {
            b[i] = (byte) Integer.parseInt(p[i].trim());
        }
        return b;
    }

    /** the address of a dotted text, or null if it is no dotted IPv4 address */
    public static byte[] parseIp(String s) {
        return s != null && s.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}") ? ip(s) : null;
    }

    public static String dotted(byte[] b) {
        return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF) + "." + (b[3] & 0xFF);
    }

    public static boolean same(byte[] a, byte[] b) {
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2] && a[3] == b[3];
    }
}
