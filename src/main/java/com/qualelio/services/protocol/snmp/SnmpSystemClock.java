package com.qualelio.services.protocol.snmp;

import java.util.Date;

/**
 * SnmpSystemClock class - keeps the system-wide start time from which
 * SNMP SysUpTime is derived.  This is a singleton class and cannot be instantiated.
 */
public class SnmpSystemClock {

	// class members
	private static SnmpSystemClock c_SnmpSystemClock = null;

	private static synchronized SnmpSystemClock getSnmpSystemClock() {
		// Created lazily under the class lock, so the first caller of any static method fixes the
		// initial start time.
		if (c_SnmpSystemClock == null) { c_SnmpSystemClock = new SnmpSystemClock(); }
		return c_SnmpSystemClock;
	}

	// instance members
	private Date startTime;	// startup time

	private SnmpSystemClock() {
		setStartupTime();
	}

	/* package */ synchronized void
	setStartupTime() {
		// Resetting restarts SysUpTime from zero.
		startTime = new Date();
	}

	private Date
	getStartupTime() { return startTime; }


	/**
	 * setStartTime sets the startime for use by getSysUpTime()
	 * method to translate SnmpSystemClock time into SysUpTime.
	 */
	/* package */ static void
	setStartTime() {
		getSnmpSystemClock().setStartupTime();
	}

	/**
	 * getStartTime returns the start up time for the System Service.
	 */
	public static Date
	getStartTime() { return getSnmpSystemClock().getStartupTime(); }


	/**
	 * getSysUpTime returns SNMP SysUpTime in 10mSec increment units,
	 * measured from the start time.
	 */
	public static long
	getSysUpTime() {
		Date now = new Date();
		long currentLongTime = now.getTime();
		getSnmpSystemClock();
		// Date.getTime() is in milliseconds, so dividing by 10 gives hundredths of a second,
		// truncated; 2,509 ms elapsed yields 250.
		return (currentLongTime - getStartTime().getTime()) / 10;
	}

}
