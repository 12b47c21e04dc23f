<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, java.text.*, java.net.URLEncoder, javax.servlet.http.HttpSession, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<jsp:useBean id="linkView" class="com.melbedex.util.bean.LinkView" scope="page" />
<jsp:useBean id="detailBean" class="com.melbedex.util.bean.LinkViewThru24DetailBean" scope="page" />
<jsp:useBean id="summaryBean" class="com.melbedex.util.bean.LinkViewThru24SummaryBean" scope="page" />
<jsp:useBean id="functions" class="com.melbedex.util.CFunctions" scope="page" />
<%
    // Link View: the links and devices of the TCP/IP stack with their state and
    // traffic, the throughput of the links for an interval (Interval 0, 1, 2),
    // and the throughput summary of one link (Link).
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    HttpSession session;
    Locale locale;
    String hostName = request.getParameter("HostName");
    String hostAddress = null, port = null;
    try {
        ServletLocaleBundle bundle = new ServletLocaleBundle(response, request, resourceTable,
            "resources.jsp.monitor.JSPLinkview");
        session = bundle.getSession();
        locale = bundle.getLocale();
        hostAddress = session.getAttribute(hostName + "-HostAddress").toString();
        port = session.getAttribute(hostName + "-Port").toString();
    } catch (NullPointerException e) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/logon.jsp"));
        return;
    }
    String host = URLEncoder.encode(hostName, "UTF-8");
    if (functions.getErrCode(hostAddress, port, session, request) == -5) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/reporterror.jsp?HostName=" + host + "&ErrCode=-5"));
        return;
    }
    short interval = LinkViewThru24DetailBean.CURRENT_INTERVAL;
    try {
        interval = Short.parseShort(request.getParameter("Interval"));
    } catch (NumberFormatException e) {
    }
    if (interval < 0 || interval > 2) interval = LinkViewThru24DetailBean.CURRENT_INTERVAL;
    String[] intervalKeys = {"currentInterval", "lastInterval", "sinceMidnight"};
    String title = (String) resourceTable.get("title");
    NumberFormat numbers = NumberFormat.getNumberInstance(locale);
    short hostPort = Short.parseShort(port);
    // a performance manager (access 2) may not see Link View
    boolean denied = "2".equals(String.valueOf(session.getAttribute(hostName + "-Access")));
    int noEntries = denied ? 0 : linkView.getNoEntries(hostAddress, port);
    String self = company + "/jsp/monitor/linkview.jsp?HostName=" + host;
