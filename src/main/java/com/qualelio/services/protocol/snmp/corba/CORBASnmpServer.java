package com.qualelio.services.protocol.snmp.corba;

import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpService;

import java.net.SocketException;

import org.omg.CORBA.ORB;

/**
*
* CORBASnmpServer
*
*/
public class CORBASnmpServer {
	private static final String VCS_REV = "$Revision: 6 $";

	//
	// Instance data
	//
	private String				m_szFactoryIOR;
	private String				m_szServiceIOR;
	private SnmpService			m_implLocalService;
	private SnmpTrapProfileFactoryImpl	m_implFactory;
	private JSnmpServiceProxy			m_implService;

	//
	// Public functions
	//
	/**
	* CTOR
	*
	* @exception	SocketException
	*/
	public CORBASnmpServer() throws SocketException
	{
		this(ORB.init(new String[0], null));
	}

	/**
	* CTOR
	*
	* @param	orb
	*
	* @exception	SocketException
	*/
	public CORBASnmpServer(ORB orb) throws SocketException
	{
		//
		// Construct factory
		//
		m_implFactory = new SnmpTrapProfileFactoryImpl(orb);
		// The servant must be connected to the ORB before object_to_string can produce an IOR for
		// it.
		orb.connect(m_implFactory);
		m_szFactoryIOR = orb.object_to_string(m_implFactory);

		//
		// Construct service
		//
		m_implLocalService = SnmpLocalInterfaces.getService();
		// The proxy wraps the local service and the factory servant, so the factory must be
		// connected first.
		m_implService = new JSnmpServiceProxy(m_implLocalService, m_implFactory, orb);
		orb.connect(m_implService);
		m_szServiceIOR = orb.object_to_string(m_implService);
	}

	/**
	* Gets the Interoperable Object Reference to the SNMP side Trap Profile Factory
	*
	* @return	String				Interoperable Object Reference to use to connect
	*/
	public String getSnmpTrapProfileFactoryIOR()
	{
		return(m_szFactoryIOR);
	}

	/**
	* Gets the Interoperable Object Reference to the SNMP side SNMP Service
	*
	* @return	String				Interoperable Object Reference to use to connect
	*/
	public String getSnmpServiceIOR()
	{
		return(m_szServiceIOR);
	}

	/**
	* Gets the Interoperable Object Reference to the SNMP side system Service
	*
	* @return	String				Interoperable Object Reference to use to connect
	*/
	public String getServiceIOR()
	{
		// This returns the same IOR as getSnmpServiceIOR(), since only one service servant is
		// exported.
		return(m_szServiceIOR);
	}
}

// End of File
