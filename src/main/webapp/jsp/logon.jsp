<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.*, com.melbedex.util.*, com.melbedex.util.bean.*" %>
<%!
    // escapes a value for an HTML attribute
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%>
<jsp:useBean id="menuBean" class="com.melbedex.util.bean.MenuBean" scope="page" />
<jsp:useBean id="errorsBean" class="com.melbedex.util.bean.CErrorsBean" scope="page" />
<%
    // The logon page: sets up the locale, encoding and fonts of the session
    // from the Locale properties file, and posts the logon to the Logon servlet.
    String company = request.getContextPath();
    Localizer.init(false);
    Localizer.getSession(request);
    session.setAttribute("servletVersionMajor", Integer.valueOf(application.getMajorVersion()));
    session.setAttribute("servletVersionMinor", Integer.valueOf(application.getMinorVersion()));

    Locale locale = (Locale) session.getAttribute("locale");
    String charSet = (String) session.getAttribute("encoding");
    Hashtable resourceTable = Localizer.updateResourceTable(
        "resources.com.melbedex.servlets.Logon", locale, new Hashtable());

    // a locale or encoding that Java does not support falls back to the default one
    int errCode = 0;
    Vector localeErrorStrings = new Vector();
    if (!Localizer.isSupportedLocale(locale)) {
        errCode = -12;
        localeErrorStrings.addElement(locale.toString());
        localeErrorStrings.addElement(resourceTable.get("unsupportedLocaleTitle"));
        localeErrorStrings.addElement(resourceTable.get("unsupportedLocaleMsg"));
        localeErrorStrings.addElement(resourceTable.get("supportedLocalesMsg"));
    } else if (!Localizer.isSupportedEncoding(charSet)) {
        errCode = -13;
        localeErrorStrings.addElement(charSet);
        localeErrorStrings.addElement(resourceTable.get("unsupportedEncodingTitle"));
        localeErrorStrings.addElement(resourceTable.get("unsupportedEncodingMsg"));
    }
    if (errCode != 0) {
        Localizer.useDefaultLocale(session);
    }
    Localizer.localizeResponse(session, response, request);

    // the user ID, host and port of the last logon
    String userId = "", host = "", port = "5050";
    Cookie[] cookies = request.getCookies();
    for (int i = 0; cookies != null && i < cookies.length; i++) {
        if ("UserIDCookie".equals(cookies[i].getName())) userId = cookies[i].getValue();
        else if ("HostCookie".equals(cookies[i].getName())) host = cookies[i].getValue();
        else if ("PortCookie".equals(cookies[i].getName())) port = cookies[i].getValue();
    }
    String title = (String) resourceTable.get("title");
%>
<html>
<head><title><%= title %></title>
<script language="JavaScript" src="<%= company %>/javascript/menu.js" type="text/javascript"></script>
</head>
<body onload="document.logon.UserID.focus()">
<%= menuBean.getMenuStrBuf(response, title, company) %>
<% if (errCode != 0) { %>
<%= errorsBean.getPage(errCode, "Logon", "", (short) 0, "500", company, localeErrorStrings) %>
<% } %>
<center><br>
<form name="logon" method="post" action="<%= response.encodeURL(company + "/servlet/Logon") %>">
<input type="hidden" name="StartLogon" value="yes">
<table cellspacing="0" cellpadding="4" border="0">
<tr><td colspan="2"><small><%= resourceTable.get("instructions") %></small><br><br></td></tr>
<tr><td><small><b><%= resourceTable.get("userIDLabel") %></b></small></td>
    <td><input type="text" name="UserID" size="12" maxlength="8" value="<%= esc(userId) %>"></td></tr>
<tr><td><small><b><%= resourceTable.get("passwordLabel") %></b></small></td>
    <td><input type="password" name="Password" size="12" maxlength="8"></td></tr>
<tr><td><small><b><%= resourceTable.get("hostLabel") %></b></small></td>
    <td><input type="text" name="Host" size="30" value="<%= esc(host) %>"></td></tr>
<tr><td><small><b><%= resourceTable.get("portLabel") %></b></small></td>
    <td><input type="text" name="HostPort" size="6" maxlength="5" value="<%= esc(port) %>"></td></tr>
<tr><td colspan="2" align="center"><br><input type="submit" value="<%= resourceTable.get("logon") %>"></td></tr>
</table>
</form>
</center>
</body>
</html>
