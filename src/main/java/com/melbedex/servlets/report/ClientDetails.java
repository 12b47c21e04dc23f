/*
 * Builds an HTML report of the active connections for one client address on a monitored host, with
 * per-connection drop, route and ping links. doGet loads the localized labels and the session,
 * then looks up the host address, port and access level that the session keeps under the HostName
 * parameter as a prefix. Next it passes a user check, checks the client address, and asks AllConn
 * for the connection table, GetDns for the client's name and AllParse for the session details. Any
 * failure becomes a formatted error page, or a redirect when the session data is missing.
 * ClientDrop serves the drop link and refuses the same access levels 1, 2 and 3 for which this
 * page shows Drop without a link.
 */
package com.melbedex.servlets.report;

import com.melbedex.services.protocol.AllConn;
import com.melbedex.services.protocol.AllParse;
import com.melbedex.services.protocol.GetDns;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.MessageFormat;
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
 * All the work for doing all client connections details for an address comes here.
 */
public class ClientDetails extends HttpServlet implements SingleThreadModel
{
  /**
   * These fields are assigned again at the start of every request; the servlet implements
   * SingleThreadModel, so the container does not run requests on one instance at the same time.
   */
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Set when the session data can't be set up or read, or when the user check fails; it decides
   * between rendering the page and redirecting.
   */
  private boolean abort;

  public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    doGet (req, res);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    String company = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String accessLevel = null;
    // Only a default; it is replaced by the port stored in the session before any host call uses
    // it.
    short portIn = 5050;
    int backNo;
    Locale locale = null;


    // Get the session object and begin gathering information.
    try
    {
      // Every localized label used later (titles, headers, link texts) is read from this table by
      // key after the bundle is built from the three resource names below.
      resourceTable = new Hashtable();

      String[] resourceList = {
                               "resources.com.melbedex.servlets.report.ReportServlet",
                               "resources.com.melbedex.AutoRefresh",
                               "Images"
                              };
      // A NullPointerException anywhere in this setup is caught below and sends the user to Logon
      // instead of rendering.
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);

      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();

      company = req.getContextPath();
      locale = servletLocaleBundle.getLocale();

