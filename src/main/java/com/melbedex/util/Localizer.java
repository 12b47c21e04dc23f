package com.melbedex.util;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is used to setup the default locale as well as different regional
 * settings pertaining to the locale.
 * 
 */

public class Localizer {

  private static String localePropsFile;
  /**
   * Static and shared by every session and thread. init and useDefaultLocale replace it for all
   * later callers of getSession, localizeResponse and setTableLocale, which dereference it and so
   * need init to have run first.
   */
  private static ResourceBundle localeBundle;

  /**
   * init() -- If the default locale value is true, Default_Locale.properties
   * will be used. Else, Locale.properties will be used.
   * 
   * @param Boolean
   *          useDefault
   */
  public static Hashtable init(boolean useDefault) {

    if (useDefault) {
      localePropsFile = "Default_Locale";
    } else {
      localePropsFile = "Locale";
    }

    // use default locale if locale file isn't set up
    try {
      // getBundle throws MissingResourceException when the file is absent. The fallback loads
      // Default_Locale, and if that is missing too the exception leaves init. The bundle must be
      // assigned before the returned table is built, because setTableLocale reads it.
      localeBundle = ResourceBundle.getBundle(localePropsFile);
    } catch (Exception e) {
      localePropsFile = "Default_Locale";
      localeBundle = ResourceBundle.getBundle(localePropsFile);
    }

    // initialize the error and function helpers
    CErrors.init();
    CFunctions.init();

    // return the resource table of the locale properties file
    return updateResourceTable(localePropsFile, null, new Hashtable());
  }
  /**
   * useDefaultLocale() -- don't use the properties file the user chose, this
   * way if the user chooses the incorrect properties file...the default locale
   * is used
   */
  public static void useDefaultLocale(HttpSession session) {
    localeBundle = null;
    // This replaces the shared bundle, so every session, not only this one, reads Default_Locale
    // afterwards. Each key read below must exist or getString throws MissingResourceException.
    localeBundle = ResourceBundle.getBundle("Default_Locale");
    session.setAttribute("locale", new Locale(
	localeBundle.getString("language").trim(), localeBundle.getString(
	    "country").trim()));
    session.setAttribute("encoding", localeBundle.getString("charSet").trim());
    session.setAttribute("defaultFont", localeBundle.getString("defaultFont")
	.trim());
    session.setAttribute("Serif", localeBundle.getString("Serif").trim());
    session.setAttribute("SansSerif", localeBundle.getString("SansSerif")
	.trim());
    session.setAttribute("Monospaced", localeBundle.getString("Monospaced")
	.trim());
    session.setAttribute("Dialog", localeBundle.getString("Dialog").trim());
    session.setAttribute("DialogInput", localeBundle.getString("DialogInput")
	.trim());
  }
  /**
   * getSession() -- sets the locale & encoding info for the session
   */
  public static HttpSession getSession(HttpServletRequest req) {

    // A session is created if none exists. Every call overwrites the locale, encoding and font
    // attributes from the shared bundle, discarding a locale set earlier in the session.
    HttpSession session = req.getSession();

    // set the default encoding, locale and fonts for this session
    session.setAttribute("locale", new Locale(localeBundle
	.getString("language").trim(), localeBundle.getString("country")
	.trim()));
    session.setAttribute("encoding", localeBundle.getString("charSet").trim());
    session.setAttribute("defaultFont", localeBundle.getString("defaultFont")
	.trim());
    session.setAttribute("Serif", localeBundle.getString("Serif").trim());
    session.setAttribute("SansSerif", localeBundle.getString("SansSerif")
	.trim());
    session.setAttribute("Monospaced", localeBundle.getString("Monospaced")
	.trim());
    session.setAttribute("Dialog", localeBundle.getString("Dialog").trim());
    session.setAttribute("DialogInput", localeBundle.getString("DialogInput")
	.trim());

    return session;
  }

