/*
 * Asks a remote server over a TCP socket for logged events and turns each returned entry into one
 * formatted text line, labelled as an FTP open connection, login or command. Each of the three
 * public methods builds the same binary request frame (zero bytes, port, total length, four code
 * bytes, command code, fixed strings and the time window as shorts), adds a method-specific
 * trailer, flushes it, and polls until reply bytes arrive. It then reads a 12-byte reply header
 * holding an entry count and decodes that many entries into the caller's Lines array. The shared
 * static resourceTable supplies the labels and the static locale drives date and time formatting;
 * each method returns how many lines it filled.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

public class Command_46 {

	/**
	 * Declared before utilityLocaleBundle because static initializers run in textual order; this
	 * same table object is passed to the bundle constructor and is later queried for the keys
	 * "IP", "port", "FTPOpenConnection", "FTPLogin", "FTPCmd", "user" and "arg" when lines are
	 * built.
	 */
	private static java.util.Hashtable resourceTable = new java.util.Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle =
		new com.melbedex.util.UtilityLocaleBundle(
			resourceTable,
			"resources.com.melbedex.services.protocol.Command");
	/**
	 * Captured once at class initialization from the bundle, so every line uses the same locale
	 * for the life of the class.
	 */
	private static Locale locale = utilityLocaleBundle.getLocale();

	/**
	 * Sends command 70 with a client address A1..A4 and foreignPortIn; each reply entry yields a
	 * line with date, time, address and port.
	 */
	public static int getOpenConnect(
		String hostToDo,
		short PortIn,
		int A1,
		int A2,
		int A3,
		int A4,
		int startYear,
		int startMonth,
		int startJulDay,
		int startDay,
		int endYear,
		int endJulDay,
		int startHour,
		int startMinutes,
		int endHour,
		int endMinutes,
		int startSeconds,
		int endSeconds,
		String[] Lines,
		int foreignPortIn) {

		InetAddress iAddr = null;
		int k = 0;
		String[] Errors = new String[2];
		boolean GotData = false;
		boolean gotError = false;

		StringBuffer MakeUAD = new StringBuffer();

		Socket echoSocket = null;
		InputStream datain = null;
		try {
			// A failed name lookup throws UnknownHostException, which is caught by its own handler
			// below before the general IOException handler, since it is a subclass.
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			// Because of the buffering, nothing is sent until flush; DataOutputStream writes
			// shorts big-endian, and write(int) keeps only the low 8 bits.
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			BufferedInputStream buffIn = new BufferedInputStream(rawIn);
			DataInputStream input = new DataInputStream(buffIn);

			int PCode1 = 0xFE;
			int PCode2 = 0xFE;
			int PCode3 = 3;
			int PCode4 = 0x11;
			short CommandCode = 70;
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";

			short DataLength = 0;

			dOut.write(0x0);
			dOut.write(0x0);
			dOut.write(0x0);
			dOut.write(0x0);

			dOut.writeShort(PortIn);
			// DataLength counts the whole frame including the first eight bytes: 8 + 4 code bytes
			// + 2 command + 8 + 8 + 2 zeros + 12 (six shorts) + 16 + 8 (four shorts) + 4 address
			// bytes + 2 port = 74.
			DataLength = 74;
			dOut.writeShort(DataLength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);

			dOut.writeShort(CommandCode);
			// writeBytes sends the low byte of each character, so each fixed string takes exactly
			// its length in bytes.
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.write(0x0);
			dOut.write(0x0);

			// Each time value goes out as a 16-bit short; an int outside that range keeps only its
			// low 16 bits.
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			dOut.writeShort(startMinutes);
			dOut.writeShort(endMinutes);
			dOut.writeShort(startSeconds);
			dOut.writeShort(endSeconds);
			// Each address int goes out as one byte (its low 8 bits), followed by the foreign port
			// as a short.
			dOut.write(A1);
			dOut.write(A2);
			dOut.write(A3);
			dOut.write(A4);
			dOut.writeShort(foreignPortIn);

			dOut.flush();

			// Polls every 20 ms for reply bytes; after more than 500 empty polls (about ten
			// seconds) NumBytes is forced to 1 only to leave the loop, and the recheck below
			// decides whether anything arrived.
			int NumBytes = input.available();
			int cntSleep = 0;
			while (NumBytes == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException insomnia) {
				} // Doze off for a bit
				NumBytes = input.available();
				cntSleep++;
				if (cntSleep > 500) {
					System.err.println("Sleeping too long.");
					NumBytes = 1;
				}
			}
			NumBytes = input.available();
			int NoEntries = 0;
			// With nothing available the count stays 0 and no entries are read; otherwise the
			// 12-byte header is consumed (three shorts, an int, then the count), and only the
			// count is used.
			if (NumBytes == 0) {
				NoEntries = 0;
			} else {
				short transactionIdIn = input.readShort();
				short validateFlagIn = input.readShort();
				short transactionErrorIn = input.readShort();
				int commPctrIn = input.readInt();
				short NoEntriesIn = input.readShort();
				NoEntries = NoEntriesIn;
				// A zero count is reported by passing the local Errors array to
				// CErrors.noDataFound; a negative count just skips the loop, leaving k at 0.
				if (NoEntries == 0) {
					CErrors.noDataFound(Errors);
					gotError = true;
				}
			}

			if (NoEntries > 0) {

				GotData = true;
				k = 0;
				while (NoEntries > 0) {
					NumBytes = input.available();
					// Each entry is 12 bytes: a day-number short, hour, minute, second and TT
					// bytes, four address bytes and a port short.
					short Day1 = input.readShort();
					int Day = Day1;
					// When the caller passes startDay 0, today's date replaces the start fields on
					// the first entry; startDay is then nonzero, so later entries skip this block,
					// and the changes stay local to this call.
					if (startDay == 0) {
						GregorianCalendar today = new GregorianCalendar();
						startDay = today.get(Calendar.DAY_OF_MONTH);
						//	Need to add one to the month because Java index is zero based.
						startMonth = today.get(Calendar.MONTH);
						startMonth = startMonth + 1;
						startYear = today.get(Calendar.YEAR);
						startJulDay =
							CFunctions.getJulian(startDay, startMonth, startYear);
					}

					// Every entry is dated in startYear; getReverseJulian turns the received day
					// number into strings read back as DayOut from Dates[0] and MonthOut from
					// Dates[1].
					int YearOut = startYear;
					String Dates[] = null;
					Dates = new String[3];
					CFunctions.getReverseJulian(Day, YearOut, Dates);
					String DayOut = Dates[0];
					String MonthOut = Dates[1];
					int Hour = input.readUnsignedByte();
					int Minute = input.readUnsignedByte();
					int Second = input.readUnsignedByte();
					int TT = input.readUnsignedByte();

					// The fill strings give each time field two digits: Hour 9 becomes "0" + "9" =
					// "09", while 14 stays "14"; values of 100 or more pass through at full width.
					String HourFill = "";
					if (Hour < 10) {
						HourFill = "0";
					}
					String MinFill = "";
					if (Minute < 10) {
						MinFill = "0";
					}
					String SecFill = "";
					if (Second < 10) {
						SecFill = "0";
					}
					String TTFill = "";
					if (TT < 10) {
						TTFill = "0";
					}
					int AIn1 = input.readUnsignedByte();
					int AIn2 = input.readUnsignedByte();
					int AIn3 = input.readUnsignedByte();
					int AIn4 = input.readUnsignedByte();
					short FPort = input.readShort();

					String paddedMonthOut = MonthOut;
					String paddedDayOut = DayOut;
					if (MonthOut.length() < 2) {
						paddedMonthOut = "0" + MonthOut;
					}
					if (DayOut.length() < 2) {
						paddedDayOut = "0" + DayOut;
					}
					String blanks = "                            ";
					String Address = (String) resourceTable.get("IP") + "=";
					Address =
						"" + Address + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + ",";
					// Pads the address to 20 characters: with a two-letter label and four
					// three-digit octets, "XX=" plus 15 characters plus "," is 19, so m is 1. A
					// result longer than 20 would make m negative and substring would throw.
					int m = 20 - Address.length();
					Address = Address + blanks.substring(0, m);

					// Each line starts with a key of zero-padded year, month, day, hour, minute,
					// second and TT digits (month "3" and Hour 9 give "03" and "09"), then "%",
					// then the localized date, time, label, address and port.
					Lines[k] =
						""
							+ YearOut
							+ paddedMonthOut
							+ paddedDayOut
							+ HourFill
							+ Hour
							+ MinFill
							+ Minute
							+ SecFill
							+ Second
							+ TTFill
							+ TT
							+ "%"
							+ Localizer.getLocalShortDate(
								MonthOut,
								DayOut,
								Integer.toString(YearOut),
								locale)
							+ " "
							+ Localizer.getLocalTimeWithMilliSec(
								Hour,
								Minute,
								Second,
								TT,
								locale)
							+ " "
							+ (String) resourceTable.get("FTPOpenConnection")
							+ ", "
							+ Address
							+ (String) resourceTable.get("port")
							+ "="
							+ FPort;

					NoEntries -= 1;

					k++;
					// At 6000 lines the count is forced to -1 to end the loop, leaving any further
					// entries unread, so Lines must hold at least the smaller of the entry count
					// and 6000.
					if (k == 6000) {
						NoEntries = -1;
						System.err.println("FTP Server k > 6000");
					}

				}
			}
			// Closing here and again in finally has no further effect on an already closed socket;
			// the finally block covers the exception paths.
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

		// Returns the number of lines written, at indexes 0 to k-1; error details stay in the
		// local Errors array.
		return k;
	} // End GetOpenConnect

	/**
	 * Same exchange as getOpenConnect with command code 71 and a blank UserID field, plus an
	 * 8-byte user id appended to the request; each reply entry carries a user id instead of an
	 * address and port.
	 */
	public static int getPswdVerify(
		String hostToDo,
		short PortIn,
		int A1,
		int A2,
		int A3,
		int A4,
		int startYear,
		int startMonth,
		int startJulDay,
		int startDay,
		int endYear,
		int endJulDay,
		int startHour,
		int startMinutes,
		int endHour,
		int endMinutes,
		int startSeconds,
		int endSeconds,
		String[] Lines,
		String userIDToDo) {

		InetAddress iAddr = null;
		int k = 0;
		String[] Errors = new String[2];
		boolean GotData = false;
		boolean gotError = false;

		StringBuffer MakeUAD = new StringBuffer();

		Socket echoSocket = null;
		InputStream datain = null;
		try {
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			BufferedInputStream buffIn = new BufferedInputStream(rawIn);
			DataInputStream input = new DataInputStream(buffIn);

			int PCode1 = 0xFE;
			int PCode2 = 0xFE;
			int PCode3 = 3;
			int PCode4 = 0x11;
			short CommandCode = 71;
			String UserID = "        ";
			String Password = "12345678";
			String Reserved = "1234567890123456";

			short DataLength = 0;

			dOut.write(0x0);
			dOut.write(0x0);
			dOut.write(0x0);
			dOut.write(0x0);

			dOut.writeShort(PortIn);
			// 76 is the 68 bytes through endSeconds, shared with the other requests, plus the 8
			// user id bytes.
			DataLength = 76;
			dOut.writeShort(DataLength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);

			dOut.writeShort(CommandCode);
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.write(0x0);
			dOut.write(0x0);

			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			dOut.writeShort(startMinutes);
			dOut.writeShort(endMinutes);
			dOut.writeShort(startSeconds);
			dOut.writeShort(endSeconds);

			int CmdOut = 0;
			// userIDToDo is sent as exactly eight bytes, each character converted by
			// Decode.createEBCDIC: "AB" becomes A, B and six converted spaces, and characters past
			// the eighth are dropped. A null userIDToDo throws NullPointerException, which no
			// handler here catches.
			for (int t = 0; t < 8; t++) {
				if (t < userIDToDo.length()) {
					CmdOut = Decode.createEBCDIC(userIDToDo.substring(t, t + 1));
				} else {
					CmdOut = Decode.createEBCDIC(" ");
				}
				dOut.write(CmdOut);
			}

			dOut.flush();

			int NumBytes = input.available();
			int cntSleep = 0;
			while (NumBytes == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException insomnia) {
				} // Doze off for a bit
				NumBytes = input.available();
				cntSleep++;
				if (cntSleep > 500) {
					System.err.println("Sleeping too long.");
					NumBytes = 1;
				}
			}
			NumBytes = input.available();
			int NoEntries = 0;
			if (NumBytes == 0) {
				NoEntries = 0;
			} else {
				short transactionIdIn = input.readShort();
				short validateFlagIn = input.readShort();
				short transactionErrorIn = input.readShort();
				int commPctrIn = input.readInt();
				short NoEntriesIn = input.readShort();
				NoEntries = NoEntriesIn;
				if (NoEntries == 0) {
					CErrors.noDataFound(Errors);
					gotError = true;
				}
			}

			if (NoEntries > 0) {

				GotData = true;
				k = 0;
				while (NoEntries > 0) {
					NumBytes = input.available();
					// Each entry is 14 bytes: the day short, four time bytes and eight user id
					// bytes.
					short Day1 = input.readShort();
					int Day = Day1;
					if (startDay == 0) {
						GregorianCalendar today = new GregorianCalendar();
						startDay = today.get(Calendar.DAY_OF_MONTH);
						//	Need to add one to the month because Java index is zero based.
						startMonth = today.get(Calendar.MONTH);
						startMonth = startMonth + 1;
						startYear = today.get(Calendar.YEAR);
						startJulDay =
							CFunctions.getJulian(startDay, startMonth, startYear);
					}

					int YearOut = startYear;
					String Dates[] = null;
					Dates = new String[3];
					CFunctions.getReverseJulian(Day, YearOut, Dates);
					String DayOut = Dates[0];
					String MonthOut = Dates[1];
					int Hour = input.readUnsignedByte();
					int Minute = input.readUnsignedByte();
					int Second = input.readUnsignedByte();
					int TT = input.readUnsignedByte();

					String HourFill = "";
					if (Hour < 10) {
						HourFill = "0";
					}
					String MinFill = "";
					if (Minute < 10) {
						MinFill = "0";
					}
					String SecFill = "";
					if (Second < 10) {
						SecFill = "0";
					}
					String TTFill = "";
					if (TT < 10) {
						TTFill = "0";
					}
					String userIDIn = "";
					// The eight received bytes are mapped back one at a time with
					// Decode.BackEBCDIC, and any trailing padding stays in the result.
					for (int s = 0; s < 8; s++) {
						int CmdByte1 = input.readUnsignedByte();
						userIDIn = userIDIn + Decode.BackEBCDIC(CmdByte1);
					}

					String paddedMonthOut = MonthOut;
					String paddedDayOut = DayOut;
					if (MonthOut.length() < 2) {
						paddedMonthOut = "0" + MonthOut;
					}
					if (DayOut.length() < 2) {
						paddedDayOut = "0" + DayOut;
					}

					Lines[k] =
						""
							+ YearOut
							+ paddedMonthOut
							+ paddedDayOut
							+ HourFill
							+ Hour
							+ MinFill
							+ Minute
							+ SecFill
							+ Second
							+ TTFill
							+ TT
							+ "%"
							+ Localizer.getLocalShortDate(
								MonthOut,
								DayOut,
								Integer.toString(YearOut),
								locale)
							+ " "
							+ Localizer.getLocalTimeWithMilliSec(
								Hour,
								Minute,
								Second,
								TT,
								locale)
							+ " "
							+ (String) resourceTable.get("FTPLogin")
							+ ", "
							+ (String) resourceTable.get("user")
							+ "="
							+ userIDIn;

					NoEntries -= 1;

					k++;
					if (k == 6000) {
						NoEntries = -1;
						System.err.println("FTP Server k > 6000");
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
				try { echoSocket.close(); } catch (IOException e) { }
			}
		}

		return k;
	} // End GetPswdVerify
	/**
	 * Same exchange with command code 72, sending both a user id and a 4-byte subcommand; each
	 * reply entry also carries an FTP command and a length-prefixed argument.
	 */
	public static int getFTPSubcommand(
		String hostToDo,
		short PortIn,
		int A1,
		int A2,
		int A3,
		int A4,
		int startYear,
		int startMonth,
		int startJulDay,
		int startDay,
		int endYear,
		int endJulDay,
		int startHour,
		int startMinutes,
		int endHour,
		int endMinutes,
		int startSeconds,
		int endSeconds,
		String[] Lines,
		String userIDToDo,
		String subcmdToDo) {

		InetAddress iAddr = null;
		int k = 0;
		String[] Errors = new String[2];
		boolean GotData = false;
		boolean gotError = false;

		StringBuffer MakeUAD = new StringBuffer();

		Socket echoSocket = null;
		InputStream datain = null;
		try {
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			BufferedInputStream buffIn = new BufferedInputStream(rawIn);
			DataInputStream input = new DataInputStream(buffIn);

			int PCode1 = 0xFE;
			int PCode2 = 0xFE;
			int PCode3 = 3;
			int PCode4 = 0x11;
			short CommandCode = 72;
			String UserID = "        ";
			String Password = "12345678";
			String Reserved = "1234567890123456";

			short DataLength = 0;

			dOut.write(0x0);
			dOut.write(0x0);
			dOut.write(0x0);
			dOut.write(0x0);

			dOut.writeShort(PortIn);
			// 80 is the 68 shared bytes plus 8 user id bytes plus 4 subcommand bytes.
			DataLength = 80;
			dOut.writeShort(DataLength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);

			dOut.writeShort(CommandCode);
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.write(0x0);
			dOut.write(0x0);

			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			dOut.writeShort(startMinutes);
			dOut.writeShort(endMinutes);
			dOut.writeShort(startSeconds);
			dOut.writeShort(endSeconds);

			int CmdOut = 0;
			for (int t = 0; t < 8; t++) {
				if (t < userIDToDo.length()) {
					CmdOut = Decode.createEBCDIC(userIDToDo.substring(t, t + 1));
				} else {
					CmdOut = Decode.createEBCDIC(" ");
				}
				dOut.write(CmdOut);
			}

			// subcmdToDo is padded with converted spaces or cut to exactly four bytes, the same
			// way as the user id.
			for (int t = 0; t < 4; t++) {
				if (t < subcmdToDo.length()) {
					CmdOut = Decode.createEBCDIC(subcmdToDo.substring(t, t + 1));
				} else {
					CmdOut = Decode.createEBCDIC(" ");
				}
				dOut.write(CmdOut);
			}

			dOut.flush();

			int NumBytes = input.available();
			int cntSleep = 0;
			while (NumBytes == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException insomnia) {
				} // Doze off for a bit
				NumBytes = input.available();
				cntSleep++;
				if (cntSleep > 500) {
					System.err.println("Sleeping too long.");
					NumBytes = 1;
				}
			}
			NumBytes = input.available();
			int NoEntries = 0;
			if (NumBytes == 0) {
				NoEntries = 0;
			} else {
				short transactionIdIn = input.readShort();
				short validateFlagIn = input.readShort();
				short transactionErrorIn = input.readShort();
				int commPctrIn = input.readInt();
				short NoEntriesIn = input.readShort();
				NoEntries = NoEntriesIn;
				if (NoEntries == 0) {
					CErrors.noDataFound(Errors);
					gotError = true;
				}
			}

			if (NoEntries > 0) {

				GotData = true;
				k = 0;
				while (NoEntries > 0) {
					NumBytes = input.available();
					short Day1 = input.readShort();
					int Day = Day1;
					if (startDay == 0) {
						GregorianCalendar today = new GregorianCalendar();
						startDay = today.get(Calendar.DAY_OF_MONTH);
						//	Need to add one to the month because Java index is zero based.
						startMonth = today.get(Calendar.MONTH);
						startMonth = startMonth + 1;
						startYear = today.get(Calendar.YEAR);
						startJulDay =
							CFunctions.getJulian(startDay, startMonth, startYear);
					}

					int YearOut = startYear;
					String Dates[] = null;
					Dates = new String[3];
					CFunctions.getReverseJulian(Day, YearOut, Dates);
					String DayOut = Dates[0];
					String MonthOut = Dates[1];
					int Hour = input.readUnsignedByte();
					int Minute = input.readUnsignedByte();
					int Second = input.readUnsignedByte();
					int TT = input.readUnsignedByte();

					String HourFill = "";
					if (Hour < 10) {
						HourFill = "0";
					}
					String MinFill = "";
					if (Minute < 10) {
						MinFill = "0";
					}
					String SecFill = "";
					if (Second < 10) {
						SecFill = "0";
					}
					String TTFill = "";
					if (TT < 10) {
						TTFill = "0";
					}
					// After the time bytes the entry holds the command first (4 bytes) and then
					// the user id (8), the reverse of the request order.
					String ftpCmdIn = "";
					for (int s = 0; s < 4; s++) {
						int CmdByte1 = input.readUnsignedByte();
						ftpCmdIn = ftpCmdIn + Decode.BackEBCDIC(CmdByte1);
					}
					String userIDIn = "";
					for (int s = 0; s < 8; s++) {
						int CmdByte1 = input.readUnsignedByte();
						userIDIn = userIDIn + Decode.BackEBCDIC(CmdByte1);
					}
					// A one-byte unsigned length, 0 to 255, precedes the argument, so entries vary
					// in size: a length of 5 means 2 + 4 + 4 + 8 + 1 + 5 = 24 bytes.
					int Arg = input.readUnsignedByte();
					String argIn = "";
					for (int s = 0; s < Arg; s++) {
						int CmdByte1 = input.readUnsignedByte();
						argIn = argIn + Decode.BackEBCDIC(CmdByte1);
					}

					String paddedMonthOut = MonthOut;
					String paddedDayOut = DayOut;
					if (MonthOut.length() < 2) {
						paddedMonthOut = "0" + MonthOut;
					}
					if (DayOut.length() < 2) {
						paddedDayOut = "0" + DayOut;
					}

					// The key before "%" has the same layout as in the other two methods; the " ,"
					// separators appear between fields exactly as written.
					Lines[k] =
						""
							+ YearOut
							+ paddedMonthOut
							+ paddedDayOut
							+ HourFill
							+ Hour
							+ MinFill
							+ Minute
							+ SecFill
							+ Second
							+ TTFill
							+ TT
							+ "%"
							+ Localizer.getLocalShortDate(
								MonthOut,
								DayOut,
								Integer.toString(YearOut),
								locale)
							+ " "
							+ Localizer.getLocalTimeWithMilliSec(
								Hour,
								Minute,
								Second,
								TT,
								locale)
							+ " "
							+ (String) resourceTable.get("FTPCmd")
							+ "="
							+ ftpCmdIn
							+ " ,"
							+ (String) resourceTable.get("user")
							+ "="
							+ userIDIn
							+ " ,"
							+ (String) resourceTable.get("arg")
							+ "="
							+ argIn;

					NoEntries -= 1;

					k++;
					if (k == 6000) {
						NoEntries = -1;
						System.err.println("FTP Server k > 6000");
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
				try { echoSocket.close(); } catch (IOException e) { }
			}
		}

		// Returns the count of filled lines, including those completed before any exception.
		return k;
	} // End getFTPSubcommand
} // End of Code 46
