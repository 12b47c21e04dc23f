/*
 * Builds the bytes-by-application history report. It sends one binary request over a TCP socket to
 * the host and port stored in the session under the host name, then reads one record per
 * application, each holding a byte count for every time bucket. Counts become HTML table rows when
 * ReportType is 0, or comma-joined series for a multi-series graph built by GFunctions when
 * ReportType is 1. Labels come from the static resource table in the bundle's locale. A socket
 * failure or an empty reply replaces the page with the one CErrors.formatError builds.
 */
package com.melbedex.history.base;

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
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * show bytes by application report.
 */
public class BytesByApplication {

	/**
	 * Constructs the Bytes by Application report.
	 * 
	 * @param hostName - a <code>String</code> host value
	 * @param startDay - an <code>int</code> day of month value
	 * @param startJulDay - a <code>short</code> julian day value
	 * @param startMonth - an <code>int</code> month value
	 * @param startYear - a <code>short</code> year value
	 * @param startHour - a <code>short</code> start hour value
	 * @param endHour - a <code>short</code> end hour value
	 * @param numberIn - a <code>short</code> number of buckets value
	 * @param ReportType - an <code>int</code> type of report(pie/bar graph) value
	 * @param ReportSpan - a <code>short</code> duration value 
	 * @param session - a <code>HttpSession</code> who we are value
	 * @param numDataPoints - the number of data points.
	 * @return a <code>StringBuffer</code> value to be output in HTTP
	 */
	public static StringBuffer getTopApplsBytes(String hostName, int startDay,
			short startJulDay, int startMonth, short startYear, short startHour,
			short endHour, short numberIn, int ReportType, short ReportSpan,
			HttpSession session, int numDataPoints) {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

		// Both attributes must be set for this host name before the call. A missing one makes
		// toString throw before any socket is opened, and a port that does not parse as a short
		// throws NumberFormatException.
		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		String portToDo = session.getAttribute(hostName + "-Port").toString();
		short PortIn = Short.parseShort(portToDo);
		String company = session.getAttribute("Company").toString();
		String encoding = session.getAttribute("encoding").toString();

		// Parallel arrays indexed by NumAppls: Appls holds each application's name and ApplBytes
		// its counts joined by commas, e.g. "1200,3400,0" for three buckets.
		String[] ApplBytes = new String[250];
		String[] Appls = new String[250];
		int NoEntries = 0;
		int startMinutes = 0;
		int endJulDay = 0;

		int printCtr = 0;

		// After the loop this still holds the label of the last bucket read, which the days title
		// uses as its end date.
		String TimeToGraph = new String(" ");
		String title = (String) resourceTable.get("bytesByApplicationTitle");
		StringBuffer ReportPage = new StringBuffer();
		// Filled only while the first application is read, so it holds one axis label per bucket
		// of that record.
		String ApplNameLegend = ""; 
		StringBuffer page = new StringBuffer();
		
		int k = 0;
		int NumAppls = 0;

		Socket echoSocket = null;
		InetAddress iAddr = null;

		InputStream rawIn = null;
		DataOutputStream dOut = null;
		InputStream datain = null;
		BufferedOutputStream buffOut = null;
		// GotData is set once the host returns at least one application record, and gotError marks
		// any failure. Together they decide at the end whether the report or an error page is
		// returned.
		boolean gotError = false;
		boolean GotData = false;

		// initialize
		String[] Errors = new String[2];

		try {
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);

			OutputStream rawOut = echoSocket.getOutputStream();
			rawIn = echoSocket.getInputStream();
			buffOut = new BufferedOutputStream(rawOut);
			dOut = new DataOutputStream(buffOut);
			datain = new DataInputStream(rawIn);

			int PCode1 = 0xfe, PCode2 = 0xfe, PCode3 = 0x03, PCode4 = 0x11;
			short CommandCode = 0x31;
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			short DataLength = 62;

			// Header Record
			dOut.write(0x00);   
	        // The header is four zero bytes, then the port and DataLength as shorts;
	        // DataOutputStream writes every short high byte first.
	        dOut.write(0x00);
	        dOut.write(0x00);
	        dOut.write(0x00);
	        dOut.writeShort(PortIn);
	        dOut.writeShort(DataLength);
			
			// Command Record
			dOut.write(PCode1);
			// Command fields go out in this exact order with fixed widths, so inserting or
			// reordering a write shifts every later field in the byte stream.
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);
			dOut.writeShort(CommandCode);
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.writeShort(ReportSpan);
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			// Only the days span covers a range; for hours and minutes the end day equals the
			// start day. Days span seven days and wrap into the next year: startJulDay 362 in a
			// 365-day year gives 368, which becomes 3, and because 3 < 362 endYear is startYear +
			// 1.
			endJulDay = startJulDay;
			if (ReportSpan == 3) {
				int endTmp = startJulDay + 6;
				int yearLen = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
				if (endTmp > yearLen) {
					endTmp = endTmp - yearLen;
				}
				endJulDay = (short) endTmp;
			}
			short endYear = startYear;
			if (endJulDay < startJulDay) {
				endYear = (short) (endYear + 1);
			}
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			dOut.writeShort(numberIn);

