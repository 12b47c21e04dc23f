package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.services.protocol.snmp.SnmpTrapProfileFactory;
import com.qualelio.util.BrowserHelper;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 *	Main SNMP RMI-based Client.  This class exists solely to
 *		create all the other client-side proxy objects, and provide 
 *		interfaces to them.
 */
public class RMISnmpClient
{
	private String m_host = null;
	private RMISnmpServiceProxy					m_service = null;
	private RMISnmpTrapProfileFactoryProxy		m_profileFactory = null;
	private RMISnmpAuthoritativeSessionFactoryProxy	m_sessionFactory = null;

	/**
	 * All three proxies are built against the same host. If any one of them fails, the exception
	 * propagates and no client is created.
	 */
	public RMISnmpClient(String host) throws RemoteException, NotBoundException, MalformedURLException
	{
		// Requested before the proxies are created, so that any connection they open during
		// construction is permitted.
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		m_service = new RMISnmpServiceProxy(host);
		m_profileFactory = new RMISnmpTrapProfileFactoryProxy(host);
		m_sessionFactory = new RMISnmpAuthoritativeSessionFactoryProxy(host);
	}

	/**
	 *	Get a reference to a proxy interface to the remote
	 *		SnmpService object.
	 */
	public SnmpService getService() { 
		// The same proxy instance is returned on every call; it is fixed at construction.
		return m_service; 
	}

	/**
	 *	Get a reference to a proxy interface to the current remote
	 *		SnmpTrapProfileFactory object.
	 */
	public SnmpTrapProfileFactory getTrapProfileFactory() { 
		return m_profileFactory; 
	}

	/**
	 *	Get a reference to a proxy interface to the current remote
	 *		SnmpAuthoritativeSessionFactory object.
	 */
	public SnmpAuthoritativeSessionFactory getAuthoritativeSessionFactory() { 
		return m_sessionFactory; 
	}


}
