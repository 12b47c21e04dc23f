<%@ page trimDirectiveWhitespaces="true" contentType="text/html; charset=UTF-8" session="false" %>
<%-- Closes the popup window. --%>
<html><body>
<script language="JavaScript">
window.close();
</script>
</body></html>
