/*
 * Builds an HTML report page of session and byte counts for one named application on a host,
 * fetched from a remote server over a raw socket. The single static method reads the host's
 * address and port from the HTTP session, writes a fixed binary request and reads back a count of
 * entries, each holding a session total and a byte total. Depending on the report type, it renders
 * those entries as an HTML table or as two graphs whose labels come from the resource table. Any
 * failure, or an empty result, swaps the page for a formatted error page.
 */
package com.melbedex.history.api;

import com.melbedex.util.CErrors;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

public class SelectedApiApplication {



//************************************************************************************************
//                                                                                               *
//                         Resource Bundle Initialization                                        *
//                                                                                               *
// get reference to the resource bundle manager                                                  *
  private static java.util.Hashtable resourceTable = new java.util.Hashtable();
  /**
   * The bundle is given the shared resourceTable, and every label, title and message pattern used
   * below is read from that table by key.
   */
  private static com.melbedex.util.UtilityLocaleBundle utilityLocaleBundle = 
                      new com.melbedex.util.UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.api.Api");
                      
// get user's locale from utilityLocaleBundle
  private static java.util.Locale locale = utilityLocaleBundle.getLocale ();  
// End Resource Bundle Initialization---------------------------------------------------------------------------------------


public static StringBuffer getAPIForApplication (String hostName,
                                                  short     startDay,
                                                  short     startJulDay,
                                                  int       startMonth,
                                                  short     startYear,
                                                  short     startHour,
                                                  short     endHour,
                                                  String    ApplicationToGet,
                                                  short     ReportType,
												  short     ReportSpan,
                                                  String    ReportName,
                                                  HttpSession session,
                                                  int numDataPoints) {
   // Formats sessions and bytes in table cells with the bundle's locale. Graph data strings use
   // the plain DecimalFormat further down, so they never contain grouping separators.
   java.text.NumberFormat numberFormatter = java.text.NumberFormat.getNumberInstance(locale);




   int t ;
   // These session attributes must already be set: a missing one makes toString throw
   // NullPointerException before any connection is tried.
   String hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
   String portToDo = session.getAttribute(hostName+"-Port").toString();
   // The port must fit in a signed short (at most 32767), or parseShort throws
   // NumberFormatException.
   short PortIn = Short.parseShort(portToDo);
   String company = session.getAttribute ("Company").toString();
   String encoding = session.getAttribute("encoding").toString();
   String sessCount[] = new String [1];
   String byteCount []  = new String [1];
   String[] FTime = new String[250];
   int NoEntries = 0;
   int GraphHour;
   int printCtr = 0;
   String TimeToGraph = " ";
   String title = (String) resourceTable.get ("selectedApiApplicationTitle");
   StringBuffer ReportPage = new StringBuffer();
   String APILegend = new String();
   StringBuffer page = new StringBuffer();
   String Errors[] = new String[2];
   short endJulDay;
   short endYear;
   int k = 0;
   int s;
   int NumFTime = 0;
   Socket echoSocket = null;
   OutputStream rawOut = null;
   BufferedOutputStream buffOut = null;
   DataOutputStream dOut = null;
   InetAddress iAddr = null;
   java.io.InputStream datain = null;
   DataInputStream input = null;
   int InBytes;
   boolean gotError = false;
   boolean GotData = false;
   float  TotInBytes;
   double dblBytes;
   String TimeToPrint;


      try {

          // An unresolvable host is caught below as UnknownHostException, and a refused connection
          // as IOException. Both set gotError so the error page is returned.
          iAddr = InetAddress.getByName(hostToDo);
          echoSocket = new Socket(iAddr, PortIn);
          rawOut = echoSocket.getOutputStream();
          java.io.InputStream rawIn = echoSocket.getInputStream();
          buffOut = new BufferedOutputStream(rawOut);
          dOut = new DataOutputStream(buffOut);
          DataInputStream rawDataIn = new DataInputStream(rawIn);


//         Data to be sent to PAT Server

           int PCode1 = 254;
           int PCode2 = 254;
           int PCode3 = 3;
           int PCode4 = 17;
		   short CommandCode = 260;
           String UserID = "12345678";
           String Password = "12345678";
           String Reserved = "1234567890123456";
// Data Length is calculated by adding up the number of bytes needed that are required to make the PAT request.
           short DataLength = 68;


//write header

           dOut.write(0);
           dOut.write(0);
           dOut.write(0);
           dOut.write(0);
           // The header is four zero bytes, then port and length. Every field written from here
           // through the application name adds up to 4+2+2+4+2+8+8+14+16+8 = 68 bytes, the value
           // sent as DataLength, so changing any field's size means changing that constant.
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


		   // The end day starts equal to the start day and is pushed forward only for a weekly
		   // span or an end hour past midnight. The weekly branch wins, so a weekly request never
		   // has its end hour rolled.
		   endJulDay = startJulDay;
		   if (ReportSpan == 3)       // check if we need to adjust for weekly report
		   {
		   	 endJulDay = (short) (startJulDay + 6);
		   }

		   else if (endHour > 23)            // check if we need to roll the end date
		   {
		   	   // Example: endHour 26 becomes hour 2 of the following Julian day.
		   	   endHour = (short) (endHour - 24);
		   	   endJulDay = (short) (endJulDay + 1);
		   }


		   endYear = startYear;
		   GregorianCalendar gregCal = new GregorianCalendar();

		   // Wraps the end day into the next year. In a non-leap year a weekly report starting on
		   // day 362 ends on day 368, which becomes day 3 of the following year. Leap years allow
		   // day 366 before wrapping.
		   if (gregCal.isLeapYear(startYear))
		   {
		   	  if (endJulDay > 366)
		   	  {
		   	  	  endYear = (short) (endYear + 1);
		   	  	  endJulDay = (short) (endJulDay - 366);
		   	  }
		   }


		   else
		   {
		   	  if (endJulDay > 365)
		   	  {
		   	  	  endYear = (short) (endYear + 1);
		   	  	  endJulDay = (short) (endJulDay - 365);
		   	  }
		   }


		   dOut.writeShort(endYear);
           dOut.writeShort(endJulDay);
           dOut.writeShort(startHour);
           dOut.writeShort(endHour);
           dOut.writeBytes(Reserved);

           // application name, padded with blanks to 8 EBCDIC characters
           int CmdOut = 0;
           // Sends exactly eight bytes. Names longer than eight characters are cut to their first
           // eight, and shorter ones are padded with the EBCDIC code for a blank.
           for (t = 0; t < 8; t++) {
                if (ApplicationToGet.length() > t) {
                   CmdOut = Decode.createEBCDIC(ApplicationToGet.substring(t, t + 1));
                }
                else {
                   CmdOut = Decode.createEBCDIC(" ");
                }
                dOut.write(CmdOut);
           }


//      flush the outbound buffer
           dOut.flush();
           // The reply header is two shorts. The downtime fields and the entry count follow only
           // when RC is 0, so any nonzero RC leaves NoEntries at 0 and takes the no-data path.
           input = new DataInputStream(echoSocket.getInputStream());

           short RC = input.readShort();
           short ModeOfEntry = input.readShort();
           if (RC == 0) {
           		short DowntimeIndicator = input.readShort();
           		int DurationOfDowntime = input.readInt();
           		short SpareResField = input.readShort();
           		short NoEntriesIn = input.readShort();
           		NoEntries = (int)NoEntriesIn;
           }

           s = 0;


           // Fills Errors with the no-history message. GotData stays false, so the error page
           // replaces the output at the end.
           if (NoEntries == 0) {
		   		   CErrors.noHistoryData(Errors, "API");
           }


           if (NoEntries > 0) {
           		GotData = true;

						if (ReportType == 0)
						{
            		ReportPage.append ("<br><center><table border=2>");
							if (ReportSpan == 3)
							{
            		   ReportPage.append ("<th><font size=2>"+
            		   							(String) resourceTable.get ("date") +
                							"</small></th>");
            		}
            		else
            		{
            		   ReportPage.append ("<th><font size=2>"+
            		   							(String) resourceTable.get ("time") +
                							"</small></th>");
            		}

            		ReportPage.append ("<th><font size=2>"+
            		   							(String) resourceTable.get ("sessions") +
                							"</th>");
            		ReportPage.append ("<th><font size=2>"+
            		   							(String) resourceTable.get ("bytes") +
                							"</th>");
           		}

                k = 0;
           		printCtr = 0;

           		// Each entry is two ints read in order, sessions then bytes, and the loop reads
           		// exactly as many entries as the reply header announced.
           		while (NoEntries > 0) {
               					int InSessions = input.readInt();
               					InBytes   = input.readInt();
                   				// The byte total arrives in an IBM numeric format that IbmToJava
                   				// turns into a float; it is widened to double for formatting.
                   				TotInBytes = IbmToJava.convertHex(InBytes);
                   				dblBytes = TotInBytes;
                   				TimeToPrint = " ";


								// weekly report: one entry per day
								if (ReportSpan == 3) {
									String[] Dates = null;
									Dates = new String[3];

									// For weekly spans, entry k is the day startJulDay + k,
									// converted back to day, month and year strings in Dates[0..2]
									// and then to a locale-specific short date.
									com.melbedex.util.CFunctions.getReverseJulian ((int)startJulDay + k, startYear, Dates);

									String DayOut = Dates[0];
									String MonthOut = Dates[1];
									String YearOut = Dates[2];
									TimeToGraph = com.melbedex.util.Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
									TimeToPrint = TimeToGraph;
								}

   		   						// daily report: one entry per hour
   		   						if (ReportSpan == 2) {
       		   		   				// For daily spans, entry k is hour startHour + k, wrapping
       		   		   				// past midnight. For example, startHour 22 with k 3 gives 25,
       		   		   				// which becomes hour 1. Other spans set no label here, so
       		   		   				// TimeToGraph keeps its previous value.
       		   		   				GraphHour = ( (int) startHour) + k;
       		   		   				if (GraphHour > 23) GraphHour = GraphHour - 24;
       		   		   				TimeToGraph = Integer.toString(GraphHour);
									Object arguments[] = { (String) resourceTable.get("hour"), TimeToGraph };

									TimeToPrint = java.text.MessageFormat.format ((String) resourceTable.get ("timeLabel"), arguments);
   		   						}


                   				// k is incremented before FTime is written, which is why that
                   				// index is k - 1.
                   				k++;


                   				DecimalFormat NoCommas = new DecimalFormat("###########0");
                   				printCtr = printCtr + 1;
                   		// Builds comma-separated series for the graphs, with no comma before the
                   		// first value. Sessions 5 then 7 give "5,7", and APILegend collects the
                   		// labels the same way.
                   		if (printCtr == 1) {
                       				byteCount[0] = NoCommas.format(dblBytes);
                       				sessCount[0] = Integer.toString(InSessions);
                       		}
                   		else {
                       				byteCount[0] = byteCount[0] +","+ NoCommas.format(dblBytes);
                       				sessCount[0] = sessCount[0] +","+ Integer.toString(InSessions);
                       		}
                   		if (printCtr == 1) {
                       				APILegend = TimeToGraph;
                       		}
                   		else {
                       				APILegend = APILegend +","+ TimeToGraph;
                       		}

                   				FTime[k - 1]  = TimeToGraph;

	                   		   	if (ReportType == 0) {
                       				ReportPage.append ("<tr><td align=right><font size=2>"+TimeToPrint);

                       ReportPage.append ("</td><td align=right><font size=2>"+
     		   							numberFormatter.format (InSessions)+"</td>");
                       ReportPage.append ("<td align=right><font size=2>"+
     		   							numberFormatter.format (dblBytes)+"</td></tr>");
                       				}
                   			// Counting NoEntries down ends the loop after the announced number of
                   			// entries.
                   			NoEntries--;
                   			ReportPage.append("</tr>");
                                    }
                  }


        		// The table is closed whenever the request succeeds, but ReportPage is used only
        		// when the report type is 0 and data arrived.
        		ReportPage.append("</table>");
           				input.close();
           				echoSocket.close();
        }
        catch (UnknownHostException e) {
           		CErrors.unknownHostError(Errors, hostToDo, PortIn);
           		gotError = true;
        }
        catch (IOException e) {
           		CErrors.IOError(Errors, hostToDo, PortIn);
           		gotError = true;
        }
        finally {
            // Closes the socket on every path, including after an exception; closing a socket that
            // is already closed has no effect.
            if (echoSocket != null) {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }



        	   // The start date for the title comes from startMonth, startDay and startYear, not
        	   // from the Julian day sent in the request.
        	   String startDate = com.melbedex.util.Localizer.getCustomLocalShortDate (startMonth, startDay, startYear, locale);

		   Object arguments[] = { title, ApplicationToGet, Decode.decodeURL(hostName, encoding), hostToDo };
		   title = java.text.MessageFormat.format ((String) resourceTable.get ("customTitle3"), arguments);


        	   if (ReportSpan == 3)
		   {
		   	   // After the loop, TimeToGraph holds the last day's label, so a weekly title reads
		   	   // from the start date to the final date received. With no entries it is still the
		   	   // initial blank.
		   	   title = title + " " + startDate + " - " + TimeToGraph;
		   }

                 	   if (ReportSpan == 2)
                 	   {
				// The end shown in the title is derived by formatEndHour from the start hour and
				// day, separately from the adjusted endHour sent to the server.
				String endString = com.melbedex.util.CFunctions.formatEndHour (startHour, startJulDay, startYear);

				Object arguments2[] = { title, startDate,
                        	   			Integer.toString (startHour), endString };
				title = java.text.MessageFormat.format ((String) resourceTable.get ("customTitle2"), arguments2);

                 	   }


	            	   // hourly report
	            	   if (ReportSpan == 1)
	            	   {
 		   		// Hourly spans show only the start date and the single hour; the loop gives them
 		   		// no per-entry labels.
 		   		Object arguments2[] = { (String) resourceTable.get("hour"), numberFormatter.format (startHour)};

		   	   	title = title + " " + startDate + " - " + java.text.MessageFormat.format ((String) resourceTable.get("timeLabel"), arguments2);
            	   }


                 	   if (GotData && ReportType == 0) {
                 	   		page.append(ReportPage);
                 	   }


                 	   // Report type 1 draws two graphs that share one legend and one title:
                 	   // sessions from sessCount, then bytes from byteCount. The series array is
                 	   // reused, with its label changed between the two calls.
                 	   if (GotData && ReportType == 1) {
                 				String YLabel = (String) resourceTable.get ("sessions");

               				String Logo = com.melbedex.util.GFunctions.getLogo("3.3.SelectedAPIApplication", (String) resourceTable.get ("selectedAPIApplication") + " / " + YLabel, session);
                				page.append(Logo);
                				String DefaultHeight = "300";
                				String DefaultWidth = "700";
                				String DefaultType = "Bar";
                				String DefaultFormat = "No";


                				// Stores the default size, type and format in the session as well
                				// as passing them to each graph call.
                				session.setAttribute("Graph-Height", DefaultHeight);
                				session.setAttribute("Graph-Width", DefaultWidth);
                				session.setAttribute("Graph-Type", DefaultType);
                				session.setAttribute("Graph-Format", DefaultFormat);
               				String SeriesNames [] = new String [1];
                  				SeriesNames[0] = YLabel;
                  				StringBuffer Page1 = new StringBuffer();
                  				Page1 = com.melbedex.util.GFunctions.getMultSeriesGraph("3.3.SelectedAPIApplication", numDataPoints, APILegend, title, YLabel, SeriesNames, sessCount, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
                 				page.append("<center>" + Page1 + "</center>");
                  				YLabel = (String) resourceTable.get ("bytes");
                  				SeriesNames [0] = YLabel;
                  				StringBuffer Page2 = new StringBuffer();

                  				Page2 =  com.melbedex.util.GFunctions.getMultSeriesGraph("3.3.SelectedAPIApplication", numDataPoints, APILegend, title, YLabel, SeriesNames, byteCount, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
                  				page.append("<center>" + Page2 + "</center>");
               		}

                  	// An I/O error after some entries were read still sets gotError, so the
                  	// partial table or graphs are thrown away and replaced by the error page built
                  	// from the two Errors messages.
                  	if (!GotData || gotError) {
                    		 	page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                    		}
	    return page;
 }



}
