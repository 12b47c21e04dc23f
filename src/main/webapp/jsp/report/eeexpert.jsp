<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, java.text.*, java.net.URLEncoder, javax.servlet.http.HttpSession, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<jsp:useBean id="menuBean" class="com.melbedex.util.bean.MenuBean" scope="page" />
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<jsp:useBean id="detailBean" class="com.melbedex.util.bean.EEThru24DetailBean" scope="page" />
<jsp:useBean id="summaryBean" class="com.melbedex.util.bean.EEThru24SummaryBean" scope="page" />
<jsp:useBean id="functions" class="com.melbedex.util.CFunctions" scope="page" />
<%
    // Enterprise Extender Expert: the EE traffic of the host by port for the
    // current interval, the last interval or since midnight (Interval 0, 1, 2),
    // and the summary of one port (EEPort).
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    HttpSession session;
    Locale locale;
    String hostName = request.getParameter("HostName");
    String hostAddress = null, port = null;
    try {
        ServletLocaleBundle bundle = new ServletLocaleBundle(response, request, resourceTable,
            "resources.jsp.report.JSPEEExpert");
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
    short interval = EEThru24DetailBean.CURRENT_INTERVAL;
    try {
        interval = Short.parseShort(request.getParameter("Interval"));
    } catch (NumberFormatException e) {
    }
    String[] intervalKeys = {"currentInterval", "lastInterval", "sinceMidnight"};
    if (interval < 0 || interval > 2) interval = EEThru24DetailBean.CURRENT_INTERVAL;
    String title = (String) resourceTable.get("title");
    NumberFormat numbers = NumberFormat.getNumberInstance(locale);
    short hostPort = Short.parseShort(port);
    int result = detailBean.getData(hostAddress, hostPort, interval);
    String self = company + "/jsp/report/eeexpert.jsp?HostName=" + host;
%>
<html>
<head><title><%= title %></title></head>
<body>
<%= menuBean.getReportsMenu(response, session, hostName, title, false, false, false) %>
<% if (result < 0 || detailBean.getNumOfEntries() <= 0) { %>
<%= errorsBean.getPage(result < 0 ? result : 0, "EEExpert", hostAddress, hostPort, "600", company, null) %>
<% } else { %>
<center><br><small><b><%= resourceTable.get("interval") %>:</b>
<% for (int i = 0; i < intervalKeys.length; i++) { %>
&nbsp;<% if (i == interval) { %><b><%= resourceTable.get(intervalKeys[i]) %></b><% } else { %><a href="<%= response.encodeURL(self + "&Interval=" + i) %>"><%= resourceTable.get(intervalKeys[i]) %></a><% } %>
<% } %></small><br><br>
<table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= resourceTable.get("caption") %></b></caption>
<tr><th><small><%= resourceTable.get("port") %></small></th><th><small><%= resourceTable.get("tos") %></small></th>
<th><small><%= resourceTable.get("priority") %></small></th><th><small><%= resourceTable.get("bytesIn") %></small></th>
<th><small><%= resourceTable.get("bytesInThroughput") %></small></th><th><small><%= resourceTable.get("bytesOut") %></small></th>
<th><small><%= resourceTable.get("bytesOutThroughput") %></small></th></tr>
<%  for (int i = 0; i < detailBean.getNumOfEntries(); i++) { %>
<tr><td align="right"><small><a href="<%= response.encodeURL(self + "&Interval=" + interval + "&EEPort=" + detailBean.getPortNumForEntry(i)) %>"><%= detailBean.getPortNumForEntry(i) %></a></small></td>
<td><small><%= detailBean.getTOSForEntry(i) %></small></td><td><small><%= detailBean.getPriorityForEntry(i) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesInForEntry(i)) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesInThroughputForEntry(i)) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesOutForEntry(i)) %></small></td>
<td align="right"><small><%= numbers.format(detailBean.getBytesOutThroughputForEntry(i)) %></small></td></tr>
<%  } %>
</table>
<small><%= resourceTable.get("monitoringInterval") %>&nbsp;<%= detailBean.getMonitoringInterval() %>
&nbsp; <%= resourceTable.get("lastUpdated") %>&nbsp;<%= Localizer.getMediumLocalTime(String.valueOf(detailBean.getLastUpdatedHour()),
    String.valueOf(detailBean.getLastUpdatedMinute()), String.valueOf(detailBean.getLastUpdatedSecond()), locale) %></small>
<%  String eePort = request.getParameter("EEPort");
    int summary = eePort != null && eePort.matches("[0-9]{1,5}") ? summaryBean.getData(hostAddress, hostPort, (short) Integer.parseInt(eePort)) : -1;
    if (summary == 0) { %>
<br><br><%= errorsBean.getPage(0, "EEExpert", hostAddress, hostPort, "600", company, null) %>
<%  } else if (summary > 0) { %>
<br><br><table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= MessageFormat.format((String) resourceTable.get("summaryCaption"), new Object[] {eePort}) %></b>
<small><%= resourceTable.get("application") %>&nbsp;<%= summaryBean.getApplicationName() %></small></caption>
<tr><th>&nbsp;</th><th><small><%= resourceTable.get("bytesIn") %></small></th><th><small><%= resourceTable.get("bytesInThroughput") %></small></th>
<th><small><%= resourceTable.get("bytesOut") %></small></th><th><small><%= resourceTable.get("bytesOutThroughput") %></small></th></tr>
<tr><td><small><%= resourceTable.get("currentInterval") %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesIn()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesInThroughput()) %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesOut()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getCurrentBytesOutThroughput()) %></small></td></tr>
<tr><td><small><%= resourceTable.get("lastInterval") %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getLastBytesIn()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getLastBytesInThroughput()) %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getLastBytesOut()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getLastBytesOutThroughput()) %></small></td></tr>
<tr><td><small><%= resourceTable.get("sinceMidnight") %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesIn()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesInThroughtput()) %></small></td>
<td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesOut()) %></small></td><td align="right"><small><%= numbers.format(summaryBean.getSinceMidnightBytesOutThroughput()) %></small></td></tr>
</table>
<%  } %>
</center>
<% }
   detailBean.cleanUpResources();
   summaryBean.cleanUpResources(); %>
</body>
</html>
