/*
 * Sends one alert-detail request over a TCP socket and decodes the reply into rows of display
 * strings. Each row is appended to the caller's vector. The request is a fixed 68-byte header,
 * written into a buffer and sent by a single flush. Its time-window fields depend on intervalDesc.
 * The reply starts with a return code and a record count, followed by fixed-width records whose
 * layout depends on subCommand. Leading records before indexToStart are skipped byte for byte, so
 * the stream stays aligned. Label lookups read the static resourceTable, and the socket is closed
 * on every path before the count or a negative error code is returned.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds no instance state: the only entry point is static and opens its own connection on each
 * call, so calls share nothing but the static locale and label table.
 */
public class Command_125 {

    /**
     * Handed to the bundle below and later read for the reason-code labels of subcommands 3 and 5;
     * a key with no entry gives a null cell.
     */
    private static Hashtable resourceTable = new Hashtable();
    private static UtilityLocaleBundle utilityLocaleBundle =
         new UtilityLocaleBundle( resourceTable, "resources.com.melbedex.services.protocol.Command");
    /**
     * Drives both the grouping used by the number formatter and the date and time strings built by
     * Localizer.
     */
    private static Locale locale = utilityLocaleBundle.getLocale();

    // PRIVATE CONSTANTS

    final static int PCODE1             = 0xfe;            //Protocol Code 1
    final static int PCODE2             = 0xfe;		       //Protocol Code 2
    final static int PCODE3             = 0x03;		       //Protocol Code 3
    final static int PCODE4             = 0x11;            //Protocol Code 4
    /**
     * Equals the whole request size: 4 + 2 + 2 + 4 + 2 + 8 + 8 + 2 header bytes plus 12 + 16 + 8
     * window bytes gives 68.
     */
    final static int DATALEN            = 68;              //Length of Protocol Data
    final static short COMMANDCODE      = 293;             //Command Code
    final static String USERID          = "12345678";      //UserId of Protocol
    final static String PASSWORD        = "12345678";      //Password of Protocol
    final static String RESERVED        = "1234567890123456";    //Reserved

    /**
     *
     * <P>Purpose:       Returns a Host Alert Detail records
     *
     * @param   String hostName is the host DNS name
     * @param   short commandPort is the command port
     * @param   Vector dataStringVec is the list containing the strings
     *          fetched from the host
     * @param   int stopTimeHour is the hour entered by the user for SNA Service
     * @param   int stopTimeMin is the minute entered by the user for SNA Service
     * @param    int repInterval is the reporting interval entered
     * @param    int subCommand is the kind of Alerts to report
     * @param    intervalDesc is the type of the interval entered
     * @return   int type has the return code
     *                   >0 --> number of rows fetched from the host
     *                    0 --> no rows fetched
     *                   -2 --> Unknown HOST
     *                   -4 --> I/O error
     *                   -Integer.MAX_VALUE --> unexpected return code from the host or other error
     *
     *
     */

