/*
 * Builds localized error titles and messages and wraps them in HTML fragments for display. init()
 * creates a static table and hands it to a UtilityLocaleBundle. Each message method then looks up
 * a title key and a message key in that table, fills any placeholders through MessageFormat with
 * HTML-escaped caller values, and writes the title into slot 0 and the text into slot 1 of a
 * caller-supplied array. The format methods take such a pair and wrap it in nested tables with an
 * error icon, substituting the unknown-error pair when the header is null. init() must run before
 * any message method, and before any format method called with a null header, because they all
 * read the shared table.
 */
package com.melbedex.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * This class contains functions that return error messages in the form of an HTML page.
*/
public class CErrors
	{
	/** Resources */
	private static Hashtable resourceTable;
	/**
	 * Set only by init(), over the same table that every message method reads; after construction
	 * only its locale is queried and nothing else is called on it.
	 */
	private static UtilityLocaleBundle utilityLocaleBundle;
	private static Locale locale;
	
	/**
         * 	Initializes the resources for this class.
        */
        public static void init()
        	{
		/* Initialize the localizing issues  */    	
    		resourceTable = new Hashtable();
    		// The bundle gets the very Hashtable instance the lookups below use, plus a bundle
    		// base name. Calling init() again replaces both the table and the bundle, so later
    		// lookups see only the new table.
    		utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, 
                                            		"resources.com.melbedex.util.CErrors");
    		/* Query the locale of the bundle; the result is not kept. */
    		utilityLocaleBundle.getLocale();	
        	}

		
	/**
		Error code values
	*/		
	public static final int NOERROR = Integer.MAX_VALUE;
	/**
	 * NOERROR is Integer.MAX_VALUE and UNKNOWN_ERROR is one above Integer.MIN_VALUE, so only
	 * NOERROR is positive. Both sit far away from the block of specific codes, which runs 0, -1,
	 * -2 down to -16 with no gaps and no repeated values.
	 */
	public static final int UNKNOWN_ERROR = Integer.MIN_VALUE + 1;
	/**
	 * NODATA_FOUND is zero rather than negative, so a test such as code < 0 separates it from the
	 * specific failures that follow, although UNKNOWN_ERROR is negative as well.
	 */
	public static final int NODATA_FOUND = 0;
	public static final int TIMEOUT	= -1;
	public static final int UNKNOWN_HOST = -2;
	public static final int INVALID_PORTNUM = -3;
	public static final int IOEXCEPTION = -4;
	public static final int NOUSERID = -5;
	public static final int REQFIELD_NOTENTERED	= -6;
	public static final int NOACCESS_TOHOST	= -7;
	public static final int INVALID_LOGONINFO = -8;
	public static final int HOSTDOWN = -9;
	public static final int NORESOURCES_DEF	= -10;
	public static final int MISMATCHED_RESOURCES = -11;
	public static final int UNSUPPORTED_LOCALE = -12;
	public static final int UNSUPPORTED_ENCODING = -13;
	public static final int NOCLIENTS_ACTIVE = -14;
	public static final int NORESOURCES_MON = -15;
	/**
	 * -16 is the lowest specific code; any new code has to avoid the values already taken,
	 * including 0 and the two extreme values above.
	 */
	public static final int NOCURRENTHOST_DEFINED = -16;
							
	/**
	takes in the error header text and the error text to display in the body of the 
	error page and formats the body by putting the header in bold and increasing the font size and putting the text out to the right...
	*/
	public static StringBuffer halfFormatError(String errHeader,  String errText)
		{		

		//If no header text has been sent in, then the default is 
		//unknown error. Get the unknown error text and header text accordingly. 
		int length = 2;
		// The two-slot array uses the same layout the message methods fill: index 0 receives the
		// header and index 1 the body text.
		String[] sArr = new String [length];
		// Only a null header triggers the fallback; an empty header string is kept and rendered as
		// an empty bold cell. In the fallback the errText argument is discarded and replaced by
		// the unknown-error message.
		if (errHeader == null)
			{
			// Reads unknownErrorTitle and unknownErrorMsg from the shared table, so init() must
			// already have run; before that the table reference is null and this call throws
			// NullPointerException.
			CErrors.unknownError(sArr);

			//get correct error header and text
			errHeader = sArr[0];	
			errText = sArr[1];
	
			// Both strings already live in errHeader and errText, so clearing the slots and
			// dropping the array does not affect the values used below.
			sArr[0] = null;
			sArr[1] = null;
			sArr = null;	
			}

	        //set up error messages
        	StringBuffer page = new StringBuffer ();
		// The output starts in the middle of a table: it opens only a cell, then closes a row, a
		// table, a cell and a row that it never opened. From the header cell onward it matches
		// formatError's output, so the caller must first write the center tag, the outer table, a
		// row, a cell, the inner table, a row and any icon cell, as formatError does.
		page.append ("<td><big><big><b>"+errHeader+"</b></big></big></td>"); 
		page.append ("</tr>");
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("<tr>");
		page.append("<td align=center colspan=2>");
		page.append("<table cellspacing=0 cellpadding=3 border=0>");
		page.append("<tr>");

		// Header and text go into the markup as given, so they are expected to be HTML already;
		// the message methods further down escape caller-supplied pieces before those pieces reach
		// this point.
		page.append ("<td align=left><b>"+errText+"</b></td>"); 
		page.append ("</tr>");
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("</table>");
		// Closes a center element this method never opened, which is another part of the prefix
		// the caller has to supply.
		page.append("</center>");
		return page;
        }

	/* 
	Simply format error as plain text. No HTML.
	*/
	public static StringBuffer simpleFormatError(String errHeader, String errText)
		{
		// The capacity of 100 only sizes the first buffer, and longer messages grow it. This
		// method has no unknown-error fallback: a null header or text is appended as the four
		// letters null, as StringBuffer.append does with a null String.
		StringBuffer page = new StringBuffer(100);
		page.append(errHeader);
		// The Java literal "\\n" is two characters, a backslash and the letter n, so that pair is
		// what separates header from text in the result.
		page.append("\\n");
		page.append(errText);
		return page;
		}

	/**
	Takes in the error header text and the error text to display, and formats the body by putting the 
	header in bold and increasing the font size and putting the text below it in bold...
	*/
	public static StringBuffer formatError(String errHeader,  String errText, String width, String company)
		{		
		//If no header text has been sent in, then the default is 
		//unknown error. Get the unknown error text and header text accordingly.
		int length = 2;   
		String[] sArr =	new String [length];   
		// Only a null header selects the unknown-error pair. A non-null header with a null errText
		// throws NullPointerException a few lines down, because errText.length() is read there.
		if (errHeader == null)			
			{
			CErrors.unknownError(sArr);

			//get correct error header and text
			errHeader = sArr[0];	
			// In the fallback case errText is non-null only if the table holds unknownErrorMsg; a
			// missing entry leaves it null, and the length check below then throws.
			errText = sArr[1];
		
			sArr[0] = null;
			sArr[1] = null;
			sArr = null;	
			}

		//Initialize the width of the resulting table in case the error message
		//is too long. If the # of characters in the error text is less than 50 then set table width to 300px so that
		//the text can be accomodated; otherwise keep the given width
		if (errText.length ()<50)
			width = "300";
				
		//set up error messages
		StringBuffer page =new StringBuffer ();
		page.append("<center><br>");
		// The width reaching this line follows the 50-character rule above. A 30-character text
		// forces "300" whatever the caller passed, while an 80-character text keeps a passed value
		// such as "600". The string is inserted exactly as it is, so a value such as "80%" also
		// works, and a null width is written as the text null.
		page.append("<table cellspacing=0 cellpadding=3 width="+ width+" border=0>");
		page.append("<tr>");
		page.append("<td align=center>");
		page.append("<table cellspacing=0 cellpadding=3 border=0>");
		page.append("<tr>");
		// company is a path prefix for the icon: with company "/app" the source becomes
		// /app/images/error.gif. A null company concatenates to null/images/error.gif.
		page.append("<td width=20><img src="+company+"/images/error.gif border=0></td>");
		// Nesting two big tags inside the bold tag enlarges the header by two steps relative to
		// the body text below.
		page.append ("<td><big><big><b>"+errHeader+"</b></big></big></td>"); 
		page.append ("</tr>");
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("<tr>");
		// colspan=2 lets the text cell span the icon column and the header column of the row
		// above.
		page.append("<td align=center colspan=2>");
		page.append("<table cellspacing=0 cellpadding=3 border=0>");
		page.append("<tr>");

		page.append ("<td align=left><b>"+errText+"</b></td>"); 
		page.append ("</tr>");
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("</table>");
		// Every element opened in this method is closed before it returns, so the fragment stands
		// on its own. halfFormatError and formatErrorWTab, by contrast, close elements that their
		// callers opened.
		page.append("</center>");
		return page;
        }

	/**
	Takes in the error header text and the error text to display, and formats the body by putting the 
	header in bold and increasing the font size and putting the text below it in bold, left aligned...
	*/
	public static StringBuffer leftFormatError(String errHeader,  String errText, String width, String company)
		{		
		

		//If no header text has been sent in, then the default is 
		//unknown error. Get the unknown error text and header text accordingly. 
		int length = 2;  
		// The same null-header fallback as formatError, but this variant applies no 50-character
		// width rule, so the passed width is always used, even for a short text.
		String[] sArr = new String [length];    
		if (errHeader == null)
			{
			CErrors.unknownError(sArr);

			//get correct error header and text
			errHeader = sArr[0];	
			errText = sArr[1];

			sArr[0] = null;
			sArr[1] = null;
			sArr= null;	
			}

		//set up error messages
		StringBuffer page = new StringBuffer ();
		// There is no center element and no align on the outer table, so the whole block sits at
		// the left edge of its container. A null width is written into the markup as width=null.
		page.append("<table cellspacing=0 cellpadding=3 width="+ width+" border=0>");
		page.append("<tr>");
		// A plain cell instead of formatError's align=center keeps the icon-and-header block flush
		// left.
		page.append("<td>");
		page.append("<table cellspacing=0 cellpadding=3 border=0>");
		page.append("<tr>");
		page.append("<td width=20><img src="+company+"/images/error.gif border=0></td>");
		page.append ("<td><big><big><b>"+errHeader+"</b></big></big></td>"); 
		page.append ("</tr>");
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("<tr>");
		page.append("<td colspan=2>");
		page.append("<table cellspacing=0 cellpadding=3 border=0>");
		page.append("<tr>");

		page.append ("<td align=left><b>"+errText+"</b></td>"); 
		page.append ("</tr>");
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("</table>");

		// The tags are balanced: both tables, their rows and their cells are all closed, so the
		// fragment can be placed anywhere a table is allowed.
		return page;
	  }

	  
	/**
	 * Produces the formatError layout as a table row instead of a centered block. The output opens
	 * with a row and a cell spanning five columns, so it has to be appended inside an existing
	 * table that has five columns. At the end it closes that cell and row, then one more table and
	 * a center element, both of which the caller must have opened earlier.
	 */
	public static StringBuffer formatErrorWTab(String errHeader,  String errText, String width, String company)
		{

		//If no header text has been sent in, then the default is 
		//unknown error. Get the unknown error text and header text accordingly. 
		int length = 2;
		String[] sArr = new String [length];		
		// The null-header fallback is the same as in the other formatters: the unknown-error pair
		// replaces both header and text, which needs init() to have run.
		if (errHeader == null)
			{
			CErrors.unknownError(sArr);

			//get correct error header and text
			errHeader = sArr[0];	
			errText = sArr[1];
			
			sArr[0] = null;
			sArr[1] = null;
			sArr= null;	
			}

		//Initialize the width of the resulting table in case the error message
		//is too long. If the # of characters in the error text is less than 50 then set table width to 300px so that
		//the text can be accomodated; otherwise keep the given width
		if (errText.length ()<50)
			width = "300";
				
		//set up error messages
		StringBuffer page = new StringBuffer ();
		// The width rule matches formatError: a text shorter than 50 characters forces a 300-pixel
		// inner table. For example, a 12-character text overrides a passed "500", while a
		// 60-character text keeps it.
		page.append("<tr><td colspan=5 align=center><br>");
		page.append("<table cellspacing=0 cellpadding=3 width="+ width+" border=0>");
		page.append("<tr>");
		page.append("<td align=center>");
		page.append("<table cellspacing=0 cellpadding=3 border=0>");
		page.append("<tr>");
		page.append("<td width=20><img src="+company+"/images/error.gif border=0></td>");
		// The header cell and the close of its row are written together here; the resulting
		// structure is the same as in formatError.
		page.append ("<td><big><big><b>"+errHeader+"</b></big></big></td></tr>"); 
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("<tr>");
		page.append("<td align=center colspan=2>");
		page.append("<table cellspacing=0 cellpadding=3 border=0>");
		page.append("<tr>");

		page.append ("<td align=left><b>"+errText+"</b></td>"); 
		page.append ("</tr>");
		page.append ("</table>");
		page.append("</td>");
		page.append("</tr>");
		page.append("</table>");
		// Closes the cell and row opened at the start, then a table that the caller opened. The
		// center close that follows also belongs to the caller's markup.
		page.append("</td></tr></table>");
		page.append  ("</center>");

		return page;
	}
		
		
	/*---------------------------------------------------------------------*/
	public static void unsupportedLocaleError(String[] ParmList,
					   	  Vector errorStrings)
		{
		// errorStrings is read by position: entry 0 is the value being reported, entry 1 the
		// header, entry 2 a pattern for that value and entry 3 a pattern for the supported-locale
		// list. A Vector with fewer than four entries makes elementAt throw
		// ArrayIndexOutOfBoundsException.
		String temp;
		
		//set the error header
  		ParmList[0] = (String) errorStrings.elementAt(1);

  		//set up the arguments of the error text
		Object msgArg1[] = { escapeHtml((String) errorStrings.elementAt(0))};	

		Object msgArg2[] = { Localizer.getSupportedLocales(0)};

		// Each pattern is formatted with its own one-element argument array, so each of the two
		// patterns refers to its argument as {0}.
		String errText01 = MessageFormat.format((String)errorStrings.elementAt(2), msgArg1);
		String errText02 = MessageFormat.format((String)errorStrings.elementAt(3), msgArg2 );

		// Three line breaks separate the two formatted sentences. The header in slot 0 is the raw
		// Vector entry, not run through MessageFormat.
		temp = new StringBuffer().append(errText01).append("<BR><BR><BR>").append(errText02).toString() ;

		ParmList[1] = temp;
		// cleanUpArr runs only after both strings have been built and stored, so nothing it does
		// to the argument arrays can change the text already in ParmList.
		CFunctions.cleanUpArr(msgArg1);
		CFunctions.cleanUpArr(msgArg2);
		}


	/**
	 * Uses the same Vector layout as unsupportedLocaleError for entries 0 to 2: the reported
	 * value, the header, and a pattern whose {0} receives the escaped value. Entry 3 is not read
	 * here, so three entries are enough.
	 */
	public static void unsupportedEncodingError(String[] ParmList, Vector errorStrings)
		{
		  //set up error messages
  		Object msgArg[] = { escapeHtml((String) errorStrings.elementAt(0))};	
  		//set the error header
  		ParmList[0] = (String) errorStrings.elementAt(1);
  		//set the error text
  		ParmList[1] = MessageFormat.format((String)errorStrings.elementAt(2), 
							msgArg);
  		CFunctions.cleanUpArr(msgArg);
		}
	
	/**
	 * This is the plainest message shape: both slots come from direct lookups with no arguments. A
	 * key missing from the table stores null, because Hashtable.get returns null and the cast lets
	 * null through. parmList needs at least two elements, otherwise ArrayIndexOutOfBoundsException
	 * is thrown.
	 */
	public static void requiredFieldNotEntered(String[] parmList)
	{
	     
		parmList[0] = (String)resourceTable.get("requiredFieldNotEnteredTitle");	
		parmList[1] = (String)resourceTable.get("requiredFieldNotEnteredMsg");

	
	}	
		/*---------------------------------------------------------------------*/
	public static void noAccessToHost(String[] parmList, 
					String host, 
					String port)
	{
		//set up error messages
  		Object msgArgs[] = { escapeHtml(host), escapeHtml(port)};	
		// host and port are escaped before formatting and fill {0} and {1} in that order, so a
		// host given as a<b shows up in the page as a&lt;b rather than as a tag.
		parmList[0] = (String)resourceTable.get("noAccessToHostTitle");	
		parmList[1] = MessageFormat.format((String)resourceTable.get("noAccessToHostMsg"), 
								msgArgs);
		CFunctions.cleanUpArr(msgArgs);
		
				
	}


	/*---------------------------------------------------------------------*/
       public static void invalidLogonInfo(String[] parmList)
	{
		// The small tags are added here rather than stored in the table. If a key is missing,
		// string concatenation turns the null into the visible word null between the tags.
		parmList[0] = "<small>" + (String)resourceTable.get("invalidLogonInfoTitle") + "</small>";
		parmList[1] = "<small>" + (String)resourceTable.get("invalidLogonInfoMsg") + "</small>";	
	}
	
	/*---------------------------------------------------------------------*/
	public static void newHostNotActive(String[] parmList, String newHost)
	{
		Object msgArgs[] = {escapeHtml(newHost)};
		// In this method the argument goes into the title pattern, and the message is a plain
		// lookup; both are shrunk with small tags like invalidLogonInfo.
		parmList[0] = "<small>" + MessageFormat.format((String)resourceTable.get("newHostNotActiveTitle"), msgArgs) + "</small>";
		parmList[1] = "<small>" + (String)resourceTable.get("newHostNotActiveMsg") + "</small>";

		/* Free memory */
		CFunctions.cleanUpArr(msgArgs);
	}

	/*---------------------------------------------------------------------*/
	public static void noHostDefined(String[] ParmList)
	{
	     
		ParmList[0] = (String)resourceTable.get("noHostDefinedTitle");	
		ParmList[1] = (String)resourceTable.get("noHostDefinedMsg");

	
	}
	
	/*---------------------------------------------------------------------*/

	public static void noLinkViewData (String[] parmList)
	{
	     
		parmList[0] = (String)resourceTable.get("noLinkViewDataTitle");	
		parmList[1] = (String)resourceTable.get("noLinkViewDataMsg");
	}

	/*---------------------------------------------------------------------*/	

        public static void noAlertDetailData (String[] parmList)
	{
		// Shrunk with small tags like invalidLogonInfo, with the same visible null if an entry is
		// missing.
		parmList[0] = "<small>" + (String)resourceTable.get("noAlertDetailDataTitle") + "</small>" ;
		parmList[1] = "<small>" + (String)resourceTable.get("noAlertDetailDataMsg") + "</small>";	
	}

	/*---------------------------------------------------------------------*/			
	public static void noResourcesDefined (String[] parmList)
	{
	      parmList[0] = (String)resourceTable.get("noResourcesDefinedTitle");	
	      parmList[1] = (String)resourceTable.get("noResourcesDefinedMsg");
	}

	/*---------------------------------------------------------------------*/
	
	public static void noDataFound(String[] parmList)
	{
	     
		parmList[0] = (String)resourceTable.get("noDataFoundTitle");	
		parmList[1] = (String)resourceTable.get("noDataFoundMsg");
	}
	
	/*---------------------------------------------------------------------*/
	
	public static void noDataFoundForHost(String[] parmList)
	{
	     
		parmList[0] = (String)resourceTable.get("noDataFoundForHostTitle");	
		parmList[1] = (String)resourceTable.get("noDataFoundForHostMsg");
	}
	
	/*---------------------------------------------------------------------*/

	public static void noDataFoundForHostFunction(String[] parmList)
	{
	     
		parmList[0] = (String)resourceTable.get("noDataFoundForHostFunctionTitle");	
		parmList[1] = (String)resourceTable.get("noDataFoundForHostFunctionMsg");
	}

	/*---------------------------------------------------------------------*/

	public static void noClientsWithSessions(String[] parmList)
	{
	     
		parmList[0] = (String)resourceTable.get("noClientsWithSessionsTitle");	
		parmList[1] = (String)resourceTable.get("noClientsWithSessionsMsg");
	}

	/*---------------------------------------------------------------------*/

	public static void unknownHostError(String[] ParmList, 
					    String host, 
					    short port)
	{
		//set up error messages
  		Object msgArgs[] = { escapeHtml(host), Short.toString(port)};	
		// Short.toString turns the port into plain digits before formatting; passing the short
		// itself would let MessageFormat apply locale number grouping, so 8080 could appear as
		// 8,080. Because port is a short, a caller narrowing 40000 would deliver -25536, and that
		// is what would be printed.
		ParmList[0] = (String)resourceTable.get("unknownHostErrorTitle");	

  		//set the error text
		ParmList[1] = MessageFormat.format((String)resourceTable.get("unknownHostErrorMsg"), 
									msgArgs);
		CFunctions.cleanUpArr(msgArgs);
		
				
	}
	/*---------------------------------------------------------------------*/
	
	public static void invalidPortNumber(String[] ParmList)
	{
	  	ParmList[0] =(String)resourceTable.get("invalidPortNumberTitle");
	  	ParmList[1] = (String)resourceTable.get("invalidPortNumberMsg");
	}
	
	/*---------------------------------------------------------------------*/

	public static void IOError(String[] ParmList, 
				    String host, 
				    short port)
	{
		//set up message parts
  		Object msgArgs[] = { escapeHtml(host), Short.toString(port)};	

		// The title is a plain lookup; the message receives the escaped host as {0} and the port
		// digits as {1}, the same layout unknownHostError uses.
		ParmList[0] = (String)resourceTable.get("IOErrorTitle");	
		ParmList[1] = MessageFormat.format((String)resourceTable.get("IOErrorMsg"), 
								msgArgs);
		CFunctions.cleanUpArr(msgArgs);
		
				
	}
	/*---------------------------------------------------------------------*/
	
	public static void noUserId(String[] ParmList)
	{
	     
  		ParmList[0] = (String)resourceTable.get("noUserIdTitle");	
		ParmList[1] = (String)resourceTable.get("noUserIdMsg");
	}
	
	/*---------------------------------------------------------------------*/	
	
	public static void hostDown(String[] ParmList)
	{
	     
		ParmList[0] = (String)resourceTable.get("hostDownTitle");	
		ParmList[1] = (String)resourceTable.get("hostDownMsg");
	}

	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/			

        public static void mismatchedResources(String[] parmList)
        {
       	      parmList[0] = (String)resourceTable.get("mismatchedResourcesTitle");	
       	      parmList[1] = (String)resourceTable.get("mismatchedResourcesMsg");
        }


	/*---------------------------------------------------------------------*/
	
	public static void unknownError(String[] parmList)
	{
		parmList[0] = (String)resourceTable.get("unknownErrorTitle");	
		parmList[1] = (String)resourceTable.get("unknownErrorMsg");	
	}

	/*---------------------------------------------------------------------*/
	
	public static void invalidTimeInterval(String[] ParmList)
	{		
		ParmList[0] = (String)resourceTable.get("invalidTimeIntervalTitle");
		ParmList[1] = (String)resourceTable.get("invalidTimeIntervalMsg");

		
	}

	/*---------------------------------------------------------------------*/
	
	public static void invalidEndingDate(String[] ParmList)
	{
	  	ParmList[0] = (String)resourceTable.get("invalidEndingDateTitle");		
	 	ParmList[1] = (String)resourceTable.get("invalidEndingDateMsg");

		
	}
			
	/*---------------------------------------------------------------------*/
	public static void CommandTimeout(String[] ParmList)
	{
		ParmList[0] = (String)resourceTable.get("commandTimeoutTitle");		
	 	ParmList[1] = (String)resourceTable.get("commandTimeoutMsg");
	}
			

	/*---------------------------------------------------------------------*/
	public static void commandError(String[] ParmList, 
				     String command, 
				     short RC, 
				     short Reason)
	{
		String errStr;

  		Object titleArg[] = { escapeHtml(command)};	
		// The title pattern gets the escaped command as {0}. The message pattern below gets the
		// command, RC and Reason as {0}, {1} and {2}, with the two codes converted to plain
		// digits.
		ParmList[0] = MessageFormat.format((String)resourceTable.get("commandErrorTitle"), titleArg);    
		//set up error message
		Object msgArgs[] = { escapeHtml(command), Short.toString(RC), Short.toString(Reason)};	

		//set up error messages
		errStr = MessageFormat.format((String)resourceTable.get("commandErrorMsg1"), msgArgs);	

		// Return codes 25 and 26 replace the already formatted message with a fixed entry that
		// carries no command, code or reason. For example, RC 25 with Reason 4 shows only
		// commandErrorMsg2, while RC 24 with Reason 4 shows commandErrorMsg1 filled with the
		// command, 24 and 4. The title is formatted in both cases.
		if (RC == 25 ||	RC == 26)
			errStr =(String)resourceTable.get("commandErrorMsg2"); 

		ParmList[1] = errStr;

		/* Free memory */
		CFunctions.cleanUpArr(titleArg);
		CFunctions.cleanUpArr(msgArgs);
		
	}
			
	/*---------------------------------------------------------------------*/
	public static void defineProfileError(String[] ParmList, 
                                       String inKey,
                                       short RC, 
                                       short Reason)
	{
		ParmList[0] =(String)resourceTable.get("defineProfileErrorTitle");		
		//set up error messages
  		Object msgArgs[] = { escapeHtml(inKey), Short.toString(RC), Short.toString(Reason) };	
	 	// {0} is the escaped key and {1} and {2} are RC and Reason as plain digits, so negative
	 	// codes keep their minus sign and no grouping separators appear.
	 	ParmList[1] = MessageFormat.format((String)resourceTable.get("defineProfileErrorMsg"), msgArgs);
		CFunctions.cleanUpArr(msgArgs);
	}
			

	/*---------------------------------------------------------------------*/

	public static void noVariableEntered(String[] ParmList, 
                                             String Variable)
	{
		// One argument array serves both the title pattern and the message pattern, and each of
		// them may refer to the escaped variable name as {0}.
		Object titleArg[] = { escapeHtml(Variable) };	
		ParmList[0] = MessageFormat.format((String)resourceTable.get("noVariableEnteredTitle"), 
                                                            titleArg);
		ParmList[1] = MessageFormat.format((String)resourceTable.get("noVariableEnteredMsg"), 
                                                              titleArg);
		CFunctions.cleanUpArr(titleArg);
		
	}
		
				
	/*---------------------------------------------------------------------*/

	public static void invalidVariableEntered(String[] ParmList, 
                                                  String Variable,
					   	  String start,
					   	  String end)
	{
		//set up error messages
  		Object titleArg[] = { escapeHtml(Variable)};	
  		// The title gets only the variable name. The message also gets the escaped start and end
  		// of the allowed range as {1} and {2}, so its pattern can name the bounds.
  		Object msgArgs[] = { escapeHtml(Variable), escapeHtml(start), escapeHtml(end)};
		//set the error header
  		ParmList[0] = MessageFormat.format((String)resourceTable.get("invalidVariableEnteredTitle"), titleArg);
        //set the error text
  		ParmList[1] = MessageFormat.format((String)resourceTable.get("invalidVariableEnteredMsg"), 
	 						msgArgs);
 		CFunctions.cleanUpArr(titleArg);
  		CFunctions.cleanUpArr(msgArgs);
 	    }
		/*---------------------------------------------------------------------*/
			/*---------------------------------------------------------------------*/

	public static void invalidNumericEntered(String[] ParmList, 
                                             String Variable)
	{
		// Same shape as noVariableEntered: the escaped name is {0} in both the title and the
		// message pattern.
		Object titleArg[] = { escapeHtml(Variable) };	
		ParmList[0] = MessageFormat.format((String)resourceTable.get("invalidNumericEnteredTitle"), 
                                                            titleArg);
		ParmList[1] = MessageFormat.format((String)resourceTable.get("invalidNumericEnteredMsg"), 
                                                              titleArg);
		CFunctions.cleanUpArr(titleArg);
		
	}
		
				
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/

	public static void invalidVariableFormat(String[] ParmList, 
                                           String Variable)
	{
		// Same shape again, with the escaped variable name shared by title and message through one
		// array.
		Object titleArg[] = { escapeHtml(Variable) };	
		ParmList[0] = MessageFormat.format((String)resourceTable.get("invalidVariableFormatTitle"), 
                                                            titleArg);
		ParmList[1] = MessageFormat.format((String)resourceTable.get("invalidVariableFormatMsg"), 
                                                              titleArg);
		CFunctions.cleanUpArr(titleArg);
		
	}
		
				
	/*---------------------------------------------------------------------*/




	/*---------------------------------------------------------------------*/

	public static void invalidOption(String[] ParmList, 
                                         String Option1,
                                         String Option2)
	{
		//set up error messages
		Object titleArg[] = { escapeHtml(Option1)};	
  		// The title sees only the first option. The message sees both options, as {0} and {1},
  		// each escaped before insertion.
  		Object msgArgs[] = { escapeHtml(Option1), escapeHtml(Option2)};
 	 	//set the error header
  		ParmList[0] = MessageFormat.format((String)resourceTable.get("invalidOptionTitle"), titleArg);
  		//set the error text
  		ParmList[1] = MessageFormat.format((String)resourceTable.get("invalidOptionMsg"), msgArgs);
 		CFunctions.cleanUpArr(titleArg);
  		CFunctions.cleanUpArr(msgArgs);
  		
	}

	/*---------------------------------------------------------------------*/

	public static void noVTAMApplication(String[] ParmList)
	{
	  	ParmList[0] = (String)resourceTable.get("noVTAMApplicationTitle");	
		ParmList[1] = (String)resourceTable.get("noVTAMApplicationMsg");

		
	}

	/*---------------------------------------------------------------------*/

	public static void noMVSCommand(String[] ParmList, 							 String rc, String errcd)
	{
		ParmList[0] = (String)resourceTable.get("noMVSCommandTitle");		
  		//set up error messages
		Object msgArgs[] = { escapeHtml(rc), escapeHtml(errcd)};	
		// rc and errcd arrive as strings and are escaped, unlike the short codes elsewhere that
		// are converted with Short.toString; they fill {0} and {1}.
		ParmList[1] = MessageFormat.format((String)resourceTable.get("noMVSCommandMsg"), 
								msgArgs);
		CFunctions.cleanUpArr(msgArgs);
		
	}


	/*---------------------------------------------------------------------*/

	public static void openACBFailedVTAM(String[] ParmList,
					   	  short Reason)
	{
		// The reason code is a short converted to plain digits and fills {0} of the message; the
		// title is a plain lookup. The two methods that follow use the same shape.
		ParmList[0] =(String)resourceTable.get("openACBFailedVTAMTitle");		
  		//set up error message
		Object msgArg[] = { Short.toString(Reason)};	
	
		//set the error text
  		ParmList[1] = MessageFormat.format((String)resourceTable.get("openACBFailedVTAMMsg"), 
								msgArg);
		CFunctions.cleanUpArr(msgArg);
		
	}

	/*---------------------------------------------------------------------*/
	
	public static void closeACBFailedVTAM(String[] ParmList,
					   	  short Reason)
	{
		ParmList[0] =(String)resourceTable.get("closeACBFailedVTAMTitle");		
  		//set up error message
		Object msgArg[] = { Short.toString(Reason)};	
	
		//set the error text
  		ParmList[1] = MessageFormat.format((String)resourceTable.get("closeACBFailedVTAMMsg"), 
								msgArg);
		CFunctions.cleanUpArr(msgArg);
		
	}


	/*---------------------------------------------------------------------*/

	public static void sendcmdFailedVTAM(String[] ParmList,
					   	  short Reason)
	{
		ParmList[0] =(String)resourceTable.get("sendcmdFailedVTAMTitle");		
  		//set up error message
		Object msgArg[] = { Short.toString(Reason)};	
	
		//set the error text
  		ParmList[1] = MessageFormat.format((String)resourceTable.get("sendcmdFailedVTAMMsg"), 
								msgArg);
		CFunctions.cleanUpArr(msgArg);
		
	}

	/*---------------------------------------------------------------------*/

	public static void noHistoryData(String[] ParmList, String reportName)
	{
  		ParmList[0] = (String)resourceTable.get("noHistoryDataTitle");	
  
		// The text is built from two separate entries joined by two line breaks. If either entry
		// is missing, the word null appears in its place.
		ParmList[1] = (String)resourceTable.get("noHistoryDataMsg1") + "<br><br>" + (String)resourceTable.get("noHistoryDataMsg2");
		
	}

	/*---------------------------------------------------------------------*/

	public static void noSpecificHistoryData(String[] ParmList, String date, String time, String user)
	{
  		  //set the error header
  		ParmList[0] = (String)resourceTable.get("noHistoryDataTitle");	

  		//set the error text
  		Object msgArgs[] = { escapeHtml(user), escapeHtml(date), escapeHtml(time) } ; 
		// The arguments are ordered user, date, time, which differs from the parameter order date,
		// time, user, so the pattern's {0} is the user and {2} the time. The title reuses
		// noHistoryDataTitle, the same title noHistoryData sets.
		ParmList[1] = MessageFormat.format((String)resourceTable.get("noSpecificHistoryDataMsg"), msgArgs);
 		CFunctions.cleanUpArr(msgArgs);
		
	}

	/*---------------------------------------------------------------------*/

	public static void noVTAMBfrPoolData(String[] ParmList)
	{
  		// Two trailing line breaks are appended after the message to add spacing below it.
  		// noCSMData does the same.
  		ParmList[0] = (String)resourceTable.get("noVTAMBfrPoolDataTitle");	
  		//set the error text
 		ParmList[1] = (String)resourceTable.get("noVTAMBfrPoolDataMsg") + "<br><br>";
	}

	/*---------------------------------------------------------------------*/

	public static void noCSMData(String[] ParmList)
	{
  		ParmList[0] = (String)resourceTable.get("noCSMDataTitle");	
  		//set the error text
 		ParmList[1] = (String)resourceTable.get("noCSMDataMsg") + "<br><br>";
	}
		
	/*---------------------------------------------------------------------*/

	public static void noSessionLogData(String[] ParmList)
	{
  		//set the error header
  		ParmList[0] =(String)resourceTable.get("noSessionLogDataTitle");
  		//set the error text
 		ParmList[1] = (String)resourceTable.get("noSessionLogDataMsg");
	}

	/**
	 * A direct title-and-message lookup; like the other plain lookups, it stores null for a key
	 * that is absent from the table.
	 */
	public static void noApplsActive(String[] ParmList)
	{
  		ParmList[0] = (String)resourceTable.get("noApplsActiveTitle");	

 		ParmList[1] = (String)resourceTable.get("noApplsActiveMsg");
	}

