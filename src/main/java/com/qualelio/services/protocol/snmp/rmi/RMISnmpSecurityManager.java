package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpSecurityModel;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *	Remote RMI interface to the SnmpSecurityManager.  For each SnmpSecurityManager
 *		implementation, there will be a simple wrapper
 *		that implements this interface, and a proxy for it as well.  These proxies
 *		will allow the client and the implementation to be on different machines.
 */
interface RMISnmpSecurityManager extends Remote
{
	/** See description in SnmpSecurityManager.
		*/
	public boolean registerSecurityModel(SnmpSecurityModel secModel) throws RemoteException;
	/** See description in SnmpSecurityManager.
		*/
	public boolean unregisterSecurityModel(SnmpSecurityModel secModel) throws RemoteException;
	/** See description in SnmpSecurityManager.
		*/
	public boolean unregisterSecurityModel(int secModelID) throws RemoteException;
}
