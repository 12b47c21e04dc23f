/*
 * Declares the remote operations that clients call on the object bound as "SnmpServer". These
 * cover placing SNMP orders of each kind, fetching a remote security manager, and managing trap
 * listeners and their profiles. Every method declares RemoteException, as a Remote interface
 * requires. For each order method that takes an RMISnmpCustomer, the implementation wraps the
 * customer in an RMISnmpCustomerProxy before the local SNMP service sees it. Session-based methods
 * expect the session proxy issued by the bound session factory. Trap listeners are identified by
 * their getHashId value, and one local forwarding listener is kept per id.
 */
package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpOrderInfo;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;

import java.net.InetAddress;
import java.net.SocketException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.NoSuchElementException;

/**
 * Interface for the RMI facilities of the <i>SNMP</i> service.
 *
 * @see RMISnmpSecurityManager
 * @see RMISnmpTrapProfile
 * @see RMISnmpTrapListener
 */
interface RMISnmpService extends Remote
{
    /**
     * Host-address form with separate retry, timeout and cache-threshold arguments. Apart from
     * wrapping the customer, all values pass unchanged to the local service.
     */
    void placeInspectionOrder(InetAddress iaHost,
                              int iPort, int iRetries,
                              int iTimeout, long lCacheThreshold,
                              byte bRequestType, String szReadCommunity,
                              String[] szOIDs, RMISnmpCustomer customer,
                              int iOrderNumStart)
                                throws RemoteException;

    /**
     * Same as the address form, except the host is given as a string.
     */
    void placeInspectionOrder(String szHost,
                              int iPort, int iRetries,
                              int iTimeout, long lCacheThreshold,
                              byte bRequestType, String szReadCommunity,
                              String[] szOIDs, RMISnmpCustomer customer,
                              int iOrderNumStart)
                                 throws RemoteException;

    /**
     * One SnmpOrderInfo replaces the separate retry, timeout and cache-threshold arguments.
     */
    void placeInspectionOrder(InetAddress cHostInetAddress,
                              int iPort, SnmpOrderInfo cSnmpOrderInfo,
                              byte bRequestType, String szReadCommunity,
                              String[] szOIDs, RMISnmpCustomer cSnmpCustomer,
                              int iOrderNumStart)
                                 throws RemoteException;

    void placeInspectionOrder(String szHost, int iPort, 
                              SnmpOrderInfo cSnmpOrderInfo,
                              byte bRequestType, String szReadCommunity,
                              String[] szOIDs, RMISnmpCustomer cSnmpCustomer,
                              int iOrderNumStart)
                                 throws RemoteException;

    /**
     * The session must be a proxy handed out by the session factory. The implementation casts it
     * to RMISnmpAuthoritativeSessionProxy, so any other session type fails with
     * ClassCastException, and then maps it to the real session. Returns the local service's count
     * of orders placed, or 0 when none were placed.
     */
    int placeGetOrder(SnmpAuthoritativeSession sessionProxy,
                      SnmpOrderInfo cSnmpOrderInfo, 
                      boolean bAtomic, String[] szOIDs, 
                      RMISnmpCustomer cSnmpCustomer, 
                      int iOrderNumStart)
                          throws RemoteException;

    /**
     * Session mapping and result are the same as for placeGetOrder.
     */
    int placeGetNextOrder(SnmpAuthoritativeSession sessionProxy,
                          SnmpOrderInfo cSnmpOrderInfo,
                          boolean bAtomic, String[] szOIDs,
                          RMISnmpCustomer cSnmpCustomer, 
                          int iOrderNumStart)
                              throws RemoteException;

    /**
     * Non-repeater and repeater OIDs are passed separately, together with iMaxRepetitions. Session
     * handling matches placeGetOrder.
     */
    int placeGetBulkOrder(SnmpAuthoritativeSession sessionProxy,
                          SnmpOrderInfo cSnmpOrderInfo,
                          String[] szNonRepeaterOIDs, 
                          String[] szRepeaterOIDs,
                          int iMaxRepetitions,
                          RMISnmpCustomer cSnmpCustomer, 
                          int iOrderNumStart)
                              throws RemoteException;
                          
    /**
     * The OID, type and value arrays are forwarded unchanged, with no length check at this layer.
     */
    void placeModificationOrder(InetAddress cHostInetAddress, 
                                int iPort, SnmpOrderInfo cSnmpOrderInfo,
                                String szWriteCommunity, 
                                boolean bAtomic, String[] szOIDs, 
                                byte[] cbTypes, Object[] cValueObjects,
                                RMISnmpCustomer cSnmpCustomer, 
                                int iOrderNumStart)
                                    throws RemoteException;
        
