package com.melbedex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hostagent.HostAgent;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The history reports and session logs on the host agent stand-in: each for
 * hours and for days, and (where the form has an end date) an end before the start.
 */
public class AgentHistoryTest {

    static AgentConsole c;
    static final DateTimeFormatter US = DateTimeFormatter.ofPattern("M/d/yyyy");
    static final String DAY = LocalDate.now().minusDays(8).format(US);
    static final String NEXT = LocalDate.now().minusDays(7).format(US);
    static final String BEFORE = LocalDate.now().minusDays(9).format(US);

    @BeforeClass
    public static void up() throws Exception {
        c = AgentConsole.logon();
    }

    static String has(String page, String... parts) {
        for (int i = 0; i < parts.length; i++) {
            assertTrue(parts[i] + " in: " + page, page.contains(parts[i]));
        }
        return page;
    }

    static int count(String page, String regex) {
        int n = 0;
        for (Matcher m = Pattern.compile(regex).matcher(page); m.find();) {
            n++;
        }
        return n;
    }

    /** the end date before the start date: the page refuses it */
    static void rejected(String page) {
        assertTrue("rejected: " + page, page.matches(".*(Invalid|not valid|before).*"));
    }

    @Test
    public void ftpSessionsOfADayAddUpItsHours() throws Exception {
        String hours = c.servlet("FtpRoute", "ReportName", "TotalFTPSessions", "ReportSpan", "Daily",
                "ReportType", "Report", "StartDate", DAY, "StartTime", "0");
        int sum = 0;
        Matcher m = Pattern.compile("Hour (\\d+) (\\d+)").matcher(hours);
        for (int h = 0; m.find(); h++) {
            assertEquals(h, Integer.parseInt(m.group(1)));
            sum += Integer.parseInt(m.group(2));
        }
        assertTrue(hours, sum > 0 && count(hours, "Hour \\d+ ") == 24);
        String days = c.servlet("FtpRoute", "ReportName", "TotalFTPSessions", "ReportSpan", "Weekly",
                "ReportType", "Report", "StartDate", DAY, "StartTime", "0");
        assertEquals(7, count(days, "\\d\\d/\\d\\d/\\d{4} \\d+"));
        has(days, LocalDate.now().minusDays(8).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + " " + sum + " ");
        has(c.servlet("FtpRoute", "ReportName", "TopFTPUsers-Bytes", "ReportSpan", "Weekly", "ReportType",
                "Report", "StartDate", DAY, "StartTime", "0", "NumberToDo", "5"), "10.1.3.31", "10.1.3.32");
    }

    /** more top entries than a report or graph takes: the page names the limit that was checked */
    @Test
    public void topEntriesBeyondTheLimitsAreRefused() throws Exception {
        has(c.servlet("FtpRoute", "ReportName", "TopFTPUsers-Bytes", "ReportSpan", "Weekly", "ReportType", "Report",
                "StartDate", DAY, "StartTime", "0", "NumberToDo", "251"), "must not be greater than 250");
        String[] top = {"ReportName", "TopClients(Bytes)", "ReportType", "Graph", "StartDate", DAY, "StartHour", "8"};
        has(c.servlet("BaseRoute", join(top, "ReportSpan", "Daily", "NumberToDo", "11")), "10 top entries at most");
        has(c.servlet("BaseRoute", join(top, "ReportSpan", "Hourly", "NumberToDo", "2")), "1 top entry only");
    }

    @Test
    public void ftpFailuresCountUserAbortsOnlyWhenAsked() throws Exception {
        int[] sums = new int[2];
        String[] answers = {"Yes", "No"};
        for (int i = 0; i < 2; i++) {
            Matcher m = Pattern.compile("Hour \\d+ (\\d+)").matcher(c.servlet("FtpRoute", "ReportName",
                    "TotalFailures-AllSessions", "ReportSpan", "Daily", "ReportType", "Report", "StartDate", DAY,
                    "StartTime", "0", "UserAborts", answers[i]));
            while (m.find()) {
                sums[i] += Integer.parseInt(m.group(1));
            }
        }
        assertTrue(sums[0] + " > " + sums[1], sums[0] > sums[1] && sums[1] > 0);
    }

