package com.melbedex;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The console's web app (web.xml, pages, and the classes of this build) in an
 * embedded Jetty on a free port, and a browser-like client with cookies that
 * follows redirects.
 */
public class WebConsole {

    private static Server server;
    private static String base;

    private final HttpClient client = HttpClient.newBuilder()
            .cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    /** starts the web app once for the whole test run; returns its base URL */
    public static synchronized String start() throws Exception {
        if (server == null) {
            System.setProperty("java.awt.headless", "true");
            Server s = new Server();
            ServerConnector connector = new ServerConnector(s);
            connector.setHost("127.0.0.1");
            s.addConnector(connector);

            WebAppContext context = new WebAppContext();
            context.setContextPath("/");
            context.setResourceBase("src/main/webapp");
            context.setParentLoaderPriority(true);
            context.setThrowUnavailableOnStartupException(true);
            context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                    ".*/[^/]*apache-jsp[^/]*\\.jar$|.*/[^/]*jstl[^/]*\\.jar$");
            Configuration.ClassList.setServerDefault(s).addBefore(
                    "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                    "org.eclipse.jetty.annotations.AnnotationConfiguration");
            s.setHandler(context);
            s.start();
            server = s;
            base = "http://127.0.0.1:" + connector.getLocalPort();
        }
        return base;
    }

    /** GET of a path of the web app; returns the final page after redirects */
    public HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(start() + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** POST of a form (name, value, name, value, ...) to a path of the web app */
    public HttpResponse<String> post(String path, String... form) throws Exception {
        StringBuffer body = new StringBuffer();
        for (int i = 0; i + 1 < form.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(form[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create(start() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