  /**
   * isSupportedLocale() - determines whether the current Locale is supported.
   * 
   * @param locale
   */
  public static boolean isSupportedLocale(Locale locale) {
    boolean ans = false;
    // toString forms are compared against the JVM's installed locales, so "en_US" must match
    // exactly. A null locale throws NullPointerException.
    Locale availLocale[] = Locale.getAvailableLocales();
    int numOfLocales = availLocale.length;
    String userLocale;

    userLocale = locale.toString();
    for (int x = 0; x < numOfLocales; x++) {
      if (userLocale.equals(availLocale[x].toString())) {
	ans = true;
      }
    }
    return ans;
  }
  /**
   * getSupportedLocales() - returns a string with the supported locales
   */
  public static String getSupportedLocales(int i) {
    String newLine = "";
    // 0 selects HTML "<BR>" and any other value the platform line separator. The result also
    // starts with it.
    if (i == 0) {
      newLine = "<BR>";
    } else {
      newLine = System.getProperty("line.separator");
    }
    int counter = 0;
    String locales = newLine;
    String currentLocale;

    Locale availLocale[] = Locale.getAvailableLocales();
    int numOfLocales = availLocale.length;

    for (int x = 0; x < numOfLocales; x++) {
      // Only five-character forms like "en_US" are kept, dropping "en" and longer variants. Each
      // is prefixed with "**", and a break follows every tenth.
      currentLocale = availLocale[x].toString().trim();

      // take only locales of the form language_country
      if (currentLocale.length() == 5) {
	locales = locales + "**" + currentLocale.toString();
	counter++;

	if (counter == 10) {
	  locales = locales + newLine;
	  counter = 0;
	}
      }
    }
    return locales;
  }

  /**
   * isSupportedEncoding() - determines whether the current Encoding is
   * supported.
   * 
   * @param String
   *          charSet
   */

  public static boolean isSupportedEncoding(String charSet) {
    boolean ans = true;
    String testString = "test";
    try {
      // getBytes throws UnsupportedEncodingException for names the JVM doesn't know. A null name
      // throws NullPointerException, which is not caught.
      testString.getBytes(charSet);
    } catch (UnsupportedEncodingException ex) {
      ans = false;
    }
    return ans;
  }

  /**
   * localizeResponse() - sets the appropriate response setting such as
   * locale/encoding/contentType.
   * 
   * @param HttpSession
   *          session
   * @param HttpServletResponse
   *          res
   * @param HttpServletRequest
   *          req
   */

  public static void localizeResponse(HttpSession session,
      HttpServletResponse res, HttpServletRequest req) {
    String charSet;
    // set the session encoding and the response encoding
    try {
      // A missing locale or encoding, or an attribute of another type (ClassCastException), resets
      // both from the shared bundle, even when only one was absent.
      Locale locale = (Locale) session.getAttribute("locale");
      charSet = (String) session.getAttribute("encoding");

      if (locale == null || charSet == null) {
	throw new Exception();
      }
    } catch (Exception ex) {
      session.setAttribute("locale", new Locale(localeBundle.getString(
	  "language").trim(), localeBundle.getString("country").trim()));
      charSet = localeBundle.getString("charSet").trim();
      session.setAttribute("encoding", charSet);
    }

    res.setContentType("text/html; " + "charset=" + charSet);

    // Both version attributes must be present Integers. A missing one is unboxed from null and
    // throws NullPointerException outside any catch.
    setRequestEncoding((Integer) session.getAttribute("servletVersionMajor"),
	(Integer) session.getAttribute("servletVersionMinor"), charSet, req);
  }

  /**
   * setRequestEncoding() - sets the HttpServletRequest encoding.
   * 
   * @param int servletVersionMajor
   * @param int servletVersionMinor
   * @param String
   *          charSet
   * @param HttpServletRequest
   *          req
   */
  public static void setRequestEncoding(int servletVersionMajor,
      int servletVersionMinor, String charSet, HttpServletRequest req) {
    // The request encoding can only be set from Servlet 2.3 on.
    // If it is set in an 2.2 container, an exception
    // will be thrown.
    try {
      // 2.2 is skipped, while 2.3 and 3.0 pass. The encoding only affects parameters read after
      // this call.
      if (servletVersionMajor > 2
	  || (servletVersionMajor == 2 && servletVersionMinor >= 3)) {
	req.setCharacterEncoding(charSet);
      }
    } catch (Exception e) {
      // Failures such as an unknown charset name are only logged, and the request keeps its
      // existing encoding.
      System.err
	  .println("The encoding set for the HttpServletRequest has not been set!");
      System.err
	  .println("Double-Byte characters will not be supported in the servlets of this session.");
    }
  }

