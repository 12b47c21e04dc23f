/*
 * Builds the selection form for a throughput report and returns it as HTML. First it loads
 * localized strings, the session and the writer through ServletLocaleBundle. It then looks up the
 * host address, port and access value that the session stores under the HostName parameter, and
 * verifies the user against that host. Request parameters override default dates, hours, span and
 * filter values, which are written back into the form; the form posts to DisplayThru99EE. A
 * page-level reload() script sends the current form values back to this servlet, so the form can
 * be redrawn after a span change. Any failure redirects instead: to Logon if setup failed, or to
 * an error page with code -5.
 */
package com.melbedex.servlets.history.thru99ee;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * requests parameters for ThruputEE report
 */
public class SelectThru99EE extends HttpServlet implements SingleThreadModel
{
  /**
   * Every field below is overwritten at the start of each doGet and carries that request's state
   * across its steps, so the values depend on the container running only one request per instance
   * at a time, as SingleThreadModel asks.
   */
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * True once any step fails; it decides between rendering the page and one of the two redirects.
   */
  private boolean abort;

  /**
   * Escapes the five HTML-significant characters so that request values can sit inside quoted
   * attributes; for example a<"b> becomes a&lt;&quot;b&gt;. A null input returns null rather than
   * an empty string, and the 16 extra capacity is only slack for a few entities.
   */
  private static String htmlEncode(String s)
  {
    if (s == null)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
	case '&': sb.append("&amp;"); break;
	case '<': sb.append("&lt;"); break;
	case '>': sb.append("&gt;"); break;
	case '"': sb.append("&quot;"); break;
	case '\'': sb.append("&#39;"); break;
	default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * POST and GET share one code path, so the form may arrive either way.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String company = null;
    String title = null;
    String datePattern = null;
    String hostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;
    // Placeholder only; it is replaced by the port parsed from the session before it is used.
    short PortToDo = 5050;
    Locale locale = null;

    // A NullPointerException from the bundle setup is the only failure caught here, and it leads
    // to the redirect to Logon.
    try
    {
      resourceTable = new Hashtable();
      String[] propsFiles = {"resources.com.melbedex.servlets.history.HistoryMenu",
			     "resources.com.melbedex.servlets.report.ReportServlet"};
      servletLocaleBundle =
	new ServletLocaleBundle(res, req, resourceTable, propsFiles);
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      locale = servletLocaleBundle.getLocale();
      // The reset is needed because abort is a field, and a true value left over from an earlier
      // request would otherwise skip this one.
      abort = false;
    }
    catch (NullPointerException npe)
    {
      abort = true;
    }

    if (!abort)
    {
      title = (String) resourceTable.get("thru99EETitle");
      datePattern = Localizer.getShortDatePattern(locale, true);

      // Records in the session that this servlet produced the current page.
      session.setAttribute("Servlet", "SelectThru99EE");

      // The HostName value is a key prefix; for HostName "alpha" the session lookups are
      // "alpha-HostAddress", "alpha-Port" and "alpha-Access".
      hostName = req.getParameter("HostName");
      try
      {
	// A missing attribute makes toString throw NullPointerException, which sets abort and ends in
	// the ErrCode -5 redirect rather than the Logon one.
	HostIn = session.getAttribute(hostName + "-HostAddress").toString();
	PortIn = session.getAttribute(hostName + "-Port").toString();
	PortToDo = Short.parseShort(PortIn);
	Access = session.getAttribute(hostName + "-Access").toString();
      }
      catch (NullPointerException npe)
      {
	abort = true;
      }

      // verify userid and password
      if (!abort)
      {
	// The verification result is used directly as the abort flag, so a true return skips rendering
	// and sends the error redirect.
	abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
      }
      
      if (!abort)
      {
	// Defaults are today's local short date for both ends, hours 0 to 23, a Daily span and empty
	// filter boxes; each can be replaced by a request parameter below.
	String startDate = Localizer.getCurrentLocalShortDate(locale);
	String startHour = "0";
	String endDate = Localizer.getCurrentLocalShortDate(locale);
	String endHour = "23";
	String reportSpan = "Daily";
	String portNumber = "";
	String bytesInG = "";
	String thruputInG = "";
	String bytesOutG = "";
	String thruputOutG = "";
	String bytesInL = "";
	String thruputInL = "";
	String bytesOutL = "";
	String thruputOutL = "";

	String temp = "";
	String name;
	// Only the first value of each recognised parameter is read, and names that match none of the
	// branches are ignored. A value that is blank after trimming keeps its default: StartHour="  "
	// still leaves startHour at "0".
	Enumeration values = req.getParameterNames();
	while (values.hasMoreElements ())
	{
	  name = (String)values.nextElement();
	  if (servletLocaleBundle.compareTo(name, "StartDate") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      startDate = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "StartHour") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      startHour = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "EndDate") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      endDate = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "EndHour") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      endHour = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "ReportSpan") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      reportSpan = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "PortNumber") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      portNumber = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "BytesInG") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      bytesInG = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "ThruputInG") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      thruputInG = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "BytesOutG") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      bytesOutG = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "ThruputOutG") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      thruputOutG = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "BytesInL") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      bytesInL = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "ThruputInL") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      thruputInL = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "BytesOutL") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      bytesOutL = temp;
	    }
	  }
	  else if (servletLocaleBundle.compareTo(name, "ThruputOutL") == 0) 
	  {
	    temp = req.getParameterValues(name)[0];
	    if (temp.trim().length() > 0)
	    {
	      thruputOutL = temp;
	    }
	  }
	}  // while


	// Only the body element is closed at the end of the page.
	out.println("<HTML><HEAD><TITLE>" + title + "</TITLE>");

	out.println("<script>");
	// reload() rebuilds this servlet's URL from the current form fields, so switching span redraws
	// the page with the entered values, which the parameter loop above reads back.
	out.println ("function reload(){");
	out.println ("var span = \"Hourly\";");
	// ReportSpan[0] is the Daily radio because it is written before Hourly below; if that order
	// changes, this index must change with it.
	out.println ("if(document.graph.ReportSpan[0].checked) span = \"Daily\";");
	String encodedUrl = res.encodeURL(company +
					  "/servlet/SelectThru99EE");
	// Host, port, name and access are URL-encoded on the server, while the form values are
	// concatenated by the browser as typed. Only HostName is read back, to redo the session
	// lookup; Host, HostPort and Access are not read by the parameter loop.
	out.print ("location.replace(\"" + encodedUrl +
		   "?Host=" + URLEncoder.encode(HostIn, "UTF-8") +
		   "&HostPort=" + URLEncoder.encode(PortIn, "UTF-8") +
		   "&HostName=" + URLEncoder.encode(hostName, "UTF-8") +
		   "&Access=" + URLEncoder.encode(Access, "UTF-8") +
		   "&StartDate=\" + document.graph.StartDate.value + ");
	out.print("\"&PortNumber=\" + document.graph.PortNumber.value + ");
	// GREATER THAN
	out.print("\"&BytesInG=\"+ document.graph.BytesInG.value + ");
	out.print("\"&ThruputInG=\" + document.graph.ThruputInG.value + ");
	out.print("\"&BytesOutG=\"+ document.graph.BytesOutG.value + ");
	out.print("\"&ThruputOutG=\" + document.graph.ThruputOutG.value + ");
	// LESS THAN
	out.print("\"&BytesInL=\"+ document.graph.BytesInL.value + ");
	out.print("\"&ThruputInL=\" + document.graph.ThruputInL.value + ");
	out.print("\"&BytesOutL=\"+ document.graph.BytesOutL.value + ");
	out.print("\"&ThruputOutL=\" + document.graph.ThruputOutL.value + ");
	out.print("\"&EndDate=\" + document.graph.EndDate.value + " +
		  "\"&StartHour=\" + document.graph.StartHour.value + ");
	out.print("\"&EndHour=\" + document.graph.EndHour.value + " +
		  "\"&ReportSpan=\" + span)}");
	out.println("</script>");

		// Menu.setupHistory fills the buffer with the history menu markup, which is printed before
		// the form; the buffer is then cleared.
		StringBuffer menu = new StringBuffer(500);
		Menu.setupHistory(res, session, hostName, title, false, null, null, menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;

	StringBuffer query = new StringBuffer();
	
	// Every field in this form goes to DisplayThru99EE under the names the parameter loop uses,
	// and the hidden HostName keeps the session key for that servlet.
	out.print("<form name=\"graph\" action=\"" +
          res.encodeURL(company + "/servlet/DisplayThru99EE") + "\">");
	out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" +
		    htmlEncode(hostName) +
		    "\">");

	out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
	// row 1
	out.println("<td colspan=3><table>");
	out.println("<tr><td rowspan=2><input type=\"submit\" value=\"" +
		    (String) resourceTable.get("submit") + "\"></td>");
	out.println("<td width=30 rowspan=3>&nbsp;</td>");
	// The Graph choice is written as disabled, and Report is pre-checked, so Report is the only
	// type that can be submitted.
	out.print("<td><INPUT Type=radio name=ReportType value=\"Graph\" " +
		  "disabled");
	out.println("><small>" +
		    (String) resourceTable.get("showGraph") + "</td>");
	out.println("<td width=50>&nbsp;</td>");
	out.println("<td><INPUT Type=radio name=ReportType value=\"Report\""+
		    " checked><small>" +
		    (String) resourceTable.get("showReport") + "</td></tr>");

	// row 2
	out.println("<tr><td><INPUT Type=radio name=ReportSpan value=\"Daily\"");
	// If reportSpan matches neither Daily nor Hourly, for example a typed "Weekly", neither radio
	// is checked.
	if (servletLocaleBundle.compareTo(reportSpan, "Daily") == 0)
	{
	  out.println(" checked");
	}
	out.println(" onclick=\"reload()\"><small>" +
		    (String) resourceTable.get("daily") + "</td>");
	out.println("<td width=50>&nbsp;</td>");
	out.println("<td><INPUT Type=radio name=ReportSpan value=\"Hourly\"");
	if (servletLocaleBundle.compareTo(reportSpan, "Hourly") == 0)
	{
	  out.println(" checked");
	}
	// end row 2
	out.println(" onclick=\"reload()\"><small>" +
		    (String) resourceTable.get("hourly") + "</td></tr></table></td></tr>");

	// row 3
	out.println("<tr><td colspan=3><table><tr>");
	out.println("<td><small>" +
		    (String) resourceTable.get("startDateLabel") +
		    "</td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><input type=text size=16 name=StartDate");
	// startDate is never null at this point, because the loop only ever replaces it with a
	// non-blank value, so the value attribute is always written.
	if (startDate != null)
	{
	  out.println(" value=\"" + htmlEncode(startDate) + "\"");
	}
	out.println("></td>");
	out.println("<td width=10>&nbsp;</td>");
	// The localized short date pattern is shown next to each date box as a hint to the expected
	// format.
	out.println("<td><small>" + datePattern + "</small></td>");
	out.println("<td width=50>&nbsp;</td>");
	out.println("<td><small>" +
		    (String) resourceTable.get("startHourLabel") +
		    "</td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><input type=text size=8 name=StartHour");
	// In Daily mode the hour boxes are left empty even though startHour defaults to "0"; only a
	// non-Daily span shows the hour values.
	if (startHour != null && servletLocaleBundle.compareTo(reportSpan, "Daily") != 0)
	{
	  out.println(" value=\"" + htmlEncode(startHour) + "\"");
	}
	out.println("></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small>" +
		    (String) resourceTable.get("zeroToTwentyThree") +
		    "</small></td></tr>");
	// end row 3

	// row 4
	out.println("<tr><td><small>" +
		    (String) resourceTable.get("endDateLabel") +
		    "</td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><input type=text size=16 name=EndDate");
	if (endDate != null)
	{
	  out.println(" value=\"" + htmlEncode(endDate) + "\"");
	}
	out.println("></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small>" + datePattern + "</small></td>");
	out.println("<td width=50>&nbsp;</td>");
	out.println("<td><small>" +
		    (String) resourceTable.get("endHourLabel") +
		    "</td>");
	out.println("&nbsp;</td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><input type=text size=8 name=EndHour");
	// Mirrors the StartHour rule: the default endHour of "23" appears only when the span is not
	// Daily.
	if (endHour != null && servletLocaleBundle.compareTo(reportSpan, "Daily") != 0)
	{
	  out.println(" value=\"" + htmlEncode(endHour) + "\"");
	}
	out.println("></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.print("<td><small>" +
		  (String) resourceTable.get("zeroToTwentyThree") +
		  "</small></td></tr></table></td></tr>");
	// end row 4

	// row 5
	// match on port
	out.println("<tr><td colspan=3><br><table>");
	out.println("<tr><td colspan=3><b><small>" +
		    (String) resourceTable.get("selectionCriteria") +
		    "</small></b></td></tr>");
	out.println("<tr><td colspan=3>&nbsp;</td></tr>");
	// Unlike the (String) casts above, toString() here needs the key to be present in
	// resourceTable, or it throws.
	out.println("<tr><td><small><li>" +
		    resourceTable.get("matchOnPortNum").toString() +
		    "</li></small></td>");
	out.println("<td width=10>&nbsp;</td>");
	// portNumber is escaped on output because it is echoed from the request; an empty string gives
	// an empty box.
	out.println("<td><small><input type=\"text\" name=PortNumber " +
		    "size=8 value=\"" +
		    htmlEncode(portNumber) +
		    "\"></small></td>");
	out.println("</tr></table></td></tr>");
	// end row 5

	// row 6
	// greater than
	out.println("<tr><td><table>");
	out.println("<tr><td colspan=3><small><li>" +
		    resourceTable.get("greaterThan").toString() +
		    "</li></small></td></tr>");
	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" + resourceTable.get("bytesIn").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=BytesInG size=8 " +
		    "value=\"" +
		    htmlEncode(bytesInG) +
		    "\"></small></td>");
	out.println("</tr>");

	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" +
		    resourceTable.get("throughputIn").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=ThruputInG size=8 " +
		    "value=\"" +
		    htmlEncode(thruputInG) +
		    "\"></small></td>");
	out.println("</tr>");

	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" + resourceTable.get("bytesOut").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=BytesOutG size=8 " +
		    "value=\"" +
		    htmlEncode(bytesOutG) +
		    "\"></small></td>");
	out.println("</tr>");

	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" +
		    resourceTable.get("throughputOut").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=ThruputOutG " +
		    "size=8 value=\"" +
		    htmlEncode(thruputOutG) +
		    "\"></small></td>");
	out.println("</tr>");
	out.println("</table></td>");
	// end row 6

	// row 7
	// less than
	out.println("<td width=50>&nbsp;</td>");
	out.println("<td><table>");
	out.println("<tr><td colspan=3><small><li>" +
		    resourceTable.get("lessThan").toString() +
		    "</li></small></td></tr>");
	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" +
		    resourceTable.get("bytesIn").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=BytesInL size=8 " + 
		    "value=\"" +
		    htmlEncode(bytesInL) +
		    "\"></small></td>");
	out.println("</tr>");

	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" +
		    resourceTable.get("throughputIn").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=ThruputInL " + 
		    "size=8 value=\"" +
		    htmlEncode(thruputInL) +
		    "\"></small></td>");
	out.println("</tr>");

	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" +
		    resourceTable.get("bytesOut").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=BytesOutL " +
		    "size=8 value=\"" +
		    htmlEncode(bytesOutL) +
		    "\"></small></td>");
	out.println("</tr>");

	out.println("<tr><td width=10>&nbsp;</td>");
	out.println("<td><small>" +
		    resourceTable.get("throughputOut").toString() +
		    "</small></td>");
	out.println("<td width=10>&nbsp;</td>");
	out.println("<td><small><input type=\"text\" name=ThruputOutL " +
		    "size=8 value=\"" +
		    htmlEncode(thruputOutL) +
		    "\"></small></td>");
	out.println("</tr>");

	out.println("</table></td></tr>");
	// end row 7

	// row 8
	// end main table
	out.println("</td></tr></table>");
	out.println("</center></form>");
	// end row 8
	
	out.println("</body></html>");
	// Closing the writer ends the response; nothing may be written after this.
	out.close();
      }	 
      else  // problem with parameter
      {
	// ErrCode -5 covers a missing session entry for the host as well as a true result from
	// gotUserIdNew. CFunctions.filterURL is given the context path together with the error page
	// path.
	res.sendRedirect(CFunctions.filterURL(
			   "/jsp/reporterror.jsp?HostName=" +
			   hostName +
			   "&ErrCode=" + -5, 
			   company));
      }
    }  // if (!abort)
    else
    {
      // This branch is reached only when setup of the bundle, session or writer threw
      // NullPointerException; the relative target resolves against the current servlet path.
      res.sendRedirect("Logon");
    }
  }  // doGet()
}
