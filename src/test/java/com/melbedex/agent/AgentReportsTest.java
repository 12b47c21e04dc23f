package com.melbedex.agent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hostagent.HostAgent;
import hostagent.Model;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The report and monitor pages (real time, connect expert, link view) on the host agent stand-in */
public class AgentReportsTest {

    static AgentConsole c;

    @BeforeClass
    public static void up() throws Exception {
        c = AgentConsole.logon();
    }

    static void has(String page, String... parts) {
        for (int i = 0; i < parts.length; i++) {
            assertTrue(parts[i] + " in: " + page, page.contains(parts[i]));
        }
    }

    @Test
    public void connectExpertListsTheApplicationsPortsAndTheirConnections() throws Exception {
        has(c.text("/jsp/report/connectexpert.jsp"), "FTPD1 21 1 0 48,200 2,950,000", "OMPROUTE 520");
        has(c.servlet("ConnectExpertDetails", "PortToDo", "21"), "FTPD1 #1F3 127.0.0.1 21 10.1.3.31 1031 Establsh");
    }

    @Test
    public void zoomShowsTheClientsOfAnApplication() throws Exception {
        has(c.servlet("ConnectExpertZoom", "Application", "CICSA"), "3000 10.1.3.33 880,000 1,200,500 Established");
    }

    @Test
    public void clientDetailsNameTheClientAndShowItsNetstatText() throws Exception {
        has(c.servlet("ClientDetails", "A1", "10", "A2", "1", "A3", "3", "A4", "31", "Application", "FTPD1"),
                "PC31.EXAMPLE.NET", "Client Id: 000001F3", "BytesOut: 2950000");
    }

    @Test
    public void clientWorkPingRouteAndDrop() throws Exception {
        has(c.servlet("ClientWork"), "10.1.3.33 880,000 1,200,500");
        has(c.servlet("ClientPing", "Address", "10.1.3.31"), "EZA0463I");
        has(c.servlet("ClientRoute", "Address", "10.1.3.31"), "pc31.example.net (10.1.3.31)");
        Model m = AgentConsole.agent().model;
        synchronized (m) {
            m.conns.addElement(new Model.Conn("CICSA", 0x777, m.homeIp, 3000, Model.ip("10.1.3.31"), 4444, 4, 1, 1));
        }
        has(c.servlet("ConnectExpertDetails", "PortToDo", "3000"), "#777");
        has(c.servlet("ClientDrop", "ConnectID", "777"), "DROPPED");
        assertFalse(c.servlet("ConnectExpertDetails", "PortToDo", "3000").contains("#777"));
    }

    @Test
    public void applicationBytesAndSessionsSelectAndGraph() throws Exception {
        has(c.servlet("ApplicationSelect"), "FTPD1 2,998,200 1", "CICSA 2,080,500 1");
        has(c.servlet("ApplicationByteSelect", "Application", "FTPD1"), "FTPD1 2,998,200");
        has(c.servlet("ApplicationByteGraph"), "FTPD1 2,998,200 CICSA 2,080,500");
        has(c.servlet("ApplicationSessionSelect", "Application", "TN3270"), "TN3270 1");
        has(c.servlet("ApplicationSessionGraph"), "Number of sessions", "CICSA 1");
    }

    @Test
    public void realTimeReportAndGraphsOfTheMonitoredResource() throws Exception {
        has(c.servlet("RealTimeReport", "Resource", "10.1.1.10"), "10.1.1.10 64 ", "10.1.1.10 2048 ");
        has(c.servlet("RealTimeAllGraph"), "Minimum RT Average RT Maximum RT");
        has(c.servlet("RealTimeSelectGraph", "Resource", "10.1.1.10"), "Average RT", "10.1.1.10");
        String page = c.servlet("RealTimeSelectGraph", "Resource", "10.1.1.10");
        Matcher rows = Pattern.compile("10\\.1\\.1\\.10 \\d+ \\d+:").matcher(page);
        assertTrue("a refresh adds a point: " + page, rows.find() && rows.find());
    }

    /** the UDP clients (255.255.255.255) follow the UDP option, not the loopback one */
    @Test
    public void clientWorkShowsUdpClientsByTheirOwnOption() throws Exception {
        Model m = AgentConsole.agent().model;
        Model.Conn udp = new Model.Conn("OMPROUTE", 0x778, m.homeIp, 520, Model.ip("255.255.255.255"), 520, 11, 100, 100);
        synchronized (m) {
            m.conns.addElement(udp);
        }
        try {
            c.servlet("DoRealTimeOptions", "WantLoopback", "off", "WantUDP", "on", "ReportPrefix", "4.0.");
            has(c.servlet("ClientWork"), "255.255.255.255");
        } finally {
            synchronized (m) {
                m.conns.removeElement(udp);
            }
            c.servlet("DoRealTimeOptions", "WantLoopback", "on", "WantUDP", "on", "ReportPrefix", "4.0.");
        }
    }

