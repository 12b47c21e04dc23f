/*
 * Checks a logon form against a host and, on success, builds the session state that other servlets
 * read. doPost resolves the Host parameter to an IP address, parses HostPort and asks GetSAFOption
 * which check to use. Option 0 scans user ID lists fetched with subcommands 0x01, 0x03 and 0x02,
 * which give access 15, 4 and 2. Options 1 and 2 let Command_2b.verifySAFOption decide and return
 * the access level. On success it looks up the host's configured name, stores values under
 * "<HostName>-" keys, changes the session ID and redirects to syspoint.jsp; failures render the
 * logon page with an error.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.Command_2b;
import com.melbedex.services.protocol.Command_3;
import com.melbedex.services.protocol.GetSAFOption;
import com.melbedex.services.protocol.GetUserId;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.ImageMaker;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.SessionProfile;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Title: Logon </p>
 * <p>Description: This Servlet class handles the GUI for the logon page.</p>
 */
public class Logon extends HttpServlet {


    /**
     * Handles the logon request. The user ID and password are checked against
     * the host, either through the user ID lists of the access classes or
     * through the host's security option. On success the session is set up and
     * the user is redirected to the main page; otherwise the logon page is shown
     * with an error.
     *
     * @param req - request object
     * @param res - response object
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String title = null;
        String encoding = null;
        ServletLocaleBundle servletLocaleBundle = null;
        Hashtable resourceTable = null;
        HttpSession session = null;
        PrintWriter out = null;
        boolean abort = false;

        // Any exception during setup, including a missing "encoding" session attribute, sets abort
        // so the request ends with a redirect to logon.jsp.
        try {

            // This value is replaced a few steps later by the session that the bundle returns.
            session = req.getSession(false);
            
            resourceTable = new Hashtable();

            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                    "resources.com.melbedex.servlets.Logon");

            session = servletLocaleBundle.getSession();

            out = servletLocaleBundle.getPrintWriter();

            servletLocaleBundle.getLocale();

            abort = false;
            title = (String) resourceTable.get("title");
            encoding = session.getAttribute("encoding").toString();
            
        } catch (Exception e) {
            abort = true;
        }

        
        String startLogon;
        // Without a StartLogon parameter no credentials are checked and the request is redirected
        // to logon.jsp.
        startLogon = req.getParameter("StartLogon");
        if (startLogon == null) {
            abort = true;
        }

        String company = req.getContextPath();

        if (!abort) {

            boolean gotError = false;

            String[] errors = new String[2];

            String accessStr = null;
            // The default of 2 stands only until one of the verification paths sets the access
            // level.
            int access = 2;

            accessStr = String.valueOf(access);

            // The user ID and password are both upper-cased here, and the list checks later also
            // compare them with compareToIgnoreCase.
            String userId = req.getParameter("UserID");
            //Upper-case the userId
            if (userId != null) {
                userId = userId.toUpperCase();
            }

            String password = null;
            password = req.getParameter("Password");
            if (password != null) {
                password = password.toUpperCase();
            }

            String hostName = null;

            String hostAddress;
            String port;


            hostAddress = req.getParameter("Host");

            InetAddress hostIAddress;

            try {

                // Host names and address text are both turned into numeric address form, so the
                // later comparison with retrieveHosts addresses and the session values use that
                // form; an unresolvable name sets the unknownHostAddress error with the original
                // text in the message.
                hostIAddress = InetAddress.getByName(hostAddress);
                hostAddress = hostIAddress.getHostAddress();
            } catch (UnknownHostException uhe) {

                Object[] msgArgs = {hostAddress};

                errors[0] = (String) resourceTable.get("unknownHostAddress");
                errors[1] =
                        MessageFormat.format((String) resourceTable.get("unknownHostAddress2"), msgArgs);

                gotError = true;
            }

            // If HostPort is missing or not a valid short, for example "70000", parseShort throws,
            // port stays "" and the required-field check below reports it, while portNum keeps
            // 5050.
            port = "";
            String rawPort = req.getParameter("HostPort");
            
            short portNum = 5050;
            try {
                portNum = Short.parseShort(rawPort);
                
                port = String.valueOf(portNum);
            } catch (NumberFormatException  nfe) {
  
            }

            if (!gotError) {

                // Any field that is null or blank after trimming produces the required-field
                // error, and that error skips the host calls.
                if ((port == null
                        || hostAddress == null
                        || userId == null
                        || password == null)
                        || ((port.trim().length() == 0)
                        || (hostAddress.trim().length() == 0)
                        || (userId.trim().length() == 0)
                        || (password.trim().length() == 0))) {

                    CErrors.requiredFieldNotEntered(errors);
                    gotError = true;
                }
            }

            boolean gotUserID = false;

            // can use 0 - 2
            int option = 0;

            if (!gotError) {

                // The security option comes from the host, and any value above 2 falls back to 0,
                // the user ID list scan.
                option = GetSAFOption.getOption(hostAddress, portNum, 25);

                if (option > 2) {
                    option = 0;
                }

                if (option == 0) {

                    access = 15;
                    short subCommand = 0x01;
                    int numOfUsersForMaster = 0;
                    int numOfUsersForOM = 0;
                    int numOfUsersForPM = 0;
                    // Each list call fills these arrays of 2000 slots and returns how many entries
                    // it wrote, and only that many are scanned.
                    String[] userIdArr = new String[2000];
                    String[] passwordArr = new String[2000];

                    //Determine if have a master classes UserID and Password
                    numOfUsersForMaster = GetUserId.getUserIDList(hostAddress, portNum, subCommand,
                            userIdArr, passwordArr);

                    if (numOfUsersForMaster > 0) {
                        for (int t = 0; t < numOfUsersForMaster; t++) {
                            if (servletLocaleBundle.compareToIgnoreCase(userId, userIdArr[t]) == 0
                                    && servletLocaleBundle.compareToIgnoreCase(password, passwordArr[t]) == 0) {
                                gotUserID = true;
                                break;
                            }

                        }
                    }

                    // The OM list is fetched only if the master list gave no match; because access
                    // is set before each fetch, a match leaves access at the level of the list
                    // where it was found.
                    if (!gotUserID) {
                        //Determine if have OM classes UserID and Password
                        access =
                                4;
                        subCommand = 0x03;
                        // The arrays go through CFunctions.emptyArr before they are refilled for
                        // the next list.
                        CFunctions.emptyArr(userIdArr);
                        CFunctions.emptyArr(passwordArr);
                        numOfUsersForOM =
                                GetUserId.getUserIDList(hostAddress, portNum, subCommand, userIdArr,
                                passwordArr);
                        if (numOfUsersForOM > 0) {
                            for (int t = 0; t < numOfUsersForOM; t++) {
                                if (servletLocaleBundle.compareToIgnoreCase(userId, userIdArr[t]) == 0
                                        && servletLocaleBundle.compareToIgnoreCase(password, passwordArr[t]) == 0) {
                                    gotUserID = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!gotUserID) {
                        //Determine if have PM classes UserID and Password
                        access =
                                2;
                        subCommand = 0x02;
                        CFunctions.emptyArr(userIdArr);
                        CFunctions.emptyArr(passwordArr);
                        numOfUsersForPM =
                                GetUserId.getUserIDList(hostAddress, portNum, subCommand, userIdArr,
                                passwordArr);
                        if (numOfUsersForPM > 0) {
                            for (int t = 0; t < numOfUsersForPM; t++) {
                                if (servletLocaleBundle.compareToIgnoreCase(userId, userIdArr[t]) == 0
                                        && servletLocaleBundle.compareToIgnoreCase(password, passwordArr[t]) == 0) {
                                    gotUserID = true;
                                    break;
                                }
                            }
                        }
                    }

                    accessStr = String.valueOf(access);

                    // No access is reported only when all three lists came back empty; if the
                    // lists have entries but none match, the invalid-logon error is raised later.
                    if (numOfUsersForMaster == 0
                            && numOfUsersForOM == 0
                            && numOfUsersForPM == 0) {

                        CErrors.noAccessToHost(errors, hostAddress, rawPort);
                        gotError = true;
                    }

                    CFunctions.cleanUpArr(userIdArr);
                    CFunctions.cleanUpArr(passwordArr);
                } else {

                    String returnReason = "00";
                    short optionIn = (short) option;

                    returnReason = Command_2b.verifySAFOption(hostAddress, portNum, userId, password,
                            optionIn);

                    // The first character "0" marks the user as verified, and the second is the
                    // access digit; for "03" the user is verified with access 3 before
                    // Menu.filterAccess adjusts it, and the result is also sent back as the
                    // AccessLevel cookie.
                    String r = returnReason.substring(0, 1);
                    if (servletLocaleBundle.compareTo(r , "0") == 0) {
                        gotUserID = true;
                    }

                    accessStr = returnReason.substring(1, 2);
                    
                    access = Integer.parseInt(accessStr);

                    access = Menu.filterAccess(access);
                    accessStr = null;
                    accessStr = String.valueOf(access);

                    Cookie saveReason = new Cookie("AccessLevel", accessStr);
                    res.addCookie(saveReason);
                }
            }
            String[] addressArr = new String[2000];
            String[] nameArr = new String[2000];
            short[] portNumArr = new short[2000];
            int numOfHost = 0;

            if (!gotError) {
                if (gotUserID) {

                    short[] infoArr = new short[2];
                    Vector ipAddrVec = new Vector();
                    Vector nameVec = new Vector();
                    Vector portVec = new Vector();
                    int i = 0;
                    int noEntries;
                    noEntries = Command_3.retrieveHosts(hostAddress, portNum, ipAddrVec, nameVec, portVec,
                            infoArr);

                    // The host's configured name is the entry whose address matches without regard
                    // to case and whose port equals portNum; if there is no match, hostName stays
                    // null.
                    for (i = 0; i < noEntries; i++) {

                        if (servletLocaleBundle.compareToIgnoreCase(hostAddress, ipAddrVec.elementAt(i).toString()) == 0
                                && ((portNum == Short.parseShort(portVec.elementAt(i).toString())))) {
                            hostName = nameVec.elementAt(i).toString();
                            break;
                        }
                    }

                    CFunctions.cleanUpVec(ipAddrVec);
                    CFunctions.cleanUpVec(nameVec);
                    CFunctions.cleanUpVec(portVec);
                } else {
                    CErrors.invalidLogonInfo(errors);
                    gotError = true;
                }
            }

            if (!gotError) {

                // With no matching entry the name is empty, so the session keys become "-UserID",
                // "-HostAddress" and so on.
                if (hostName == null) {
                    hostName = "";
                }

                String remAddr = req.getRemoteAddr();
                try {

                    // The URL-encoded name is used both as the session key prefix and as the
                    // HostName in the redirect, so the HostName that later requests send must
                    // equal this encoded form.
                    hostName = Decode.encodeURL(hostName, encoding);

                    //Set session attributes                     
                    session.removeAttribute("ProfileStr");
                    // The existing session keeps its attributes and gets a new ID; the old profile
                    // is removed first, and the new profile is stored afterwards.
                    req.changeSessionId();
                    session.setAttribute("HostName", hostName);
                    session.setAttribute(hostName + "-UserID", userId);
                    session.setAttribute(hostName + "-HostAddress", hostAddress);
                    session.setAttribute(hostName + "-Port", port);
                    session.setAttribute(hostName + "-Access", accessStr);
                    session.setAttribute(hostName + "-Security", String.valueOf(option));
                    session.setAttribute("Company", company);
                    session.setAttribute("ProfileStr", new SessionProfile(remAddr, userId));


                    // image information
                    session.setAttribute("companyRoot", getServletConfig().getServletContext().getRealPath("/").replace('\\', '/'));
                    // A fresh image name list and HTML buffer are stored for each logon, next to
                    // the image root path, which uses forward slashes.
                    session.setAttribute("graphImgNames", new Vector());
                    session.setAttribute("htmlBuffer", new StringBuffer());
                    
                    ImageMaker.createImageDirectory((String)session.getAttribute("companyRoot"));
                    ImageMaker.setImageBaseName(session, hostName);

                } catch (Exception e) {
                    // A failure while storing session state or creating the image directory sends
                    // the user to logon.jsp instead of syspoint.jsp.
                    abort = true;
                }

                if (!abort) {
                	
                	// The session's encoding and the AWT toolkit are applied system-wide before
                	// the redirect to the main page.
                	CFunctions.setSystemFileEncoding(encoding);
                	CFunctions.setSystemAwtToolkit();
                	
                    String encodedUrl = CFunctions.filterURL(
						res.encodeRedirectURL("/jsp/syspoint/syspoint.jsp?HostName=" + hostName), company);
                        
                    res.sendRedirect(encodedUrl);                                        
                }
            } else {
                // The error page is built from the logon form that Menu.setupLogon produces,
                // followed by the error block with code "500".
                if (!abort) {

                    out.println("<HTML><HEAD><TITLE>");
                    
                   
					
                    out.println("</TITLE></head>");
                    out.println("<BODY>");
                    accessStr = String.valueOf(15);
                    StringBuffer page = new StringBuffer(500);
                    Menu.setupLogon(res, session, hostName, title, page, company, gotError);
                    
                    out.println(page.toString());                    

                    page = CErrors.formatErrorWTab(errors[0], errors[1], "500", company);

                    out.println(page);
                    page.setLength(0);
                    page = null;

                    out.println("</body></html>");
                    out.close();
                    out = null;
                }
            }
            // This runs after any path that passed the initial checks, including a successful
            // redirect, and removes the images held for this session before the locals are
            // cleared.
            ImageMaker.deleteImagesByUser(session);
            CFunctions.cleanUpArr(errors);
            CFunctions.cleanUpArr(addressArr);
            CFunctions.cleanUpArr(nameArr);
            portNumArr = null;
            accessStr = null;
            userId = null;
            password = null;
            hostName = null;
            hostAddress = null;
            port = null;
            company = null;
            title = null;
        }
        // Set by a setup failure, a missing StartLogon or a failure while storing session state;
        // each of these sends the user back to logon.jsp.
        if (abort) {
            String encodedUrl = CFunctions.filterURL(
						res.encodeRedirectURL("/jsp/logon.jsp"), company);
            res.sendRedirect(encodedUrl);            
        }
    }

    /**
     * Calls the doPost() method to handle the request.
     *
     * @param req - request object
     * @param res - response object
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doPost(req, res);
    }
}
