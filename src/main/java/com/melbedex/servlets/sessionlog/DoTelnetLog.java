/*
 * Runs a session-log query for one configured host, either a server or a client log, and shows the
 * result as an HTML table. doPost reads the host's address, port and access values from the HTTP
 * session and checks the user through CFunctions. It then validates the form's date, time and
 * filter fields and writes one binary request over a TCP socket. It reads the counted reply
 * records and builds table rows in a StringBuffer, then prints a menu, column headers and the
 * rows. Any validation, network or reply failure instead fills a two-entry error array that
 * CErrors turns into the page body.
 */
package com.melbedex.servlets.sessionlog;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.BufferedInputStream;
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
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The request-scoped values (session, writer, abort flag) are kept in instance fields, which only
 * works because SingleThreadModel stops the container from running two requests through one
 * instance at the same time.
 */
public class DoTelnetLog extends HttpServlet implements SingleThreadModel {

	private ServletLocaleBundle servletLocaleBundle;
	/**
	 * Label lookup for this servlet's resource bundle. Titles, column headings and the
	 * logon/logoff texts are all read from here by key.
	 */
	private Hashtable resourceTable;
	
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Set when setup or the session lookups fail. It selects between the report, an error redirect
	 * and the Logon redirect at the end of doPost.
	 */
	private boolean abort;
	