%>
<html>
<head><title><%= title %></title></head>
<body>
<% StringBuffer menu = new StringBuffer(500); Menu.setupRTMonitor(response, session, hostName, title, false, menu); %><%= menu %>
<% if (denied) {
    String[] errors = new String[2];
    CErrors.accessToLinkViewDenied(errors); %>
<%= CErrors.formatError(errors[0], errors[1], "600", company) %>
<% } else if (noEntries <= 0) { %>
<%= errorsBean.getPage(noEntries, "LinkView", hostAddress, hostPort, "600", company, null) %>
<% } else { %>
<center><br>
<table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= resourceTable.get("caption") %></b></caption>
<tr><th><small><%= resourceTable.get("ipAddress") %></small></th><th><small><%= resourceTable.get("linkName") %></small></th>
<th><small><%= resourceTable.get("linkType") %></small></th><th><small><%= resourceTable.get("linkStatus") %></small></th>
<th><small><%= resourceTable.get("deviceName") %></small></th><th><small><%= resourceTable.get("deviceType") %></small></th>
<th><small><%= resourceTable.get("deviceStatus") %></small></th><th><small><%= resourceTable.get("deviceAddress") %></small></th>
<th><small><%= resourceTable.get("bytesIn") %></small></th><th><small><%= resourceTable.get("bytesOut") %></small></th></tr>
<%  for (int row = 0; row < noEntries; row++) {
        String link = linkView.getCurrentValueAt(row, 1); %>
<tr><td><small><%= linkView.getCurrentValueAt(row, 0) %></small></td>
<td><small><a href="<%= response.encodeURL(self + "&Interval=" + interval + "&Link=" + URLEncoder.encode(link, "UTF-8")) %>"><%= link %></a></small></td>
<td><small><%= linkView.getCurrentValueAt(row, 2) %></small></td><td><small><%= linkView.getCurrentValueAt(row, 3) %></small></td>
<td><small><%= linkView.getCurrentValueAt(row, 6) %></small></td><td><small><%= linkView.getCurrentValueAt(row, 7) %></small></td>
<td><small><%= linkView.getCurrentValueAt(row, 5) %></small></td><td><small><%= linkView.getCurrentValueAt(row, 12) %></small></td>
<td align="right"><small><%= numbers.format(Double.parseDouble(linkView.getCurrentValueAt(row, 10))) %></small></td>
<td align="right"><small><%= numbers.format(Double.parseDouble(linkView.getCurrentValueAt(row, 11))) %></small></td></tr>
<%  } %>
</table>
<small><%= resourceTable.get("linksNotAvailable") %>&nbsp;<%= linkView.getNoLinkNotAvail() %>
&nbsp; <%= resourceTable.get("devicesNotAvailable") %>&nbsp;<%= linkView.getNoDevNotAvail() %>
&nbsp; <%= resourceTable.get("totalBytesIn") %>&nbsp;<%= numbers.format(linkView.getTotalBytesIn()) %>
&nbsp; <%= resourceTable.get("totalBytesOut") %>&nbsp;<%= numbers.format(linkView.getTotalBytesOut()) %>
&nbsp; <%= resourceTable.get("monitoringInterval") %>&nbsp;<%= linkView.getMonInterval() %></small><br><br>
<%  if (detailBean.getData(hostAddress, hostPort, interval) >= 0 && detailBean.getNumOfEntries() > 0) { %>
<small><b><%= resourceTable.get("interval") %>:</b>
<%      for (int i = 0; i < intervalKeys.length; i++) { %>
&nbsp;<% if (i == interval) { %><b><%= resourceTable.get(intervalKeys[i]) %></b><% } else { %><a href="<%= response.encodeURL(self + "&Interval=" + i) %>"><%= resourceTable.get(intervalKeys[i]) %></a><% } %>
<%      } %></small>
<table cellspacing="0" cellpadding="3" border="1">
<tr><th><small><%= resourceTable.get("linkName") %></small></th><th><small><%= resourceTable.get("ipAddress") %></small></th>
<th><small><%= resourceTable.get("bytesIn") %></small></th><th><small><%= resourceTable.get("bytesInThroughput") %></small></th>
<th><small><%= resourceTable.get("bytesOut") %></small></th><th><small><%= resourceTable.get("bytesOutThroughput") %></small></th></tr>
<%      for (int i = 0; i < detailBean.getNumOfEntries(); i++) { %>
<tr><td><small><%= detailBean.getLinkNameForEntry(i) %></small></td><td><small><%= detailBean.getIPAddressForEntry(i) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesInForEntry(i)) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesInThroughputForEntry(i)) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesOutForEntry(i)) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesOutThroughputForEntry(i)) %></small></td></tr>
<%      } %>
</table><br>
<%  }
    String link = request.getParameter("Link");
    int summary = link != null ? summaryBean.getData(hostAddress, hostPort, link) : -1;
    if (summary == 0) { %>
<%= errorsBean.getPage(0, "LinkView", hostAddress, hostPort, "600", company, null) %>
<%  } else if (summary > 0) { %>
<table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= MessageFormat.format((String) resourceTable.get("throughputCaption"), new Object[] {link}) %></b>
<small><%= summaryBean.getLinkIPAddress() %></small></caption>
<tr><th>&nbsp;</th><th><small><%= resourceTable.get("bytesIn") %></small></th><th><small><%= resourceTable.get("bytesInThroughput") %></small></th>
<th><small><%= resourceTable.get("bytesOut") %></small></th><th><small><%= resourceTable.get("bytesOutThroughput") %></small></th></tr>
<tr><td><small><%= resourceTable.get("currentInterval") %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesIn()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesInThroughput()) %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesOut()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesOutThroughput()) %></small></td></tr>
<tr><td><small><%= resourceTable.get("lastInterval") %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getLastBytesIn()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getLastBytesInThroughput()) %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getLastBytesOut()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getLastBytesOutThroughput()) %></small></td></tr>
<tr><td><small><%= resourceTable.get("sinceMidnight") %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesIn()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesInThroughput()) %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesOut()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesOutThroughput()) %></small></td></tr>
</table>
<%  } %>
</center>
<% }
   detailBean.cleanUpResources();
   summaryBean.cleanUpResources(); %>
</body>
</html>