  /**
   * updateResourceTable() - returns the resource table corresponding to the
   * locale properties file chosen.
   * 
   * @param String
   *          resourceBundle
   * @param Locale
   *          locale
   * @param Hashtable
   *          ht
   */
  public static Hashtable updateResourceTable(String resourceBundle,
      Locale locale, Hashtable ht) {
    String currentKey;
    ResourceBundle resBundle;

    //if the locale is null, use the default
    if (locale == null) {
      resBundle = ResourceBundle.getBundle(resourceBundle);
    } else {
      resBundle = ResourceBundle.getBundle(resourceBundle, locale);
    }

    Enumeration keys = resBundle.getKeys();
    // get each resource pair
    while (keys.hasMoreElements()) {
      currentKey = ((String) keys.nextElement()).trim();

      // Keys are trimmed before storage and lookup. Entries already in ht with the same key are
      // overwritten, and others are kept.
      ht.put(currentKey, resBundle.getString(currentKey));
    }
    return setTableLocale(ht);
  }
  /**
   * setTableLocale() - sets the locale information of this table
   * 
   * @param Hashtable
   *          ht
   */
  public static Hashtable setTableLocale(Hashtable ht) {
    // If any one of the three is missing, all three are overwritten from the shared bundle, so a
    // table that had only language and country loses those values.
    if ((ht.get("charSet") == null) || (ht.get("country") == null)
	|| (ht.get("language") == null)) {
      ht.put("charSet", localeBundle.getString("charSet").trim());
      ht.put("country", localeBundle.getString("country").trim());
      ht.put("language", localeBundle.getString("language").trim());
    }

    return ht;
  }

  /**
   * getTableLocale() - returns the locale information of this table
   * 
   * @param Hashtable
   *          ht
   */
  public static Locale getTableLocale(Hashtable ht) {
    // Locale's constructor throws NullPointerException on a null argument, so the table should
    // have passed through setTableLocale.
    return new Locale((String) ht.get("language"), (String) ht.get("country"));
  }
  /**
   * getLocalPercent() - returns the percent for this locale
   * 
   * @param double d
   * @param int fractionalDigits
   * @param Locale locale
   */
  public static String getLocalPercent(double d, int fractionalDigits,
      Locale locale) {
    NumberFormat percentFormatter = NumberFormat.getPercentInstance(locale);

    percentFormatter.setMaximumFractionDigits(fractionalDigits);

    // The negated test maps NaN as well as negatives to 0. The formatter multiplies by 100, so
    // 0.125 with one fraction digit prints as 12.5% in an English locale.
    if (!(d >= 0))
      d = 0.0;

    return percentFormatter.format(d);
  }

  /**
   * getPercentSymbol() - returns the percent symbol for this locale
   * 
   * @param Locale
   *          locale
   */
  public static String getPercentSymbol(Locale locale) {

    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);