    public static int getAlertDetail(String hostName, short commandPort,
                                       Vector dataStringVec,
                                       int stopTimeHour,
                                       int stopTimeMin,
                                       int repInterval,
                                       int subCommand,
                                       String intervalDesc) {
        // Grouping follows the locale, so a value of 12345 may appear as "12,345" in the numeric
        // columns.
        NumberFormat numberFormatter = NumberFormat.getNumberInstance( locale );
        // Write cursor into the current row; reset to 0 before each record so the columns fill
        // from slot 0.
        int j = 0;
        Socket sock = null;
        InetAddress addr = null;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        int noOfEntries =0;
        int indexToStart = 0;
        // Becomes the reply count divided by 500 once records arrive; the start index changes only
        // when this exceeds 1.
        int requiredReplys = 1;

        try {
            // An unresolvable name throws UnknownHostException, mapped to -2 below.
            addr = InetAddress.getByName(hostName);
            sock = new Socket(addr,commandPort);

            // Buffering keeps every field in memory until the flush after the time window, so the
            // host receives the request in one piece.
            outStream = new DataOutputStream
              (new BufferedOutputStream(sock.getOutputStream()));

            // 1. Send  data to the IP Agent Application,
            // Sending harcoded user id and password to the IP Agent Application.


            outStream.writeInt(0);                    // Clients entry
            outStream.writeShort(commandPort);         // Host port number
            outStream.writeShort(DATALEN);            // Length of prot data
            outStream.write(PCODE1);                  // protocol code 1
            outStream.write(PCODE2);                  // protocol code 2
            outStream.write(PCODE3);                  // protocol code 3
            outStream.write(PCODE4);                  // protocol code 4
            outStream.writeShort(COMMANDCODE);        // Alert detail command
            outStream.writeBytes(USERID);             // UserId
            outStream.writeBytes(PASSWORD);           // Password
            // A second starting-record value closes each time-window block; the two are separate
            // fields of the request.
            outStream.writeShort(1);                  // Starting record

          GregorianCalendar javaCal01 = new GregorianCalendar();
          int sYear = javaCal01.get(Calendar.YEAR); //Current 4-digit year
          // Today's year and day-of-year become the stop date in the Current and default windows;
          // the Last window computes its own stop date.
          int sDay = javaCal01.get(Calendar.DAY_OF_YEAR);     // Current Julian Day

          // create an array big enough for 4 short variables
          int[] stopTime = new int[4];
          // Filled only in the Last branch; the other branches write just stopTime.
          int[] startTime = new int[4];

          // Current matches through the bundle's comparison, while Last uses
          // String.compareToIgnoreCase; a value that matches neither falls to the default window.
          if( utilityLocaleBundle.compareToIgnoreCase(intervalDesc, "Current")==0){
                // getReverseMin fills the four slots of stopTime, written below as the begin year,
                // day, hour and minute, reaching back repInterval + 1 from the caller's stop time.
                CFunctions.getReverseMin(stopTimeHour, stopTimeMin, repInterval + 1, stopTime, true);

                // Stop date comes from the calendar and stop hour and minute from the caller, so
                // the window ends at the requested time today.
                outStream.writeShort( sYear );                  // stop year
                outStream.writeShort( sDay );                   // stop day
                outStream.writeShort( stopTime[0] );            // begin year
                outStream.writeShort( stopTime[1] );            // begin  day
                outStream.writeShort( stopTimeHour );           // stop time hour
                outStream.writeShort( stopTime[2] );            // begin time hour
                outStream.writeBytes(RESERVED);                 // Reserved
                outStream.writeShort( subCommand );             // sub command
                outStream.writeShort( stopTimeMin );            // stop time min
                outStream.writeShort( stopTime[3] );            // begin time min
                outStream.writeShort( 1 );                      // Starting record
          }

          else if(intervalDesc.compareToIgnoreCase("Last")==0){
              // Both ends are computed here: the stop fields come from stopTime (repInterval back)
              // and the begin fields from startTime (1 back), with different final flags.
              CFunctions.getReverseMin(stopTimeHour, stopTimeMin,  repInterval, stopTime, false);
              CFunctions.getReverseMin(stopTimeHour, stopTimeMin,  1 , startTime, true);

              outStream.writeShort( stopTime[0]  );            // stop year
              outStream.writeShort( stopTime[1]   );           // stop day
              outStream.writeShort( startTime[0]  );           // begin year
              outStream.writeShort( startTime[1]   );          // begin  day
              outStream.writeShort( stopTime[2] );             // stop time hour
              outStream.writeShort( startTime[2] );            // begin time hour
              outStream.writeBytes(RESERVED);                   // Reserved
              outStream.writeShort( subCommand );              // sub command
              outStream.writeShort( stopTime[3] );             // stop time min
              outStream.writeShort( startTime[3] );            // begin time min
              // Last sends 2 here, where Current sends 1 and the default branch sends 0.
              outStream.writeShort( 2 );                       // Starting record
          }

          else  {
                // Same begin computation as Current, but the stop hour, stop minute and starting
                // record are sent as 0.
                CFunctions.getReverseMin(stopTimeHour, stopTimeMin, repInterval + 1, stopTime, true);

                outStream.writeShort( sYear );                  // stop year
                outStream.writeShort( sDay );                   // stop day
                outStream.writeShort( stopTime[0] );            // begin year
                outStream.writeShort( stopTime[1] );            // begin  day
                outStream.writeShort( 0 );                      // stop time hour
                outStream.writeShort( stopTime[2] );            // begin time hour
                outStream.writeBytes(RESERVED);                 // Reserved
                outStream.writeShort( subCommand );             // sub command
                outStream.writeShort( 0 );                      // stop time min
                outStream.writeShort( stopTime[3] );            // begin time min
                outStream.writeShort( 0 );                      // Starting record
             }


                // Nothing reaches the host before this call; the reply is read only after it.
                outStream.flush();
                // 3. Get the return data from the Host and check for the same
                inStream = new DataInputStream(sock.getInputStream());
                // A return code of 0 means a count and records follow, and 20 leaves the count at
                // 0 so no loop runs. Any other value sets the count to -Integer.MAX_VALUE, which
                // also stops every loop because i starts at 0.
                short rc = inStream.readShort();
                inStream.readShort();                        // reason code

                if (rc==0){
                   inStream.readShort();                     // reply buffer length
                   inStream.readInt();                       // product id
                   final int MaxNumberOfEntries = 500;
                   // readShort is signed, so a count above 32767 arrives negative; no loop runs
                   // and that value is returned.
                   noOfEntries = inStream.readShort();
                   // Integer division: 1200 records give 2, so indexToStart = 1200 - 500 = 700 and
                   // only the last 500 become rows; 999 records give 1 and nothing is skipped.
                   requiredReplys = noOfEntries / MaxNumberOfEntries;
                   if( requiredReplys>1)
                       indexToStart = noOfEntries -500*(requiredReplys-1);
                }

                else if(rc !=20)
                {
                    noOfEntries = -Integer.MAX_VALUE ;
                }

                // Subcommand 1 records are 11 bytes: year 2, day 2, hour/min/sec 3, IPv4 4, which
                // is why skipped records advance exactly 11.
                if(subCommand ==1){
                  for (int i = 0; i < noOfEntries; i++) {
                  if(i < indexToStart){
  					  inStream.skipBytes(11);
  					  }
            else{

  				      j = 0 ;
  				      // A new array per record, so each vector element is independent of the next.
  				      String[] returnDataStrings = new String[3];

  		    	    short year = inStream.readShort();
  					    short day = inStream.readShort();
  					    // getReverseJulian writes into slots 0 and 1, which serve only as input to
  					    // getLocalShortDate; the j++ writes then overwrite them with the date and
  					    // time.
  					    CFunctions.getReverseJulian(day, year, returnDataStrings);	//Came from Pmip  Agent Appl.

              returnDataStrings[j++] = Localizer.getLocalShortDate(returnDataStrings[1],
                      returnDataStrings[0],String.valueOf(year),locale);

              // Hour:Minutes:Seconds
              String hourString = String.valueOf(inStream.readByte());
		    	    String minuteString = String.valueOf(inStream.readByte());
		          	String secString = String.valueOf(inStream.readByte());
              // readByte is signed; the three byte values are passed as decimal strings for
              // Localizer to format.
              returnDataStrings[j++] = Localizer.getMediumLocalTime(hourString,minuteString,secString,locale);

              // Unsigned reads keep octets above 127 positive, so byte 0xC0 shows as 192 rather
              // than -64.
              int ip1  = (int) inStream.readUnsignedByte() ;
              int ip2  = (int) inStream.readUnsignedByte() ;
              int ip3  = (int) inStream.readUnsignedByte() ;
              int ip4  = (int) inStream.readUnsignedByte() ;

              returnDataStrings[j++] =  new StringBuffer().append(ip1).append(".").
                                                      append(ip2).append(".").
                                                      append(ip3).append(".").
                                                      append(ip4).toString();

              // Only kept records are appended, so appended rows equal the count minus
              // indexToStart.
              dataStringVec.addElement(returnDataStrings);
            }
        } // for
    }// Unreachable alerts
    else if(subCommand ==2){
        // Subcommand 2 records are 17 bytes: the 11-byte date/time/IP block plus three shorts,
        // matching the skip size.
        for (int i = 0; i < noOfEntries; i++) {
        if(i < indexToStart){
  				 inStream.skipBytes(17);
  				 }
            else{

  				   j = 0 ;
  				   String[] returnDataStrings = new String[6];

  					 short year = inStream.readShort();
  					 short day = inStream.readShort();
  					 CFunctions.getReverseJulian(day, year, returnDataStrings);	//Came from Pmip  Agent Appl.

          returnDataStrings[j++] = Localizer.getLocalShortDate(returnDataStrings[1],
                  returnDataStrings[0],String.valueOf(year),locale);

          // Hour:Minutes:Seconds
          String hourString = String.valueOf(inStream.readByte());
		    	String minuteString = String.valueOf(inStream.readByte());
		        String secString = String.valueOf(inStream.readByte());
          returnDataStrings[j++] = Localizer.getMediumLocalTime(hourString,minuteString,secString,locale);


          int ip1  = (int) inStream.readUnsignedByte() ;
          int ip2  = (int) inStream.readUnsignedByte() ;
          int ip3  = (int) inStream.readUnsignedByte() ;
          int ip4  = (int) inStream.readUnsignedByte() ;

          returnDataStrings[j++] =  new StringBuffer().append(ip1).append(".").
                                                append(ip2).append(".").
                                                append(ip3).append(".").
                                                append(ip4).toString();
          // The three trailing shorts fill slots 3 to 5, each grouped by the locale formatter.
          returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readShort())) ;
          returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readShort()));
          returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readShort()));
          dataStringVec.addElement(returnDataStrings);
        }
        } //for
    }// Unreachable Alerts
    else if(subCommand ==3){
      // The test is inverted compared with the other loops; records before indexToStart fall to
      // the 44-byte skip at the end.
      for (int i = 0; i < noOfEntries; i++) {
  			if(i >= indexToStart){
  				 j = 0 ;
  				 String[] returnDataStrings = new String[8];

			  	short year = inStream.readShort();
					short day = inStream.readShort();
					CFunctions.getReverseJulian(day, year, returnDataStrings);	//Came from Pmip  Agent Appl.

        returnDataStrings[j++] = Localizer.getLocalShortDate(returnDataStrings[1],
                returnDataStrings[0],String.valueOf(year),locale);

        // Hour:Minutes:Seconds
        String hourString = String.valueOf(inStream.readByte());
		    	String minuteString = String.valueOf(inStream.readByte());
		       	String secString = String.valueOf(inStream.readByte());
        returnDataStrings[j++] = Localizer.getMediumLocalTime(hourString,minuteString,secString,locale);

			  	// The reason byte picks a label: 0, 1 and 2 map to table keys. Any other value
			  	// writes nothing, so later fields land one slot earlier and the last slot stays
			  	// null.
			  	int temp = inStream.readByte();
			  	if( temp==0 )
			  		returnDataStrings[j++] = (String)resourceTable.get("linkNotReady") ;
			  	else if( temp==1)
			  		returnDataStrings[j++] = (String)resourceTable.get("deviceNotReady") ;
			  	else if( temp==2 )
			  		returnDataStrings[j++] = (String)resourceTable.get("queueSizeExceededThreshold") ;

			  	// Name of the device
					int byteValue = 0 ;
				    // Each of the two 16-byte names is decoded byte by byte with Decode.BackEBCDIC
				    // and concatenated with no trimming.
				    String deviceName = new String() ;
				    for(int k=0 ; k<16 ; k++){
							byteValue = inStream.readUnsignedByte();
						   deviceName = new StringBuffer().append(deviceName).append(Decode.BackEBCDIC( byteValue )).toString();
					}

  				returnDataStrings[j++] = deviceName ;

  			  // Name of the link
   				String linkName = new String() ;
   				for(int k=0 ; k<16 ; k++){
	  					byteValue = inStream.readUnsignedByte();
							linkName = new StringBuffer().append(linkName).append(Decode.BackEBCDIC( byteValue )).toString();
				}

  			    returnDataStrings[j++] = linkName ;

  			    // Record width so far: 2 + 2 + 3 + 1 + 16 + 16 = 40; this short and the next make
  			    // 44, the skip size.
  			    int status = inStream.readShort() ;

  					if( temp != 2 ){
  						// For reason 0 or 1 the status goes through Command_123's status text into
  						// slot 5; for reason 2 the number goes into slot 6 instead.
  						returnDataStrings[j++] = Command_123.getDeviceStatusStr(status) ;
  						// The HTML non-breaking-space entity fills the columns that carry no value
  						// for this reason code.
  						returnDataStrings[j++] = "&nbsp;" ;
   				}
  					else{
  				     returnDataStrings[j++] = "&nbsp;" ;
  				     returnDataStrings[j++] = String.valueOf(numberFormatter.format(status)) ;
  				}

  				if( temp != 2 ){
   					// The short is read even when not shown, keeping the stream on the next
   					// record's boundary.
   					inStream.readShort();
   					returnDataStrings[j++] = "&nbsp;" ;
  				}
   			  	else{
   				  returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readShort()));
   				}

   				dataStringVec.addElement(returnDataStrings);
  				}
  			else
  				inStream.skipBytes(44);
  		   }
    }// Link/Device Unreachable Alerts
    else if(subCommand ==4){
        // Subcommand 4 records are 9 bytes: the 7-byte date and time plus one short, matching the
        // skip size.
        for (int i = 0; i < noOfEntries; i++) {
  				if(i < indexToStart){
  					  inStream.skipBytes(9);
  					  }
  				else{

  				j = 0 ;
  				String[] returnDataStrings = new String[3];

  			   short year = inStream.readShort();
  			 	short day = inStream.readShort();
  				CFunctions.getReverseJulian(day, year, returnDataStrings);	//Came from Pmip  Agent Appl.

        returnDataStrings[j++] = Localizer.getLocalShortDate(returnDataStrings[1],
                returnDataStrings[0],String.valueOf(year),locale);

        // Hour:Minutes:Seconds
        String hourString = String.valueOf(inStream.readByte());
		    	String minuteString = String.valueOf(inStream.readByte());
		      String secString = String.valueOf(inStream.readByte());
        returnDataStrings[j++] = Localizer.getMediumLocalTime(hourString,minuteString,secString,locale);

  			  // Unlike the other numeric columns, this short is not locale-formatted.
  			  returnDataStrings[j++] = String.valueOf(inStream.readShort());
  			  dataStringVec.addElement(returnDataStrings);
  		    }
  		  }
    }// Threshhold Alerts
    else if(subCommand ==5){
      // Subcommand 5 records are 30 bytes: 2 + 2 + 3 + 1 + 8 name + 4 + 4 + 4 IPv4 + 2 port,
      // matching the skip at the end.
      for (int i = 0; i < noOfEntries; i++) {
  			if(i >= indexToStart){

  				 j = 0 ;
  				 String[] returnDataStrings = new String[10];

  				 short year = inStream.readShort();
  				 short day = inStream.readShort();
  				 CFunctions.getReverseJulian(day, year, returnDataStrings);	//Came from Pmip  Agent Appl.

          returnDataStrings[j++] = Localizer.getLocalShortDate(returnDataStrings[1],
                  returnDataStrings[0],String.valueOf(year),locale);

          String hourString = String.valueOf(inStream.readByte());
			    String minuteString = String.valueOf(inStream.readByte());
		        String secString = String.valueOf(inStream.readByte());
          returnDataStrings[j++] = Localizer.getMediumLocalTime(hourString,minuteString,secString,locale);

          int temp = inStream.readByte();
  		if( temp==0 )
  			returnDataStrings[j++] = (String)resourceTable.get("hung") ;
  		else if( temp==1)
	  		returnDataStrings[j++] = (String)resourceTable.get("thruput") ;
  		else if( temp==2 )
  			returnDataStrings[j++] = (String)resourceTable.get("dataSize") ;

               	// Name of the AppGroup
               	int byteValue = 0 ;
               	// The 8-byte group name is decoded with Decode.BackEBCDIC one byte at a time.
               	String applGroupName = new String() ;
               	for(int k=0 ; k<8 ; k++){
       				byteValue = inStream.readUnsignedByte();
       				applGroupName = new StringBuffer().append(applGroupName).append(Decode.BackEBCDIC( byteValue )).toString();
               	}

               	returnDataStrings[j++] = applGroupName ;

                // Reason 0 consumes both ints and fills all four value columns with the
                // placeholder.
                if( temp==0 ) { //Hung
               	  inStream.readInt();  // Priority
               	   returnDataStrings[j++] = "&nbsp;" ;
          			   returnDataStrings[j++] = "&nbsp;" ;

               	   inStream.readInt();  //Threshold
               	   returnDataStrings[j++] = "&nbsp;" ;
               	   returnDataStrings[j++] = "&nbsp;" ;
                }

                else if( temp==1) { //Throughput
      			       // Reason 1 puts the two ints in slots 4 and 6; reason 2 puts them in slots
      			       // 5 and 7, and the other slots get the placeholder.
      			       returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readInt()));
          			 returnDataStrings[j++] = "&nbsp;" ;

          			 returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readInt()));
          			 returnDataStrings[j++] = "&nbsp;" ;
                }

            	 else if( temp==2 ) {  //ApplSize
                 returnDataStrings[j++] = "&nbsp;" ;
          			 returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readInt()));
      			     returnDataStrings[j++] = "&nbsp;" ;
                 returnDataStrings[j++] = String.valueOf(numberFormatter.format(inStream.readInt()));
               }
      			else{
       				// Both ints are still consumed for any other reason byte, but no columns are
       				// written, so the IP and port shift left and the trailing slots stay null.
       				inStream.readInt(); // unused bytes
       				inStream.readInt(); // unused bytes
      			}

                       	//IPAddress
                       	int ip1  = (int) inStream.readUnsignedByte() ;
                       	int ip2  = (int) inStream.readUnsignedByte() ;
                       	int ip3  = (int) inStream.readUnsignedByte() ;
                       	int ip4  = (int) inStream.readUnsignedByte() ;
                       	returnDataStrings[j++] =   new StringBuffer().append(ip1).append(".").
                                                                  append(ip2).append(".").
                                                                  append(ip3).append(".").
                                                                  append(ip4).toString();
                       	// Read as a signed short, so a port above 32767 shows negative.
                       	returnDataStrings[j++] = String.valueOf(inStream.readShort()); // Port  Number

                       	dataStringVec.addElement(returnDataStrings);
       				}
       			else
       				inStream.skipBytes(30);
       		}
    }// AppGroup Alerts

  	// Normal-path close; each catch below closes again because control leaves the try before
  	// reaching this line.
  	CFunctions.closeStream(inStream, outStream, sock);      // Close the connection with the Host


    }

    catch ( UnknownHostException ex ) {
      // Must stay ahead of the IOException catch, since UnknownHostException is a subclass and
      // would otherwise be caught as -4.
      CFunctions.closeStream(inStream, outStream, sock);
      noOfEntries = -2 ;
    }

    catch( IOException e) {
      // A reply cut short raises EOFException here; rows appended before the failure stay in the
      // caller's vector.
      CFunctions.closeStream(inStream, outStream, sock);
      noOfEntries = -4 ;
    }

    catch( Exception e) {
      // Catches runtime failures, such as a null vector when a row is appended, mapping them to
      // -Integer.MAX_VALUE.
      CFunctions.closeStream(inStream, outStream, sock);
      noOfEntries= -Integer.MAX_VALUE ;
    }
    // Error codes and 0 pass through; otherwise the skipped count is removed, so 1200 records
    // return 500. Any subCommand outside 1 to 5 reads no records yet still returns the count.
    if( noOfEntries<= 0)
        return noOfEntries  ;
    else
        return  noOfEntries - indexToStart;
 }

}
