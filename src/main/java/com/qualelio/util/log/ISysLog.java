package com.qualelio.util.log;

/**
 * Levels rise with verbosity. In BaseLog, a message passes when its level is at or below the
 * current level.
 */
public interface ISysLog
{
	// even though these are in a range, not every level must be used.
	public static final int NUM_LEVELS = 6;
        /**
         * Same value as WARNING.
         */
        public static final int DEFAULT = 2;
        public static final int NONE = 0;
        public static final int ERROR = 1;
        public static final int WARNING = 2;
        public static final int INFO = 3;
        public static final int DEBUG = 4;
        public static final int TRACE = 5;

        /**
         * Sets the current logging level for messages - i.e. if the logging
         * level is set to ERROR, than only ERROR
         * messages will be shown.
         *
         * @param level   the level to set the log at
         * @throws IllegalArgumentException
         */
        public void setLevel(int level) throws IllegalArgumentException;

        /**
         * In BaseLog, takes a digit, initial letter or lower-case word, such as "3", "i" or
         * "info".
         */
        public void setLevel(String level) throws IllegalArgumentException;

	/** returns the logging level as set by the user */
	public int getLevel ();

	/** get whether a particular level is to be logged - mostly used
	 * to bypass the un-needed processing when the log level insn't correct<p>
	 * It is the developers responsibility to make sure that the conditions are
	 * met before going to the logger.
	 */
	public boolean loggingLevel (int iLevel);

	/**
	 * Logs the message at the given level
	 */
	public void log (int iLevel, Object o);

        public void error(Object o);

        public void warning(Object o);

        public void info(Object o);

        public void debug(Object o);

        public void trace(Object o);

        public void printStackTrace(Exception e);

        public void printStackTrace(Error e);
}
