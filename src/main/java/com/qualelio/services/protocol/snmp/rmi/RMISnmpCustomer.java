package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpVarBind;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *	Remote RMI interface to the SNMP Customer.  For each SNMP Customer class
 * implementing the public interface, there will be a simple wrapper 
 * that implements this interface, and a Proxy for it as well.  These proxies
 * will allow the Customer (client or server) and the implementation to be on 
 *	different machines.
 */
interface RMISnmpCustomer extends Remote
{
	/** See description in SnmpCustomer.
	 */
	public void deliverSuccessfulOrder(int order, SnmpVarBind result) throws RemoteException;
	/** See description in SnmpCustomer.
		*/
	public void deliverFailedOrder(int order, int snmpErrorStatus) throws RemoteException;
}
