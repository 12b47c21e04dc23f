/*
 * Builds the History service-level report page for one host, listing how often addresses exceeded
 * a response-time threshold. doGet reads the host's address, port and access from the session,
 * checks the user, and parses the form into report settings. If the settings are valid, it sends
 * one fixed-layout binary request over a socket and reads back a list of address, response time
 * and packet entries. It renders these as summary and detail tables (ReportType 0) or as a bar
 * graph of counts per address (ReportType 1), with an error page instead when there is no data or
 * a step failed. The finished HTML is stored in the session and written to the response.
 */
package com.melbedex.servlets.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * This servlet sets up the Service Level For Response Time report under History
 *
 */

public class ServiceLevelForResponseTime extends HttpServlet implements SingleThreadModel{

	/**
	 * Per-request state lives in fields that each doGet resets; under SingleThreadModel the
	 * container runs one request per instance at a time, so these are not shared by concurrent
	 * calls.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Collects the whole HTML page so it can be both written to the client and saved in the
	 * session as "htmlBuffer".
	 */
	private StringBuffer outBuffer;
	/**
	 * Set when setup or the session lookups fail, and then reused for the result of the user
	 * check; each stage runs only while it is still false.
	 */
	private boolean abort;

	/**
	 * POST is handled exactly like GET, so the form may submit either way.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req,res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		String company = null;
		String title = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;
		String Access = null;
		// Default port, used only until the session's "-Port" attribute is parsed below.
		short PortIn = 5050;
		Locale locale = null;
		NumberFormat numberFormatter = null;

		outBuffer = new StringBuffer();

    	// A NullPointerException anywhere in this setup sends the user to "Logon" instead of
    	// building the page.
    	try {
			resourceTable = new Hashtable();
			servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.history.base.ServiceLevelForResponseTime");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			locale = servletLocaleBundle.getLocale();
			numberFormatter = NumberFormat.getNumberInstance(locale);
			abort = false;
    	} catch (NullPointerException npe) {
			abort = true;
    	}

    	if (!abort) {

			title = (String) resourceTable.get("title"); //$NON-NLS-1$
			hostName = req.getParameter("HostName"); //$NON-NLS-1$

			// The host's connection data is kept in the session under keys prefixed by the
			// HostName parameter; a missing attribute makes toString() throw, which leads to the
			// reporterror redirect with ErrCode -5.
			try {
				hostToDo = session.getAttribute(hostName + "-HostAddress").toString(); //$NON-NLS-1$
				portToDo = session.getAttribute(hostName + "-Port").toString(); //$NON-NLS-1$
				PortIn = Short.parseShort(portToDo);
				Access = session.getAttribute(hostName + "-Access").toString(); //$NON-NLS-1$
			} catch (NullPointerException npe) {
				abort = true;
			}

			if (!abort) {
				// A true result from the user check is treated as a failure and also leads to the
				// reporterror redirect.
				abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
			}

			if (!abort) {

				// Defaults apply to parameters absent from the form: the hour range is 0 to 23,
				// compare and packet size are 0, and the report type is 0, the table layout.
				String startDateToDo = ""; //$NON-NLS-1$
				int startDay = 0;
				int startMonth = 0;
				short startYear = 0;
				short startJulDay = 0;
				String startHourToDo = ""; //$NON-NLS-1$
				short startHour = 0;
				String endHourToDo = ""; //$NON-NLS-1$
				short endHour = 23;
				String endDateToDo = ""; //$NON-NLS-1$
				int endDay = 0;
				int endMonth = 0;
				short endJulDay = 0;
				short threshold = 0;
				short compare = 0;
				short packetSize = 0;
				short ReportType = 0;
				short ReportSpan = 0;
				String reportSpanToDo = ""; //$NON-NLS-1$
				String reportTypeToDo = ""; //$NON-NLS-1$
				String reportNameToDo = ""; //$NON-NLS-1$
				String startJulDayToDo = ""; //$NON-NLS-1$
				String startDayToDo = ""; //$NON-NLS-1$
				String startMonthToDo = ""; //$NON-NLS-1$
				String startYearToDo = ""; //$NON-NLS-1$
				String compareToDo = ""; //$NON-NLS-1$
				String packetsToDo = ""; //$NON-NLS-1$
				String thresholdToDo = ""; //$NON-NLS-1$
				StringBuffer page = new StringBuffer();
				// Filled by the CErrors helpers with the two parts of the message that formatError
				// later turns into the error page; a later error overwrites an earlier one.
				String[] Errors = new String[2];
				StringBuffer ReportPage = new StringBuffer();
				StringBuffer SummaryPage = new StringBuffer();
				boolean gotError = false;
				boolean GotData = false;
				String TimeToGraph = ""; //$NON-NLS-1$
				int k = 0;
				int NoEntries = 0;
				// Parallel arrays: Addresses[i] is a distinct address and Count[i] is how many
				// entries it had; they hold up to 1200 distinct addresses, and only TimesOut[0] is
				// used.
				String[] Addresses = new String[1200];
				int[] Count = new int[1200];
				String[] TimesOut = new String[1200];
				String AddressToDo;
				String AddressLegend = ""; //$NON-NLS-1$
				String DefaultType;
				String DefaultHeight;
				String DefaultWidth;
				String DefaultFormat;
				String Logo;

				// Parameters are matched by name, in any order, and only the first value of each
				// one is used; a parse failure records an error but the loop goes on.
				Enumeration values = req.getParameterNames(); //get the parameters past from the form
				while (values.hasMoreElements()) {
					String name = (String) values.nextElement(); //get the name of the parameter

					//process it
					if (servletLocaleBundle.compareTo(name, "StartHour") == 0) { //$NON-NLS-1$
						startHourToDo = req.getParameterValues(name)[0];
						// An empty StartHour means hour 0 rather than a parse error.
						if (startHourToDo.length() == 0) startHour = 0;
						else {
							try {
								startHour = Short.parseShort(startHourToDo);
							} catch (NumberFormatException nfe) {
								CErrors.invalidStartHour(Errors);
								gotError = true;
							}
				        }
					} else if (servletLocaleBundle.compareTo(name, "ReportType") == 0) { //$NON-NLS-1$
						reportTypeToDo = req.getParameterValues(name)[0];
						try {
					        ReportType = Short.parseShort(reportTypeToDo);
						} catch (NumberFormatException nfe) {
							CErrors.invalidReportType(Errors);
							gotError = true;
				        }
					} else if (servletLocaleBundle.compareTo(name, "ReportSpan") == 0) { //$NON-NLS-1$
						reportSpanToDo = req.getParameterValues(name)[0];
						try {
							ReportSpan = Short.parseShort(reportSpanToDo);
						} catch (NumberFormatException nfe) {
							CErrors.invalidReportSpan(Errors);
							gotError = true;
						}
					} else if (servletLocaleBundle.compareTo(name, "StartDay") == 0) { //$NON-NLS-1$
						startDayToDo = req.getParameterValues(name)[0];
						try {
							startDay = Short.parseShort(startDayToDo);
						} catch (NumberFormatException nfe) {
							CErrors.invalidStartDay(Errors);
							gotError = true;
				        }
					} else if (servletLocaleBundle.compareTo(name, "StartJulDay") == 0) { //$NON-NLS-1$
						startJulDayToDo = req.getParameterValues(name)[0];
						try {
							startJulDay = Short.parseShort(startJulDayToDo);
						} catch (NumberFormatException nfe) {
							CErrors.invalidStartJulianDay(Errors);
							gotError = true;
				        }
					} else if (servletLocaleBundle.compareTo(name, "StartMonth") == 0) { //$NON-NLS-1$
						startMonthToDo = req.getParameterValues(name)[0];
						try {
							startMonth = Integer.parseInt(startMonthToDo);
						} catch (NumberFormatException nfe) {
							CErrors.invalidStartMonth(Errors);
							gotError = true;
				        }
					} else if (servletLocaleBundle.compareTo(name, "StartYear") == 0) { //$NON-NLS-1$
						startYearToDo = req.getParameterValues(name)[0];
						try {
							startYear = Short.parseShort(startYearToDo);
						} catch (NumberFormatException nfe) {
							CErrors.invalidStartYear(Errors);
							gotError = true;
				        }
					} else if (servletLocaleBundle.compareTo(name, "EndHour") == 0) { //$NON-NLS-1$
						endHourToDo = req.getParameterValues(name)[0];
						try {
							endHour = Short.parseShort(endHourToDo);
						} catch (NumberFormatException nfe) {
							CErrors.invalidEndHour2(Errors);
							gotError = true;
				        }
					} else if (servletLocaleBundle.compareTo(name, "CompareTo") == 0) { //$NON-NLS-1$
						compareToDo = req.getParameterValues(name)[0];
						// Maps the choice to a code of 1, 2 or 3 and swaps the raw value for its
						// localized label shown on the page; any other value leaves compare at 0.
						if (servletLocaleBundle.compareTo(compareToDo, "Minimum") == 0) { //$NON-NLS-1$
							compare = 1;
							compareToDo = (String) resourceTable.get("minimum"); //$NON-NLS-1$
						}
						if (servletLocaleBundle.compareTo(compareToDo, "Average") == 0) { //$NON-NLS-1$
							compare = 2;
							compareToDo = (String) resourceTable.get("average"); //$NON-NLS-1$
						}
						if (servletLocaleBundle.compareTo(compareToDo, "Maximum") == 0) { //$NON-NLS-1$
							compare = 3;
							compareToDo = (String) resourceTable.get("maximum"); //$NON-NLS-1$
						}
					} else if (servletLocaleBundle.compareTo(name, "PacketSizes") == 0) { //$NON-NLS-1$
						packetsToDo = req.getParameterValues(name)[0];
						// "All" sends packet size 0; anything else must parse as a short.
						if (servletLocaleBundle.compareTo(packetsToDo, "All") == 0) { //$NON-NLS-1$
							packetSize = 0;
							packetsToDo = (String) resourceTable.get("all"); //$NON-NLS-1$
						} else {
							try {
								packetSize = Short.parseShort(packetsToDo);
							} catch (NumberFormatException nfe) {
								CErrors.invalidPacketSize2(Errors);
								gotError = true;
					        }
						}
					} else if (servletLocaleBundle.compareTo(name, "Threshold") == 0) { //$NON-NLS-1$
						// A blank threshold is skipped here, leaves threshold at 0 and is then
						// rejected by the range check below.
						if (((thresholdToDo = req.getParameterValues(name)[0]) != null ) && (thresholdToDo.trim().length() != 0)) {
							try {
								threshold = Short.parseShort(thresholdToDo);
							} catch (NumberFormatException nfe) {
								gotError = true;
								CErrors.invalidThresholdParameter(Errors);
							}
						}

					}

				}  //END RETRIEVE PARAMETERS FROM FORM
				// Rejects a threshold of 0 and anything above 10000, whether it was missing or
				// parsed.
				if ((threshold == 0) | (threshold > 10000)) {
					gotError = true;
					CErrors.invalidThresholdParameter(Errors);
				}

				Socket echoSocket = null;
				InetAddress iAddr = null;
				InputStream datain = null;
				short RC;
				short DataLength;
				short CommandCode = 35;
				short ResponseIn;
				short PacketIn;

				int PCode1 = 254;
				int PCode2 = 254;
				int PCode3 = 3;
				int PCode4 = 17;

				String UserID = "12345678"; //$NON-NLS-1$
				String Password = "12345678"; //$NON-NLS-1$
				String Reserved = "1234567890123456"; //16 characters

				// Equals the total bytes written below: 4 zero bytes, port and length (4), then 58
				// bytes of body, so 66.
				DataLength = 66;

				if (!gotError) {
					try {

						iAddr = InetAddress.getByName(hostToDo);
						echoSocket = new Socket(iAddr, PortIn);
						OutputStream rawOut = echoSocket.getOutputStream();
						InputStream rawIn = echoSocket.getInputStream();
						BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
						DataOutputStream dOut = new DataOutputStream(buffOut);
						DataInputStream dIn = new DataInputStream(rawIn);
						// Frame header: four zero bytes, then the port and the frame length as
						// big-endian shorts.
						dOut.write(0); dOut.write(0); dOut.write(0); dOut.write(0);
						dOut.writeShort(PortIn);
						dOut.writeShort(DataLength);
						dOut.write(PCode1);
						dOut.write(PCode2);
						dOut.write(PCode3);
						dOut.write(PCode4);
						dOut.writeShort(CommandCode);
						dOut.writeBytes(UserID);
						dOut.writeBytes(Password);
						// Body fields are written in a fixed order and width, so any change must
						// keep this layout and update DataLength.
						dOut.writeShort(ReportSpan);
						dOut.writeShort(startYear);
						dOut.writeShort(startJulDay);
						// For ReportSpan 3 the range covers seven days, and a day past the year's
						// end wraps; for example, start day 362 in a 365-day year gives 368, which
						// becomes 3.
						endJulDay = startJulDay;
						if (ReportSpan == 3) endJulDay = (short) (startJulDay + 6);
						int yearLen = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
						if (endJulDay > yearLen) endJulDay = (short) (endJulDay - yearLen);
						short EndYear1 = startYear;
						// A wrapped end day is smaller than the start day, so the end year is the
						// next one; in the example, day 3 is below 362.
						if (endJulDay < startJulDay) EndYear1++;
						dOut.writeShort(EndYear1);
						dOut.writeShort(endJulDay);
						dOut.writeShort(startHour);
						dOut.writeShort(endHour);
						dOut.writeBytes(Reserved);
						dOut.writeShort(compare);
						dOut.writeShort(packetSize);
						dOut.writeShort(threshold);
						dOut.flush();
						// The reply starts with a return code and a second short; the entry count
						// is read only when the code is 0, otherwise NoEntries stays 0.
						DataInputStream input = new DataInputStream(echoSocket.getInputStream());
						RC = input.readShort();
						short CC = input.readShort();

						if (RC == 0) { //it worked
							short PL = input.readShort();
							int PC = input.readInt();
							short NoEntriesIn = input.readShort();
							NoEntries = NoEntriesIn;
						}

						AddressToDo = ""; //$NON-NLS-1$
						boolean useEntry = true;
						// No entries, either from a failing return code or an empty result, yields
						// the no-history-data error page.
						if (NoEntries == 0) {
							CErrors.noHistoryData(Errors, "History"); //$NON-NLS-1$
							gotError = true;
						}
						if (NoEntries > 0) {
							GotData = true;
							// The table headers are opened once here; rows are added per entry and
							// the tables are closed after the loop.
							if (ReportType == 0) {
								ReportPage.append("<table border=2>"); //$NON-NLS-1$
								ReportPage.append("<caption align=center><b>" + (String) resourceTable.get("detail") + "</b></caption>"); //$NON-NLS-1$ //$NON-NLS-2$
								ReportPage.append("<th><font size=2>" + (String) resourceTable.get("address") + "</th>"); //$NON-NLS-1$ //$NON-NLS-2$
								ReportPage.append("<th><font size=2>" + (String) resourceTable.get("responseTime") + "</th>"); //$NON-NLS-1$ //$NON-NLS-2$
								ReportPage.append("<th><font size=2>" + (String) resourceTable.get("packet") + "</th>"); //$NON-NLS-1$ //$NON-NLS-2$

								SummaryPage.append("<table border=2>"); //$NON-NLS-1$
								SummaryPage.append("<caption align=center><b>" + (String) resourceTable.get("summary") + "</b></caption>"); //$NON-NLS-1$ //$NON-NLS-2$
								SummaryPage.append("<th><font size=2>" + (String) resourceTable.get("address") + "</th>"); //$NON-NLS-1$ //$NON-NLS-2$
								SummaryPage.append("<th><font size=2>" + (String) resourceTable.get("count") + "</th>"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							k = 0;
							int t = 0;
							boolean gotAddress = false;
							// Each entry is 8 bytes: four unsigned bytes forming a dotted address,
							// then response time and packet size as shorts.
							while (NoEntries > 0) {
								int AIn1 = input.readUnsignedByte();
								int AIn2 = input.readUnsignedByte();
								int AIn3 = input.readUnsignedByte();
								int AIn4 = input.readUnsignedByte();
								AddressToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								useEntry = true;

								// Count each distinct address once in the summary
								gotAddress = false;
								// Linear search over the k addresses seen so far; on a match the
								// break leaves t at that address's index.
								for (t = 0; t < k; t++) {
									String addressToCompare = Addresses[t];
									if (addressToCompare != null && addressToCompare.compareTo(AddressToDo) == 0) {
										gotAddress = true;
										break;
									}
			                	}
								if (!gotAddress) {
									Addresses[k] = AddressToDo;
									Count[k] = 1;
									k = k + 1;
								} else {
									// t still points at the matching address because the search
									// loop stopped there.
									Count[t] = Count[t] + 1;
								}

								if (useEntry) {
									// The count is decremented only after both shorts are read, so
									// the loop consumes exactly the number of entries announced.
									ResponseIn = input.readShort();
									PacketIn = input.readShort();
									NoEntries = NoEntries - 1;
									if (ReportType == 0) {
										ReportPage.append("<tr><td><font size=2>" + AddressToDo); //$NON-NLS-1$
										ReportPage.append("</td><td align=right><font size=2>" + numberFormatter.format(ResponseIn) + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
										ReportPage.append("</td><td align=right><font size=2>" + PacketIn + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
										ReportPage.append("</tr>"); //$NON-NLS-1$
									}
								}
							}
						}

						// Summary rows come out in the order each address was first seen, with
						// locale-formatted counts.
						if (ReportType == 0) {
							ReportPage.append("</table>"); //$NON-NLS-1$
							for (int t = 0; t < k; t++) {
								SummaryPage.append("<tr><td><font size=2>" + Addresses[t] + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
								SummaryPage.append("<td><font size=2>" + numberFormatter.format(Count[t]) + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							SummaryPage.append("</table>"); //$NON-NLS-1$
						}

						// The graph takes comma-joined lists, for example counts 3 and 5 for two
						// addresses give "3,5", and the legend lists the two addresses in the same
						// order.
						if (ReportType == 1) {
							for (int t = 0; t < k; t++) {
								if (t == 0) {
									TimesOut[0] = Integer.toString(Count[t]);
									AddressLegend = Addresses[t];
								} else {
									TimesOut[0] = TimesOut[0] + "," + Integer.toString(Count[t]); //$NON-NLS-1$
									AddressLegend = AddressLegend + "," + Addresses[t]; //$NON-NLS-1$
								}
			                }
						}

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
							try {
								echoSocket.close();
							} catch (IOException e) {
							}
						}
					}

					// Create locale date time and global page title
					Object[] msgArgs = {title, hostName, hostToDo};
					// The title combines the localized report name with the host name and address,
					// then gets a date suffix that depends on ReportSpan.
					title = MessageFormat.format((String) resourceTable.get("customTitle1"), msgArgs); //$NON-NLS-1$
					String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
					// The end date is derived from day of year startJulDay + 6 and shown as a
					// localized date range.
					if (ReportSpan == 3) {
						String[] Dates = null;
						Dates = new String[3];
						CFunctions.getReverseJulian(startJulDay + 6, startYear, Dates);
						String DayOut = Dates[0];
						String MonthOut = Dates[1];
						String YearOut = Dates[2];
						TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
						title = title + " " + startDate + " - " + TimeToGraph; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					// For ReportSpan 2 the title gets the start date, start hour and an end time
					// from CFunctions.formatEndHour.
					if (ReportSpan == 2) {
						String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
						Object[] msgArgs2 = {title, startDate, Integer.toString(startHour), endString};
						title = MessageFormat.format((String) resourceTable.get("customTitle2"), msgArgs2); //$NON-NLS-1$
					}
					// For ReportSpan 1 the title names a single hour on the start date.
					if (ReportSpan == 1) {
						Object[] msgArgs3 = {(String) resourceTable.get("hour"), Integer.toString(startHour)}; //$NON-NLS-1$
						title = title + " " + startDate + " -  " + MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs3); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// The error page is built whenever there is no data or any error was recorded,
					// even if some data was read.
					if ((!GotData) || (gotError)) {
						page = CErrors.formatError(Errors[0], Errors[1], "592", company);
					}
					outBuffer.append("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>"); //$NON-NLS-1$ //$NON-NLS-2$
					StringBuffer menu = new StringBuffer(500);
					// Menu.setupHistory writes the History menu into the given buffer, which is
					// appended and then cleared.
					Menu.setupHistory(res, session, hostName, (String) resourceTable.get("menuTitle"), true, "History", "3.0.", menu); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					outBuffer.append(menu);
					menu.setLength(0);
					menu = null;
					// A line of the chosen packet size, comparison and threshold labels, shown
					// only when data arrived.
					if (GotData) {
						outBuffer.append("<center><table cellspacing=0 cellpadding=0 border=0><tr><td><b>" + (String) resourceTable.get("includePacketSizes") + "&nbsp;" + packetsToDo + "</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						outBuffer.append("<td width=50>&nbsp;</td>"); //$NON-NLS-1$
						outBuffer.append("<td><b>" + (String) resourceTable.get("compareTo") + "&nbsp;" + escapeHtml(compareToDo) + "</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						outBuffer.append("<td width=50>&nbsp;</td>"); //$NON-NLS-1$
						outBuffer.append("<td><b>" + (String) resourceTable.get("threshold") + "&nbsp;" + thresholdToDo + "</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						outBuffer.append("</tr></table></center>"); //$NON-NLS-1$
					}
					// Summary and detail tables sit side by side in one row.
					if (GotData && ReportType == 0) {
						outBuffer.append("<center><table><tr>"); //$NON-NLS-1$
						outBuffer.append("<td valign=top>"); //$NON-NLS-1$
						outBuffer.append(SummaryPage);
						outBuffer.append("</td>"); //$NON-NLS-1$
						outBuffer.append("<td valign=top>"); //$NON-NLS-1$
						outBuffer.append(ReportPage);
						outBuffer.append("</td></tr>"); //$NON-NLS-1$
						outBuffer.append("</table></center>"); //$NON-NLS-1$
					}
					if (GotData && ReportType == 1) {
						DefaultHeight = "300"; //$NON-NLS-1$
						DefaultWidth = "700"; //$NON-NLS-1$
						DefaultType = "Bar"; //$NON-NLS-1$
						DefaultFormat = "No"; //$NON-NLS-1$
						// More than seven addresses switch the format setting to "yes" and grow
						// the height by 20 per address, for example 10 addresses give 200 + 200 =
						// 400.
						if (k > 7) {
							DefaultFormat = "yes"; //$NON-NLS-1$
							DefaultHeight = Integer.toString(200 + k * 20);
						}
						// The graph settings go into the session as well as to getMultSeriesGraph.
						session.setAttribute("Graph-Height", DefaultHeight); //$NON-NLS-1$
						session.setAttribute("Graph-Width", DefaultWidth); //$NON-NLS-1$
						session.setAttribute("Graph-Type", DefaultType); //$NON-NLS-1$
						session.setAttribute("Graph-Format", DefaultFormat); //$NON-NLS-1$
						Logo = GFunctions.getLogo("3.0.ServiceLevel", (String) resourceTable.get("serviceLevelExceptions"), session); //$NON-NLS-1$ //$NON-NLS-2$
						outBuffer.append(Logo);
						String[] SeriesNames = new String[1];
						SeriesNames[0] = (String) resourceTable.get("serviceLevelExceptions"); //$NON-NLS-1$
						// One series named for service-level exceptions, with k points taken from
						// TimesOut[0] and labeled by AddressLegend.
						StringBuffer Page1 = GFunctions.getMultSeriesGraph("3.0.ServiceLevel", k, AddressLegend, title, (String) resourceTable.get("timesExceeded"), SeriesNames, TimesOut, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1); //$NON-NLS-1$ //$NON-NLS-2$
						outBuffer.append("<center><br>" + Page1 + "</center>"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if ((!GotData) || (gotError)) {
						outBuffer.append(page);
					}
				} else {
					// Parameter errors skip the socket call entirely; the page then shows only the
					// menu and the error.
					page = CErrors.formatError(Errors[0], Errors[1], "592", company);
					outBuffer.append("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>"); //$NON-NLS-1$ //$NON-NLS-2$
					StringBuffer menu = new StringBuffer(500);
					Menu.setupHistory(res, session, hostName, (String) resourceTable.get("menuTitle"), true, "History", "3.0.", menu); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					outBuffer.append(menu);
					outBuffer.append(page);
					menu.setLength(0);
					menu = null;
				}

				outBuffer.append("</BODY></HTML>"); //$NON-NLS-1$

				// The finished page is kept in the session under "htmlBuffer" before it is written
				// and the writer is closed.
				session.setAttribute("htmlBuffer", outBuffer);
				out.println(outBuffer);
				out.close();
				return;
			} else {
				// Reached when the session lacks the host's data or the user check fails.
				res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
    	} else {
    		res.sendRedirect("Logon"); //$NON-NLS-1$
    	}
	}

	/**
	 * Replaces the five HTML-special characters with entities, for example "a<b" becomes "a&lt;b";
	 * null comes back as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break; //$NON-NLS-1$
				case '>': sb.append("&gt;"); break; //$NON-NLS-1$
				case '&': sb.append("&amp;"); break; //$NON-NLS-1$
				case '"': sb.append("&quot;"); break; //$NON-NLS-1$
				case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
