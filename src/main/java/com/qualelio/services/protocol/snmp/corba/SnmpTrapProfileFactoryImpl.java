/*
 * CORBA factory servant that creates trap profiles through the local profile factory. Each profile
 * is wrapped in a JSnmpTrapProfileProxy, connected to the ORB, and recorded in two tables so the
 * code can map between a local profile and its CORBA reference in either direction.
 */
package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.SnmpTrapProfile;
import OcsSNMPv1._SnmpTrapProfileFactoryImplBase;

import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpTrapProfileFactory;
import com.qualelio.util.corba.HashPlug;

import java.util.Hashtable;

import org.omg.CORBA.ORB;

class SnmpTrapProfileFactoryImpl extends _SnmpTrapProfileFactoryImplBase
{
	private ORB m_orb;

	private SnmpTrapProfileFactory m_factory;

	/**
	 * Local profile to its proxy, used by lookup(local profile).
	 */
	private Hashtable m_tableCProfiles = new Hashtable();

	/**
	 * HashPlug built from the ORB and a CORBA reference, mapped to the local profile.
	 */
	private Hashtable m_tableJProfiles = new Hashtable();

	public SnmpTrapProfileFactoryImpl( ORB orb )
	{
		m_orb = orb;

		m_factory = SnmpLocalInterfaces.getTrapProfileFactory();
	}

	public SnmpTrapProfile createProfile( int port )
	{
		com.qualelio.services.protocol.snmp.SnmpTrapProfile profile = m_factory.createSnmpTrapProfile( port );

		JSnmpTrapProfileProxy proxy = new JSnmpTrapProfileProxy( profile, m_orb, this );

		// Connecting before returning makes the reference usable by remote clients.
		m_orb.connect( proxy );

		m_tableCProfiles.put( profile, proxy );
		m_tableJProfiles.put( new HashPlug(m_orb, proxy), profile );

		return proxy;
	}

	SnmpTrapProfile lookup( com.qualelio.services.protocol.snmp.SnmpTrapProfile profile )
	{
		return (SnmpTrapProfile)m_tableCProfiles.get( profile );
	}

	com.qualelio.services.protocol.snmp.SnmpTrapProfile lookup( SnmpTrapProfile profile )
	{
		// A new HashPlug is built for each call, so the lookup finds an entry only when it equals
		// the plug stored by createProfile.
		return (com.qualelio.services.protocol.snmp.SnmpTrapProfile)m_tableJProfiles.get( new HashPlug( m_orb, profile ) );
	}

	void remove( SnmpTrapProfile profile )
	{
		// The removal from the J table returns the local profile, which is then the key for
		// removing the C table entry.
		m_tableCProfiles.remove( m_tableJProfiles.remove( new HashPlug( m_orb, profile ) ) );
	}
}
