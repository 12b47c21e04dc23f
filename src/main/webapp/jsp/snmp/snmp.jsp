<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="java.util.*, javax.servlet.http.HttpSession, com.melbedex.util.*" %>
<%!
    // the MIBs that MibRoute knows, each the key of its name in the bundle
    static final String[] MIBS = {"System", "Interface", "RouteTable", "TCP", "UDP", "IP", "ICMP",
        "CiscoCIP", "TN3270Global", "OSAExpress", "OSAPerformance", "OSAEthernet", "OSADirectExpress",
        "OSADirectPerformance", "OSADirectEthernet", "IBM2216", "TN3270EConfig", "TN3270EStatistics", "TN3270ETCP"};

    // escapes a value for an HTML attribute
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%>
<%
    // The SNMP window's start page: the device's address and community, the MIB
    // and the changes, graphs and graphs on top choices, posted to Snmp.
    String company = request.getContextPath();
    Hashtable resourceTable = new Hashtable();
    HttpSession session;
    try {
        session = new ServletLocaleBundle(response, request, resourceTable, "resources.jsp.snmp.JSPSnmp").getSession();
    } catch (NullPointerException e) {
        response.sendRedirect(response.encodeRedirectURL(company + "/jsp/snmp/parentwinreload.jsp"));
        return;
    }
    String hostName = request.getParameter("HostName");
    String title = (String) resourceTable.get("title");
    StringBuffer menu = new StringBuffer();
    Menu.setupSNMP(response, null, session, title, null, false, false, null, menu);
%>
<html>
<head><title><%= title %></title></head>
<body>
<%= menu %>
<center><br>
<form name="snmp" method="post" action="<%= response.encodeURL(company + "/servlet/Snmp") %>">
<input type="hidden" name="HostName" value="<%= esc(hostName) %>">
<table cellspacing="0" cellpadding="4" border="0">
<tr><td><small><b><%= resourceTable.get("hostLabel") %></b></small></td>
    <td><input type="text" name="host" size="30"></td></tr>
<tr><td><small><b><%= resourceTable.get("communityLabel") %></b></small></td>
    <td><input type="text" name="community" size="30"></td></tr>
<tr><td><small><b><%= resourceTable.get("mibLabel") %></b></small></td>
    <td><select name="MIB">
<% for (int i = 0; i < MIBS.length; i++) { %>
    <option value="<%= MIBS[i] %>"><%= resourceTable.get(MIBS[i]) %></option>
<% } %>
    </select></td></tr>
<tr><td colspan="2"><small><input type="checkbox" name="Changes"> <%= resourceTable.get("changesLabel") %></small></td></tr>
<tr><td colspan="2"><small><input type="checkbox" name="Graphs"> <%= resourceTable.get("graphsLabel") %></small></td></tr>
<tr><td colspan="2"><small><input type="checkbox" name="GraphsOnTop"> <%= resourceTable.get("graphsOnTopLabel") %></small></td></tr>
<tr><td colspan="2" align="center"><br><input type="submit" value="<%= resourceTable.get("show") %>"></td></tr>
</table>
</form>
</center>
</body>
</html>
