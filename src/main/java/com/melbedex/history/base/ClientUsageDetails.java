/*
 * Builds the client usage details report for one client IP address. It sends a binary request over
 * a TCP socket to the host and port stored in the session, with the address's four fields appended
 * as single bytes. It reads back one record per application holding an input and an output byte
 * count. Applications with both counts zero are skipped, and the rest become HTML table rows when
 * ReportType is 0. The table is returned only if at least one row qualified and no socket error
 * occurred; otherwise the page from CErrors.formatError is returned.
 */
package com.melbedex.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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

/**
 * show client usage details.
 */

public class ClientUsageDetails {

	/**
	 * Constructs the Client Usage Details report.
	 * 
	 * @param hostName - a <code>String</code> host value
	 * @param startDay - an <code>int</code> day of month value
	 * @param startJulDay - a <code>short</code> julian day value
	 * @param startMonth - an <code>int</code> month value
	 * @param startYear - a <code>short</code> year value
	 * @param startHour - a <code>short</code> start hour value
	 * @param endHour - a <code>short</code> end hour value
	 * @param numberIn - a <code>short</code> number of buckets value
	 * @param ReportType - a <code>short</code> type of report value
	 * @param ReportSpan - a <code>short</code> duration value
	 * @param IPAddress - a <code>String</code> client IP address value
	 * @param session - a <code>HttpSession</code> who we are value
	 * @return a <code>StringBuffer</code> value to be output in HTTP
	 */
	public static StringBuffer getClientUsageDetails(String hostName,
			int startDay, short startJulDay, int startMonth, short startYear,
			short startHour, short endHour, short numberIn,
			short ReportType, short ReportSpan, String IPAddress,
			HttpSession session) {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

		// Both session attributes for this host name must exist before the call; a missing one
		// throws before any socket is opened.
		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();

		String portToDo = session.getAttribute(hostName + "-Port").toString();
		short PortIn = Short.parseShort(portToDo);
		String company = session.getAttribute("Company").toString();
		int NoEntries = 0;
		int startMinutes = 0;
		int endJulDay = 0;
		int printCtr = 0;
		Object[] titleArg =  {IPAddress};
		String title = MessageFormat.format((String) resourceTable.get("clientUsageDetailsTitle"), titleArg);
		StringBuffer ReportPage = new StringBuffer();
		StringBuffer page = new StringBuffer();

		// initialize
		String[] Errors = new String[2];
		int k = 0;
		String TimeToPrint = "";
		Socket echoSocket = null;
		InetAddress iAddr = null;

		InputStream rawIn = null;
		DataOutputStream dOut = null;
		InputStream datain = null;
		BufferedOutputStream buffOut = null;
		boolean gotError = false;
		boolean GotData = false;

		try {
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);

			OutputStream rawOut = echoSocket.getOutputStream();
			rawIn = echoSocket.getInputStream();
			buffOut = new BufferedOutputStream(rawOut);
			dOut = new DataOutputStream(buffOut);
			datain = new DataInputStream(rawIn);

			int PCode1 = 0xfe, PCode2 = 0xfe, PCode3 = 0x03, PCode4 = 0x11;
			short CommandCode = 0x3a;
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			short DataLength = 64;

			// Header Record
			dOut.write(0x00);   
	        // The header is four zero bytes, then the port and DataLength as high-byte-first
	        // shorts.
	        dOut.write(0x00);
	        dOut.write(0x00);
	        dOut.write(0x00);
	        dOut.writeShort(PortIn);
	        dOut.writeShort(DataLength);
			
			// Command Record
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
			endJulDay = startJulDay;
			// Days span seven days, and the leap test is the Gregorian rule (divisible by 400, or
			// by 4 but not by 100). For example, startJulDay 364 in a 366-day year gives 370,
			// which wraps to 4, and because 4 < 364 endYear becomes startYear + 1.
			if (ReportSpan == 3) {
				int endTmp = startJulDay + 6;
				int yearDays = ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) ? 366 : 365;
				if (endTmp > yearDays) {
					endTmp = endTmp - yearDays;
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

			// Each address field is written as one byte; DataOutputStream.write keeps only the low
			// 8 bits of the int it is given.
			int A1 = CFunctions.parseAddressField1(IPAddress);
			int A2 = CFunctions.parseAddressField2(IPAddress);
			int A3 = CFunctions.parseAddressField3(IPAddress);
			int A4 = CFunctions.parseAddressField4(IPAddress);
			dOut.write(A1);
			dOut.write(A2);
			dOut.write(A3);
			dOut.write(A4);

			// Writes are buffered, so the request reaches the host only at this flush.
			dOut.flush();

			DataInputStream input = new DataInputStream(echoSocket
					.getInputStream());

			// The reply header matches the bytes report except that no entry count follows BackNo,
			// because every record here has a fixed size.
			short RC = input.readShort();
			short ErrNo = input.readShort();

			int BackNo = 0;
			if (RC == 0) {
				short ErrType = input.readShort();
				int OldestHistory = input.readInt();
				short BackNoIn = input.readShort();
				BackNo = BackNoIn;
			} // end if rc = 0

			if (BackNo == 0) {
				CErrors.noHistoryData(Errors, "History");
			}

			int CmdByte1 = 0;

			if (BackNo > 0) {
				GotData = true;

				if (ReportType == 0) {
					ReportPage.append("<br><center><table border=2>");
					ReportPage.append("<th><font size=2>"
							+ (String) resourceTable.get("application") + "</th>");
					ReportPage.append("<th><font size=2>"
							+ (String) resourceTable.get("bytesIn") + "</th>");
					ReportPage.append("<th><font size=2>"
							+ (String) resourceTable.get("bytesOut") + "</th>");
				}

				int s = 0;
				boolean useEntry = true;
				k = 0;
				printCtr = 0;
				String ApplName = "";

				// Each record is 8 EBCDIC name bytes followed by two 4-byte counts converted by
				// IbmToJava.convertHex. Both counts are read even for skipped rows, which keeps
				// the stream aligned on the next record.
				while (BackNo > 0) { // back no
					s = 0;
					ApplName = "";
					while (s < 8) { // 8 bytes for application name
						CmdByte1 = input.readUnsignedByte();
						ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
						s++;
					}

					useEntry = true;
					int BytesIn = input.readInt();
					float TotBytesIn = IbmToJava.convertHex(BytesIn);
					double dblBytesIn = TotBytesIn;
					int BytesOut = input.readInt();
					float TotBytesOut = IbmToJava.convertHex(BytesOut);
					double dblBytesOut = TotBytesOut;

					// The test uses the raw ints, so a record is dropped only when both counts
					// arrive as all-zero bits.
					if ((BytesIn == 0) && (BytesOut == 0)) {
						useEntry = false;
					}

					// printCtr counts the kept rows. It gates the output at the end even when
					// ReportType is not 0 and no rows are appended.
					if (useEntry == true) {
						printCtr++;
						if (ReportType == 0) {
							ReportPage.append("<tr><td><font size=2>"
									+ ApplName);
							ReportPage
									.append("</td><td align=right><font size=2>"
											+ numberFormatter.format(dblBytesIn) + "</td>");
							ReportPage
									.append("</td><td align=right><font size=2>"
											+ numberFormatter.format(dblBytesOut) + "</td>");

						}

					} // end if useEntry
					BackNo--;
					k++;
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

		// A reply whose records were all skipped also ends here, with the error page rather than
		// an empty table.
		if (printCtr > 0 && !gotError) {
			page.append(ReportPage);
		} else {
			page = CErrors.formatError(Errors[0], Errors[1], "592", company);
		}

		return page;

	}
	
	/**
	 * Static fields initialize in textual order, so resourceTable must come before the bundle that
	 * receives it, and the bundle must come before locale.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.base.Base");
	private static Locale locale = utilityLocaleBundle.getLocale();
}
