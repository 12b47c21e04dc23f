package com.melbedex.agent;

import static org.junit.Assert.assertTrue;

import com.melbedex.WebConsole;

import hostagent.HostAgent;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * A master user of the console's web app (WebConsole) logged on through the Logon
 * form to the host agent stand-in, started once in-process on a free port.
 */
public class AgentConsole {

    private static HostAgent agent;

    public final WebConsole web = new WebConsole();
    public String hostName;   // the HostName parameter that the pages pass on

    public static synchronized HostAgent agent() throws Exception {
        if (agent == null) {
            agent = ConsoleAgentTest.startAgent();
        }
        return agent;
    }

    public static AgentConsole logon() throws Exception {
        return logon(agent());
    }

    /** logs on as MASTER to the stand-in a */
    public static AgentConsole logon(HostAgent a) throws Exception {
        AgentConsole c = new AgentConsole();
        c.web.get("/jsp/logon.jsp");
        HttpResponse<String> r = c.web.post("/servlet/Logon", "StartLogon", "Logon", "UserID", "MASTER",
                "Password", "MASTER1", "Host", "127.0.0.1", "HostPort", String.valueOf(a.getPort()));
        String q = String.valueOf(r.uri().getQuery());
        assertTrue("logon reaches the main page: " + r.uri(), q.startsWith("HostName="));
        c.hostName = q.substring("HostName=".length());
        return c;
    }

    /** the text of a page of the web app (tags dropped, blanks folded), HostName added */
    public String text(String path, String... params) throws Exception {
        StringBuffer url = new StringBuffer(path).append(path.indexOf('?') < 0 ? '?' : '&');
        url.append("HostName=").append(hostName);
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append('&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return web.get(url.toString()).body().replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ")
                .replaceAll("\\s+", " ");
    }

    /** the servlet's page: text("/servlet/" + name, params) */
    public String servlet(String name, String... params) throws Exception {
        return text("/servlet/" + name, params);
    }
}
