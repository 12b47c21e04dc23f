/*
 * Builds the HTML for a total API usage history page from a history server reached over a plain
 * TCP socket. The host address and port are read from the session under keys built from hostName,
 * and a fixed 64-byte binary request describing the time range is written to the server. The reply
 * gives a count followed by one sessions/bytes pair per period. The pairs become either an HTML
 * table or two bar graphs drawn through GFunctions. When no entries come back or the connection
 * fails, the page is replaced by a formatted error.
 */
package com.melbedex.history.api;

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
 * Returns a graph or report showing the total API usage.
 */
public class TotalApiUsage
{

    /**
     * Passed to the UtilityLocaleBundle constructor with the bundle name; labels and titles are
     * later read from it by key, and it is shared by every call.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle =
            new UtilityLocaleBundle(resourceTable,
                                    "resources.com.melbedex.history.api.Api");
    /**
     * Locale used for all number and date formatting on the page.
     */
    private static Locale locale = utilityLocaleBundle.getLocale();

    /**
     * Retrieves the data, formats the data for a report or graph,
     * and prepares an error message if necessary.
     *
     * @param hostName the hostname from the HTML form
     * @param startDay the day of the month as entered on the HTML from
     * @param startJulDay the starting julian day for the API usage report
     * @param startMonth the month of the year as entered by the user in
     * the HTML form
     * @param startYear the starting year of the API usage report
     * @param startHour the starting hour for the API usage report
     * @param endHour the ending hour for the API usage report
     * @param minimumBytes the minimum bytes value for which information
     * will be displayed
     * @param ReportType whether it is a text report or graph
     * @param ReportSpan whether the report is broken down by hours,
     * days, etc.
     */
    static public StringBuffer getTotalAPI(String hostName,
            int startDay,
            short startJulDay,
            int startMonth,
            short startYear,
            short startHour,
            short endHour,
            int minimumBytes,
            short ReportType,
            short ReportSpan,
            HttpSession session,
            int numDataPoints)
    {
        // Uses locale grouping, so it is used only for the visible table cells and not for the
        // comma-joined graph data.
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

        // getAttribute returns null for a missing key, and toString on it then throws
        // NullPointerException before the try block, so this is not turned into an error page.
        String hostToDo =
                session.getAttribute(hostName + "-HostAddress").toString();

        String portToDo =
                session.getAttribute(hostName + "-Port").toString();

        // The port must parse as a short (-32768 to 32767), otherwise NumberFormatException is
        // thrown here.
        short PortIn = Short.parseShort(portToDo);

        String company =
                session.getAttribute("Company").toString();

        String encoding =
                session.getAttribute("encoding").toString();

        // These are one-element arrays because getMultSeriesGraph takes one comma-joined data
        // string per series, and each graph has a single series.
        String[] sessCount = new String[1];
        String[] byteCount = new String[1];
        String[] FTime = new String[250]; //Leave room for labels
        int NoEntries = 0;
        int startMinutes = 0;
        int printCtr = 0;
        String TimeToGraph = " ";
        // This is the localized base title, which is wrapped later by customTitle1 and the
        // span-specific suffixes.
        String title = (String) resourceTable.get("totalApiUsageTitle");
        StringBuffer ReportPage = new StringBuffer();
        String apiLegend = "";
        StringBuffer page = new StringBuffer();
        int k = 0;
        int NumFTime = 0;
        // Filled by whichever CErrors helper runs, then read at the end to build the error page.
        String[] Errors = new String[2];

        // Declared outside the try so the finally block can close the socket on every path.
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean gotError = false;
        boolean GotData = false;

        try
        {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            // The request is buffered so that it leaves in one piece at the flush after
            // minimumBytes.
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int PCode1 = 254;
            int PCode2 = 254;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            short CommandCode = 0x100;
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            // Matches the bytes written below: 4 zero bytes, 2 port, 2 length, 4 code bytes, 2
            // command, 8 user, 8 password, seven shorts (14), 16 reserved, and a 4-byte int, for a
            // total of 64.
            short DataLength = 64;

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
            // writeBytes keeps only the low byte of each char, so each 8-character string takes
            // exactly 8 bytes.
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeShort(ReportSpan);
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);

            //Find the ending julian day and year
            short endJulDay = startJulDay;

            // ReportSpan 3 covers seven days, so the end is six days on; for example, start day
            // 100 gives end day 106.
            if (ReportSpan == 3)
            {
                endJulDay = (short) (startJulDay + 6);
            }
            else
            {
                // For the other spans an end hour past 23 rolls into the next day; for example,
                // endHour 26 becomes 2 and the end day moves forward one.
                if (endHour > 23)
                {
                    endHour = (short) (endHour - 24);
                    endJulDay++;
                }
            }

            short endYear = startYear;
            GregorianCalendar gcal = new GregorianCalendar();
            // Only the start year's length is used to decide whether the end date crosses into the
            // next year.
            boolean result = gcal.isLeapYear(startYear);

            if (result == true)
            {
                // In a leap year such as 2024, start day 363 plus 6 is 369, which becomes day 3 of
                // 2025.
                if (endJulDay > 366)
                {
                    endYear++;
                    endJulDay = (short) (endJulDay - 366);
                }
            }
            else
            {
                // In a common year such as 2023, start day 362 plus 6 is 368, which becomes day 3
                // of 2024.
                if (endJulDay > 365)
                {
                    endYear++;
                    endJulDay = (short) (endJulDay - 365);
                }
            }

            // The end date must follow the start date in this order to match the request layout
            // counted in DataLength.
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);

            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            dOut.writeInt(minimumBytes);

