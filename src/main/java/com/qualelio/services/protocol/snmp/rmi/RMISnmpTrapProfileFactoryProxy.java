package com.qualelio.services.protocol.snmp.rmi;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;
import com.qualelio.services.protocol.snmp.SnmpTrapProfileFactory;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.log.SysInfo;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import netscape.security.PrivilegeManager;

/**
 * The proxy obtained to create SnmpTrapProfile.
 * <P>
 * The local proxy implements the local factory interface on top of the
 * remote RMI factory object.
 *
 * @see com.qualelio.services.protocol.snmp.rmi.RMISnmpTrapProfileProxy
 * @see com.qualelio.services.protocol.snmp.rmi.RMISnmpTrapProfileFactory
 */
class RMISnmpTrapProfileFactoryProxy implements SnmpTrapProfileFactory {

	/**
	 * Host machine name
	 */
	private String m_host = null;


	/**
	 * Service proxy
	 */
	private RMISnmpService m_svc = null;


	/**
	 * The inner Factory class to the current proxy
	 */
	private RMISnmpTrapProfileFactory m_factory = null;


	/**
	 * Constructor using the actual RMI object registry service to
	 * obtain the present live factory.
	 */
	RMISnmpTrapProfileFactoryProxy(String host)
		throws RemoteException, NotBoundException, MalformedURLException {

		// Naming.lookup resolves "//host/SnmpTrapProfileFactory", so the factory must be bound
		// under exactly that name. Any lookup failure escapes the constructor, so a constructed
		// proxy always holds a factory from that lookup.
		m_factory = (RMISnmpTrapProfileFactory) 
			Naming.lookup("//"+host+"/SnmpTrapProfileFactory");
	}


	/**
	 * Creates a remote profile and wraps it in a local proxy.
	 */
	public SnmpTrapProfile createSnmpTrapProfile(int iPort)
		throws IllegalArgumentException {

		// Privileges are requested before the remote call, which needs network access. The API
		// used depends on the BrowserHelper value, and other values request none.
		if (BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} else if (BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}
		
		try {
			
			// Get and wrap the remote profile
			RMISnmpTrapProfile m_profile = m_factory.createSnmpTrapProfile(iPort);

			return new RMISnmpTrapProfileProxy(m_profile);
		
		} catch (RemoteException re) {

			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpTrapProfileFactoryProxy error (RemoteException in createSnmpTrapProfile): " 
					+ re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			// The local interface declares no RemoteException, so the failure is rethrown
			// unchecked, keeping only its message.
			throw (new RuntimeException("RMISnmpTrapProfileFactoryProxy error (RemoteException in createSnmpTrapProfile): " 
					+ re.getMessage()));
		}
	}
	
}
