package com.qualelio.services.protocol.snmp;

import java.util.Hashtable;

/** A customer of the tests: keeps what each order number delivered, a
 * value or an error status, and waits for the orders it expects. */
public class Orders implements SnmpCustomer
{
	public static final String AGENT = "127.0.0.1";
	/** 2 s timeout (the library counts seconds), one retry */
	public static final SnmpOrderInfo INFO = new SnmpOrderInfo(2, 1, 0L);

	public final Hashtable values = new Hashtable();
	public final Hashtable errors = new Hashtable();

	public synchronized void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		values.put(new Integer(iOrderNum), vb);
		notifyAll();
	}

	public synchronized void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		errors.put(new Integer(iOrderNum), new Integer(iErrorStatus));
		notifyAll();
	}

	/** Waits until n orders have come back, at most 10 s. */
	public synchronized Orders await(int n) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (values.size() + errors.size() < n && System.currentTimeMillis() < end)
			wait(100);
		return this;
	}

	public SnmpVarBind value(int iOrderNum)
	{
		return (SnmpVarBind) values.get(new Integer(iOrderNum));
	}

	public Integer error(int iOrderNum)
	{
		return (Integer) errors.get(new Integer(iOrderNum));
	}
}