            // Nothing reaches the server until this flush.
            dOut.flush();


            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            // The reply starts with two shorts; only the first decides whether a header and
            // entries follow.
            short RC = input.readShort();
            short RC2 = input.readShort();


            // A zero RC is followed by a short, an int, a short that is skipped, and then the
            // entry count; any other RC leaves NoEntries at 0 and is reported as no history.
            if (RC == 0)
            {
                short hourToReportOut = input.readShort();
                int StartMinutes = input.readInt();
                input.readShort();
                short NoEntriesIn = input.readShort();
                NoEntries = NoEntriesIn;
            }

            int s = 0;


            if (NoEntries == 0)
            {
                // GotData stays false on this path, so the final check replaces the page with this
                // error.
                CErrors.noHistoryData(Errors, "API");
            }

            if (NoEntries > 0)
            {

                GotData = true; //we have real data if NoEntries > 0
                // ReportType 0 is the text table; its first column shows dates for weekly spans
                // and times otherwise.
                if (ReportType == 0)
                {
                    ReportPage.append("<br><center><table border=2>");
                    if (ReportSpan == 3)
                    {
                        ReportPage.append("<th><font size=2>" +
                                (String) resourceTable.get("date") +
                                "</small></th>");
                    }
                    else
                    {
                        ReportPage.append("<th><font size=2>" +
                                (String) resourceTable.get("time") +
                                "</small></th>");
                    }
                    ReportPage.append("<th><font size=2>" +
                            (String) resourceTable.get("sessions") +
                            "</th>");
                    ReportPage.append("<th><font size=2>" +
                            (String) resourceTable.get("bytes") +
                            "</th>");
                }

                k = 0;
                printCtr = 0;
                // Each entry takes 8 bytes (sessions int, then bytes int), and the count comes
                // from the reply header. A reply shorter than the count throws EOFException, which
                // is handled as an IOException.
                while (NoEntries > 0)
                {
                    int InSessions = input.readInt();
                    int InBytes = input.readInt();

                    // The raw bytes int goes through IbmToJava.convertHex to a float, then is
                    // widened to double for both formatters.
                    float TotInBytes = IbmToJava.convertHex(InBytes);
                    double dblBytes = TotInBytes;
                    String TimeToPrint = " ";

                    // Weekly rows are labelled by day offset k from the start day, so the rows are
                    // taken as one per day in order.
                    if (ReportSpan == 3)
                    {
                        String[] Dates = null;
                        Dates = new String[3];

                        String DayOut = " ";
                        String MonthOut = " ";
                        String YearOut = " ";

                        // Dates is filled as day, month and year, in that order, for the given
                        // Julian day.
                        CFunctions.getReverseJulian(startJulDay + k,
                                startYear,
                                Dates);

                        DayOut = Dates[0];
                        MonthOut = Dates[1];
                        YearOut = Dates[2];
                        // Figure out the date to print
                        TimeToGraph = Localizer.getCustomLocalShortDate(
                                MonthOut,
                                DayOut,
                                YearOut,
                                locale);
                        TimeToPrint = TimeToGraph;

                    }

                    // Hourly rows are labelled startHour plus k, wrapped once past 23; for
                    // example, start 22 at k 3 gives 25 and then 1. For ReportSpan 1 neither
                    // branch runs, so the labels stay a single space.
                    if (ReportSpan == 2)
                    {

                        // figure out time to print
                        int GraphHour = startHour + k;
                        if (GraphHour > 23)
                        {
                            GraphHour = GraphHour - 24;
                        }
                        TimeToGraph = Integer.toString(GraphHour);
                        Object[] msgArgs =
                        {
                            (String) resourceTable.get("hour"),
                                    TimeToGraph
                        };
                        TimeToPrint =
                                MessageFormat.format(
                                (String) resourceTable.get("timeLabel"),
                                msgArgs);


                    }

                    // k is incremented before FTime is written, so k - 1 is the index of the
                    // current entry.
                    k++;

                    // There is no grouping and no fraction, so commas in the joined data only
                    // separate values; for example, 1234567.6 prints as 1234568.
                    DecimalFormat NoCommas = new DecimalFormat("###########0");


                    printCtr++;
                    // The first entry starts each list and later ones add a comma first; for
                    // example, sessions 5, 7 and 2 give "5,7,2".
                    if (printCtr == 1)
                    {
                        sessCount[0] = Integer.toString(InSessions);
                        byteCount[0] = NoCommas.format(dblBytes);
                    }
                    else
                    {
                        sessCount[0] = sessCount[0] +
                                "," + InSessions;
                        byteCount[0] = byteCount[0] +
                                "," +
                                NoCommas.format(dblBytes);
                    }

                    // Graph labels are built in the same order as the data, so the Nth label
                    // matches the Nth value.
                    if (printCtr == 1)
                    {
                        apiLegend = apiLegend + TimeToGraph;
                    }
                    else
                    {
                        apiLegend = apiLegend +
                                "," +
                                TimeToGraph;
                    }


                    FTime[k - 1] = TimeToGraph;
                    if (ReportType == 0)
                    { //text report
                        // Visible cells use numberFormatter, so the grouping follows the locale,
                        // unlike the graph data.
                        ReportPage.append("<tr><td align=right><font size=2>" + TimeToPrint);
                        ReportPage.append(
                                "</td><td align=right><font size=2>" +
                                numberFormatter.format(InSessions) +
                                "</td>");
                        ReportPage.append(
                                "<td align=right><font size=2>" +
                                numberFormatter.format(dblBytes) +
                                "</td></tr>");
                    }

                    NoEntries--;
                    // ReportPage is only copied to the page for text reports, so for graphs these
                    // row tags are never output.
                    ReportPage.append("</tr>");

                }
            }

