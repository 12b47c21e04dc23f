package com.qualelio.util;

/** Tells which browser's Java VM, if any, runs this code: the browser VMs
 * need their own privilege calls before a socket is opened. */
public class BrowserHelper
{
	public static final int NETSCAPE = 1;
	public static final int INTERNET_EXPLORER = 2;
	public static final int NONE = 0;

	private static int c_iBrowser = -1;

	private BrowserHelper() {}

	/** @return 1 for Netscape's VM, 2 for Internet Explorer's (Microsoft's) VM,
	 *  0 when not in a browser. */
	public static synchronized int getBrowser()
	{
		if (c_iBrowser == -1)
		{
			String vendor = System.getProperty("java.vendor", "");
			if (vendor.startsWith("Netscape"))
				c_iBrowser = NETSCAPE;
			else if (vendor.startsWith("Microsoft"))
				c_iBrowser = INTERNET_EXPLORER;
			else
				c_iBrowser = NONE;
		}
		return c_iBrowser;
	}

	public static boolean runningInBrowser()
	{
		return getBrowser() != NONE;
	}
}
