// Window functions of the console's pages.

// Opens the graph images page in its own window.
function openGraphWin(url)
{
  var graphWin = window.open(url, "GraphWin",
    "toolbar=yes,menubar=yes,status=yes,scrollbars=yes,resizable=yes,width=800,height=600");
  graphWin.focus();
  return false;
}

// Writes a host name the way the servlets carry it (Decode.encodeURL): two
// hex digits for each byte of its UTF-8 form.
function encodeHostName(name)
{
  var bytes = unescape(encodeURIComponent(name));
  var hex = "";
  for (var i = 0; i < bytes.length; i++)
  {
    var digits = bytes.charCodeAt(i).toString(16);
    hex += (digits.length < 2 ? "0" : "") + digits;
  }
  return hex;
}

// Opens the change host window for the host chosen in the form hostList;
// the form is not submitted.
function openCHWin(url)
{
  var choices = document.hostList.NewHost;
  var newHost = null;
  if (choices == null) return false;
  if (choices.length == undefined) choices = [choices];
  for (var i = 0; i < choices.length; i++)
  {
    if (choices[i].checked) newHost = choices[i].value;
  }
  if (newHost == null) return false;
  var chWin = window.open(url + "&NewHost=" + encodeHostName(newHost), "ChangeHostWin",
    "toolbar=no,menubar=no,status=yes,scrollbars=yes,resizable=yes,width=500,height=350");
  chWin.focus();
  return false;
}
