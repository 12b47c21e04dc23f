/*
 * Writes log lines and stack traces to a replaceable PrintStream, filtering messages by the level
 * kept in BaseLog. Each log line holds the time, a counter shared by all instances, the thread
 * name and the message.
 */
package com.qualelio.util.log;

import java.io.PrintStream;

public class PrintStreamLog extends BaseLog
{
	public PrintStreamLog( PrintStream ps)
	{
		super();
		m_printStream = ps;
        }

	public PrintStreamLog()
	{
		this(System.out);
        }

	public final synchronized void setPrintStream(PrintStream ps)
	{
		m_printStream = ps;
        }

	public PrintStream getPrintStream()
	{
		return m_printStream;
        }

	public final synchronized void log(int level, Object o)
	{
                // A message passes only when its level is at most the current level; at WARNING
                // (2), an INFO (3) message is dropped.
                if (m_level < 0 || level > m_level)
                    return;

                String date;
                long lCounter;

            // date, counter, thread name, message
            synchronized (getClass()) {
                // The shared date and counter are static, so they are guarded by a lock on the
                // class object rather than on this instance.
                c_date.setTime(System.currentTimeMillis());
                date = c_date.toString();

                // this inc is synchronized by the above sync block
                lCounter = ++c_timeCounter;
            }

            // The message must be non-null, since toString is called on it.
            m_printStream.println(date + ", " + lCounter + ", "
                    + Thread.currentThread().getName() + ", " + o.toString());
        }

	private synchronized void printOutStackTrace(Throwable t)
	{
		String date;
                synchronized(getClass()) {
                    c_date.setTime(System.currentTimeMillis());
                    date = c_date.toString();
                }

		m_printStream.println ("*** " + date);
		t.printStackTrace (m_printStream);
        }

        public final synchronized void printStackTrace( Exception e )
        {
                printOutStackTrace(e);
        }

        public final synchronized void printStackTrace( Error e )
        {
                printOutStackTrace(e);
	}
}