			// Every write goes through the BufferedOutputStream, so nothing reaches the socket
			// until this flush.
			dOut.flush();

			DataInputStream input = new DataInputStream(echoSocket
					.getInputStream());

			// RC and ErrNo always arrive. Only when RC is 0 do ErrType, the oldest-history int,
			// the record count BackNo and the per-record entry count NoEntries follow. A nonzero
			// RC leaves BackNo at 0, which is reported as no history data.
			short RC = input.readShort();
			short ErrNo = input.readShort();

			int BackNo = 0;
			if (RC == 0) {
				short ErrType = input.readShort();
				int OldestHistory = input.readInt();
				short BackNoIn = input.readShort();
				BackNo = BackNoIn;
				short NoEntriesIn = input.readShort();
				NoEntries = NoEntriesIn;
			} // end if rc = 0

			if (BackNo == 0) {
				CErrors.noHistoryData(Errors, "History");
				gotError = true;
			}

			int CmdByte1 = 0;

			int s = 0;
			int Entries = 0;
			String ApplName = "";

			// Each of the BackNo records is an 8-byte application name, converted byte by byte
			// with Decode.BackEBCDIC, followed by NoEntries 4-byte counts, one per time bucket.
			if (BackNo > 0) {
				GotData = true;
				if (ReportType == 0) {
					ReportPage.append("<br><center><table border=2>");
					ReportPage.append("<th><font size=2>"
							+ (String) resourceTable.get("application") + "</th>");
					if (ReportSpan == 3) {
						ReportPage.append("<th><font size=2>"
								+ (String) resourceTable.get("date") + "</small></th>");
					} else {
						ReportPage.append("<th><font size=2>"
								+ (String) resourceTable.get("time") + "</small></th>");
					}
					ReportPage.append("<th><font size=2>"
							+ (String) resourceTable.get("numberOfBytes") + "</th>");
				}

				while (BackNo > 0) { // back no
					Entries = NoEntries;
					// These counters restart for each application, so bucket k of every
					// application maps to the same time label.
					k = 0;
					printCtr = 0;
					s = 0;
					ApplName = "";
					while (s < 8) { // 8 bytes for application name
						CmdByte1 = input.readUnsignedByte();
						ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
						s++;
					}
					Appls[NumAppls] = ApplName;
					boolean useEntry = true;
					while (Entries > 0) {

						useEntry = true;
						int InBytes = input.readInt();
						// The raw int is turned into a float by IbmToJava.convertHex. NoCommas
						// prints it without grouping or decimals for the graph series, while table
						// cells use the locale formatter.
						float TotInBytes = IbmToJava.convertHex(InBytes);
						double dblBytes = TotInBytes;

						DecimalFormat NoCommas = new DecimalFormat(
								"##############0");

						String TimeToPrint = " ";
						// **********************
						// ReportSpan 3 = Days
						// ReportSpan 2 = Hours
						// ReportSpan 1 = Minutes
						// **********************
						if (ReportSpan == 3) {
							String DayOut;
							String MonthOut;
							String YearOut;
							String[] Dates = null;
							Dates = new String[3];
							// Bucket k of a days report is day startJulDay + k of startYear;
							// getReverseJulian fills Dates with day, month and year at indexes 0,
							// 1 and 2.
							CFunctions.getReverseJulian(startJulDay + k,
									startYear, Dates);
							DayOut = Dates[0];
							MonthOut = Dates[1];
							YearOut = Dates[2];
							TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
							TimeToPrint = TimeToGraph;
						} // end if 3
						if (ReportSpan == 2) {
							// Hourly buckets wrap past midnight: startHour 22 with k = 3 gives 25,
							// which is shown as hour 1.
							int GraphHour = startHour + k;
							if (GraphHour > 23) {
								GraphHour = GraphHour - 24;
							}
							TimeToGraph = numberFormatter.format(GraphHour);
							Object[] msgArgs = {(String) resourceTable.get("hour"), TimeToGraph};
							TimeToPrint = MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs);
						}
						if (ReportSpan == 1) {
							TimeToGraph = numberFormatter.format(k);
							Object[] msgArgs3 = {(String) resourceTable.get("minute"), TimeToGraph};
							TimeToPrint = MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs3);
						} // endif 1
						Entries--;
						k++;
						if (useEntry == true) {
							printCtr++;
							if (printCtr == 1) {
								ApplBytes[NumAppls] = NoCommas.format(dblBytes);
							} else {
								ApplBytes[NumAppls] = ApplBytes[NumAppls] + ","
										+ NoCommas.format(dblBytes);
							}

							// Legend labels come only from the first application. In minute
							// reports every entry with an even printCtr gets a dot instead of its
							// number, so buckets 0, 1 and 2 give "0, .,2".
							if (NumAppls == 0) {
								if (printCtr == 1) {
									ApplNameLegend = TimeToGraph;
								} else {
									if (ReportSpan == 1) {
										if (printCtr % 2 == 0) {
											ApplNameLegend = ApplNameLegend + ", .";
										} else {
											ApplNameLegend = ApplNameLegend + ","
													+ TimeToGraph;
										}
									} else {
										ApplNameLegend = ApplNameLegend + ","
												+ TimeToGraph;
									}
								}

							}

							if (ReportType == 0) {

								ReportPage.append("<tr><td><font size=2>"
										+ ApplName);
								ReportPage
										.append("</td><td align=right><font size=2>"
												+ TimeToPrint);
								ReportPage.append("</td><td align=right><font size=2>"
										+ numberFormatter.format(dblBytes) + "</td></tr>");

							}

						} // end if useEntry
					} // end while Entries