    return new Character(decimalFormatSymbols.getPercent()).toString();
  }

  /**
   * getDigitSymbol() - returns the digit symbol for this locale
   * 
   * @param Locale
   *          locale
   */
  public static String getDigitSymbol(Locale locale) {

    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);

    return new Character(decimalFormatSymbols.getDigit()).toString();
  }

  /**
   * getIPAddressPattern() - gets the localized pattern for IP addresses
   * 
   * @param Locale
   *          locale
   */
  public static String getIPAddressPattern(Locale locale) {

    String pattern = getDigitSymbol(locale);

    // With the usual '#' digit symbol this yields "#.#.#.#".
    pattern = pattern + "." + pattern + "." + pattern + "." + pattern;

    return pattern;
  }

  /**
   * getMediumLocalTime() - returns the correctly formatted medium time for this
   * locale
   * 
   * @param String
   *          hour
   * @param String
   *          min
   * @param String
   *          sec
   * @param Locale
   *          locale
   */
  public static String getMediumLocalTime(String hour, String min, String sec,
      Locale locale) {

    DateFormat timeFormatter = DateFormat
	.getTimeInstance(DateFormat.MEDIUM, locale);
    // The calendar starts at the current date and time and is lenient, so hour 25 rolls into the
    // next day. The date and milliseconds stay current, and non-numeric strings throw
    // NumberFormatException.
    GregorianCalendar calendar = new GregorianCalendar();

    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
    calendar.set(Calendar.MINUTE, Integer.parseInt(min));
    calendar.set(Calendar.SECOND, Integer.parseInt(sec));

    return (timeFormatter.format(calendar.getTime()));
  }

  /**
   * getCurrentMediumLocalTime() - returns the current medium time for this
   * locale
   * 
   * @param Locale
   *          locale
   */
  public static String getCurrentMediumLocalTime(Locale locale) {

    DateFormat timeFormatter = DateFormat
	.getTimeInstance(DateFormat.MEDIUM, locale);
    GregorianCalendar calendar = new GregorianCalendar();

    return (timeFormatter.format(calendar.getTime()));
  }

  /**
   * getShortLocalTime() - returns the correctly formatted shorttime for this
   * locale
   * 
   * @param String
   *          hour
   * @param String
   *          min
   * @param Locale
   *          locale
   */
  public static String getShortLocalTime(String hour, String min, Locale locale) {

    DateFormat timeFormatter = DateFormat
	.getTimeInstance(DateFormat.SHORT, locale);
    GregorianCalendar calendar = new GregorianCalendar();

    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
    calendar.set(Calendar.MINUTE, Integer.parseInt(min));

    return (timeFormatter.format(calendar.getTime()));
  }

  /**
   * getLocalTimeWithMilliSec() - returns the correctly formatted medium time
   * with milliseconds for this locale
   * 
   * @param int hour
   * @param int min
   * @param int sec
   * @param int milliSec
   * @param Locale
   *          locale
   */
  public static String getLocalTimeWithMilliSec(int hour, int min, int sec,
      int milliSec, Locale locale) {

    String pattern = getMediumTimePatternWithMilliSec(locale, false);
    // SimpleDateFormat(String) takes its symbols from the default locale; locale only shapes the
    // pattern. SS prints at least two digits, so 5 gives "05" and 123 gives "123".
    SimpleDateFormat timeFormatter = new SimpleDateFormat(pattern);
    GregorianCalendar calendar = new GregorianCalendar();

    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, min);
    calendar.set(Calendar.SECOND, sec);
    calendar.set(Calendar.MILLISECOND, milliSec);

    return (timeFormatter.format(calendar.getTime()));
  }

  /**
   * getLocalShortDate() - returns the correctly formatted short date for this
   * locale
   * 
   * @param String
   *          month
   * @param String
   *          day
   * @param String
   *          year
   * @param Locale
   *          locale
   */
  public static String getLocalShortDate(String month, String day, String year,
      Locale locale) {
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    // month is 1-based here and converted by getJavaMonth. Non-numeric input throws
    // NumberFormatException.
    GregorianCalendar myDate = new GregorianCalendar(Integer.parseInt(year),
	getJavaMonth(Integer.parseInt(month)), Integer.parseInt(day));

    return df.format(myDate.getTime());
  }
  /**
   * getLocalShortDate() - returns the correctly formatted short date for this
   * locale
   * 
   * @param int month
   * @param int day
   * @param int year
   * @param Locale
   *          locale
   */
  public static String getLocalShortDate(int month, int day, int year,
      Locale locale) {
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    GregorianCalendar myDate = new GregorianCalendar(year, getJavaMonth(month),
	day);

    return df.format(myDate.getTime());
  }
  /**
   * getLocalShortDate() - returns the correctly formatted short date for this
   * locale
   * 
   * @param String
   *          julDay
   * @param String
   *          year
   * @param Locale
   *          locale
   */
  public static String getLocalShortDate(String julDay, String year,
      Locale locale) {

    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    GregorianCalendar myDate = new GregorianCalendar();

    myDate.set(Calendar.YEAR, Integer.parseInt(year));
    // The year is set first so the day counts within it. DAY_OF_YEAR is 1-based and lenient: 32 is
    // February 1st, and 366 in a non-leap year rolls into the next year.
    myDate.set(Calendar.DAY_OF_YEAR, Integer.parseInt(julDay));

    return df.format(myDate.getTime());
  }

  /**
   * getCustomLocalShortDate() - returns the custom, correctly formatted short
   * date for this locale
   * 
   * @param String
   *          julDay
   * @param String
   *          year
   * @param Locale
   *          locale
   */
  public static String getCustomLocalShortDate(String julDay, String year,
      Locale locale) {

    String pattern = getShortDatePattern(locale, false);
    // The formatter uses default-locale symbols, and the pattern always carries a four-digit year.
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern(pattern);
    GregorianCalendar myDate = new GregorianCalendar();

    myDate.set(Calendar.YEAR, Integer.parseInt(year));
    myDate.set(Calendar.DAY_OF_YEAR, Integer.parseInt(julDay));

    return df.format(myDate.getTime());
  }
  /**
   * getCustomLocalShortDate() - returns the custom, correctly formatted short
   * date for this locale
   * 
   * @param String
   *          month
   * @param String
   *          day
   * @param String
   *          year
   * @param Locale
   *          locale
   */
  public static String getCustomLocalShortDate(String month, String day,
      String year, Locale locale) {

    String pattern = getShortDatePattern(locale, false);
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern(pattern);
    GregorianCalendar myDate = new GregorianCalendar(Integer.parseInt(year),
	getJavaMonth(Integer.parseInt(month)), Integer.parseInt(day));

    return df.format(myDate.getTime());
  }
  /**
   * getCustomLocalShortDate() - returns the custom, correctly formatted short
   * date for this locale
   * 
   * @param int month
   * @param int day
   * @param int year
   * @param Locale
   *          locale
   */
  public static String getCustomLocalShortDate(int month, int day, int year,
      Locale locale) {

    String pattern = getShortDatePattern(locale, false);
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern(pattern);
    GregorianCalendar myDate = new GregorianCalendar(year,
	getJavaMonth(month), day);

    return df.format(myDate.getTime());
  }
  /**
   * getCurrentLocalShortDate() - returns the current, correctly formatted short
   * date for this locale
   * 
   * @param Locale
   *          locale
   */
  public static String getCurrentLocalShortDate(Locale locale) {

    String pattern = getShortDatePattern(locale, false);
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern(pattern);
    GregorianCalendar currDate = new GregorianCalendar();

    return df.format(currDate.getTime());
  }

  /**
   * getCurrentHourOfDay() - determines what the current hour of day is
   */
  public static int getCurrentHourOfDay() {
    GregorianCalendar currDate = new GregorianCalendar();
    return currDate.get(Calendar.HOUR_OF_DAY);
  }
  /**
   * parseLocalDate() - method returns the given string as a date
   * 
   * @param String
   *          dateString
   * @param Date
   *          dateObject
   * @param int Style
   * @param Locale
   *          locale
   */
  public static Date parseLocalDate(String dateString, Date dateObject,
      int dateFormat, Locale locale) throws ParseException {

    // The dateObject argument is ignored and replaced. Non-lenient parsing rejects "2/30/99", but
    // parse(String) may stop before the end, so trailing text after a valid date is accepted.
    DateFormat dateParser = DateFormat.getDateInstance(dateFormat, locale);
    dateParser.setLenient(false);
    dateObject = dateParser.parse(dateString);

    return dateObject;
  }

  /**
   * isValidDate() - method returns whether a string can be interpreted as a
   * valid date.
   * 
   * @param String
   *          dateString
   * @param int Style
   * @param Locale
   *          locale
   */
  public static boolean isValidDate(String dateString, int dateFormat,
      Locale locale) {

    DateFormat dateParser = DateFormat.getDateInstance(dateFormat, locale);
    dateParser.setLenient(false);

    try {
      // Same rules as parseLocalDate, so trailing text after a valid date still returns true.
      dateParser.parse(dateString);
    } catch (ParseException pe) {
      return false;
    }

    return true;
  }
  /**
   * parseLocalTime() - returns the given string as a time
   * 
   * @param String
   *          timeString
   * @param Date
   *          dateObject
   * @param Locale
   *          locale
   */
  public static Date parseLocalTime(String timeString, Date dateObject,
      Locale locale) throws ParseException {

    SimpleDateFormat timeParser = new SimpleDateFormat(getMediumTimePattern(
	locale, false));
    GregorianCalendar origCalendar = new GregorianCalendar();

    // dateObject must not be null. Its date and milliseconds are kept, and only hour, minute and
    // second come from timeString.
    origCalendar.setTime(dateObject);

    Date theDate = timeParser.parse(timeString);
    GregorianCalendar tempCalendar = new GregorianCalendar();

    //hold the parsed time
    tempCalendar.setTime(theDate);

    //use the correct date, but save the time
    origCalendar.set(Calendar.HOUR_OF_DAY, (tempCalendar
	.get(Calendar.HOUR_OF_DAY)));
    origCalendar.set(Calendar.MINUTE, (tempCalendar.get(Calendar.MINUTE)));
    origCalendar.set(Calendar.SECOND, (tempCalendar.get(Calendar.SECOND)));

    //return the date and time
    dateObject = origCalendar.getTime();

    return dateObject;
  }
  /**
   * getLocalHour() - method returns the hour in the correct local format
   * 
   * @param String
   *          timeString
   * @param Locale
   *          locale
   */
  public static int getLocalHour(String timeString, Locale locale)
      throws Exception {
    // The hour is read from timeString at the offset of H in this pattern, so timeString must
    // follow the same layout. With "HH:mm:ss:SS" the hour is characters 0 to 1. If H is absent,
    // indexOf returns -1 and the substring calls throw.
    String timePattern = getMediumTimePatternWithMilliSec(locale, false);
    int index = timePattern.indexOf('H');

    try {
      //get the pattern separator and the string separator
      String separator = timePattern.substring(index + 2, index + 3);
      String timeStringSeparator = timeString.substring(index + 2,
	  index + 3);

      //if there is a mismatch, throw an exception
      if (separator.compareTo(timeStringSeparator) != 0) {
	throw new Exception();
      }
    } catch (Exception e) {
      //they are probably eqeual, do nothing because the for some reason
      //the string didn't have a value
    }

    // Exactly two characters are taken and a leading zero is dropped, so "07" gives 7. Non-digits
    // throw NumberFormatException, and hours outside 0 to 23 throw a plain Exception.
    String hourString = timeString.substring(index, index + 2);
    if (hourString.substring(0, 1).compareTo("0") == 0) {
      hourString = hourString.substring(1);
    }

    int returnValue = Integer.parseInt(hourString);

    // make sure we return only valid data
    if (returnValue > 23 || returnValue < 0)
      throw new Exception();

    return returnValue;
  }
  /**
   * getLocalMinute() - method returns the minute in the correct local format
   * 
   * @param String
   *          timeString
   * @param Locale
   *          locale
   */
  public static int getLocalMinute(String timeString, Locale locale)
      throws Exception {
    // Same positional reading as getLocalHour, at the offset of m (3 in "HH:mm:ss:SS"). Accepted
    // range is 0 to 59.
    String timePattern = getMediumTimePatternWithMilliSec(locale, false);
    int index = timePattern.indexOf('m');

    //if there is a seconds field, look at the internals
    if (timePattern.indexOf('s') != -1) {
      try {
	//get the pattern separator and the string separator
	String separator = timePattern.substring(index + 2, index + 3);
	String timeStringSeparator = timeString.substring(index + 2,
	    index + 3);

	//if there is a mismatch, throw an exception
	if (separator.compareTo(timeStringSeparator) != 0) {
	  throw new Exception();
	}
      } catch (Exception e) {
	//they are probably eqeual, do nothing because the for some reason
	//the string didn't have a value
      }
    }
    String minuteString = timeString.substring(index, index + 2);
    if (minuteString.substring(0, 1).compareTo("0") == 0) {
      minuteString = minuteString.substring(1);
    }

    int returnValue = Integer.parseInt(minuteString);

    // make sure we return only valid data
    if (returnValue > 59 || returnValue < 0)
      throw new Exception();

    return returnValue;
  }
  /**
   * getLocalSecond() - method returns the second in the correct local format
   * 
   * @param String
   *          timeString
   * @param Locale
   *          locale
   */
  public static int getLocalSecond(String timeString, Locale locale)
      throws Exception {
    // Same positional reading, at the offset of s (6 in "HH:mm:ss:SS"). Accepted range is 0 to 59.
    String timePattern = getMediumTimePatternWithMilliSec(locale, false);
    int index = timePattern.indexOf('s');

    //if there is a milliseconds field, look at the internals
    if (timePattern.indexOf('S') != -1) {
      try {
	//get the pattern separator and the string separator
	String separator = timePattern.substring(index + 2, index + 3);
	String timeStringSeparator = timeString.substring(index + 2,
	    index + 3);

	//if there is a mismatch, throw an exception
	if (separator.compareTo(timeStringSeparator) != 0) {
	  throw new Exception();
	}
      } catch (Exception e) {
	//they are probably eqeual, do nothing because the for some reason
	//the string didn't have a value
      }
    }
    String secondString = timeString.substring(index, index + 2);

    if (secondString.substring(0, 1).compareTo("0") == 0) {
      secondString = secondString.substring(1);
    }
    int returnValue = Integer.parseInt(secondString);

    // make sure we return only valid data
    if (returnValue > 59 || returnValue < 0)
      throw new Exception();

    return returnValue;
  }

  /**
   * getLocalMilliSecond() - method returns the millisecond in the correct local
   * format
   * 
   * @param String
   *          timeString
   * @param Locale
   *          locale
   */
  public static int getLocalMilliSecond(String timeString, Locale locale)
      throws Exception {
    // Everything from the S offset to the end of timeString is taken, so trailing text makes
    // parseInt fail. Leading zeros are stripped and an all-zero field becomes "0", so
    // "23:30:59:045" gives 45. Values below 0 or above 3599 throw.
    String timePattern = getMediumTimePatternWithMilliSec(locale, false);
    int index = timePattern.indexOf('S');
    String milliSecString = timeString.substring(index);
    while (milliSecString.length() > 0
	&& milliSecString.substring(0, 1).compareTo("0") == 0) {
      milliSecString = milliSecString.substring(1);
    }
    //if there is nothing left, then the whole string was zeros
    if (milliSecString.length() == 0) {
      milliSecString = "0";
    }

    int returnValue = Integer.parseInt(milliSecString);

    // make sure we return only valid data
    if (returnValue > 3599 || returnValue < 0)
      throw new Exception();

    return returnValue;
  }

  /**
   * getJavaMonth() - method returns the Java Calendar month number for a
   * month number starting at 1
   * 
   * @param Int
   *          monthNum
   */

  public static int getJavaMonth(int monthNum) {
    // Calendar months are 0-based, so 1 gives JANUARY (0) and 12 gives DECEMBER (11). Any value
    // outside 1 to 11, including 0, 13 and negatives, maps to December.
    switch (monthNum) {
    case 1:
      return Calendar.JANUARY;
    case 2:
      return Calendar.FEBRUARY;
    case 3:
      return Calendar.MARCH;
    case 4:
      return Calendar.APRIL;
    case 5:
      return Calendar.MAY;
    case 6:
      return Calendar.JUNE;
    case 7:
      return Calendar.JULY;
    case 8:
      return Calendar.AUGUST;
    case 9:
      return Calendar.SEPTEMBER;
    case 10:
      return Calendar.OCTOBER;
    case 11:
      return Calendar.NOVEMBER;
    default:
      return Calendar.DECEMBER;
    }
  }

  /**
   * getMediumTimePattern() - method returns the medium local time pattern.
   * 
   * @param Locale
   *          locale
   * @param boolean translate
   */

  public static String getMediumTimePattern(Locale locale, boolean translate) {
    String pattern = "";
    DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
    GregorianCalendar myDate = new GregorianCalendar();
    Character empty = new Character('x');
    // 23:30:59 is chosen so each field starts with a different digit: 2 for the hour (or 1 when a
    // 12-hour clock shows 11), 3 for the minute and 5 for the second.
    myDate.set(Calendar.HOUR_OF_DAY, 23);
    myDate.set(Calendar.MINUTE, 30);
    myDate.set(Calendar.SECOND, 59);

    char timeChars[];
    int digit;

    String timeString = trimLocalString(df.format(myDate.getTime()));
    int length = timeString.length();
    timeChars = new char[length];
    timeString.getChars(0, length, timeChars, 0);
    // The separator comes from position 2 and fields are read at 0, 3 and 6, which assumes three
    // two-digit fields with one-character separators. "23:30:59" gives "HH:mm:ss", and "11:30:59
    // PM" trims to "11:30:59" and gives the same.
    String separator = new Character(timeChars[2]).toString();

    for (int counter = 0; counter < 3; counter++) {

      digit = Character.digit(timeChars[counter * 3], Character.MAX_RADIX);

      if (digit == 1 || digit == 2) {
	pattern = pattern + "HH";
      } else if (digit == 3) {
	pattern = pattern + "mm";
      } else {
	// Any other leading character, including a non-digit, is taken as seconds.
	pattern = pattern + "ss";
      }

      //if we are not on the last member, put on the separator char
      if (counter < 2) {
	pattern = pattern + separator;
      }
    }
    // Parsing elsewhere in this class finds fields by the unlocalized letters, so internal callers
    // pass false.
    if (translate)
      pattern = (new SimpleDateFormat(pattern, locale)).toLocalizedPattern();
    return pattern;

  }
  /**
   * getMediumTimePatternWithMilliSec() - method returns the medium local time
   * pattern with milliseconds
   * 
   * @param Locale
   *          locale
   * @param boolean translate
   */

  public static String getMediumTimePatternWithMilliSec(Locale locale,
      boolean translate) {
    // The same separator and two S characters are appended, so "HH:mm:ss" becomes "HH:mm:ss:SS".
    // The get* parsers below locate each field by these letters' positions.
    String pattern = getMediumTimePattern(locale, false);
    String separator = pattern.substring(2, 3);
    pattern = pattern + separator + "SS";
    if (translate)
      pattern = (new SimpleDateFormat(pattern, locale)).toLocalizedPattern();
    return pattern;

  }
  /**
   * getShortDatePattern() - method returns the shortdate local pattern, the
   * second parameter translates the pattern if set to true
   * 
   * @param Locale
   *          locale
   * @param boolean translate
   */

  public static String getShortDatePattern(Locale locale, boolean translate) {

    // set the Calendar to 1999 Dec 31, because the month, day and year
    // values of this date are all different and we can easily parse the
    // pattern based on the returned digits.
    GregorianCalendar myDate = new GregorianCalendar(1999, 11, 31);

    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    String pattern = "";
    String separator = "";
    String digitString = ""; // stores all digits (without the separator)
    Character empty = new Character('x');
    char dateChars[];
    String month = "MM";
    String day = "dd";
    String year = "yyyy";

    // Everything before the first and after the last digit is cut off, so text around the date
    // never reaches the scan below.
    String dateString = trimLocalString(df.format(myDate.getTime()));
    int length = dateString.length();
    dateChars = new char[length];
    dateString.getChars(0, length, dateChars, 0);
    // With translate, the field letters come from the resources.com.melbedex.util.Localizer bundle
    // for this locale, repeated to two, two and four places. A missing key throws
    // MissingResourceException. This local localeBundle shadows the static field.
    if (translate) {
      ResourceBundle localeBundle = ResourceBundle.getBundle(
	  "resources.com.melbedex.util.Localizer", locale);
      month = localeBundle.getString("charAbbreviationForMonth").trim();
      month = month + month;

      day = localeBundle.getString("charAbbreviationForDay").trim();
      day = day + day;

      year = localeBundle.getString("charAbbreviationForYear").trim();
      year = year + year + year + year;
    }

    // The first character that is neither digit nor whitespace becomes the one separator for the
    // whole pattern, and later different separators are dropped. Whitespace is skipped, so "12 /
    // 31 / 99" still yields "/".
    for (int i = 0; i < length; i++) {
      if (!Character.isWhitespace(dateChars[i])) {
	if (!Character.isDigit(dateChars[i])) { // if it is not a digit, it must
						// be a separator
	  if (separator.compareTo("") == 0) { // if separator is not set already,
					      // then set it
	    separator = String.valueOf(dateChars[i]);
	  }
	} else { // otherwise it is a digit
	  digitString = digitString + String.valueOf(dateChars[i]);
	}
      }
    }

    // parse the digits to obtain the pattern info
    int tempInt = 0;
    int startIndex = 0;
    int endIndex = 2;
    try {
      // The digits of the 1999-12-31 sample are read in two-character steps. 12 means month, 31
      // means day, and anything else is the year, which spans two digits if it reads 99 and four
      // otherwise. For example "12/31/99" gives digits "123199" and "MM/dd/yyyy", and "31.12.1999"
      // gives "31121999" and "dd.MM.yyyy". The year is always written with four letters, even when
      // the locale prints two digits.
      for (int y = 0; y < 3; y++) {

	// determine the appropriate substring so we can assign the correct
	// values
	tempInt = Integer.parseInt(digitString.substring(startIndex, endIndex));

	// if the tempInt is equal to 12, it must be the month
	if (tempInt == 12) {
	  pattern = pattern + month;
	  startIndex = startIndex + 2;

	  // if the tempInt is equal to 31, it must be the day
	} else if (tempInt == 31) {
	  pattern = pattern + day;
	  startIndex = startIndex + 2;

	  // otherwise it is the year
	} else {
	  pattern = pattern + year;

	  // if the value is 99, it was only two digits, otherwise it was four
	  if (tempInt == 99) {
	    startIndex = startIndex + 2;
	  } else {
	    startIndex = startIndex + 4;
	  }
	}
	endIndex = startIndex + 2;

	// add the separator if you are not through with the pattern
	if (y < 2) {
	  pattern = pattern + separator;
	}
      }
    } catch (Exception e) {
      // Any substring or number error, such as a sample with fewer than six digits, yields this
      // placeholder instead of an exception.
      pattern = "??/??/??";
    }
    return pattern;
  }

  /**
   * translateIPAddress() -- method returns an English translated value of the
   * ipAddr (with ".")
   * 
   * @param String
   *          ipAddr
   */

  public static String translateIPAddress(String ipAddr) {

    int addrField1 = CFunctions.parseAddressField1(ipAddr);
    int addrField2 = CFunctions.parseAddressField2(ipAddr);
    int addrField3 = CFunctions.parseAddressField3(ipAddr);
    int addrField4 = CFunctions.parseAddressField4(ipAddr);

    if (addrField1 != 999 && addrField2 != 999 && addrField3 != 999
	&& addrField4 != 999) {
      return new String(String.valueOf(addrField1) + "."
	  + String.valueOf(addrField2) + "." + String.valueOf(addrField3) + "."
	  + String.valueOf(addrField4));
    }

    return ipAddr;
  }
  /**
   * trimLocalString() -- strips the localized string of unwanted data. Anything
   * which is not an integer before or after the first and last resp. integer is
   * taken out.
   * 
   * @param String
   *          str
   */

  public static String trimLocalString(String str) {
    Character empty = new Character('x');

    // startIndex is the first digit. endIndex is one past the last digit but is only set from the
    // second digit on, hence the single-digit branch. "11:30:59 PM" gives "11:30:59", "Dec 5"
    // gives "5", and a string without digits gives "".
    int length = str.length();
    int startIndex = -1; // the first index that is an integer
    int endIndex = -1; // the last index that is an integer
    char strChars[] = str.toCharArray();

    // go through the string and figure out where the integer substring begins
    // and ends
    for (int i = 0; i < length; i++) {
      if (Character.isDigit(strChars[i])) {
	if (startIndex == -1) { // if no integer has been found yet.....
	  startIndex = i;
	} else {
	  endIndex = i + 1;
	}
      }
    }

    // if there were no integers, then there is no use returning any part of
    // this string
    if (startIndex == -1 && endIndex == -1) {
      return "";
    }

    // if there is only a single digit, set the end index to start index+1
    if (endIndex == -1) {
      return str.substring(startIndex, startIndex + 1);

    } else {
      return str.substring(startIndex, endIndex);
    }
  }
}
