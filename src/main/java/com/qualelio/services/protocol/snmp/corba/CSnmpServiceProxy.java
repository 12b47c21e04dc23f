/*
 * Presents a remote CORBA SNMP service as a local SnmpService. Every forwarding method first asks
 * the hosting browser for network access, then converts its arguments for the remote interface:
 * InetAddress hosts become dotted strings, the request-type byte becomes a RequestType, varbinds
 * become remote SnmpVarBind values, and customers and trap listeners are wrapped as CORBA callback
 * objects through the shared ORB. Remote SocketProblem and NoSuchElement exceptions are rethrown
 * as java.net.SocketException and java.util.NoSuchElementException with no message. Trap profiles
 * passed in must be CSnmpTrapProfileProxy objects, and profiles returned by the remote side are
 * turned back into local ones through the CSnmpTrapProfileFactory given at construction.
 */
package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.NoSuchElement;
import OcsSNMPv1.RequestType;
import OcsSNMPv1.SnmpServiceHelper;
import OcsSNMPv1.SnmpServiceOperations;
import OcsSNMPv1.SnmpVarBind;
import OcsSNMPv1.SocketProblem;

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
import com.qualelio.util.StringUtils;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.NoSuchElementException;

import netscape.security.PrivilegeManager;

import org.omg.CORBA.ORB;

class CSnmpServiceProxy implements SnmpService {
    private static final String VCS_REV = "$Revision: 15 $";

    /**
     * Remote service reference, narrowed once in the constructor and cast to SnmpServiceOperations
     * at each call.
     */
    private OcsSNMPv1.SnmpService               m_service;
    /**
     * ORB used on every call to turn local customers and trap listeners into CORBA callback
     * objects.
     */
    private ORB                                 m_orb;
    /**
     * Its lookup table maps remote profiles returned by listTrapListenerProfiles back to local
     * proxies, so it must be the factory that created those profiles; profiles it does not know
     * come back as null.
     */
    private CSnmpTrapProfileFactory             m_profileFactory;

    /**
     * The IOR string is resolved and narrowed here, so a malformed reference or an object of
     * another type fails at construction rather than at the first order.
     */
    public CSnmpServiceProxy(String szRemoteServiceIOR, CSnmpTrapProfileFactory factory, ORB orb) {
        super();
        m_service = SnmpServiceHelper.narrow(orb.string_to_object(szRemoteServiceIOR));
        m_orb = orb;
        m_profileFactory = factory;
    }

    /**
     * lCacheThreshold is cast to int, so values outside int range wrap (for example 4294967301
     * becomes 5). Only a bRequestType of 0xa0 selects SNMP_GET; any other byte, 0 included, sends
     * SNMP_GET_NEXT.
     */
    public void placeInspectionOrder (InetAddress iaHost, int iPort, int iRetries, int iTimeout,
                                      long lCacheThreshold, byte bRequestType, String szReadCommunity,
                                      String[] szOIDs, SnmpCustomer customer, int iOrderNumStart)
    {
    // browser 1 is Netscape, browser 2 is Internet Explorer: ask each for network access
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        // Any other browser code asks for nothing and runs with the permissions already in effect.
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        ((SnmpServiceOperations)m_service).placeInspectionOrder(StringUtils.generateDotSeperatedString(iaHost), iPort, iRetries, iTimeout, (int)lCacheThreshold, bRequestType == (byte)0xa0 ? RequestType.SNMP_GET : RequestType.SNMP_GET_NEXT, szReadCommunity, szOIDs, JSnmpCustomerProxyFactory.createJSnmpCustomerProxy(customer, m_orb), iOrderNumStart);
    }

