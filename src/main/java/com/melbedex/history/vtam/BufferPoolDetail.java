/*
 * Builds an HTML report of VTAM buffer pool usage over a time period by querying a host over a TCP
 * socket. The single static method reads the host address, port and company from the HTTP session
 * and sends one binary request. It then reads the returned sample records and turns them into
 * table rows, one per pool per sample. Gaps between records are filled by repeating the previous
 * values at each monitoring interval. A localized title is also built, and either the interval
 * summary plus table or a formatted error page is returned.
 */
package com.melbedex.history.vtam;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;
import com.melbedex.util.VtamFunctions;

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

/**
 * This class builds the Vtam buffer pool detail report
 *
 */
public class BufferPoolDetail {

	/**
	 * Static, so shared by every request; every label, column heading, title pattern and message
	 * in the report is looked up here by key.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static String[] propsFiles = {
		"resources.com.melbedex.history.vtam.Vtam", "Images"
	};

	// get the locale bundle
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);
	// and the locale for this customer
	private static Locale locale = utilityLocaleBundle.getLocale();

	/**
	 * Retrieve the buffer pool usage and build the report
	 *
	 * @param hostName the host name
	 * @param beginDay the beginning day of the period
	 * @param beginJulDay the beginning Julian day
	 * @param beginMonth the beginning month
	 * @param beginYear the beginning year
	 * @param endYear the ending year
	 * @param endJulDay the ending Julian day
	 * @param beginHour the beginning hour
	 * @param endHour the ending hour
	 * @param bufferPoolToGet the pool name of the specific buffer pool we want
	 * @param session http session
	 * @return stringBuffer of the report
	 */
	public static StringBuffer getAllUsage(String hostName, int beginDay, int beginJulDay, int beginMonth, int beginYear,
			int endYear, int endJulDay, int beginHour, int endHour, String bufferPoolToGet, HttpSession session) {
		// Grouping and digits follow the customer locale, so 12345 may appear as "12,345" or
		// "12.345".
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		String portToDo = session.getAttribute(hostName + "-Port").toString();
		// The port must fit a signed short (at most 32767), otherwise NumberFormatException is
		// thrown here, before the try block that handles connection errors.
		short portIn = Short.parseShort(portToDo);
		String company = session.getAttribute("Company").toString();
		String encoding = session.getAttribute("encoding").toString();
		// Each array has one slot per pool index (12 covers the all-pools case). They keep the
		// last values read so that gap rows can repeat them.
		int arrayCurrentTotal[] = new int[12];
		int arrayCurrentAvailable[] = new int[12];
		int arrayMaxUsed[] = new int[12];
		int arrayBufferSize[] = new int[12];
		int arrayExpIncrement[] = new int[12];
		int arrayTimesExpanded[] = new int[12];
		int arrayExpansionThresh[] = new int[12];
		int arrayContractionThresh[] = new int[12];
		int arrayMaxTotal[] = new int[12];
		int arrayExpLimit[] = new int[12];
		int arrayBuffersRequested[] = new int[12];
		int noEntries = 0;
		int printCounter = 0;
		String timeToGraph = " ";
		String title = (String) resourceTable.get("bufferPoolDetailTitle");
		String datePattern = Localizer.getShortDatePattern(locale, true);
		int sampleCount = 0;
		String dayOut = Integer.toString(beginDay);
		String monthOut = Integer.toString(beginMonth);
		String yearOut = Integer.toString(beginYear);
		// Day and month are zero-padded, so 7 becomes "07"; the year is used as given.
		if (dayOut.length() < 2) {
			dayOut = "0" + dayOut;
		}
		if (monthOut.length() < 2) {
			monthOut = "0" + monthOut;
		}
		StringBuffer reportPage = new StringBuffer();
		String applNameLegend = "";
		StringBuffer page = new StringBuffer();
		int k = 0;
		int numAppls = 0;
		int savedSamples = 0;
		int intervalMinutes = 0;
		Socket socket = null;
		InetAddress iAddr = null;
		InputStream dataIn = null;
		boolean gotError = false;
		boolean gotData = false;
		// Filled by the CErrors helpers with two message parts and later passed to formatError.
		String errors[] = new String[2];
		try {
			iAddr = InetAddress.getByName(hostToDo);
			socket = new Socket(iAddr, portIn);
			OutputStream rawOut = socket.getOutputStream();
			InputStream rawIn = socket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dataOut = new DataOutputStream(buffOut);
			DataInputStream dataInput = new DataInputStream(rawIn);
			int pCode1 = 0xFE;
			int pCode2 = 0xFE;
			int pCode3 = 0x03;
			int pCode4 = 0x11;
			short commandCode = 0x0120;
			String userId = "12345678";
			String password = "12345678";
			String reserved = "1234567890123456";
			// Length of the request data without a buffer type
			short dataLength = 0x003E;

			// A specific buffer pool adds its buffer type to the request
			if (bufferPoolToGet.length() > 0) {
				dataLength = 0x0040;
			}

			// Four zero bytes and the port precede the length field. Counting every byte written
			// up to selectType gives 62 (0x3E); the optional buffer type adds 2 more, giving 0x40.
			dataOut.write(0x00);
			dataOut.write(0x00);
			dataOut.write(0x00);
			dataOut.write(0x00);
			dataOut.writeShort(portIn);

			dataOut.writeShort(dataLength);
			dataOut.write(pCode1);
			dataOut.write(pCode2);
			dataOut.write(pCode3);
			dataOut.write(pCode4);
			dataOut.writeShort(commandCode);
			dataOut.writeBytes(userId);
			dataOut.writeBytes(password);
			dataOut.writeShort(1);
			dataOut.writeShort(beginYear);
			dataOut.writeShort(beginJulDay);
			dataOut.writeShort(endYear);
			dataOut.writeShort(endJulDay);
			dataOut.writeShort(beginHour);
			dataOut.writeShort(endHour);
			dataOut.writeBytes(reserved);
			int selectType = 0;
			// selectType 3 asks for one named pool and adds its numeric type to the request; 0
			// asks for all pools.
			if (bufferPoolToGet.length() > 0) {
				selectType = 3;
			}
			dataOut.writeShort(selectType);
			if (selectType == 3) {
				int bufferType = VtamFunctions.getBufferNameInt(bufferPoolToGet);
				dataOut.writeShort(bufferType);
			}
			dataOut.flush();
			DataInputStream input = new DataInputStream(socket.getInputStream());
			// The reply header is read in a fixed order. The record count, interval and sample
			// count are only present when returnCode is 0.
			short returnCode = input.readShort();
			int reasonCode = input.readShort();
			int backNo = 0;
			if (returnCode == 0) {
				int otherInfo = input.readShort();
				int year = input.readInt();
				short backNoIn = input.readShort();
				backNo = backNoIn;
				short interval = input.readShort();
				intervalMinutes = interval;
				// Integer division, so 900 gives 15 and 90 gives 1; this minute value drives the
				// time stepping and the summary line.
				intervalMinutes = intervalMinutes / 60;
				sampleCount = input.readInt();
			}
			// A nonzero returnCode leaves backNo at 0, so a refused request and an empty result
			// both produce the same no-data error.
			if (backNo == 0) {
				CErrors.noVTAMBfrPoolData(errors);
				gotError = true;
			}
			int entries = 0;
			if (backNo > 0) {
				gotData = true;
				// The column order here must match the cell order appended for each row below.
				reportPage.append("<br><center><table border=2>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("date") + "<br>" + datePattern + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("time") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("sampleNumber") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("bufferPoolName") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("bufferSize") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("expansionIncrement") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("timesExpanded") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("expansionThreshold") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("contractionThreshold") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("currentTotal") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("currentAvailable") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("maxUsed") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("maxTotal") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("expansionLimit") + "</th>");
				reportPage.append("<th><font size=2>" + (String) resourceTable.get("buffersRequested") + "</th>");
				String helpImage = (String) resourceTable.get("embeddedHelpImage");
				String helpString = (String) resourceTable.get("helpString");
				int savedBackNo = backNo;
				savedSamples = sampleCount;
				int saveDay = 0;
				int saveHour = 0;
				int saveMinute = 0;
				short inDay = 0;
				int inHour = 0;
				int inMinute = 0;
				int index = 0;
				int samplesDone = 1;
				boolean doEntry = true;
				// With the pre-decrement, the count alone keeps the loop running only while
				// samples remain after the current row. Unread records (backNo) also keep it
				// running.
				sampleCount--;
				while ((backNo > 0) | (sampleCount > 0)) {
					entries = 12;
					if (selectType == 3) {
						entries = 1;
					}
					// A record's timestamp is read only once. While doEntry is false,
					// inDay/inHour/inMinute keep the pending record's time, and the next rows are
					// compared against it again.
					if (doEntry & backNo > 0) {
						inDay = input.readShort();
						inHour = (int) input.readUnsignedByte();
						inMinute = (int) input.readUnsignedByte();
					}
					for (index = 0; (entries) > 0; entries--) {
						if (index == 0) {
							// saveDay is 0 only before the first row, so the first record is
							// always consumed as read.
							if (saveDay == 0) {
								doEntry = true;
								saveDay = inDay;
								saveHour = inHour;
								saveMinute = inMinute;
							} else {
								doEntry = false;
								// The expected time advances by one interval with carry. For
								// example, 10:50 plus 15 gives 65 minutes, which becomes 11:05.
								// Passing hour 23 bumps the Julian day and recomputes the
								// displayed date.
								saveMinute = saveMinute + intervalMinutes;
								if (saveMinute > 59) {
									saveMinute = saveMinute - 60;
									saveHour = saveHour + 1;
									if (saveHour > 23) {
										saveHour = saveHour - 24;
										saveDay = saveDay + 1;
										String dates[]=null;
										dates = new String[3];
										CFunctions.getReverseJulian(saveDay, beginYear,dates );
										dayOut = dates[0];
										monthOut = dates[1];
										yearOut = dates[2];
										if (dayOut.length() < 2) {
											dayOut = "0" + dayOut;
										}
										if (monthOut.length() < 2) {
											monthOut = "0" + monthOut;
										}
									}
								}
								if (backNo > 0) {
									// Once the expected time reaches the pending record, the
									// record is consumed. For example, expected 11:05 matches a
									// record at 11:05 or 11:06, but not one at 11:20, so the 11:05
									// row repeats old values.
									if (saveDay > inDay) {
										doEntry = true;
									} else {
										if (saveHour > inHour) {
											doEntry = true;
										} else {
											if ((saveMinute > inMinute) | (saveMinute == inMinute) | (saveMinute + 1 == inMinute)) {
												doEntry = true;
											}
										}
									}
								}
								// With no records left, every remaining row is a repeat that pads
								// the table.
								if (backNo < 1) {
									doEntry = false;
								}
								if (doEntry) {
									saveDay = inDay;
									saveHour = inHour;
									saveMinute = inMinute;
								}
							}
						}
						int currentUsed = 0;
						int currentAvailable = 0;
						int maxUsed = 0;
						int bufferSize = 0;
						int expIncrement = 0;
						int timesExpanded = 0;
						int expansionThresh = 0;
						int contractionThresh = 0;
						int maxTotal = 0;
						int expLimit = 0;
						int buffersRequested = 0;
						// The eleven ints for each pool are read in this order and stored by pool
						// index. Reading them only when doEntry is true keeps the stream aligned
						// with the records.
						if (doEntry) {
							bufferSize = input.readInt();
							expIncrement = input.readInt();
							timesExpanded = input.readInt();
							expansionThresh = input.readInt();
							contractionThresh = input.readInt();
							currentUsed = input.readInt();
							currentAvailable = input.readInt();
							maxTotal = input.readInt();
							maxUsed = input.readInt();
							expLimit = input.readInt();
							buffersRequested = input.readInt();
							arrayCurrentTotal[index] = currentUsed;
							arrayCurrentAvailable[index] = currentAvailable;
							arrayMaxUsed[index] = maxUsed;
							arrayBufferSize[index] = bufferSize;
							arrayExpIncrement[index] = expIncrement;
							arrayTimesExpanded[index] = timesExpanded;
							arrayExpansionThresh[index] = expansionThresh;
							arrayContractionThresh[index] = contractionThresh;
							arrayMaxTotal[index] = maxTotal;
							arrayExpLimit[index] = expLimit;
							arrayBuffersRequested[index] = buffersRequested;
						} else {
							currentUsed = arrayCurrentTotal[index];
							currentAvailable = arrayCurrentAvailable[index];
							maxUsed = arrayMaxUsed[index];
							bufferSize = arrayBufferSize[index];
							expIncrement = arrayExpIncrement[index];
							timesExpanded = arrayTimesExpanded[index];
							expansionThresh = arrayExpansionThresh[index];
							contractionThresh = arrayContractionThresh[index];
							maxTotal = arrayMaxTotal[index];
							expLimit = arrayExpLimit[index];
							buffersRequested = arrayBuffersRequested[index];
						}
						String bufferTemp = bufferPoolToGet;
						if (selectType != 3) {
							// When all pools are returned, the pool's position in the record gives
							// its name.
							bufferTemp = VtamFunctions.getBufferNameString(index);
						}
						// dayOut/monthOut/yearOut change only on a day rollover, so every row
						// shows the date of its expected time.
						reportPage.append("<tr><td align=center><font size=2>" + Localizer.getCustomLocalShortDate(monthOut, dayOut, yearOut, locale));
						reportPage.append("</td><td align=right><font size=2>" + Localizer.getShortLocalTime(Integer.toString(saveHour), Integer.toString(saveMinute), locale) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(samplesDone) + "</td>");
						reportPage.append("<td align=right><font size=2>" + bufferTemp + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(bufferSize) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(expIncrement) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(timesExpanded) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(expansionThresh) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(contractionThresh) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(currentUsed) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(currentAvailable) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(maxUsed) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(maxTotal) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(expLimit) + "</td>");
						reportPage.append("<td align=right><font size=2>" + numberFormatter.format(buffersRequested) + "</td>");
						index++;
					}
					sampleCount--;
					samplesDone++;
					// A row of asterisks separates each sample's group of twelve pools.
					if (selectType != 3) {
						reportPage.append("<tr><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td></tr>");
					}
					// A consumed record moves the saved time to its timestamp and reduces the
					// count of records still to read.
					if (doEntry) {
						saveDay = inDay;
						saveHour = inHour;
						saveMinute = inMinute;
						backNo--;
					}else{
						// When only the pending last record remains and the expected time has
						// passed the end day or end hour, the record is dropped by setting backNo
						// to 0. Remaining rows then repeat until sampleCount runs out.
						if (backNo == 1) {
							if (saveDay > endJulDay) {
								backNo = 0;
							} else {
								if (saveHour == endHour | saveHour > endHour) {
									backNo = 0;
								} else {
									if (saveMinute > inMinute) {
										backNo = 0;
									}
								}
							}
						}
					}
					reportPage.append("</tr>");
				}
			}
			reportPage.append("</table>");
			input.close();
			socket.close();
		} catch (UnknownHostException e) {
			// Connection failures only fill errors; the report falls through to the error page
			// built below.
			CErrors.unknownHostError(errors, hostToDo, portIn);
			gotError = true;
		} catch (IOException e) {
			CErrors.IOError(errors, hostToDo, portIn);
			gotError = true;
		} finally {
			// This closes the socket even when an exception skipped the close inside the try
			// block.
			if (socket != null) {
				try { socket.close(); } catch (IOException e) { }
			}
		}
		String startDate = Localizer.getCustomLocalShortDate(beginMonth, beginDay, beginYear, locale);
		Object[] hostArgs = {
			title, Decode.decodeURL(hostName, encoding), hostToDo
		};
		title = MessageFormat.format((String) resourceTable.get("customTitle3"), hostArgs);
		Object[] timeArgs = {
			(String) resourceTable.get("hour"), Integer.toString(beginHour)
		};
		title = title + " " + startDate + " - " + MessageFormat.format((String) resourceTable.get("timeLabel"), timeArgs);
		// dayOut holds the last displayed date. When the rows crossed midnight, the title shows an
		// end date as well as an end hour; otherwise it adds the end hour only when it differs.
		int endDay = Integer.parseInt(dayOut);
		if (beginDay != endDay) {
			Object[] titleArgs = {
				title, Localizer.getCustomLocalShortDate(monthOut, dayOut, yearOut, locale), Integer.toString(endHour)
			};
			title = MessageFormat.format((String) resourceTable.get("customTitle1"), titleArgs);
		} else {
			if (!(beginHour == endHour)) {
				Object[] titleArgs = {
					title, Integer.toString(endHour)
				};
				title = MessageFormat.format((String) resourceTable.get("customTitle2"), titleArgs);
			}
		}
		if (gotData) {
			page.append("<center><font size=2><b>" + (String) resourceTable.get("monitoringInterval") + "&nbsp;" + numberFormatter.format(intervalMinutes) + "&nbsp;" + (String) resourceTable.get("minutes") + " --- " + (String) resourceTable.get("numberOfSamples") + "&nbsp;" + numberFormatter.format(savedSamples) + "</b></font></center>");
			page.append(reportPage);
		}
		// An error, or having no data at all, discards the table and returns only the formatted
		// error page.
		if (!gotData | gotError) {
			page = CErrors.formatError(errors[0], errors[1], "592", company);
		}
		return page;
	} // getAllUsage
} // BufferPoolDetail
