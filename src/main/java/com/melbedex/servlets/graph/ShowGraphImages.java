package com.melbedex.servlets.graph;

import com.melbedex.util.CFunctions;
import com.melbedex.util.ImageMaker;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  Displays as images all the graphs currently shown in a window.
 */

public class ShowGraphImages extends HttpServlet implements SingleThreadModel
{
    /**
     *  ServletLocaleBundle instance reused for every request.
     */

    private ServletLocaleBundle servletLocaleBundle;

    /**
     *  Hashtable containing the localized resources.
     */

    private Hashtable resourceTable;

    /**
     *  Session to write to.
     */

    private HttpSession session;

    /**
     *  Writer to write to.
     */
    private PrintWriter out;

    /**
     *  Abort any further processing and force a reload of the windows frames.
     */

    private boolean abort;

    /**
     *  Standard <code>Servlet</code> doPost handler. 
     *
     * @param  req                  The servlet request we are processing
     * @param  res                  The servlet response we are creating
     *
     * @exception  IOException                                        if an input/output error occurs
     * @exception  ServletException                                   if a servlet exception occurs
     */

    public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws IOException, ServletException
    {
        doGet(req, res);
    }       // doPost ()

    /**
     *  Standard <code>Servlet</code> doGet handler. 
     *
     * @param  req                  The servlet request we are processing
     * @param  res                  The servlet response we are creating
     *
     * @exception  IOException                                        if an input/output error occurs
     * @exception  ServletException                                   if a servlet exception occurs
     */

    public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws IOException, ServletException
    {
        String company = null;

        // Set up the ServletLocaleBundle and get out variables
        try
        {
            resourceTable = new Hashtable();
            String[] propsFiles = {"resources.com.melbedex.servlets.graph.ShowGraphImages", "resources.com.melbedex.servlets.graph.Options"};

            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);

            session = servletLocaleBundle.getSession();

            out = servletLocaleBundle.getPrintWriter();

            // Get the context path, which is the company subdirectory
            company = req.getContextPath();

            abort = false;
        }
        catch (NullPointerException npe)
        {
            // Setup failed, force a reload
            abort = true;
        }

        if (!abort)
        {
            String title = (String) resourceTable.get("showGraphImagesTitle");
            out.println("<HTML>"
                         + "<HEAD>"
                         + "<TITLE>" + title + "</TITLE>"
                         + "</HEAD>"
                         + "<BODY>");

            out.println("<CENTER>");
            out.println(ImageMaker.createHtmlPageWithImages(session, company));
            out.println("</CENTER>");
            out.println("<script>");
            out.println("opener.close()");
            out.println("</script>");
            out.println("</BODY></HTML>");
            out.close();
        }
        else
        {
            res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload.jsp", req.getContextPath()));
        }
    }

}       // ShowGraphImages