	/**
	 * Every outcome ends in exactly one of three ways: the report (or formatted error) page is
	 * printed, the browser is redirected to the error JSP, or it is redirected to Logon.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)  throws  ServletException, IOException {

		String company = null;

		String title, hostName, hostToDo, portToDo;
		String Access;
		short PortIn;
		Locale locale;
		
        title = null;
        hostName = null;
        hostToDo = null;
        portToDo = null;
        Access = null;
		PortIn = 5050;
		locale = null;		
		
		try {
			// A fresh table each call is handed to the bundle. Every later lookup such as "title"
			// reads from this same object, so it must be created before the bundle.
			resourceTable = new Hashtable();
			servletLocaleBundle = new ServletLocaleBundle(res, req,resourceTable,
					"resources.com.melbedex.servlets.sessionlog.DoTelnetLog");
			
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
        	locale = servletLocaleBundle.getLocale();

			company = req.getContextPath();
			abort = false;
			
        } catch (NullPointerException npe) {
        	abort = true;
        }
        
		if (!abort) {
			
			title = (String) resourceTable.get("title");

			hostName = (String)req.getParameter("HostName");

		    // Get the relevant connection information
		    try {
		    	// Connection values are stored in the session under the host name plus a suffix,
		    	// e.g. host "SYS1" is looked up as "SYS1-HostAddress". A missing attribute makes
		    	// toString throw, which is caught below and leads to the error-page redirect.
		    	hostToDo = session.getAttribute((hostName + "-HostAddress")).toString(); 
		    	portToDo = session.getAttribute((hostName + "-Port")).toString(); 
		    	PortIn = Short.parseShort(portToDo);
		    	Access = session.getAttribute((hostName + "-Access")).toString(); 
		    } catch (NullPointerException npe) {
		        abort = true;
		    } 

		    // A true result from the user check is treated as failure and sends the request to the
		    // error redirect instead of the report.
		    if (!abort) abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
			if (!abort) {
			
				// Initialize
				String startDateToDo = "";
				int startDay = 0;
				int startMonth = 0;
				int startYear = 0;
				int startJulDay = 0;
				String startTimeToDo = "";
				int startHour = 0;
				int startMinutes = 0;
				int startSeconds = 0;
				String endDateToDo = "";
				int endDay = 0;
				int endMonth = 0;
				int endYear = 0;
				int endJulDay = 0;
				String endTimeToDo = "";
				int endHour = 0;
				int endMinutes= 0;
				int endSeconds = 0;
		
				String clientServerToDo = " ";
		
				int A1 = 0;
				int A2 = 0;
				int A3 = 0;
				int A4 = 0;
		
				// Connection definitions
		        String LuName = "         ";
		        String applicationToDo = "         ";
		        short foreignPortIn = 0;
				
		        // Counters
		        int k = 0;
		        
		        // Error initialization
				String[] Errors = new String[2];
				boolean gotError = false;
				boolean gotADate = false;
		      
				// Get time and date
				String datePattern;
				String timePattern;
		        GregorianCalendar calendar;
				Date startDate;
				Date endDate;

				// Both patterns are used only to word error messages and to label the date column,
				// so users see the format they were expected to type.
				timePattern = Localizer.getMediumTimePattern(locale, true);
				datePattern = Localizer.getShortDatePattern(locale, true);
				
		        // Start and end default to the current moment and are passed to the date parser as
		        // the base value.
		        calendar = new GregorianCalendar();
		        startDate = calendar.getTime();
		        endDate = calendar.getTime();
				
				// Get form Data
				String name = "";
					String values[];
					Enumeration valuesNames;
					valuesNames = req.getParameterNames();
					// Every parameter is scanned and only the first value of each known name is
					// used. Unknown names are ignored, and parameter order does not matter because
					// each field has its own variable.
					while (valuesNames.hasMoreElements()) {
						name = (String)valuesNames.nextElement();
						if (servletLocaleBundle.compareTo(name, "StartDate")==0) {
							values = req.getParameterValues(name);
							startDateToDo = values[0];
								if (startDateToDo.length()>0) {
								try {	
										
										startDate = Localizer.parseLocalDate(startDateToDo,startDate,DateFormat.SHORT,locale);
				    					// The day, month and year feed the ordering check below.
				    					// The day of year (startJulDay) is what is actually sent
				    					// to the host.
				    					startDay = CFunctions.getDateFromDate(startDate);
										startMonth = CFunctions.getMonthFromDate(startDate);
										startYear = CFunctions.getYearFromDate(startDate);
										startJulDay = CFunctions.getDayOfYearFromDate(startDate);
										gotADate = true;
				    				
								} catch (ParseException pe) {
													CErrors.invalidStartDate(Errors, datePattern);
									
									gotError = true;
								}
						}
						} else if ((servletLocaleBundle.compareTo(name, "StartTime")==0)) {
							values = req.getParameterValues(name);
							startTimeToDo = values[0]; 
	
							if (startTimeToDo.length()>0) {
						    	try {    
											
							    		// Any failure while splitting the time, not only a parse
							    		// error, is reported as an invalid start time.
							    		startHour = Localizer.getLocalHour(startTimeToDo,locale);
								    	startMinutes = Localizer.getLocalMinute(startTimeToDo,locale);
								    	startSeconds = Localizer.getLocalSecond(startTimeToDo,locale);

								        gotADate = true;
	
						    	} catch (Exception e) {
										CErrors.invalidStartTime(Errors, timePattern);
										gotError = true;
						    	}
							}
						} else if ((servletLocaleBundle.compareTo(name, "EndDate")==0)) {
							values = req.getParameterValues(name);
							endDateToDo = values[0];
							if (endDateToDo.length()>0) {
							   try {    		  	    			    
										endDate = Localizer.parseLocalDate(endDateToDo,endDate,DateFormat.SHORT,locale);
					    				// Same split as the start date: the components drive the
					    				// ordering check and endJulDay goes on the wire.
					    				endDay = CFunctions.getDateFromDate(endDate);
										endMonth = CFunctions.getMonthFromDate(endDate);
										endYear = CFunctions.getYearFromDate(endDate);
										endJulDay = CFunctions.getDayOfYearFromDate(endDate);
										gotADate = true;
				    				
								} catch (ParseException pe) {
										CErrors.invalidEndDate(Errors, datePattern);
									
									gotError = true;
								}
							}
						} else if ((servletLocaleBundle.compareTo(name, "EndTime")==0)) {
							values = req.getParameterValues(name);
							endTimeToDo = values[0];
							if (endTimeToDo.length()>0) {
    				 	    	try {
	
					    			endHour = Localizer.getLocalHour(endTimeToDo,locale);
						    		endMinutes = Localizer.getLocalMinute(endTimeToDo,locale);
						    		endSeconds = Localizer.getLocalSecond(endTimeToDo,locale);
	
						    		gotADate = true;
	
						    } catch (Exception e) {
						    	CErrors.invalidEndTime(Errors, timePattern);
									
								gotError = true;
						    }
						}		
						} else if ((servletLocaleBundle.compareTo(name, "Address")==0)) {
							values = req.getParameterValues(name);
							String addressToDo = values[0];
							if (addressToDo.length()>0) {
								// Each of the four parts is later written as a single byte, so
								// only the low 8 bits of each value reach the host.
								A1 = CFunctions.parseAddressField1(addressToDo);
			    				A2 = CFunctions.parseAddressField2(addressToDo);
			    				A3 = CFunctions.parseAddressField3(addressToDo);
			    				A4 = CFunctions.parseAddressField4(addressToDo);
							}
						} else if ((servletLocaleBundle.compareTo(name, "Luname")==0)) {
							values = req.getParameterValues(name);
							LuName = values[0]; 
							// An empty name becomes blanks. The EBCDIC loop later pads or cuts any
							// name to exactly 8 characters anyway.
							if (LuName.length()==0) { LuName = "        "; }
							
						    LuName = LuName.toUpperCase();		
						} else if ((servletLocaleBundle.compareTo(name, "Application")==0)) {
						   values = req.getParameterValues(name);
						   applicationToDo = values[0];
						   if (applicationToDo.length()==0) { applicationToDo = "        "; }
						   applicationToDo = applicationToDo.toUpperCase();
						} else if ((servletLocaleBundle.compareTo(name, "ForeignPort")==0)) {
							values = req.getParameterValues(name);
							String foreignPortToDo = values[0];
							if (foreignPortToDo.length()>0) {
								try {
								     int foreignPortValue = Integer.parseInt(foreignPortToDo);
								     // Values above 32767 are accepted and then wrap in the short
								     // cast, e.g. 40000 becomes -25536. writeShort still sends the
								     // same 16 bits, 0x9C40.
								     if (foreignPortValue < Short.MIN_VALUE || foreignPortValue > 65535)
								       throw new NumberFormatException(foreignPortToDo);
								     foreignPortIn = (short)foreignPortValue;
								} catch (NumberFormatException e) {
									CErrors.invalidForeignPort(Errors);
												gotError = true;
								}
							}
						} else if ((servletLocaleBundle.compareTo(name, "ClientServer")==0)) {
							values = req.getParameterValues(name);
							// Only a value matching "Server" selects the server-log layout.
							// Anything else, including the single-space default, gets the client
							// layout in the request, the reply parsing and the table columns.
							clientServerToDo = values[0];
						} else if ((servletLocaleBundle.compareTo(name, "TotBytes")==0)) {
							values = req.getParameterValues(name);
							String totBytesToDo = values[0];
							if (totBytesToDo.length()>0) {
								try {
									Long.parseLong(totBytesToDo);
								} catch (NumberFormatException e) {
									System.err.println("Invalid number : Minimum bytes");
								}
							}
						}
					}
		
					// Ordering is checked only if at least one date or time parsed and no field
					// failed. A form with no date fields at all skips the check and sends zeros.
					if (gotADate && !gotError) {
					   // check the dates
						 if (startDateToDo.length()!=0 && startTimeToDo.length()!=0
					 		 && endDateToDo.length()!=0 && endTimeToDo.length()!=0) {
							// Compares year, then month, day, hour, minute and second, stopping at
							// the first field that differs. For example, on the same day 10:30:15
							// to 10:30:05 reaches the seconds test and reports time error 3.
							if (endYear < startYear) {
								CErrors.invalidDateEntry(Errors, 1);
								gotError = true;
							} else if (endYear == startYear) {
								if (endMonth < startMonth) {
									CErrors.invalidDateEntry(Errors, 2);
									gotError = true;
								} else if (endMonth == startMonth) {
									if (endDay < startDay) {
										CErrors.invalidDateEntry(Errors, 3);
										gotError = true;
									} else if (endDay == startDay) {
										if (endHour < startHour) {
											CErrors.invalidTimeEntry(Errors, 1);
											gotError = true;
										} else if (endHour == startHour) {
											if (endMinutes < startMinutes) {
												CErrors.invalidTimeEntry(Errors, 2);
												gotError = true;
											} else if (endMinutes == startMinutes) {
												if (endSeconds < startSeconds) {
													CErrors.invalidTimeEntry(Errors, 3);
													gotError = true;
												}
											}
										}
									}                                                                                                                               
								}                   
							}
						 } else {
								     // Some date or time was given but not all four, so the whole
								     // range is rejected.
								     CErrors.invalidDateTimeEntry(Errors);
								     gotError = true;
				 		 }
					}
		
					StringBuffer page = new StringBuffer();	
		        
	     Socket echoSocket = null;
		 DataInputStream input = null;
                InetAddress iAddr = null;
			   InputStream datain = null;
			   int  numBytes=0;
			   
             // The socket step runs only when validation left no error. Otherwise page stays empty
             // until the error text replaces it.
             if (!gotError) {
             try {
    		    try {
      			      // Send the request to the host
    		    	  // get the address for the host name
    		    	 iAddr = InetAddress.getByName(hostToDo);
    		    	 // The port is the short taken from the session. A host name that cannot be
    		    	 // resolved surfaces as UnknownHostException below.
    		    	 echoSocket = new Socket(iAddr,PortIn);
    		         OutputStream rawOut = echoSocket.getOutputStream();
    		         InputStream rawIn = echoSocket.getInputStream();
    		         BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
    		         DataOutputStream dOut = new DataOutputStream(buffOut);			                            
    		         BufferedInputStream buffIn = new BufferedInputStream(rawIn);
    		         input = new DataInputStream(buffIn);                            
    		         
    		         // Build up the command
    		          int Host1 = 0;
    		          int Host2 = 0;
    		          int Host3 = 0;
    		          int Host4 = 0;
    		          int PCode1 = 254;
    		          int PCode2 = 254;
    		          int PCode3 = 3;
    		          int PCode4 = 17;
    		          short CommandCode = 78;
    		          // The two layouts differ in command code and length. Server requests carry
    		          // 16 extra bytes of name fields.
    		          if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) { CommandCode = 77; }
    		          String UserID = "12345678";
    		          String Password = "12345678";
    		          String Reserved = "1234567890123456";
    		          // DataLength equals every byte written: an 8-byte header, a 6-byte preamble
    		          // and a 60-byte body make 74. The two 8-byte EBCDIC fields in server mode
    		          // make 90.
    		          short DataLength = 74;
    		          if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) { DataLength = 90; }
    		          
    		          // Build the header
    		          // Filler
    			      dOut.write(Host1);
    			      dOut.write(Host2);
    			      dOut.write(Host3);
    			      dOut.write(Host4);
    			      dOut.writeShort(PortIn);
    			      dOut.writeShort(DataLength);
    			      // Preamble
    			      dOut.write(PCode1);
    			      dOut.write(PCode2);
    			      dOut.write(PCode3);
    			      dOut.write(PCode4);
    			      dOut.writeShort(CommandCode);
     			      // Now build the body of the command
    			      dOut.writeBytes(UserID);
    			      dOut.writeBytes(Password);
    			      dOut.write(0);
    			      dOut.write(0);
    			      // The year and day-of-year are narrowed to 16 bits for the wire. Hours,
    			      // minutes and seconds are passed as ints, but writeShort also keeps only
    			      // their low 16 bits.
    			      short startYearShort = (short) startYear;
    			      dOut.writeShort(startYearShort);
    			      short startDayShort = (short) startJulDay;
    			      dOut.writeShort(startDayShort);
    			      short endYearShort = (short) endYear;
    			      dOut.writeShort(endYearShort);
    			      short endDayShort = (short) endJulDay;
    			      dOut.writeShort(endDayShort);
    			      dOut.writeShort(startHour);
    			      dOut.writeShort(endHour);
    			      dOut.writeBytes(Reserved);
    			      dOut.writeShort(startMinutes);
    			      dOut.writeShort(endMinutes);
    			      dOut.writeShort(startSeconds);
    			      dOut.writeShort(endSeconds);
    			      dOut.write(A1);
    			      dOut.write(A2);
    			      dOut.write(A3);
    			      dOut.write(A4);
    			      dOut.writeShort(foreignPortIn);
    			      // Server requests append the LU name and application, each as exactly 8
    			      // EBCDIC bytes. Shorter values are blank-padded and longer ones are cut at 8
    			      // characters.
    			      if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) { 
    			      	int t = 0;
    			      	int len = LuName.length();
    			      	int CmdOut;
    			      	for (t = 0; t < 8 ; t++) {
                    	  if (t < len) { 
                    	      CmdOut = Decode.createEBCDIC(LuName.substring(t,t+1));
                    	  } else {
                    	      CmdOut = Decode.createEBCDIC(" ");
                    	  }
                    	  dOut.write(CmdOut);
                    	}
    			      	t = 0;
    			      	len = applicationToDo.length();
                    	for (t = 0; t < 8 ; t++) {
                    	  if (t < len) { 
                    	      CmdOut = Decode.createEBCDIC(applicationToDo.substring(t,t+1));
                    	  } else {
                    	      CmdOut = Decode.createEBCDIC(" ");
                    	  }
                    	  dOut.write(CmdOut);
                    	}
    			      }
                    	// The streams are buffered, so nothing reaches the host until this flush.
                    	// Waiting for a reply without it would always time out.
                    	dOut.flush();
    			      
                    // Wait for the reply to arrive, giving up after about 10 seconds
				      numBytes = input.available();
				      int cntSleep = 0;
				      while (numBytes==0) {
				    	  try {
				    		   Thread.currentThread();
			  					Thread.sleep(20);
					  			} catch (InterruptedException insomnia) {
							   System.err.println("got interrupted while sleeping");
							   System.err.flush();
					  			}
					  		numBytes = input.available();
					  		cntSleep++;
					  		// After 500 polls the loop records a retrieval error. Forcing numBytes
					  		// to 1 makes the loop exit, and gotError then stops any read attempt.
					  		if (cntSleep>500) {
						  		CErrors.errorRetrievingData(Errors);
								gotError = true;
								numBytes = 1;					  			
					  		}
					  	}
							} catch (UnknownHostException e) {
								CErrors.unknownHostError(Errors,hostToDo,  PortIn);
								gotError = true;
							} catch (IOException e) {
								CErrors.IOError(Errors,hostToDo, PortIn);
								gotError = true;
							}		        

				    	// The reply is read with blocking calls. A short or closed reply raises an
				    	// IOException, which becomes the I/O error message.
				    	if (!gotError) {
				    		try {
									  // Read the return code and number of entries
					              int NoEntries = 0;
					              short RC = 0;
					              // Reply header: a return code and an unused short. Only when the
					              // code is 0 are a short and an int skipped and the entry count
					              // read. Any other code leaves the count at 0 and reports no
					              // data.
					              RC = input.readShort();
					              input.readShort();              
					              if (RC == 0) {
					                  input.readShort();  
					                  input.readInt();
								      short NoEntriesIn = input.readShort();
								      NoEntries = NoEntriesIn;
					              }
					              
					              if (NoEntries==0) {
					                  CErrors.noDataFound(Errors);
						              gotError = true;
					              }
					              
					              if (NoEntries>0) {
					              		k=0;
					              		// Each entry is 29 bytes: day, 4 time bytes, 4 address
					              		// bytes, port, type byte and two 8-byte EBCDIC fields.
					              		// Server entries have four more ints and so are 45 bytes.
					              		while (NoEntries > 0) {
					              		    page.append("<tr><td>");

									     numBytes = input.available();
									     
									     // JULIAN Date
									     short Day1 = input.readShort();
									     int Day = (int)Day1;
									     // With no start date entered, startDay is still 0, so
									     // today's date becomes the start. This gives the records
									     // a year to be placed in.
									     if (startDay==0) {
									     	// Initialize the dates
										    // Get the today date
									        GregorianCalendar today = new GregorianCalendar();
										    startDay = today.get(Calendar.DAY_OF_MONTH);
										    startMonth = today.get(Calendar.MONTH);
										    // Calendar.MONTH is zero-based, so it is shifted to
										    // 1–12 before the Julian conversion.
										    startMonth ++;
										    startYear = today.get(Calendar.YEAR);
										    startJulDay = CFunctions.getJulian(startDay,startMonth,startYear);

									     }
										 int YearOut = startYear;
										 String[] Dates = null;
										 Dates = new String[3];
										 // Each record carries only a day-of-year, so it is always
										 // placed in the start year. getReverseJulian fills Dates
										 // with the day and month strings used for the date
										 // column.
										 CFunctions.getReverseJulian(Day,YearOut,Dates);
										 String DayOut = Dates[0];
										 String MonthOut = Dates[1];
				 
					                 // Time
				                    int Hour = input.readUnsignedByte();                 
				                    int Minute = input.readUnsignedByte();                 
				                    int Second = input.readUnsignedByte();     
				                    // The fourth time byte is passed to the time formatter
				                    // together with hour, minute and second.
				                    int TT = input.readUnsignedByte();
				                    
				                    // get the address
				                    int AIn1 = input.readUnsignedByte();
				                    int AIn2 = input.readUnsignedByte();
				                    int AIn3 = input.readUnsignedByte();
				                    int AIn4 = input.readUnsignedByte();

					                // Get the foreign port
				                    short FPort = input.readShort();

				                    // Record type: logon or logoff
				                    int RecType = input.readUnsignedByte();
									// The EBCDIC record type is turned into text. "N" and "F" are
									// replaced by the localized logon and logoff labels, and any
									// other code is shown as decoded.
									String RType = escapeHtml(Decode.BackEBCDIC(RecType));
									if (servletLocaleBundle.compareTo(RType, "N")==0) { 
										RType = (String) resourceTable.get("logon");
									}
									else if (servletLocaleBundle.compareTo(RType, "F")==0) {
										RType = (String) resourceTable.get("logoff");										
									}
									int s = 0;
									String FieldIn = " ";									
									String LUNameIn = " ";
									String NJENameIn = " ";
									 int CmdByte1;
									 for (s = 0; s < 8 ; s++) {
										 CmdByte1 = input.readUnsignedByte();
										 FieldIn += Decode.BackEBCDIC(CmdByte1);
									 }
										// The same two 8-byte fields mean LU name and application
										// for server logs, or NJE and STC names for client logs.
										if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) {
											LUNameIn = FieldIn;
										} else {
											NJENameIn =FieldIn;
										}

									 FieldIn = "";	
									 String ApplicationIn = " ";
									 String STCIn = " ";
									 for ( s = 0; s < 8 ; s++) {
										 CmdByte1 = input.readUnsignedByte();
										 FieldIn += Decode.BackEBCDIC(CmdByte1);
									 }
										if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) {
											ApplicationIn = FieldIn;
										} else {
											STCIn = FieldIn;
										}
									// Bytes In and out
									
									String ByteInPrt = "";
									String ByteOutPrt = "";
									int SessionOut = 0;
									String SessionStr = "";
									NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
									
				                    // Server records carry four ints: the first is skipped, then
				                    // bytes in and out (formatted with the locale's grouping) and
				                    // the session length in seconds.
				                    if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) { 
				                    	input.readInt();
				                    	int ByteIn = input.readInt();
					                    ByteInPrt = numberFormatter.format((long)ByteIn);
					                    
				                    	int ByteOut = input.readInt();
					                    ByteOutPrt = numberFormatter.format((long)ByteOut);
					                    
					                    // Elapsed session time option
					                    SessionOut = input.readInt();
					                    SessionStr = CFunctions.convertSeconds(SessionOut);

				                    }
									NoEntries -= 1;
									k++;
									// At 6000 rows the count is set negative so the loop ends
									// after this row is written. The table therefore never exceeds
									// 6000 rows.
									if (k==6000) {
										NoEntries = -1;
										System.err.println("Telnet k > 6000");
									}
									
									// Output the records
									page.append("<small>" + k + "</small></td>");
									page.append("<td><small>" + Localizer.getCustomLocalShortDate(MonthOut,DayOut,Integer.toString(YearOut),locale)
											+ "</small></td><td><small>" + Localizer.getLocalTimeWithMilliSec(Hour,Minute,Second,TT,locale) + "</small></td>");
									page.append("<td><small>" + RType + "</small></td>");
									page.append("<td><small>" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</small></td>");
									page.append("<td><small>" + FPort + "</small></td>");
									// Differentiate on Network type
											if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) {
									    		page.append("<td><small>" + escapeHtml(LUNameIn) + "</small></td>");
												page.append("<td><small>" + escapeHtml(ApplicationIn) + "</small></td>");
										        page.append("<td align=right><small>" + ByteInPrt + "</small></td>");
										        page.append("<td align=right><small>" + ByteOutPrt + "</small></td>");
										        page.append("<td><small>" + SessionStr + "</small></td>");
											 } else {
												 page.append("<td align=left><small>" + escapeHtml(NJENameIn) + "</small></td>");
												 page.append("<td align=left><small>" + escapeHtml(STCIn) + "</small></td>");
											}
									 page.append("</tr>");
								}
					          // The rows' table is closed here only when entries were read. The
					          // page footer also writes a closing table tag.
					          page.append("</table>"); 
					              }
					        // Close the connections
						  input.close();
					      echoSocket.close();
				    	} catch (IOException io) {
				    		CErrors.IOError(Errors,hostToDo,PortIn);
				    		gotError = true;
				    	} catch (Exception e) {
				    		System.err.println("Unknown Error.");
				    		System.err.flush();
				    	}	
				    } //EOF if Error
             } finally {
            	 // Runs on every path after a socket was opened, so a failed write or wait still
            	 // releases the connection.
            	 if (echoSocket != null) {
            		 try {
            			 echoSocket.close();
            		 } catch (IOException e) {
            		 }
            	 }
             }
             } // EOF Error check for startup
             // Output any errors found
		        if (gotError) {
				 // The error text replaces any rows built so far. "592" and the context path are
				 // handed to the formatter as given.
				 page = CErrors.formatError(Errors[0], Errors[1], "592", company);
		        }		        
		        // Build a standard HTML screen.
				// Output the results : Issue menu and page
				out.println("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>");
		
			 	// Menu.setupSession writes the navigation HTML into this buffer, which is printed
			 	// before the results.
			 	StringBuffer menu = new StringBuffer(500);
			 	Menu.setupSession(res, session, hostName, title, menu);
			 	out.println(menu);
			 	menu.setLength(0);
			 	menu = null;				
				
				// Column headers are printed only when at least one row was read, and they must
				// follow the same network-type choice as the rows.
				if (k > 0) {
					out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");
						out.println("<th><small><b>"+(String)resourceTable.get("count")+"</b></small></th>");
                        out.println("<th><small><b>"+(String)resourceTable.get("date")+" " +datePattern+"</b></small></th><th><small><b>"+(String)resourceTable.get("time")+"</b></small></th>");
                        out.println("<th><small><b>"+(String)resourceTable.get("recType")+"</b></small></th>");
                        out.println("<th><small><b>"+(String)resourceTable.get("address")+"</b></small></th><th><small><b>"+(String)resourceTable.get("foreignPort")+"</b></small></th>");
                        if (servletLocaleBundle.compareTo(clientServerToDo, "Server")==0) {
                        	out.println("<th><small><b>"+(String)resourceTable.get("luName")+"</b></small></th><th><small><b>"+(String)resourceTable.get("application")+"</b></small></th><th><small><b>"+(String)resourceTable.get("bytesIn")+"</b></small></th>");
                        	out.println("<th><small><b>"+(String)resourceTable.get("bytesOut")+"</b></small></th><th><small><b>"+(String)resourceTable.get("sessionTime")+"</b></small></th>");
                        } else {
                        	out.println("<th><small><b>"+(String)resourceTable.get("njeName")+"</b></small></th><th><small><b>"+(String)resourceTable.get("stcName")+"</b></small></th>");
                        }
				}
						
				// page holds either the rows with their closing tag, an error message, or nothing.
				out.println(page);
				out.println("</table></center></BODY></HTML>");
				out.close();
				return;
			}

			// Reached when a session attribute was missing or the user check failed. The target
			// URL carries the host name and a fixed error code, and is passed through filterURL
			// with the context path.
			String jspDispatcher ="/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + (-5);
			res.sendRedirect(CFunctions.filterURL(jspDispatcher,company));
		} else {
			res.sendRedirect("Logon");
		}
		
		return;
	}	

	/**
	 * GET requests are handled exactly like POST, so the report can also be reached with
	 * query-string parameters.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)  
	  throws  ServletException, IOException {
		doPost(req, res);
	} 

	/**
	 * Replaces the five HTML-special characters so decoded host data cannot alter the page markup,
	 * e.g. "a<b" becomes "a&lt;b". A null input returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
