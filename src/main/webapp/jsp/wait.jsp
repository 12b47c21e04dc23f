<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, com.melbedex.util.*" %>
<%
    // The change host window: shows a wait message while ActiveHost checks the
    // chosen host; every parameter (HostName, NewHost, AlertName, MenuType,
    // ReportType) is carried on to ActiveHost.
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    try {
        new ServletLocaleBundle(response, request, resourceTable, "resources.jsp.JSPWait");
    } catch (NullPointerException e) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/logon.jsp"));
        return;
    }
    String query = request.getQueryString();
    String next = response.encodeURL(company + "/servlet/ActiveHost" + (query == null ? "" : "?" + query));
%>
<html>
<head><title><%= resourceTable.get("title") %></title></head>
<body bgcolor="#cccccc">
<center><br><br><img src="<%= company %>/images/aniclocklarge.gif" border="0">
<br><br><b><%= resourceTable.get("waitMsg") %></b></center>
<script language="JavaScript">
location.replace("<%= next.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c") %>");
</script>
</body>
</html>
