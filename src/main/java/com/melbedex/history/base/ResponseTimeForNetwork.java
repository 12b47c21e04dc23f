/*
 * Fetches network response-time history from a remote collector over a raw TCP socket and renders
 * it as an HTML page. getNetworkRT reads the host address, port, company and encoding from the
 * session and sends one fixed-layout binary request. It reads back one block per packet size, each
 * holding minimum, average and maximum response times for successive time slots. The values become
 * either an HTML table or comma-joined series passed to the GFunctions graph builders, under a
 * localized title shaped by the report span. An empty reply or a socket failure replaces the page
 * with a formatted error.
 */
package com.melbedex.history.base;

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

import javax.servlet.http.HttpSession;

/**
 * Stateless apart from the static localization fields, so getNetworkRT can be called from any
 * request without setup.
 */
public class ResponseTimeForNetwork
{
    // Localization-related code begins here
    private static java.util.Hashtable resourceTable = new java.util.Hashtable();
    /**
     * Static initializers run in textual order, so resourceTable exists before it is handed to the
     * bundle, and locale is read only after the bundle is built; every later resourceTable.get
     * lookup reads this table.
     */
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.base.Base");
    private static java.util.Locale locale = utilityLocaleBundle.getLocale();
    // End of Localization-related code


  public static StringBuffer getNetworkRT(
                                    String hostName,
                                    int startDay,
                                    short startJulDay,
                                    int startMonth,
                                    short startYear,
                                    short startHour,
                                    short endHour,
                                    short numberIn,
                                    short ReportType,
                                    short ReportSpan,
                                    HttpSession session,
									int numDataPoints
                                    ) 
    {
        // Built on each call from the shared class-level locale, so counts, hours and minutes are
        // formatted with that locale's digits and grouping.
        java.text.NumberFormat numberFormatter = java.text.NumberFormat.getNumberInstance(locale);

        // getAttribute returns null for a missing key, so toString throws NullPointerException
        // before any socket is opened when the host was never registered in the session under
        // hostName.
        String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
        String portToDo = session.getAttribute(hostName + "-Port").toString();
		// Short.parseShort throws NumberFormatException for a port above 32767, because the port
		// must fit the signed short sent in the request header.
		short PortIn = Short.parseShort(portToDo);
        String company = session.getAttribute("Company").toString();
        String encoding = session.getAttribute("encoding").toString();

        // Each series is stored at index BackNo - 1, so these arrays hold up to 60 series, and
        // Clients holds the matching packet-size label for each series.
        String[] MinRT = new String[60];
        String[] AvgRT = new String[60];
        String[] MaxRT = new String[60];
        String[] Clients = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        int endJulDay = 0;
		int printCtr = 0;
        // Keeps the label of the last slot read after the loop ends; the weekly title uses it as
        // the end date, and it stays " " when no data arrives.
        String TimeToGraph = " ";
		String title = (String)resourceTable.get("responseTimeForNetworkTitle");
		StringBuffer ReportPage = new StringBuffer();
		String XLegend = "";
		StringBuffer page = new StringBuffer(); 
        String[] Errors = new String[2];
        int k = 0;
		int NumClients = 0;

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

            int PCode1 = 0xFE;
            int PCode2 = 0xFE;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            short CommandCode = 34;
            String UserID = "12345678";
            String Password = "12345678";
			String Reserved = "1234567890123456";
            // Equals the total bytes written for this request: 4 zero bytes, 2 port, 2 length, 4
            // code bytes, 2 command, 16 credentials, 14 for seven date and hour shorts, 16
            // reserved, 2 count and 8 for four shorts, giving 70; changing any field means
            // changing this value.
            short DataLength = 70;
            short Pkt1 = 0;

            // DataOutputStream writes big-endian, so every writeShort below puts its high byte
            // first on the wire.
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

			// The span code goes first and selects how the collector slices the range: the
			// rendering below treats 1 as minutes, 2 as hours and 3 as days.
			dOut.writeShort(ReportSpan);
			dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
			endJulDay  = startJulDay;
			// A weekly span ends six days after the start. Example: start day 362 in a 365-day
			// year gives 368, which wraps to day 3.
			if(ReportSpan == 3)
			{
				int endTmp = startJulDay + 6;
				int yearLen = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
				if(endTmp > yearLen)
				{
					endTmp = endTmp - yearLen;
				}
				endJulDay = (short)endTmp;
			}
			short endYear = startYear;
			// A wrapped end day is smaller than the start day, so the range ends in the next year;
			// in the example above, day 3 is sent with startYear + 1.
			if(endJulDay < startJulDay)
			{
			 	endYear++;
			}

			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			// These two bytes form the big-endian short 4, which matches the four shorts written
			// after it.
			dOut.write(0);
			dOut.write(4);
			Pkt1 = 0x100;
			dOut.writeShort(Pkt1);
			Pkt1 = 0x200;
			dOut.writeShort(Pkt1);
			Pkt1 = 0x400;
			dOut.writeShort(Pkt1);
			Pkt1 = 0x800;
			dOut.writeShort(Pkt1);

            // The stream is buffered, so without this flush the request stays in memory and the
            // readShort below blocks waiting for a reply that is never requested.
            dOut.flush();

            DataInputStream input = new DataInputStream(echoSocket.getInputStream());

            // The header fields after RC are read only when RC is 0; on any other code BackNo
            // stays 0 and the no-data error path is taken.
            short RC = input.readShort();
            short ErrorCode = input.readShort();

            short Index = 0;
            int Date = 0;
	        int BackNo = 0;
			int Entries = 0;

            if(RC == 0)
            {
                    Index = input.readShort();
                    Date = input.readInt();
                    short BackNoIn = input.readShort();
					BackNo = BackNoIn;
                    short NoEntriesIn = input.readShort();
					NoEntries = NoEntriesIn;
            }

            // Fills Errors so that the check at the end replaces the page, because GotData remains
            // false in this case.
            if(BackNo == 0)
            {
                CErrors.noHistoryData(Errors, "History");
            }

            if(BackNo > 0)
            {
				GotData = true;

				// The table header is written once, before any block is read; its second column is
				// headed by date for weekly reports and by time otherwise.
				if(ReportType ==0)
				{
					ReportPage.append("<br><center><table border=2>");
                    ReportPage.append(
                        "<th><font size=2>" + (String)resourceTable.get("pktSize") + "</th>");

					if(ReportSpan == 3)
					{
						ReportPage.append(
							"<th><font size=2>" + (String)resourceTable.get("date") + "</small></th>");
					}
					else
					{
						ReportPage.append(
							"<th><font size=2>" + (String)resourceTable.get("time") + "</small></th>");
					}

                    ReportPage.append(
                        "<th><font size=2>" + (String)resourceTable.get("minimumResponseTime") + "</th>");
                    ReportPage.append(
                        "<th><font size=2>" + (String)resourceTable.get("averageResponseTime") + "</th>");
                    ReportPage.append(
                        "<th><font size=2>" + (String)resourceTable.get("maximumResponseTime") + "</th>");
				}

                // Blocks arrive one after another, each holding a packet-size short and then
                // NoEntries triples of min, average and max shorts; every block uses the same
                // NoEntries count read from the header.
                while(BackNo > 0)
                {
                    Entries = NoEntries;
                    k = 0;
					printCtr = 0;
                    short MinRTIn = 0;
                    short AvgRTIn = 0;
                    short MaxRTIn = 0;

                    short PktSizeIn = input.readShort();
					// Series fill the arrays from the top down. Example: with BackNo 4, the first
					// block goes to index 3 and the last block to index 0.
					Clients[BackNo - 1] = Short.toString(PktSizeIn);
                    boolean useEntry = true;

                    while(Entries > 0)
                    {
						useEntry = true;

						MinRTIn = input.readShort();
                        AvgRTIn = input.readShort();
                        MaxRTIn = input.readShort();

						String TimeToPrint = " ";

                        
						// k is the slot index within the block, so slot labels start again at the
						// beginning for every packet size.
						if(ReportSpan == 3)
						{
							String[] Dates = null;
							Dates = new String[3];
							// Dates comes back as day, month and year, in that order, and is
							// formatted as a localized short date.
							CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
							String DayOut = Dates[0];
							String MonthOut = Dates[1];
							String YearOut = Dates[2];
	    					TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
							TimeToPrint = TimeToGraph;
						}
                        if (ReportSpan == 2) 
                        {
                            // Hours wrap past midnight. Example: startHour 20 with k 5 gives 25,
                            // shown as hour 1.
                            int GraphHour = startHour + k;

                            if (GraphHour > 23) 
                            {
								GraphHour = GraphHour - 24;
                            }

                            TimeToGraph = numberFormatter.format(GraphHour);
                            Object[] msgArgs = {(String)resourceTable.get("hour"), TimeToGraph
                            };
                            TimeToPrint = java.text.MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs);
                        }

						if(ReportSpan == 1)
						{
	    					// For minute reports, the slot index itself is used as the minute
	    					// label.
	    					TimeToGraph = numberFormatter.format(k);
                            Object[] msgArgs = {(String)resourceTable.get("minute"), TimeToGraph
                            };
                            TimeToPrint = java.text.MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs);
						}

						Entries--;
						k++;

                        if(useEntry)
                        {
							printCtr++;
						    // The first slot starts the series string and later slots are joined
						    // by commas. Example: minimums 12, 15 and 9 become "12,15,9".
						    if(printCtr == 1)
							{
                                MinRT[BackNo - 1] = (Short.toString(MinRTIn));
                                AvgRT[BackNo - 1] = Short.toString(AvgRTIn);
                                MaxRT[BackNo - 1] = Short.toString(MaxRTIn);
							}
							else
							{
								MinRT[BackNo - 1] = (MinRT[BackNo - 1] + "," + Short.toString(MinRTIn));
								AvgRT[BackNo - 1] = (AvgRT[BackNo - 1] + "," + Short.toString(AvgRTIn));
								MaxRT[BackNo - 1] = (MaxRT[BackNo - 1] + "," + Short.toString(MaxRTIn));
							}

							// The legend is built only while reading the first block (NumClients
							// 0), since every block covers the same time slots.
							if(NumClients == 0)
							{
								if(printCtr == 1)
								{
									XLegend= XLegend + TimeToGraph;
								}
								else
								{
								    XLegend =  XLegend + "," + TimeToGraph;
								}
							}

            				// One table row per slot holds the packet size, the slot label and the
            				// three formatted times.
            				if(ReportType == 0)
							{
                            	ReportPage.append(
                                    "<tr><td><font size=2>" + PktSizeIn);
                            	ReportPage.append(
                                    "</td><td align=right><font size=2>" + TimeToPrint);
                            	ReportPage.append(
                                    "</td><td align=right><font size=2>" +
                                     numberFormatter.format(MinRTIn)  + "</td>");
                            	ReportPage.append(
                                    "</td><td align=right><font size=2>" +
                                     numberFormatter.format(AvgRTIn)  + "</td>");
                            	ReportPage.append(
                                    "</td><td align=right><font size=2>" + 
                                     numberFormatter.format(MaxRTIn)  + "</td></tr>");
                        	}
                        }
                    }

                    BackNo--;
					NumClients++;
                }
            }

            // The table is closed even in graph mode, but ReportPage reaches the page only when
            // ReportType is 0.
            ReportPage.append("</table>");    

            input.close();
            echoSocket.close();
		        
        }
        catch(UnknownHostException e)
        {
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        catch(IOException e)
        {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
        }
        finally
        {
            // Runs even after an exception, so the socket is released on every path; closing a
            // socket that is already closed has no effect.
            if (echoSocket != null)
            {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }
         
        // The base title combines the localized report name, the URL-decoded host name and its
        // address through the customTitle1 pattern.
        Object[] msgArgs = {title, Decode.decodeURL(hostName, encoding), hostToDo
        };   
        title = java.text.MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);  

		// For weekly reports the title spans from the start date to the last date label read; with
		// no data, the end part is just the blank held in TimeToGraph.
		if(ReportSpan == 3)
		{
			title = title + " " + Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale) + " - " + TimeToGraph;
		}
		if (ReportSpan == 2) 
        {
			String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
			String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
			Object[] msgArgs1 = {title, startDate, Integer.toString(startHour), endString
			};
			title = java.text.MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs1);    
        }
		if(ReportSpan == 1)
		{
            Object[] msgArgs1 = {(String)resourceTable.get("hour"), numberFormatter.format(startHour)
            };
			title = title + " " + Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale) + " - " + java.text.MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs1);
		}

		if(GotData == true && ReportType == 0)
		{
            page.append(ReportPage);
		}

        if(GotData == true && ReportType ==1)
        {
            String Logo = GFunctions.getLogo("3.0.RTForNetwork", (String)resourceTable.get("responseTimeForNetwork"), session);
            page.append("<br>" + Logo);
			String DefaultHeight = "300";
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultFormat = "No";
			// More than four series switch the graph format to "yes" and make the graph taller:
			// 340 high, or 500 for hourly reports.
			if(NumClients > 4)
			{
				DefaultFormat = "yes";
				DefaultHeight = "340";
				if(ReportSpan == 2)
				{
					DefaultHeight = "500";
				}
			}                        

            // The chosen graph settings are stored in the session and also passed directly to each
            // graph call below.
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);

			StringBuffer Page1 = new StringBuffer();
			// All three graphs share the same legend, series labels and series count, and differ
			// only in the value strings and title prefix; the minimum graph uses the Flip variant.
			Page1 = GFunctions.getMultSeriesFlip("3.0.RTForNetwork",numDataPoints, XLegend, 
                 (String)resourceTable.get("minimum") + " " + title, 
                  (String)resourceTable.get("milliseconds"), Clients, MinRT, session, 
				  DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, NumClients);
			page.append("<center>" + Page1);
			Page1 = GFunctions.getMultSeriesGraph("3.0.RTForNetwork",numDataPoints, XLegend, 
                 (String)resourceTable.get("average") + " " + title, 
                  (String)resourceTable.get("milliseconds"), Clients, AvgRT, session, 
				  DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, NumClients);
			page.append(Page1);
			Page1 = GFunctions.getMultSeriesGraph("3.0.RTForNetwork",numDataPoints, XLegend, 
                 (String)resourceTable.get("maximum") + " " + title, 
                  (String)resourceTable.get("milliseconds"), Clients, MaxRT, session, 
				  DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, NumClients);
			page.append(Page1 + "</center>");
        }

        // Either an empty reply or a caught exception discards everything built so far in favour
        // of the error page built from the two Errors entries.
        if(!GotData | gotError)
        {
            page = com.melbedex.util.CErrors.formatError(Errors[0], Errors[1], "592", company);
        }

	return page;
    }
}
