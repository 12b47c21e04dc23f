/*
 * Builds an HTML fragment showing one address's API sessions and byte counts over a history
 * window, fetched from a history server over a socket. getAPIForAddress reads the server host and
 * port from the session, writes one fixed-layout binary request and reads a counted list of
 * (sessions, bytes) entries. It renders them either as a table (ReportType 0) or as two bar graphs
 * (ReportType 1). Labels and titles come from the static resource table and are formatted for the
 * bundle's locale. A host lookup failure, connection or read failure, or a reply with no entries
 * replaces the output with a formatted error page.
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
 * -----------------------------------------------------------------
 * Description:
 * This is Java Servlet 3.3 Selected User Usage
 * for IP History
 * -----------------------------------------------------------------
 *
 */

public class SelectedApiUser {

	/**
	 * Static initializers run in textual order, so this table exists before the bundle helper
	 * below is built from it; every label in this class is looked up here by key.
	 */
	private static Hashtable  resourceTable       = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle =
		new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.api.Api");
	/**
	 * Locale supplied by the bundle helper; every number, date and time in the output is formatted
	 * with it.
	 */
	private static Locale locale = utilityLocaleBundle.getLocale();

//=============================================================================
// getAPIForAddress
//=============================================================================

	public static StringBuffer getAPIForAddress(String hostName,
		short startDay, short startJulDay, int startMonth, short startYear, short startHour, short endHour,
		int minimumBytes, String addressToGet, short ReportType, short ReportSpan,
		String ReportName, HttpSession session, int numDataPoints) {
		// Returns the report or graph HTML, or an error page. ReportSpan 2 labels entries as hours
		// counted from startHour, 3 as days counted from startJulDay (the day of the year), and 1
		// gets a single-hour title; startDay and startMonth feed only the title date.
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

		String hostToDo, portToDo;
		short PortIn;
		// The session must already hold these attributes for hostName and the Company and encoding
		// keys; a missing one makes toString throw NullPointerException before any connection is
		// tried.
		hostToDo         = session.getAttribute(hostName + "-HostAddress").toString();
		portToDo         = session.getAttribute(hostName + "-Port").toString();
		PortIn           = Short.parseShort(portToDo);
		String company   = session.getAttribute("Company").toString();
		String encoding  = session.getAttribute("encoding").toString();

		// One-element holders whose single string grows into a comma-joined series, e.g. sessions
		// 5 then 7 give "5,7"; each is handed to the graph helper as one series.
		String sessCount[] = new String[1];
		String byteCount[] = new String[1];
		String FTime[]  = new String[250];

		String		ReportPage = "";
		int			NoEntries = 0;
		int         startMinutes = 0;
		int		    printCtr = 0;
		String      TimeToGraph     = " ";
		String		APILegend		= "";
		String      Title           = (String) resourceTable.get("selectedApiUserTitle");
		StringBuffer page        = new StringBuffer();
		// Filled by the CErrors helpers with the two message parts later passed to formatError.
		String      Errors[]        = new String[2];

		int k = 0;
		int NumFTime = 0;;
		Socket      echoSocket = null;
		InetAddress     iAddr = null;
		InputStream datain = null;
        boolean gotError = false;
		boolean GotData = false;

		try {
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);

 			OutputStream    rawOut  = echoSocket.getOutputStream();
 		    InputStream     rawIn   = echoSocket.getInputStream();
 			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
 			DataOutputStream dOut    = new DataOutputStream(buffOut);
 			DataInputStream  dIn     = new DataInputStream (rawIn);

			// Same header values as the detail list request apart from CommandCode.
			int PCode1 = 254;
			int PCode2 = 254;
			int PCode3 = 3;
			int PCode4 = 17;
			short CommandCode = 0x0102;
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			short DataLength = 64;

			// Request layout, big-endian as DataOutputStream writes it: four zero bytes, port,
			// DataLength, four code bytes, command, 8-byte user and password (writeBytes keeps
			// only each char's low byte), the window shorts, 16 reserved bytes and the four
			// address bytes. The parts add up to 4+2+2+4+2+8+8+14+16+4 = 64 bytes, the value sent
			// as DataLength, so field sizes must change together.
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
			// The end day is derived, not passed: a week span (3) ends six days after the start;
			// otherwise an endHour past 23 rolls into the next day, e.g. endHour 25 becomes hour 1
			// of startJulDay+1.
			short endJulDay=startJulDay;
			if (ReportSpan==3) {
				endJulDay=(short) (startJulDay+6);
			} else {
				if (endHour>23){
					endHour=(short) (endHour-24);
					endJulDay++;
				}
			}
			// Rolls an end day past the year's length into the next year, e.g. in a non-leap year
			// start day 362 with span 3 gives 368, sent as day 3 of startYear+1.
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
					endJulDay=(short) (endJulDay-365);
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

			// The output is buffered, so nothing reaches the server until this flush.
			dOut.flush();

			DataInputStream dataInput = new DataInputStream(echoSocket.getInputStream());

			// Reply header: a return code and a skipped short; only when the code is 0 are three
			// more fields skipped and the entry count read, so a nonzero code leaves NoEntries at
			// 0 and takes the no-data path.
			short RC = dataInput.readShort();
		    dataInput.readShort();
			if (RC == 0) {
				dataInput.readShort();
				dataInput.readInt();
				dataInput.readShort();
				short NoEntriesIn = dataInput.readShort();
				NoEntries = NoEntriesIn;
			}

			int InSessions = 0;
			int InBytes = 0;
			int GraphHour = 0;
			int s = 0;

			if (NoEntries == 0) {
				CErrors.noHistoryData(Errors, "API");
			}
			// Each entry is two ints, sessions then a raw byte value converted by
			// IbmToJava.convertHex; the loop must read exactly NoEntries pairs in this order or
			// later values misalign.
			if (NoEntries > 0) {
				GotData = true;
				if (ReportType == 0) {    // report mode
					ReportPage += "<br><center><table border=2>";
					if (ReportSpan == 3) {
						ReportPage += "<th><font size=2>" + (String) resourceTable.get("date") + "</small></th>";
					} else {
						ReportPage += "<th><font size=2>" + (String) resourceTable.get("time") + "</small></th>";
					}
					ReportPage += "<th><font size=2>" + (String) resourceTable.get("sessions") + "</th>";
					ReportPage += "<th><font size=2>" + (String) resourceTable.get("bytes") + "</th>";
				}
				k = 0;
				printCtr = 0;
			    while (NoEntries > 0) {
					InSessions = dataInput.readInt();
					InBytes = dataInput.readInt();
					float TotInBytes = IbmToJava.convertHex(InBytes);
					double dblBytes = TotInBytes;
					String TimeToPrint = " ";
					// Label for entry k: with span 3 the date of day startJulDay+k, with span 2
					// hour startHour+k wrapped past 23, e.g. startHour 22 and k 3 give hour 1. For
					// span 1 TimeToGraph is not set here and keeps its earlier value.
					if (ReportSpan == 3) {
						String Dates [] = null;
						Dates = new String [3];
						int iDay = startJulDay + k;
						CFunctions.getReverseJulian(iDay,startYear, Dates);
						String DayOut = Dates[0];
						String MonthOut = Dates[1];
						String YearOut = Dates[2];
						TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
						TimeToPrint = TimeToGraph;
					}
					if (ReportSpan == 2) {
						GraphHour = k + startHour;
						if (GraphHour > 23) {
							GraphHour = GraphHour - 24;
						}
						TimeToGraph = Integer.toString(GraphHour);
						Object[] msgArgs = { (String) resourceTable.get("hour"), TimeToGraph };
						TimeToPrint = MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs);
					}
					k++;

					// The pattern has no grouping, so a count like 1234567 stays one token in the
					// comma-joined series.
					DecimalFormat   NoCommas= new DecimalFormat("###########0");
					printCtr++;
					if (printCtr == 1) {
						byteCount[0]="" + NoCommas.format(dblBytes);
						sessCount[0]=Integer.toString(InSessions);
					} else {
						byteCount[0]=byteCount[0] + "," + NoCommas.format(dblBytes);
						sessCount[0]=sessCount[0] + "," + Integer.toString(InSessions);
					}
					// Legend labels are joined the same way, one per entry, so the legend and each
					// series have equal length.
					if (printCtr == 1) {
						APILegend   = TimeToGraph;
					} else {
						APILegend   = APILegend + "," + TimeToGraph;
					}
					FTime[k-1]=TimeToGraph;
					// now put values out ...
					if (ReportType == 0) { //report mode
						ReportPage += "<tr><td align=right><font size=2>" + TimeToPrint + "</td>";
						ReportPage += "<td align=right><font size=2>" + numberFormatter.format(InSessions) + "</td>";
						ReportPage += "<td align=right><font size=2>" + numberFormatter.format(dblBytes) + "</td>";
					}
					NoEntries--;
					ReportPage += "</tr>";
				}
			}