    @Test
    public void ftpDiagnoseOfASessionOfTheDetailList() throws Exception {
        String list = c.web.get("/servlet/FtpRoute?HostName=" + c.hostName + "&ReportName=SelectedUser-DetailList"
                + "&ReportSpan=Daily&ReportType=Report&StartDate=" + DAY + "&StartTime=0&Address=10.1.3.31").body();
        Matcher m = Pattern.compile("href=\"(FtpDiagnose[^\"]*)\"").matcher(list);
        assertTrue(list, m.find());
        String dsn = list.substring(m.end()).replaceAll("<[^>]*>", " ").trim().split("\\s+")[4];
        String page = c.text("/servlet/" + m.group(1).replace("&amp;", "&").replace("&quot;", "%22").replace(" ", "%20"));
        has(page, "10.1.3.31", dsn);
    }

    /** the agent is asked one page (span 1) of a detail list, and the diagnosis at the hour entered */
    @Test
    public void detailListsAskOnePageAndTheDiagnosisItsHour() throws Exception {
        HostAgent a = ConsoleAgentTest.startAgent();
        try {
            final int[] asked = new int[3];
            a.register(0x105, (rq, rp, m) -> { asked[0] = rq.span; rp.ok().i16(0).i16(0); });
            a.register(0x75, (rq, rp, m) -> { asked[1] = rq.span; rp.ok().i16(0).i16(0); });
            a.register(0x5A, (rq, rp, m) -> { asked[2] = rq.i16(64); rp.header(20, 0).zeros(4); });
            AgentConsole d = AgentConsole.logon(a);
            d.servlet("ApiRoute", "ReportName", "SelectedAPIUser-DetailList", "ReportSpan", "Daily", "ReportType",
                    "Report", "StartDate", DAY, "StartHour", "0", "Address", "10.1.3.31");
            d.servlet("TelnetRoute", "ReportName", "SelectedTelnetUser-DetailList", "ReportSpan", "Daily",
                    "ReportType", "Report", "StartDate", DAY, "StartHour", "0", "ClientServer", "Server",
                    "Address", "10.1.3.32");
            d.servlet("FtpRoute", "ReportName", "SelectedUser-FTPDiagnostic", "ReportSpan", "Daily",
                    "ReportType", "Report", "StartDate", DAY, "StartTime", "14", "Address", "10.1.3.31");
            assertEquals("1 1 14", asked[0] + " " + asked[1] + " " + asked[2]);
        } finally {
            a.stop();
        }
    }

    @Test
    public void telnetHistoryByHourAndByDay() throws Exception {
        assertEquals(24, count(c.servlet("TelnetRoute", "ReportName", "TotalTelnetUsage", "ReportSpan", "Daily",
                "ReportType", "Report", "StartDate", DAY, "StartHour", "0", "ClientServer", "Server"), "Hour \\d+ "));
        String days = c.servlet("TelnetRoute", "ReportName", "SelectedTelnetApplication/STC", "ReportSpan", "Weekly",
                "ReportType", "Report", "StartDate", DAY, "StartHour", "0", "Application", "TSO");
        assertEquals(7, count(days, "\\d\\d/\\d\\d/\\d{4} [\\d,]+ \\d+"));
        has(days, " Date Bytes Sessions ");
        has(c.servlet("TelnetRoute", "ReportName", "SelectedTelnetUser-DetailList", "ReportSpan", "Daily",
                "ReportType", "Report", "StartDate", DAY, "StartHour", "0", "ClientServer", "Server",
                "Address", "10.1.3.32"), "TCPLU0");
    }

