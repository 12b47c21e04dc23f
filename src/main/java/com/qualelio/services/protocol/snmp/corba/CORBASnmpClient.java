package com.qualelio.services.protocol.snmp.corba;

import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.services.protocol.snmp.SnmpTrapProfileFactory;

import org.omg.CORBA.ORB;

/**
*
* CORBASnmpClient
*
*/
public class CORBASnmpClient {
	private static final String VCS_REV = "$Revision: 5 $";

	//
	// Instance data
	//
	private CSnmpTrapProfileFactory		m_factory;
	private CSnmpServiceProxy		m_service;

	//
	// Public functions
	//
	/**
	* CTOR
	*
	* @param	szFactoryIOR
	* @param	szServiceIOR
	*/
	public CORBASnmpClient(String szFactoryIOR, String szServiceIOR)
	{
		// Each client built with this constructor initializes its own ORB with no arguments and no
		// properties.
		this(szFactoryIOR, szServiceIOR, ORB.init(new String[0], null));
	}

	/**
	* CTOR
	*
	* @param	szFactoryIOR
	* @param	szServiceIOR
	* @param	orb
	*/
	public CORBASnmpClient(String szFactoryIOR, String szServiceIOR, ORB orb)
	{
		m_factory = new CSnmpTrapProfileFactory(szFactoryIOR, orb);
		// The service proxy is given the factory, so the factory must be created first.
		m_service = new CSnmpServiceProxy(szServiceIOR, m_factory, orb);
	}

	/**
	* Gets a factory to create SnmpTrapProfile objects
	*
	* @return	SnmpTrapProfileFactory				Factory to create SnmpTrapProfile objects
	*/
	public SnmpTrapProfileFactory getSnmpTrapProfileFactory()
	{
		return(m_factory);
	}

	/**
	* Get access to the Snmp section of the service
	*
	* @return	SnmpService
	*/
	public SnmpService getSnmpService()
	{
		return(m_service);
	}

	/**
	* Get access to the system services
	*
	* @return	SnmpService
	*/
	public SnmpService getService()
	{
		// This returns the same proxy as getSnmpService().
		return(m_service);
	}
}

// End of File
