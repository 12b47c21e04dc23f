/*
 * Builds an HTML table of per-address byte counts for one named application over a time range,
 * taken from a history server over a TCP socket. The request has the same framing as the other
 * history queries, with a 68-byte length and the application name added at the end as 8 EBCDIC
 * bytes. The reply lists entries of an IPv4 address followed by bytes-in and bytes-out values.
 * When the DNS argument matches "Name", each address is resolved through GetDns, and the name is
 * HTML-escaped by escapeHtml before it is inserted. Entries whose raw counts are both zero are
 * skipped, and if no row is kept or a failure occurs the page becomes a formatted error.
 */
package com.melbedex.history.base;

import com.melbedex.services.protocol.GetDns;
import com.melbedex.util.CErrors;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;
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
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public class ApplicationUsageDetails
{
    /**
     * Filled through the UtilityLocaleBundle constructor and read by key for the title and column
     * labels; it is shared by every call.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle =
            new UtilityLocaleBundle(resourceTable,
                                    "resources.com.melbedex.history.base.Base");
    private static Locale locale = utilityLocaleBundle.getLocale();

    static public StringBuffer getApplUsageDetails(String hostName,
                                                   int startDay,
                                                   short startJulDay,
                                                   int startMonth,
                                                   short startYear,
                                                   short startHour,
                                                   short endHour,
                                                   short numberIn,
                                                   short ReportType,
                                                   short ReportSpan,
                                                   String ApplName,
                                                   String DNS,
                                                   HttpSession session)
    {
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

        // A missing session attribute makes toString throw NullPointerException before the try
        // block.
        String hostToDo =
                session.getAttribute(hostName + "-HostAddress").toString();

        String portToDo =
                session.getAttribute(hostName + "-Port").toString();

        short PortIn = Short.parseShort(portToDo);

        String company =
                session.getAttribute("Company").toString();

        int NoEntries = 0, startMinutes = 0, endJulDay = 0, printCtr = 0, k;
        // The application name is substituted into the localized title pattern.
        Object[] TitleArg =
        {
            ApplName
        };
        String title =
                (String) MessageFormat.format(
                (String) resourceTable.get("applicationUsageDetailsTitle"),
                TitleArg);

        StringBuffer page = new StringBuffer(1000);
        String[] Errors = new String[2];
        int NumClients = 0;
        NumClients = 0;
        String TimeToPrint = "";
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
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int PCode1 = 254;
            int PCode2 = 254;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            short CommandCode = 0x3b;
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            // The header and fields up to the 16 reserved bytes take 60 bytes, and the 8-byte
            // application name brings the total to 68.
            short DataLength = 68;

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

            // Only weekly spans (ReportSpan 3) move the end day; for example, in 2023 start day
            // 362 gives 368, which becomes day 3 after subtracting 365.
            endJulDay = startJulDay;
            if (ReportSpan == 3)
            { //span is by week
                endJulDay = (short) (startJulDay + 6);
                int yearLen = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
                if (endJulDay > yearLen)
                {
                    endJulDay = endJulDay - yearLen;
                }
            }

            short endYear = startYear;


            // An end day that wrapped below the start day belongs to the next year; for the
            // example above, 3 < 362, so the year is incremented.
            if (endJulDay < startJulDay)
            {
                endYear++;
            }

            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);

            // Application name as 8 EBCDIC bytes, padded with blanks
            int CmdOut;

            // s is the character index and t is always s + 1, so each substring is one character.
            // For example, "PAY" is sent as P, A and Y followed by five EBCDIC blanks, and names
            // longer than 8 characters are cut at 8.
            int s = 0;
            int t = 1;
            while (s < 8)
            {
                if (s < ApplName.length())
                {
                    CmdOut = Decode.createEBCDIC(ApplName.substring(s, t));
                }
                else
                {
                    CmdOut = Decode.createEBCDIC(" ");
                }
                // write keeps only the low 8 bits of the value returned by createEBCDIC.
                dOut.write(CmdOut);
                s++;
                t++;
            }

            dOut.flush();


            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            short RC = input.readShort();
            short RC2 = input.readShort();

            //Get Next Application Usage data
            int BackNo = 0;

            // A zero RC is followed by a short, an int, and the entry count; any other RC leaves
            // BackNo at 0, which is reported as no history data.
            if (RC == 0)
            {
                short hourToReportOut = input.readShort();
                int StartMinutes = input.readInt();
                short BackNoIn = input.readShort();
                BackNo = BackNoIn;
            }

            int Entries = 0;

            if (BackNo == 0)
            {
                CErrors.noHistoryData(Errors, "History");
            }

            if (BackNo > 0)
            {
                GotData = true;
                // GetDns.getName takes parallel arrays of address octets, so a batch of one
                // address is passed through one-element arrays.
                short numAddresses = 1;
                int[] AField1 = new int[1];
                int[] AField2 = new int[1];
                int[] AField3 = new int[1];
                int[] AField4 = new int[1];
                String[] HostNames = new String[1];
                String saveaddr = "";
                String nameToDo = " ";

                if (ReportType == 0)
                {
                    page.append(
                            "<br><center><table cellspacing=0 cellpadding=3 border=2>");
                    page.append("<th><small>" +
                            (String) resourceTable.get("address") +
                            "</small></th>");
                    // The name column is added only when DNS matches "Name" through
                    // utilityLocaleBundle.compareTo; the same test gates the lookup and the cell
                    // below.
                    if (utilityLocaleBundle.compareTo(DNS,
                            "Name") == 0)
                    {
                        page.append("<th><small>" +
                                (String) resourceTable.get("name") +
                                "</small></th>");
                    }

                    page.append("<th><small>" +
                            (String) resourceTable.get("bytesIn") +
                            "</small></th>");
                    page.append("<th><small>" +
                            (String) resourceTable.get("bytesOut") +
                            "</small></th>");
                }

                boolean useEntry = true;
                k = 0;
                printCtr = 0;

                while (BackNo > 0)
                {

                    int AIn1 = input.readUnsignedByte();
                    int AIn2 = input.readUnsignedByte();
                    int AIn3 = input.readUnsignedByte();
                    int AIn4 = input.readUnsignedByte();
                    String addrToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;


                    if (utilityLocaleBundle.compareTo(DNS,
                            "Name") == 0)
                    {
                        if (addrToDo.compareTo(saveaddr) != 0)
                        {
                            AField1[0] = AIn1;
                            AField2[0] = AIn2;
                            AField3[0] = AIn3;
                            AField4[0] = AIn4;
                            //Resolve address

                            GetDns.getName(hostToDo,
                                    PortIn,
                                    numAddresses,
                                    AField1,
                                    AField2,
                                    AField3,
                                    AField4,
                                    HostNames);
                            // The resolved name for this address is returned in HostNames[0].
                            nameToDo = HostNames[0];
                        }
                    }

                    useEntry = true;

                    int BytesIn = input.readInt();
                    float TotBytesIn = IbmToJava.convertHex(BytesIn);
                    double dblBytesIn = TotBytesIn;
                    int BytesOut = input.readInt();
                    float TotBytesOut = IbmToJava.convertHex(BytesOut);
                    double dblBytesOut = TotBytesOut;

                    // The test uses the raw ints before conversion, so an entry is dropped only
                    // when both counts are zero; dropped entries do not raise printCtr.
                    if (BytesIn == 0 && BytesOut == 0)
                    {
                        useEntry = false;
                    }

                    if (useEntry)
                    {
                        printCtr++;
                        if (ReportType == 0)
                        { //text report
                            page.append("<tr><td><small>" + addrToDo + "</small></td>");
                            if (utilityLocaleBundle.compareTo(DNS,
                                    "Name") == 0)
                            {
                                // The resolved name comes from the server and is escaped before
                                // being placed in HTML; the address needs no escaping because it
                                // is built only from digits and dots.
                                page.append("<td align=right><small>" + escapeHtml(nameToDo) + "</small></td>");
                            }
                            page.append(
                                    "<td align=right><small>" +
                                    numberFormatter.format(dblBytesIn) +
                                    "</small></td>");
                            page.append(
                                    "<td align=right><small>" +
                                    numberFormatter.format(dblBytesOut) +
                                    "</small></td>");

                        } //ReportType 0
                    }
                    // The counter drops on every entry, kept or skipped, so the loop reads exactly
                    // the number of entries given in the header.
                    BackNo--;
                    k++;
                } //end while

            } //end BackNo > 0

            page.append("</table>");
            input.close();
            echoSocket.close(); // Close Session

        }
        catch (UnknownHostException e)
        {
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        catch (IOException e)
        {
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

        // The result is an error page when no row was kept, including when every entry had zero
        // counts, or when a failure was caught.
        if (printCtr <= 0 || gotError)
        {
            page = CErrors.formatError(Errors[0],
                    Errors[1],
                    "592",
                    company);
        }
        return page;
    }

    /**
     * Replaces &, <, >, double quote and single quote with entities, so "a<b" becomes "a&lt;b".
     * Each input character is handled once, so the entities produced are never escaped again. A
     * null input returns null.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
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
}
