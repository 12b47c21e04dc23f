package com.qualelio.util.concurrency;

import com.qualelio.util.ds.Queue;
import com.qualelio.util.log.SysInfo;

import java.util.Enumeration;
import java.util.Hashtable;

/** Named pools of worker threads. A job handed to a pool runs on one of its
 * threads, in the order given; a pool of no threads runs the job at once in
 * the caller. Released threads are started again by the pool's next job. */
public class ThreadResource
{
	private static final Hashtable c_pools = new Hashtable();
	private static final Object STOP = new Object();

	private ThreadResource() {}

	public static synchronized void allocatePool(String pool, int nThreads, int priority)
	{
		if (!c_pools.containsKey(pool))
			c_pools.put(pool, new Pool(pool, nThreads, priority));
	}

	public static void allocateResource(String pool, Runnable job)
	{
		Pool p;
		synchronized (ThreadResource.class)
		{
			p = (Pool) c_pools.get(pool);
		}
		if (p == null || p.m_iThreads == 0)
			job.run();
		else
			p.add(job);
	}

	public static synchronized void releaseAllThreads()
	{
		for (Enumeration e = c_pools.elements(); e.hasMoreElements();)
			((Pool) e.nextElement()).release();
	}

	private static class Pool implements Runnable
	{
		final String m_szName;
		final int m_iThreads;
		final int m_iPriority;
		final Queue m_jobs = new Queue(50, 50);
		boolean m_bRunning = false;

		Pool(String name, int nThreads, int priority)
		{
			m_szName = name;
			m_iThreads = nThreads;
			m_iPriority = priority;
		}

		synchronized void add(Runnable job)
		{
			if (!m_bRunning)
			{
				for (int i = 0; i < m_iThreads; i++)
				{
					Thread t = new Thread(this, m_szName + "-" + i);
					t.setPriority(m_iPriority);
					t.start();
				}
				m_bRunning = true;
			}
			m_jobs.insert(job);
		}

		synchronized void release()
		{
			if (m_bRunning)
				for (int i = 0; i < m_iThreads; i++)
					m_jobs.insert(STOP);
			m_bRunning = false;
		}

		public void run()
		{
			Object job;
			while ((job = m_jobs.remove()) != STOP)
			{
				try
				{
					((Runnable) job).run();
				}
				catch (RuntimeException e)
				{
					SysInfo.getLog().printStackTrace(e);
				}
			}
		}
	}
}
