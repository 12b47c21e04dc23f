package com.melbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbedex.agent.AgentConsole;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The console's own pages (logon, Link View, error page, parent reload)
 * through the embedded web app and the host agent stand-in.
 */
public class PagesTest {

    /** logs a new browser on to the stand-in; returns the HostName of the main page */
    private static String logOn(WebConsole browser, String user, String password) throws Exception {
        browser.get("/");
        HttpResponse<String> main = browser.post("/servlet/Logon", "StartLogon", "yes", "UserID", user,
                "Password", password, "Host", "127.0.0.1", "HostPort", String.valueOf(AgentConsole.agent().getPort()));
        String query = main.uri().getQuery();
        assertTrue(main.uri().getPath(), main.uri().getPath().endsWith("/jsp/syspoint/syspoint.jsp"));
        return query.substring(query.indexOf("HostName=") + 9);
    }

    @Test
    public void logonPageIsFilledFromTheCookiesOfTheLastLogon() throws Exception {
        HttpResponse<String> page = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(WebConsole.start() + "/"))
                        .header("Cookie", "UserIDCookie=JOE; HostCookie=mvshost; PortCookie=6000").build(),
                HttpResponse.BodyHandlers.ofString());
        String body = page.body();
        assertEquals("text/html; charset=utf-8",
                page.headers().firstValue("Content-Type").get().toLowerCase().replace(";charset", "; charset"));
        assertTrue(body, body.contains("action=\"/servlet/Logon"));
        assertTrue(body, body.contains("name=\"UserID\" size=\"12\" maxlength=\"8\" value=\"JOE\""));
        assertTrue(body, body.contains("name=\"Host\" size=\"30\" value=\"mvshost\""));
        assertTrue(body, body.contains("name=\"HostPort\" size=\"6\" maxlength=\"5\" value=\"6000\""));
    }

    @Test
    public void linkViewIsRefusedToAPerformanceManagerOnly() throws Exception {
        WebConsole master = new WebConsole();
        String host = logOn(master, "MASTER", "MASTER1");
        String page = master.get("/jsp/monitor/linkview.jsp?HostName=" + host).body();
        assertTrue(page, page.contains("<title>Link View</title>"));
        assertFalse(page, page.contains("not allowed to use Link View"));
        // a Monitor page: the Monitor menu bar
        assertTrue(page, page.contains("<b>Monitor</b>") && page.contains("/servlet/RealTimePerformance?HostName="));

        WebConsole perf = new WebConsole();
        host = logOn(perf, "PERF", "PERF1");
        page = perf.get("/jsp/monitor/linkview.jsp?HostName=" + host).body();
        assertTrue(page, page.contains("not allowed to use Link View"));
    }

    /** the help entry of each menu bar opens the help page at the section of the page */
    @Test
    public void helpOpensAtTheSectionOfThePage() throws Exception {
        WebConsole browser = new WebConsole();
        String host = logOn(browser, "MASTER", "MASTER1");
        String help = browser.get("/webhelp/index.html").body();
        for (String page : new String[] {"/jsp/syspoint/syspoint.jsp", "/servlet/SelectCommand", "/servlet/SelectReport",
                "/servlet/SelectMonitor", "/servlet/SelectHistoryReports", "/servlet/SelectSessionLog",
                "/servlet/StartStack?ReportType=report&", "/servlet/SelectMaster", "/jsp/reporterror.jsp?ErrCode=-9&",
                "/jsp/logon.jsp"}) {
            String bar = browser.get(page + (page.endsWith("&") ? "" : "?") + "HostName=" + host).body();
            Matcher m = Pattern.compile("/servlet/(Redirect\\?WinName=HelpWin&CSHelpPage=\\w+)").matcher(bar);
            assertTrue(page, m.find());
            m = Pattern.compile("/webhelp/index.html#([^\"]+)").matcher(browser.get("/servlet/" + m.group(1)).body());
            assertTrue(page, m.find() && help.contains("<a name=\"" + m.group(1) + "\">"));
        }
    }

    @Test
    public void errorPageNamesTheErrorOrAsksForANewLogon() throws Exception {
        WebConsole browser = new WebConsole();
        browser.get("/");
        String page = browser.get("/jsp/reporterror.jsp?HostName=MVS1&ErrCode=-9").body();
        assertTrue(page, page.contains("Your session has ended. Log on again."));

        String host = logOn(browser, "MASTER", "MASTER1");
        page = browser.get("/jsp/reporterror.jsp?HostName=" + host + "&ErrCode=-9").body();
        assertTrue(page, page.contains("The host or its agent is not available."));
    }

    @Test
    public void graphOptionsWithoutASessionReloadTheParentWindow() throws Exception {
        HttpResponse<String> page = new WebConsole().get("/servlet/ShowOptions");
        assertEquals("/jsp/parentwinreload.jsp", page.uri().getPath());
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("window.opener.location.reload()"));
    }
}