    @Test
    public void apiHistoryByHourAndByDay() throws Exception {
        assertEquals(24, count(c.servlet("ApiRoute", "ReportName", "TotalAPIUsage", "ReportSpan", "Daily",
                "ReportType", "Report", "StartDate", DAY, "StartHour", "0"), "Hour \\d+ \\d+ [\\d,]+"));
        String top = c.servlet("ApiRoute", "ReportName", "TopAPIApplications-Bytes", "ReportSpan", "Weekly",
                "ReportType", "Report", "StartDate", DAY, "StartHour", "0", "NumberToDo", "2");
        assertEquals(14, count(top, "[A-Z0-9]+ \\d\\d/\\d\\d/\\d{4} [\\d,]+"));
        has(c.servlet("ApiRoute", "ReportName", "SelectedAPIUser-DetailList", "ReportSpan", "Daily", "ReportType",
                "Report", "StartDate", DAY, "StartHour", "0", "Address", "10.1.3.31"), " JOB");
    }

    @Test
    public void baseResponseTimeOfAResourceAndServiceLevel() throws Exception {
        String[] when = {"StartDay", DAY.split("/")[1], "StartMonth", DAY.split("/")[0], "StartYear", DAY.split("/")[2],
            "StartJulDay", String.valueOf(LocalDate.now().minusDays(8).getDayOfYear()), "StartHour", "0", "EndHour", "23",
            "ReportType", "0"};
        String hours = c.servlet("DoResponseTimeForResource", join(when, "Resource", "10.1.1.10", "ReportSpan", "2",
                "NumDataPoints", "24"));
        assertEquals(24 * 4, count(hours, "(64|256|1024|2048) Hour \\d+ \\d+ \\d+ \\d+"));
        String days = c.servlet("DoResponseTimeForResource", join(when, "Resource", "10.1.2.20", "ReportSpan", "3",
                "NumDataPoints", "7"));
        assertEquals(7 * 2, count(days, "(64|512) \\d\\d/\\d\\d/\\d{4} \\d+ \\d+ \\d+"));
        has(c.servlet("ServiceLevelForResponseTime", join(when, "ReportSpan", "2", "CompareTo", "Minimum",
                "PacketSizes", "All", "Threshold", "1")), "Summary Address Count 10.1.1.10 96 10.1.2.20 48");
    }

    /** a week from the 29th of December: each base report asks the agent for a range that ends on 4 January */
    @Test
    public void weeklyBaseReportsEndInTheNextYear() throws Exception {
        HostAgent a = ConsoleAgentTest.startAgent();
        final Hashtable ends = new Hashtable();
        int[] codes = {0x0D, 0x21, 0x22, 0x23, 0x31, 0x32, 0x39, 0x3A, 0x3B};
        for (int i = 0; i < codes.length; i++) {
            a.register(codes[i], (rq, rp, m) -> {
                int at = rq.code == 0x0D ? 50 : 36;   // 0x0D: the dates after the reserved bytes
                ends.put(Integer.valueOf(rq.code), rq.i16(at) + "/" + rq.i16(at + 2));
                rp.ok().zeros(32);
            });
        }
        try {
            AgentConsole q = AgentConsole.logon(a);
            String[] names = {"BytesbyApplication", "TopClients(Bytes)", "SessionsbyApplication",
                "ResponseTimeforNetwork", "ResponseTimeforResource", "ApplicationUsageDetails", "ClientUsageDetails"};
            for (int i = 0; i < names.length; i++) {
                q.servlet("BaseRoute", "ReportName", names[i], "ReportSpan", "Weekly", "ReportType", "Report",
                        "StartDate", "12/29/2025", "NumberToDo", "5", "Application", "TSO", "Address", "10.1.3.31");
            }
            String[] when = {"StartDay", "29", "StartMonth", "12", "StartYear", "2025", "StartJulDay", "363",
                "StartHour", "0", "EndHour", "23", "ReportType", "0", "ReportSpan", "3"};
            q.servlet("DoResponseTimeForResource", join(when, "Resource", "10.1.1.10", "NumDataPoints", "7"));
            q.servlet("ServiceLevelForResponseTime", join(when, "CompareTo", "Minimum", "PacketSizes", "All",
                    "Threshold", "1"));
        } finally {
            a.stop();
        }
        String want = "", got = "";
        for (int i = 0; i < codes.length; i++) {
            want += " 0x" + Integer.toHexString(codes[i]) + " 2026/4";
            got += " 0x" + Integer.toHexString(codes[i]) + " " + ends.get(Integer.valueOf(codes[i]));
        }
        assertEquals(want, got);
    }