    void placeModificationOrder(String szHost, int iPort, 
                                SnmpOrderInfo cSnmpOrderInfo,
                                String szWriteCommunity, boolean bAtomic, 
                                String[] szOIDs, byte[] cbTypes, 
                                Object[] cValueObjects, 
                                RMISnmpCustomer cSnmpCustomer, 
                                int iOrderNumStart)
                                   throws RemoteException;
                              
    /**
     * Session-based counterpart of placeModificationOrder, with session mapping as in
     * placeGetOrder.
     */
    int placeSetOrder(SnmpAuthoritativeSession cSnmpAuthSession,
                      SnmpOrderInfo cSnmpOrderInfo, boolean bAtomic,
                      String[] szOIDs, byte[] cbTypes,
                      Object[] cValueObjects, RMISnmpCustomer cSnmpCustomer, 
                      int iOrderNumStart)
                          throws RemoteException;

    int placeInformOrder(SnmpAuthoritativeSession cSnmpAuthSession,
                         SnmpOrderInfo cSnmpOrderInfo, 
                         String szEnterpriseOID, int iTrapNum,
                         String[] szOIDs, byte[] cbTypes, 
                         Object[] cValueObjects, RMISnmpCustomer cSnmpCustomer, 
                         int iOrderNumStart)
                             throws RemoteException;

    /**
     * Unlike the other order methods, this takes no customer or starting order number. It returns
     * the local service's boolean result directly.
     */
    boolean placeTrapOrder(SnmpAuthoritativeSession cSnmpAuthSession,
                           String szEnterpriseOID, int iTrapNum, 
                           String[] szOIDs, byte[] cbTypes, 
                           Object[] cValueObjects)
                               throws RemoteException;

    int placeReportOrder(SnmpAuthoritativeSession cSnmpAuthSession,
                         SnmpOrderInfo cSnmpOrderInfo, String[] szOIDs,
                         byte[] cbTypes, Object[] cValueObjects,
                         RMISnmpCustomer cSnmpCustomer, 
                         int iOrderNumStart)
                             throws RemoteException;

    /**
     * Each call wraps the local service's security manager in a new RMISnmpSecurityManagerImpl and
     * exports it on an anonymous port. Repeated calls therefore create separate remote objects.
     */
    RMISnmpSecurityManager getSecurityManager() throws RemoteException;
                                        
    void stop() throws RemoteException;

    /**
     * Retry and timeout are separate arguments here instead of an SnmpOrderInfo, and the values
     * pass straight through.
     */
    void placeModificationOrder(InetAddress iaHost, int iPort, int iRetries, 
                                int iTimeout, String szWriteCommunity, 
                                boolean bAtomic, String[] szOIDs, 
                                byte[] bTypes, Object[] objValues, 
                                RMISnmpCustomer customer, 
                                int iOrderNumStart)
                                    throws RemoteException;
        
    void placeModificationOrder(String szHost, int iPort, int iRetries, 
                                int iTimeout, String szWriteCommunity, 
                                boolean bAtomic, String[] szOIDs, 
                                byte[] bTypes, Object[] objValues, 
                                RMISnmpCustomer customer, 
                                int iOrderNumStart)
                                    throws RemoteException;

    /**
     * The first profile added for a getHashId value creates an RMISnmpTrapListenerProxy, and later
     * profiles with that id reuse it. The profile must be an RMISnmpTrapProfileProxy known to the
     * profile factory, otherwise ClassCastException or IllegalArgumentException results. A
     * RemoteException from getHashId also becomes IllegalArgumentException.
     */
    boolean addTrapListenerProfile(RMISnmpTrapListener remoteListener, 
                                   SnmpTrapProfile profile)
                                       throws SocketException, 
                                              RemoteException;

    /**
     * An unknown listener or profile raises IllegalArgumentException. After a successful removal,
     * the local listener entry is dropped if the service's profile listing for it throws
     * NoSuchElementException.
     */
    boolean removeTrapListenerProfile(RMISnmpTrapListener remoteListener, 
                                      SnmpTrapProfile profile)
                                          throws NoSuchElementException, 
                                                 RemoteException;

    /**
     * Returns an array the same length as the local service's list, with each entry converted
     * through the profile factory.
     */
    RMISnmpTrapProfile[] listTrapListenerProfiles(
                            RMISnmpTrapListener remoteListener)
                                throws NoSuchElementException, 
                                       RemoteException;
    
    /**
     * The service removal runs first. The local entry is dropped only if that call returns without
     * throwing.
     */
    void removeTrapListener(RMISnmpTrapListener remoteListener)
        throws NoSuchElementException, RemoteException;

    /**
     * RMISnmpTrapListenerProxy calls this form when delivering a trap to its remote listener
     * throws RemoteException. That proxy holds a null id when getHashId failed at construction,
     * and a null id is logged as a warning and ignored.
     */
    void removeTrapListener(Integer remoteListenerId)
        throws NoSuchElementException, RemoteException;
}
