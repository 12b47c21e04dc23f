<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<%
    // The error page of the SNMP window: the error code ErrCode of a MIB request.
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    try {
        new ServletLocaleBundle(response, request, resourceTable, "resources.jsp.JSPReportError");
    } catch (NullPointerException e) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/logon.jsp"));
        return;
    }
    int errCode = -9;
    try {
        errCode = Integer.parseInt(request.getParameter("ErrCode"));
    } catch (NumberFormatException e) {
    }
    String host = request.getParameter("HostName");
    String title = (String) resourceTable.get("mibErrorTitle");
%>
<html>
<head><title><%= title %></title></head>
<body>
<%= errorsBean.getPage(errCode, "Mib", host == null ? "" : host, (short) 0, "500", company, null) %>
<center><form><input type="button" value="<%= resourceTable.get("close") %>" onclick="window.close()"></form></center>
</body>
</html>
