package com.qualelio.services.protocol.snmp.corba;

import com.qualelio.services.protocol.snmp.SnmpCustomer;

import java.util.Hashtable;

import org.omg.CORBA.ORB;

/*
 * This class is a utility class that simply returns a unique proxy for all subsequent calls that presents
 * a SnmpCustomer interface.
 * @see com.qualelio.services.protocol.snmp.SnmpCustomer
 *
 */
 
class JSnmpCustomerProxyFactory {
	/** Repository version indicator */
	private static final String VCS_REV = "$Revision: 3 $";

/** Table containing the customers for which proxies have been created */

	private static Hashtable c_tableProxies = new Hashtable();

	
	
/** A private constructor so that no one occupies the namespace and should be
 *  not be instantiated 
 *
 */	
	private JSnmpCustomerProxyFactory() { }
	
/** Create a proxy for the SnmpCustomer passed into the function
 *
 * @param customer SnmpCustomer that will be proxied
 * @param orb ORB under which the activation is to proceed
 * @return A proxy that can be marshaled to a remote service for delivering orders
 */
 
	public static final synchronized JSnmpCustomerProxy createJSnmpCustomerProxy(SnmpCustomer customer, ORB orb) {
		/* Create the proxy, return it, and hold it so that no additional objects are created */
		JSnmpCustomerProxy proxy = (JSnmpCustomerProxy)c_tableProxies.get(customer);
		// There is one proxy per customer, keyed by equals/hashCode. A repeat call returns the
		// cached proxy and ignores its orb argument. A null customer throws NullPointerException
		// from Hashtable.
		if (proxy != null) {
			return proxy;
		}
		else {
			proxy = new JSnmpCustomerProxy(customer, orb);
			// The proxy is connected before caching. If connect throws, nothing is stored and the
			// next call retries.
			orb.connect(proxy);
			// Entries are never removed, so each customer and its proxy stay referenced for the
			// life of the class.
			c_tableProxies.put(customer, proxy);
			return proxy;
		}
	}
	
}
