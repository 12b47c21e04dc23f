package com.qualelio.util.ds;

import com.qualelio.util.Assert;

/** A simple queue. <p>

 * 
 * This simple queue provides automatically resizing, as well as thread
 * safety.<p>
 * 
 * Methods that make multiple calls to internal methods require the caller
 * synchronize on the queue when making multiple calls.<p>
 */
public class Queue
{
	/** A collection of being-queued elements. */
	protected Object[] m_elements;
	
	/** The current maximum capacity of the queue. */
	protected int m_iCapacity;
	
	/** How much, in terms of Objects, how much to increase the capacity by
	 * when expanding. */
	protected int m_iExpansion;

	/** Array entry pointer to the head (i.e. next element to be removed) of
	 * the queue. */
	protected int m_iHead;
	
	/** Array entry pointer to the tail (i.e. next element to be added) of the
	 * queue. */
	protected int m_iTail;
	
	/** Creates a new DS.Queue.
	 * @param capacity the initial maximum capacity of this queue - the
	 *  queue will grow from here.
	 * @param expandsize the amount to expand the queue capacity by
	 *  when at the current capacity.
	*/
	public Queue(int capacity, int expandsize)
	{
	    Assert.notFalse(capacity > 0);
	    Assert.notFalse(expandsize > 0);
	    
	    m_elements = new Object[capacity];
	    m_iHead = 0;
	    m_iTail = 0;
	    m_iCapacity = capacity;
	    m_iExpansion = expandsize;
        }
	
	/** Adds the given element to the end of the queue.
	 * <br><b>PRECONDITION:</b> <code>element != null</code>
	 * <br><b>POSTCONDITION:</b> <code>insert() == element</code>
	 * @param element the element to be added
	 */
	public synchronized Object insert(Object element)
	{
	    // After storing, a tail that catches up with head means the array is full. expand() runs
	    // at once, so head == tail only ever means empty. For example, capacity 3 and expansion 2:
	    // the third insert wraps tail to 0, and expand gives length 5 with head 0 and tail 3.
	    m_elements[m_iTail] = element;
	    m_iTail++;
	    m_iTail %= m_iCapacity;
	    if(m_iHead == m_iTail)
	    {
		expand();
            }
            // Wakes one thread blocked in remove(), peek() or removeAll().
            notify();
            return element;
        }

	public synchronized void insertFront(Object element)
	{
	    m_iHead--;
	    // Adding capacity before the modulo keeps the index non-negative: head 0 with capacity 100
	    // becomes -1 + 100 = 99.
	    m_iHead += m_iCapacity;
	    m_iHead %= m_iCapacity;
	    m_elements[m_iHead] = element;
	    if(m_iHead == m_iTail)
	    {
		expand();
            }
            notify();
        }

	/** Removes the head element from the list and returns it, waiting
	 * until an element is available.
	 * @return the element removed from the queue
	 */
	public synchronized Object remove()
	{
		// wait for an element to appear
		while(m_iHead == m_iTail)

		{
		    // Interrupts are swallowed and the loop keeps waiting, so only an insert ends the
		    // wait.
		    try
		    {
			wait();
                    }
		    catch (InterruptedException ie)
		    {}
                }

		// remove the next element
		Object result = m_elements[m_iHead];
		// Clears the slot so the queue holds no reference to a removed element.
		m_elements[m_iHead] = null;
		m_iHead++;
		m_iHead%= m_iCapacity;
		// return the result
		return result;
        }

	/** Gets the head element from the list but does not remove it,
	 * waiting until an element is available.
	 * @return the element from the queue head
	 */
	public synchronized Object peek()
	{
	    while (m_iHead == m_iTail)
	    {
		try
		{
		    wait();
                }
		catch(InterruptedException ie)
		{}
            }
				
	    return m_elements[m_iHead];
        }

	/** Clears the list of elements. */
	public synchronized void clear()
	{
	    // Capacity gained by expand() is kept. Waiting threads are not woken.
	    m_elements = new Object[m_iCapacity];
	    m_iHead = 0;
	    m_iTail = 0;
        }

	/** clears this queue, and returns all elements in it.
	 */
	public synchronized Object[] removeAll()
	{
	    // wait for an element to appear
	    while(m_iHead == m_iTail)
	    {
		try
		{
		    wait();
                }
		catch (InterruptedException ie)
		{}
            }
				
	    // remove the result
	    Object[] results;
	    if(m_iHead < m_iTail)
	    {
		results = new Object[m_iTail - m_iHead];
		System.arraycopy(m_elements, m_iHead, results, 0, m_iTail - m_iHead);
            }
	    else
	    {
		// Wrapped case: capacity 5, head 3 and tail 1 give 5 - 3 + 1 = 3 elements, from slots 3, 4
		// and 0.
		results = new Object[m_iCapacity - m_iHead + m_iTail];
		System.arraycopy(m_elements, m_iHead, results, 0, m_iCapacity - m_iHead);
		System.arraycopy(m_elements, 0, results, m_iCapacity - m_iHead, m_iTail);
            }
            
	    // rebuild the array
	    m_elements = new Object[m_iCapacity];
	    m_iHead = 0;
	    m_iTail = 0;
				
	    return results;
        }

	/** Returns the number of items contained within this queue's data
	 * structure.
	 */
	public synchronized int size()
	{
	    // if head < tail, then tail - head is the size
	    if (m_iHead < m_iTail)
	    {
		return m_iTail - m_iHead;
            }
	    else
	    {
		// if head > tail, then capacity - head + tail is size
		if (m_iHead > m_iTail)
		{
		    // head == tail is left to the final branch as empty, since a full state never lasts
		    // past insert.
		    return (m_iCapacity - m_iHead) + m_iTail;
                }
		else
		{
		    // if head = tail, then queue is empty
		    return 0;
                }
            }
        }
	
	/** Returns the current capacity (the static maximum size of elements that
	 * can presently be stored in this data strcuture) of this queue's data
	 * structure.
	 */
	public synchronized int capacity()
	{
		return m_iCapacity;
        }

	/** Expand the queue size.
	 * <br><b>PRECONDITION:</b> <code>head == tail</code>

	 * <br><b>POSTCONDITION:</b> <code>head == 0 and
	 * capacity == old[capacity + expandsize]</code>
	 */
	protected void expand()
	{
	    // Called only while full, with head == tail. Copies head..end first and then 0..head, so
	    // the oldest element lands at index 0 and tail becomes the old capacity.
	    Object[] bigger = new Object[m_iCapacity + m_iExpansion];
	    System.arraycopy(m_elements, m_iHead, bigger, 0, m_iCapacity - m_iHead);
	    System.arraycopy(m_elements, 0, bigger, m_iCapacity - m_iHead, m_iHead);
	    m_elements = bigger;
	    m_iHead = 0;
	    m_iTail = m_iCapacity;
	    m_iCapacity += m_iExpansion;
        }
}
