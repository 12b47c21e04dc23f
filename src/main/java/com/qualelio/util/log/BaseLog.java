package com.qualelio.util.log;

import com.qualelio.util.BrowserHelper;

import java.io.PrintStream;
import java.util.Date;
import java.util.Hashtable;

/**
 * A base log provides all the functionality for a log except the ability
 * to actually log to some storage medium for later viewing.
 */

public abstract class BaseLog implements ISysLog {
    /**
     * Indexed by the ISysLog level constants 0 to 5.
     */
    protected static String[] c_levelStrings = new String[6];
    protected int m_iOptions;
    protected int m_level;
    protected PrintStream m_printStream;
    protected Hashtable hTable;

    static {
        c_levelStrings[0] = "NONE";
        c_levelStrings[1] = "ERROR";
        c_levelStrings[2] = "WARNING";
        c_levelStrings[3] = "INFO";
        c_levelStrings[4] = "DEBUG";
        c_levelStrings[5] = "TRACE";
    }
    protected static long c_timeCounter = 0L;
    protected static Date c_date = new Date();

    public BaseLog() {
        m_iOptions = 0;
        m_level = DEFAULT;
        m_printStream = System.out;
        String[] number = {"0", "1", "2", "3", "4", "5"};
        String[] letter = {"n", "e", "w", "i", "d", "t"};
        String[] word = {"none", "error", "warn", "info", "debug", "trace"};
        // Each level can be named by its digit, its initial letter or its word, which gives 18
        // case-sensitive keys.
        hTable = new java.util.Hashtable<String, Integer>(24);
        for (int i = 0; i < 6; i++) {
            Integer ii = new Integer(i);
            hTable.put(number[i], ii);
            hTable.put(letter[i], ii);
            hTable.put(word[i], ii);
        }

        // if we are running in a browser, don't turn
        // on logging until explicitly turned on
        if (!BrowserHelper.runningInBrowser()) {
            // check for logging property
            String prop = System.getProperty("outback.trace");
            if (prop != null) {
                try {
                    // An unknown name makes get() return null. The NullPointerException from
                    // intValue() is caught, and the level stays at DEFAULT.
                    m_level = ((Integer)(hTable.get(prop))).intValue();
                    System.out.println("Trace level set to " + c_levelStrings[m_level]);
                } catch (Exception e) {
                    System.out.println("Invalid trace level '" + prop + "' - Setting to default (WARNING)");
                }
            }
        }
    }

    /**
     * sets the trace level for the logger. The method uses the parameters
     * defined by this interface. Higher levels (from NONE to TRACE)
     * indicate more trace information - and should be used during
     * development only...except if you like using up lots of CPU
     * cycles.
     */
    public final synchronized void setLevel(int level)
            throws IllegalArgumentException {
        // This goes through SysInfo.getLog(), which may be a different log from this one.
        SysInfo.getLog().trace("setLevel(level): level = " + level);

        // Accepts only 0 to NUM_LEVELS - 1.
        if (level < 0 || level > NUM_LEVELS - 1) {
            throw new IllegalArgumentException();
        } else {
            m_level = level;
            // Logged at NONE (0), so it passes any level of 0 or above.
            SysInfo.getLog().log(ISysLog.NONE, "SysInfo Log level set to "
                    + c_levelStrings[m_level]);
        }
    }

    public final synchronized void setLevel(String level)
            throws IllegalArgumentException {
        if (!hTable.containsKey(level)) {
            throw new IllegalArgumentException();
        }
        setLevel(((Integer)hTable.get(level)).intValue());
    }

    /**
     * returns if logging at a given level is valid
     */
    public final synchronized boolean loggingLevel(int iLevel) {
        // Lower numbers are more severe. At WARNING (2), ERROR (1) passes and INFO (3) does not.
        return iLevel <= m_level;
    }

    /** returns the log level as set by the user. */
    public final synchronized int getLevel() {
        return m_level;
    }

    public final void error(Object o) {
        log(ERROR, o);
    }

    public final void warning(Object o) {
        log(WARNING, o);
    }

    public final void debug(Object o) {
        log(DEBUG, o);
    }

    public final void info(Object o) {
        log(INFO, o);
    }

    public final void trace(Object o) {
        log(TRACE, o);
    }

    public abstract void printStackTrace(Error e);

    public abstract void printStackTrace(Exception e);

    public abstract void log(int level, Object o);
}
