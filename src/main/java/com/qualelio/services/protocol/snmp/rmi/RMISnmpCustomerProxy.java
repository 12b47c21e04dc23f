package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpCustomer;
import com.qualelio.services.protocol.snmp.SnmpVarBind;
import com.qualelio.util.Assert;
import com.qualelio.util.log.SysInfo;

import java.rmi.RemoteException;

/**
 *	class RMISnmpCustomerProxy:  Client-side interface to the
 *		remote Customer object. This is an implementation of SnmpCustomer.  The advantage
 *		of this is that the access to the remote interface is modeled to be the same as 
 *		access to the local interface that the server deals with.
 *	<p>Remote failures are logged as warnings and not passed on.
 */
class RMISnmpCustomerProxy implements SnmpCustomer
{
	private RMISnmpCustomer					m_realCustomer = null;	// remote interface object

	RMISnmpCustomerProxy(RMISnmpCustomer realCustomer)
	{
		Assert.notNull(realCustomer, "realCustomer");
		m_realCustomer = realCustomer;
	}

	/**
	 *	SnmpCustomer.deliverSuccessfulOrder():
	 *  Call through to the real interface. 
	 */
	public void deliverSuccessfulOrder(int order, SnmpVarBind result)
	{

		// A failed delivery is only logged as a warning with its message, not its stack trace. The
		// caller carries on, and the order is not delivered again.
		try {
			m_realCustomer.deliverSuccessfulOrder(order, result);
		}

		catch(RemoteException re)
		{
			SysInfo.getLog().warning("deliverSuccessfulOrder(): RemoteException: "+re.getMessage());
		}

	}
	/**
	 *	SnmpCustomer.deliverFailedOrder():
	 *  Call through to the real interface. 
	 */
	public void deliverFailedOrder(int order, int snmpErrorStatus)
	{

		// Same handling as for a successful order: the RemoteException stops here and the caller
		// never sees it.
		try {
			m_realCustomer.deliverFailedOrder(order, snmpErrorStatus);
		}

		catch(RemoteException re)
		{
			SysInfo.getLog().warning("deliverFailedOrder(): RemoteException: "+re.getMessage());
		}
	}

}
