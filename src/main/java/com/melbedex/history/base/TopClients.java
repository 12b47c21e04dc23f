/*
 * Fetches a "top clients" byte-count history from a remote collector over a raw TCP socket and
 * renders it as an HTML table or as a multi-series chart. getTopClientsBytes reads the collector's
 * address and port from the session and writes one binary request. It then reads one block per
 * client: four address bytes followed by a fixed number of byte counts. Those counts become
 * per-client comma lists for the chart and rows for the table. The report title is built from the
 * localized resource table, and any socket failure or an empty result replaces the whole page with
 * a formatted error.
 */
package com.melbedex.history.base;

import com.melbedex.services.protocol.GetDns;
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

public class TopClients {

    /**
     * Resource table handed to the locale bundle and then read by key for every header label,
     * message pattern and title in the report.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle =
            new UtilityLocaleBundle(resourceTable,
            "resources.com.melbedex.history.base.Base");
    /**
     * Captured once when the class is initialized, so every call formats numbers and dates in this
     * same locale regardless of the session.
     */
    private static Locale locale = utilityLocaleBundle.getLocale();

    /**
     * Escapes the five HTML-significant characters one character at a time into a new buffer. Only
     * reverse-resolved host names go through this before being placed in the table. A null input
     * is returned as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * ReportSpan selects the granularity: 3 is day ranges, 2 is hourly and 1 is per minute. It
     * drives the end-date calculation, the time labels, the title and the chart height. ReportType
     * 0 yields a table and 1 a chart; any other value leaves the page empty unless an error is
     * reported. DNS equal to "Name" adds reverse name lookups.
     */
    public static StringBuffer getTopClientsBytes(String hostName, int startDay,
            short startJulDay, int startMonth, short startYear,
            short startHour, short endHour, short numberIn, int ReportType,
            short ReportSpan, HttpSession session, String DNS,
            int numDataPoints) {
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
        // Declarations

        String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
        // Session attributes are keyed by the host name plus a suffix; a missing attribute makes
        // toString throw before any connection is attempted. The port must parse as a short and is
        // reused for the request header, name lookups and error messages.
        String portToDo = session.getAttribute(hostName + "-Port").toString();
        short PortIn = Short.parseShort(portToDo);
        String Company = session.getAttribute("Company").toString();
        String encoding = session.getAttribute("encoding").toString();
        // Clients and ClientBytes are parallel: slot ptr holds a client's label and the
        // comma-separated byte counts for the same client, and both are passed together to the
        // chart builder.
        String ClientBytes[] = new String[250];
        String Clients[] = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        short endJulDay = 0;
        int printCtr = 0;
        // Keeps the last label produced in the data loop; for day ranges the title later uses it
        // as the end date, so it stays a single space when no data was read.
        String TimeToGraph = " ";
        String title = (String) resourceTable.get("topClientsTitle");
        StringBuffer ReportPage = new StringBuffer();
        String XLegend = "";
        StringBuffer page = new StringBuffer();
        int k = 0;
        int NumClients = 0;
        int BackNo = 0;

        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        // On a socket failure the error helpers fill Errors with two strings, and gotError makes
        // the final step replace the page with them.
        boolean gotError = false;
        String[] Errors = new String[2];

        // Make the connection

        try {
            // Name resolution failure lands in the UnknownHostException handler; connect and
            // stream failures land in the IOException handler.
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int PCode1 = 0xfe;
            int PCode2 = 0xfe;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            short CommandCode = 0x32;
            String UserID = "        ";
            String Password = "12345678";
            String Reserved = "1234567890123456"; //16 bytes

            short DataLength = 62;

            // first write the 6 bytes of Address Field and Port Num
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.writeShort(PortIn);

            // now get started with the Proprietary Header

            dOut.writeShort(DataLength);
            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(CommandCode);
            // writeBytes emits one byte per character, so each eight-character field occupies
            // exactly eight bytes on the wire.
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeShort(ReportSpan);
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);

            // Calculate endJulDay if ReportSpan = 3 (day range)
            endJulDay = startJulDay;
            // A day range covers seven days, so the end day is the start plus six, wrapped by the
            // year length. Example: start day 362 in a non-leap year gives 368, which exceeds 365
            // and becomes day 3.
            if (ReportSpan == 3) {
                int endTmp = startJulDay + 6;
                int yearLen = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
                if (endTmp > yearLen) {
                    endTmp = endTmp - yearLen;
                }
                endJulDay = (short) endTmp;
            }
            short endYear = startYear;
            // A wrapped end day is smaller than the start day, which is the only case where the
            // end year moves to the next year.
            if (endJulDay < startJulDay) {
                endYear++;
            }
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);

            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);

            dOut.writeShort(numberIn);

            // The output is buffered, so nothing reaches the collector until this flush; reading
            // the reply before it would block.
            dOut.flush();

            // read from the server

            DataInputStream input = new DataInputStream(echoSocket.
                    getInputStream());
            // The reply starts with a return code and a short that is skipped. Only when the code
            // is 0 are a further short and int skipped and the client count and entries-per-client
            // read. Otherwise BackNo stays 0, and the no-history error follows.
            short RC = input.readShort();
            input.readShort();
            if (RC == 0) {
                input.readShort();
                input.readInt();
                short BackNoIn = input.readShort();
                BackNo = BackNoIn;
                short NoEntriesIn = input.readShort();
                NoEntries = NoEntriesIn;
            }
            int Entries = 0;

            // Process data if BackNo > 0
            if (BackNo > 0) {
                // Get refresh address and loopback options
                String WantUDP, WantLoopback;
                // The options helper fills this list; only positions 2 and 3, the loopback and UDP
                // switches, are used here.
                String[] ParmList = new String[4];
                GFunctions.getRefreshAddressOptions(ParmList, session, "3.0.Options");
                WantLoopback = ParmList[2];
                WantUDP = ParmList[3];
                boolean useAddress = true;
                int ptr = 0;
                short numAddresses = 1;
                // One-element arrays because GetDns.getName takes the four address octets and
                // returns the host name through arrays, here one address at a time.
                int[] AField_1 = new int[1];
                int[] AField_2 = new int[1];
                int[] AField_3 = new int[1];
                int[] AField_4 = new int[1];
                String[] HostNames = new String[1];
                String nameToDo = null;

                // create header row for html page
                if (ReportType == 0) {

                    // The header columns are address, optional name, date or time, and bytes,
                    // matching the cell order of each data row appended in the loop below.
                    ReportPage.append("<br><center><table cellspacing=0 cellpadding=3 border=2>");
                    ReportPage.append("<th><small>" + (String) resourceTable.get("address") + "</small></th>");
                    if (utilityLocaleBundle.compareTo(DNS, "Name") == 0) {
                        ReportPage.append("<th><small>" + (String) resourceTable.get("name") + "</small></th>");
                    }
                    if (ReportSpan == 3) {
                        ReportPage.append("<th><small>" + (String) resourceTable.get("date") + "</small></th>");
                    } else {
                        ReportPage.append("<th><small>" + (String) resourceTable.get("time") + "</small></th>");
                    }
                    ReportPage.append("<th><small>" + (String) resourceTable.get("numberOfBytes") + "</small></th>");

                }
                ptr = 0;
                // Each iteration consumes one client block from the stream. The per-client
                // counters are reset here because k drives the time labels and printCtr decides
                // whether a value starts or extends the comma list.
                while (BackNo > 0) {
                    Entries = NoEntries;
                    k = 0;
                    printCtr = 0;
                    useAddress = true;
                    // Octets are read unsigned so that values above 127 print correctly in the
                    // dotted address.
                    int AIn1 = input.readUnsignedByte();
                    int AIn2 = input.readUnsignedByte();
                    int AIn3 = input.readUnsignedByte();
                    int AIn4 = input.readUnsignedByte();
                    String AddressIn = AIn1 + "." + AIn2 + "."
                            + AIn3 + "." + AIn4;

                    // test if this is loopback or UDP - if so, the data is read but not used
                    // if UDP and Wantudp is off, don't write data out
                    if (utilityLocaleBundle.compareTo(WantUDP, "off") == 0) {
                        if (utilityLocaleBundle.compareTo(AddressIn, "255.255.255.255") == 0) {
                            useAddress = false;
                        }
                    }
                    // if Loopback and Wantloopback is off, don't write data out
                    if (utilityLocaleBundle.compareTo(WantLoopback, "off") == 0) {
                        if (utilityLocaleBundle.compareTo(AddressIn, "127.0.0.1") == 0) {
                            useAddress = false;
                        }
                    }

                    // Check if we are using names; if not, add dot address to
                    // Clients array
                    if ((utilityLocaleBundle.compareTo(DNS, "Name") != 0) && (useAddress)) {
                        // With names enabled, this slot is filled later from the reverse lookup
                        // instead.
                        Clients[ptr] = AddressIn;
                    }
                    // All NoEntries counts are read even for a suppressed address, because
                    // skipping them would misalign the next client's address bytes in the stream.
                    while (Entries > 0) {
                        int InBytes = input.readInt();
                        // The raw int is converted by IbmToJava.convertHex into a float, which is
                        // widened to double for formatting; NoCommas prints it with no grouping
                        // separators so commas can delimit the chart list.
                        float TotInBytes = IbmToJava.convertHex(InBytes);
                        double dblBytes = (double) TotInBytes;
                        DecimalFormat NoCommas = new DecimalFormat("###########0");
                        String TimeToPrint = " ";
                        // first produce the time to graph; calculate differently
                        // for day ranges, hourly data and minute data
                        if (ReportSpan == 3 && useAddress) {
                            String[] Dates = null; //3 elements
                            Dates = new String[3];
                            // The k-th entry is day startJulDay + k, converted back to day, month
                            // and year strings for the localized short date.
                            CFunctions.getReverseJulian(startJulDay + k,
                                    startYear, Dates);
                            String DayOut = Dates[0];
                            String MonthOut = Dates[1];
                            String YearOut = Dates[2];
                            TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut,
                                    YearOut, locale);
                            TimeToPrint = TimeToGraph;
                        }
                        if (ReportSpan == 2 && useAddress) {
                            // Hourly entries can run past midnight. Example: start hour 22 and k =
                            // 3 gives 25, printed as hour 1.
                            int GraphHour = startHour + k;
                            if (GraphHour > 23) {
                                GraphHour = GraphHour - 24;
                            }
                            TimeToGraph = numberFormatter.format(GraphHour);
                            Object[] msgArgs = {(String) resourceTable.get("hour"),
                                TimeToGraph};
                            TimeToPrint = MessageFormat.format(
                                    (String) resourceTable.get("timeLabel"),
                                    msgArgs);
                        }
                        if (ReportSpan == 1 && useAddress) {
                            // Minute entries are labelled by their offset k from the start of the
                            // hour.
                            TimeToGraph = numberFormatter.format(k);
                            Object[] msgArgs = {(String) resourceTable.get("minute"),
                                TimeToGraph};
                            TimeToPrint = MessageFormat.format(
                                    (String) resourceTable.get("timeLabel"),
                                    msgArgs);
                        }
                        Entries--;
                        k++;
                        if (useAddress) {
                            printCtr++;
                            // The first used value starts the list and later values are appended.
                            // Example: counts 10, 20 and 30 give "10,20,30".
                            if (printCtr == 1) {
                                ClientBytes[ptr] = NoCommas.format(dblBytes);
                            } else {
                                ClientBytes[ptr] = ClientBytes[ptr] + "," + NoCommas.format(dblBytes);
                            }

                            // Produce XLegend
                            if (NumClients == 0) {
                                if (printCtr == 1) {
                                    XLegend = TimeToGraph;
                                } else {
                                    // if minute data, only print every 3rd time
                                    if (ReportSpan == 1) {
                                        // k has already been incremented, so the label appears
                                        // when the next index is a multiple of 3. Example: minutes
                                        // 0 to 5 give "0,.,2,.,.,5".
                                        if ((k % 3) == 0) {
                                            XLegend = XLegend + "," + TimeToGraph;
                                        } else {
                                            XLegend = XLegend + ",.";
                                        }
                                    } else {
                                        XLegend = XLegend + "," + TimeToGraph;
                                    }
                                }
                            } //end NumClients

                            // reverse map address to word long string if requested
                            if (utilityLocaleBundle.compareTo(DNS, "Name") == 0) {
                                AField_1[0] = AIn1;
                                AField_2[0] = AIn2;
                                AField_3[0] = AIn3;
                                AField_4[0] = AIn4;
                                // The lookup is sent to the same collector host and port, once per
                                // entry of the client.
                                GetDns.getName(hostToDo, PortIn, numAddresses, AField_1,
                                        AField_2, AField_3, AField_4, HostNames);
                                nameToDo = HostNames[0];
                                if (useAddress) {
                                    Clients[ptr] = nameToDo;
                                }
                            }
                            // Produce HTML page with data if tabular requested
                            if (ReportType == 0) {
                                // The address, time and byte cells are written per entry, so the
                                // table has one row per entry rather than one per client.
                                ReportPage.append("<tr><td><small>" + AddressIn + "</small></td>");
                                if (utilityLocaleBundle.compareTo(DNS, "Name") == 0) {
                                    ReportPage.append("<td align=right><small>" + escapeHtml(nameToDo) + "</small></td>");
                                }
                                ReportPage.append("<td align=right><small>" + TimeToPrint + "</small></td>");
                                ReportPage.append("<td align=right><small>" + numberFormatter.format(dblBytes) + "</small></td></tr>");
                            }
                        } // use address
                    } // byte loop

                    BackNo--;
                    // ptr advances only for used addresses. A suppressed address leaves ptr
                    // unchanged, so the next client overwrites its slot and the arrays stay dense
                    // up to NumClients.
                    if (useAddress) {
                        NumClients++;
                        ptr = NumClients;
                        ReportPage.append("</tr>");
                    }
                } // Client loop

            } // backno > 0
            ReportPage.append("</table>");
            // Closing the input stream also closes the socket; the explicit close and the one in
            // finally are then harmless repeats.
            input.close();
            echoSocket.close();
        } // end of try block and start of catches
        catch (UnknownHostException e) {
            // Both handlers only record the error, so the title and page steps below still run,
            // and the error page then replaces any output.
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;

        } catch (IOException e) {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
        } finally {
            // Ensures the socket is released when an exception skips the normal close; a failure
            // while closing is ignored.
            if (echoSocket != null) {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }
        // Format Title
        Object[] msgArgs = {title, Decode.decodeURL(hostName, encoding), hostToDo};
        // The base title combines the localized report name, the decoded host name and the
        // resolved address through the customTitle1 pattern.
        title = MessageFormat.format((String) resourceTable.get("customTitle1"), msgArgs);
        // For day ranges the title runs from the requested start date to the last date label
        // produced while reading.
        if (ReportSpan == 3) {
            title = title + " "
                    + Localizer.getCustomLocalShortDate(startMonth, startDay, startYear,
                    locale) + " - "
                    + TimeToGraph;
        }
        if (ReportSpan == 2) {
            // For hourly data the end hour text comes from CFunctions.formatEndHour, and the
            // customTitle2 pattern places the base title, start date, start hour and end hour.
            String endString = CFunctions.formatEndHour(startHour, startJulDay,
                    startYear);

            String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay,
                    startYear, locale);
            msgArgs = new Object[]{title, startDate, Integer.toString(startHour),
                endString};
            title = MessageFormat.format((String) resourceTable.get("customTitle2"),
                    msgArgs);
        }
        // For minute data the title shows the start date and the single hour being reported.
        if (ReportSpan == 1) {
            msgArgs = new Object[]{(String) resourceTable.get("hour"),
                numberFormatter.format(startHour)};
            title = title + " "
                    + Localizer.getCustomLocalShortDate(startMonth, startDay, startYear,
                    locale)
                    + " - "
                    + MessageFormat.format((String) resourceTable.get("timeLabel"),
                    msgArgs);
        }
        // build page if we have data and we want a tabular report type
        if (NumClients > 0 && ReportType == 0) {

            // The table is used only when at least one client survived the loopback and UDP
            // filters.
            page.append((Object) ReportPage);
        }
        // build chart if we have data and we want a chart report type
        if (NumClients > 0 && ReportType == 1) {
            String DefaultHeight = "300";
            String DefaultFormat = "No";
            String DefaultWidth = "700";
            String DefaultType = "Bar";
            StringBuffer Page1 = new StringBuffer();

            // More than four series switch the chart format flag and enlarge the chart, and hourly
            // data gets the tallest size.
            if (NumClients > 4) {
                DefaultFormat = "yes";
                DefaultHeight = "340";
                if (ReportSpan == 2) {
                    DefaultHeight = "500";
                }
            }


            // set these in the session object
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);


            // The chart receives the legend, the parallel name and byte arrays, the chart settings
            // and the client count, which bounds how many array slots are read.
            Page1 = GFunctions.getMultSeriesFlip("3.0.TopClients", numDataPoints,
                    XLegend, title,
                    (String) resourceTable.get("noOfBytes"), Clients,
                    ClientBytes, session,
                    DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, NumClients);


            String Logo = GFunctions.getLogo("3.0.TopClients",
                    (String) resourceTable.get("topClientsBytes"),
                    session);
            page.append("<br>" + Logo + "<center>" + Page1 + "</center>");

        }

        // Report Error if no History
        if (!gotError && NumClients == 0) {
            // A successful reply with no usable clients still produces an error page, using the
            // no-history message.
            CErrors.noHistoryData(Errors, "History");
            gotError = true;
        }
        if (gotError) {
            // Any recorded error discards the table or chart and returns only the formatted error
            // page.
            page = CErrors.formatError(Errors[0], Errors[1], "592", Company);
        }

        // The returned buffer holds either the table, the logo and chart, the error page, or
        // nothing when ReportType is neither 0 nor 1 and no error occurred.
        return page;
    }
}
