package com.melbedex.util;

import com.melbedex.services.protocol.UserProfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The Class collects a set of utility functions.
 *
 */
public class CFunctions {
	
	/** The Constant THREE_HOURS in milliseconds. */
	public static final long THREE_HOURS = 10800000L;
	
	/**
	 * Filled by init(); the keys shortSecond, shortSeconds, shortMilliSeconds and timeLabel are
	 * read from it.
	 */
	private static Hashtable resourceTable;
	
	private static UtilityLocaleBundle utilityLocaleBundle;
	
	private static Locale locale;
	
	/** The Constant TWENTY_THREE_HOURS in milliseconds. */
	public static final long TWENTY_THREE_HOURS = 82800000L;
	
	/**
	 * Initializes the UtilityLocalBundle.
	 */
	public static void init(){
		// init() must run before any method that reads resourceTable or locale. Until then both
		// are null and those methods fail.
		resourceTable = new Hashtable();
		utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, 
			"resources.com.melbedex.util.CFunctions");
		locale = utilityLocaleBundle.getLocale();
	}
  
	/**
	 * Takes in day, month and year, and determine which day of year it is.
	 * @param day
	 * @param month
	 * @param year
	 * @return a day number in a year
	 */
	public static int getJulian(int day, int month, int year) {
		// An out-of-range day rolls over because GregorianCalendar is lenient by default; day 32
		// lands in the following month.
		GregorianCalendar cal = new GregorianCalendar(year,
			Localizer.getJavaMonth(month),day);
		return cal.get(GregorianCalendar.DAY_OF_YEAR);
	}

	/**
	 * Takes in day number, and determine the date in a year
	 * @param newJul is day number
	 * @param year 
	 * @param ParmList is the returned string array (day, month, year)
	 * @return always true
	 */
	public static boolean getReverseJulian(int newJul, int year, String[] ParmList) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(GregorianCalendar.YEAR,year);
		// YEAR is set before DAY_OF_YEAR so the day resolves within that year. A day past the
		// year's end rolls into the next year because the calendar is lenient, and ParmList[2]
		// reports the rolled year.
		cal.set(GregorianCalendar.DAY_OF_YEAR, newJul);
		ParmList[0] = Integer.toString(cal.get(GregorianCalendar.DAY_OF_MONTH));
		// Calendar months are zero-based; +1 returns 1..12.
		ParmList[1] = Integer.toString(cal.get(GregorianCalendar.MONTH) + 1);
		ParmList[2] = Integer.toString(cal.get(GregorianCalendar.YEAR));
		return true;
	}

	/**
	 * Get a time given a reference time and a minute difference 
	 * 
	 * @param hour
	 * @param min
	 * @param interval
	 * @param timeArr receives year, day of year, hour of day and minute
	 * @param forward is true is the difference minutes went forward, otherwise backwards
	 */
	public static void getReverseMin(int hour, int min, int interval, int[] timeArr,
			boolean forward) {
		
		// The reference is today's date in the default time zone, at the given hour and minute
		// with zero seconds.
		GregorianCalendar today = new GregorianCalendar();
		today = new GregorianCalendar(today.get(GregorianCalendar.YEAR),
			today.get(GregorianCalendar.MONTH),
			today.get(GregorianCalendar.DATE),hour,min);
		Date todaysDate = today.getTime();
		long todaysDateInMilliSec = todaysDate.getTime();
		
		// interval*60*1000 is computed in int before being added to the long. The interval must
		// therefore stay within ±35791 minutes (Integer.MAX_VALUE / 60000).
		if (forward) todaysDateInMilliSec += interval*60*1000;
				else todaysDateInMilliSec -= interval*60*1000;

		todaysDate.setTime(todaysDateInMilliSec);
		today.setTime(todaysDate);
		timeArr[0] = today.get(GregorianCalendar.YEAR);
		timeArr[1] = today.get(GregorianCalendar.DAY_OF_YEAR);
		timeArr[2] = today.get(GregorianCalendar.HOUR_OF_DAY);
		timeArr[3] = today.get(GregorianCalendar.MINUTE); 
	}

	/**
	 * Get a date with the difference minutes away from an employed reference date.
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param min
	 * @param interval
	 * @param timeArr receives year, month, day of year, hour of day and minute
	 * @param forward is true if the returned date comes after the reference date, otherwise false.
	 */
	public static void getReverseDate(int year, int month, int day, int hour, 
		int min, int interval, int[] timeArr, boolean forward) {
		
		// month is taken as Java's zero-based month, but timeArr[1] is returned one-based.
		GregorianCalendar today = new GregorianCalendar(year,month,day,hour,min);
		Date todaysDate = today.getTime();
		long todaysDateInMilliSec = todaysDate.getTime();
		
		// The same int range applies as in getReverseMin: at most 35791 minutes.
		if (forward) todaysDateInMilliSec += interval*60*1000;
				else todaysDateInMilliSec -= interval*60*1000;
				
		todaysDate.setTime(todaysDateInMilliSec);
		today.setTime(todaysDate);
		timeArr[0] = today.get(GregorianCalendar.YEAR);
		timeArr[1] = today.get(GregorianCalendar.MONTH)+1;
		timeArr[2] = today.get(GregorianCalendar.DAY_OF_YEAR);
		timeArr[3] = today.get(GregorianCalendar.HOUR_OF_DAY);
		timeArr[4] = today.get(GregorianCalendar.MINUTE);	 
	}

	/**
	 * Compute how many seconds between given time intervals in milliseconds.
	 * 
	 * @param msecsIn in milliseconds
	 * @return resulting seconds in formated string.
	 */
	public static String getSeconds(long msecsIn) {
		long msecs = 0;
		long secs = 0;
		String out = "";
		String outSecs = "";
		String secondStr = "";
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
		numberFormatter.setMaximumFractionDigits(0);
		// Example: 2500 ms gives secs 2 and msecs 500, printed as "2 <shortSeconds> 500
		// <shortMilliSeconds>". Values of 0 or 1 second use the singular label.
		secs = msecsIn / 1000;
		if (secs <= 1){
			secondStr = (String)resourceTable.get("shortSecond");
		} else {
			secondStr = (String)resourceTable.get("shortSeconds");
		}

		msecs = msecsIn - (secs * 1000);
		out = numberFormatter.format(msecs);
		outSecs = numberFormatter.format(secs);
		out = outSecs + " " + secondStr + " " + out + 
		  " " + (String)resourceTable.get("shortMilliSeconds");
		  
		
		return out;
	}
	
	/**
	 * Convert the given time input in hundredths of a second into a time string.
	 * 
	 * @param TimeIn in hundredths of a second
	 * @return a formated time string.
	 */
	public static String convertSeconds(int TimeIn) {
		// Example: 366150 hundredths gives TT 50, Secs 1, Min 1, Hours 1, that is 1:01:01.50.
		int Secs = TimeIn / 100;
		int TT = TimeIn - (Secs * 100);
		int Min = Secs / 60;
		Secs = Secs - (Min * 60);
		int Hours = Min / 60;
		Min = Min-(Hours * 60);
		String outString = Localizer.getLocalTimeWithMilliSec(Hours, Min, Secs, TT, locale);
		return outString;
	}

	/**
	 * Get time and date attributes from a specified date string.
	 * 
	 * @param inDate a string of date
	 * @param dateAttribute 
	 * @return the specified date attribute
	 */
	public static int getDateAttribute(String inDate, int dateAttribute){
		int returnAttribute = 0;
		GregorianCalendar calendar = new GregorianCalendar(locale);
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		try{
			// The date is parsed with the SHORT date style of the bundle locale. A parse failure
			// returns 0.
			calendar.setTime(dateFormatter.parse(inDate));
			returnAttribute = calendar.get(dateAttribute);
			if (dateAttribute == GregorianCalendar.MONTH){//Java months start from 0
				returnAttribute++;
			}
		}catch (ParseException e){
			System.err.println("Invalid date given to getDateAttribute():" + inDate);
		}
		return returnAttribute;
	}

  /**
 	* Get the time at the local computer.
 	*
 	* @return the current date and time as a formatted string
 	*/
	public static String getCurrentTime() {
			// LONG date style with SHORT time style, in the bundle locale.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
				DateFormat.SHORT,locale);
				
			String TimeNow = df.format(new Date());
			return(TimeNow);
	}


	/**
	 * Get date for the datetime stamp
	 *
	 * @param date is the date time stamp
	 * @return date
	 */
	public static int getDateFromDate(Date date) {
		// Uses the JVM default time zone, not the bundle locale.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(calendar.DAY_OF_MONTH);
	}

	/**
	 * Get day of year for the datetime stamp
	 *
	 * @param date is the date time stamp
	 * @return day of year
	 */
	public static int getDayOfYearFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(calendar.DAY_OF_YEAR);
	}


	/**
	 * Get month for the datetime stamp
	 *
	 * @param date is the date time stamp
	 * @return month
	 */
	public static int getMonthFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(calendar.MONTH)+1; //Java months start from 0
	}

	/**
	 * Get year for the datetime stamp
	 *
	 * @param date is the date time stamp
	 * @return year
	 */
	public static int getYearFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(calendar.YEAR);	
	}
	
	/**
	 * Get hour of day for the datetime stamp
	 *
	 * @param date is the date time stamp
	 * @return hour of day
	 */
	public static int getHourOfDayFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(calendar.HOUR_OF_DAY);
	}

	/**
	 * Get minutes for the datetime stamp
	 *
	 * @param date is the date time stamp
	 * @return minutes
	 */
	public static int getMinutesFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(calendar.MINUTE);
	}

	/**
	 * Get seconds for the datetime stamp
	 *
	 * @param date is the date time stamp
	 * @return seconds
	 */
	public static int getSecondsFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(calendar.SECOND);
	}
	
	/**
	 * Get time label : String for display
	 *
	 * @param startJulDay Julian of the start day of the plot
	 * @param startYear Year of the start day of the plot
	 * @param inHour to be converted
	 * @return String hour value
	 */
 	public static String formatEndHour(int inHour, int startJulDay, int startYear) {

		  // The label marks the end of a 24-hour span starting at inHour. For example, inHour 5
		  // gives 28, which is shown as hour 4 of the next day with that day's date.
		  inHour = inHour + 23;
		  Object[] msgArgs = new Object[1];
		  msgArgs[0] = Integer.toString(inHour);
		  String endString = MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs);
		  //if pass 24:00
		  if (inHour > 23)
		  {
			 // At the last day of the year, startJulDay + 1 rolls into the next year through
			 // getReverseJulian.
			 int NewJul = startJulDay + 1;
			 String[] ParmList = new String[3];
			 getReverseJulian(NewJul, startYear, ParmList);
			 inHour = inHour - 24;
			 Object[] msgArgs2 = new Object[1];
			 msgArgs2[0] = Integer.toString(inHour);
			 endString = Localizer.getLocalShortDate(ParmList[1], ParmList[0], ParmList[2], locale)+
			 " "+MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs2);
		  }
		  return (endString);
	}
	
	/**
	 * Parses a given internet address string to get the first field.
	 * 
	 * @param inAddress
	 * @return the first field of a given address
	 */
	public static int parseAddressField1(String inAddress){
		int outIntField = 999;
		String outField;
		int m = 0;
		m = inAddress.indexOf(".");
		if ((m > 0) && (m < 5)){
			outField = inAddress.substring(0,m);
			try {
				outIntField = Integer.parseInt(outField);
			} catch (NumberFormatException nfe) {
				System.err.println("Invalid number:" + outField);
			}
		}
		if (outIntField > 255){
			outIntField = 999;
		}
		return outIntField;
	}   

	/**
	 * Parses a given internet address string to get the second field.
	 * 
	 * @param inAddress
	 * @return the second field of a given address
	 */
	public static int parseAddressField2(String inAddress){
		int outIntField = 999;
		String outField;
		int n = 0;
		int m = 0;
		n = inAddress.indexOf(".");
		if (n > 0){
			m = inAddress.indexOf(".", n+1);
			if (m > 0){
				outField = inAddress.substring(n+1, m);
				try {
					outIntField = Integer.parseInt(outField);
				} catch (NumberFormatException nfe) {
					System.err.println("Invalid number:" + outField);
				}
			}
		}
		if (outIntField > 255){
			outIntField = 999;
		}
		return outIntField;
	}  
	
	/**
	 * Parses a given internet address string to get the third field.
	 * 
	 * @param inAddress
	 * @return the third field of a given address
	 */
	public static int parseAddressField3(String inAddress){
		int outIntField = 999;
		String outField;
		int p = 0;
		int n = 0;
		int m = 0;
		n = inAddress.indexOf(".");
		if (n > 0){
			m = inAddress.indexOf(".", n+1);
			if (m > 0){
				p = inAddress.indexOf(".", m+1);
				if (p > 0){
					outField = inAddress.substring(m+1, p);
					try {
						outIntField = Integer.parseInt(outField);
					} catch (NumberFormatException nfe) {
						System.err.println("Invalid number:" + outField);
					}
				}
			}
		}
		if (outIntField > 255){
			outIntField = 999;
		}
		return outIntField;
	}   
	
	/**
	 * Parses a given internet address string to get the fourth field.
	 * 
	 * @param inAddress
	 * @return the fourth field of a given address
	 */
	public static int parseAddressField4(String inAddress){
		int outIntField = 999;
		String outField;
		int q = 0;
		int p = 0;
		int n = 0;
		int m = 0;
		n = inAddress.indexOf(".");
		if (n > 0){
			m = inAddress.indexOf(".", n+1);
			if (m > 0){
				p = inAddress.indexOf(".", m+1);
				if (p > 0){
					// Everything after the third dot is parsed, so "1.2.3.4.5" yields "4.5", which
					// fails to parse and gives 999.
					q = inAddress.length();
					outField = inAddress.substring(p+1, q);
					try {
						outIntField = Integer.parseInt(outField);
					} catch (NumberFormatException nfe) {
						System.err.println("Invalid number:" + outField);
					}
				}
			}
		}
		if (outIntField > 255){
			outIntField = 999;
		}
		return outIntField;
	}
	
	/**
	 * Encodes the upper case letters and digits of the string by substitution;
	 * other characters are dropped.
	 * 
	 * @param inString 
	 * @return encode string
	 */
	public static String encodeString(String inString) {
	  String outString = "";
	  // compareKey and realLetter must keep the same length, 36, since a position in one indexes
	  // the other.
	  String compareKey = "*%$A#(K>JGFMR&I12390XCB@ZQPD78)\"-=?W";
	  String realLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	  String outLetter = null;
	  int  position = 0;
	
	  for (int j=0; j < inString.length(); j++) {
		 // Lowercase letters and any other character not in realLetter are dropped, so an empty or
		 // all-lowercase input gives "".
		 position = realLetter.indexOf(inString.substring(j,j+1));
		 if (position != -1)
		 {
			outLetter = compareKey.substring(position,position+1);
			outString = outString+outLetter;
		 }
		  
	  }
	  return (outString);
	}

	/**
	 * Looks up the current session in the UserProfile of the client's address.
	 * If it is found, stores the UserID, host and port in the session.
	 * 
	 * @param host
	 * @param portNum
	 * @param session
	 * @param req
	 * @return true if the session is not in the profile or the profile is corrupted, otherwise false.
	 */
	public static boolean gotUserIdNew(String host, short portNum, 
		HttpSession session, HttpServletRequest req){
		String key = req.getRemoteAddr();
		StringBuffer profileStr = new StringBuffer(500);
		boolean gotError = UserProfile.getProfile(host, portNum, key, profileStr);
		if (gotError == false){//Found profile or default(completely new user)
			Vector userIdsVec = new Vector();
			Vector sessionIdsVec = new Vector();
			Vector sessionDatesVec = new Vector();
			//Parse out profile string to separate Vectors
			StringTokenizer tokenStr =
				new StringTokenizer(profileStr.toString(), "%", true);
			String currentToken = null;
			int fieldNum = 1;
			while(tokenStr.hasMoreElements()){
				currentToken = tokenStr.nextElement().toString();
				if (currentToken.compareTo("%") == 0){
					fieldNum++;
					fieldNum = fieldNum % 3;
					if (fieldNum == 0){
						fieldNum = 3;
					}
				} else {
					switch (fieldNum){
					// The tokenizer returns each "%" as its own token, so fieldNum cycles 1→2→3→1
					// and a profile is read as repeating userId%sessionId%date% triples. For
					// example, "u1%s1%d1%u2%s2%d2%" yields two entries in each vector.
					case 1:	if (currentToken.length() > 0){
								userIdsVec.addElement(currentToken);
							}
						break;
					case 2:	if (currentToken.length() > 0){
								sessionIdsVec.addElement(currentToken);
							}
						break;
					case 3:	if (currentToken.length() > 0){
								sessionDatesVec.addElement(currentToken);
							}
						break;
					}//end of switch
				}//end of else block
			}//end of while block
			int totalProfiles = userIdsVec.size();
			// Any triple with a missing part leaves the three vectors with different sizes. The
			// whole profile is then deleted and true is returned, the same result as an unknown
			// session.
			if ((totalProfiles != sessionIdsVec.size())
				|| (sessionIdsVec.size() != sessionDatesVec.size())){
				UserProfile.deleteProfile(host, portNum, key, profileStr);
				return true;
			}
			StringBuffer newProfileStr = new StringBuffer(500);
			String currentSessionId = session.getId();
			long sessionCreate = session.getCreationTime();
			String sessionCreateStr = String.valueOf(sessionCreate);
			String sessionId = null;
			String sessionDate = null;
			String userId = null;
			long sessionCnt = 0;
			boolean gotUserId = false;
			for (int i=0; i<totalProfiles; i++){
				userId = userIdsVec.elementAt(i).toString();
				sessionId = sessionIdsVec.elementAt(i).toString();
				sessionDate = sessionDatesVec.elementAt(i).toString();
				//Compare the two sessions
				if (sessionId.compareTo(currentSessionId) == 0){
					gotUserId = true;
					break;
				}
			}
			// userId is a separate reference taken from the vector, so it stays usable after the
			// vectors are emptied here.
			cleanUpVector(userIdsVec);
			cleanUpVector(sessionIdsVec);
			cleanUpVector(sessionDatesVec);
			if (!gotUserId){//session not found in the profile
				return true;
			}
			//set session attributes
			if (userId.length() > 0){
				session.setAttribute("UserID", userId);
			}
			session.setAttribute("HostAddress", host);
			session.setAttribute("Port", Short.toString(portNum));
			return false;
		}
		// A failed profile read also returns false, so the caller sees no error and the session
		// attributes are left unchanged.
		return false;
	}//end of gotUserIdNew method
	
	/**
	 * Decodes the integer port connection status
	 * into the user friendly status 
	 * 
	 * @param StatusIn
	 * @return user friendly status
	 */
	public static String decodePortOCallStatus(int StatusIn){
	  // Only codes 0 to 11 have labels; any other value gives "Unknown".
	  String outString = "Unknown";
	  if (StatusIn == 0) outString =  "Closed";
	  if (StatusIn == 1) outString =  "Listen";
	  if (StatusIn == 2) outString =  "SynSent";
	  if (StatusIn == 3) outString =  "SynRcvd";
	  if (StatusIn == 4) outString =  "Establsh";
	  if (StatusIn == 5) outString =  "FinWait1";
	  if (StatusIn == 6) outString =  "FinWait2";
	  if (StatusIn == 7) outString =  "ClosWait";
	  if (StatusIn == 8) outString =  "LastAck";
	  if (StatusIn == 9) outString =  "Closing";
	  if (StatusIn == 10) outString = "TimeWait";
	  if (StatusIn == 11) outString = "UDP";		
	  
	  return(outString);
	  }

  //----------------------------------------------------------------------------
  String currentTimeStr = null;
  int errCode = Integer.MAX_VALUE;
  public String getCurrentTimeStr(){
	   return getCurrentTime();
  }
  
  //----------------------------------------------------------------------------
  public int getErrCode(String host, String port, HttpSession session,
	 HttpServletRequest req){
	 short portNum = 0;
	 try {
	   // The port must fit a short (-32768..32767); "40000", for example, gives -3.
	   portNum = Short.parseShort(port);
	 } catch (NumberFormatException e) {
	   errCode = -3;
	   return errCode;	 
	 }
  
	 boolean userId = CFunctions.gotUserIdNew(host, portNum, session, req);
	 // errCode is an instance field that is never reset, so a -3 or -5 from an earlier call is
	 // returned again by later calls on the same object. Integer.MAX_VALUE means no error was
	 // recorded.
	 if (userId) errCode = -5;
	 return errCode;
}

	/**
	 * Removes space within the given string.
	 * 
	 * @param str is the informaton to be cleaned.
	 * 
	 * @return a string with space removed.
	 */
	public static String trimWithin(String str){
		// Only the space character is removed; tabs and other whitespace stay.
		StringTokenizer tmpStr = 
			new StringTokenizer(str, " ", true);
		String resultStr = new String();
		String curTok = null;
		while(tmpStr.hasMoreElements()){
			curTok = tmpStr.nextElement().toString();
			if (curTok.compareTo(" ") != 0){
				resultStr = resultStr + curTok;
			}
		}
		return resultStr;
	}	
	   
	/**
	 * Removes the current session's entries from the UserProfile of the given address.
	 * 
	 * @param address is the UP address.
	 * @param portNum is the UP port number.
	 * @param key is probably the client's IP address.
	 * @param session is the session whose entries are removed.
	 * 
	 * @return true if the profile could not be read or is corrupted.
	 */
	public static boolean removeInvalidUserProfile(String address, short portNum,
		String key, HttpSession session){
		StringBuffer profileStr = new StringBuffer(500);
		StringBuffer errorStr = new StringBuffer(100);
		boolean gotError = UserProfile.getProfile(address, portNum, key, profileStr);
		if (gotError == false){//Found profile
			StringBuffer newProfileStr = new StringBuffer(500);
			Vector userIdsVec = new Vector();
			Vector sessionIdsVec = new Vector();
			Vector sessionDatesVec = new Vector();
			//Parse out profile string to separate Vectors
			StringTokenizer tokenStr =
				new StringTokenizer(profileStr.toString(), "%", true);
			String currentToken = null;
			int fieldNum = 1;
			while(tokenStr.hasMoreElements()){
				currentToken = tokenStr.nextElement().toString();
				if (currentToken.compareTo("%") == 0){
					fieldNum++;
					fieldNum = fieldNum % 3;
					if (fieldNum == 0){
						fieldNum = 3;
					}
				} else {
					switch (fieldNum){
					case 1:	if (currentToken.length() > 0){
								userIdsVec.addElement(currentToken);
							}
						break;
					case 2:	if (currentToken.length() > 0){
								sessionIdsVec.addElement(currentToken);
							}
						break;
					case 3:	if (currentToken.length() > 0){
								sessionDatesVec.addElement(currentToken);
							}
						break;
					}//end of switch
				}//end of else block
			}//end of while block
			int totalProfiles = userIdsVec.size();
			if ((totalProfiles != sessionIdsVec.size())
				|| (sessionIdsVec.size() != sessionDatesVec.size())){
				System.err.println("Corrupted profile string!");
				System.err.flush();
				UserProfile.deleteProfile(address, portNum, key, errorStr);
				return true;
			}
			long sessionCreate = session.getCreationTime();
			String currentSessionId = session.getId();
			String sessionId = null;
			String sessionDate = null;
			String userId = null;
			// Every entry not belonging to the current session is rewritten in the same
			// userId%sessionId%date% form that the parser expects.
			for (int i=0; i<totalProfiles; i++){
				userId = userIdsVec.elementAt(i).toString();
				sessionId = sessionIdsVec.elementAt(i).toString();
				sessionDate = sessionDatesVec.elementAt(i).toString();
				if (sessionId.compareToIgnoreCase(currentSessionId) != 0){
					newProfileStr.append(userId + "%" + sessionId + "%"
						+ sessionDate + "%");
				}
			}//end of for block
			//Remove old and add new (updated) information to the profile
			UserProfile.deleteProfile(address, portNum, key, errorStr);
			// If every entry belonged to this session, nothing is redefined and the profile stays
			// deleted.
			if (newProfileStr.length() > 0){
				UserProfile.defineProfile(address, portNum, key,
					newProfileStr.toString(), errorStr);
			}
			cleanUpVector(userIdsVec);
			cleanUpVector(sessionIdsVec);
			cleanUpVector(sessionDatesVec);
			return gotError;
		}//end of found profile if block
		return gotError;
	}//end of removeInvalidUserProfile method

	/**
	 * Really stores UserID related info into the UserProfile of a given address.
	 * 
	 * @param address is the UP address.
	 * @param portNum is the UP port number.
	 * @param key is probably the client's IP address.
	 * @param newProfileStr contains the new information to be updated.
	 * 
	 * @return true if fail to update.
	 */
	public static boolean updateUserProfile(String address, short portNum,
		String key, String newProfileStr){
		StringBuffer profileStr = new StringBuffer(500);
		StringBuffer errorStr = new StringBuffer(100);
		boolean gotError = UserProfile.getProfile(address, portNum, key, profileStr);
		if (gotError == false){
			//Remove the old profile
			UserProfile.deleteProfile(address, portNum, key, profileStr);
		}
		//Add new profile to the address
		gotError = UserProfile.defineProfile(address, portNum, key,
		   profileStr.toString() + newProfileStr, errorStr);
		return gotError;
	}

	/**
	 * Checks the given date and time whether they are valid. And then converts
	 * them into the Date format.
	 * 
	 * @param date
	 * @param time
	 * @param defaultHour is used when time is null.
	 * @param pattern is the pattern of the given date and time.
	 * 
	 * @return the Date format of the date if the given inputs are valid, 
	 * otherwise null.
	 */
	public static Date verifyDateAndTime(String date, String time, 
		String defaultHour, String pattern){
		GregorianCalendar now = new GregorianCalendar();
		Date d = null;
		long dateInMilliSec = 0;
		if (time == null){ time = defaultHour; }
		// Without a date, the current date and time are kept and only the hour is replaced. A
		// non-numeric time leaves the current time unchanged.
		if (date == null) {
			try {
				now.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(time));
				d = now.getTime();		
			} catch (NumberFormatException nfe){
				System.err.println(nfe.getMessage());
				System.err.flush(); 
				d = now.getTime();
			}
		} else {
			SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern); 
			try {
				// The date and time are joined with one space, so the pattern must contain that
				// space. A parse failure returns null.
				d = simpleFormat.parse(date + " " + time);
			} catch(ParseException pe) {
				System.err.println(pe.getMessage());
				System.err.flush(); 
			}
		}             
		return d;
	}	
	
	/**
	 * Performs hour addition to a Date.
	 * 
	 * @param date
	 * @param hour
	 * 
	 * @return the Date after adding given hours.
	 */
	private static Date addTime(Date date, int hour){
		long dateInMilliSec = date.getTime();
		Date newDate = new Date(dateInMilliSec);
		// hour*60*60*1000 is an int product cast only afterwards, so hour must stay within ±596
		// (Integer.MAX_VALUE / 3600000).
		dateInMilliSec += (long)(hour*60*60*1000);
		newDate.setTime(dateInMilliSec);
		return newDate;
	}
	
	/**
	 * Checks the given start and end dates and times whether they are valid,
	 * and stores the resulting start and end Dates in dateInMilliSecArr.
	 * Nothing is stored if the start date and time are invalid.
	 * 
	 * @param startDate
	 * @param endDate
	 * @param startTime
	 * @param endTime
	 * @param dateInMilliSecArr receives the start Date and the end Date.
	 * @param defaultEndHour is used for a missing end time; defaults to the current hour.
	 * @param dPattern is the date pattern.
	 * @param tPattern is the time pattern.
	 */
	public static void verifyTotalDateAndTime(String startDate, String endDate,
		String startTime, String endTime, Object[] dateInMilliSecArr, 
		String defaultEndHour, String dPattern, String tPattern){
		Date startD = null;
		Date endD = null;
		String pattern = dPattern + " " + tPattern;
		startD = CFunctions.verifyDateAndTime(startDate, startTime, "0", pattern);
		if (startD == null){ return; }
		SimpleDateFormat simpleFormat = new SimpleDateFormat(dPattern);
		// The start is reformatted so that an end time without an end date is parsed against the
		// start's day.
		startDate = simpleFormat.format(startD);
		simpleFormat.applyPattern(tPattern);
		startTime = simpleFormat.format(startD);
		// A time pattern such as "kk" prints midnight as "24", which is mapped to hour 0 before it
		// is reused as a default.
		if (startTime.compareTo("24") == 0){ startTime = "0"; }
		if (defaultEndHour == null){
			GregorianCalendar now = new GregorianCalendar();
			defaultEndHour = String.valueOf(now.get(GregorianCalendar.HOUR_OF_DAY));
		}
		// defaultEndHour must be numeric here; a NumberFormatException is not caught.
		int endTimeNum = Integer.parseInt(defaultEndHour);
		// With no end date and no end time, defaultEndHour is used as a number of hours added to
		// the start, not as a clock hour. Start 08:00 with "5" gives 13:00.
		if (endDate == null){
			if (endTime == null){
				endD = addTime(startD, endTimeNum);
			} else {
				endD = verifyDateAndTime(startDate, endTime, defaultEndHour, pattern);
			}
		} else {
			endD = verifyDateAndTime(endDate, endTime, defaultEndHour, pattern); 
		}
		// endD can be null when the end input fails to parse, while startD is always non-null
		// here.
		dateInMilliSecArr[0] = startD;
		dateInMilliSecArr[1] = endD;
	}

	/**
	 * Verify the interval between the given start Date and end Date if start Date 
	 * is earlier than end Date.
	 * 
	 * @param dateInMilliSecArr contains start Date and end Date.
	 * @param totalInterval in milliseconds
	 * @param errors contains error message if there is one or more than one.
	 * 
	 * @return true if there is a busted total ending date and total interval.
	 */
	public static boolean verifyDateAndTimeInterval(Object[] dateInMilliSecArr, 
		String[] errors, long totalInterval){
		boolean gotError = false;
		// Both entries must be non-null Dates, as stored by verifyTotalDateAndTime.
		long startDateInMilliSec = ((Date)dateInMilliSecArr[0]).getTime();
		long endDateInMilliSec = ((Date)dateInMilliSecArr[1]).getTime();
		if (startDateInMilliSec > endDateInMilliSec) {
		   CErrors.invalidEndingDate(errors);
		   gotError = true;
		} else {
			 //no interval limit
			 if (totalInterval == Integer.MAX_VALUE) return gotError;
		   if ((endDateInMilliSec-startDateInMilliSec) > totalInterval) {
					 CErrors.invalidTimeInterval(errors);
					 gotError = true;
		   }
		}
		return gotError;
	}
	
	/**
	 * Cleans up the given vector.
	 * 
	 * @param v
	 */
	public static void cleanUpVec(Vector v){
		v.removeAllElements();
		v = null;
	}

	/**
	 * Cleans up the given vector.
	 * 
	 * @param v
	 */
	public static void cleanUpVector(Vector v){
		// The caller's Vector is emptied in place and remains usable.
		if (v == null) return;
		Object currentObj = null;
		for (int i=0; i<v.size(); i++){
			currentObj = v.elementAt(i);
			currentObj = null;
		}
		v.removeAllElements();
		v = null;
	}

	/**
	 * Empties elements in a given array.
	 * 
	 * @param arr
	 */
	public static void emptyArr(Object[] arr){
		if (arr == null) return;
		for (int i=0; i<arr.length; i++){
			arr[i] = null;
		}
	}

	/**
	 * Cleans up a given array
	 * 
	 * @param arr
	 */
	public static void cleanUpArr(Object[] arr){
		if (arr == null) return;
		CFunctions.emptyArr(arr);
		arr = null;
	}

	/**
	 * Cleans up a given int array
	 * 
	 * @param arr
	 */
	public static void cleanUpIntArr(int[] arr){
		if (arr == null) return;
		arr = null;
	}
	
	/**
	 * Cleans up a given short array
	 * 
	 * @param arr
	 */
	public static void cleanUpShortArr(short[] arr){
		if (arr == null) return;
		arr = null;
	}
	
	/**
	 * Cleans up a given float array
	 * 
	 * @param arr
	 */
	public static void cleanUpFloatArr(float[] arr){
		if (arr == null) return;
		arr = null;
	}

	/**
	 * Closes input, output and socket streams.
	 * 
	 * @param input
	 * @param output
	 * @param socket
	 */
	public static void closeStream(DataInputStream input,
		DataOutputStream output, Socket socket){
		try{
			if (output != null){
				// Output is closed first so its buffered data is written before the socket closes.
				// An IOException from an earlier close skips the later ones.
				output.close();
			}
			if (input != null){
				input.close();
			}
			if (socket != null){
				socket.close();
			}
		} catch(IOException io){
			System.err.println(
			"Error while trying to close input/output/socket stream");
			System.err.flush();
		}
	}
	
	/**
	 * Modifies the given URL by prepending the given context if the URL
	 * does not already contain it.
	 * 
	 * @param URL is to be filtered.
	 * @param context is to be added to the URL.
	 * 
	 * @return the modified URL.
	 */
	public static String filterURL(String URL, String context){
		// The context may occur anywhere in the URL, not only at its start, for it to be left
		// unchanged.
		if (URL.indexOf(context) < 0){
			return (context + URL);
		}
		return URL;
	}
	
	/**
	 * Sets the file.encoding system property.
	 * 
	 * @param encoding is the encoding style that the system is going to take.
	 */
	public static void setSystemFileEncoding(String encoding){
		System.setProperty("file.encoding", encoding);
	}
  
	public static void setSystemAwtToolkit(){
    // Set the awt.toolkit and java.awt.graphicsenv system properties
    // for PJA when not running headless
    if (System.getProperty("java.awt.headless") == null || System
      .getProperty("java.awt.headless").compareTo("true") != 0){
      System.setProperty("awt.toolkit", "com.eteks.awt.PJAToolkit");
      System.setProperty("java.awt.graphicsenv", "com.eteks.java2d.PJAGraphicsEnvironment");
      System.setProperty("java2d.font.usePlatformFont", "false");
    }
  }
	
	/**
	 * Fills vector with empty strings.
	 * 
	 * @param v
	 * @param dif determine the size of the filling.
	 */
	public static void fillGap(Vector v, int dif){
		// Adds dif - 1 elements; a dif of 1 or less adds none.
		for(int i=1; i<dif; i++){
			v.addElement("");
		}
	}
	
	/**
	 * Fills vector with zero strings. 
	 * 
	 * @param v
	 * @param dif determine the size of the filling.
	 */
	public static void fillGapWZeroStr(Vector v, int dif){
		for(int i=1; i<dif; i++){
			v.addElement("0");
		}
	}
	
	/**
	 * Fills vector with indexes. The indexes start from the last index in the given vector.
	 * For example: "3, 4, 5, 6, 7, ...".
	 * 
	 * @param v
	 * @param dif determine the size of the filling.
	 * @param lastIndex
	 */
	public static void fillGapWIndex(Vector v, int dif, int lastIndex){
		for(int i=1; i<dif; i++){
			// Example: lastIndex 2 and dif 4 add "4", "5" and "6".
			v.addElement(String.valueOf(lastIndex + i + 1));
		}
	}
}
