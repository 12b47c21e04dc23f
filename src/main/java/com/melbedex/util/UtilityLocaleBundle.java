package com.melbedex.util;

import java.text.Collator;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This class fills a resource table from one or more resource bundles in the
 * locale of the Locale properties file. It is used by the classes that work
 * without a session (functions, beans, history reports).
 */
public class UtilityLocaleBundle
	{
	/** true once the Localizer has been set up */
	private static boolean initialized = false;

	private Hashtable resourceTable;
	private Locale locale;
	private Collator comparator;

	/**
	 * Sets up the locale only.
	 *
	 * @param table the resource table
	 */
	public UtilityLocaleBundle(Hashtable table)
		{
		this(table, new String[0]);
		}

	/**
	 * Fills the table from one resource bundle.
	 *
	 * @param table the resource table
	 * @param baseName the name of the resource bundle
	 */
	public UtilityLocaleBundle(Hashtable table, String baseName)
		{
		this(table, new String[] {baseName});
		}

	/**
	 * Fills the table from several resource bundles; a key found in a later
	 * bundle replaces the one of an earlier bundle.
	 *
	 * @param table the resource table
	 * @param baseNames the names of the resource bundles
	 */
	public UtilityLocaleBundle(Hashtable table, String[] baseNames)
		{
		initLocalizer();
		resourceTable = table;
		locale = Localizer.getTableLocale(Localizer.setTableLocale(new Hashtable()));
		fillTable(resourceTable, baseNames, locale);
		Localizer.setTableLocale(resourceTable);
		comparator = Collator.getInstance(locale);
		}

	/**
	 * Sets up the Localizer (locale properties, CErrors and CFunctions) once.
	 */
	static synchronized void initLocalizer()
		{
		if (!initialized)
			{
			initialized = true;
			Localizer.init(false);
			}
		}

	/**
	 * Adds the keys of each named bundle to the table. An empty name adds nothing.
	 */
	static void fillTable(Hashtable table, String[] baseNames, Locale locale)
		{
		for (int i = 0; i < baseNames.length; i++)
			{
			if (baseNames[i] != null && baseNames[i].length() > 0)
				Localizer.updateResourceTable(baseNames[i], locale, table);
			}
		}

	/**
	 * Compares two strings in the order of the locale (null comes first).
	 */
	static int compare(Collator collator, String s1, String s2)
		{
		if (s1 == null || s2 == null)
			return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
		return collator.compare(s1, s2);
		}

	/**
	 * Returns a Collator of the locale that ignores the case of letters.
	 */
	static Collator ignoreCase(Locale locale)
		{
		Collator collator = Collator.getInstance(locale);
		collator.setStrength(Collator.SECONDARY);
		return collator;
		}

	public Locale getLocale()
		{
		return locale;
		}

	public Collator getComparator()
		{
		return comparator;
		}

	public int compareTo(String s1, String s2)
		{
		return compare(comparator, s1, s2);
		}

	public int compareToIgnoreCase(String s1, String s2)
		{
		return compare(ignoreCase(locale), s1, s2);
		}
	}
