/*
 * Builds an HTML table listing one address's individual API records over the requested window,
 * fetched from the same history server as SelectedApiUser. getAPIDetails sends the same 64-byte
 * request layout with a different command code and reads a counted list of fixed-size records. It
 * appends one numbered row per record with date, start and end times, job ID, job name, bytes in
 * and out, and session time. A failure or a reply with no entries gives an error page instead.
 */
package com.melbedex.history.api;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * -----------------------------------------------------------------
 * Description:
 * This is Java Servlet 3.3 APIDetailList
 * for IP History
 * -----------------------------------------------------------------
 *
 */

public class SelectedApiUserDetailList {

	/**
	 * Declared before the bundle helper because static initializers run in textual order; all
	 * labels are read from this table by key.
	 */
	private static Hashtable  resourceTable       = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle =
		new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.api.Api");
	private static Locale locale = utilityLocaleBundle.getLocale();

//=============================================================================
// getAPIDetails
//=============================================================================
	public static StringBuffer getAPIDetails(String hostName, short startDay, short startJulDay,
		int startMonth, short startYear, short startHour, short endHour,
		String addressToGet, short ReportType, short ReportSpan, String ReportName,
		HttpSession session)  {
    	// Returns the detail table or an error page; the session must hold hostName-HostAddress,
    	// hostName-Port and Company, or toString throws NullPointerException.
    	NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

    	String hostToDo, portToDo;
    	short PortIn;
		hostToDo         = session.getAttribute(hostName + "-HostAddress").toString();
		portToDo         = session.getAttribute(hostName + "-Port").toString();
		PortIn           = Short.parseShort(portToDo);
		String company   = session.getAttribute("Company").toString();

		String APICount = "";
		String FTime[]  = new String[250];

		int		NoEntries = 0;
		int		startMinutes = 0;
		String          TimeToGraph     = " ";
		String          Title           = (String) resourceTable.get("selectedApiUserDetailListTitle");
		// The date pattern is shown in the column heading so readers know the field order of the
		// dates in the rows.
		String          datePattern     = Localizer.getShortDatePattern(locale, true);
		String          Errors[]        = new String[2];

		StringBuffer page        = new StringBuffer();
		int k = 0;
		int NumFTime = 0;
        Socket      echoSocket = null;
        InetAddress     iAddr = null;
        InputStream datain = null;
        boolean gotError = false;
		boolean GotData = false;

		try {
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);

			OutputStream        rawOut  = echoSocket.getOutputStream();
			InputStream         rawIn   = echoSocket.getInputStream();
			BufferedOutputStream    buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream        dOut    = new DataOutputStream(buffOut);
			DataInputStream         dIn     = new DataInputStream (rawIn);

			// Same header values as the summary request apart from CommandCode.
			int PCode1 = 0xfe;
			int PCode2 = 0xfe;
			int PCode3 = 3;
			int PCode4 = 17;
			short CommandCode = 0x0105;
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			short DataLength = 64;

			// Request layout matches the summary request field for field; its parts total 64
			// bytes, the value sent as DataLength.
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

			dOut.writeShort(ReportSpan);  // ReportSpan
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			// A week span ends six days after the start; otherwise an endHour past 23 becomes an
			// hour of the next day, e.g. 24 becomes 0 of startJulDay+1.
			short endJulDay=startJulDay;
			if (ReportSpan==3) {
				endJulDay=(short)(startJulDay+6);
			} else {
				if (endHour>23){
					endHour=(short)(endHour-24);
					endJulDay++;
				}
			}

			// Rolls past the year end, e.g. in a leap year start day 364 with span 3 gives 370,
			// sent as day 4 of startYear+1.
			short endYear= startYear;
			GregorianCalendar cal = new GregorianCalendar();
			if (cal.isLeapYear(startYear)) {
				if (endJulDay>366) {
					endYear++;
					endJulDay=(short) (endJulDay-366);
				}
			} else {
				if (endJulDay>365) {
					endYear++;
					endJulDay=(short)(endJulDay-365);
				}
			}
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);

			int A1 = 0;
			int A2 = 0;
			int A3 = 0;
			int A4 = 0;
			A1 = CFunctions.parseAddressField1(addressToGet);
			A2 = CFunctions.parseAddressField2(addressToGet);
			A3 = CFunctions.parseAddressField3(addressToGet);
			A4 = CFunctions.parseAddressField4(addressToGet);
			dOut.write(A1);
			dOut.write(A2);
			dOut.write(A3);
			dOut.write(A4);

			// The buffered request reaches the server only at this flush.
			dOut.flush();

			DataInputStream dataInput = new DataInputStream(echoSocket.getInputStream());

			// Reply header order differs from the summary reply: after the code and a skipped
			// short, a short and an int are skipped, the count is read, then one more short is
			// skipped. A nonzero code leaves NoEntries at 0.
			short RC = dataInput.readShort();
			dataInput.readShort();
			if (RC == 0) {
				dataInput.readShort();
				dataInput.readInt();
				short NoEntriesIn = dataInput.readShort();
				NoEntries = NoEntriesIn;
				dataInput.readShort();
			}

			int s = 0;
			int CmdByte1 = 0;
			boolean gotNonBlank = false;

