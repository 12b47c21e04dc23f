<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, javax.servlet.http.HttpSession, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<jsp:useBean id="menuBean" class="com.melbedex.util.bean.MenuBean" scope="page" />
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<jsp:useBean id="functions" class="com.melbedex.util.CFunctions" scope="page" />
<%
    // The error page that the servlets send the user to: HostName and the
    // error code ErrCode (-5: the session is not logged on to the host).
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    HttpSession session;
    try {
        session = new ServletLocaleBundle(response, request, resourceTable,
            "resources.jsp.JSPReportError").getSession();
    } catch (NullPointerException e) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/logon.jsp"));
        return;
    }
    String hostName = request.getParameter("HostName");
    if (hostName == null) hostName = "";
    int errCode = -5;
    try {
        errCode = Integer.parseInt(request.getParameter("ErrCode"));
    } catch (NumberFormatException e) {
    }
    Object hostAddress = session.getAttribute(hostName + "-HostAddress");
    Object port = session.getAttribute(hostName + "-Port");
    String title = (String) resourceTable.get("title");
    StringBuffer errorPage;
    if (hostAddress == null || port == null
        || functions.getErrCode(hostAddress.toString(), port.toString(), session, request) == -5) {
        errorPage = errorsBean.getPage(-5, "600", company, null);
    } else {
        errorPage = errorsBean.getPage(errCode, "ReportError", hostAddress.toString(),
            Short.parseShort(port.toString()), "600", company, null);
    }
%>
<html>
<head><title><%= title %></title>
<script language="JavaScript" src="<%= company %>/javascript/menu.js" type="text/javascript"></script>
</head>
<body>
<%= menuBean.getMenuStrBuf(response, session, hostName, title, company) %>
<%= errorPage %>
<center><small><%= resourceTable.get("time") %>&nbsp;<%= functions.getCurrentTimeStr() %></small></center>
</body>
</html>
