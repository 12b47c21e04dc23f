package com.melbedex.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melbedex.WebConsole;
import com.melbedex.agent.AgentConsole;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The console's SNMP pages through its servlets, in a session logged on to the
 * host agent stand-in, against Debian's snmpd as .ci/run starts it (stubs/snmpd:
 * MIB-II, and the device stand-in rows of devices.conf).
 */
public class SnmpPagesTest {

    /** the SNMP agent's address: snmpd of .ci/run, unless another loopback address is set */
    static final String AGENT = System.getProperty("melbedex.snmpHost", "127.0.0.1");

    static WebConsole web;
    static String hostName;

    /** a page that never ends fails its test */
    @Rule
    public Timeout hang = Timeout.seconds(180);

    @BeforeClass
    public static void logOn() throws Exception {
        AgentConsole console = AgentConsole.logon();
        web = console.web;
        hostName = console.hostName;
    }

    /** the Snmp servlet's wait page, then the MIB page that it refreshes to */
    static HttpResponse<String> mib(String mib, String community) throws Exception {
        return web.get(route(AGENT, mib, community));
    }

    /** the MibRoute address that the Snmp servlet's wait page refreshes to */
    static String route(String host, String mib, String community) throws Exception {
        HttpResponse<String> wait = web.get("/servlet/Snmp?HostName=" + hostName + "&host=" + host
                + "&community=" + community + "&MIB=" + mib);
        String refresh = wait.headers().firstValue("Refresh").orElse("");
        assertTrue(refresh, refresh.startsWith("0;url=/servlet/MibRoute?"));
        return refresh.substring(6);
    }

    static String page(String mib) throws Exception {
        return mib(mib, "public").body();
    }

    /** the page of the first link of a page to the given servlet */
    static String follow(String page, String servlet) throws Exception {
        return web.get(link(page, servlet)).body();
    }

    /** the address of the first link of a page to the given servlet */
    static String link(String page, String servlet) {
        Matcher m = Pattern.compile("(?:href|action)=\"?(?:/servlet/)?(" + servlet + "[^\" >]*)").matcher(page);
        assertTrue(servlet + " in " + page, m.find());
        return "/servlet/" + m.group(1).replace("&amp;", "&");
    }

    /** the page of path, while the same request with the community private (no device rows) runs beside it */
    static String beside(String path) throws Exception {
        assertTrue(path, path.contains("ommunity=public"));
        Thread other = new Thread(() -> {
            try {
                Thread.sleep(300);
                web.get(path.replace("ommunity=public", "ommunity=private"));
            } catch (Exception e) {
                // only the page of path is checked
            }
        });
        other.start();
        try {
            return web.get(path).body();
        } finally {
            other.join();
        }
    }

    static void assertShows(String page, String... values) {
        for (int i = 0; i < values.length; i++) {
            assertTrue(values[i] + " in " + page, page.contains(values[i]));
        }
    }

