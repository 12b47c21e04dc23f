/*
 * Adapts a local SnmpTrapProfile to the CORBA servant interface so remote clients can edit the
 * trap filter it holds. Each remote operation forwards to the wrapped profile, converting between
 * the IDL and Java forms along the way: address strings become InetAddress, ints are boxed to
 * Integer and unboxed again for lists, and Java exceptions become CORBA exceptions. Instances are
 * created and connected to the ORB by SnmpTrapProfileFactoryImpl, and destroy undoes both steps.
 */
package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.NoSuchElement;
import OcsSNMPv1._SnmpTrapProfileImplBase;

import com.qualelio.services.protocol.snmp.SnmpTrapProfile;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

class JSnmpTrapProfileProxy extends _SnmpTrapProfileImplBase
{
	private static final String VCS_REV = "$Revision: 4 $";

	/**
	 * Every accessor delegates to this profile, which holds the agent addresses, enterprise OIDs
	 * and trap types.
	 */
	private SnmpTrapProfile m_profile;

	private ORB m_orb;

	/**
	 * Owning factory, kept so destroy can drop this proxy from the factory's lookup tables.
	 */
	private SnmpTrapProfileFactoryImpl m_factory;

	public JSnmpTrapProfileProxy( SnmpTrapProfile profile, ORB orb, SnmpTrapProfileFactoryImpl factory )
	{
		m_profile = profile;
		m_orb = orb;
		m_factory = factory;
	}

	public int getPort()
	{
		return m_profile.getPort();
	}

	public boolean addAgentAddress( String address )
	{
		try
		{
			// InetAddress.getByName accepts a host name or an address literal; a string that
			// cannot be resolved reaches the remote caller as the standard BAD_PARAM system
			// exception, since UnknownHostException is not part of the IDL signature.
			return m_profile.addAgentAddress( InetAddress.getByName( address ) );
		}
		catch ( UnknownHostException uhe )
		{
			throw new BAD_PARAM();
		}
	}

	public boolean removeAgentAddress( String address ) throws NoSuchElement
	{
		try
		{
			return m_profile.removeAgentAddress( InetAddress.getByName( address ) );
		}
		catch ( UnknownHostException uhe )
		{
			throw new BAD_PARAM();
		}
		catch ( NoSuchElementException nse )
		{
			// The profile signals an absent address with java.util.NoSuchElementException, which
			// is mapped to the NoSuchElement exception declared on this operation.
			throw new NoSuchElement();
		}
	}

	public String[] listAgentAddresses()
	{
		return m_profile.listAgentsIPAddress();
	}

	public boolean addEnterpriseOID( String oid )
	{
		return m_profile.addEnterpriseOID( oid );
	}

	public boolean removeEnterpriseOID( String oid ) throws NoSuchElement
	{
		try
		{
			return m_profile.removeEnterpriseOID( oid );
		}
		catch ( NoSuchElementException nse )
		{
			throw new NoSuchElement();
		}
	}

	public String[] listEnterpriseOIDs()
	{
		return m_profile.listEnterpriseOIDs();
	}

	public boolean addGenericTrapType( int type )
	{
		// The local profile stores trap types as Integer objects, so the IDL int is boxed here and
		// unboxed again in the list methods.
		return m_profile.addGenericTrapType( new Integer( type ) );
	}

	public boolean removeGenericTrapType( int type ) throws NoSuchElement
	{
		try
		{
			return m_profile.removeGenericTrapType( new Integer( type ) );
		}
		catch ( NoSuchElementException nse )
		{
			throw new NoSuchElement();
		}
	}

	public int[] listGenericTrapTypes()
	{
		// Copies the Integer array element by element into an int array of the same length and
		// order, for the IDL sequence; an empty profile list gives an empty array.
		Integer[] igrs = m_profile.listGenericTrapTypes();
		int[] ints = new int[igrs.length];
		for ( int i = 0;i < igrs.length;i ++ )
			ints[i] = igrs[i].intValue();
		return ints;
	}

	public boolean addSpecificTrapType( int type )
	{
		return m_profile.addSpecificTrapType( new Integer( type ) );
	}

	public boolean removeSpecificTrapType( int type ) throws NoSuchElement
	{
		try
		{
			return m_profile.removeSpecificTrapType( new Integer( type ) );
		}
		catch ( NoSuchElementException nse )
		{
			throw new NoSuchElement();
		}
	}

	public int[] listSpecificTrapTypes()
	{
		Integer[] igrs = m_profile.listSpecificTrapTypes();
		int[] ints = new int[igrs.length];
		for ( int i = 0;i < igrs.length;i ++ )
			ints[i] = igrs[i].intValue();
		return ints;
	}

	public void destroy()
	{
		// Disconnecting first stops the ORB from dispatching further calls to this servant; remove
		// then deletes both factory table entries so lookups no longer find it.
		m_orb.disconnect( this );
		m_factory.remove( this );
	}
}
