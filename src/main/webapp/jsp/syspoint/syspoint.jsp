<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, javax.servlet.http.HttpSession, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<jsp:useBean id="menuBean" class="com.melbedex.util.bean.MenuBean" scope="page" />
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<jsp:useBean id="sysPointBean" class="com.melbedex.util.bean.SysPointBean" scope="page" />
<jsp:useBean id="functions" class="com.melbedex.util.CFunctions" scope="page" />
<%
    // The main page after logon: a summary of the TCP/IP stack of every host
    // that the logged on host knows.
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    HttpSession session;
    String hostName = request.getParameter("HostName");
    String hostAddress = null, port = null;
    try {
        ServletLocaleBundle bundle = new ServletLocaleBundle(response, request, resourceTable,
            "resources.jsp.syspoint.JSPSysPoint");
        session = bundle.getSession();
        hostAddress = session.getAttribute(hostName + "-HostAddress").toString();
        port = session.getAttribute(hostName + "-Port").toString();
    } catch (NullPointerException e) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/logon.jsp"));
        return;
    }
    if (functions.getErrCode(hostAddress, port, session, request) == -5) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/reporterror.jsp?HostName="
            + java.net.URLEncoder.encode(hostName, "UTF-8") + "&ErrCode=-5"));
        return;
    }
    String title = (String) resourceTable.get("title");
    int noHosts = sysPointBean.getNoHosts(hostAddress, port);
    boolean gotError = noHosts <= 0;
%>
<html>
<head><title><%= title %></title>
<script language="JavaScript" src="<%= company %>/javascript/menu.js" type="text/javascript"></script>
</head>
<body>
<%= menuBean.getMenuStrBuf(response, session, hostName, title, null, gotError) %>
<% if (gotError) { %>
<%= errorsBean.getPage(noHosts, "SysPoint", hostAddress, Short.parseShort(port), "600", company, null) %>
<% } else {
    Vector names = sysPointBean.getNameVec();
    Vector addresses = sysPointBean.getIpAddrVec();
%>
<center><br>
<table cellspacing="0" cellpadding="3" border="1">
<caption><b><%= resourceTable.get("caption") %></b></caption>
<tr><th><small><%= resourceTable.get("hostName") %></small></th>
<th><small><%= resourceTable.get("ipAddress") %></small></th>
<th><small><%= resourceTable.get("stackName") %></small></th>
<th><small><%= resourceTable.get("activeConnections") %></small></th>
<th><small><%= resourceTable.get("waitingConnections") %></small></th>
<th><small><%= resourceTable.get("messagesIn") %></small></th>
<th><small><%= resourceTable.get("messagesOut") %></small></th>
<th><small><%= resourceTable.get("linkErrors") %></small></th>
<th><small><%= resourceTable.get("nonrecoverableErrors") %></small></th>
<th><small><%= resourceTable.get("busNotAcceptRU") %></small></th>
<th><small><%= resourceTable.get("ecsaWaits") %></small></th>
<th><small><%= resourceTable.get("dspWaits") %></small></th>
<th><small><%= resourceTable.get("ecsaWaitTime") %></small></th>
<th><small><%= resourceTable.get("dspWaitTime") %></small></th>
<th><small><%= resourceTable.get("memoryPages") %></small></th>
<th><small><%= resourceTable.get("wiredMemory") %></small></th>
<th><small><%= resourceTable.get("pageableMemory") %></small></th>
<th><small><%= resourceTable.get("activeMemory") %></small></th>
<th><small><%= resourceTable.get("memoryUsed") %></small></th></tr>
<%  for (int row = 0; row < noHosts; row++) { %>
<tr><td><small><%= names.elementAt(row) %></small></td>
<%      if (sysPointBean.getNoEntriesAt(row) < 20) { %>
<td><small><%= addresses.elementAt(row) %></small></td>
<td colspan="17"><small><%= resourceTable.get("notAvailable") %></small></td></tr>
<%      } else { %>
<td><small><%= sysPointBean.getCurrentValueAt(4) %></small></td>
<td><small><%= sysPointBean.getCurrentValueAt(5) %></small></td>
<td align="right"><small><%= sysPointBean.getCurrentValueAt(0) %> / <%= sysPointBean.getCurrentValueAt(1) %></small></td>
<td align="right"><small><%= sysPointBean.getCurrentValueAt(2) %> / <%= sysPointBean.getCurrentValueAt(3) %></small></td>
<%          for (int column = 6; column < 20; column++) { %>
<td align="right"><small><%= sysPointBean.getCurrentValueAt(column) %></small></td>
<%          } %>
</tr>
<%          sysPointBean.cleanUpDataStringArr();
        }
    } %>
</table>
<small><%= resourceTable.get("lastUpdated") %>&nbsp;<%= functions.getCurrentTimeStr() %></small>
</center>
<%  sysPointBean.cleanUp();
} %>
</body>
</html>