            // This is appended even without data, but without data the page is replaced by the
            // error anyway.
            ReportPage.append("</table>");
            input.close();

            // Closing in the finally block as well is harmless, because closing a Socket that is
            // already closed has no effect.
            echoSocket.close(); // Close Session
        }
        catch (UnknownHostException e)
        {
            // An unresolvable host address ends up here, raised by getByName.
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        catch (IOException e)
        {
            // Connection failures and short or broken replies come here; gotError forces the error
            // page even if some rows were already read.
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        finally
        {
            if (echoSocket != null)
            {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }


        //Add date range to title

        String startDate = Localizer.getCustomLocalShortDate(startMonth,
                startDay,
                startYear,
                locale);
        // The arguments fill customTitle1 in the order: base title, decoded host name, host
        // address.
        Object[] msgArgs =
        {
            title,
                    Decode.decodeURL(hostName, encoding),
                    hostToDo
        };
        title =
                MessageFormat.format(
                (String) resourceTable.get("customTitle1"),
                msgArgs);

        if (ReportSpan == 3)
        {
            // For weekly spans, TimeToGraph still holds the date label of the last entry read, so
            // the title reads from the start date to that date.
            title = title +
                    " " +
                    startDate +
                    " - " +
                    TimeToGraph;
        }

        if (ReportSpan == 2)
        {
            // The hourly title's end text comes from CFunctions.formatEndHour, computed from the
            // start hour, day and year.
            String endString = CFunctions.formatEndHour(startHour,
                    startJulDay,
                    startYear);
            Object[] msgArgs2 =
            {
                title,
                        startDate,
                        Integer.toString(startHour),
                        endString
            };
            title =
                    MessageFormat.format(
                    (String) resourceTable.get("customTitle2"),
                    msgArgs2);
        }

        if (ReportSpan == 1)
        { //Report spans 24 hours
            // ReportSpan 1 covers 24 hours, so the title shows only the start date and the
            // localized start hour.
            Object[] msgArgs2 =
            {
                (String) resourceTable.get("hour"),
                        numberFormatter.format(startHour)
            };

            title = title +
                    " " +
                    startDate +
                    " - " +
                    MessageFormat.format(
                    (String) resourceTable.get("timeLabel"),
                    msgArgs2);
        }


        if (GotData && ReportType == 0)
        {
            page.append(ReportPage);
        }



        // Graph mode draws two bar charts, sessions and then bytes, sharing the same title and
        // legend labels.
        if (GotData && ReportType == 1)
        {
            //graph total API Sessions
            String YLabel =
                    (String) resourceTable.get("sessions");
            String RLabel = "3.3.TotalAPISessions";
            String Logo = GFunctions.getLogo(RLabel,
                    (String) resourceTable.get("totalAPI") +
                    " / " +
                    YLabel,
                    session);
            page.append(Logo);


            String DefaultHeight = "300";
            String DefaultWidth = "700";
            String DefaultType = "Bar";
            String DefaultFormat = "No";

            // The default graph settings are stored in the session as well as passed directly to
            // each getMultSeriesGraph call.
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);


            String[] SeriesNames = new String[1];
            SeriesNames[0] = YLabel;
            StringBuffer Page1 = new StringBuffer();

            Page1 = GFunctions.getMultSeriesGraph(RLabel,
                    numDataPoints,
                    apiLegend,
                    title,
                    YLabel,
                    SeriesNames,
                    sessCount,
                    session,
                    DefaultType,
                    DefaultHeight,
                    DefaultWidth,
                    DefaultFormat,
                    1);


            page.append("<center>" + Page1 + "</center>");



            // The second graph reuses apiLegend and title, and swaps only the label, the report id
            // and the data string.
            YLabel = (String) resourceTable.get("bytes");
            RLabel = "3.3.TotalAPIBytes";

            String[] SeriesNames2 = new String[1];
            SeriesNames2[0] = YLabel;
            StringBuffer Page2 = new StringBuffer();



            Page2 = GFunctions.getMultSeriesGraph(RLabel,
                    numDataPoints,
                    apiLegend,
                    title,
                    YLabel,
                    SeriesNames2,
                    byteCount,
                    session,
                    DefaultType,
                    DefaultHeight,
                    DefaultWidth,
                    DefaultFormat,
                    1);
            page.append("<center>" + Page2 + "</center>");

        }

        // This runs when no data came back or any failure was caught, and it replaces everything
        // built so far.
        if (GotData == false || gotError)
        {
            page = CErrors.formatError(Errors[0], Errors[1], "592", company);
        }
        return page;
    }
}