    @Test
    public void mibIIPagesShowTheAgentsValues() throws Exception {
        // a datagram to a closed port: the agent's host sends and receives an ICMP port unreachable
        DatagramSocket closed = new DatagramSocket(0, InetAddress.getByName(AGENT));
        int port = closed.getLocalPort();
        closed.close();
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(AGENT), port));
        }
        assertShows(page("System"), "melbedex-test-agent", "Linux");
        assertShows(page("Interface"), ">lo<", "Software loopback");
        assertShows(page("TCP"), "120,000");
        assertShows(page("UDP"), "In datagrams");
        assertShows(page("IP"), "Default time to live", ">64<");
        String icmp = page("ICMP");
        assertShows(icmp, "Messages in");
        // icmpOutMsgs and icmpInDestUnreachs count that one; icmpInErrors and icmpInParmProbs stay 0
        for (String label : new String[] {"Messages out", "Destination unreachable in"}) {
            Matcher m = Pattern.compile(label + "<.*?<small>([\\d,]+)</small>", Pattern.DOTALL).matcher(icmp);
            assertTrue(label + " in " + icmp, m.find());
            assertNotEquals(label, "0", m.group(1));
        }
        String routes = page("RouteTable");
        assertShows(routes, "Direct");
        // a cell under each of the 11 headings, empty where snmpd has no value (metric 2-4, age)
        String[] rows = routes.split("border=2>")[1].split("</tr>");
        for (int i = 0; i < rows.length - 1; i++) {
            assertEquals(rows[i], 11, rows[i].split("<td").length - 1);
        }
    }

    @Test
    public void privateMibPagesShowTheDevicesRows() throws Exception {
        assertShows(page("CiscoCIP"), "CIP-SLOT3", "32,768", "100 days");
        assertShows(page("TN3270Global"), "2,000", "Keep", "Permit", ">No<");
        assertShows(page("IBM2216"), "ATM-MMF-LIC294", "Enabled");
        assertShows(page("OSAExpress"), "QDIO mode", "0120", "05.10", "LPAR01");
        assertShows(page("OSAPerformance"), "1,520", "310");
        assertShows(page("OSAEthernet"), "OSAGBE1", "Gigabit ethernet", "02005E101101", "Not disabled");
        assertShows(page("OSADirectExpress"), "OSA-Express GbE", "06.12");
        assertShows(page("OSADirectPerformance"), ">41<", ">17<");
        assertShows(page("OSADirectEthernet"), "OSAFE1", "Fast ethernet", "02005E101202");
        assertShows(page("TN3270EConfig"), "TN3270E server on TCPIP", "03:00:00");
        assertShows(page("TN3270EStatistics"), "1,998", "40,123,456");
        assertShows(page("TN3270ETCP"), "TCPM1001", "40002", "SSCP-LU session");
    }

    @Test
    public void drillDownsShowTheRowsOfTheLinkedEntry() throws Exception {
        String boards = follow(page("CiscoCIP"), "DoHyperMib");
        assertShows(boards, "ESCON", "Bus and tag", "Link incident");
        assertShows(follow(boards, "DoHyperMib"), ">16<", ">41<", "4000", "True");
        String pus = follow(page("TN3270Global"), "DoHyperMib");
        assertShows(pus, "TN3PU1", "XID");
        assertShows(follow(pus, "DoHyperMib"), "IBM-3278-2-E", "IBM-3279-5", "pSDT");
        assertShows(follow(page("TN3270EConfig"), "DoHyperMib"), "TCPM1002", "CICSA", "TSO");
        assertShows(follow(page("TN3270EStatistics"), "DoHyperMib"), "TCPM1002", "CICSA", "TSO");
    }

    /** each page walks in its own SNMP session: a request of another community beside it changes nothing */
    @Test
    public void aPageKeepsItsRowsWhileAnotherCommunitysRequestRuns() throws Exception {
        String cards = link(page("CiscoCIP"), "DoHyperMib");
        String servers = link(page("TN3270Global"), "DoHyperMib");
        String[] pages = {route(AGENT, "CiscoCIP", "public"), "CIP-SLOT3", cards, "Bus and tag",
            link(web.get(cards).body(), "DoHyperMib"), "4000", route(AGENT, "TN3270Global", "public"), "Keep",
            servers, "TN3PU1", link(web.get(servers).body(), "DoHyperMib"), "IBM-3279-5",
            route(AGENT, "IBM2216", "public"), "ATM-MMF-LIC294", route(AGENT, "OSAExpress", "public"), "LPAR01",
            route(AGENT, "OSAPerformance", "public"), "1,520", route(AGENT, "OSAEthernet", "public"), "OSAGBE1",
            route(AGENT, "OSADirectExpress", "public"), "06.12", route(AGENT, "OSADirectPerformance", "public"), ">41<",
            route(AGENT, "OSADirectEthernet", "public"), "OSAFE1"};
        for (int i = 0; i < pages.length; i += 2) {
            assertShows(beside(pages[i]), pages[i + 1]);
        }
    }

    /** with Changes on, the counters of a board and of a subchannel show their change since the last look: none */
    @Test
    public void changesOfTheDrillDownsCountersShowNoChange() throws Exception {
        String boards = link(page("CiscoCIP&Changes=on"), "DoHyperMib");
        String subchannels = link(web.get(boards).body(), "DoHyperMib");
        web.get(subchannels);
        String zeros = "<td align=right><small>0</small></td>".repeat(6);
        assertShows(web.get(boards).body(), "<td><small>ESCON</small></td>" + zeros);
        assertShows(web.get(subchannels).body(), "<td><small>16</small></td>" + zeros);
    }

    /** a host that cannot be found: the OSA pages tell so and start no walk */
    @Test
    public void osaPagesOfAnUnknownHostShowTheError() throws Exception {
        for (String mib : new String[] {"OSAPerformance", "OSAEthernet", "OSADirectExpress", "OSADirectPerformance",
                "OSADirectEthernet"}) {
            assertShows(web.get(route("nosuchhost.invalid", mib, "public")).body(), "UNKNOWN HOST");
        }
    }

    @Test
    public void selectionPageOpensTheChosenMibOfTheDevice() throws Exception {
        // the SNMP entry of the SNMP window's menu leads to the selection page, which posts to Snmp
        Matcher m = Pattern.compile("href=\"(/jsp/snmp/snmp\\.jsp[^\"]*)").matcher(page("System"));
        assertTrue(m.find());
        assertShows(web.get(m.group(1)).body(), "action=\"/servlet/Snmp\"", "name=\"host\"", "name=\"community\"",
                "<option value=\"TCP\">", "name=\"Changes\"", "name=\"Graphs\"", "name=\"GraphsOnTop\"");
        HttpResponse<String> wait = web.post("/servlet/Snmp", "HostName", hostName, "host", AGENT,
                "community", "public", "MIB", "TCP", "Graphs", "on");
        assertShows(web.get(wait.headers().firstValue("Refresh").orElse("").substring(6)).body(),
                "120,000", "<applet");
    }

    /** Hide graphs in the Options window of the MIB pages whose graphs HideGraph lists */
    @Test
    public void hiddenGraphsLeaveTheMibPage() throws Exception {
        String graph = "name=\"title\" value=\"TCP segments\"";
        assertShows(follow(page("TCP&Graphs=on"), "Options"), "/servlet/HideGraph", "VALUE=\"TCP\"");
        assertFalse(follow(page("OSAExpress&Graphs=on"), "Options").contains("HideGraph"));
        assertShows(web.get("/servlet/HideGraph?Report=TCP&ReportPrefix=1.4").body(), "TCP graphs", "1.4.Segments");
        web.get("/servlet/HiddenGraph?Report=TCP&ReportPrefix=1.4&ReportName=1.4.Segments");
        assertFalse(page("TCP&Graphs=on").contains(graph));
        web.get("/servlet/HiddenGraph?Report=TCP&ReportPrefix=1.4");
        assertShows(page("TCP&Graphs=on"), graph);
    }

    @Test
    public void snmpOptionsSetTheTimeoutAndRetriesOfTheRequests() throws Exception {
        String options = follow(page("System"), "Options");
        assertShows(follow(options, "SnmpOptions"), "name=TimeOut value=30>", "name=Retries value=3>");
        assertShows(web.post("/servlet/DoSnmpOptions", "TimeOut", "9", "Retries", "1").body(), "10", "100");
        assertShows(web.post("/servlet/DoSnmpOptions", "TimeOut", "10", "Retries", "31").body(), "30");
        assertShows(web.post("/servlet/DoSnmpOptions", "TimeOut", "20s", "Retries", "3").body(), "10", "100");
        assertShows(web.get("/servlet/SnmpOptions").body(), "name=TimeOut value=30>", "name=Retries value=3>");

        String set = web.post("/servlet/DoSnmpOptions", "TimeOut", "10", "Retries", "1").body();
        assertShows(web.get("/servlet/SnmpOptions").body(), "name=TimeOut value=10>", "name=Retries value=1>");
        assertShows(follow(set, "MibWinReload"), "opener");

        // a community that the agent does not know: no answer, two tries of 10 seconds
        long start = System.currentTimeMillis();
        String timedOut = mib("System", "nosuchcommunity").body();
        long took = System.currentTimeMillis() - start;
        assertShows(timedOut, "Timeout");
        assertTrue("took " + took, took >= 19000 && took < 30000);
    }

    @Test
    public void interfaceOptionsSetTheRefreshOfTheMibPage() throws Exception {
        String options = follow(page("Interface"), "Options");
        assertShows(options, "/servlet/ShowInterOptions", "VALUE=\"1.1\"");
        String form = web.get("/servlet/ShowInterOptions?ReportPrefix=1.1").body();
        assertShows(form, "DoInterOptions", "name=ReportPrefix value=\"1.1\"");

        assertShows(web.post("/servlet/DoInterOptions", "ReportPrefix", "1.1", "AutoRefresh", "on",
                "Refresh", "10").body(), "from 30 to 1770 seconds");
        assertEquals("", mib("Interface", "public").headers().firstValue("Refresh").orElse(""));
        web.post("/servlet/DoInterOptions", "ReportPrefix", "1.1", "AutoRefresh", "on", "Refresh", "60");
        assertEquals("60", mib("Interface", "public").headers().firstValue("Refresh").orElse(""));
    }
}
