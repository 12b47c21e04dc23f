<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, java.text.*, java.net.URLEncoder, javax.servlet.http.HttpSession, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<jsp:useBean id="menuBean" class="com.melbedex.util.bean.MenuBean" scope="page" />
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<jsp:useBean id="tcpBean" class="com.melbedex.util.bean.ConnectExpertBean" scope="page" />
<jsp:useBean id="udpBean" class="com.melbedex.util.bean.ConnectExpertBean" scope="page" />
<jsp:useBean id="functions" class="com.melbedex.util.CFunctions" scope="page" />
<%
    // Connect Expert: the TCP and UDP workload of the host by application and
    // port, with links to the connections of a port and of an application.
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    HttpSession session;
    Locale locale;
    String hostName = request.getParameter("HostName");
    String hostAddress = null, port = null;
    try {
        ServletLocaleBundle bundle = new ServletLocaleBundle(response, request, resourceTable,
            "resources.jsp.report.JSPConnectExpert");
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
    String title = (String) resourceTable.get("title");
    NumberFormat numbers = NumberFormat.getNumberInstance(locale);
    tcpBean.setConnectExpertInfo(hostAddress, port);
    int noEntries = tcpBean.getNoEntries();
%>
<html>
<head><title><%= title %></title></head>
<body>
<%= menuBean.getReportsMenu(response, session, hostName, title, false, false, false) %>
<% if (noEntries <= 0) { %>
<%= errorsBean.getPage(noEntries, "ConnectExpert", hostAddress, Short.parseShort(port), "600", company, null) %>
<% } else {
    Vector sessions = tcpBean.getBaseSessions();
    Vector notEstablished = tcpBean.getBaseSessionNotEst();
    Vector bytesIn = tcpBean.getBaseInBytes();
    Vector bytesOut = tcpBean.getBaseOutBytes();
%>
<center><br><small><%= resourceTable.get("instructions") %></small><br><br>
<table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= resourceTable.get("tcpCaption") %></b></caption>
<tr><th><small><%= resourceTable.get("application") %></small></th><th><small><%= resourceTable.get("port") %></small></th>
<th><small><%= resourceTable.get("sessions") %></small></th><th><small><%= resourceTable.get("notEstablished") %></small></th>
<th><small><%= resourceTable.get("bytesIn") %></small></th><th><small><%= resourceTable.get("bytesOut") %></small></th></tr>
<%  for (int i = 0; i < tcpBean.getNumBase(); i++) {
        String appl = tcpBean.getApplName(i).trim(); %>
<tr><td><small><a href="<%= response.encodeURL(company + "/servlet/ConnectExpertZoom?HostName=" + host + "&Application=" + URLEncoder.encode(appl, "UTF-8")) %>"><%= appl %></a></small></td>
<td align="right"><small><a href="<%= response.encodeURL(company + "/servlet/ConnectExpertDetails?HostName=" + host + "&PortToDo=" + tcpBean.getPort(i).trim()) %>"><%= tcpBean.getPort(i) %></a></small></td>
<td align="right"><small><%= sessions.elementAt(i) %></small></td>
<td align="right"><small><%= notEstablished.elementAt(i) %></small></td>
<td align="right"><small><%= numbers.format(Double.parseDouble(bytesIn.elementAt(i).toString())) %></small></td>
<td align="right"><small><%= numbers.format(Double.parseDouble(bytesOut.elementAt(i).toString())) %></small></td></tr>
<%  } %>
<tr><td colspan="2"><small><b><%= resourceTable.get("total") %></b></small></td>
<td align="right"><small><b><%= numbers.format(tcpBean.getNumBaseSessions()) %></b></small></td><td colspan="3">&nbsp;</td></tr>
</table><br>
<%  udpBean.setUDPInfo(hostAddress, port);
    if (udpBean.getNoEntries() > 0 && udpBean.getNumBaseUDP() > 0) { %>
<table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= resourceTable.get("udpCaption") %></b></caption>
<tr><th><small><%= resourceTable.get("application") %></small></th><th><small><%= resourceTable.get("port") %></small></th>
<th><small><%= resourceTable.get("bytesIn") %></small></th><th><small><%= resourceTable.get("bytesOut") %></small></th></tr>
<%      for (int i = 0; i < udpBean.getNumBaseUDP(); i++) { %>
<tr><td><small><%= udpBean.getUDPApplName(i) %></small></td><td align="right"><small><%= udpBean.getUDPPort(i) %></small></td>
<td align="right"><small><%= numbers.format(Double.parseDouble(udpBean.getBaseUDPInBytes(i))) %></small></td>
<td align="right"><small><%= numbers.format(Double.parseDouble(udpBean.getBaseUDPOutBytes(i))) %></small></td></tr>
<%      } %>
</table>
<%  }
    udpBean.cleanUpResources(); %>
</center>
<% }
   tcpBean.cleanUpResources(); %>
</body>
</html>
