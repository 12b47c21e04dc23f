package com.melbedex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbedex.WebConsole;
import com.melbedex.util.Decode;

import hostagent.HostAgent;
import hostagent.Model;

import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The console's jobs end to end: its servlets and pages on Jetty with the
 * project's web.xml, talking to the host agent stand-in on a free port.
 */
public class ConsoleAgentTest {

    HostAgent agent;
    String port;

    /** the stand-in on a free port that the console's short port fields can hold */
    public static HostAgent startAgent() throws Exception {
        for (int port = 20000 + (int) (Math.random() * 10000); ; port++) {
            try {
                return new HostAgent(port).start();
            } catch (java.io.IOException e) {
                // taken: next one
            }
        }
    }

    @Before
    public void up() throws Exception {
        agent = startAgent();
        port = "" + agent.getPort();
    }

    @After
    public void down() throws Exception {
        agent.stop();
    }

    /** logs on to the stand-in; returns the page that the logon ends on */
    HttpResponse<String> logon(WebConsole b, String user, String password) throws Exception {
        b.get("/jsp/logon.jsp");
        return b.post("/servlet/Logon", "StartLogon", "yes", "Host", "127.0.0.1", "HostPort", port,
                "UserID", user, "Password", password);
    }

    /** logs on and returns the HostName parameter of the main page */
    String logonTo(WebConsole b, String user, String password) throws Exception {
        HttpResponse<String> r = logon(b, user, password);
        assertTrue(r.uri().toString(), r.uri().getPath().endsWith("/syspoint/syspoint.jsp"));
        return r.uri().getQuery().substring("HostName=".length());
    }

    @Test
    public void logonWithTheUserListsOrTheSafCheck() throws Exception {
        HttpResponse<String> r = logon(new WebConsole(), "master", "master1");
        assertTrue(r.uri().getPath().endsWith("/syspoint/syspoint.jsp"));
        assertTrue(r.body().contains("SelectMaster"));
        r = logon(new WebConsole(), "oper", "OPER1");
        assertTrue(r.uri().getPath().endsWith("/syspoint/syspoint.jsp"));
        assertFalse(r.body().contains("SelectMaster"));
        assertTrue(logon(new WebConsole(), "perf", "perf1").uri().getPath().endsWith("/syspoint/syspoint.jsp"));
        assertEquals("/servlet/Logon", logon(new WebConsole(), "master", "oper1").uri().getPath());
        assertEquals("/servlet/Logon", logon(new WebConsole(), "master", "").uri().getPath());
        agent.stop();
        assertEquals("/servlet/Logon", logon(new WebConsole(), "master", "master1").uri().getPath());
        agent = startAgent();
        port = "" + agent.getPort();

        agent.model.safOption = 1;
        r = logon(new WebConsole(), "master", "master1");
        assertTrue(r.uri().getPath().endsWith("/syspoint/syspoint.jsp"));
        assertTrue(r.body().contains("SelectMaster"));
        r = logon(new WebConsole(), "oper", "oper1");
        assertTrue(r.uri().getPath().endsWith("/syspoint/syspoint.jsp"));
        assertFalse(r.body().contains("SelectMaster"));
        assertEquals("/servlet/Logon", logon(new WebConsole(), "oper", "master1").uri().getPath());
    }