    /** response times of a second and more, refreshed; and resources with no packet sizes to average */
    @Test
    public void realTimeGraphsOfSlowAndUnsizedResources() throws Exception {
        HostAgent a = ConsoleAgentTest.startAgent();
        try {
            Model m = a.model;
            AgentConsole q = AgentConsole.logon(a);
            synchronized (m) {
                m.resource(Model.ip("10.1.1.10")).responseTime = 3000;
            }
            q.servlet("RealTimeSelectGraph", "Resource", "10.1.1.10");
            has(q.servlet("RealTimeSelectGraph", "Resource", "10.1.1.10"), "10.1.1.10 1,");
            synchronized (m) {
                for (int i = 0; i < m.resources.size(); i++) {
                    ((Model.Resource) m.resources.elementAt(i)).packetSizes = new int[4];
                }
            }
            has(q.servlet("RealTimeAllGraph"), "Minimum RT Average RT Maximum RT");
        } finally {
            a.stop();
        }
    }

    /** more than 100 applications, and a byte count of ten million ranked above smaller ones */
    @Test
    public void applicationsByBytesManyAndLarge() throws Exception {
        HostAgent a = ConsoleAgentTest.startAgent();
        try {
            Model m = a.model;
            synchronized (m) {
                m.conns.addElement(new Model.Conn("CICSA", 0x779, m.homeIp, 3000, Model.ip("10.1.3.34"), 2002, 4, 7919500, 0));
                for (int i = 0; i < 100; i++) {
                    m.appls.addElement(new Model.Appl("APPL" + (100 + i), 4000 + i, false));
                }
            }
            AgentConsole q = AgentConsole.logon(a);
            has(q.servlet("ApplicationByteGraph"), "CICSA 10,000,000 FTPD1 2,998,200");
            has(q.servlet("ApplicationSelect"), "APPL199");
        } finally {
            a.stop();
        }
    }

    @Test
    public void selectPortAndResourceOffersTheMonitoredResources() throws Exception {
        has(c.servlet("SelectPort"), "Port:");
        String page = c.servlet("SelectResource", "ReportType", "Report");
        has(page, "10.1.1.10 ROUTER1");
        assertFalse(page.contains("FILESRV"));
    }

    @Test
    public void realTimeOptionsTakeEffectOnTheReports() throws Exception {
        has(c.servlet("DoRealTimeOptions", "AutoRefresh", "on", "Refresh", "60", "ReportPrefix", "4.0."), "Refresh 60");
        has(c.servlet("ClientWork"), "Refresh every 60 seconds");
        c.servlet("DoRealTimeOptions", "AutoRefresh", "off", "Refresh", "0", "ReportPrefix", "4.0.");
    }

    /** the form of a page that goes to the servlet, sent with its hidden fields */
    static String submit(String page, String servlet) throws Exception {
        Matcher f = Pattern.compile("(?is)<form action=\"?[^ >\"]*/" + servlet + "\\b.*?</form>").matcher(page);
        assertTrue(servlet + " form in: " + page, f.find());
        StringBuffer url = new StringBuffer("/servlet/" + servlet + "?HostName=" + c.hostName);
        Matcher h = Pattern.compile("(?i)type=hidden name=(\\w+) value=\"?([^\">]*)").matcher(f.group());
        while (h.find()) {
            url.append('&').append(h.group(1)).append('=').append(URLEncoder.encode(h.group(2), StandardCharsets.UTF_8));
        }
        return c.web.get(url.toString()).body();
    }

    /** the options page of the Options entry of a page's menu */
    static String options(String page) throws Exception {
        Matcher m = Pattern.compile("href=\"(/servlet/Options\\?[^\"]*)\"").matcher(c.web.get(page).body());
        assertTrue(page, m.find());
        return c.web.get(m.group(1).replace("&amp;", "&")).body();
    }

    /** the Options entry of the report and stack trend pages' menus: their own options and graphs */
    @Test
    public void menuOptionsAreThoseOfThePage() throws Exception {
        String options = options("/servlet/ApplicationByteGraph?HostName=" + c.hostName);
        assertTrue(submit(options, "ShowRealTimeOptions").contains("name=ReportPrefix value=\"4.0.\">"));
        has(submit(options, "ShowOptions"), "4.0.SelectedApplBytes");
        options = options("/servlet/StartStack?HostName=" + c.hostName + "&ReportType=TrendGraph&ASpace=TCPIP");
        has(submit(options, "ShowOptions"), "2.1.CPUTime");
        has(submit(options, "HideGraph"), "2.1.CPUTime");
    }

