package com.melbedex.util;

import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * This class contains the error messages of the graph settings pages. Each
 * function sets the error header in parmList[0] and the error text in
 * parmList[1], as CErrors does.
 */
public class GErrors
	{
	/** Resources */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle =
		new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.util.GErrors");

	/*---------------------------------------------------------------------*/
	private static void setError(String[] parmList, String key)
		{
		parmList[0] = (String)resourceTable.get(key + "Title");
		parmList[1] = (String)resourceTable.get(key + "Msg");
		}

	public static void graphSizeError(String[] parmList)
		{
		setError(parmList, "graphSizeError");
		}

	public static void trendPointsError(String[] parmList)
		{
		setError(parmList, "trendPointsError");
		}

	public static void barWidthError(String[] parmList)
		{
		setError(parmList, "barWidthError");
		}

	public static void lineThickError(String[] parmList)
		{
		setError(parmList, "lineThickError");
		}

	public static void legendFontSizeError(String[] parmList)
		{
		setError(parmList, "legendFontSizeError");
		}

	public static void titleFontSizeError(String[] parmList)
		{
		setError(parmList, "titleFontSizeError");
		}

	public static void incrementRangeError(String[] parmList)
		{
		setError(parmList, "incrementRangeError");
		}

	public static void minimumRangeError(String[] parmList)
		{
		setError(parmList, "minimumRangeError");
		}

	public static void numReportsError(String[] parmList)
		{
		setError(parmList, "numReportsError");
		}

	public static void changeMasterError(String[] parmList)
		{
		setError(parmList, "changeMasterError");
		}

	/*---------------------------------------------------------------------*/
	public static void internalLogicError(String[] parmList, String user,
					      String host, String port)
		{
		Object msgArgs[] = { user, host, port };
		parmList[0] = (String)resourceTable.get("internalLogicErrorTitle");
		parmList[1] = MessageFormat.format((String)resourceTable.get("internalLogicErrorMsg"), msgArgs);
		CFunctions.cleanUpArr(msgArgs);
		}
	}
