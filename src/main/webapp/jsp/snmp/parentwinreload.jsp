<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" session="false" %>
<%-- Reloads the MIB page of the SNMP window that opened this popup, then closes the popup. --%>
<html><body>
<script language="JavaScript">
var win = window.opener;
if (win != null && !win.closed) {
    win.location.reload();
    win.focus();
}
window.close();
</script>
</body></html>
