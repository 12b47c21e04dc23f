<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" session="false" %>
<%-- Reloads the page of the window that opened this popup, then closes the popup. --%>
<html><body>
<script language="JavaScript">
if (window.opener != null && !window.opener.closed) {
    window.opener.location.reload();
}
window.close();
</script>
</body></html>
