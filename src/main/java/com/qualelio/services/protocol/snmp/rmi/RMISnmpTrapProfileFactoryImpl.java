package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;
import com.qualelio.services.protocol.snmp.SnmpTrapProfileFactory;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * The Java RMI version of the SnmpTrapProfileFactory.
 *
 * This implementation wraps the local SnmpTrapProfileFactory to prepare
 * it to be exported over a RMI services.
 */
class RMISnmpTrapProfileFactoryImpl
	extends UnicastRemoteObject
	implements RMISnmpTrapProfileFactory {

	/**
	 * The inner Factory class to the current proxy
	 */
	SnmpTrapProfileFactory m_factory = null;

	/**
	 * Maps a profile hash id to its local profile.
     */
	Hashtable m_localProfiles = null;

	/**
	 * Maps a local profile to its exported remote wrapper.
     */
	Hashtable m_remoteProfiles = null;

	/**
	 * We need to use an authoritative session factory in order to map
	 * between local sessions and remote proxies.
	 */
	RMISnmpAuthoritativeSessionFactoryImpl m_sessionFactory = null;


	/**
	 * Creates the factory using the given session factory to map
	 * between local and remote sessions.
	 */
	RMISnmpTrapProfileFactoryImpl(RMISnmpAuthoritativeSessionFactoryImpl sessionFactory)
		throws RemoteException {

		// Here, we get the local trap profile factory directly.
		m_factory = SnmpLocalInterfaces.getTrapProfileFactory();
		m_sessionFactory = sessionFactory;
		m_localProfiles = new Hashtable();
		m_remoteProfiles = new Hashtable();

	}


	/**
	 * Creates a local profile and exports a remote wrapper for it.
	 */
	public RMISnmpTrapProfile createSnmpTrapProfile(int iPort) throws RemoteException {

		SnmpTrapProfile localProfile = m_factory.createSnmpTrapProfile(iPort);

		// Save profile
		Object localProfileId = new Integer(localProfile.hashCode());
		m_localProfiles.put(localProfileId, localProfile);

        // Export object
        RMISnmpTrapProfileImpl profileProxy = new RMISnmpTrapProfileImpl(localProfile, m_sessionFactory);
		UnicastRemoteObject.exportObject(profileProxy, 0);

		m_remoteProfiles.put(localProfile, profileProxy);
        return profileProxy;
	}

    /**
     * Finds the local profile behind a profile proxy, using the hash id
     * reported by the remote profile. Returns null if the remote call fails.
     */
    protected SnmpTrapProfile getLocalProfile(RMISnmpTrapProfileProxy proxy) {

		try {
	    	Object key = new Integer(proxy.getRemoteProfile().getHashId());
			return (SnmpTrapProfile) m_localProfiles.get(key);

		} catch (RemoteException re) {
			return null;
		}

    }

    /**
     * Finds the exported remote wrapper of a local profile.
     */
    protected RMISnmpTrapProfileImpl getRemoteProfile(SnmpTrapProfile localProfile) {

		return (RMISnmpTrapProfileImpl) m_remoteProfiles.get(localProfile);
    }

}
