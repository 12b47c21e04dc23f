/*
 * Builds an HTML report page of per-interval counters for one named address space by querying a
 * host over a TCP socket. getAddressSpaceUsage reads the host address, port, company and encoding
 * from the HTTP session, writes one fixed-layout binary request, then reads a response header and
 * a run of fixed-size sample records from the same socket. Each record carries ten counters:
 * ReportType 0 renders them as HTML table rows, and ReportType 1 joins each counter into a
 * comma-separated series that feeds ten graphs built by GFunctions. Labels, titles and number
 * formats come from a static resource table and locale shared by every call, and escapeHtml
 * escapes host and address-space names before they enter the markup.
 */
package com.melbedex.history.csm;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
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
 * Has no instance state; every call works only on its arguments, the session and the static
 * localization fields below.
 */
public class UsageForSpecificAddrSpace {

    // **********************************************************************
    //      Localizing - localize these fields
    // **********************************************************************
    private static Hashtable resourceTable    = new Hashtable();
    /**
     * Static initializers run in textual order, so resourceTable and resourceList must stay
     * declared above utilityLocaleBundle, or the bundle would be constructed with null arguments.
     */
    private static String[]  resourceList     = {"resources.com.melbedex.history.csm.Csm",
                                                "resources.com.melbedex.util.CsmFunctions",
                                                "Images"};
    /**
     * The table and the list of resource names are handed to the bundle here; the report method
     * later reads every label, title and image key from resourceTable.
     */
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, 
                                                                                    resourceList);
    /**
     * Read once when the class loads, so every report uses the same locale for number, date and
     * time formatting.
     */
    private static Locale           locale    = utilityLocaleBundle.getLocale();
    // **********************************************************************
    //   END - Localizing - localize these fields
    // **********************************************************************
    public static StringBuffer getAddressSpaceUsage(String hostName,
                                                    int startDay,
                                                    int startJulDay,
                                                    int startMonth,
                                                    int startYear,
                                                    int endYear,
                                                    int endJulDay,
                                                    int startHour,
                                                    int endHour,
                                                    String AddressSpaceToDo,
                                                    int ReportType,
                                                    HttpSession session
                                                    )
		{
			// Locale-aware formatter used only for the HTML table cells, where grouping separators
			// help readability.
			NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

			// These session attributes are dereferenced with toString, so the caller must have
			// stored the host address and port under the host name prefix, plus Company and
			// encoding, before calling.
			String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
			String portToDo = session.getAttribute(hostName + "-Port").toString();
			// The port text must parse into a signed short, -32768 to 32767, or parseShort throws
			// before any connection is attempted.
			short  PortIn   = Short.parseShort(portToDo);
			String company = session.getAttribute("Company").toString();
			String encoding = session.getAttribute("encoding").toString();
			int    printCtr = 0;
			String title = (String)resourceTable.get("usageForSpecificAddrSpaceTitle");

			String datePattern = Localizer.getShortDatePattern(locale, true);

			int SaveBackNo = 0;
			int    t;
			// Pattern without grouping, so 12345 formats as "12345"; graph series use commas as
			// separators, and grouped output like "12,345" would split one value into two.
			DecimalFormat NoCommas = new DecimalFormat("###########0");
			// One-element arrays because each is handed to getMultSeriesGraph as a series array
			// holding a single comma-joined string.
			String[] ECSA4Count = new String[1];
			String[] ECSA16Count = new String[1];
			String[] ECSA32Count = new String[1];
			String[] ECSA60Count = new String[1];
			String[] ECSA180Count = new String[1];
			String[] DSP4Count = new String[1];
			String[] DSP16Count = new String[1];
			String[] DSP32Count = new String[1];
			String[] DSP60Count = new String[1];
			String[] DSP180Count = new String[1];
			String DayOut = Integer.toString(startDay);
			String MonthOut = Integer.toString(startMonth);
			String YearOut = Integer.toString(startYear);

			// Pads to two digits, so day 7 becomes "07"; these values are replaced later if the
			// samples cross into a new day.
			if (DayOut.length() < 2)
			{
				DayOut = "0" + DayOut;
			}

			if (MonthOut.length() < 2)
			{
				MonthOut = "0" + MonthOut;
			}

			// both table and graph reports need this
			StringBuffer ReportPage = new StringBuffer();

			// legend for graph reports
			String bfrLegend = "";

			// page is the returned result; ReportPage only collects the table markup, which page
			// copies for ReportType 0.
			StringBuffer                      page = new StringBuffer();
			int                         k = 0;
			int                        NumAppls = 0;
			int                         SaveSamples = 0;
			int                         IntervalTime = 0;
			Socket echoSocket = null;
			InetAddress            iAddr = null;
			InputStream datain = null;
			boolean                gotError = false;
			boolean                GotData = false;
			String[]                   Errors = new String[2];

			// Get data from host

			try
			{
				// Name lookup failure lands in the UnknownHostException handler, other socket
				// failures in the IOException handler.
				iAddr = InetAddress.getByName(hostToDo);
				echoSocket = new Socket(iAddr,PortIn);
				OutputStream  rawOut = echoSocket.getOutputStream();
				InputStream   rawIn = echoSocket.getInputStream();
				BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
				DataOutputStream dOut = new DataOutputStream(buffOut);
				DataInputStream input = new DataInputStream(rawIn);
				// command code and parameters - indicating time period and intervals
				int PCode1 = 254;
				int PCode2 = 254;
				int PCode3 = 0x3;
				int PCode4 = 0x11;
				short CommandCode = 0x0121;
				String UserID = "12345678";
				String Password = "12345678";
				String Reserved = "1234567890123456";
				// 76 equals the total bytes written below: 8 header bytes, then 68 more from the
				// code bytes through the final short, so any added or removed field changes this
				// total.
				short DataLength = 76;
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
				dOut.writeShort(1);
				// Only the Julian days, years and hours go to the host; startDay and startMonth
				// are used later just for display.
				dOut.writeShort(startYear);
				dOut.writeShort(startJulDay);
				dOut.writeShort(endYear);
				dOut.writeShort(endJulDay);
				dOut.writeShort(startHour);
				dOut.writeShort(endHour);
				dOut.writeBytes(Reserved);
				dOut.writeShort(4);
				dOut.write(0); //reserved
				dOut.write(0); //reserved
				t = 0;
				int CmdOut = 0;

				// command data - addr space name 8 bytes, spaces if less than 8 characters in
				// input name

				for (t = 0;t < 8;t++)
				{
					// Sends exactly eight name bytes: "JES2" is sent as J, E, S, 2 plus four
					// EBCDIC spaces, and a name longer than eight characters is cut to its first
					// eight.
					if (AddressSpaceToDo.length() > t)
					{
						CmdOut =
							Decode.createEBCDIC(AddressSpaceToDo.substring(t,t + 1));
					}
					else
					{
						CmdOut =
							Decode.createEBCDIC(" ");
					}

					dOut.write(CmdOut);
				}

				dOut.writeShort(0);
				dOut.writeShort(59);
				// BufferedOutputStream holds the request until flushed; without this the read
				// below would wait for a reply to a request the host never received.
				dOut.flush();
				dOut.flush();
				DataInputStream  temp = new DataInputStream(echoSocket.getInputStream());
				// The reply opens with a return code and a reserved short; the rest of the header
				// is read only when the code is zero.
				short RC = temp.readShort();
				temp.readShort(); //reserved
				int BackNo = 0;

				// With a nonzero return code BackNo stays 0, which falls into the no-data error
				// below.
				if (RC == 0)
				{
					temp.readShort(); //reserved
					int RecSampleTime = temp.readInt();
					short BackNoIn = temp.readShort();
					BackNo = BackNoIn;
					short Interval = temp.readShort();
					IntervalTime = Interval;
					// Integer division by 60, so 900 becomes 15 and any value under 60 becomes 0.
					IntervalTime = IntervalTime / 60;
				}

				// The no-data message fills Errors, and GotData stays false, so the error page
				// replaces the report at the end.
				if (BackNo == 0) {
					CErrors.noCSMData(Errors);
					gotError = true;
				}

				int Entries = 0;
				SaveBackNo = BackNo;

				// BackNo is the number of sample records that follow; SaveBackNo keeps the
				// original count because BackNo is counted down in the loop.
				if (BackNo > 0)
				{
					GotData = true;
					
					ReportPage.append("<br><center><table border=2>");

					ReportPage.append("<th><font size=2>"+(String)resourceTable.get("date")+"<br>"+datePattern+"</th>");
					ReportPage.append("<th><font size=2>"+(String)resourceTable.get("time")+"</th>");
					ReportPage.append("<th><font size=2>ECSA4K</th>");
					ReportPage.append("<th><font size=2>ECSA16K</th>");
					ReportPage.append("<th><font size=2>ECSA32K</th>");
					ReportPage.append("<th><font size=2>ECSA60K</th>");
					ReportPage.append("<th><font size=2>ECSA180K</th>");
					ReportPage.append("<th><font size=2>DSP4K</th>");
					ReportPage.append("<th><font size=2>DSP16K</th>");
					ReportPage.append("<th><font size=2>DSP32K</th>");
					ReportPage.append("<th><font size=2>DSP60K</th>");
					ReportPage.append("<th><font size=2>DSP180K</th>");		   
					String helpImage = (String)resourceTable.get("embeddedHelpImage");
					String helpString = (String)resourceTable.get("helpString");

					short	InDay = 0;
					int		InHour = 0;
					int		InMinute = 0;
					int		SaveHour = startHour;
					int		SamplesDone = 1;
					// The starting day-of-year precedes all records and is read only once; later
					// days are inferred from hour wraparound.
					InDay = temp.readShort();
					boolean doEntry = true;

					while (BackNo > 0)
					{
						// Each record is 42 bytes: unsigned hour and minute bytes followed by ten
						// 4-byte big-endian counts, read in this order.
						InHour = temp.readUnsignedByte();
						InMinute = temp.readUnsignedByte();
						int ECSA4k = temp.readInt();
						int ECSA16k = temp.readInt();
						int ECSA32k = temp.readInt();
						int ECSA60k = temp.readInt();
						int ECSA180k = temp.readInt();
						int DSP4k = temp.readInt();
						int DSP16k = temp.readInt();
						int DSP32k = temp.readInt();
						int DSP60k = temp.readInt();
						int DSP180k = temp.readInt();
						String MinFill = "";

						if (InMinute < 10)
						{
							MinFill = "0";
						}

						// An hour smaller than the previous sample's hour means midnight passed,
						// for example 23:45 followed by 00:00 gives 0 < 23, so the day-of-year
						// advances by one.
						if (InHour < SaveHour)
						{
							InDay = (short)(InDay + 1);
							String[] Dates = null;
							Dates = new String[3];
							// Converts the day-of-year back to day, month and year strings in
							// Dates, passing startYear as the year.
							CFunctions.getReverseJulian(InDay, startYear, Dates);
							DayOut = Dates[0];
							MonthOut = Dates[1];
							YearOut = Dates[2];

							if (DayOut.length() < 2)
							{
								DayOut = "0" + DayOut;
							}

							if (MonthOut.length() < 2)
							{
								MonthOut = "0" + MonthOut;
							}
						}

						SaveHour = InHour;

						// Table mode writes one row per sample with the localized date and time
						// and the ten counts formatted with grouping.
						if (ReportType == 0)
						{
							ReportPage.append("<tr><td align=center><font size=2>" + Localizer.getCustomLocalShortDate( MonthOut,  DayOut,  YearOut, locale));
							ReportPage.append("</td><td align=right><font size=2>"+Localizer.getShortLocalTime(Integer.toString(InHour),Integer.toString(InMinute),locale)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA4k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA16k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA32k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA60k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA180k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP4k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP16k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP32k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP60k)+"</td>");
							ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP180k)+"</td>");
						}

						// Graph mode appends each count to its series string; printCtr tells the
						// first value, which has no leading comma, apart from the rest.
						if (ReportType == 1)
						{
							printCtr++;

							if (printCtr == 1)
							{
								ECSA4Count[0] = NoCommas.format(ECSA4k);
								ECSA16Count[0] = NoCommas.format(ECSA16k);
								ECSA32Count[0] = NoCommas.format(ECSA32k);
								ECSA60Count[0] = NoCommas.format(ECSA60k);
								ECSA180Count[0] = NoCommas.format(ECSA180k);
								DSP4Count[0] =  NoCommas.format(DSP4k);
								DSP16Count[0] = NoCommas.format(DSP16k);
								DSP32Count[0] = NoCommas.format(DSP32k);
								DSP60Count[0] = NoCommas.format(DSP60k);
								DSP180Count[0] = NoCommas.format(DSP180k);

							}
							else
							{
								ECSA4Count[0] = ECSA4Count[0]+","+NoCommas.format(ECSA4k);
								ECSA16Count[0] = ECSA16Count[0]+","+NoCommas.format(ECSA16k);
								ECSA32Count[0] = ECSA32Count[0]+","+NoCommas.format(ECSA32k);
								ECSA60Count[0] = ECSA60Count[0]+","+NoCommas.format(ECSA60k);
								ECSA180Count[0] = ECSA180Count[0]+","+NoCommas.format(ECSA180k);
								DSP4Count[0] = DSP4Count[0]+","+NoCommas.format(DSP4k);
								DSP16Count[0] = DSP16Count[0]+","+NoCommas.format(DSP16k);
								DSP32Count[0] = DSP32Count[0]+","+NoCommas.format(DSP32k);
								DSP60Count[0] = DSP60Count[0]+","+NoCommas.format(DSP60k);
								DSP180Count[0] = DSP180Count[0]+","+NoCommas.format(DSP180k);

							}
							
                            // with many samples, label them with "." to keep the bfrLegend field small
							if (SaveBackNo < 45)
							{
								if (printCtr == 1)
								{
									// With three samples the legend becomes "1,2,3"; with 45 or
									// more samples every entry is a dot, giving ".,.,.".
									bfrLegend = bfrLegend + SamplesDone;
								}
								else
								{
									bfrLegend = bfrLegend + ","+SamplesDone;
								}
							}
							else
							{
								if (printCtr == 1)
								{
									bfrLegend = bfrLegend + ".";
								}
								else
								{
									bfrLegend = bfrLegend + "," + ".";
								}
							}
						}
						// SamplesDone numbers samples from 1 for the legend, and BackNo counts
						// down to end the loop after exactly the announced number of records.
						SamplesDone++;
						BackNo--;
						ReportPage.append("</tr>");
					}
				}

				// Appended even when no samples came back; in that case the table markup is
				// discarded because the error page replaces page.
				ReportPage.append("</table>");
				temp.close();
				echoSocket.close();
			}
			catch (UnknownHostException e)
			{
				// Both handlers fill Errors and set gotError, so any failure, even after some
				// samples were read, ends in the error page.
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
				// Runs on every path, including failures before the in-try close; closing an
				// already closed Socket has no effect.
				if (echoSocket != null)
				{
					try { echoSocket.close(); } catch (IOException e) { }
				}
			}

			String startDate = Localizer.getCustomLocalShortDate( startMonth,  startDay,  startYear, locale);
			Object[] msgArgs = {title, escapeHtml(Decode.decodeURL(hostName,encoding)) , escapeHtml(hostToDo)};
			// customTitle1 receives the resource title, the decoded and escaped host name, and the
			// escaped host address, then the start date and hour are appended.
			title = MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);
			title = title + startDate + " - " + Integer.toString(startHour);

			// DayOut now holds the last sample's day, or the start day if no wraparound happened
			// or no data arrived, so a difference means the report spans more than one day.
			int endDay = Integer.parseInt(DayOut);
			if (startDay != endDay) {
				Object[] msgArgs2 = {title, Localizer.getCustomLocalShortDate( MonthOut,  DayOut,  YearOut, locale), Integer.toString(endHour)};
				title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
			} else { 
				// For a single day the end hour is added only when it differs from the start hour.
				if (startHour != endHour) {
					Object[] msgArgs3 = {title, Integer.toString(endHour)};
					title = MessageFormat.format((String)resourceTable.get("customTitle3"), msgArgs3);
				}
			}

			if (GotData)
			{

				String minute = (String)resourceTable.get("minutes");
				// Singular wording for intervals of 1 minute or less, which includes the 0
				// produced by sub-minute intervals.
				if (IntervalTime <= 1) {
					minute = (String)resourceTable.get("minute");
				}
				page.append("<center><font size=2><b>"+(String)resourceTable.get("monitoringInterval")+" "+ IntervalTime +" "+minute+"</b></font></center>");

				if (ReportType == 0)
				{
					page.append(ReportPage);
				}

				if (ReportType == 1)
				{
					String YLabel = "ECSA4K " + (String)resourceTable.get("buffers");
					
					// get new HEADER
					String RLabel = "3.5.AddressSpaceUsage";
					String Logo = GFunctions.getLogo(RLabel,"ECSA4K " + (String)resourceTable.get("usage") + " / " + escapeHtml(AddressSpaceToDo), session);
					page.append(Logo);
					String DefaultHeight = "300";
					String DefaultWidth = "700";
					String DefaultType = "Bar";
					String DefaultFormat = "No";

					// More than 70 samples switches from bars to a line graph.
					if (SaveBackNo > 70) {
						DefaultType = "Line";
					}

					// Graph defaults are stored in the session as well as passed to each graph
					// call.
					session.setAttribute("Graph-Height",DefaultHeight);
					session.setAttribute("Graph-Width",DefaultWidth);
					session.setAttribute("Graph-Type",DefaultType);
					session.setAttribute("Graph-Format",DefaultFormat);

					String[] SeriesNames = new String[1];
					SeriesNames[0] = YLabel;
					StringBuffer Page1 = new StringBuffer();
					// All ten graphs share the title, legend and sample count; only the label in
					// SeriesNames[0] and the series array change from one call to the next.
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							ECSA4Count,
							session,
							DefaultType,DefaultHeight,DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);

					page.append("</center>");

					YLabel = "ECSA16K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							ECSA16Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");
	
					YLabel = "ECSA32K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							ECSA32Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");
					
					YLabel = "ECSA60K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							ECSA60Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");					

					YLabel = "ECSA180K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							ECSA180Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");

					YLabel = "DSP4K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							DSP4Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");
					YLabel = "DSP16K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							DSP16Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");
					
					YLabel = "DSP32K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							DSP32Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");
					
					YLabel = "DSP60K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							DSP60Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");					

					YLabel = "DSP180K " + (String)resourceTable.get("buffers");
					SeriesNames[0] = YLabel;
					Page1 = GFunctions.getMultSeriesGraph(RLabel,SaveBackNo,bfrLegend,title,YLabel,
							SeriesNames,
							DSP180Count,
							session,
							DefaultType,DefaultHeight, DefaultWidth,DefaultFormat,1);
					page.append("<center>"+Page1);
					page.append("</center>");
				}
			}

			// Either condition replaces everything built so far with the formatted error using the
			// messages collected in Errors.
			if (GotData != true | gotError == true)
			{
				page = CErrors.formatError(Errors[0],Errors[1],"592", company);
			}

			return page;
		}

    /**
     * Returns null for null input; otherwise replaces the five HTML-significant characters, so a<b
     * becomes a&lt;b and O'Neil becomes O&#39;Neil, and copies every other character unchanged.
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
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '&':  sb.append("&amp;");  break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
}