    /** a reply that ends after its counts: the report shows the I/O error, not the start of a table */
    @Test
    public void aCutReplyGivesTheIOErrorPage() throws Exception {
        HostAgent a = ConsoleAgentTest.startAgent();
        int[] codes = {0x59, 0x71, 0x75, 0x105};
        for (int i = 0; i < codes.length; i++) {
            a.register(codes[i], (rq, rp, m) -> rp.ok().i16(1).i16(1));
        }
        try {
            AgentConsole q = AgentConsole.logon(a);
            String[] when = {"ReportSpan", "Daily", "ReportType", "Report", "StartDate", DAY, "StartHour", "0",
                "StartTime", "0", "ClientServer", "Server", "Address", "10.1.3.31", "NumberToDo", "5"};
            has(q.servlet("FtpRoute", join(when, "ReportName", "SelectedUser-DetailList")), "I/O Error");
            has(q.servlet("ApiRoute", join(when, "ReportName", "SelectedAPIUser-DetailList")), "I/O Error");
            has(q.servlet("TelnetRoute", join(when, "ReportName", "SelectedTelnetUser-DetailList")), "I/O Error");
            has(q.servlet("TelnetRoute", join(when, "ReportName", "TopTelnetUsers")), "I/O Error");
        } finally {
            a.stop();
        }
    }

    /** an FTP transfer from 23:59 to 0:01 of 1,200,000 bytes: 120 seconds, a throughput of 10 */
    @Test
    public void ftpThroughputOfATransferPastMidnight() throws Exception {
        HostAgent a = ConsoleAgentTest.startAgent();
        a.register(0x59, (rq, rp, m) -> {
            rp.ok().i16(1).i16(0);
            rp.i16(rq.startDay).i16(23).i16(59).i16(0).i16(0).i16(0).i16(1).i16(0).i16(0);
            rp.ebcdic("PROD.DAILY.REPORT", 44).ebcdic("", 8).ebcdic("250", 3).ebcdic("", 8);
            rp.hfp(1200000).i32(12000);
        });
        try {
            has(AgentConsole.logon(a).servlet("FtpRoute", "ReportName", "SelectedUser-DetailList", "ReportSpan",
                    "Daily", "ReportType", "Report", "StartDate", DAY, "StartTime", "0", "Address", "10.1.3.31"),
                    " 1,200,000 250 ", " - 10 ");
        } finally {
            a.stop();
        }
    }

