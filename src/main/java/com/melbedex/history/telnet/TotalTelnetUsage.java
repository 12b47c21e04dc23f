/*
 * Fetches a telnet usage history report from a host's agent over a socket and turns it into HTML
 * for a servlet session. The single static method reads the agent's address and port from the
 * session and writes a fixed-layout binary request through a DataOutputStream. It then reads a
 * reply header and a count of entries, each holding a session count and, for servers, a byte
 * total. Each entry is labeled by day or hour and collected both as table rows and as
 * comma-separated series and legend strings. Depending on the report type, the method returns the
 * table, a graph built from those strings, or a formatted error page when no entries arrived.
 */
package com.melbedex.history.telnet;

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

public class TotalTelnetUsage {

    /**
     * Titles and labels below are looked up in this table, which is handed to the bundle when the
     * class loads; the locale is taken from that bundle once and shared by every call.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,
            "resources.com.melbedex.history.telnet.Telnet");
    private static Locale locale = utilityLocaleBundle.getLocale();

    /**
     * Requests the telnet usage history from the host's agent and renders it
     * as an HTML table or a graph.
     */
    public static StringBuffer getTotalTelnet(String hostName, int startDay, short startJulDay,
                                              int startMonth, short startYear, short startHour,
                                              short endHour, int minimumBytes, String clientOrServer,
                                              short ReportType, short ReportSpan, String ReportName,
                                              int DataType, HttpSession session, int numDataPoints) {
        // Uses the locale's grouping for table cells, unlike the NoCommas pattern that formats the
        // graph series.
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);


        // Resolve the agent address and port for this host
        String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
        // Both attributes must already be set for hostName; a missing one makes toString throw
        // NullPointerException, which none of the later catch blocks handle.
        String portToDo = session.getAttribute(hostName + "-Port").toString();
        short PortIn = Short.parseShort(portToDo);

        // company is used only for the error page; encoding is used only to decode hostName for
        // the title.
        String company = session.getAttribute("Company").toString();
        String encoding = session.getAttribute("encoding").toString();

        // Holds the one series passed to the graph call, as a single comma-separated string.
        String[] TelnetCount = new String[1];
        String[] FTime = new String[250];

        int NoEntries = 0;
        int startMinutes = 0;
        int printCtr = 0;

        String TimeToGraph = " ";
        String title = (String) resourceTable.get("totalTelnetUsageTitle");
        if (DataType == 1) {
            title = (String) resourceTable.get("totalTelnetUsageTitle2");
        }
        StringBuffer ReportPage = new StringBuffer();
        String TelnetLegend = "";
        StringBuffer page = new StringBuffer();
        int k = 0;
        int NumFTime = 0;
        // Slot 0 takes the error message and slot 1 the detail, filled by the CErrors helpers and
        // read only when the error page is built.
        String[] Errors = new String[2];

        Socket echoSocket = null;
        InetAddress iAddr = null;

        InputStream datain = null;
        boolean gotError = false;
        boolean GotData = false;


        try {
            iAddr = InetAddress.getByName(hostToDo);

            echoSocket = new Socket(iAddr, PortIn);

            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();

            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            // ---------------------------------------------------------------------------------
            // Primary code bytes of the request header

            // PRIMARY CODE (Control Code = 254 / 0xFE )
            int PCode1 = 254;

            // PRIMARY CODE # 2
            int PCode2 = 254;

            // Primary & Alternative Code
            int PCode3 = 3;
            // Primary & Alternative Code

            int PCode4 = 17;

            // ---------------------------------------------------------------------------------
            // Command Codes
            short CommandCode = 112;
            // Command 112 is sent unless clientOrServer matches "Client" under the bundle's
            // comparison, which switches the command to 0x80.
            if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0) {
                CommandCode = (short) 0x80; // Client Telnet History
            }

            String UserID = "12345678";

