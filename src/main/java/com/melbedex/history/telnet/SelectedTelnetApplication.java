/*
 * Fetches Telnet history for one application from a remote host over a socket and returns it as an
 * HTML table page, a graph page or an error page. The host address, port, company and encoding are
 * read from the session. A fixed-layout binary request is written, then a return code, an entry
 * count and one record per entry are read back. Each record feeds both the HTML rows and the
 * comma-joined series and legend strings that the graph call consumes. The title is built after
 * the socket work, and a missing-data or connection failure replaces the whole page with an error
 * page.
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

/**
 * Holds only static state, so every call shares one resource table and one locale.
 */
public class SelectedTelnetApplication {
    /**
     * Filled through the bundle on the next line; static initializers run top to bottom, so this
     * must be declared first.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.telnet.Telnet");
    private static Locale locale = utilityLocaleBundle.getLocale();

    /**
     * The session must already hold "<hostName>-HostAddress", "<hostName>-Port", "Company" and
     * "encoding", because getAttribute returns null for a missing name and the toString calls
     * below would then throw.
     */
    public static StringBuffer getTelnetForApplication(String hostName, short startDay, short startJulDay, int startMonth, short startYear, short startHour, short endHour, String ApplicationToGet, String clientOrServer, short ReportType, short ReportSpan, String ReportName, int DataType, HttpSession session, int numDataPoints) {
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

        //Load in the config parms
        String hostNameHT = hostName + "-HostAddress";

        // hostName is only a key prefix, e.g. "hostA" looks up "hostA-HostAddress".
        String hostToDo = session.getAttribute(hostNameHT).toString();

        String portNameHT = hostName + "-Port";

        String portToDo = session.getAttribute(portNameHT).toString();

        // The port must fit in a short, so a value above 32767 throws NumberFormatException, which
        // the try block below does not cover.
        short PortIn = Short.parseShort(portToDo);
        String company = session.getAttribute("Company").toString();
        String encoding = session.getAttribute("encoding").toString();
        // One element only, because the graph is drawn with a single series.
        String[] TelnetCount = new String[1];
        // Indexed by entry position k - 1, so this size bounds how many entries it can hold.
        String[] FTime = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        int printCtr = 0;
        String TimeToGraph = " ";
        String title = (String) resourceTable.get("selectedTelnetApplicationTitle");
        StringBuffer ReportPage = new StringBuffer();
        String TelnetLegend = new String();
        StringBuffer page = new StringBuffer();
        // Filled by the CErrors helpers as two parts that are passed to formatError at the end.
        String[] Errors = new String[2];
        int k = 0;
        int NumFTime = 0;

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

            //Set up the headers for the data passing &
            //Protocol Codes
            int PCode1 = 0xfe, PCode2 = 0xfe, PCode3 = 0x03, PCode4 = 0x11;
            // Any value other than "Client" keeps the default code.
            short CommandCode = 0x74; //dec 116
            if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0) {
                CommandCode = (short) 0x84; //dec 132
            }

            // writeBytes emits one byte per character, so these strings must stay exactly 8, 8 and
            // 16 characters to keep the later fields at their fixed offsets.
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            // Equals the full request size: 60 header bytes plus 8 application-name bytes gives
            // 68.
            short DataLength = 0x0044; //dec 68