    /**
     * Same conversions as the InetAddress overload, except that szHost is forwarded as given,
     * without resolution or reformatting.
     */
    public void placeInspectionOrder (String szHost, int iPort, int iRetries, int iTimeout,
                                      long lCacheThreshold, byte bRequestType, String szReadCommunity,
                                      String[] szOIDs, SnmpCustomer customer, int iOrderNumStart)
    {
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        ((SnmpServiceOperations)m_service).placeInspectionOrder(szHost, iPort, iRetries, iTimeout, (int)lCacheThreshold, bRequestType == (byte)0xa0 ? RequestType.SNMP_GET : RequestType.SNMP_GET_NEXT, szReadCommunity, szOIDs, JSnmpCustomerProxyFactory.createJSnmpCustomerProxy(customer, m_orb), iOrderNumStart);
    }
    public void placeInspectionOrder (InetAddress cHostInetAddress, int iPort, SnmpOrderInfo cSnmpOrderInfo, byte bRequestType, String szReadCommunity, String[] szOIDs, SnmpCustomer cSnmpCustomer, int iOrderNumStart) {}
    public void placeInspectionOrder (String szHost, int iPort, SnmpOrderInfo cSnmpOrderInfo, byte bRequestType, String szReadCommunity, String[] szOIDs, SnmpCustomer cSnmpCustomer, int iOrderNumStart) {}
    public int placeGetOrder (SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, SnmpOrderInfo cSnmpOrderInfo, boolean bAtomic, String[] szOIDs, SnmpCustomer cSnmpCustomer, int iOrderNumStart) { return 0; }
    public int placeGetNextOrder (SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, SnmpOrderInfo cSnmpOrderInfo, boolean bAtomic, String[] szOIDs, SnmpCustomer cSnmpCustomer, int iOrderNumStart) { return 0; }
    public int placeGetBulkOrder (SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, SnmpOrderInfo cSnmpOrderInfo, String[] szNonRepeaterOIDs, String[] szRepeaterOIDs, int iMaxRepetitions, SnmpCustomer cSnmpCustomer, int iOrderNumStart) { return 0; }
    public void placeModificationOrder (InetAddress cHostInetAddress, int iPort, SnmpOrderInfo cSnmpOrderInfo, String szWriteCommunity, boolean bAtomic, String[] szOIDs, byte[] cbTypes, Object[] cValueObjects, SnmpCustomer cSnmpCustomer, int iOrderNumStart) {}
    public void placeModificationOrder (String szHost, int iPort, SnmpOrderInfo cSnmpOrderInfo, String szWriteCommunity, boolean bAtomic, String[] szOIDs, byte[] cbTypes, Object[] cValueObjects, SnmpCustomer cSnmpCustomer, int iOrderNumStart) {}
    public int placeSetOrder (SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, SnmpOrderInfo cSnmpOrderInfo, boolean bAtomic, String[] szOIDs, byte[] cbTypes, Object[] cValueObjects, SnmpCustomer cSnmpCustomer, int iOrderNumStart) { return 0; }
    public int placeInformOrder (SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession, SnmpOrderInfo cSnmpOrderInfo, String szEnterpriseOID, int iTrapNum, String[] szOIDs, byte[] cbTypes, Object[] cValueObjects, SnmpCustomer cSnmpCustomer, int iOrderNumStart) { return 0; }
    public boolean placeTrapOrder (SnmpAuthoritativeSession cSnmpLocalAuthoritativeSession, String szEnterpriseOID, int iTrapNum, String[] szOIDs, byte[] cbTypes, Object[] cValueObjects) { return false; }
    public int placeReportOrder (SnmpAuthoritativeSession cSnmpAuthoritativeSession, SnmpOrderInfo cSnmpOrderInfo, String[] szOIDs, byte[] cbTypes, Object[] cValueObjects, SnmpCustomer cSnmpCustomer, int iOrderNumStart) { return 0; }
    public SnmpSecurityManager getSecurityManager() { return null; }
    public void stop() {}

    /**
     * The varbinds are converted after the privilege request and before any remote call, so bad
     * arrays fail locally and nothing is sent.
     */
    public void placeModificationOrder(InetAddress iaHost, int iPort, int iRetries, int iTimeout, String szWriteCommunity, boolean bAtomic, String[] szOIDs, byte[] bTypes, Object[] objValues, SnmpCustomer customer, int iOrderNumStart)
    {
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        // The array length follows szOIDs alone: if bTypes or objValues is shorter, the loop
        // throws ArrayIndexOutOfBoundsException, and extra entries are ignored; an empty szOIDs
        // sends an empty varbind list.
        SnmpVarBind[] cvbs = new SnmpVarBind[szOIDs.length];

        for( int i=0 ; i < szOIDs.length; i++) {
            cvbs[i] = CSnmpVarBindFactory.createSnmpVarBind(new com.qualelio.services.protocol.snmp.SnmpVarBind(szOIDs[i], bTypes[i], objValues[i]));
        }

        ((SnmpServiceOperations)m_service).placeModificationOrder(StringUtils.generateDotSeperatedString(iaHost), iPort, iRetries, iTimeout, szWriteCommunity, bAtomic, cvbs, JSnmpCustomerProxyFactory.createJSnmpCustomerProxy(customer, m_orb), iOrderNumStart);
    }

