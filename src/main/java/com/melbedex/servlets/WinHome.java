/*
 * Logs the user out. For the host named by HostName it deletes images, removes the user profile
 * and invalidates the session, then writes a script that closes a window named SnmpWin and loads
 * the logon page. If setup throws NullPointerException, it redirects to logon.jsp instead. doPost
 * delegates to doGet.
 */
package com.melbedex.servlets;

import com.melbedex.util.CFunctions;
import com.melbedex.util.ImageMaker;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
*       WinHome -- Tries to close any old SnmpWin, ends the session and
*                  returns to the logon page.
*/

public class WinHome extends HttpServlet implements SingleThreadModel
{
  private ServletLocaleBundle servletLocaleBundle;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;



  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    doGet(req, res);
  }


  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {

    try
    {
      servletLocaleBundle = new ServletLocaleBundle(res, req);
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      abort = false;
    }
    catch(NullPointerException npe)
    {
      // The redirect target is built with encodeRedirectURL and then passed through
      // CFunctions.filterURL with the context path.
      res.sendRedirect(CFunctions.filterURL(res.encodeRedirectURL("/jsp/logon.jsp"), req.getContextPath()));
      abort = true;
    }


    if(!abort)
    {
      boolean gotError = false;
      String hostName = req.getParameter("HostName");

      if(session != null)   // If we have a session
      {
        // Any exception, such as a missing host attribute or an unparsable port, is swallowed. The
        // logout page is still written, but steps after the failing one, including session
        // invalidation, are skipped.
        try
        {
          // Remove User Profile
          String hostAddress = session.getAttribute(hostName + "-HostAddress").toString();
          String hostPort = session.getAttribute(hostName + "-Port").toString();
          short portNum = Short.parseShort(hostPort);

          // Delete images
          ImageMaker.deleteImages(session);

          String remAddr = req.getRemoteAddr();
          CFunctions.removeInvalidUserProfile(hostAddress, portNum, remAddr, session);

          // Destroy session
          session.invalidate();
        }
        catch(Exception e)
        {
        }
      }

      // This local writer shadows the field and comes straight from the response.
      PrintWriter out = res.getWriter();
      out.println("<html><body>");
      out.println(". . .");
      out.println("<script language=\"JavaScript\">");
      // Opening an empty URL under the name SnmpWin returns the existing window of that name, or a
      // blank one, so that close() can act on it.
      out.println("var SnmpWin = window.open(\"\", \"SnmpWin\", null);");
      out.println("SnmpWin.close();");
      out.println("window.location=\"" + req.getContextPath() + "/jsp/logon.jsp\"");
      out.println("</script>");
      out.println("</body></html>");
      out.close();
    }

  // Runs on both paths, including after the redirect on abort.
  System.gc();
  }
}