            String Password = "12345678";
            String Reserved = "1234567890123456";
            short DataLength = 64;
            // DataLength equals the total bytes written: 4 zero bytes, port and length (4), code
            // bytes (4), command (2), user ID and password (16), seven shorts (14), reserved (16)
            // and, for servers, the 4-byte minimum gives 64; without the minimum it is 60.
            if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0) {
                DataLength = 60;
            }

            // The request opens with four zero bytes, then echoes the port as a short ahead of the
            // length and codes.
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

            // Report span
            dOut.writeShort(ReportSpan);

            // Start Year
            dOut.writeShort(startYear);

            // Start Julian day
            dOut.writeShort(startJulDay);

            // End Julian day
            short endJulDay = startJulDay;
            // A span of 3 covers seven days, so the end day is six past the start; otherwise an
            // end hour past 23 wraps to the next day, e.g. endHour 26 becomes 2 with endJulDay one
            // higher.
            if (ReportSpan == 3) {
                endJulDay = (short) (startJulDay + 6);
            } else {
                if (endHour > 23) {
                    endHour = (short) (endHour - 24);
                    endJulDay++;
                }
            }

            // End Year, rolling over when the end day passes the end of the start year
            short endYear = startYear;
            // Rolls the end day into the next year, e.g. in a non-leap year startJulDay 362 with
            // span 3 gives 368, so endYear is startYear + 1 and endJulDay is 3.
            if (new GregorianCalendar().isLeapYear(startYear)) {
                if (endJulDay > 366) {
                    endYear++;
                    endJulDay = (short) (endJulDay - 366);
                }
            } else if (endJulDay > 365) {
                endYear++;
                endJulDay = (short) (endJulDay - 365);
            }
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);

            // Start Hour
            dOut.writeShort(startHour);

            // End Hour
            dOut.writeShort(endHour);

            // Reserved Char(16)
            dOut.writeBytes(Reserved);

            // Minimum Bytes
            if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
                // Only server requests carry the 4-byte minimum, which matches the 64 versus 60
                // DataLength above.
                dOut.writeInt(minimumBytes);
            }

            // The output is buffered, so without this flush the request could stay unsent while
            // readShort waits for a reply.
            dOut.flush();
            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            // A nonzero return code skips the rest of the header, so NoEntries stays 0 and the
            // no-data error below is recorded.
            short RC = input.readShort();

            //Reserved Status Field
            input.readShort();

            if (RC == 0) {
                //Reserved Return Field
                input.readShort();

                //Length of Reply
                input.readInt();

                //Reporting Span
                input.readShort();

                //No Entries Per Return Transmission
                short NoEntriesIn = input.readShort();

                NoEntries = NoEntriesIn;

            }

            int s = 0;
            boolean useEntry = true;

            // Zero entries leaves GotData false, so the message recorded here becomes the returned
            // error page.
            if (NoEntries == 0) {
                CErrors.noHistoryData(Errors, "Telnet");
            }

            if (NoEntries > 0) {
                GotData = true;

                // Header cells for the table report: a date column for span 3, a time column
                // otherwise, then bytes for servers only, then sessions.
                if (ReportType == 0) {
                    ReportPage.append("<br><center><table border=2>");
                    if (ReportSpan == 3) {
                        ReportPage.append("<th><font size=2>" + (String) resourceTable.get("date") + "</small></th>");
                    } else {
                        ReportPage.append("<th><font size=2>" + (String) resourceTable.get("time") + "</small></th>");
                    }

                    if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
                        ReportPage.append("<th><font size=2>" + (String) resourceTable.get("bytes") + "</th>");
                    }

                    ReportPage.append("<th><font size=2>" + (String) resourceTable.get("sessions") + "</th>");
                }

                k = 0;
                printCtr = 0;

                // Read In Reported History Data
                while (NoEntries > 0) {
                    useEntry = true;
                    //Session count
                    int InSessions = input.readInt();

                    int InBytes = 0;
                    float TotInBytes = 0;
                    double dblBytes = 0;

                    // Entries are read in the order received: the session int, then for servers a
                    // byte total sent as an int in IBM format, which IbmToJava converts to a
                    // float; client entries are read as the session int alone.
                    if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
                        // Convert the IBM formatted value read in to a float
                        InBytes = input.readInt();
                        TotInBytes = IbmToJava.convertHex(InBytes);
                        dblBytes = TotInBytes;
                    }

                    String TimeToPrint = " ";
                    if (ReportSpan == 3) {
                        String[] Dates = null;
                        Dates = new String[3];
                        // Entry k is dated startJulDay + k, so the third entry of a week report is
                        // converted from startJulDay + 2 into day, month and year strings.
                        CFunctions.getReverseJulian((startJulDay + k), startYear, Dates);
                        String DayOut = Dates[0];
                        String MonthOut = Dates[1];
                        String YearOut = Dates[2];

                        TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
                        TimeToPrint = TimeToGraph;
                    }

                    if (ReportSpan == 2) {
                        // Hour labels wrap past midnight, e.g. startHour 22 with k = 3 gives 25,
                        // shown as hour 1.
                        int GraphHour = startHour + k;
                        if (GraphHour > 23) {
                            GraphHour = GraphHour - 24;
                        }
                        TimeToGraph = Integer.toString(GraphHour);
                        Object[] msgArgs = {(String) resourceTable.get("hour"), TimeToGraph};
                        TimeToPrint = MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs);
                    }

                    k++;

                    // The pattern has no grouping separator, so byte values never contain commas
                    // that would split the comma-separated series.
                    DecimalFormat NoCommas = new DecimalFormat("###########0");

                    if (useEntry) {
                        printCtr++;
                        // The first used entry starts each string and later ones add a comma
                        // first, e.g. session counts 4, 7 and 2 build "4,7,2"; DataType 1 graphs
                        // sessions, any other value graphs bytes.
                        if (printCtr == 1) {
                            if (DataType == 1) {
                                TelnetCount[0] = Integer.toString(InSessions);
                            } else {
                                TelnetCount[0] = NoCommas.format(dblBytes);
                            }

                        } else {
                            if (DataType == 1) {
                                TelnetCount[0] = TelnetCount[0] + "," + InSessions;
                            } else {
                                TelnetCount[0] = TelnetCount[0] + "," + (NoCommas.format(dblBytes));
                            }
                        }
                        if (printCtr == 1) {
                            TelnetLegend = TelnetLegend + TimeToGraph;
                        } else {
                            TelnetLegend = TelnetLegend + "," + TimeToGraph;
                        }
                        FTime[k - 1] = TimeToGraph;

                        // Table rows are built only for report type 0; the series and legend
                        // strings are built for every entry either way.
                        if (ReportType == 0) {
                            ReportPage.append("<tr><td align=right><font size=2>" + TimeToPrint);
                            if (clientOrServer.compareTo("Server") == 0) {
                                ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(dblBytes) + "</td>");
                            }
                            ReportPage.append("</td><td align=right><font size=2>" + numberFormatter.format(InSessions) + "</td></tr>");
                        }
                    }
                    // The count from the reply header drives the loop, so exactly that many
                    // entries are read from the stream.
                    NoEntries--;
                    ReportPage.append("</tr>");

                }
            }

            // End Session with Given Host Computer
            ReportPage.append("</table>");
            // The normal path closes the streams here; the finally block closes the socket again
            // on every path, and closing an already closed Socket has no effect.
            input.close();
            echoSocket.close();

        } catch (UnknownHostException e) {
            // Connection failures fill Errors instead of propagating, and the method still goes on
            // to build a page.
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        } catch (IOException e) {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
        } finally {
            if (echoSocket != null) {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }

        // The title is built after the socket work, so it is produced whether or not data arrived.
        String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);

        Object[] msgArgs = {title, Decode.decodeURL(hostName, encoding), hostToDo};
        title = MessageFormat.format((String) resourceTable.get("customTitle1"), msgArgs);

        if (ReportSpan == 3) {
            // For a week report TimeToGraph holds the last entry's date, so the title runs from
            // the start date to that date; if no entry was read it is still " ".
            title = title + " " + startDate + " - " + TimeToGraph;
        }

        if (ReportSpan == 2) {
            // Hourly titles use the customTitle2 pattern, with the end shown as the text
            // formatEndHour builds from the start hour, day and year.
            String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
            Object[] msgArgs2 = {title, startDate, Integer.toString(startHour), endString};
            title = MessageFormat.format((String) resourceTable.get("customTitle2"), msgArgs2);
        }

        // Span 1 titles add only the start hour, formatted with the locale's number format.
        if (ReportSpan == 1) {
            Object[] msgArgs2 = {(String) resourceTable.get("hour"), numberFormatter.format(startHour)};
            title = title + " " + startDate + " - " + MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs2);
        }

        if (GotData && ReportType == 0) {
            page.append(ReportPage);
        }

        // The graph labels its axis and report id by DataType: sessions for 1, bytes otherwise.
        if (GotData && ReportType == 1) {
            String YLabel = (String) resourceTable.get("bytes");
            String RLabel = "3.2.TotalTelnetBytes";
            if (DataType == 1) {
                YLabel = (String) resourceTable.get("sessions");
                RLabel = "3.2.TotalTelnetSessions";
            }
            String Logo = GFunctions.getLogo(RLabel, (String) resourceTable.get("totalTelnet") + " / " + YLabel, session);
            page.append(Logo);
            String DefaultHeight = "300";
            String DefaultWidth = "700";
            String DefaultType = "Bar";
            String DefaultFormat = "No";

            // The default graph size, type and format are stored in the session and also passed
            // directly to the graph call.
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);

            String[] SeriesNames = new String[1];
            SeriesNames[0] = YLabel;

            StringBuffer Page1 = new StringBuffer();
            // Passes the legend and the one-element series built in the loop, so each
            // comma-separated value lines up with the label at the same position.
            Page1 = GFunctions.getMultSeriesFlip(RLabel, numDataPoints, TelnetLegend, title,
                    YLabel, SeriesNames, TelnetCount,
                    session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);

            page.append("<center>" + Page1 + "</center>");
        }

        // With no data the page is replaced by an error built from Errors, whether the cause was a
        // connection failure, a nonzero return code or zero entries.
        if (!GotData) {
            String messageType = "1";
            String ErrorMsg = Errors[0];
            String ErrorDetail = Errors[1];
            String HyperlinkNo = "592";
            page = CErrors.formatError(ErrorMsg, ErrorDetail, HyperlinkNo, company);
            // The leading "1" marks the returned buffer as a message page rather than a report.
            page = page.insert(0, messageType);
        }

        return page;
    }

}
