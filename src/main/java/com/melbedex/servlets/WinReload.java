package com.melbedex.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: WinReload </p>
 * <p>Description: The pop-up windows (graph, report, monitor and stack view
 * options) come here when their session is gone: the window that opened the
 * pop-up is reloaded, so that it goes on to the logon, and the pop-up closes.</p>
 */
public class WinReload extends HttpServlet {

    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        out.println("<html><body>");
        out.println("<script language=\"JavaScript\">");
        out.println("if (opener != null && !opener.closed) opener.location.reload()");
        out.println("window.close();");
        out.println("</script>");
        out.println("</body></html>");
        out.close();
    }
}
