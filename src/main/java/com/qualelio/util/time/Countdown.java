/*
 * Runs a polling timer service. Callers queue a deadline with a target and a token, and the thread
 * running run() wakes after each 500 ms sleep. On each pass it calls countdownTrigger for every
 * deadline that has passed and keeps the rest for later passes. countdown only inserts into the
 * synchronized queue, while the pending list is read and replaced only inside run. Each entry is a
 * Pair of an absolute millisecond time and a Pair of target and token.
 */
package com.qualelio.util.time;

import com.qualelio.util.ds.Pair;
import com.qualelio.util.ds.Queue;
import com.qualelio.util.log.ISysLog;
import com.qualelio.util.log.SysInfo;

public class Countdown implements Runnable
{
	protected static final int DEFAULT_SLEEP_TIME = 500;
	protected Queue m_incoming;
	protected Object [] m_objsManaging;
	protected boolean m_bRunning;
	protected String m_szName;

	public Countdown()
	{
		this("Unknown");
        }

	public Countdown( String szName )
	{
                m_szName = szName;
		// The queue starts with room for 100 waiting requests and grows by 50 each time it fills.
		m_incoming = new Queue(100, 50);
                m_objsManaging = new Object[0];
        }

	public void countdown(ICountdownNotification target,
		Object token, long countdownTime)
	{	
		// The deadline is absolute: a countdownTime of 2000 at time T fires on the first pass
		// after T + 2000, so it can be up to one sleep period late.
		m_incoming.insert(new Pair(new Long(System.currentTimeMillis() + countdownTime),
                        new Pair(target, token)));
        }

	public void shutdown()
	{
		// The loop reads this flag only between passes, so run exits after the current sleep ends.
		m_bRunning = false;
        }

	public void run()
	{		
                if (SysInfo.getLog().loggingLevel(ISysLog.DEBUG)) {
                        SysInfo.getLog().trace("Countdown.run(): thread is starting");
                }

		// Because the flag is set here, a shutdown call made before run starts is overwritten and
		// the loop still runs.
		m_bRunning = true;

		while (m_bRunning)
                {
                    try
                    {
                        int iNumProcessed = 0;
                        Object [] objsIncoming;

                        // removeAll blocks while the queue is empty, so it is called only after
                        // size reports entries.
                        if(m_incoming.size() > 0)
                        {
                            objsIncoming = m_incoming.removeAll();
                        }
                        else
                        {
                            objsIncoming = new Object[0];
                        }
                        // The array is sized for the case where nothing fires; iNumProcessed
                        // counts the entries that are kept.
                        Object [] objsProcessed = new Object[objsIncoming.length + m_objsManaging.length];
                        long lCurrentTime = System.currentTimeMillis();
                        Pair bundle;
                        for (int i = 0; i < objsIncoming.length; i++)
                        {
                            // An entry fires only when its deadline is strictly earlier than this
                            // pass's time. The callback runs on this thread, so a slow target
                            // delays every other countdown.
                            if((Long)((Pair)objsIncoming[i]).first < lCurrentTime )
                            {
                                bundle = (Pair)((Pair)objsIncoming[i]).second;
                                ((ICountdownNotification)bundle.first).countdownTrigger(bundle.second);
                            }
                            else
                            {
                                // must take care of me
                                objsProcessed[iNumProcessed++] = objsIncoming[i];
                            }
                        }
                        for (int j = 0; j < m_objsManaging.length; j++)
                        {
                            if((Long)((Pair)m_objsManaging[j]).first < lCurrentTime )
                            {
                                bundle = (Pair)((Pair)m_objsManaging[j]).second;
                                ((ICountdownNotification)bundle.first).countdownTrigger(bundle.second);
                            }
                            else
                            {
                                // I must take care of me
                                objsProcessed[iNumProcessed++] = m_objsManaging[j];
                            }
                        }

                        // keep only the countdowns that are still pending
                        m_objsManaging = new Object[iNumProcessed];
                        System.arraycopy(objsProcessed,0,m_objsManaging,0,iNumProcessed);
                        try
                        {
                            Thread.currentThread().sleep(DEFAULT_SLEEP_TIME);
                        }
                        catch (InterruptedException ie)
                        {
                        }
                        	
                    }
                    catch(OutOfMemoryError oome)
                    {
                        System.gc();
                        System.runFinalization();
                    }
                }

                if (SysInfo.getLog().loggingLevel(ISysLog.DEBUG)) {
                        SysInfo.getLog()
				.trace("Countdown.run(): countdown service thread for " + m_szName + " is exiting");
                }
        }
}
