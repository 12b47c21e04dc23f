package com.qualelio.services.protocol.snmp.corba;

import com.qualelio.services.protocol.snmp.SnmpTrapListener;

import java.util.Hashtable;

import org.omg.CORBA.ORB;

/*
 * This class is a utility class that simply returns a unique proxy for all subsequent calls that presents
 * a SnmpTrapListener interface.
 * @see com.qualelio.services.protocol.snmp.SnmpTrapListener
 *
 */
 
class JSnmpTrapListenerProxyFactory {
	/** Repository version indicator */
	private static final String VCS_REV = "$Revision: 3 $";

/** Table containing the listeners for which proxies have been created */

	private static Hashtable c_tableProxies = new Hashtable();

	
	
/** A private constructor so that no one occupies the namespace and should be
 *  not be instantiated 
 *
 */	
	private JSnmpTrapListenerProxyFactory() { }
	
/** Create a proxy for the SnmpTrapListener passed into the function
 *
 * @param listener SnmpTrapListener that will be proxied
 * @param orb ORB under which the activation is to proceed
 * @return A proxy that can be marshaled to a remote service for delivering trap events
 */
 
	public static final synchronized JSnmpTrapListenerProxy createJSnmpTrapListenerProxy(SnmpTrapListener listener, ORB orb) {
		/* Create the proxy, return it, and hold it so that no additional objects are created */
		JSnmpTrapListenerProxy proxy = (JSnmpTrapListenerProxy)c_tableProxies.get(listener);
		// There is one proxy per listener, keyed by equals/hashCode. A repeat call returns the
		// cached proxy and ignores its orb argument. A null listener throws NullPointerException
		// from Hashtable.
		if (proxy != null) {
			return proxy;
		}
		else {
			proxy = new JSnmpTrapListenerProxy(listener, orb);
			// The proxy is connected before caching. If connect throws, nothing is stored and the
			// next call retries.
			orb.connect(proxy);
			// Entries are never removed, so each listener and its proxy stay referenced for the
			// life of the class.
			c_tableProxies.put(listener, proxy);
			return proxy;
		}
	}
	
}