					BackNo--;
					NumAppls++;
					ReportPage.append("</tr>");
				} // end while BackNo
			} // end if backno > 0
			
			ReportPage.append("</table>");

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

		// The title starts as customTitle1 filled with the report name, the decoded host name and
		// its address. Each span then appends its own date or hour range.
		Object[] msgArgs = {title, Decode.decodeURL(hostName, encoding), hostToDo};
		title = MessageFormat.format((String) resourceTable.get("customTitle1"), msgArgs);
		// For days, TimeToGraph holds the last bucket's date from the loop, so the title runs from
		// the start date to the end date. With no data it is still the initial single space.
		if (ReportSpan == 3) { // Range of days
			title = title
					+ " "
					+ Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale)
					+ " - " + TimeToGraph;
		}
		if (ReportSpan == 2) { // Range of hours
			String endString = CFunctions.formatEndHour(startHour, startJulDay,
					startYear);
			String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
			Object[] msgArgs2 = {title, startDate, Integer.toString(startHour), endString};
			title = MessageFormat.format((String) resourceTable.get("customTitle2"), msgArgs2);
		}
		if (ReportSpan == 1) {
			Object[] msgArgs2 = {(String) resourceTable.get("hour"),
					 numberFormatter.format(startHour)};
			title = title
					+ " "
					+ Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale)
					+ " - "
					+ MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs2);
		} // endif 1

		if ((GotData == true) && (ReportType == 0)) {
			page.append(ReportPage);
		}

		if ((GotData == true) && (ReportType == 1)) {

			String Logo = GFunctions.getLogo("3.0.BytesByAppl", (String) resourceTable
					.get("bytesByApplicationTitle"), session);
			String DefaultHeight = "300";
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultFormat = "No";

			// More than four applications switch the format flag to "yes" and raise the height to
			// 340, or to 500 for hourly reports. These values are stored in the session and also
			// passed to getMultSeriesFlip.
			if (NumAppls > 4) {
				DefaultFormat = "yes";
				DefaultHeight = "340";
				if (ReportSpan == 2) {
					DefaultHeight = "500"; // hourly
				}
			}
			session.setAttribute("Graph-Height", DefaultHeight);
			session.setAttribute("Graph-Width", DefaultWidth);
			session.setAttribute("Graph-Type", DefaultType);
			session.setAttribute("Graph-Format", DefaultFormat);

			StringBuffer Page1 = new StringBuffer();

			// ********************************
			// Create Multiple Series Graph
			// ********************************

			Page1 = GFunctions.getMultSeriesFlip("3.0.BytesByAppl", numDataPoints, ApplNameLegend,
					title, (String) resourceTable.get("noOfBytes"), Appls,
					ApplBytes, session, DefaultType, DefaultHeight,
					DefaultWidth, DefaultFormat, NumAppls);

			// ********************************
			// Set up HTML output
			// ********************************
			page.append("<br>" + Logo
					+ "<center>" + Page1
					+ "</center>");
		} // endif DataOK AND ReportType = Graph

		// Either no records or any recorded error discards whatever page was built. When BackNo
		// was 0, Errors was filled by noHistoryData.
		if (!GotData | gotError) {
			page = CErrors.formatError(Errors[0], Errors[1], "592", company);
		} // endif GotData

		return page;
	}

	/**
	 * Static fields initialize top to bottom. resourceTable must exist before the bundle receives
	 * it, and the bundle must exist before locale is read from it, so this order must be kept.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.base.Base");
	private static Locale locale = utilityLocaleBundle.getLocale();
}