			if (NoEntries == 0) {
				CErrors.noHistoryData(Errors, "API");
			}
				
			if (NoEntries > 0) {  // got some records, handle it
				GotData = true;
				page.append("<br><center><table border=2>");
				page.append("<th><font size=2>" + (String) resourceTable.get("count") + "</th>");

				page.append("<th><font size=2>" + (String) resourceTable.get("date") + " " + datePattern + "</th>");
				page.append("<th><font size=2>" + (String) resourceTable.get("startTime") + "</th>");
				page.append("<th><font size=2>" + (String) resourceTable.get("endTime") + "</th>");
				page.append("<th><font size=2>" + (String) resourceTable.get("jobID") + "</th>");
				
				page.append("<th><font size=2>" + (String) resourceTable.get("jobName") + "</th>");
				page.append("<th><font size=2>" + (String) resourceTable.get("bytesIn") + "</th>");
				page.append("<th><font size=2>" + (String) resourceTable.get("bytesOut") + "</th>");
				page.append("<th><font size=2>" + (String) resourceTable.get("sessionTime") + "</th>");

				k = 0;
				while (NoEntries > 0) {
					// Each record is read in this fixed order, 46 bytes: day, eight time shorts,
					// 8-byte job ID, 8-byte job name and three ints; reading any other amount
					// misaligns every later record.
					short DayIn = dataInput.readShort();
					int Day = DayIn;
					int YearOut = startYear;
					// A day below the start day means the window crossed the year end, e.g.
					// startJulDay 363 and record day 2 place the record in startYear+1.
					if (Day < startJulDay) {
						YearOut++;
					}

					String Dates [] = null;
					Dates = new String [3];
					CFunctions.getReverseJulian(Day, YearOut, Dates);
					String DayOut = Dates[0];
					String MonthOut = Dates[1];

					// Start and end times each arrive as hour, minute, second and a fourth part,
					// all passed on to getLocalTimeWithMilliSec.
					short Hour = dataInput.readShort();
					short Minute = dataInput.readShort();
					short Second = dataInput.readShort();
					short TT = dataInput.readShort();
					short EndHour = dataInput.readShort();
					short EndMinute = dataInput.readShort();
					short EndSecond = dataInput.readShort();
					short EndTT = dataInput.readShort();
					String JobIDIn = "";
					// The job ID keeps all eight decoded bytes, blanks included.
					for (s=0; s<8; s++) {
						CmdByte1 = dataInput.readUnsignedByte();
						JobIDIn += Decode.BackEBCDIC(CmdByte1);
					}
					String JobNameIn = "";
					s = 0;
					gotNonBlank = false;
					// Every character comparing equal to a blank is dropped, inner blanks as well
					// as trailing ones; an all-blank name is shown as "-".
					do {
						CmdByte1 = dataInput.readUnsignedByte();
						String Str1 = Decode.BackEBCDIC(CmdByte1);
						if (utilityLocaleBundle.compareTo(Str1, " ") != 0 ) {
							gotNonBlank = true;
							JobNameIn += Str1;
						}
						s++;
					} while (s<8);
					if (!gotNonBlank) {
						JobNameIn = "-";
					}

					int InBytes = dataInput.readInt();
					int OutBytes = dataInput.readInt();
					// TransmitTime is a count of seconds turned into display text by
					// convertSeconds.
					int TransmitTime = dataInput.readInt();
					String TransmitStr = CFunctions.convertSeconds(TransmitTime);
					// k is incremented before output, so rows are numbered from 1.
					k++;

					page.append("<tr><td><font size=2>");
					page.append(k + "</font>");
					page.append("</td><td align=right><font size=2>" + Localizer.getCustomLocalShortDate(MonthOut, DayOut, Integer.toString(YearOut), locale));
					page.append("</td><td align=right><font size=2>" + Localizer.getLocalTimeWithMilliSec(Hour, Minute, Second, TT, locale) + "</td>");

					page.append("<td align=right><font size=2>" + Localizer.getLocalTimeWithMilliSec(EndHour, EndMinute, EndSecond, EndTT, locale)  + "</td>");
					page.append("<td align=left><font size=2>" + JobIDIn + "</td>");
					page.append("<td align=left><font size=2>" + JobNameIn + "</td>");
					page.append("<td align=right><font size=2>" + numberFormatter.format(InBytes) + "</td>");
					page.append("<td align=right><font size=2>" + numberFormatter.format(OutBytes) + "</td>");
					page.append("<td align=right><font size=2>" + TransmitStr + "</td>");
					page.append("</tr>");

					NoEntries--;
				}
				page.append("</table>");
			}
			dataInput.close();
			echoSocket.close();
		} catch (UnknownHostException e) {
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
			gotError = true;
		} catch (IOException e) {
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError = true;
		} finally {
			// Runs on every path; closing an already-closed socket has no effect.
			if (echoSocket != null) {
				try { echoSocket.close(); } catch (IOException e) { }
			}
		}

		// A reply with no entries, or a caught exception, replaces the partial table with the
		// error page built from Errors.
		if (GotData == false || gotError) {
			page=CErrors.formatError(Errors[0], Errors[1], "592", company);
		}
		return page;
	}
}
