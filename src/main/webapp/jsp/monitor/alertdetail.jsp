<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, java.text.*, java.net.URLEncoder, javax.servlet.http.HttpSession, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<jsp:useBean id="menuBean" class="com.melbedex.util.bean.MenuBean" scope="page" />
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<jsp:useBean id="alertDetail" class="com.melbedex.util.bean.AlertDetail" scope="page" />
<jsp:useBean id="bufferAlertDetail" class="com.melbedex.util.bean.BufferAlertDetail" scope="page" />
<jsp:useBean id="functions" class="com.melbedex.util.CFunctions" scope="page" />
<%!
    // the alerts by AlertName: the bean (0 AlertDetail, 1 BufferAlertDetail),
    // its sub command, and the keys of the column headings
    static final String[] ALERTS = {"Availability", "Performance", "Link", "EE", "CSM", "VTAMBuffer"};
    static final int[][] SOURCE = {{0, 1}, {0, 2}, {0, 3}, {0, 5}, {1, 1}, {1, 2}};
    static final String[][] COLUMNS = {
        {"date", "time", "address"},
        {"date", "time", "address", "responseTime", "threshold", "packetsLost"},
        {"date", "time", "alertType", "device", "link", "status", "value", "queueSize"},
        {"date", "time", "alertType", "applicationGroup", "throughput", "dataSize", "throughputThreshold", "dataSizeThreshold", "address", "port"},
        {"date", "time", "owner", "storageType", "threshold", "value"},
        {"threshold", "date", "time", "bufferPool", "total", "maximum"}};
%>
<%
    // Alert Detail: the alerts of one kind (AlertName) that the host raised in
    // the last RepInterval minutes (60 by default).
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    HttpSession session;
    String hostName = request.getParameter("HostName");
    String hostAddress = null, port = null;
    try {
        ServletLocaleBundle bundle = new ServletLocaleBundle(response, request, resourceTable,
            "resources.jsp.monitor.JSPAlertDetail");
        session = bundle.getSession();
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
    String alertName = request.getParameter("AlertName");
    int alert = 0;
    for (int i = 0; i < ALERTS.length; i++) {
        if (ALERTS[i].equals(alertName)) alert = i;
    }
    alertName = ALERTS[alert];
    String repInterval = request.getParameter("RepInterval");
    if (repInterval == null || !repInterval.matches("[0-9]{1,4}")) repInterval = "60";
    Calendar now = Calendar.getInstance();
    String hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
    String minute = String.valueOf(now.get(Calendar.MINUTE));
    int subCommand = SOURCE[alert][1];
    int noEntries = SOURCE[alert][0] == 0
        ? alertDetail.getNoEntries(hostAddress, port, hour, minute, repInterval, subCommand, "Current")
        : bufferAlertDetail.getNoEntries(hostAddress, port, hour, minute, repInterval, subCommand, "Current");
    String title = (String) resourceTable.get("title");
    String[] columns = COLUMNS[alert];
%>
<html>
<head><title><%= title %></title></head>
<body>
<%= menuBean.getMenuStrBuf(response, session, hostName, (String) resourceTable.get(alertName), title, null, noEntries <= 0) %>
<% if (noEntries <= 0) { %>
<%= errorsBean.getPage(noEntries, "AlertDetail", hostAddress, Short.parseShort(port), "600", company, null) %>
<% } else { %>
<center><br>
<table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= resourceTable.get(alertName) %></b> <small><%= MessageFormat.format((String) resourceTable.get("caption"), new Object[] {repInterval}) %></small></caption>
<tr><% for (int c = 0; c < columns.length; c++) { %><th><small><%= resourceTable.get(columns[c]) %></small></th><% } %></tr>
<%  for (int row = 0; row < noEntries; row++) { %>
<tr><% for (int c = 0; c < columns.length; c++) {
        String value = SOURCE[alert][0] == 0 ? alertDetail.getCurrentValueAt(row, c)
            : bufferAlertDetail.getCurrentValueAt(row, c, subCommand); %><td><small><%= value == null ? "&nbsp;" : value %></small></td><% } %></tr>
<%  } %>
</table>
</center>
<% } %>
</body>
</html>
