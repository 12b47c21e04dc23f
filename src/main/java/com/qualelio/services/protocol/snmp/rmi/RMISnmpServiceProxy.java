/*
 * Client-side SnmpService that forwards SNMP orders, the security-manager lookup and the
 * trap-listener calls to a remote RMISnmpService bound as SnmpServer on a given host. Each public
 * method first raises a browser-specific network privilege. It then calls m_svc, which the
 * constructor fixes once. Local SnmpCustomer and SnmpTrapListener callbacks are wrapped in RMI
 * objects exported from this JVM so the server can call them back; customer wrappers are pooled in
 * m_customerCache until stop() clears it, while trap-listener wrappers are made anew each time. A
 * RemoteException is logged when level 1 logging is on and rethrown as a RuntimeException.
 */
package com.qualelio.services.protocol.snmp.rmi;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpCustomer;
import com.qualelio.services.protocol.snmp.SnmpOrderInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityManager;
import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.services.protocol.snmp.SnmpTrapListener;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.log.SysInfo;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import netscape.security.PrivilegeManager;

/**
 * Package-private, so only code in this package builds it, and callers use it through the
 * SnmpService interface without seeing RMI types or checked RemoteExceptions.
 */
class RMISnmpServiceProxy implements SnmpService {

	
	/**
	 * Resolves the remote service through the RMI registry: host "nms1" gives the URL
	 * "//nms1/SnmpServer", and "nms1:2000" would address a registry on port 2000.
	 * NotBoundException means nothing is bound under SnmpServer there.
	 */
	RMISnmpServiceProxy(String host) throws RemoteException, NotBoundException, MalformedURLException {
		// The cast throws ClassCastException if the bound object does not implement
		// RMISnmpService.
		m_svc = (RMISnmpService)Naming.lookup("//" + host + "/" + "SnmpServer");
	
		// Starts empty and holds customer-to-wrapper pairs for the life of the proxy or until
		// stop().
		m_customerCache = new Hashtable();
	}


	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeInspectionOrder(java.net.InetAddress, int, int, int, long, byte, java.lang.String, java.lang.String[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public void placeInspectionOrder(
		InetAddress iaHost,
		int iPort,
		int iRetries,
		int iTimeout,
		long lCacheThreshold,
		byte bRequestType,
		String szReadCommunity,
		String[] szOIDs,
		SnmpCustomer customer,
		int iOrderNumStart) {

		// browser 1 is Netscape, browser 2 is Microsoft
		if(BrowserHelper.getBrowser() == 1) {
			// Netscape path: the remote call below opens network connections, which the browser's
			// sandbox permits only once this connect privilege is granted.
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			// Microsoft path: asserts network I/O permission for the same reason. For any other
			// browser value neither step runs, and the call proceeds under whatever policy the JVM
			// applies.
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		try {
			// The customer is replaced by its exported wrapper so the server holds a remote
			// reference it can call back into this JVM. The other arguments, iOrderNumStart
			// included, go across unchanged.
			m_svc.placeInspectionOrder(iaHost, iPort, iRetries, iTimeout, lCacheThreshold, bRequestType, szReadCommunity, szOIDs, createCustWrapper(customer), iOrderNumStart);

		} catch (RemoteException re) {
			// The stack trace reaches the log only when level 1 logging is enabled. The exception
			// thrown below keeps just the message text, not the RemoteException as its cause.
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			// SnmpService methods don't declare RemoteException, so the failure becomes an
			// unchecked exception that callers must catch if they are to survive losing the
			// server.
			throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
		}
	}

	/**
	 * Same as the InetAddress overload except that the host travels as a plain string; this proxy
	 * does no name lookup of its own.
	 */
	public void placeInspectionOrder(
		String szHost,
		int iPort,
		int iRetries,
		int iTimeout,
		long lCacheThreshold,
		byte bRequestType,
		String szReadCommunity,
		String[] szOIDs,
		SnmpCustomer customer,
		int iOrderNumStart) {

		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		try {
			m_svc.placeInspectionOrder(szHost, iPort, iRetries, iTimeout, lCacheThreshold, bRequestType, szReadCommunity, szOIDs, createCustWrapper(customer), iOrderNumStart);
	
		} catch (RemoteException re) {
			 if(SysInfo.getLog().loggingLevel(1)) {
				 SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
				 SysInfo.getLog().printStackTrace(re);
			 }
			 throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
		}
	}


	/**
	 * Variant taking an SnmpOrderInfo where the first two overloads take separate retry, timeout
	 * and cache-threshold values; the order info is handed to the server unchanged.
	 */
	public void placeInspectionOrder(
		InetAddress cHostInetAddress,
		int iPort,
		SnmpOrderInfo cSnmpOrderInfo,
		byte bRequestType,
		String szReadCommunity,
		String[] szOIDs,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {
			
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}
	
			try {
				m_svc.placeInspectionOrder(cHostInetAddress, iPort, cSnmpOrderInfo, bRequestType, szReadCommunity, szOIDs, createCustWrapper(cSnmpCustomer), iOrderNumStart);
	
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
			}

	}


	/**
	 * String-host counterpart of the SnmpOrderInfo overload. Like the other placeInspectionOrder
	 * forms it returns nothing, so a failure shows only as the RuntimeException below.
	 */
	public void placeInspectionOrder(
		String szHost,
		int iPort,
		SnmpOrderInfo cSnmpOrderInfo,
		byte bRequestType,
		String szReadCommunity,
		String[] szOIDs,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {
			
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}
	
			try {
				m_svc.placeInspectionOrder(szHost, iPort, cSnmpOrderInfo, bRequestType, szReadCommunity, szOIDs, createCustWrapper(cSnmpCustomer), iOrderNumStart);
	
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeInspectionOrder): " + re.getMessage());
			}
		}


	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeGetOrder(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession, com.qualelio.services.protocol.snmp.SnmpOrderInfo, boolean, java.lang.String[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public int placeGetOrder(
		SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession,
		SnmpOrderInfo cSnmpOrderInfo,
		boolean bAtomic,
		String[] szOIDs,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// Unlike the inspection orders, this returns an int taken straight from the remote
			// call; the proxy neither checks nor alters it.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				// createCustWrapper is evaluated before the remote call and can itself throw a
				// RuntimeException, which this catch does not handle; in that case no order is
				// sent.
				return m_svc.placeGetOrder(cSnmpRemoteAuthoritativeSession, cSnmpOrderInfo, bAtomic, szOIDs, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeGetOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeGetOrder): " + re.getMessage());
			}
		}

	
	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeGetNextOrder(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession, com.qualelio.services.protocol.snmp.SnmpOrderInfo, boolean, java.lang.String[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public int placeGetNextOrder(
		SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession,
		SnmpOrderInfo cSnmpOrderInfo,
		boolean bAtomic,
		String[] szOIDs,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// GetNext counterpart of placeGetOrder, with the same arguments and the same
			// pass-through of the remote int result.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				return m_svc.placeGetNextOrder(cSnmpRemoteAuthoritativeSession, cSnmpOrderInfo, bAtomic, szOIDs, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeGetNextOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeGetNextOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeGetBulkOrder(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession, com.qualelio.services.protocol.snmp.SnmpOrderInfo, java.lang.String[], java.lang.String[], int, com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public int placeGetBulkOrder(
		SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession,
		SnmpOrderInfo cSnmpOrderInfo,
		String[] szNonRepeaterOIDs,
		String[] szRepeaterOIDs,
		int iMaxRepetitions,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// Bulk form: both OID lists and iMaxRepetitions go to the server as given. No length
			// or range check is made here, so a zero or negative repetition count, for example,
			// reaches the server untouched.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				// RMI copies non-remote arguments such as these arrays, so changes the server
				// makes to them are not visible in the caller's arrays.
				return m_svc.placeGetBulkOrder(cSnmpRemoteAuthoritativeSession, cSnmpOrderInfo, szNonRepeaterOIDs, szRepeaterOIDs, iMaxRepetitions, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeGetBulkOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeGetBulkOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeModificationOrder(java.net.InetAddress, int, com.qualelio.services.protocol.snmp.SnmpOrderInfo, java.lang.String, boolean, java.lang.String[], byte[], java.lang.Object[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public void placeModificationOrder(
		InetAddress cHostInetAddress,
		int iPort,
		SnmpOrderInfo cSnmpOrderInfo,
		String szWriteCommunity,
		boolean bAtomic,
		String[] szOIDs,
		byte[] cbTypes,
		Object[] cValueObjects,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// Write order against an InetAddress host. szOIDs, cbTypes and cValueObjects are
			// passed through with no check here on their lengths.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				// Each value in cValueObjects must be serializable or remote for RMI to send it;
				// otherwise the marshalling failure arrives as a RemoteException and so as the
				// RuntimeException below.
				m_svc.placeModificationOrder(cHostInetAddress, iPort, cSnmpOrderInfo, szWriteCommunity, bAtomic, szOIDs, cbTypes, cValueObjects, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeModificationOrder(java.lang.String, int, com.qualelio.services.protocol.snmp.SnmpOrderInfo, java.lang.String, boolean, java.lang.String[], byte[], java.lang.Object[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public void placeModificationOrder(
		String szHost,
		int iPort,
		SnmpOrderInfo cSnmpOrderInfo,
		String szWriteCommunity,
		boolean bAtomic,
		String[] szOIDs,
		byte[] cbTypes,
		Object[] cValueObjects,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// String-host version of the modification order above, identical apart from how the
			// host is given.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				m_svc.placeModificationOrder(szHost, iPort, cSnmpOrderInfo, szWriteCommunity, bAtomic, szOIDs, cbTypes, cValueObjects, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeSetOrder(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession, com.qualelio.services.protocol.snmp.SnmpOrderInfo, boolean, java.lang.String[], byte[], java.lang.Object[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public int placeSetOrder(
		SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession,
		SnmpOrderInfo cSnmpOrderInfo,
		boolean bAtomic,
		String[] szOIDs,
		byte[] cbTypes,
		Object[] cValueObjects,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// Set order over an authoritative session; the returned int is the remote result
			// unchanged.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				return m_svc.placeSetOrder(cSnmpRemoteAuthoritativeSession, cSnmpOrderInfo, bAtomic, szOIDs, cbTypes, cValueObjects, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeSetOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeSetOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeInformOrder(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession, com.qualelio.services.protocol.snmp.SnmpOrderInfo, java.lang.String, int, java.lang.String[], byte[], java.lang.Object[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public int placeInformOrder(
		SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession,
		SnmpOrderInfo cSnmpOrderInfo,
		String szEnterpriseOID,
		int iTrapNum,
		String[] szOIDs,
		byte[] cbTypes,
		Object[] cValueObjects,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// Inform order: szEnterpriseOID and iTrapNum go to the server along with the OIDs,
			// types and values, and the int result is returned as received.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				return m_svc.placeInformOrder(cSnmpRemoteAuthoritativeSession, cSnmpOrderInfo, szEnterpriseOID, iTrapNum, szOIDs, cbTypes, cValueObjects, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeInformOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeInformOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeTrapOrder(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession, java.lang.String, int, java.lang.String[], byte[], java.lang.Object[])
	 */
	public boolean placeTrapOrder(
		SnmpAuthoritativeSession cSnmpLocalAuthoritativeSession,
		String szEnterpriseOID,
		int iTrapNum,
		String[] szOIDs,
		byte[] cbTypes,
		Object[] cValueObjects) {

			// The only order here that takes no customer, so no wrapper is created or cached; the
			// boolean comes straight from the remote call.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				return m_svc.placeTrapOrder(cSnmpLocalAuthoritativeSession, szEnterpriseOID, iTrapNum, szOIDs, cbTypes, cValueObjects);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeTrapOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeTrapOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeReportOrder(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession, com.qualelio.services.protocol.snmp.SnmpOrderInfo, java.lang.String[], byte[], java.lang.Object[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public int placeReportOrder(
		SnmpAuthoritativeSession cSnmpAuthoritativeSession,
		SnmpOrderInfo cSnmpOrderInfo,
		String[] szOIDs,
		byte[] cbTypes,
		Object[] cValueObjects,
		SnmpCustomer cSnmpCustomer,
		int iOrderNumStart) {

			// Report order, forwarded like the set and inform orders with the customer wrapped and
			// the int result returned unchanged.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				return m_svc.placeReportOrder(cSnmpAuthoritativeSession, cSnmpOrderInfo, szOIDs, cbTypes, cValueObjects, createCustWrapper(cSnmpCustomer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeReportOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeReportOrder): " + re.getMessage());
			}
		}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#getSecurityManager()
	 */
	public SnmpSecurityManager getSecurityManager() {

		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		try {
			RMISnmpSecurityManager remoteMgr = m_svc.getSecurityManager();
			// Each call wraps the returned remote manager in a new proxy, so two calls give two
			// distinct SnmpSecurityManager objects. A failure in the proxy constructor is not
			// caught by the RemoteException handler.
			return new RMISnmpSecurityManagerProxy(remoteMgr);
		} catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in getSecurityManager): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in getSecurityManager): " + re.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#stop()
	 */
	public void stop() {

		// Touches local state only: no remote call is made, so nothing is sent to the server.
		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		// Drops every pooled customer wrapper, so a later order for the same customer takes the
		// miss path in createCustWrapper and exports a fresh wrapper.
		m_customerCache.clear();
	}


	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeModificationOrder(java.net.InetAddress, int, int, int, java.lang.String, boolean, java.lang.String[], byte[], java.lang.Object[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public void placeModificationOrder(
		InetAddress iaHost,
		int iPort,
		int iRetries,
		int iTimeout,
		String szWriteCommunity,
		boolean bAtomic,
		String[] szOIDs,
		byte[] bTypes,
		Object[] objValues,
		SnmpCustomer customer,
		int iOrderNumStart) {

			// InetAddress overload with explicit retries and timeout instead of an SnmpOrderInfo,
			// forwarded unchanged.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				m_svc.placeModificationOrder(iaHost, iPort, iRetries, iTimeout, szWriteCommunity, bAtomic, szOIDs, bTypes, objValues, createCustWrapper(customer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
			}
		}



	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#placeModificationOrder(java.lang.String, int, int, int, java.lang.String, boolean, java.lang.String[], byte[], java.lang.Object[], com.qualelio.services.protocol.snmp.SnmpCustomer, int)
	 */
	public void placeModificationOrder(
		String szHost,
		int iPort,
		int iRetries,
		int iTimeout,
		String szWriteCommunity,
		boolean bAtomic,
		String[] szOIDs,
		byte[] bTypes,
		Object[] objValues,
		SnmpCustomer customer,
		int iOrderNumStart) {

			// String-host form of the retries-and-timeout modification order.
			if(BrowserHelper.getBrowser() == 1) {
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if(BrowserHelper.getBrowser() == 2) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
			}

			try {
				m_svc.placeModificationOrder(szHost, iPort, iRetries, iTimeout, szWriteCommunity, bAtomic, szOIDs, bTypes, objValues, createCustWrapper(customer), iOrderNumStart);
		
			} catch (RemoteException re) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
					SysInfo.getLog().printStackTrace(re);
				}
				throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in placeModificationOrder): " + re.getMessage());
			}
		}




	/* (non-Javadoc)
	 * @see com.qualelio.services.protocol.snmp.SnmpService#addTrapListenerProfile(com.qualelio.services.protocol.snmp.SnmpTrapListener, com.qualelio.services.protocol.snmp.SnmpTrapProfile)
	 */
	public boolean addTrapListenerProfile(SnmpTrapListener listener, SnmpTrapProfile profile) throws SocketException {

		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		try {
			// The listener is wrapped in a newly exported callback object so the server can call
			// it back; the profile is sent as given.
			return m_svc.addTrapListenerProfile(createTrapListenerWrapper(listener), profile);
		} catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in addTrapListenerProfile): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in addTrapListenerProfile): " + re.getMessage());
		}
	}

	/**
	 * Builds and exports a new wrapper for listener on every call, as addTrapListenerProfile does.
	 */
	public boolean removeTrapListenerProfile(SnmpTrapListener listener, SnmpTrapProfile profile) throws NoSuchElementException {

		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		try {
			return m_svc.removeTrapListenerProfile(createTrapListenerWrapper(listener), profile);
		} catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in removeTrapListenerProfile): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in removeTrapListenerProfile): " + re.getMessage());
		}
	}


	public SnmpTrapProfile[] listTrapListenerProfiles(SnmpTrapListener listener) throws NoSuchElementException {

		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		try {
			// Each remote profile is wrapped in an RMISnmpTrapProfileProxy at the same index, so
			// the result keeps the server's length and order; an empty remote array gives an empty
			// result.
			RMISnmpTrapProfile[] remoteProfiles = m_svc.listTrapListenerProfiles(createTrapListenerWrapper(listener));
			SnmpTrapProfile[] localProfiles = new SnmpTrapProfile[remoteProfiles.length];

			for(int i = 0; i < remoteProfiles.length; i++) {
				localProfiles[i] = new RMISnmpTrapProfileProxy(remoteProfiles[i]);
			}

			return localProfiles;
		} catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in listTrapListenerProfiles): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in listTrapListenerProfiles): " + re.getMessage());
		}
	}

	/**
	 * Exports a new wrapper first, like the other listener calls. Any exception other than
	 * RemoteException is not caught here and reaches the caller.
	 */
	public void removeTrapListener(SnmpTrapListener listener) throws NoSuchElementException {

		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

		try {
			m_svc.removeTrapListener(createTrapListenerWrapper(listener));
		} catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in removeTrapListener): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
			throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in removeTrapListener): " + re.getMessage());
		}
	}


	/**
	 * Returns the exported RMI wrapper for cust, creating and exporting it on first use. Lookup
	 * relies on the customer's equals and hashCode, so equal customers share one wrapper. A null
	 * customer makes the Hashtable throw NullPointerException, which is not caught here.
	 */
	private RMISnmpCustomerImpl createCustWrapper(SnmpCustomer cust) {
        try {
            
            RMISnmpCustomerImpl custProxy = null;
            
            // Pool and re-use customer objects
            if (m_customerCache.containsKey(cust)) {
                // Hit path: the cached wrapper was already exported when it was created, so it is
                // returned without being exported again.
                custProxy = (RMISnmpCustomerImpl) m_customerCache.get(cust);              
            } else {
                custProxy = new RMISnmpCustomerImpl(cust);
                // Port 0 lets the RMI runtime choose the port. If export throws, the put below is
                // never reached, so a failed export leaves no cache entry behind.
                UnicastRemoteObject.exportObject(custProxy, 0);
                // Cached only after a successful export; the entry stays until stop() clears the
                // table.
                m_customerCache.put(cust, custProxy);
            }
                    
            return custProxy;
        
        } catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in createCustWrapper): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
            // Export failure is reported like the remote-call failures, so callers of the order
            // methods get a RuntimeException before any order is sent.
            throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in createCustWrapper): " + re.getMessage());
        }
    }

    /**
     * Wraps listener in a new RMISnmpTrapListenerImpl exported on an RMI-chosen port. Unlike
     * createCustWrapper nothing is pooled, so each call yields a distinct remote object. It
     * repeats the browser privilege step that its callers have already done.
     */
    private RMISnmpTrapListenerImpl createTrapListenerWrapper (SnmpTrapListener listener) {
		if(BrowserHelper.getBrowser() == 1) {
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if(BrowserHelper.getBrowser() == 2) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
		}

        try {
            RMISnmpTrapListenerImpl listenerProxy = new RMISnmpTrapListenerImpl(listener);
            UnicastRemoteObject.exportObject(listenerProxy, 0);

            // The new wrapper is returned without being recorded, so this proxy keeps no reference
            // to it after the call.
            return listenerProxy;

        } catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpServiceProxy error (RemoteException in createTrapListenerWrapper): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}
            throw new RuntimeException("RMISnmpServiceProxy error (RemoteException in createTrapListenerWrapper): " + re.getMessage());
        }
    }


	private String m_host = null;
	/**
	 * Remote service stub from the constructor's registry lookup; it is set once and used by every
	 * forwarding method.
	 */
	private RMISnmpService m_svc = null;

    /**
     * Maps each SnmpCustomer to its exported RMISnmpCustomerImpl. Hashtable's own methods are
     * synchronized, and it rejects null keys.
     */
    private Hashtable m_customerCache = null;
}
