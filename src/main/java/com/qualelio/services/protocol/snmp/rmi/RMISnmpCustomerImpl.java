package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpCustomer;
import com.qualelio.services.protocol.snmp.SnmpVarBind;
import com.qualelio.util.Assert;

/**
 *	class RMISnmpCustomerImpl:  Server-side wrapper around a public
 *		Customer implementation.  This class is responsible for passing along
 *		all the method calls from the RMI interface to the real
 *		Customer.  It maintains just one instance variable, to the
 *		real Customer implementation that is passed in on construction.
 *	<p> Note that there is no need to expose this class to the user,
 *		so the class declaration is not public.
 */
class RMISnmpCustomerImpl implements RMISnmpCustomer
{
	private SnmpCustomer	m_realCustomer = null;	// real public interface

	RMISnmpCustomerImpl(SnmpCustomer realCustomer)
	{
		// Null is rejected here, so the forwarding methods never need their own check.
		Assert.notNull(realCustomer, "realCustomer");
		m_realCustomer = realCustomer;
	}

	/**
	 *	SnmpCustomer.deliverSuccessfulOrder():
	 *  Call through to the real Customer. 
	 */
	public void deliverSuccessfulOrder(int order, SnmpVarBind result)
	{
		// Exceptions from the real customer are not caught here, so they reach the remote caller.
		m_realCustomer.deliverSuccessfulOrder(order, result);
	}
	/**
	 *	SnmpCustomer.deliverFailedOrder():
	 *  Call through to the real Customer. 
	 */
	public void deliverFailedOrder(int order, int snmpErrorStatus)
	{
		m_realCustomer.deliverFailedOrder(order, snmpErrorStatus);
	}

}