    /**
     * String-host counterpart of the method above; the host name is passed to the remote service
     * unchanged.
     */
    public void placeModificationOrder(String szHost, int iPort, int iRetries, int iTimeout, String szWriteCommunity, boolean bAtomic, String[] szOIDs, byte[] bTypes, Object[] objValues, SnmpCustomer customer, int iOrderNumStart)
    {
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        SnmpVarBind[] cvbs = new SnmpVarBind[szOIDs.length];

        for( int i=0 ; i < szOIDs.length; i++) {
            cvbs[i] = CSnmpVarBindFactory.createSnmpVarBind(new com.qualelio.services.protocol.snmp.SnmpVarBind(szOIDs[i], bTypes[i], objValues[i]));
        }

        ((SnmpServiceOperations)m_service).placeModificationOrder(szHost, iPort, iRetries, iTimeout, szWriteCommunity, bAtomic, cvbs, JSnmpCustomerProxyFactory.createJSnmpCustomerProxy(customer, m_orb), iOrderNumStart);
    }

    public boolean addTrapListenerProfile(SnmpTrapListener listener, SnmpTrapProfile profile) throws SocketException
    {
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        try {
            // The profile is cast to CSnmpTrapProfileProxy to reach the remote profile it wraps,
            // so any other SnmpTrapProfile implementation throws ClassCastException here.
            return ((SnmpServiceOperations)m_service).addTrapListenerProfile(JSnmpTrapListenerProxyFactory.createJSnmpTrapListenerProxy(listener, m_orb), ((CSnmpTrapProfileProxy)profile).getRemoteProfile());
        } catch(SocketProblem sp) {
            // SocketProblem is replaced by a SocketException that has no message or cause, so the
            // remote details are lost.
            throw new SocketException();
        }
    }

    public boolean removeTrapListenerProfile(SnmpTrapListener listener, SnmpTrapProfile profile) throws NoSuchElementException
    {
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        try {
            // Same cast rule as addTrapListenerProfile; a remote NoSuchElement is reported as a
            // plain NoSuchElementException.
            return ((SnmpServiceOperations)m_service).removeTrapListenerProfile(JSnmpTrapListenerProxyFactory.createJSnmpTrapListenerProxy(listener, m_orb), ((CSnmpTrapProfileProxy)profile).getRemoteProfile());
        } catch(NoSuchElement nse) {
            throw new NoSuchElementException();
        }
    }

    public SnmpTrapProfile[] listTrapListenerProfiles(SnmpTrapListener listener) throws NoSuchElementException
    {
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        try {
            OcsSNMPv1.SnmpTrapProfile[] cProfiles = ((SnmpServiceOperations)m_service).listTrapListenerProfiles(JSnmpTrapListenerProxyFactory.createJSnmpTrapListenerProxy(listener, m_orb));

            SnmpTrapProfile[] jProfiles = new SnmpTrapProfile[cProfiles.length];

            for(int i=0; i<cProfiles.length; i++) {
                // Each remote profile is matched by reference in the factory's table; one the
                // factory never created leaves a null slot instead of throwing.
                jProfiles[i] = m_profileFactory.lookup(cProfiles[i]);
            }

            return jProfiles;
        } catch(NoSuchElement nse) {
            throw new NoSuchElementException();
        }
    }

    /**
     * Like the profile methods, wraps the listener through the ORB and maps a remote NoSuchElement
     * to NoSuchElementException.
     */
    public void removeTrapListener(SnmpTrapListener listener) throws NoSuchElementException
    {
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        try {
            ((SnmpServiceOperations)m_service).removeTrapListener(JSnmpTrapListenerProxyFactory.createJSnmpTrapListenerProxy(listener, m_orb));
        } catch(NoSuchElement nse) {
            throw new NoSuchElementException();
        }
    }
}