      abort = false;
    }
    catch (NullPointerException npe)
    {
      abort = true;
    }

    // If we did not get the session variables, we should get out
    // of here as soon as possible.
    if (!abort)
    {
      // Get the host name, which will be used to retrieve our
      // session variables from the session manager.
      hostName = req.getParameter("HostName");

      // Get the host, port and access level from the session data.
      try
      {
        // Session attributes are keyed "<HostName>-HostAddress", "-Port" and "-Access"; a missing
        // one makes toString throw NullPointerException, which sets abort and leads to the
        // reporterror redirect.
        hostToDo = session.getAttribute(hostName + "-" + "HostAddress").toString();
        portToDo = session.getAttribute(hostName + "-" + "Port").toString();
        portIn = Short.parseShort(portToDo);
        accessLevel = session.getAttribute(hostName + "-" + "Access").toString();
      }
      catch (NullPointerException npe)
      {
        abort = true;
      }

      // If we were successful at getting the session variables,
      // we will want to call gotUserIdNew() to see if the
      // request came from an authorized user.
      if (!abort)
        abort = CFunctions.gotUserIdNew (hostToDo, portIn, session, req);

      // If neither the session variables or the user check failed,
      // we can get on with the work of running this servlet.
      if (!abort)
      {
        String title = "";
        boolean gotError = false;
        // Filled by the CErrors helpers with two message parts, which formatError later turns into
        // the error page.
        String errors[] = new String[2];
        String portToGet = "";
        String applicationToDo = "";
        String addressToDo = "";
        String addHelp = "0";
        String o1 = "0";
        String o2 = "0";
        String o3 = "0";
        String o4 = "0";
        int o1Int = 0;
        int o2Int = 0;
        int o3Int = 0;
        int o4Int = 0;
        String[] hostNames = null;

        // Get all of the Input parameter names.
        Enumeration values = req.getParameterNames();


        // Now we will go thru each one looking for  the variables we expect.
        while (values.hasMoreElements())
        {
          // Only the first value of each recognized parameter is used; unknown names are ignored,
          // and fields that are absent keep their defaults, "0" for the A fields and "" for the
          // rest.
          String name = (String) values.nextElement();
          // store the variables we get away with
          if (servletLocaleBundle.compareTo(name, "AddHelp") == 0)
            addHelp = req.getParameterValues(name)[0];
          else if (servletLocaleBundle.compareTo(name, "A1") == 0)
            o1 = req.getParameterValues(name)[0];
          else if (servletLocaleBundle.compareTo(name, "A2") == 0)
            o2 = req.getParameterValues(name)[0];
          else if (servletLocaleBundle.compareTo(name, "A3") == 0)
            o3 = req.getParameterValues(name)[0];
          else if (servletLocaleBundle.compareTo(name, "A4") == 0)
            o4 = req.getParameterValues(name)[0];
          else if (servletLocaleBundle.compareTo(name, "PortToDo") == 0)
            portToGet = req.getParameterValues(name)[0];
          else if (servletLocaleBundle.compareTo(name, "Application") == 0)
          {
            applicationToDo = req.getParameterValues(name)[0];
            // Upper-cased so the filter passed to AllConn, and repeated in the refresh links, is
            // always in one case.
            applicationToDo = applicationToDo.toUpperCase();
          }
          else if (servletLocaleBundle.compareTo(name, "Address") == 0)
          {
            addressToDo = req.getParameterValues(name)[0];
          }
        }

        String addressIn = o1 + "." + o2 + "." + o3 + "." + o4;

        if (addressToDo.length() > 0)
        {
          // Each parse helper returns 999 for a field it can't read, which is why 999 is checked
          // as the failure value below.
          o1Int = CFunctions.parseAddressField1 (addressToDo);
          o2Int = CFunctions.parseAddressField2 (addressToDo);
          o3Int = CFunctions.parseAddressField3 (addressToDo);
          o4Int = CFunctions.parseAddressField4 (addressToDo);
          if ((o1Int == 999) ||
              (o2Int == 999) ||
              (o3Int == 999) ||
              (o4Int == 999))
          {
            CErrors.invalidVariableFormat(errors, (String) resourceTable.get("address"));
            gotError = true;
          }

          if (!gotError)
          {
            // On success the A fields are replaced by the parsed numbers, so the refresh link
            // built later carries the address as A1..A4 rather than as Address.
            o1 = Integer.toString(o1Int);
            o2 = Integer.toString(o2Int);
            o3 = Integer.toString(o3Int);
            o4 = Integer.toString(o4Int);
            addressIn = addressToDo;
          }
        }

        if (addressToDo.length() == 0 && addressIn.compareTo("0.0.0.0") == 0)
        {
          CErrors.invalidVariableFormat(errors, (String) resourceTable.get("ipAddress"));
          gotError = true;
        }

        // Set the title for the HTML page.
        StringBuffer page = new StringBuffer();

        // The page title shows addressIn, which is the Address text exactly as given, or the
        // dotted A fields.
        Object[] titleArg = {addressIn};
        title = MessageFormat.format( (String) resourceTable.get("clientDetailsTitle"), titleArg);

        boolean gotData = false;
        // One slot, because GetDns is asked for one address and writes that address's name into
        // hostNames[0].
        hostNames = new String[1];

        if (o1.compareTo("255") == 0 &&
            o2.compareTo("255") == 0 &&
            o3.compareTo("255") == 0 &&
            o4.compareTo("255") == 0)
        {
          CErrors.cantDoHighValuesAddress(errors);
          gotError = true;
        }
        int numClients = 0;

        // If there was no error, try to get the command output.
        boolean grayOut = false;
        if (!gotError)
        {
          short numAddresses = 1;
          int addressField1[] = new int[1];
          int addressField2[] = new int[1];
          int addressField3[] = new int[1];
          int addressField4[] = new int[1];

          addressField1[0] = Integer.parseInt(o1);
          addressField2[0] = Integer.parseInt(o2);
          addressField3[0] = Integer.parseInt(o3);
          addressField4[0] = Integer.parseInt(o4);

          // For these addresses the rows are still listed, but the route and ping cells are shown
          // as plain text without links.
          if ( (addressField1[0] == 0   && addressField2[0] == 0 && addressField3[0] == 0 && addressField4[0] == 0) ||
              (addressField1[0] == 255 && addressField2[0] == 255 && addressField3[0] == 255 && addressField4[0] == 255) ||
              (addressField1[0] == 127 && addressField2[0] == 0 && addressField3[0] == 0 && addressField4[0] == 1))
            grayOut = true;

          GetDns.getName(hostToDo, portIn, numAddresses,
                         addressField1, addressField2, addressField3, addressField4,
                         hostNames);

          String userid = " ";
          // Parallel arrays of 500 slots that AllConn fills; only the first backNo entries of each
          // are read, and applsUnique holds the distinct application names.
          String applications[] = new String[500];
          String applsUnique[] = new String[500];
          int conNum[] = new int[500];
          String ipLocal[] = new String[500];
          int portLocal[] = new int[500];
          String ipForeign[] = new String[500];
          int portForeign[] = new int[500];
          int status[] = new int[500];

          backNo = AllConn.getConnections (hostToDo,
                                           portIn,
                                           addressField1[0],
                                           addressField2[0],
                                           addressField3[0],
                                           addressField4[0],
                                           applications,
                                           conNum,
                                           ipLocal,
                                           portLocal,
                                           ipForeign,
                                           portForeign,
                                           status,
                                           applicationToDo,
                                           portToGet,
                                           applsUnique);
          // The header row is written only when at least one connection came back.
          if (backNo > 0)
          {
            page.append("<center><table cellspacing=0 cellpadding=3 border=2>");
            page.append("<tr><th align=\"center\"><small>" +                         (String) resourceTable.get("application"   ) + "</th>");
            page.append(          "<th align=\"center\"><small>" +                   (String) resourceTable.get("connectionID"  ) + "</th>");
            page.append(          "<th align=\"center\"><small>" +                   (String) resourceTable.get("localIPAddress") + "</th>");
            page.append(          "<th align=\"center\"><small>" +                   (String) resourceTable.get("localPort"     ) + "</th>");
            page.append(          "<th align=\"center\"><small>" +                   (String) resourceTable.get("foreignIPAddress") + "</th>");
            page.append(                  "<th align=\"center\"><small>" +           (String) resourceTable.get("foreignPort") + "</th>");
            page.append("<th align=\"center\"><small>" +              (String) resourceTable.get("status") + "</th>");
            page.append(          "<th align=\"center\"><small>" +                   (String) resourceTable.get("terminate") + "</th>");
            page.append(          "<th align=\"center\"><small>" +                   (String) resourceTable.get("route") + "</th>");
            page.append(          "<th align=\"center\"><small>" +                   (String) resourceTable.get("responseTime") + "</th></tr>");
          }

          String hexID;
          String StatusOut;
          int accessNum = Integer.parseInt(accessLevel);
          for (int t = 0; t < backNo; t++)
          {
            // The connection number is shown in upper-case hex with the locale's digit symbol in
            // front, e.g. 255 becomes "FF"; the same hex text is sent to ClientDrop as ConnectID.
            hexID = Integer.toHexString(conNum[t]);
            hexID = hexID.toUpperCase();
            StatusOut = CFunctions.decodePortOCallStatus(status[t]);
            page.append("<tr><td align=left><small>" + applications[t] + "</td>");
            page.append("<td><small>" + Localizer.getDigitSymbol(locale) + hexID + "</td>");
            page.append(    "<td><small>" + ipLocal[t] + "</td>");
            page.append(    "<td align=right><small>" + portLocal[t] + "</td>");
            page.append(    "<td><small>" + ipForeign[t] + "</td>");
            page.append(    "<td align=right><small>" + portForeign[t] + "</td>");
            page.append("<td align=left><small>" + StatusOut + "</td>");

            // The Drop link is given only to access levels other than 1, 2 and 3; those levels see
            // the word without a link.
            if ((accessNum != 2) && (accessNum != 1) && (accessNum != 3) && (accessNum != 2))
              page.append("<td><a href=" + res.encodeURL("ClientDrop?HostName=" + hostName + "&ConnectID=" + hexID) + "><small>" + (String) resourceTable.get("drop") + "</small></a></td>");
            else
              page.append("<td><small>" + (String) resourceTable.get("drop") + "</small></td>");

            // Route and ping need an access level other than 2 and an address that is not grayed
            // out.
            if ((accessNum != 2) && (!grayOut))
              page.append("<td><a href=" + res.encodeURL("ClientRoute?HostName=" + hostName + "&Address=" + addressIn) + "><small>" + (String) resourceTable.get("route") + "</small></a></td>");
            else
              page.append("<td><small>" + (String) resourceTable.get("route") + "</small></td>");

            if ((accessNum != 2) && (!grayOut))
              page.append("<td><a href=" + res.encodeURL("ClientPing?HostName=" + hostName + "&Address=" + addressIn) + "><small>" + (String) resourceTable.get("ping") + "</small></a></td>");
            else
              page.append("<td><small>" + (String) resourceTable.get("ping") + "</small></td>");

          } // end of For loop.

          // Appended even when there are no rows; in that case gotData stays false and the page is
          // replaced by the error page below.
          page.append("</tr></table></center>");

          StringBuffer applicationPage = new StringBuffer();
          if (backNo > 0)
          {
            int index = 0;

            // The list of unique applications ends with a "*" entry.
            while (applsUnique[index].compareTo("*") != 0)
              index++;

            // The session-details block and gotData = true sit inside the backNo > 0 test, so data
            // counts as found only when at least one connection is listed.
            applicationPage = AllParse.getPage (hostToDo, portIn,
                                                addressIn, applsUnique,
                                                index);
          page.append("<br><center><big><b>" + (String) resourceTable.get("sessionDetails") + "</b></big>");
          page.append("<table><tr><td align=\"center\"><PRE><TT><small>");
          page.append(applicationPage);
          page.append("</small></TT></PRE></td></tr></table></center>");
          gotData = true;
  
          }
        } // if !gotError

        // The HTML page we return should be dependant on whether or not we encountered.
        // an error while doing our job.
        out.println("<HTML><HEAD><TITLE>");
        out.println(title);
        out.println("</TITLE></HEAD><BODY>");

        StringBuffer menuBuff = new StringBuffer(500);
        // The report menu is written into menuBuff and printed before the body.
        Menu.setupReports(res, session, hostName, title, true, false, false, menuBuff);
        out.println(menuBuff);
        menuBuff.setLength(0);
        menuBuff = null;

        // With no input error but also no connections, the error text becomes a "no clients
        // active" message so the page below shows why it is empty.
        if (!gotError && !gotData)
        {
          CErrors.noClientsActive(errors);
          gotError = true;
        }
        if (gotError | !gotData)
        {
          // The whole table built so far is thrown away and replaced by the formatted error.
          page = CErrors.formatError(errors[0], errors[1], "592", company);
        }
        if (gotData)
        {
          out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
          // The refresh link repeats this request with the address in A1..A4, the upper-cased
          // application and the port filter, the last two URL-encoded as UTF-8.
          out.println("<td><a href=\"" + res.encodeURL("ClientDetails?HostName=" + hostName + "&A1=" + o1 + "&A2=" + o2 + "&A3=" + o3 + "&A4=" + o4 + "&Application=" + URLEncoder.encode(applicationToDo, "UTF-8") + "&PortToDo=" + URLEncoder.encode(portToGet, "UTF-8")) + "\"><small>" + (String) resourceTable.get("refreshAsLink") + "</small></a></td>");
          out.println("<td width=170>&nbsp;</td>");
          // The port workload link is offered only when the request named an application and gave
          // no Address parameter.
          if (addressToDo.length() == 0 && applicationToDo.length() > 0)
            out.println("<td><a href=\"" + res.encodeURL("ConnectExpertZoom?HostName=" + hostName + "&Application=" + URLEncoder.encode(applicationToDo, "UTF-8") + "&PortToDo=" + URLEncoder.encode(portToGet, "UTF-8")) + "\"><small>" + (String) resourceTable.get("portWorkload") + "</small></a></td>");
          else
            out.println("<td width=70></td>");
          out.println("<td width=170>&nbsp;</td>");
          out.println("<td><a href=" + res.encodeURL(company + "/jsp/report/connectexpert.jsp?HostName=" + hostName) + "><small>" + (String) resourceTable.get("connectExpert") + "</small></a></td>");
          out.println("</tr></table></center>");

          out.println("<center><h1>" + addressIn + "</h1>");
          // The DNS name comes from the host, so it is HTML-escaped before it goes into the
          // heading.
          Object[] tableArg = {escapeHtml(hostNames[0])};
          out.println("<b><big>" + MessageFormat.format( (String) resourceTable.get("clientDetailsTableTitle"), tableArg) + "</big></center>");
        }
        out.println(page);
        out.println("</BODY></HTML>");

        // The writer is closed after the last HTML line, so nothing else can be written to this
        // response.
        out.close();
        return;
      }
      else
      {
        // Reached when the session attributes were missing or the user check failed; the error
        // page gets this host and error code -5.
        String temp = CFunctions.filterURL( "/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company);
        res.sendRedirect(temp);
        return;
      }
    }
    else
    {
      // Reached only when the locale bundle or session setup threw, so no host data is available
      // and the user is sent to Logon.
      res.sendRedirect("Logon");
      return;
    }

  } // End of doGet()

  /**
   * Replaces the five HTML-special characters with entities and copies the rest, e.g. "a<b"
   * becomes "a&lt;b"; null comes back as null.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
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
} // end of ClientDetails
