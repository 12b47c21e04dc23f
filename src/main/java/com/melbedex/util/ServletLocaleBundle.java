package com.melbedex.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class sets up a servlet's request and response in the locale and the
 * encoding of the session, and fills the servlet's resource table from its
 * resource bundles in that locale.
 *
 * A request without a session throws a NullPointerException: the servlets
 * catch it and send the user back to the logon.
 */
public class ServletLocaleBundle
	{
	private HttpServletResponse response;
	private HttpSession session;
	private Locale locale;
	private Collator comparator;

	/**
	 * Localizes the response only.
	 */
	public ServletLocaleBundle(HttpServletResponse res, HttpServletRequest req)
		{
		this(res, req, new Hashtable(), new String[0]);
		}

	/**
	 * Localizes the response and fills the table from one resource bundle.
	 */
	public ServletLocaleBundle(HttpServletResponse res, HttpServletRequest req,
				   Hashtable table, String baseName)
		{
		this(res, req, table, new String[] {baseName});
		}

	/**
	 * Localizes the response and fills the table from several resource bundles.
	 */
	public ServletLocaleBundle(HttpServletResponse res, HttpServletRequest req,
				   Hashtable table, String[] baseNames)
		{
		UtilityLocaleBundle.initLocalizer();
		response = res;
		session = req.getSession(false);

		// a new session gets the locale, encoding and fonts of the Locale file
		if (session.getAttribute("locale") == null)
			Localizer.getSession(req);

		// the servlet version decides whether the request encoding can be set
		if (session.getAttribute("servletVersionMajor") == null)
			{
			ServletContext context = session.getServletContext();
			session.setAttribute("servletVersionMajor", Integer.valueOf(context.getMajorVersion()));
			session.setAttribute("servletVersionMinor", Integer.valueOf(context.getMinorVersion()));
			}

		// session locale and encoding, response content type, request encoding
		Localizer.localizeResponse(session, res, req);
		locale = (Locale) session.getAttribute("locale");

		UtilityLocaleBundle.fillTable(table, baseNames, locale);
		Localizer.setTableLocale(table);
		comparator = Collator.getInstance(locale);
		}

	public HttpSession getSession()
		{
		return session;
		}

	public PrintWriter getPrintWriter() throws IOException
		{
		return response.getWriter();
		}

	public Locale getLocale()
		{
		return locale;
		}

	public int compareTo(String s1, String s2)
		{
		return UtilityLocaleBundle.compare(comparator, s1, s2);
		}

	public int compareToIgnoreCase(String s1, String s2)
		{
		return UtilityLocaleBundle.compare(UtilityLocaleBundle.ignoreCase(locale), s1, s2);
		}
	}
