package com.qualelio.services.protocol.snmp.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote factory used to create trap profiles.
 */
interface RMISnmpTrapProfileFactory extends Remote {

	/**
	 * Creates a trap profile for the given port.
	 *
	 * @return	a RMISnmpTrapProfile to be used for outgoing trap
	 */
	public RMISnmpTrapProfile createSnmpTrapProfile(int iPort) throws RemoteException;

}
