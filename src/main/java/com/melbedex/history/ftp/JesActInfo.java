/*
 * Builds an HTML page for a history report on dataset activity by type, using data fetched from a
 * host over a raw socket. The host address and port come from session attributes keyed by the host
 * name. A fixed binary request is written, then a return code, a header and a run of per-interval
 * records are read back. Each record feeds a comma-separated value list and a matching legend for
 * a chart and, for report type 0, an HTML table row. After the socket work, a title is composed
 * from localized resources, and the page holds the table, the chart or an error message from
 * CErrors.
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

public class JesActInfo
{

    /**
     * Static, so every call shares it; it is given to the bundle below and read by key for each
     * label and format string.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle =
        new UtilityLocaleBundle(
            resourceTable,
            "resources.com.melbedex.history.ftp.Ftp");
    /**
     * Taken once when the class loads and used for all number and date formatting.
     */
    private static Locale locale = utilityLocaleBundle.getLocale();

    /**
     * The session must hold "<hostName>-HostAddress", "<hostName>-Port", "Company" and "encoding",
     * or getAttribute returns null and toString throws. ReportType 0 gives a table and 1 gives a
     * graph. ReportSpan 3 covers days, 2 covers hours and 1 affects only the title. The returned
     * buffer is either the report or a formatted error.
     */
    public static StringBuffer getFTPForDSType(
        String hostName,
        short startDay,
        short startJulDay,
        int startMonth,
        short startYear,
        short startHour,
        short endHour,
        String clientOrServer,
        String datasetType,
        short ReportType,
        short ReportSpan,
        String ReportName,
        HttpSession session,
        int numDataPoints)
    {
        // Which host name does the user want to talk to?
        String hostToDo =
            session
                .getAttribute(hostName + "-HostAddress")
                .toString();
        String portToDo = session.getAttribute(hostName + "-Port").toString();
        // Ports above 32767 make parseShort throw NumberFormatException, which this method does
        // not catch.
        short PortIn = Short.parseShort(portToDo);
        String company = session.getAttribute("Company").toString();
        String encoding = session.getAttribute("encoding").toString();
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
        // Local Parms
        String[] FTPCount = new String[1];
        String[] FTime = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        int printCtr = 0;
        String TimeToGraph = " ";
        String title = (String) resourceTable.get("jesActInfoTitle");
        StringBuffer ReportPage = new StringBuffer();
        String FTPLegend = "";
        StringBuffer page = new StringBuffer();
        String[] Errors = new String[2];
        // Local Parm for Times
        int k, t;
        k = 0;
        int NumFTime = 0;
        // Local Parms to control report
        int gotBytes;
        int gotDataSess;
        int gotAll;
        // Get value of bytes
        gotBytes = ReportName.indexOf("Bytes");
        gotDataSess = ReportName.indexOf("Data");
        gotAll = ReportName.indexOf("All");
        // Local parms for Sockets
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean gotError = false;
        boolean GotData = false;
        try
        {
            iAddr = InetAddress.getByName(hostToDo);
            // Resolution failure raises UnknownHostException and connection or stream failure
            // raises IOException; both are caught below and only set Errors.
            echoSocket = new Socket(iAddr, PortIn);
            // open output, input stream (raw)
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            // convert to buffered, data streams
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream input = new DataInputStream(rawIn);
            // Local Parms for Client/AS Select Query
            int ISNA = 0;
            int PCode1 = 0xFE;
            int PCode2 = 0xFE;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            // 0x55 is sent unless clientOrServer matches "Client" through the bundle's comparison,
            // in which case 0x65 is sent.
            short ReportID = 0x55;
            if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0)
            {
                ReportID = 0x65;
            }
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            short DataLength = 64;
            // Table ID
            short DataSetType = 1;
            if (utilityLocaleBundle.compareTo(datasetType, "JES") == 0)
            {
                DataSetType = 2;
            }
            if (utilityLocaleBundle.compareTo(datasetType, "SQL") == 0)
            {
                DataSetType = 3;
            }
            // Send the request
            dOut.write(ISNA);
            dOut.write(ISNA);
            dOut.write(ISNA);
            dOut.write(ISNA);
            dOut.writeShort(PortIn);
            dOut.writeShort(DataLength);
            dOut.write(PCode1); // Passcode x 4
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(ReportID);
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeShort(ReportSpan);
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
            // Span 3 asks for a seven-day window (start day 100 gives end day 106). Otherwise an
            // end hour past 23 rolls into the next day, so 26 becomes hour 2 of day start+1.
            short endJulDay = startJulDay;
            // Julian or hour?
            if (ReportSpan == 3)
            {
                endJulDay += 6;
            }
            else
            {
                if (endHour > 23)
                {
                    endHour -= 24;
                    endJulDay++;
                }
            }
            short endYear = startYear;
            // Leap year?
            GregorianCalendar gc = new GregorianCalendar();
            if (gc.isLeapYear(startYear))
            {
                if (endJulDay > 366)
                {
                    endYear++;
                    endJulDay -= 366;
                }
            }
            else
            {
                if (endJulDay > 365)
                {
                    endYear++;
                    endJulDay -= 365;
                }
            }
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            dOut.writeShort(DataSetType);
            // Data type: 3 for bytes or data sessions, else 1
            short DataType = 1;
            if (gotBytes > 0 | gotDataSess > 0)
                DataType = 3;
            dOut.writeShort(DataType);
            // The stream is buffered, so without this flush the request would stay in memory and
            // the readShort below would block waiting for a reply.
            dOut.flush();
            // Record selection count
            short SelCount;
            SelCount = 0;
            // Read the return code and code2
            short RC;
            // Both codes are read to consume them in wire order; any RC other than 0 leaves
            // NoEntries at 0, which leads to the no-history error.
            RC = input.readShort();
            short RC2;
            RC2 = input.readShort();
            if (RC == 0)
            {
                // Here we do good
                short DSNameLen;
                // These header fields are read to advance the stream to the record count; only
                // SelCount drives the loop.
                DSNameLen = input.readShort();
                int RecSelStartDt;
                RecSelStartDt = input.readInt();
                short TotRecSelect;
                TotRecSelect = input.readShort();
                // How many records returned
                SelCount = input.readShort();
                // Set the output counter
                NoEntries = SelCount;
            }
            double dblBytes;
            int s = 0;
            boolean useEntry = true;
            // Fills Errors; GotData stays false, so the page is replaced by the formatted error at
            // the end.
            if (NoEntries == 0)
            {
                CErrors.noHistoryData(Errors, "FTP");
            }
            if (NoEntries > 0)
            {
                GotData = true;
                // Header cells: a date column for span 3, otherwise a time column, followed by one
                // column for each of All, Data and Bytes found in ReportName.
                if (ReportType == 0)
                {
                    ReportPage.append("<br><center><table border=2>");
                    if (ReportSpan == 3)
                    {
                        ReportPage.append(
                            "<th><font size=2>"
                                + ((String) resourceTable.get("date"))
                                + "</small></th>");
                    }
                    else
                    {
                        ReportPage.append(
                            "<th><font size=2>"
                                + ((String) resourceTable.get("time"))
                                + "</small></th>");
                    }
                    if (gotAll > 0)
                    {
                        ReportPage.append(
                            "<th><font size=2>"
                                + ((String) resourceTable.get("allSessions"))
                                + "</th>");
                    }
                    if (gotDataSess > 0)
                    {
                        ReportPage.append(
                            "<th><font size=2>"
                                + ((String) resourceTable.get("dataSessions"))
                                + "</th>");
                    }
                    if (gotBytes > 0)
                    {
                        ReportPage.append(
                            "<th><font size=2>"
                                + ((String) resourceTable.get("bytes"))
                                + "</th>");
                    }
                }
                k = 0;
                printCtr = 0;
                // Runs exactly SelCount times. Each record is 8 bytes: a session count, then a
                // bytes value converted by IbmToJava.convertHex into a float. If the stream ends
                // early, readInt throws EOFException, an IOException, and the IO error is
                // reported.
                while (NoEntries > 0)
                {
                    useEntry = true;
                    // Row at a time
                    int InSessions = input.readInt();
                    int InBytes = input.readInt();
                    // Get the bytes values in bytes
                    float TotInBytes;
                    TotInBytes = IbmToJava.convertHex(InBytes);
                    // convert to double
                    dblBytes = (double) TotInBytes;
                    String TimeToPrint = " ";
                    // Julian or hour?
                    if (ReportSpan == 3)
                    {
                        // Convert a julian day to a month, year
                        String DayOut;
                        String MonthOut;
                        String YearOut;
                        String[] Dates = null;
                        Dates = new String[3];
                        // Turns the day offset startJulDay + k into day, month and year strings in
                        // Dates, which are then formatted for the locale.
                        CFunctions.getReverseJulian(
                            startJulDay + k,
                            startYear,
                            Dates);
                        DayOut = Dates[0];
                        MonthOut = Dates[1];
                        YearOut = Dates[2];
                        TimeToGraph =
                            Localizer.getCustomLocalShortDate(
                                MonthOut,
                                DayOut,
                                YearOut,
                                locale);
                        TimeToPrint = TimeToGraph;
                    }
                    if (ReportSpan == 2)
                    {
                        // Wraps past midnight: startHour 22 with k 3 gives 25, shown as hour 1.
                        t = startHour + k;
                        if (t > 23)
                            t = t - 24;
                        TimeToGraph = Integer.toString(t);
                        Object[] msgArgs =
                            { (String) resourceTable.get("hour"), TimeToGraph };
                        TimeToPrint =
                            MessageFormat.format(
                                (String) resourceTable.get("timeLabel"),
                                msgArgs);
                    }
                    // Incremented before FTime is filled, so record n is stored at index n-1.
                    k += 1;
                    // No grouping separator, so values can be joined with commas unambiguously:
                    // 1234567 stays "1234567" rather than "1,234,567".
                    DecimalFormat NoCommas = new DecimalFormat("###########0");
                    if (useEntry)
                    {
                        printCtr++;
                        // Builds one comma-separated series in FTPCount[0] for the chart: the
                        // first value stands alone and later ones are prefixed with a comma, e.g.
                        // "5,7,3". Bytes are used when ReportName contains Bytes, otherwise
                        // session counts.
                        if (printCtr == 1)
                        {
                            if (gotBytes > 0)
                            {
                                FTPCount[0] =
                                NoCommas.format(dblBytes);
                            }
                            else
                            {
                                FTPCount[0] = Integer.toString(InSessions);
                            }
                        }
                        else
                        {
                            if (gotBytes > 0)
                            {
                                FTPCount[0] =
                                    FTPCount[0]
                                        + ","
                                        + NoCommas.format(dblBytes);
                            }
                            else
                            {
                                FTPCount[0] =
                                    FTPCount[0]
                                        + ","
                                        + Integer.toString(InSessions);
                            }
                        }
                        // The legend is built in the same order as the counts, so the n-th label
                        // names the n-th value.
                        if (printCtr == 1)
                        {
                            FTPLegend = TimeToGraph;
                        }
                        else
                        {
                            FTPLegend = FTPLegend + "," + TimeToGraph;
                        }
                        FTime[k - 1] = TimeToGraph;
                        if (ReportType == 0)
                        {
                            // Table cells use the locale number formatter, which may include
                            // grouping, unlike the chart series.
                            ReportPage.append(
                                "<tr><td align=right><font size=2>"
                                    + TimeToPrint);
                            if (gotBytes > 0)
                            {
                                ReportPage.append(
                                    "</td><td align=right><font size=2>"
                                    + numberFormatter.format(dblBytes)
                                    + "</td></tr>");
                            }
                            else
                            {
                                ReportPage.append(
                                    "<td align=right><font size=2>"
                                        + numberFormatter.format(InSessions)
                                        + "</td></tr>");
                            }
                        }
                    }
                    // Each pass also appends a closing row tag, even when ReportType is 1 and
                    // nothing else was added.
                    NoEntries--;
                    ReportPage.append("</tr>");
                }
            }
            // Appended even with no records; ReportPage reaches the page only when GotData is set
            // and ReportType is 0.
            ReportPage.append("</table>");
            // Closing here and again in finally does no harm, because closing an already closed
            // Socket has no effect.
            input.close();
            echoSocket.close();
        }
        catch (UnknownHostException e)
        {
            // Errors carries the message text and gotError forces the error page at the end.
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        // In case of error
        catch (IOException e)
        {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        finally
        {
            // Releases the connection when an exception skipped the close above.
            if (echoSocket != null)
            {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }
        // Put together the title
        String startDate =
            Localizer.getCustomLocalShortDate(
                startMonth,
                startDay,
                startYear,
                locale);
        // customTitle4 receives the base title, the dataset type, the URL-decoded host name and
        // the resolved address.
        Object[] msgArgs =
            {
                title,
                datasetType,
                Decode.decodeURL(hostName, encoding),
                hostToDo };
        title =
            MessageFormat.format(
                (String) resourceTable.get("customTitle4"),
                msgArgs);
        // TimeToGraph holds the last date label produced by the loop, so the title runs from the
        // start date to the last returned day; with no records it is still " ".
        if (ReportSpan == 3)
        {
            title = title + " " + startDate + " - " + TimeToGraph;
        }
        // The end of the hourly range comes from CFunctions.formatEndHour, using the start hour,
        // day and year.
        if (ReportSpan == 2)
        {
            String endString =
                CFunctions.formatEndHour(startHour, startJulDay, startYear);
            Object[] msgArgs2 =
                { title, startDate, Integer.toString(startHour), endString };
            title =
                MessageFormat.format(
                    (String) resourceTable.get("customTitle2"),
                    msgArgs2);
        }
        // A one-hour report names only the start date and that hour, with the hour formatted for
        // the locale.
        if (ReportSpan == 1)
        {
            Object[] msgArgs2 =
                {
                    (String) resourceTable.get("hour"),
                    numberFormatter.format(startHour) };
            title =
                title
                    + " "
                    + startDate
                    + " - "
                    + MessageFormat.format(
                        (String) resourceTable.get("timeLabel"),
                        msgArgs2);
        }
        if (GotData && ReportType == 0)
        {
            page.append(ReportPage);
        }
        // The graph's size, type and format are stored in the session and also passed straight to
        // getMultSeriesFlip.
        if (GotData && ReportType == 1)
        {
            String YLabel;
            YLabel = (String) resourceTable.get("sessions");
            // The axis label and the series name switch to bytes only when ReportName contains
            // Bytes after position 0, matching the values chosen for FTPCount.
            if (gotBytes > 0)
            {
                YLabel = (String) resourceTable.get("bytes");
            }
            String Logo =
                GFunctions.getLogo(
                    "3.1.SeqSQLJES",
                    (String) resourceTable.get("dataSetByType")
                        + " / "
                        + YLabel,
                    session);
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
            // getMultSeriesFlip returns a new buffer holding the chart markup, built from
            // numDataPoints, the legend list and the single series in FTPCount.
            Page1 =
                GFunctions.getMultSeriesFlip(
                    "3.1.SeqSQLJES",
                    numDataPoints,
                    FTPLegend,
                    title,
                    YLabel,
                    SeriesNames,
                    FTPCount,
                    session,
                    DefaultType,
                    DefaultHeight,
                    DefaultWidth,
                    DefaultFormat,
                    1);
            page.append("<center>" + Page1 + "</center>");
        }
        // An error page replaces any table or graph already appended, either when no records
        // arrived or when a socket exception occurred.
        if (!GotData | gotError)
        {
            //Let's get the error message
            page = CErrors.formatError(Errors[0], Errors[1], "592", company);
        }
        return page;
    }
}