            //Write this out to the data stream
            //Write out our header info
            //Four-byte Header ID
            dOut.write(0x0); //byte 1
            dOut.write(0x0); //byte 2
            dOut.write(0x0); //byte 3
            dOut.write(0x0); //byte 4
            //Port
            dOut.writeShort(PortIn); //bytes 5,6
            //Data Length
            dOut.writeShort(DataLength); //bytes 7,8
            //Protocol Code
            dOut.write(PCode1); //byte 9
            dOut.write(PCode2); //byte 10
            dOut.write(PCode3); //byte 11
            dOut.write(PCode4); //byte 12
            //Command code
            dOut.writeShort(CommandCode); //bytes 13,14
            //UserID
            dOut.writeBytes(UserID); //bytes 15-22
            //Password
            dOut.writeBytes(Password); //bytes 23-30
            //Report Span
            dOut.writeShort(ReportSpan); //bytes 31,32
            //Begin Year
            dOut.writeShort(startYear); //bytes 33,34
            //Begin Day
            dOut.writeShort(startJulDay); // bytes 35,36
            // Span 3 ends six days after the start. Other spans roll an end hour past 23 into the
            // next day, e.g. endHour 26 becomes 2 on startJulDay + 1.
            short endJulDay = startJulDay;
            int endTmp = 0;
            if (ReportSpan == 3) {
                endTmp = startJulDay + 6;
                endJulDay = (short) endTmp;
            } else if (endHour > 23) {
                endTmp = endHour - 24;
                endHour = (short) endTmp;
                endJulDay = (short) (endJulDay + 1);
            }
            short endYear = startYear;
            GregorianCalendar gc = new GregorianCalendar();
            // Wraps the end day into the next year, e.g. span 3 from day 362 of a non-leap year
            // gives 368, so end year + 1 and day 3.
            if (gc.isLeapYear(startYear)) { //is a leap year
                if (endJulDay > 366) {
                    endYear = (short) (endYear + 1);
                    endTmp = endJulDay - 366;
                    endJulDay = (short) endTmp;
                }
            } else {
                if (endJulDay > 365) {
                    endYear = (short) (endYear + 1);
                    endTmp = endJulDay - 365;
                    endJulDay = (short) endTmp;
                }
            }
            //End Year
            dOut.writeShort(endYear); //bytes 37,38
            //End Day
            dOut.writeShort(endJulDay); //bytes 39,40
            //Begin Hour
            dOut.writeShort(startHour); //bytes 41,42
            //End Hour
            dOut.writeShort(endHour); //bytes 43,44
            //Reserved
            dOut.writeBytes(Reserved); //bytes 45,60
            //Data
            //Application name, padded to 8 EBCDIC characters
            int CmdOut = 0;
            // Always writes exactly 8 bytes: longer names are cut to their first 8 characters and
            // shorter ones are padded with EBCDIC spaces.
            for (int t = 0; t < 8; t++) {
                if (ApplicationToGet.length() > t) {
                    CmdOut = Decode.createEBCDIC(ApplicationToGet.substring(t, t + 1));
                } else {
                    CmdOut = Decode.createEBCDIC(" ");
                }
                dOut.write(CmdOut); //Application To Get
            }


            // The output is buffered, so without this flush the request could stay in the buffer
            // while the read below waits for a reply.
            dOut.flush();

            DataInputStream input = new DataInputStream(echoSocket.getInputStream());

            //Get the return code
            short RC = input.readShort();

            input.readShort();
            if (RC == 0) {
                RC = input.readShort();
                int Remark = input.readInt();
                int ReportServed = input.readShort();
                short NoEntriesIn = input.readShort();
                NoEntries = NoEntriesIn;
            }

            int s = 0;

            boolean useEntry = true;
            // A nonzero return code leaves NoEntries at 0, so it ends here too and GotData stays
            // false.
            if (NoEntries == 0) {
                CErrors.noHistoryData(Errors, "Telnet");
            }