    @Test
    public void mainPageChangeHostAndLogOff() throws Exception {
        HostAgent other = startAgent();
        try {
            ((Model.Host) other.model.hosts.elementAt(0)).name = "MVS2";
            agent.model.hosts.addElement(new Model.Host(Model.ip("127.0.0.1"), other.getPort(), "MVS2"));
            WebConsole b = new WebConsole();
            String host = logonTo(b, "perf", "perf1");
            HttpResponse<String> r = b.get("/jsp/syspoint/syspoint.jsp?HostName=" + host);
            assertTrue(r.body().contains("<small>MVS2</small>"));
            assertTrue(r.body().contains("<small>TCPIP"));
            // Change Host opens in the main window, which LogonToNewHost then turns to the new host
            assertTrue(r.body().contains("<a href=\"/servlet/ChangeHost?HostName=" + host + "\">"));
            assertTrue(b.get("/servlet/ChangeHost?HostName=" + host).body().contains("value=\"MVS2\""));

            // the change host window: ActiveHost finds the new host's agent, LogonToNewHost logs on
            String newHost = Decode.encodeURL("MVS2", "UTF-8");
            r = b.get("/servlet/ActiveHost?HostName=" + host + "&NewHost=" + newHost);
            assertTrue(r.body(), r.body().contains("NewAddress=127.0.0.1&NewPort=" + other.getPort()));
            r = b.post("/servlet/LogonToNewHost", "NewAddress", "127.0.0.1", "NewPort", "" + other.getPort(),
                    "NewHost", newHost, "HostName", host, "UserID", "perf", "Password", "perf1");
            assertTrue(r.body(), r.body().contains("/jsp/changehost.jsp?HostName=" + newHost));
            r = b.get("/jsp/changehost.jsp?HostName=" + newHost);
            assertTrue(r.uri().getPath().endsWith("/syspoint/syspoint.jsp"));

            // a host whose agent is down is refused
            other.stop();
            assertTrue(b.get("/servlet/ActiveHost?HostName=" + host + "&NewHost=" + newHost).body()
                    .contains("error.gif"));

            assertTrue(b.get("/servlet/WinHome?HostName=" + newHost).body().contains("/jsp/logon.jsp"));
            r = b.get("/jsp/syspoint/syspoint.jsp?HostName=" + newHost);
            assertTrue(r.uri().getPath().endsWith("/jsp/logon.jsp"));
            // filled from the cookies of the change of host
            assertTrue(r.body(), r.body().contains("value=\"PERF\"") && r.body().contains("value=\"127.0.0.1\"")
                    && r.body().contains("value=\"" + other.getPort() + "\""));
        } finally {
            other.stop();
        }
    }

    /** posts a form of a page of the logged on host; returns the page */
    String page(WebConsole b, String servlet, String host, String... form) throws Exception {
        String[] f = new String[form.length + 2];
        f[0] = "HostName";
        f[1] = host;
        System.arraycopy(form, 0, f, 2, form.length);
        HttpResponse<String> r = b.post("/servlet/" + servlet, f);
        assertEquals(servlet, 200, r.statusCode());
        return r.body();
    }

    @Test
    public void masterAddsAndDeletesHosts() throws Exception {
        WebConsole b = new WebConsole();
        String host = logonTo(b, "master", "master1");
        page(b, "AddHost", host, "Name", "MVS3", "Address", "127.0.0.3", "Port", "5051");
        assertTrue(page(b, "ViewHosts", host).contains("<small>MVS3</small>"));
        // graph options are saved on every host: MVS3's agent does not answer
        b.get("/servlet/ShowOptions?Report=IP");
        String saved = b.get("/servlet/ChangeGraphSettings?Report=IP&ReportName=1.2.Datagrams&PermanentSave=1").body();
        assertTrue(saved, saved.contains("error.gif") && !saved.contains("The settings are saved"));
        page(b, "DoDeleteHost", host, "Resources", "127.0.0.3d5051");
        String view = page(b, "ViewHosts", host);
        assertFalse(view.contains("MVS3"));
        assertTrue(view.contains("<small>MVS1</small>"));
        // without the HostName parameter: the error page, not a server error
        assertEquals(200, b.get("/servlet/ViewHosts").statusCode());
        for (String s : new String[] {"SelectVtam", "DoStartMonitor", "DoPerformanceAlert", "DoDeleteUser", "SelectBase",
                "ApplicationByteSelect", "RealTimePerformance", "DisplayThru99Link", "DoApiLog"}) {
            HttpResponse<String> r = b.get("/servlet/" + s);
            assertEquals(s, "200 /jsp/reporterror.jsp", r.statusCode() + " " + r.uri().getPath());
        }
    }