			ReportPage += "</table>";
			dataInput.close();
			echoSocket.close();
		} catch (UnknownHostException e) {
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
			gotError = true;
		} catch (IOException e) {
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError = true;
		} finally {
			// Runs on every path; closing a socket that is already closed has no effect.
			if (echoSocket != null) {
				try { echoSocket.close(); } catch (IOException e) { }
			}
		}

		//---------------------

		String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);

		Object[] msgArgs = { Title, addressToGet, Decode.decodeURL(hostName, encoding), hostToDo };

		Title = MessageFormat.format((String) resourceTable.get("customTitle3"), msgArgs);
 		// After the loop TimeToGraph holds the last entry's date, used here as the week's end
 		// date.
 		if (ReportSpan == 3) {
			Title += " " + startDate + " - " + TimeToGraph;
		}

		if (ReportSpan == 2) {
			String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
			Object[] msgArgs2 = { Title, startDate, Integer.toString(startHour), endString };
			Title = MessageFormat.format((String) resourceTable.get("customTitle2"), msgArgs2);
		}
 		if (ReportSpan == 1) {
			Object[] msgArgs2 = { (String) resourceTable.get("hour"), numberFormatter.format(startHour) };
			Title += " " + startDate + " - " + MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs2);
 		}

 		if (GotData && (ReportType == 0)) {
			page.append(ReportPage);
		}

		if (GotData && (ReportType == 1)) {
			String YLabel = (String) resourceTable.get("sessions");
			String Logo = GFunctions.getLogo("3.3.SelectedAPIUser", (String) resourceTable.get("selectedUser") + " / " + YLabel, session);
			page.append(Logo);

			// Graph options are fixed for history API graphs.
			String DefaultHeight = "300";
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultFormat = "No";
			// The fixed graph settings are stored in the session as well as passed to each graph
			// call.
			session.setAttribute("Graph-Height", DefaultHeight);
			session.setAttribute("Graph-Width", DefaultWidth);
			session.setAttribute("Graph-Type", DefaultType);
			session.setAttribute("Graph-Format", DefaultFormat);
			String SeriesNames[] = new String[1];

			SeriesNames[0]=YLabel;
			StringBuffer Page1 = new StringBuffer();
			// Both graphs share the legend and title; SeriesNames is reused, holding the sessions
			// label for the first graph and the bytes label for the second.
			Page1 = GFunctions.getMultSeriesGraph("3.3.SelectedAPIUser", numDataPoints, APILegend, Title,
				YLabel, SeriesNames, sessCount, session, DefaultType, DefaultHeight, DefaultWidth,
                DefaultFormat, 1);
			page.append("<center>" + Page1 + "</center>");

			YLabel = (String) resourceTable.get("bytes");
			SeriesNames[0]=YLabel;
			StringBuffer Page2 = new StringBuffer();
			Page2 = GFunctions.getMultSeriesGraph("3.3.SelectedAPIUser", numDataPoints, APILegend, Title,
				YLabel, SeriesNames, byteCount, session, DefaultType, DefaultHeight, DefaultWidth,
				DefaultFormat, 1);
			page.append("<center>" + Page2 + "</center>");
		}

		// An error page replaces anything built when the reply had no entries or an exception was
		// caught; Errors holds the message from whichever CErrors call ran.
		if(GotData==false || gotError)  {
			page=CErrors.formatError(Errors[0], Errors[1], "592", company);
		}
		return page;
	}
}
