package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpSecurityManager;
import com.qualelio.services.protocol.snmp.SnmpSecurityModel;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 *	class RMISnmpSecurityManagerImpl:  Server-side wrapper around a public
 *		SnmpSecurityManager implementation.  This class is responsible for passing along
 *		all the method calls from the RMI interface to the real
 *		SnmpSecurityManager through the public interface.  It maintains just one instance variable, to the
 *		real SnmpSecurityManager implementation that is passed in on construction.
 *	<p> Note that there is no need to expose this class to the user,
 *		so the class declaration is not public.
 */
class RMISnmpSecurityManagerImpl extends UnicastRemoteObject
	implements RMISnmpSecurityManager
{
	private SnmpSecurityManager m_localMgr = null;	// real public interface

	RMISnmpSecurityManagerImpl(SnmpSecurityManager localMgr) throws RemoteException 
	{
		// Exports this object for remote calls on an anonymous port. A RemoteException here means
		// the export failed and no wrapper exists.
		super();
		// The manager is stored unchecked; a null one surfaces as a NullPointerException on the
		// first remote call.
		m_localMgr = localMgr;
	}

	/**
	 *	SnmpSecurityManager.registerSecurityModel():
	 *  Call through to the real SnmpSecurityManager. 
	 */
	public boolean registerSecurityModel(SnmpSecurityModel secModel)
	{
		// The boolean from the real manager is passed back to the remote caller unchanged.
		return m_localMgr.registerSecurityModel(secModel);
	}

	/**
	 *	SnmpSecurityManager.unregisterSecurityModel(SnmpSecurityModel):
	 *  Call through to the real SnmpSecurityManager. 
	 */
	public boolean unregisterSecurityModel(SnmpSecurityModel secModel)
	{
		return m_localMgr.unregisterSecurityModel(secModel);
	}

	/**
	 *	SnmpSecurityManager.unregisterSecurityModel(int):
	 *  Call through to the real SnmpSecurityManager. 
	 */
	public boolean unregisterSecurityModel(int secModelID)
	{
		return m_localMgr.unregisterSecurityModel(secModelID);
	}
}