    static String[] join(String[] a, String... b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void csmStorageByQuarterHour() throws Exception {
        String hour = c.servlet("CsmRoute", "ReportName", "DetailsforAllAddressSpaces", "ReportType", "Report",
                "StartDate", DAY, "StartHour", "8", "EndDate", DAY, "EndHour", "8");
        assertEquals(4, count(hour, "8:\\d\\d AM TCPIP "));
        String day = c.servlet("CsmRoute", "ReportName", "UsageforSpecificAddressSpace", "ReportType", "Report",
                "StartDate", DAY, "StartHour", "0", "EndDate", DAY, "EndHour", "23", "AddressSpace", "FTPD1");
        assertEquals(96, count(day, "\\d:\\d\\d [AP]M( [\\d,]+){10}"));
        rejected(c.servlet("CsmRoute", "ReportName", "DetailsforAllAddressSpaces", "ReportType", "Report",
                "StartDate", DAY, "StartHour", "8", "EndDate", BEFORE, "EndHour", "9"));
    }

    /** the VTAM page takes one to three hours from the start (it has no end date) */
    @Test
    public void vtamBufferPools() throws Exception {
        String one = c.servlet("VtamRoute", "ReportName", "UsageforAllBufferPools", "ReportType", "Report",
                "StartDate", DAY, "StartHour", "8", "Hours", "One");
        assertEquals(4, count(one, "\\d:\\d\\d AM \\d+ IOBuf "));
        has(one, "CRPLBuf");
        // the details show each sample of the usage report: its available and max used buffers
        String all = c.servlet("VtamRoute", "ReportName", "DetailsforAllBufferPools", "ReportType", "Report",
                "StartDate", DAY, "StartHour", "8", "Hours", "One");
        int n = 0;
        for (Matcher m = Pattern.compile("(\\d:\\d\\d AM \\d) IOBuf [\\d,]+ ([\\d,]+ [\\d,]+) ").matcher(one); m.find(); n++) {
            assertEquals(m.group(0) + " in: " + all, 1, count(all, m.group(1) + " IOBuf( [\\d,]+){6} " + m.group(2) + " "));
        }
        assertEquals(4, n);
        String three = c.servlet("VtamRoute", "ReportName", "DetailsforSpecificPool", "ReportType", "Report",
                "PoolName", "IOBuf", "StartDate", DAY, "StartHour", "23", "Hours", "Three");
        assertEquals(12, count(three, "IOBuf 4,060 "));
    }

    @Test
    public void tracerouteHistory() throws Exception {
        String hours = c.servlet("TracerteRoute", "ReportType", "Report", "StartDate", DAY, "StartHour", "8",
                "EndDate", DAY, "EndHour", "10");
        assertEquals(3, count(hours, "10.1.1.10 1 10.1.1.1 \\d+ 2 10.1.1.10"));
        String day = c.servlet("TracerteRoute", "ReportType", "Report", "StartDate", DAY, "StartHour", "0",
                "EndDate", NEXT, "EndHour", "0", "Address", "10.1.2.20");
        assertEquals(25, count(day, "10.1.2.20 1 10.1.2.1 \\d+ 2 10.1.2.20"));
        rejected(c.servlet("TracerteRoute", "ReportType", "Report", "StartDate", DAY, "StartHour", "8",
                "EndDate", BEFORE, "EndHour", "10"));
    }

    @Test
    public void thru99EnterpriseExtender() throws Exception {
        String hours = c.servlet("DisplayThru99EE", "ReportType", "Report", "ReportSpan", "Hourly",
                "StartDate", DAY, "StartHour", "8", "EndDate", DAY, "EndHour", "10");
        assertEquals(3, count(hours, "VTAM 12001 [\\d,]+"));
        String days = c.servlet("DisplayThru99EE", "ReportType", "Report", "ReportSpan", "Daily",
                "StartDate", BEFORE, "StartHour", "0", "EndDate", DAY, "EndHour", "23", "PortNumber", "12002");
        assertEquals(2, count(days, "12002 [\\d,]+"));
        rejected(c.servlet("DisplayThru99EE", "ReportType", "Report", "ReportSpan", "Daily",
                "StartDate", DAY, "StartHour", "0", "EndDate", BEFORE, "EndHour", "23"));
    }

    @Test
    public void thru99Links() throws Exception {
        String hours = c.servlet("DisplayThru99Link", "ReportType", "Report", "ReportSpan", "Hourly",
                "StartDate", DAY, "StartHour", "8", "EndDate", DAY, "EndHour", "9");
        assertEquals(2, count(hours, "OSA1LNK 10.1.0.1 [\\d,]+"));
        String days = c.servlet("DisplayThru99Link", "ReportType", "Report", "ReportSpan", "Daily",
                "StartDate", BEFORE, "StartHour", "0", "EndDate", DAY, "EndHour", "23");
        assertEquals(2, count(days, "EELINK \\d+\\.\\d+\\.\\d+\\.\\d+ [\\d,]+"));
        rejected(c.servlet("DisplayThru99Link", "ReportType", "Report", "ReportSpan", "Daily",
                "StartDate", DAY, "StartHour", "0", "EndDate", BEFORE, "EndHour", "23"));
    }

    // ---- session logs: the sessions of the same model, by time ----

    static String[] window(String... more) {
        return join(new String[] {"StartDate", DAY, "StartTime", "08:00:00", "EndDate", DAY, "EndTime", "10:00:00"},
                more);
    }

    @Test
    public void apiSmfLog() throws Exception {
        has(c.servlet("DoApiLog", window()), " Init 10.1.3.", " Terminated 10.1.3.");
    }

    @Test
    public void ftpErrorLogShowsOnlyFailedTransfers() throws Exception {
        String page = c.servlet("DoFtpErrLog", join(new String[] {"StartDate", DAY, "StartTime", "00:00:00",
            "EndDate", DAY, "EndTime", "23:59:59"}, "ClientServer", "Server"));
        assertTrue(page, page.matches(".* (550|426) .*") && !page.contains(" 250 "));
    }

    /** the Subcommand field of the FtpSmf and FtpErrLog forms keeps only that subcommand's records */
    @Test
    public void ftpLogsKeepOnlyTheSubcommandAsked() throws Exception {
        String[] day = {"StartDate", DAY, "StartTime", "00:00:00", "EndDate", DAY, "EndTime", "23:59:59",
            "ClientServer", "Server"};
        String row = "\\d+ \\d\\d/\\d\\d/\\d{4} ";
        String[] logs = {"DoFtpSmfLog", "DoFtpErrLog"};
        for (int i = 0; i < logs.length; i++) {
            int all = count(c.servlet(logs[i], day), row);
            int stor = count(c.servlet(logs[i], join(day, "Subcommand", "STOR")), row);
            assertTrue(logs[i] + ": " + stor + " of " + all, 0 < stor && stor < all);
        }
    }

    @Test
    public void ftpServerLog() throws Exception {
        has(c.servlet("DoFtpServerLog", window("GetOpen", "on")), "FTP open connection, IP=10.1.3.");
        has(c.servlet("DoFtpServerLog", window("GetSubcommand", "on", "Subcommand", "RETR")), "FTP command=RETR");
        // all kinds of records, the exits' completion records among them: newest first
        Matcher m = Pattern.compile(" (\\d\\d:\\d\\d:\\d\\d:\\d\\d) FTP ").matcher(has(c.servlet("DoFtpServerLog",
                window("GetOpen", "on", "GetPswd", "on", "GetSubcommand", "on", "GetCompletion", "on")), "FTP post, CMD="));
        for (String last = "99"; m.find(); last = m.group(1)) {
            assertTrue(m.group(1) + " after " + last, m.group(1).compareTo(last) <= 0);
        }
    }

    /** a window of an earlier year: the exits' completion records are of that year */
    @Test
    public void ftpServerLogOfAnEarlierYear() throws Exception {
        LocalDate day = LocalDate.now().minusYears(1).minusDays(8);
        String page = c.servlet("DoFtpServerLog", "StartDate", day.format(US), "StartTime", "08:00:00",
                "EndDate", day.format(US), "EndTime", "10:00:00", "GetCompletion", "on");
        String date = Pattern.quote(day.format(DateTimeFormatter.ofPattern("M/d/yy")));
        int posts = count(page, "FTP post");
        assertTrue(page, posts > 0 && count(page, " " + date + " [\\d:]+ FTP post") == posts);
    }

    @Test
    public void ftpSmfLog() throws Exception {
        has(c.servlet("DoFtpSmfLog", window("ClientServer", "Server", "UserID", "USER32")), " USER32 Stream EBCDIC");
    }

    /** a foreign port above 32767 is a port like the others: the logs search for it */
    @Test
    public void sessionLogsTakeForeignPortsAbove32767() throws Exception {
        String[] logs = {"DoFtpSmfLog", "DoTelnetLog", "DoFtpErrLog", "DoApiLog"};
        for (int i = 0; i < logs.length; i++) {
            has(c.servlet(logs[i], window("ClientServer", "Server", "ForeignPort", "40000")), "No data was found.");
        }
    }

    @Test
    public void telnetSmfLog() throws Exception {
        has(c.servlet("DoTelnetLog", window("ClientServer", "Server")), " Log on 10.1.3.", " Log off 10.1.3.");
    }
}
