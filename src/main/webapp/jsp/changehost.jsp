<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%
    // After the logon to a new host (LogonToNewHost): opens the page of the new
    // host, the alert detail when an AlertName is given, else the main page.
    String company = request.getContextPath();
    String hostName = request.getParameter("HostName");
    String alertName = request.getParameter("AlertName");
    String next = "/jsp/syspoint/syspoint.jsp?HostName=" + java.net.URLEncoder.encode(hostName == null ? "" : hostName, "UTF-8");
    if (alertName != null) {
        next = "/jsp/monitor/alertdetail.jsp?HostName=" + java.net.URLEncoder.encode(hostName, "UTF-8")
            + "&AlertName=" + java.net.URLEncoder.encode(alertName, "UTF-8");
    }
    response.sendRedirect(response.encodeRedirectURL(company + next));
%>