    @Test
    public void masterResourcesMonitoringAndAlerts() throws Exception {
        WebConsole b = new WebConsole();
        String host = logonTo(b, "master", "master1");
        page(b, "AddResource", host, "Name", "GATEWAY", "Address", "10.9.0.1", "Frequency", "5",
                "Packet1", "64", "Packet2", "128", "Packet3", "0", "Packet4", "0");
        assertTrue(page(b, "ViewResources", host).contains("<small>GATEWAY</small>"));
        page(b, "DoStartMonitor", host, "Resources", "10.9.0.1");
        assertTrue(page(b, "ReviewMonitor", host).contains("<small>GATEWAY</small>"));
        page(b, "DoPerformanceAlert", host, "MonResources", "10.9.0.1", "Alert", "Start", "Type", "Performance",
                "Threshold", "300");
        assertTrue(page(b, "PerformanceAlert", host).contains("<small>300</small>"));
        page(b, "DoStopMonitor", host, "Resources", "10.9.0.1");
        assertFalse(page(b, "ReviewMonitor", host).contains("GATEWAY"));
        page(b, "DoDeleteResource", host, "Resources", "10.9.0.1");
        assertFalse(page(b, "ViewResources", host).contains("GATEWAY"));
    }

    @Test
    public void masterAddsAndDeletesUsers() throws Exception {
        WebConsole b = new WebConsole();
        String host = logonTo(b, "master", "master1");
        page(b, "DoAddUser", host, "Userid", "newbie", "Password1", "pw2", "Password2", "pw2", "Authority", "3");
        assertTrue(page(b, "ViewUser", host).contains("NEWBIE"));
        assertFalse(logon(new WebConsole(), "newbie", "pw2").body().contains("SelectMaster"));
        page(b, "DoDeleteUser", host, "OMUserIDs", "NEWBIE");
        assertFalse(page(b, "ViewUser", host).contains("NEWBIE"));
        assertEquals("/servlet/Logon", logon(new WebConsole(), "newbie", "pw2").uri().getPath());
        // a user ID that is not there is reported, though the next class's deletion succeeds
        page(b, "DoAddUser", host, "Userid", "newbie", "Password1", "pw2", "Password2", "pw2", "Authority", "3");
        assertFalse(page(b, "DoDeleteUser", host, "PMUserIDs", "NOBODY", "OMUserIDs", "NEWBIE")
                .contains("The user ID was deleted."));
    }

    @Test
    public void commands() throws Exception {
        WebConsole b = new WebConsole();
        String host = logonTo(b, "oper", "oper1");
        assertTrue(page(b, "DoPing", host, "CmdName", "Ping - Change defaults", "PingAddress", "10.1.1.10",
                "BytesToSend", "64", "TimesToSend", "2", "Timeout", "5").contains("Ping #2 response took"));
        assertTrue(page(b, "DoTraceRoute", host, "CmdName", "TraceRte - Use defaults", "TRAddress", "10.1.3.31",
                "MaxTTL", "4").contains("pc31.example.net (10.1.3.31)"));
        String netstat = "NetStat Conn - Active TCP/IP connections";
        assertTrue(page(b, "DoSocket", host, "CmdName", netstat).contains("000001F5 127.0.0.1..3000"));
        assertTrue(page(b, "DoSocket", host, "CmdName", "NetStat Drop - Drops a connection", "DropID", "000001F5")
                .contains("000001F5 DROPPED"));
        assertFalse(page(b, "DoSocket", host, "CmdName", netstat).contains("000001F5"));
        assertTrue(page(b, "DoSocket", host, "CmdName", "NetStat Sockets - Sockets")
                .contains("EZZ2711I NAME: CICSA"));

        page(b, "DoVtam", host, "CmdName", "V Net,Inact - Inactivate resource", "Nodename", "TSO");
        assertTrue(page(b, "DoVtam", host, "CmdName", "D Net - Display resource", "Nodename", "TSO")
                .contains("STATUS= INACT"));
        assertTrue(page(b, "DoVtam", host, "CmdName", "APING-D", "ResourceName", "CICSA")
                .contains("DLU=MVS1.CICSA"));
        assertTrue(page(b, "DoVtam", host, "CmdName", "APING-C", "ResourceName", "CICSA", "Password", "SECRET")
                .contains(",PASSWORD=SECRET,"));
        assertTrue(page(b, "DoVtam", host, "StorageCmd", "D Net,CSM").contains("IVT5530I"));
        assertTrue(page(b, "DoMvs", host, "CmdName", "D OMVS", "DTCPIP", "No").contains("BPXO042I"));
        assertTrue(page(b, "DoMvs", host, "CmdName", "OMPROUTE,RTTABLE", "DTCPIP", "Yes", "TCPJobname", "TCPIP")
                .contains("10.2.0.0"));
        assertTrue(page(b, "DoMvs", host, "CmdName", "OMPROUTE,OSPF,LIST,ALL", "DTCPIP", "Yes",
                "TCPJobname", "TCPIP").contains("EZZ7833I"));
        assertTrue(page(b, "DoMvs", host, "CmdName", "OMPROUTE,RIP,LIST,ALL", "DTCPIP", "Yes",
                "TCPJobname", "TCPIP").contains("EZZ7843I"));
        assertTrue(page(b, "DoMvs", host, "CmdName", "V NET,INACT,ID=TSO").contains("Invalid Command Type"));
        assertFalse(page(b, "DoMvs", host, "CmdName", "D OMVS,A=asid", "AddrSpaceId", "40,U=X").contains("BPXO042I"));
    }