            if (NoEntries > 0) {
                GotData = true;
                //table it - if html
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
                // Each record is a sessions int followed, for "Server" only, by a raw bytes int
                // converted through IbmToJava.convertHex. For "Client" dblBytes stays 0.
                while (NoEntries > 0) {
                    useEntry = true;
                    int InSessions = input.readInt();
                    double dblBytes = 0;
                    if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) { //server info
                        int InBytes = input.readInt();
                        float TotInBytes = IbmToJava.convertHex(InBytes);
                        dblBytes = TotInBytes;
                    }

                    String TimeToPrint = " ";
                    // The label comes from the entry position k. Span 3 turns startJulDay + k into
                    // a local short date. Other spans keep the previous label, or " " at first.
                    if (ReportSpan == 3) {
                        String[] Dates = null;
                        Dates = new String[3];
                        CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
                        String DayOut = Dates[0];
                        String MonthOut = Dates[1];
                        String YearOut = Dates[2];
                        TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
                        TimeToPrint = TimeToGraph;
                    }
                    if (ReportSpan == 2) {
                        // Hours wrap past midnight, e.g. startHour 22 at k = 3 gives 25, shown as
                        // 1.
                        int GraphHour = startHour + k;
                        if (GraphHour > 23) {
                            GraphHour = GraphHour - 24;
                        }
                        TimeToGraph = Integer.toString(GraphHour);
                        Object[] msgArgs = {(String) resourceTable.get("hour"), TimeToGraph};
                        TimeToPrint = java.text.MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs);
                    }
                    k++;
                    // No grouping and no decimals, so 1234.6 bytes becomes "1235" for the graph
                    // data, whose series is split on commas.
                    DecimalFormat NoCommas = new DecimalFormat("###########0");
                    if (useEntry) {
                        //build things
                        printCtr++;
                        // Builds the series as a comma-joined string, e.g. sessions 5, 7, 3 give
                        // "5,7,3". DataType 2 switches the series to bytes.
                        if (printCtr == 1) {
                            if (DataType == 2) {
                                TelnetCount[0] = NoCommas.format(dblBytes);
                            } else {
                                TelnetCount[0] = Integer.toString(InSessions);
                            }
                        } else {
                            if (DataType == 2) {
                                TelnetCount[0] += "," + NoCommas.format(dblBytes);
                            } else {
                                TelnetCount[0] += "," + Integer.toString(InSessions);
                            }
                        }
                        // The legend is built in step with the series, one label per value.
                        if (printCtr == 1) {
                            TelnetLegend = TimeToGraph;
                        } else {
                            TelnetLegend += "," + TimeToGraph;
                        }
                        FTime[k - 1] = TimeToGraph;
                        if (ReportType == 0) { //output table row if html (already done table)
                            ReportPage.append("<tr><td align=right><font size=2>" + TimeToPrint);
                            if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) { //server
                                ReportPage.append("</td><td align=right><font size=2>" + numberFormatter.format(dblBytes) + "</td>");
                            }
                            ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(InSessions) + "</td></tr>");
                        }
                    }

                    NoEntries--;
                    ReportPage.append("</tr>");
                }

            }
            // Appended whatever ReportType is, but ReportPage is only used for HTML output.
            ReportPage.append("</table>");

            // The finally block closes the socket again, which has no effect on a socket that is
            // already closed.
            input.close();
            echoSocket.close();
        } catch (UnknownHostException e) {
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

        // Built after the socket work because span 3 needs the last date label, giving a title
        // ending in "start - last date".
        String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
        Object[] msgArgs = {title, ApplicationToGet, Decode.decodeURL(hostName, encoding), hostToDo};
        title = java.text.MessageFormat.format((String) resourceTable.get("customTitle3"), msgArgs);
        if (ReportSpan == 3) {
            title += " " + startDate + " - " + TimeToGraph;
        }
        if (ReportSpan == 2) {
            // The end hour text for span 2 comes from CFunctions.formatEndHour, from the start
            // hour, day and year.
            String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
            Object[] msgArgs2 = {title, startDate, Integer.toString(startHour), endString};
            title = java.text.MessageFormat.format((String) resourceTable.get("customTitle2"), msgArgs2);
        }
        // Span 1 shows the start date and a single hour label.
        if (ReportSpan == 1) {
            Object[] msgArgs2 = {(String) resourceTable.get("hour"), numberFormatter.format(startHour)};
            title += " " + startDate + " - " + java.text.MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs2);
        }

        if (GotData && ReportType == 0) {
            page.append(ReportPage);
        }
        // ReportType 1 means a graph. The y label and series name switch to bytes when DataType is
        // 2.
        if (GotData && ReportType == 1) {
            String YLabel = (String) resourceTable.get("sessions");
            if (DataType == 2) {
                YLabel = (String) resourceTable.get("bytes");
            }
            String Logo = GFunctions.getLogo("3.2.SelectedTelnetApplication", ApplicationToGet + " / " + YLabel, session);
            page.append(Logo);
            String DefaultHeight = "300";
            String DefaultWidth = "700";
            String DefaultType = "Bar";
            String DefaultFormat = "No";
            // Stores the default graph settings in the session as well as passing them to the
            // graph call directly.
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);
            String[] SeriesNames = new String[1];
            SeriesNames[0] = YLabel;
            StringBuffer Page1 = new StringBuffer();
            //Call the graph package and show the graph
            Page1 = GFunctions.getMultSeriesFlip("3.2.SelectedTelnetApplication", numDataPoints,
                    TelnetLegend, title, YLabel, SeriesNames, TelnetCount, session,
                    DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
            page.append("<center>" + Page1 + "</center>");
        }

        // Runs when there was no data or on a connection error, replacing anything built above.
        // insert(0, 1) puts the text "1" at the start of the error page.
        if (!GotData || gotError) {
            page = CErrors.formatError(Errors[0], Errors[1], "592", company);
            page = page.insert(0, 1);
        }
        return page;

    }

}