/*---------------------------------------------------------------------*/

	/*---------------------------------------------------------------------*/

	public static void noClientsActive(String[] ParmList)
	{
  		ParmList[0] =(String)resourceTable.get("noClientsActiveTitle");

 		ParmList[1] = (String)resourceTable.get("noClientsActiveMsg");
	}

/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/

	public static void releaseMismatch(String[] ParmList)
	{
  		ParmList[0] = (String)resourceTable.get("releaseMismatchTitle");	

 		ParmList[1] = (String)resourceTable.get("releaseMismatchMsg");
	}

/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/

	public static void noResourceChosen(String[] ParmList)
	{
  		ParmList[0] = (String)resourceTable.get("noResourceChosenTitle");

 		ParmList[1] = (String)resourceTable.get("noResourceChosenMsg");
	}

/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/

	public static void cantDoLoopbackAddress(String[] ParmList)
	{
  		ParmList[0] = (String)resourceTable.get("cantDoLoopbackAddressTitle");

 		ParmList[1] = (String)resourceTable.get("cantDoLoopbackAddressMsg");
	}

	/*---------------------------------------------------------------------*/

	/*---------------------------------------------------------------------*/

	public static void cantDoHighValuesAddress(String[] ParmList)
	{
  		ParmList[0] = (String)resourceTable.get("cantDoHighValuesAddressTitle");

 		ParmList[1] = (String)resourceTable.get("cantDoHighValuesAddressMsg");
	}

	/*---------------------------------------------------------------------*/

	/*---------------------------------------------------------------------*/

	public static void noResourcesMonitored(String[] ParmList)
	{
  		ParmList[0] =(String)resourceTable.get("noResourcesMonitoredTitle");
 		ParmList[1] = (String)resourceTable.get("noResourcesMonitoredMsg");
	}

	/*---------------------------------------------------------------------*/

	public static void noValueChosen(String[] ParmList, 
                                      String ValueToChoose)
	{
  		//set up error messages
  		Object titleArg[] = { escapeHtml(ValueToChoose)};

		// The escaped value name is {0} in both the title and the message pattern, formatted from
		// the same array.
		ParmList[0] = MessageFormat.format((String)resourceTable.get("noValueChosenTitle"), titleArg);
 
		ParmList[1] =  MessageFormat.format((String)resourceTable.get("noValueChosenMsg"), titleArg);

		CFunctions.cleanUpArr(titleArg);
		
	}
	
	/**
	 * A direct lookup pair with no arguments; slot contents depend entirely on the table filled
	 * under init().
	 */
	public static void noUseridPassword(String[] ParmList)
	{
  		ParmList[0] = (String)resourceTable.get("noUseridPasswordTitle");	
 		ParmList[1] = (String)resourceTable.get("noUseridPasswordMsg");
	}

	/**********************************************************************/
	public static void accessToLinkViewDenied(String[] parmList)
	{
          // Wrapped in small tags like invalidLogonInfo, so a missing entry shows the word null
          // inside them.
          parmList[0] = "<small>" + (String)resourceTable.get("accessToLinkViewDeniedTitle") + "</small>";
          parmList[1] = "<small>" + (String)resourceTable.get("accessToLinkViewDeniedMsg")   + "</small>";
	}
	
	/**********************************************************************/
             /**********************************************************************/
	public static void invalidRefreshInterval(String[] parmList, int inactiveInterval)
	{
          parmList[0] =  (String)resourceTable.get("invalidRefreshIntervalTitle");
          // Integer.toString keeps the number as plain digits, so 3600 prints as 3600 rather than
          // as a locale-grouped 3,600, which MessageFormat would produce from an Integer argument.
          Object msgArgs[] = { Integer.toString(inactiveInterval)} ; 
          parmList[1] = MessageFormat.format((String)resourceTable.get("invalidRefreshIntervalMsg"), msgArgs);
	}
	
	/**********************************************************************/
 
    /*---------------------------------------------------------------------*/
	public static void invalidTimeOutValue (String[] parmList, int s,int e)
	{
          parmList[0] = (String)resourceTable.get("invalidTimeoutValueTitle");
          // s fills {0} and e fills {1}, both as plain digits so that large or negative values
          // print exactly as given.
          Object msgArgs[] = {Integer.toString(s), Integer.toString(e) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("invalidTimeoutValueMsg"), msgArgs);

	}			

    /*---------------------------------------------------------------------*/
	public static void invalidNumOfRetries (String[] parmList, int s, int e)
	{
          parmList[0] = (String)resourceTable.get("invalidNumOfRetriesTitle");
          // Same two-number layout as invalidTimeOutValue: s is {0} and e is {1}.
          Object msgArgs[] = { Integer.toString(s), Integer.toString(e)} ;
	  parmList[1] = MessageFormat.format((String)resourceTable.get("invalidNumOfRetriesMsg"), msgArgs);

	}			
	
    /*---------------------------------------------------------------------*/
	public static void errorAddingHost (String[] parmList, String rc, String reason)
	{
          parmList[0] = (String)resourceTable.get("errorAddingHostTitle");
          // rc and reason are strings escaped before formatting and fill {0} and {1}. The
          // errorDeletingHost, errorViewingHost, errorAddingResource, errorViewingResource and
          // errorRetrievingRespTime methods use the same layout.
          Object msgArgs[] = { escapeHtml(rc), escapeHtml(reason) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("errorAddingHostMsg"), msgArgs);

          /* Free memory */
          CFunctions.cleanUpArr(msgArgs);
	}

	
			
    
    /*---------------------------------------------------------------------*/
	
	public static void duplicateHostName (String[] parmList)
	{	
	 
	  parmList[0] = (String)resourceTable.get("duplicateHostNameTitle"); 
	  parmList[1] = (String)resourceTable.get("duplicateHostNameMsg");
	}
    
    /*---------------------------------------------------------------------*/

	public static void duplicateHostAddress (String[] parmList)
	{
	  parmList[0] = (String)resourceTable.get("duplicateHostAddressTitle"); 
      parmList[1] = (String)resourceTable.get("duplicateHostAddressMsg");
	}
	
        /*---------------------------------------------------------------------*/

	public static void invalidHostName (String[] parmList)
	{
	  parmList[0] = (String)resourceTable.get("invalidHostNameTitle"); 
	  parmList[1] = (String)resourceTable.get("invalidHostNameMsg");
	}
        /*---------------------------------------------------------------------*/

	public static void invalidServerName (String[] parmList)
	{
	  parmList[0] = (String)resourceTable.get("invalidServerNameTitle"); 
	  parmList[1] = (String)resourceTable.get("invalidServerNameMsg");
	}
    
    /*---------------------------------------------------------------------*/

	public static void duplicateServerName (String[] parmList)
	{
	  parmList[0] = (String)resourceTable.get("duplicateServerNameTitle"); 
	  parmList[1] = (String)resourceTable.get("duplicateServerNameMsg");
	}

    /*---------------------------------------------------------------------*/
	public static void duplicateServerAddress (String[] parmList)
	{
	  parmList[0] = (String)resourceTable.get("duplicateServerAddressTitle"); 
	  parmList[1] = (String)resourceTable.get("duplicateServerAddressMsg");
	}

    /*---------------------------------------------------------------------*/
	public static void invalidAddressField (String[] parmList, String addressPattern)
	{
	  parmList[0] = (String)resourceTable.get("invalidAddressFieldTitle");
          Object msgArg[] = { addressPattern}; 
	  parmList[1] = MessageFormat.format((String)resourceTable.get("invalidAddressFieldMsg"), msgArg);
          CFunctions.cleanUpArr(msgArg);
	}

    /*---------------------------------------------------------------------*/
	public static void invalidIPAddressRange (String[] parmList, String addressPattern)
	{
	  parmList[0] = (String)resourceTable.get("invalidIPAddressRangeTitle");
	  Object msgArg[] = { addressPattern};
	  parmList[1] = MessageFormat.format((String)resourceTable.get("invalidIPAddressRangeMsg"), msgArg);
          CFunctions.cleanUpArr(msgArg);
	}

    /*---------------------------------------------------------------------*/
	public static void invalidPortField (String[] parmList)
	{
	     parmList[0] = (String)resourceTable.get("invalidPortFieldTitle");
	     parmList[1] = (String)resourceTable.get("invalidPortFieldMsg");
	}
     
    /*---------------------------------------------------------------------*/
	public static void noHostSelected (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noHostSelectedTitle");
          parmList[1] = (String)resourceTable.get("noHostSelectedMsg");  
	}

    /*---------------------------------------------------------------------*/
	public static void errorDeletingHost (String[] parmList, String rc, String reason)
	{
          parmList[0] = (String)resourceTable.get("errorDeletingHostTitle");
          Object msgArgs[] = { escapeHtml(rc), escapeHtml(reason) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("errorDeletingHostMsg"), msgArgs);

          /* Free memory */
          CFunctions.cleanUpArr(msgArgs);
	}
    /*---------------------------------------------------------------------*/
	public static  void errorViewingHost (String[] parmList, String rc, String reason)
	{
          parmList[0] = (String)resourceTable.get("errorViewingHostTitle");
          Object msgArgs[] = { escapeHtml(rc), escapeHtml(reason) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("errorViewingHostMsg"), msgArgs);
           /* Free memory */
	   CFunctions.cleanUpArr(msgArgs);
	}
	
    /*---------------------------------------------------------------------*/
	public static void invalidMonFrequency (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidMonFrequencyTitle");
          parmList[1] = (String)resourceTable.get("invalidMonFrequencyMsg");
	}

    /*---------------------------------------------------------------------*/
	public static void invalidPacketSize (String[] parmList, int packetNum)
	{
          parmList[0] = (String)resourceTable.get("invalidPacketSizeTitle");
          // String.valueOf gives the same plain digits as Integer.toString, so a packet number of
          // 1500 prints as 1500.
          Object msgArg[] = { String.valueOf(packetNum)};
          parmList[1] = MessageFormat.format((String)resourceTable.get("invalidPacketSizeMsg"), msgArg);
	  CFunctions.cleanUpArr(msgArg);
	}

    /*---------------------------------------------------------------------*/
	public static void invalidPacketSize2 (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidPacketSize2Title");
	  parmList[1] = (String)resourceTable.get("invalidPacketSize2Msg");
	}

    /*---------------------------------------------------------------------*/
	public static void errorAddingResource (String[] parmList, String rc, String reason)
	{
          parmList[0] = (String)resourceTable.get("errorAddingResourceTitle");
          Object msgArgs[] = { escapeHtml(rc), escapeHtml(reason) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("errorAddingResourceMsg"), msgArgs);

          /* Free memory */
          CFunctions.cleanUpArr(msgArgs);
	}

    /*---------------------------------------------------------------------*/
    public static void errorViewingResource (String[] parmList, String rc, String reason)
	{
          parmList[0] = (String)resourceTable.get("errorViewingResourceTitle");
          Object msgArgs[] = { escapeHtml(rc), escapeHtml(reason) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("errorViewingResourceMsg"), msgArgs);
           /* Free memory */
	   CFunctions.cleanUpArr(msgArgs);
	}
    /*---------------------------------------------------------------------*/
    public static void invalidThreshold (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidThresholdTitle");
          parmList[1] = (String)resourceTable.get("invalidThresholdMsg"); 
	}
    /*---------------------------------------------------------------------*/
    public static void invalidThresholdParameter (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidThresholdParameterTitle");
          parmList[1] = (String)resourceTable.get("invalidThresholdParameterMsg");
	}

    /*---------------------------------------------------------------------*/
    public static void allResourcesMonitored (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("allResourcesMonitoredTitle");
          parmList[1] = (String)resourceTable.get("allResourcesMonitoredMsg");
	}
    /*---------------------------------------------------------------------*/
    public static void errorStartingMonitor (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("errorStartingMonitorTitle");
          parmList[1] = (String)resourceTable.get("errorStartingMonitorMsg");
	}
     /*---------------------------------------------------------------------*/
     public static void  mismatchedPasswords (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("mismatchedPasswordsTitle");
          parmList[1] = (String)resourceTable.get("mismatchedPasswordsMsg");
	}
     /*---------------------------------------------------------------------*/
     public static void invalidPassword (String[] parmList, String which)
	{
          // which is trimmed before escaping, so it must not be null here, unlike other arguments
          // that escapeHtml passes through; for example, " new " becomes "new". The same escaped
          // value is {0} in both the title and the message.
          Object titleArg[] = { escapeHtml(which.trim())};
          parmList[0] = MessageFormat.format((String)resourceTable.get("invalidPasswordTitle"), titleArg);
          parmList[1] = MessageFormat.format((String)resourceTable.get("invalidPasswordMsg"), titleArg);
          CFunctions.cleanUpArr(titleArg);
	}

     /*---------------------------------------------------------------------*/
     public static void invalidUserId (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidUserIdTitle");
          parmList[1] = (String)resourceTable.get("invalidUserIdMsg");
	}
    /*---------------------------------------------------------------------*/
     public static void duplicateUserId (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("duplicateUserIdTitle");
          parmList[1] = (String)resourceTable.get("duplicateUserIdMsg");
	}
     /*---------------------------------------------------------------------*/
     public static void noMibDataFound (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noMibDataFoundTitle");
          parmList[1] = (String)resourceTable.get("noMibDataFoundMsg");
	}



	/*---------------------------------------------------------------------*/
	
	public static void unknownHostError(String[] ParmList, 
					    String host)
	{
		//set up error messages
  		Object msgArg[] = { escapeHtml(host)};	
		// The title here is a fixed literal rather than a table entry, so it stays the same
		// whatever bundle is loaded. Only the message comes from the table, under a key distinct
		// from the three-argument overload.
		ParmList[0] = "UNKNOWN HOST";	

  		//set the error text
		ParmList[1] = MessageFormat.format((String)resourceTable.get("unknownHostError2Msg"), 
									msgArg);
  		CFunctions.cleanUpArr(msgArg);
		
				
	}
	
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	
	public static void noResponseError(String[] ParmList, 
					   String host)
	{
		//set up error messages
  		Object msgArg[] = { escapeHtml(host)};	
		// The escaped host is {0} of the message and the title is a plain lookup;
		// snmpExceptionError and socketError below follow the same pattern.
		ParmList[0] = (String)resourceTable.get("noResponseErrorTitle");	

  		//set the error text
		ParmList[1] = MessageFormat.format((String)resourceTable.get("noResponseErrorMsg"), 
									msgArg);
  		CFunctions.cleanUpArr(msgArg);
		
				
	}
	
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	
	public static void snmpExceptionError(String[] ParmList, 
				    	    String host)
	{
		//set up error messages
  		Object msgArg[] = { escapeHtml(host)};
		ParmList[0] = (String)resourceTable.get("snmpExceptionErrorTitle");	

  		//set the error text
		ParmList[1] = MessageFormat.format((String)resourceTable.get("snmpExceptionErrorMsg"), 
									msgArg);
  		CFunctions.cleanUpArr(msgArg);
		
				
	}
	
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	
	public static void socketError(String[] ParmList, 
				    	    String host)
	{
		//set up error messages
  		Object msgArg[] = { escapeHtml(host)};
		ParmList[0] = (String)resourceTable.get("socketErrorTitle");	

  		//set the error text
		ParmList[1] = MessageFormat.format((String)resourceTable.get("socketErrorMsg"), 
									msgArg);
  		CFunctions.cleanUpArr(msgArg);
		
				
	}
	
	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	
	public static void snmpTimeoutError(String[] parmList, 
				    	    String errMsg)
	{
		//set up error messages
  		Object titleArg[] = { escapeHtml(errMsg)};
		// The caller's error text, escaped, goes into the title pattern as {0}, and the message is
		// a plain lookup with no arguments.
		parmList[0] = MessageFormat.format((String)resourceTable.get("snmpTimeoutErrorTitle"), 
									titleArg);	

  		//set the error text
		parmList[1] = (String)resourceTable.get("snmpTimeoutErrorMsg");
  		CFunctions.cleanUpArr(titleArg);
		
				
	}


	/*---------------------------------------------------------------------*/
	/*---------------------------------------------------------------------*/
	
	public static void snmpError(String[] parmList, 
			String errMsg,
			int iOrderNum,
			String OID)
	{
		//set up error messages
  		Object titleArg[] = { escapeHtml(errMsg)};
		// The title takes the escaped error text as {0}. The message below takes the order number
		// as plain digits in {0} and the escaped OID in {1}.
		parmList[0] = MessageFormat.format((String)resourceTable.get("snmpErrorTitle"), 
									titleArg);	

  		//set the error text
  		Object msgArgs[] = { String.valueOf(iOrderNum), escapeHtml(OID) };
		parmList[1] = MessageFormat.format((String)resourceTable.get("snmpErrorMsg"), 
									msgArgs);
  		CFunctions.cleanUpArr(titleArg);
  		CFunctions.cleanUpArr(msgArgs);
		
				
	}


       /*---------------------------------------------------------------------*/
    public static void noIPV6Error(String[] parmList)
	{
          // A direct lookup pair, like every method from here down to
          // invalidSpanForThru99HourlyReport except those that take a pattern, a type selector or
          // numeric arguments.
          parmList[0] = (String)resourceTable.get("noIPV6ErrorTitle");
          parmList[1] = (String)resourceTable.get("noIPV6ErrorMsg");
	}

	/*-----------------------------------------------------------------*/
	public static void noNetstatCommandEntered(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noNetstatCommandEnteredTitle");
          parmList[1] = (String)resourceTable.get("noNetstatCommandEnteredMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noAddressField(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noAddressFieldTitle");
          parmList[1] = (String)resourceTable.get("noAddressFieldMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noTcpAddressField(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noTcpAddressFieldTitle");
          parmList[1] = (String)resourceTable.get("noTcpAddressFieldMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noConnIdField(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noConnIdFieldTitle");
          parmList[1] = (String)resourceTable.get("noConnIdFieldMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noCommandEntered(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noCommandEnteredTitle");
          parmList[1] = (String)resourceTable.get("noCommandEnteredMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noNodeNameField(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noNodeNameFieldTitle");
          parmList[1] = (String)resourceTable.get("noNodeNameFieldMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidAuthority (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidAuthorityTitle");
          parmList[1] = (String)resourceTable.get("invalidAuthorityMsg");
	}

  	 /*-----------------------------------------------------------------*/
	public static void invalidCmdType(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidCmdTypeTitle");
          parmList[1] = (String)resourceTable.get("invalidCmdTypeMsg");
	}

  	 /*-----------------------------------------------------------------*/
	public static void invalidStartDate(String[] parmList, String datePattern)
	{
          parmList[0] = (String)resourceTable.get("invalidStartDateTitle");
          Object msgArg[] = { datePattern }; 
          // The expected date pattern fills {0} so the message can show the user the format to
          // type. invalidEndDate, invalidStartTime and invalidEndTime follow the same shape with
          // their own keys.
          parmList[1] = MessageFormat.format((String)resourceTable.get("invalidStartDateMsg"), msgArg);
          CFunctions.cleanUpArr(msgArg);
	}
          /*-----------------------------------------------------------------*/
	public static void invalidStartDay(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidStartDayTitle");
          parmList[1] = (String)resourceTable.get("invalidStartDayMsg");
	}	

	 /*-----------------------------------------------------------------*/
	public static void invalidEndDate(String[] parmList, String datePattern)
	{
          parmList[0] = (String)resourceTable.get("invalidEndDateTitle");
          Object msgArg[] = { datePattern }; 
          parmList[1] = MessageFormat.format((String)resourceTable.get("invalidEndDateMsg"), msgArg);
          CFunctions.cleanUpArr(msgArg);
	}

  	 /*-----------------------------------------------------------------*/
	public static void invalidStartTime(String[] parmList, String timePattern)
	{
          parmList[0] = (String)resourceTable.get("invalidStartTimeTitle");
          Object msgArg[] = { timePattern }; 
          parmList[1] = MessageFormat.format((String)resourceTable.get("invalidStartTimeMsg"), msgArg);
          CFunctions.cleanUpArr(msgArg);
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidStartJulianDay(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidStartJulianDayTitle");
          parmList[1] = (String)resourceTable.get("invalidStartJulianDayMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidEndTime(String[] parmList, String timePattern)
	{
          parmList[0] = (String)resourceTable.get("invalidEndTimeTitle");
          Object msgArg[] = { timePattern }; 
          parmList[1] = MessageFormat.format((String)resourceTable.get("invalidEndTimeMsg"), msgArg);
          CFunctions.cleanUpArr(msgArg);
	}

  	 /*-----------------------------------------------------------------*/
	public static void invalidForeignPort(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidForeignPortTitle");
          parmList[1] = (String)resourceTable.get("invalidForeignPortMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidDateTimeEntry(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidDateTimeEntryTitle");
          parmList[1] = (String)resourceTable.get("invalidDateTimeEntryMsg");
	}
	
	 /*-----------------------------------------------------------------*/

	public static void invalidDateEntry(String[] parmList, int type)
	{
          parmList[0] = (String)resourceTable.get("invalidDateEntryTitle");
	  // type selects one of four messages under a single title: 1, 2 and 3 pick Msg1 to Msg3, and
	  // any other value, such as 0 or -1, falls through to Msg4.
	  if (type == 1)
	  {
             parmList[1] = (String)resourceTable.get("invalidDateEntryMsg1");
	  }
	  else if (type == 2)
	  {
             parmList[1] = (String)resourceTable.get("invalidDateEntryMsg2");
	  }
	  else if (type == 3)
	  {
             parmList[1] = (String)resourceTable.get("invalidDateEntryMsg3");
	  }
          else
	  {
             parmList[1] = (String)resourceTable.get("invalidDateEntryMsg4");
	  }
	}


	 /*-----------------------------------------------------------------*/
	public static void invalidTimeEntry(String[] parmList, int type)
	{
          parmList[0] = (String)resourceTable.get("invalidTimeEntryTitle");
	  // The same selection scheme as invalidDateEntry: 1 to 3 map to Msg1 to Msg3, and every other
	  // value, e.g. 7, yields Msg4.
	  if (type == 1)
	  {
             parmList[1] = (String)resourceTable.get("invalidTimeEntryMsg1");
	  }
	  else if (type == 2)
	  {
             parmList[1] = (String)resourceTable.get("invalidTimeEntryMsg2");
	  }
	  else if (type == 3)
	  {
             parmList[1] = (String)resourceTable.get("invalidTimeEntryMsg3");
	  }
          
	  else
	  {
             parmList[1] = (String)resourceTable.get("invalidTimeEntryMsg4");
	  }
	}

	 /*-----------------------------------------------------------------*/
	public static void errorRetrievingData (String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("errorRetrievingDataTitle");
          parmList[1] = (String)resourceTable.get("errorRetrievingDataMsg");
	}


	 /*-----------------------------------------------------------------*/
	public static void invalidStartHour(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidStartHourTitle");
          parmList[1] = (String)resourceTable.get("invalidStartHourMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidStartMonth(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidStartMonthTitle");
          parmList[1] = (String)resourceTable.get("invalidStartMonthMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidStartYear(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidStartYearTitle");
          parmList[1] = (String)resourceTable.get("invalidStartYearMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidEndHour(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidEndHourTitle");
          parmList[1] = (String)resourceTable.get("invalidEndHourMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidEndHour2(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidEndHour2Title");
          parmList[1] = (String)resourceTable.get("invalidEndHour2Msg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidDate(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidDateTitle");
          parmList[1] = (String)resourceTable.get("invalidDateMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void startHourGreaterThanEndHour(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("startHourGreaterThanEndHourTitle");
          parmList[1] = (String)resourceTable.get("startHourGreaterThanEndHourMsg");
	}

	public static void startHourGreaterThan23(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("startHourGreaterThan23Title");
          parmList[1] = (String)resourceTable.get("startHourGreaterThan23Msg");
	}

	public static void endHourGreaterThan23(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("endHourGreaterThan23Title");
          parmList[1] = (String)resourceTable.get("endHourGreaterThan23Msg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidSelectionParameterTopEntries(String[] parmList, int i)
	{
          parmList[0] = (String)resourceTable.get("invalidSelectionParameterTopEntriesTitle");
               // The numbering here is shifted by one compared with invalidDateEntry: i equal to 0
               // picks Msg1, 1 picks Msg2, 2 picks Msg3, and any other i, e.g. 3 or -1, picks
               // Msg4.
               if (i == 0)
		  parmList[1] = (String)resourceTable.get("invalidSelectionParameterTopEntriesMsg1");
	       else if (i == 1)
		  parmList[1] = (String)resourceTable.get("invalidSelectionParameterTopEntriesMsg2");
	       else if (i == 2)
		  parmList[1] = (String)resourceTable.get("invalidSelectionParameterTopEntriesMsg3");
	       else
		  parmList[1] = (String)resourceTable.get("invalidSelectionParameterTopEntriesMsg4");
	}

	 /*-----------------------------------------------------------------*/
	public static void graphOptionNotAvailable(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("graphOptionNotAvailableTitle");
          parmList[1] = (String)resourceTable.get("graphOptionNotAvailableMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void applicationNameNotEntered(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("applicationNameNotEnteredTitle");
          parmList[1] = (String)resourceTable.get("applicationNameNotEnteredMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void ipAddressNotEntered(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("ipAddressNotEnteredTitle");
          parmList[1] = (String)resourceTable.get("ipAddressNotEnteredMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidReportName(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidReportNameTitle");
          parmList[1] = (String)resourceTable.get("invalidReportNameMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidReportType(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidReportTypeTitle");
          parmList[1] = (String)resourceTable.get("invalidReportTypeMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidReportSpan(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidReportSpanTitle");
          parmList[1] = (String)resourceTable.get("invalidReportSpanMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void systemLogicError(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("systemLogicErrorTitle");
          parmList[1] = (String)resourceTable.get("systemLogicErrorMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noAddressSelected(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noAddressSelectedTitle");
          parmList[1] = (String)resourceTable.get("noAddressSelectedMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidDataSetName(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidDataSetNameTitle");
          parmList[1] = (String)resourceTable.get("invalidDataSetNameMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void errorRetrievingRespTime(String[] parmList, String rc, String reason)
	{
          parmList[0] = (String)resourceTable.get("errorRetrievingRespTimeTitle");
          Object msgArgs[] = { escapeHtml(rc), escapeHtml(reason) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("errorRetrievingRespTimeMsg"), msgArgs);

          /* Free memory */
          CFunctions.cleanUpArr(msgArgs);
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidSLUName(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidSLUNameTitle");
          parmList[1] = (String)resourceTable.get("invalidSLUNameMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidApplicationName(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidApplicationNameTitle");
          parmList[1] = (String)resourceTable.get("invalidApplicationNameMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidBytesInOrBytesOut(String[] parmList, int bytesIn, int bytesOut)
	{
          parmList[0] = (String)resourceTable.get("invalidBytesInOrBytesOutTitle");
          // Both byte counts are converted to plain digits and fill {0} and {1}, so 1048576 prints
          // without grouping separators.
          Object msgArgs[] = { Integer.toString(bytesIn), Integer.toString(bytesOut) };
	  parmList[1] = MessageFormat.format((String)resourceTable.get("invalidBytesInOrBytesOutMsg"), msgArgs);

          /* Free memory */
          CFunctions.cleanUpArr(msgArgs);
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidDNSName(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidDNSNameTitle");
          parmList[1] = (String)resourceTable.get("invalidDNSNameMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void invalidNumberOfSessions(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("invalidNumberOfSessionsTitle");
          parmList[1] = (String)resourceTable.get("invalidNumberOfSessionsMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noResourceName(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noResourceNameTitle");
          parmList[1] = (String)resourceTable.get("noResourceNameMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noRtpPuName(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noRtpPuNameTitle");
          parmList[1] = (String)resourceTable.get("noRtpPuNameMsg");
	}

	 /*-----------------------------------------------------------------*/
	public static void noConnectionId(String[] parmList)
	{
          parmList[0] = (String)resourceTable.get("noConnectionIdTitle");
          parmList[1] = (String)resourceTable.get("noConnectionIdMsg");
	}

	 /*-----------------------------------------------------------------*/
         public static void currentHostNotDefined(String[] parmList)
	{
               // toString() is used here instead of a cast, so a missing key throws
               // NullPointerException rather than storing null. The same holds for the three
               // methods after this one.
               parmList[0] = resourceTable.get("currentHostNotDefinedTitle").toString() ;
               parmList[1] = resourceTable.get("currentHostNotDefinedMsg").toString();
	}

	 /*-----------------------------------------------------------------*/
         public static void invalidReplyCode(String[] parmList)
	{
               parmList[0] = resourceTable.get("invalidReplyCodeTitle").toString() ;
               parmList[1] = resourceTable.get("invalidReplyCodeMsg").toString();
	}

	 /*-----------------------------------------------------------------*/
         public static void invalidReasonCode(String[] parmList)
	{
               parmList[0] = resourceTable.get("invalidReasonCodeTitle").toString() ;
               parmList[1] = resourceTable.get("invalidReasonCodeMsg").toString();
	}

	 /*-----------------------------------------------------------------*/
         public static void invalidSpanForThru99HourlyReport(String[] parmList)
	{
               parmList[0] = resourceTable.get("invalidSpanForThru99HourlyReportTitle").toString() ;
               parmList[1] = resourceTable.get("invalidSpanForThru99HourlyReportMsg").toString();
	}
	
	/**
	 * Uses the same host-and-port layout as noAccessToHost: both strings are escaped and fill {0}
	 * and {1} of the message, while the title is a plain lookup.
	 */
	public static void noCurrentHostDefined(String[] parmList, String host, String port)
	{
          Object msgArgs[] = { escapeHtml(host), escapeHtml(port) };  
          parmList[0] = (String)resourceTable.get("noCurrentHostDefinedTitle");	

  		//set the error text
    	  parmList[1] = MessageFormat.format((String)resourceTable.get("noCurrentHostDefinedMsg"), msgArgs);
	}

	/*---------------------------------------------------------------------*/
	private static String escapeHtml(String s)
	{
		// A null input is returned as null, and MessageFormat then inserts it as the text null, so
		// callers may pass a null host or value without an exception here.
		if (s == null)
			return null;
		// The buffer starts at the input length, and escaping only lengthens the text, so it grows
		// as needed; for example, the 3 characters of a<b become the 6 characters of a&lt;b.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Exactly five characters are replaced, and every other character, including non-ASCII
			// ones, is copied unchanged. The ampersand has its own case, so an existing entity is
			// escaped again: &lt; in the input becomes &amp;lt;.
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// The apostrophe uses the numeric reference because HTML 4 defines no named &apos;
				// entity, whereas &#39; is understood everywhere.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