    @Test
    public void aPerformanceManagerCannotVaryOrDrop() throws Exception {
        WebConsole b = new WebConsole();
        String host = logonTo(b, "perf", "perf1");
        page(b, "DoVtam", host, "CmdName", "V Net,Inact - Inactivate resource", "Nodename", "TSO");
        assertTrue(page(b, "DoVtam", host, "CmdName", "D Net - Display resource", "Nodename", "TSO")
                .contains("STATUS= ACTIV"));
        page(b, "DoSocket", host, "CmdName", "NetStat Drop - Drops a connection", "DropID", "000001F5");
        page(b, "ClientDrop", host, "ConnectID", "1F4");
        String conns = page(b, "DoSocket", host, "CmdName", "NetStat Conn - Active TCP/IP connections");
        assertTrue(conns, conns.contains("000001F5") && conns.contains("000001F4"));
    }

    @Test
    public void graphSettingsAreKeptInTheUserProfile() throws Exception {
        WebConsole b = new WebConsole();
        logonTo(b, "master", "master1");
        String graph = "/servlet/%s?Report=IP&ReportName=1.2.Datagrams";
        b.get("/servlet/ShowOptions?Report=IP");
        b.get(String.format(graph, "SelectGraphSetting"));
        assertTrue(b.get(String.format(graph, "GraphBase")).body().contains("name=GraphHeight value=300"));
        String preview = String.format(graph, "ShowPreviewGraph") + "&GraphWidth=456&GraphHeight=";
        // another session's options windows of a report not SNMP based leave this one's labels and reload page
        WebConsole other = new WebConsole();
        logonTo(other, "master", "master1");
        other.get("/servlet/ShowOptions?Report=StackView");
        String error = b.get(preview + "50").body();
        assertTrue(error, error.contains("error.gif") && error.contains("/jsp/snmp/parentwinreload.jsp"));
        b.get("/servlet/HideGraph?Report=IP&ReportPrefix=1.2");
        other.get("/servlet/HideGraph?Report=StackView&ReportPrefix=2.1");
        String hidden = b.get("/servlet/HiddenGraph?Report=IP&ReportPrefix=1.2&ReportName=1.2.Datagrams").body();
        assertTrue(hidden, hidden.contains("Datagrams<br>") && hidden.contains("/jsp/snmp/parentwinreload.jsp"));
        assertTrue(b.get(preview + "321").body().contains("<applet"));
        b.get(String.format(graph, "ChangeGraphSettings") + "&PermanentSave=1");

        // a new session reads them back from the agent
        WebConsole c = new WebConsole();
        logonTo(c, "master", "master1");
        c.get("/servlet/ShowOptions?Report=IP");
        c.get(String.format(graph, "SelectGraphSetting"));
        String base = c.get(String.format(graph, "GraphBase")).body();
        assertTrue(base.contains("name=GraphHeight value=321"));
        assertTrue(base.contains("name=GraphWidth value=456"));
    }
}