    @Test
    public void eeExpertShowsTheEnterpriseExtenderPorts() throws Exception {
        has(c.text("/jsp/report/eeexpert.jsp"), "12001 c0 Network", "12004 20 Low", "Monitoring interval (minutes): 15");
        String[] intervals = {"Current interval", "Last interval", "Since midnight"};
        for (int i = 0; i < intervals.length; i++) {
            String page = c.text("/jsp/report/eeexpert.jsp", "Interval", String.valueOf(i), "EEPort", "12001");
            Matcher m = Pattern.compile("12001 c0 Network ([\\d,]+ [\\d,]+ [\\d,]+ [\\d,]+)").matcher(page);
            assertTrue(page, m.find());
            has(page, intervals[i] + " " + m.group(1));
        }
        has(c.text("/jsp/report/eeexpert.jsp", "EEPort", "40000"), "No Data Found");
    }

    @Test
    public void realTimePerformanceRatesTheMonitoredResources() throws Exception {
        has(c.servlet("RealTimePerformance"), "MVS1 ROUTER1 10.1.1.10");
    }

    @Test
    public void performanceOptionsSetTheThreshold() throws Exception {
        c.servlet("DoPerformanceOptions", "AutoRefresh", "off", "Refresh", "0", "Threshold", "30");
        has(c.servlet("RealTimePerformance"), "Threshold: 30");
        c.servlet("DoPerformanceOptions", "AutoRefresh", "off", "Refresh", "0", "Threshold", "250");
    }

    @Test
    public void telnetSessionsWithTheirDnsNames() throws Exception {
        has(c.servlet("Telnet"), "SLU name");
        has(c.servlet("RetrieveTelnetInfo", "SortBy", "DNSName"),
                "10.1.3.32 500 Established TCPLU001 pc32.example.net TSO 354,000 12,800");
        has(c.servlet("RetrieveTelnetInfo", "SelectBy", "DNSname", "SLUName", "nosuch.example.net"), "No Data Found");
        has(c.servlet("RetrieveTelnetInfo", "SelectBy", "DNSname", "SLUName", "pc32.example.net"),
                "10.1.3.32 500 Established TCPLU001 pc32.example.net");
    }

    @Test
    public void linkViewShowsTheLinksAndTheirThroughput() throws Exception {
        has(c.text("/jsp/monitor/linkview.jsp"), "10.1.0.1 OSA1LNK IPAQENET Ready", "9,200,000 7,400,000",
                "Monitoring interval (minutes): 15", "OSA1LNK 10.1.0.1");
        has(c.text("/jsp/monitor/linkview.jsp", "Link", "NOSUCH"), "No Link View Data");
    }

    @Test
    public void stackViewWithReportAndTrendOptions() throws Exception {
        has(c.servlet("StartStack", "ReportType", "report"), "FTPD1 21", "CICSA 3000", "OMPROUTE 520");
        has(c.servlet("DoStackOptions", "Configure", "Defined", "AutoRefresh", "off", "Refresh", "0"), "Defined");
        String page = c.servlet("StartStack", "ReportType", "report");
        has(page, "TCPIP", "OMPROUTE");
        has(c.servlet("StartStack", "ReportType", "TrendGraph", "ASpace", "TCPIP"), "Monitoring TCPIP");
        c.servlet("DoStackOptions", "Configure", "InUse", "AutoRefresh", "off", "Refresh", "0");
    }

    /** a host with no monitored resource, connection or link: the pages say there is nothing */
    @Test
    public void aQuietHostGivesNoDataPages() throws Exception {
        HostAgent quiet = ConsoleAgentTest.startAgent();
        try {
            Model m = quiet.model;
            synchronized (m) {
                for (int i = 0; i < m.resources.size(); i++) {
                    ((Model.Resource) m.resources.elementAt(i)).monitored = false;
                }
                m.conns.removeAllElements();
                m.links.removeAllElements();
            }
            AgentConsole q = AgentConsole.logon(quiet);
            has(q.servlet("RealTimePerformance"), "No Resources Defined");
            has(q.text("/jsp/report/eeexpert.jsp"), "No Data Found");
            has(q.servlet("FtpRoute", "ReportName", "TotalFTPSessions", "ReportSpan", "Daily", "ReportType", "Report",
                    "StartDate", "12/9/2026", "StartTime", "0"), "No History Data");
            has(q.servlet("RetrieveTelnetInfo"), "No Data Found");
        } finally {
            quiet.stop();
        }
    }
}
