/*
 * Builds an HTML page of the top failing FTP users by sending one fixed-layout binary request over
 * a socket to the host and port stored in the session, then reading back a block of per-interval
 * counts for each address. The reply is turned into address labels plus one comma-joined value
 * string per address. These either fill an HTML table (ReportType 0) or are passed to GFunctions
 * for a graph (ReportType 1), which also stores graph settings in the session. Labels come from a
 * static resource table shared by every call. A failed connection or an empty reply swaps the
 * whole page for a formatted error.
 */
package com.melbedex.history.ftp;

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

////////////////////////////////////////////////////////////////////////////////////////
//
// This class builds the top failing user's data for output on the screen
// or graphically.
//

public class TopFailingUsersInfo {

    // Choose the resource file for the locale
    private static Hashtable resourceTable = new Hashtable();
    /**
     * Built once when the class loads; it fills resourceTable with the strings for the chosen
     * locale, and that locale is then read once into the static field below.
     */
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,
                                             "resources.com.melbedex.history.ftp.Ftp");
    private static Locale locale = utilityLocaleBundle.getLocale();



    //*************************************************************************//
    //**** Requests the data, processes it and returns the report page     ****//
    //*************************************************************************//
    public static StringBuffer getTopFTPFailingUsers(String hostName, short startDay,
                                                     short startJulDay, int startMonth, short startYear,
                                                     short startHour, short endHour,
                                                     String clientOrServer, short numberIn,
                                                     boolean IncludeUserAbort, short ReportType,
                                                     short ReportSpan, String ReportName,
                                                     HttpSession session, String DNS,
                                                     int numDataPoints) {
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
        // The session must already hold "<hostName>-HostAddress", "<hostName>-Port", "Company" and
        // "encoding". A missing attribute makes toString throw NullPointerException, and a port
        // that does not fit a short makes parseShort throw NumberFormatException.
        String hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
        String portToDo = session.getAttribute(hostName+"-Port").toString();
        short PortIn = Short.parseShort(portToDo);
        String company = session.getAttribute("Company").toString();
        String encoding = session.getAttribute("encoding").toString();

        short CommandCode;
        // FTPCount and Addresses are parallel arrays indexed by NumAddresses, so their 250 slots
        // cap how many addresses the read loop will take.
        String FTPCount[] = new String[250];
        String Addresses[] = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        int printCtr = 0;
        // Holds the label of the most recent entry read; after the loop the weekly title uses it
        // as the end date.
        String TimeToGraph = " ";
        String title = (String)resourceTable.get("topFailingUsersInfoTitle");

        StringBuffer ReportPage = new StringBuffer();
        // Errors[0] and Errors[1] are filled by the CErrors helpers and later handed to
        // formatError.
        String Errors[] = new String[2];
        String AddressLegend = ""; //Variable to hold x axis labels for graphghing
        StringBuffer page = new StringBuffer();
        int k = 0;
        int NumAddresses = 0;

        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean gotError = false;
        boolean GotData = false;
        //Get the data from the history appliance
        try {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            new DataInputStream(rawIn);
            //Create and send the packet to the datagenerator

            int PCode1 = 254;
            int PCode2 = 254;
            int PCode3 = 3;
            int PCode4 = 17;
            // Command code 88 is sent by default, and 104 when clientOrServer compares equal to
            // "Client".
            CommandCode = 88;
            if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0) {
                CommandCode = 104;
            }
            // Each of these fixed fields goes out through writeBytes, which writes only the low
            // byte of each char, so the eight-character strings take eight bytes each.
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            short DataLength = 66; //Total packet length in bytes
            // The header is four zero bytes followed by the port and the packet length as
            // big-endian shorts, then four single code bytes and the command short.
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

            // The end day defaults to the start day. A weekly span (ReportSpan 3) ends six days
            // later; otherwise an end hour past 23 wraps into the next day, so endHour 26 becomes
            // 2 with endJulDay + 1.
            short endJulDay = startJulDay;
            if (ReportSpan == 3) {
                endJulDay = (short)(startJulDay + 6);
            }
            else if (endHour > 23) {
                endHour = (short) (endHour - 24);
                endJulDay++;
            }
            short endYear = startYear;
            GregorianCalendar endDay = new GregorianCalendar();
            // The year rollover uses the leap status of startYear. For example, startJulDay 362 in
            // a weekly span gives 368, which in a non-leap year becomes day 3 of endYear + 1.
            if (endDay.isLeapYear(startYear)) {

                if (endJulDay > 366) {
                    endYear++;
                    endJulDay = (short)(endJulDay - 366);
                }
            }
            else {
                if (endJulDay > 365) {
                    endYear++;
                    endJulDay = (short)(endJulDay - 365);
                }
            }

            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            dOut.writeShort(numberIn);
            // The abort flag is sent as 2 when user aborts are included, otherwise 1.
            short UserAbort = 1;
            if (IncludeUserAbort) {
                UserAbort = 2;
            }

            dOut.writeShort(UserAbort);
            // The data type stays 1 for "Top Failing Users - All Sessions" or any other report
            // name, and only the Bytes and Data Sessions names switch it.
            short DataType = 1; //Sessions Data
            if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Users - Bytes") == 0) {
                DataType = 2; //Byte Data
            }
            if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - Data Sessions") == 0) {
                DataType = 3; //Data Session Data
            }
            dOut.writeShort(DataType);
            // The BufferedOutputStream holds the packet until flushed; without this flush the host
            // would never receive the request and the reads below would block.
            dOut.flush();
            //- read the reply from the datagenerator
            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            // The reply starts with a return code and a skipped short. Only when the code is 0
            // does the reader skip one more short and an int, then read the address count (BackNo)
            // and the entries per address. A nonzero code leaves BackNo at 0 and reads nothing
            // more.
            short RC = input.readShort();
            input.readShort();
            int BackNo = 0;
            if (RC == 0) {
                input.readShort();
                input.readInt();

                short BackNoIn = input.readShort();
                BackNo = BackNoIn;
                short NoEntriesIn = input.readShort();
                NoEntries = NoEntriesIn;
            }
            // With no addresses, the error text is stored here and GotData stays false, so the
            // error page replaces the report at the end.
            if (BackNo == 0) {
                CErrors.noHistoryData(Errors, "FTP");
            }
            int InSessions, InBytes;
            int Entries;
            int AIn1, AIn2, AIn3, AIn4;
            float TotInBytes;
            double dblBytes;
            String AddressToDo = "";
            int s = 0;
            // GetDns.getName takes parallel arrays plus a count, so one-element arrays and a count
            // of 1 resolve one address per call, and the name comes back in HostNames[0].
            short numAddresses = 1;
            int AField1[] = new int[1];
            int AField2[] = new int[1];
            int AField3[] = new int[1];
            int AField4[] = new int[1];
            String HostNames[] = new String[1];
            if ((BackNo > 0)) {
                GotData = true;
                // Table headers are written only for table output: name/address, then date for
                // weekly spans or time otherwise, then a value column picked by ReportName.
                if (ReportType == 0) {
                    //This is a report for tables else this section is ignored
                    ReportPage.append("<br><center><table border=2>");
                    ReportPage.append("<th><font size=2>" + (String)resourceTable.get("nameAddress") + "</th>");
                    if (ReportSpan == 3) {
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("date") + "</small></th>");
                    }
                    else {
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("time") + "</small></th>");
                    }
                    if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - Bytes") == 0) {
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("bytes") + "</th>");
                        }
                    if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - Data Sessions") == 0) {
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("dataSessions") + "</th>");
                    }
                    if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - All Sessions") == 0) {
                        ReportPage.append("<th><font size=2>" + (String)resourceTable.get("allSessions") + "</th>");
                    }
                }
                // Each pass reads one address record: four unsigned address bytes, then NoEntries
                // pairs of ints. It stops after 250 addresses even if BackNo is larger.
                while ((BackNo > 0) && (NumAddresses < Addresses.length)) {
                    Entries = NoEntries;
                    k = 0;
                    printCtr = 0;
                    s = 0;
                    AddressToDo = "";
                    AIn1 = input.readUnsignedByte();
                    AIn2 = input.readUnsignedByte();
                    AIn3 = input.readUnsignedByte();
                    AIn4 = input.readUnsignedByte();
                    AddressToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
                    // When DNS is "Name", the dotted address is replaced by the name that GetDns
                    // returns from the same host and port.
                    if (utilityLocaleBundle.compareTo(DNS, "Name") == 0) {
                        AField1[0] = AIn1;
                        AField2[0] = AIn2;
                        AField3[0] = AIn3;
                        AField4[0] = AIn4;
                        GetDns.getName(hostToDo, PortIn, numAddresses, AField1, AField2, AField3, AField4, HostNames);
                        AddressToDo = HostNames[0];
                    }
                    Addresses[NumAddresses] = AddressToDo;
                    boolean useEntry = true;
                    while (Entries > 0) {
                        useEntry = true;
                        // Each entry is a session count and then a byte count; the byte count is
                        // converted by IbmToJava.convertHex to a float and widened to double for
                        // formatting.
                        InSessions = input.readInt();
                        InBytes = input.readInt();
                        TotInBytes = IbmToJava.convertHex(InBytes);
                        dblBytes = TotInBytes;
                        String TimeToPrint = " ";
                        // In weekly spans the k-th entry is labeled with day startJulDay + k,
                        // split by getReverseJulian into day, month and year strings and then
                        // formatted as a localized short date.
                        if (ReportSpan == 3) {
                              String Dates[] = null;
                              Dates = new String[3];
                              CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
                              String DayOut = Dates[0];
                              String MonthOut = Dates[1];
                              String YearOut = Dates[2];
                              TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut,DayOut,YearOut,locale);

                              TimeToPrint = TimeToGraph;
                        }
                        // In hourly spans the label is startHour + k wrapped past 23, so startHour
                        // 22 with k = 3 gives hour 1. Other spans leave the label as a single
                        // space.
                        if (ReportSpan == 2) {
                            int GraphHour = startHour + k;
                            if (GraphHour > 23) {
                                GraphHour -= 24;
                            }
                            TimeToGraph = Integer.toString(GraphHour);
                            Object[] msgArgs= {(String)resourceTable.get("hour"),TimeToGraph};
                            TimeToPrint = MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs);
                        }
                        Entries--;
                        k++;
                        // Graph values use no grouping separators because commas separate the
                        // values inside each FTPCount string; the table below uses the localized
                        // numberFormatter instead.
                        DecimalFormat NoCommas = new DecimalFormat("###########0");
                        if (useEntry) {
                            printCtr++;
                            // The first entry starts the string and later ones are appended after
                            // a comma, so session counts 3, 5 and 0 give "3,5,0".
                            if (printCtr == 1) {
                                if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - Bytes") == 0) {
                                    FTPCount[NumAddresses] = NoCommas.format(dblBytes);
                                }
                                else {
                                    FTPCount[NumAddresses] = Integer.toString(InSessions);
                                }
                            }
                            else {
                                if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - Bytes") == 0) {
                                    FTPCount[NumAddresses] = FTPCount[NumAddresses] + "," + NoCommas.format(dblBytes);
                                }
                                else {
                                    FTPCount[NumAddresses] = FTPCount[NumAddresses] + "," +
                                        Integer.toString(InSessions);
                                }
                            }
                            // X-axis labels are taken only from the first address's entries, since
                            // every address carries the same NoEntries intervals starting at the
                            // same time.
                            if (NumAddresses == 0) {
                                if (printCtr == 1) {
                                    AddressLegend = TimeToGraph;
                                }
                                else {
                                    AddressLegend = AddressLegend + "," + TimeToGraph;
                                }
                            }
                            if (ReportType == 0) {
                                // Each entry is a separate row that repeats the address, escaped
                                // because it may be a resolved host name.
                                ReportPage.append("<tr><td><font size=2>" + escapeHtml(AddressToDo));
                                ReportPage.append("</td><td align=right><font size=2>" +
                                    TimeToPrint);
                                if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - Bytes") == 0) {
                                    ReportPage.append("</td><td align=right><font size=2>" +
                                        numberFormatter.format(dblBytes) + "</td></tr>");
                                }
                                else {
                                    ReportPage.append("</td><td align=right><font size=2>" +
                                        numberFormatter.format(InSessions) + "</td></tr>");
                                }
                            }
                        }
                    }
                    BackNo--;
                    NumAddresses++;
                    // A closing row tag is appended after each address, in table and graph modes
                    // alike.
                    ReportPage.append("</tr>");
                }
            }
            // The closing table tag is always appended, but ReportPage is copied into the page
            // only when there is data in table mode.
            ReportPage.append("</table>");
            input.close();
            echoSocket.close();
        }
        //catch output errors
        catch (UnknownHostException e) {
            // Both catch blocks fill Errors and set gotError, so the error page is used even if
            // some data was already parsed.
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        catch (IOException e) {
            CErrors.IOError(Errors, hostToDo,PortIn);
            gotError = true;
        }
        finally {
            // The socket is closed here whether or not the reads failed; a failure on close is
            // ignored.
            if (echoSocket != null) {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }
        // The start date comes from the month and day arguments, not from startJulDay.
        String startDate = (String)Localizer.getCustomLocalShortDate(startMonth,startDay,startYear,locale);
        // Set up Report Labels
        Object[] msgArgs= {title, Decode.decodeURL(hostName,encoding),hostToDo};
        // customTitle1 combines the base title, the URL-decoded host name and the host address.
        title = MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);
        if (ReportSpan == 3) {
            // Weekly titles run from the start date to the last date label read. If no entry was
            // read, the end part is the initial single space.
            title += " " + startDate + " - " + TimeToGraph;
        }
        if (ReportSpan == 2) {
            // Hourly spans use customTitle2 with the start date, start hour and an end string
            // built by CFunctions.formatEndHour.
            String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
            Object[] msgArgs2 = {title,startDate,Integer.toString(startHour), endString};
            title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
        }
        if (ReportSpan == 1) {
            // A single-hour span labels the title with the start hour, formatted for the locale.
            Object[] msgArgs2= {(String)resourceTable.get("hour"),numberFormatter.format(startHour)};
            title += " " + startDate + " - " + MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs2);
        }
        //If we are not graphing then print the datagathered to  table
        if ((ReportType == 0) && (GotData)) {
            page.append(ReportPage);
        }
        if ((GotData) && (ReportType == 1)) {
            // The y-axis shows bytes only for the Bytes report; every other name is labeled as
            // sessions.
            String YLabel = (String)resourceTable.get("sessions");
            if (utilityLocaleBundle.compareTo(ReportName, "Top Failing Users - Bytes") == 0) {
                YLabel = (String)resourceTable.get("bytes");
            }
            String Logo = GFunctions.getLogo("3.1.TopFailingUsers",
                                             (String)resourceTable.get("topFailingUsers") + " / " + YLabel ,session);
            page.append(Logo);
            String DefaultHeight = "300";
            String DefaultWidth = "700";
            String DefaultType = "Bar";
            String DefaultFormat = "No";
            // More than four addresses switch the format flag to "yes" and raise the height to
            // 340, or to 500 for hourly spans. Otherwise the graph stays 700 wide, 300 high and
            // drawn as bars.
            if (NumAddresses > 4) {
                DefaultFormat = "yes";
                DefaultHeight = "340";
                if (ReportSpan == 2) {
                    DefaultHeight = "500";
                }
            }
            //Set Up Session Variables for Graph Page
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);
            StringBuffer Page1 = new StringBuffer();
            // Each address becomes a series whose comma-joined FTPCount values line up with the
            // AddressLegend labels; NumAddresses tells the graph builder how many array slots are
            // filled.
            Page1 = GFunctions.getMultSeriesFlip("3.1.TopFailingUsers", numDataPoints, AddressLegend, title, YLabel,
                                                             Addresses, FTPCount, session,
                                                             DefaultType, DefaultHeight, DefaultWidth, DefaultFormat,
                                                             NumAddresses);
            page.append("<center>" + Page1 + "</center>");
        }
        if ((!GotData) | gotError) {
            // The error page replaces anything built so far. Errors holds either the no-data text
            // or the connection error text, and "592" and the company name are passed through
            // unchanged.
            page = CErrors.formatError(Errors[0], Errors[1], "592", company);
        }
        return page;
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character as
     * it is. A null argument returns null, which the concatenation in the table row writes as
     * "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
