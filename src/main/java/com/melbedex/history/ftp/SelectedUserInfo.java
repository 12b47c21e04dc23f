/*
 * Builds an HTML report of one address's FTP activity, as a table or as a bar graph, from counts
 * fetched live from a host whose address and port are kept in the HTTP session. The method writes
 * one fixed-layout binary request to that host over a socket and reads a return code and an entry
 * count. It then reads one pair of values per entry, building table rows alongside a comma-joined
 * value series and a matching label list. A localized title is formed from the report span, and
 * the table or graph is returned. When no entries come back or the connection fails, a formatted
 * error page is returned instead.
 */
package com.melbedex.history.ftp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * Shared static state: one localized resource table and one locale, used by every call for labels,
 * titles and number formatting.
 */
public class SelectedUserInfo {
    /**
     * Filled through the bundle below and read by key ("date", "time", "bytes", "customTitle2" and
     * so on) for every visible label.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.ftp.Ftp");
    private static Locale locale = utilityLocaleBundle.getLocale();

    /**
     * ReportType 0 gives an HTML table and 1 a graph; ReportSpan 3 is treated as seven days from
     * startJulDay, 2 as hours from startHour, and 1 only affects the title.
     */
    static public StringBuffer getFTPForAddress(String hostName, short startDay, short startJulDay, int startMonth, short startYear, short startHour, short endHour, int minimumBytes, String clientOrServer, String addressToGet, short ReportType, short ReportSpan, String ReportName, HttpSession session, int numDataPoints) {
        // If either session attribute is absent, toString on null throws NullPointerException
        // before any network work starts.
        String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
        String portToDo = session.getAttribute(hostName + "-Port").toString();
        // The port must fit in a signed short (at most 32767), or parseShort throws
        // NumberFormatException.
        short PortIn = Short.parseShort(portToDo);
        String company = session.getAttribute("Company").toString();
        String encoding = session.getAttribute("encoding").toString();
        // A single string holding the whole series, comma-joined, because the graph routine takes
        // one string per series.
        String[] FTPCount = new String[1];
        // Labels are stored at index k-1, so at most 250 entries fit.
        String[] FTime = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        int printCtr = 0;
        String TimeToGraph = " ";
        String title = (String)resourceTable.get("selectedUserInfoTitle");
        StringBuffer ReportPage = new StringBuffer();
        String FTPLegend = "";
        StringBuffer page = new StringBuffer();
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
        /*Error array to pass to error routine.*/
        String[] Errors = new String[2];
        int k = 0;
        int NumFTime = 0;
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        // Together with GotData, this decides whether the report or the error page is returned at
        // the end.
        boolean gotError = false;
        boolean GotData = false;
        try {
            iAddr = InetAddress.getByName(hostToDo);
            /*IP Address of the server.*/
            echoSocket = new Socket(iAddr,PortIn);
            /*Open the socket.*/
            OutputStream rawOut =
            echoSocket.getOutputStream();
            InputStream rawIn =
            echoSocket.getInputStream();
            /*Open I/O streams.*/
            BufferedOutputStream buffOut =
            new BufferedOutputStream(rawOut);
            DataOutputStream	dOut =
            new DataOutputStream(buffOut);
            /*Java Output*/
            DataInputStream dIn =
            new DataInputStream(rawIn);
            /*Java Input*/
            int PCode1=254;
            int PCode2=254;
            int PCode3=3;
            int PCode4=17;
            short CommandCode=82;
            // The command code sent depends on whether client or server data is requested.
            if (utilityLocaleBundle.compareTo(clientOrServer,"Client") == 0) {
                CommandCode=98;
            }
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            short DataLength = 66;
            // The header is four zero bytes, the port and the length; writeShort sends each short
            // as two bytes, high byte first.
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.writeShort(PortIn);
            dOut.writeShort(DataLength);
            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(CommandCode);
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeShort(ReportSpan);
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
            // Example: span 3 starting on day 362 of a non-leap year gives 368, which rolls below
            // to day 3 of the next year. For other spans, an endHour of 25 becomes hour 1 of the
            // next day.
            short endJulDay = startJulDay;
            int endTmp;
            if (ReportSpan==3) {
                endTmp = (int)(startJulDay+6);
                endJulDay = (short)endTmp;
            }
            else {
                if (endHour > 23) {
                    endTmp = (int)(endHour-24);
                    endHour = (short)endTmp;
                    endJulDay += 1;
                }
            }
            /*Roll the end day over into the next year when it passes year end.*/
            short endYear = startYear;
            if ((new GregorianCalendar()).isLeapYear(startYear)) {
                if (endJulDay > 366) {
                    endYear += 1;
                    endTmp = (int)(endJulDay-366);
                    endJulDay = (short)endTmp;
                }
            }
            else {
                if (endJulDay > 365) {
                    endYear += 1;
                    endTmp = (int)(endJulDay-365);
                    endJulDay = (short)endTmp;
                }
            }
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            // The address is sent as four bytes; write keeps only the low 8 bits of each int.
            int A1 = CFunctions.parseAddressField1(addressToGet);
            int A2 = CFunctions.parseAddressField2(addressToGet);
            int A3 = CFunctions.parseAddressField3(addressToGet);
            int A4 = CFunctions.parseAddressField4(addressToGet);
            dOut.write(A1);
            dOut.write(A2);
            dOut.write(A3);
            dOut.write(A4);
            // Type 1 is sent for "All Sessions"; the bytes and data-session reports send 3.
            short DataType=1;
            if (utilityLocaleBundle.compareTo(ReportName,"Selected User - Bytes")== 0 |
                utilityLocaleBundle.compareTo(ReportName,"Selected User - Data Sessions") == 0) {
                DataType=3;
            }
            dOut.writeShort(DataType);
            // The request sits in the buffered stream until flushed; without this the read below
            // would wait for a reply to a request never sent.
            dOut.flush();
            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            // A nonzero return code skips the count, leaving NoEntries at 0, which then produces
            // the no-data error.
            short RC = input.readShort();
            /*Get the Return Code from the TCP stack.*/
            input.readShort();
            /*Get the Reason Code from the TCP stack.*/
            boolean useEntry = true;
            if (RC == 0){
                input.readShort();
                /*Max Data in Client Request*/
                input.readInt();
                input.readShort();
                /*Max Data in Server Request*/
                short NoEntriesIn = (input.readShort());
                NoEntries = (int)NoEntriesIn;
                }
            int s = 0;
            useEntry = true;
            // GotData stays false here, so the no-history message later replaces the page.
            if (NoEntries == 0) {
                CErrors.noHistoryData(Errors, "FTP");
            }
            if (NoEntries > 0) {
                GotData = true;
                if (ReportType == 0){
                    ReportPage.append("<br><center><table border=2>");
                    if (ReportSpan == 3)
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("date") + "</small></th>");
                    else
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("time") + "</small></th>");
                    if (utilityLocaleBundle.compareTo(ReportName,"Selected User - All Sessions") == 0)
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("allSessions") + "</th>");
                    if (utilityLocaleBundle.compareTo(ReportName, "Selected User - Data Sessions") == 0)
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("dataSessions") + "</th>");
                    if (utilityLocaleBundle.compareTo(ReportName, "Selected User - Bytes") == 0)
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("bytes") + "</th>");
                    }
                k=0;
                printCtr = 0;
                // Each entry is two ints: a session count and a byte total, which
                // IbmToJava.convertHex turns into a float.
                while (NoEntries > 0) {
                    useEntry = true;
                    int InSessions = input.readInt();
                    int InBytes = input.readInt();
                    float TotInBytes = IbmToJava.convertHex(InBytes);
                    double dblBytes = (double) TotInBytes;
                    String TimeToPrint = " ";
                    // With span 3, row k is labelled with the date of startJulDay+k, so 7 rows
                    // cover a week.
                    if (ReportSpan == 3) {
                        String[] Dates = null;
                        Dates = new String[3];
                        CFunctions.getReverseJulian(startJulDay+k,startYear,Dates);
                        String DayOut = Dates[0];
                        String MonthOut = Dates[1];
                        String YearOut = Dates[2];
                        TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
                        TimeToPrint = TimeToGraph;
                    }
                    if (ReportSpan == 2) {
                        // Hours wrap past midnight: startHour 22 with k=3 gives 25, which prints
                        // as hour 1.
                        int GraphHour = startHour+k;
                        if (GraphHour > 23)
                            GraphHour -= 24;
                        TimeToGraph = Integer.toString(GraphHour);
                        Object[] msgArgs = {(String)resourceTable.get("hour"), TimeToGraph};
                        TimeToPrint = MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs);
                    }
                    // k is incremented before use, so this entry's label goes into FTime[k-1].
                    k++;
                    // No grouping separators, so commas in FTPCount only ever separate values.
                    DecimalFormat NoCommas = new DecimalFormat("###########0");
                    if (useEntry){
                        printCtr += 1;
                        // The first entry starts the series and later ones append ",value", for
                        // example "5,7,2"; FTPLegend grows the same way, so the two lists stay the
                        // same length.
                        if (printCtr == 1){
                            if (utilityLocaleBundle.compareTo(ReportName, "Selected User - Bytes") == 0)
                                FTPCount[0] = NoCommas.format(dblBytes);
                            else
                                FTPCount[0] = Integer.toString(InSessions);
                            }
                        else{
                            if (utilityLocaleBundle.compareTo(ReportName, "Selected User - Bytes") == 0)
                                FTPCount[0] = FTPCount[0] + "," + NoCommas.format(dblBytes);
                            else
                                FTPCount[0] = FTPCount[0] + "," + Integer.toString(InSessions);
                            }
                        if (printCtr == 1)
                            FTPLegend = TimeToGraph;
                        else
                            FTPLegend = FTPLegend + "," + TimeToGraph;
                        FTime[k-1] = TimeToGraph;
                        if (ReportType == 0) {
                            ReportPage.append("<tr><td align=right><font size=2>" + TimeToPrint);
                            if (utilityLocaleBundle.compareTo(ReportName,"Selected User - Bytes") == 0)
                                ReportPage.append("</td><td align=right><font size=2>" + numberFormatter.format(dblBytes) + "</td></tr>");
                            else
                                ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(InSessions) + "</td></tr>");
                            }
                        }
                    // The entry count from the header is the only loop bound; each entry consumes
                    // exactly two ints.
                    NoEntries -= 1;
                    ReportPage.append("</tr>");
                    }
                }
            // Appended even with no data, but ReportPage is only used when GotData is true.
            ReportPage.append("</table>");
            input.close();
            echoSocket.close();
            }
            catch (UnknownHostException e){
                // Each failure fills Errors and sets gotError, so the error page replaces whatever
                // was built.
                CErrors.unknownHostError(Errors, hostToDo, PortIn);
                gotError = true;
                }
            catch (IOException e){
                CErrors.IOError(Errors, hostToDo, PortIn);
                gotError = true;
                }
            finally {
                // Runs on every path; closing an already closed socket has no effect, and any
                // close failure is ignored.
                if (echoSocket != null) {
                    try { echoSocket.close(); } catch (IOException e) { }
                    }
                }
            // The title is built even after an error, though it is then discarded.
            String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
            Object[] msgArgs = {title, addressToGet, Decode.decodeURL(hostName, encoding), hostToDo};
            title = MessageFormat.format((String)resourceTable.get("customTitle3"), msgArgs);

            if (ReportSpan == 3) {
                // After the loop, TimeToGraph holds the last row's date, so the title reads "start
                // - last date".
                title += " " + startDate + " - " + TimeToGraph;
            }
            if (ReportSpan == 2) {
                // The end of the span is formatted from the start hour, day and year.
                String endString = CFunctions.formatEndHour(startHour,
                    startJulDay, startYear);
                Object[] msgArgs2 = {title, startDate, Integer.toString(startHour), endString};
                title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
            }
            if (ReportSpan == 1) {
                // A one-hour span shows only the start hour in the title.
                Object[] msgArgs2 = {(String)resourceTable.get("hour"), numberFormatter.format(startHour)};
                title += " " + startDate + " - " + MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs2);
            }
            // A table report returns the rows built in the loop.
            if (GotData && ReportType == 0) {
                    page.append(ReportPage);
                }
            // A graph report first stores default height, width, type and format in the session,
            // then passes the same values directly to the graph routine.
            if (GotData && ReportType == 1) {
                String YLabel = (String)resourceTable.get("sessions");
                if (utilityLocaleBundle.compareTo(ReportName,"Selected User - Bytes") == 0)
                    YLabel = (String)resourceTable.get("bytes");
                String Logo = GFunctions.getLogo("3.1.SelectedUser", (String)resourceTable.get("selectedUser") + " / " + YLabel, session);
                page.append(Logo);
                String DefaultHeight = "300";
                String DefaultWidth = "700";
                String DefaultType = "Bar";
                String DefaultFormat = "No";
                session.setAttribute("Graph-Height", DefaultHeight);
                session.setAttribute("Graph-Width", DefaultWidth);
                session.setAttribute("Graph-Type", DefaultType);
                session.setAttribute("Graph-Format", DefaultFormat);
                String[] SeriesNames = new String[1];
                SeriesNames[0] = YLabel;
                StringBuffer Page1 = new StringBuffer();
                // numDataPoints, the label list and the one-series value array together define the
                // bars.
                Page1 = GFunctions.getMultSeriesFlip("3.1.SelectedUser", numDataPoints, FTPLegend, title, YLabel, SeriesNames, FTPCount, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
                page.append("<center>" + Page1 + "</center>");
                }
            // Either no data or a connection error replaces the whole page with an error page
            // built from Errors.
            if (!GotData|gotError) {
                page = CErrors.formatError(Errors[0], Errors[1], "592", company);
            }
            return page;
        }
}
