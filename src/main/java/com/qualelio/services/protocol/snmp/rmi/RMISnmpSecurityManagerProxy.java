package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpSecurityManager;
import com.qualelio.services.protocol.snmp.SnmpSecurityModel;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.log.SysInfo;

import java.rmi.RemoteException;

/**
 *	class RMISnmpSecurityManagerProxy:  Client-side interface to the
 *		remote SnmpSecurityManager object. This is an implementation of SnmpSecurityManager.  The advantage
 *		of this is that the access to the remote interface is modeled to be the same as 
 *		access to the local interface that the server deals with.
 */
class RMISnmpSecurityManagerProxy implements SnmpSecurityManager
{
	private RMISnmpSecurityManager m_remoteMgr = null;	// remote interface object

	/**
	 * Stored unchecked. A null reference surfaces on the first call as a NullPointerException,
	 * which is not converted like a RemoteException.
	 */
	RMISnmpSecurityManagerProxy(RMISnmpSecurityManager remoteMgr)
	{
		m_remoteMgr = remoteMgr;
	}

	/**
	 *	SnmpSecurityManager.registerSecurityModel():
	 *  Call through to the real interface. 
	 */
	public boolean registerSecurityModel(SnmpSecurityModel secModel)
	{
		// Network permission is requested before each call because the remote call opens a
		// connection. Browser codes other than 1 and 2 skip this step.
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_remoteMgr.registerSecurityModel(secModel);
		}

		catch(RemoteException re)
		{
			// The full stack trace reaches the log only at logging level 1; the thrown exception
			// keeps just the message.
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpSecurityManagerProxy error (RemoteException in registerSecurityModel): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			// Converted to an unchecked exception because these methods cannot throw
			// RemoteException, so a remote failure is never reported as a false result.
			throw new RuntimeException("RMISnmpSecurityManagerProxy error " + "(RemoteException in registerSecurityModel): "+re.getMessage());
		}

	}
	/**
	 *	SnmpSecurityManager.unregisterSecurityModel(SnmpSecurityModel):
	 *  Call through to the real interface. 
	 */
	public boolean unregisterSecurityModel(SnmpSecurityModel secModel)
	{
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_remoteMgr.unregisterSecurityModel(secModel);
		}

		catch(RemoteException re)
		{
			// This message is the same text the int overload below uses, so the log alone does not
			// tell which overload failed.
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpSecurityManagerProxy error (RemoteException in unregisterSecurityModel): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpSecurityManagerProxy error " + "(RemoteException in unregisterSecurityModel): "+re.getMessage());
		}

	}
	/**
	 *	SnmpSecurityManager.unregisterSecurityModel(int):
	 *  Call through to the real interface. 
	 */
	public boolean unregisterSecurityModel(int secModelID)
	{
		// Unregisters by model ID instead of by model object; permission, logging and conversion
		// work exactly as in the other overload.
		if(BrowserHelper.getBrowser() == 1)
		{// Netscape browser
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2)
		{// Microsoft browser
			com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.NETIO);
		}

		try {
			return m_remoteMgr.unregisterSecurityModel(secModelID);
		}

		catch(RemoteException re)
		{
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpSecurityManagerProxy error (RemoteException in unregisterSecurityModel): "+re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}

			throw new RuntimeException("RMISnmpSecurityManagerProxy error " + "(RemoteException in unregisterSecurityModel): "+re.getMessage());
		}

	}

}
