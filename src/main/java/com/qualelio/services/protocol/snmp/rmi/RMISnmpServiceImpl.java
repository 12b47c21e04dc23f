package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpOrderInfo;
import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.services.protocol.snmp.SnmpServiceConfiguration;
import com.qualelio.services.protocol.snmp.SnmpTrapListener;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;
import com.qualelio.util.log.SysInfo;

import java.net.InetAddress;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Implementation of the remote <i>SNMP</i> service facilities
 * provided by the <code>SnmpService</code> interface.
 * <p>
 * To access, this remote service, one can use the following pseudo code:
 * <code>
 * RMISnmpService service = (RMISnmpService)Naming.lookup("SnmpServer");<br>
 * service.... // perform operations like get, getnext, getbulk, set, etc.<br>
 * </code>
 * </p>
 * <p>
 * One can access the underlying security manager by getting its handle from
 * the remote service:
 * <br>
 * <code>
 * RMISnmpSecurityManager remoteMgr = service.getSecurityManager()
 * </code>
 * </p>
 *
 * @see com.qualelio.services.protocol.snmp.SnmpService
 * @see com.qualelio.services.protocol.snmp.SnmpServiceConfiguration
 * @see RMISnmpService
 * @see RMISnmpTrapProfile
 * @see RMISnmpTrapListener
 */
class RMISnmpServiceImpl extends UnicastRemoteObject implements RMISnmpService
{
    private RMISnmpCustomer                  m_customer            = null;
    private SnmpService                      m_service             = null;
    private SnmpServiceConfiguration         m_serviceConfig       = null;
    private RMISnmpTrapProfileFactoryImpl    m_profileFactory      = null;
    private Hashtable                        m_localTrapListeners  = null;
    private RMISnmpAuthoritativeSessionFactoryImpl m_sessionFactory = null;

    /**
     * Create a new <code>RMISnmpServiceImpl</code>.
     */
    RMISnmpServiceImpl(RMISnmpTrapProfileFactoryImpl profileFactory,
                       RMISnmpAuthoritativeSessionFactoryImpl sessionFactory) 
                          throws RemoteException, SocketException 
    {
        super();
    
        //
        // Store the profile factory so we may call it
        //
        m_profileFactory = profileFactory;

        //
        // Store the session factory so we may call it
        //
        m_sessionFactory = sessionFactory;

        //
        // Get the underlying service
        //
        m_service = SnmpLocalInterfaces.getService();

        //
        // Get the service configuration
        //
        m_serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

        //
        // Create a local trap listeners list (hashtable)
        //
        m_localTrapListeners = new Hashtable();
    }

    /**
     * Place an inspection order using a host address.
     *
     * @param iaHost            Host IP address.
     * @param iPort             Port at host (usually 161).
     * @param iRetries          Number of times to retry request.
     * @param iTimeout          Timeout in milliseconds.
     * @param lCacheThreshold   Cache threshold in milliseconds.
     * @param bRequestType      Request type.
     * @param szReadCommunity   Read community name.
     * @param szOIDs            Array of <i>OIDs</i> in dotted notation.
     * @param customer          RMI customer.
     * @param iOrderNumStart    Starting order number.
     */
    public void placeInspectionOrder(InetAddress iaHost,
                                     int iPort, int iRetries, int iTimeout,
                                     long lCacheThreshold, byte bRequestType,
                                     String szReadCommunity, String[] szOIDs,
                                     RMISnmpCustomer customer, 
                                     int iOrderNumStart) 
    {
        m_service.placeInspectionOrder(iaHost, iPort, 
                                       iRetries, iTimeout, lCacheThreshold,
                                       bRequestType, szReadCommunity, szOIDs,
                                       new RMISnmpCustomerProxy(customer),
                                       iOrderNumStart);


    }
    
    /**
     * Place an inspection order using a host name.
     *
     * @param szHost            Host IP address or host name.
     * @param iPort             Port at host (usually 161).
     * @param iRetries          Number of times to retry request.
     * @param iTimeout          Timeout in milliseconds.
     * @param lCacheThreshold   Cache threshold in milliseconds.
     * @param bRequestType      Request type.
     * @param szReadCommunity   Read community name.
     * @param szOIDs            Array of <i>OIDs</i> in dotted notation.
     * @param customer          RMI customer.
     * @param iOrderNumStart    Starting order number.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeInspectionOrder(String,int,int,int,long,byte,String,String[],SnmpCustomer,int)
     */
    public void placeInspectionOrder(String szHost, int iPort, int iRetries,
                                     int iTimeout, long lCacheThreshold, 
                                     byte bRequestType,
                                     String szReadCommunity, String[] szOIDs,  
                                     RMISnmpCustomer customer, int iOrderNumStart)
    {
        m_service.placeInspectionOrder(szHost, iPort, 
                                       iRetries, iTimeout, lCacheThreshold,
                                       bRequestType, szReadCommunity, szOIDs,
                                       new RMISnmpCustomerProxy(customer),
                                       iOrderNumStart);
    }

    /**
     * Place an inspection order.
     *
     * @param cHostInetAddress  Host IP address.
     * @param iPort             Port at host (usually 161).
     * @param cSnmpOrderInfo    <i>SNMP</i> order information.
     * @param bRequestType      Request type.
     * @param szReadCommunity   Read community name.
     * @param szOIDs            Array of <i>OIDs</i> in dotted notation.
     * @param cSnmpCustomer     RMI customer.
     * @param iOrderNumStart    Starting order number.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeInspectionOrder(InetAddress,int,SnmpOrderInfo,byte,String,String[],SnmpCustomer,int)
     */
    public void placeInspectionOrder(InetAddress cHostInetAddress,
                                     int iPort, SnmpOrderInfo cSnmpOrderInfo,
                                     byte bRequestType, 
                                     String szReadCommunity,
                                     String[] szOIDs,
                                     RMISnmpCustomer cSnmpCustomer, 
                                     int iOrderNumStart) 
    {
        m_service.placeInspectionOrder(cHostInetAddress, iPort,
                                       cSnmpOrderInfo,
                                       bRequestType, szReadCommunity, szOIDs,
                                       new RMISnmpCustomerProxy(cSnmpCustomer),
                                       iOrderNumStart);
    }
    
    /**
     * Place an inspection order using a host name.
     *
     * @param szHost            Host IP address or host name.
     * @param iPort             Port at host (usually 161).
     * @param cSnmpOrderInfo    <i>SNMP</i> order information.
     * @param bRequestType      Request type.
     * @param szReadCommunity   Read community name.
     * @param szOIDs            Array of <i>OIDs</i> in dotted notation.
     * @param cSnmpCustomer     RMI customer.
     * @param iOrderNumStart    Starting order number.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeInspectionOrder(String,int,SnmpOrderInfo,byte,String,String[],SnmpCustomer,int)
     */
    public void placeInspectionOrder(String szHost, int iPort, 
                                     SnmpOrderInfo cSnmpOrderInfo,
                                     byte bRequestType, 
                                     String szReadCommunity, 
                                     String[] szOIDs,
                                     RMISnmpCustomer cSnmpCustomer, 
                                     int iOrderNumStart) 
    {
        m_service.placeInspectionOrder(szHost, iPort, 
                                       cSnmpOrderInfo,
                                       bRequestType, szReadCommunity, szOIDs,
                                       new RMISnmpCustomerProxy(cSnmpCustomer),
                                       iOrderNumStart);
    }

    /**
     * Place an <code>get</code> order.
     *
     * @param   cSnmpOrderInfo <i>SNMP</i> order information.
     * @param   bAtomic If <code>true</code> treat operation as atomic.
     * @param   szOIDs Array of <i>OIDs</i> in dotted notation.
     * @param   cSnmpCustomer <i>RMI</i> version of the hook into the
     *             customer.
     * @param   iOrderNumStart Starting order number.
     *
     * @return  Number of orders placed or 0 not placed.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeGetOrder(SnmpAuthoritativeSession,SnmpOrderInfo,boolean,String[],SnmpCustomer,int)
     */
    public int placeGetOrder(SnmpAuthoritativeSession sessionProxy,
                             SnmpOrderInfo cSnmpOrderInfo, 
                             boolean bAtomic, String[] szOIDs, 
                             RMISnmpCustomer cSnmpCustomer, 
                             int iOrderNumStart)
    {
        SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy)sessionProxy);
        return m_service.placeGetOrder(session, 
                                       cSnmpOrderInfo, bAtomic, szOIDs,
                                       new RMISnmpCustomerProxy(cSnmpCustomer), 
                                       iOrderNumStart);
    }

    /**
     * Place an <code>get\-next</code> order.
     *
     * @param   cSnmpOrderInfo <i>SNMP</i> order information.
     * @param   bAtomic If <code>true</code> treat operation as atomic.
     * @param   szOIDs Array of <i>OIDs</i> in dotted notation.
     * @param   cSnmpCustomer <i>RMI</i> version of the hook into the
     *             customer.
     * @param   iOrderNumStart Starting order number.
     *
     * @return  Number of orders placed or 0 not placed.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeGetNextOrder(SnmpAuthoritativeSession,SnmpOrderInfo,boolean,String[],SnmpCustomer,int)
     */
    public int placeGetNextOrder(SnmpAuthoritativeSession sessionProxy,
                                 SnmpOrderInfo cSnmpOrderInfo, 
                                 boolean bAtomic, String[] szOIDs, 
                                 RMISnmpCustomer cSnmpCustomer, 
                                 int iOrderNumStart)
    {
        SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy)sessionProxy);
        return m_service.placeGetNextOrder(session, 
                                           cSnmpOrderInfo, bAtomic, szOIDs,
                                           new RMISnmpCustomerProxy(cSnmpCustomer), 
                                           iOrderNumStart);
    }

    /**
     * Place a <code>get\-bulk</code> order.
     *
     * @param   cSnmpOrderInfo          <i>SNMP</i> order information.
     * @param   szNonRepeaterOIDs       Array of non repeater <i>OIDs</i> in dotted notation.
     * @param   szRepeaterOIDs          Array of repeater <i>OIDs</i> in dotted notation.
     * @param   iMaxRepetitions         Maximum number of repetitions of repeaters.
     * @param   cSnmpCustomer           <i>RMI</i> version of the hook into the
     *                                  customer.
     * @param   iOrderNumStart          Starting order number.
     *
     * @return  Number of orders placed or 0 not placed.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeGetBulkOrder(SnmpAuthoritativeSession,SnmpOrderInfo,String[],String[],int,SnmpCustomer,int)
     */
    public int placeGetBulkOrder(SnmpAuthoritativeSession sessionProxy,
                                 SnmpOrderInfo cSnmpOrderInfo,
                                 String[] szNonRepeaterOIDs, 
                                 String[] szRepeaterOIDs,
                                 int iMaxRepetitions, 
                                 RMISnmpCustomer cSnmpCustomer, 
                                 int iOrderNumStart)
    {
        SnmpAuthoritativeSession session = 
            m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy)sessionProxy);

        return m_service.placeGetBulkOrder(session, cSnmpOrderInfo,
                                           szNonRepeaterOIDs, szRepeaterOIDs,
                                           iMaxRepetitions, 
                                           new RMISnmpCustomerProxy(cSnmpCustomer),
                                           iOrderNumStart);
    }

    /**
     * Place a modification order using a host name.
     *
     * @param szHost            Host IP address or host name.
     * @param iPort             Port at host (usually 161).
     * @param cSnmpOrderInfo    <i>SNMP</i> order information.
     * @param szWriteCommunity  Write community name.
     * @param bAtomic           <code>true</code> to execute as a single transaction.
     * @param szOIDs            Array of [partial] <i>OIDs</i> in dotted notation.
     * @param cbTypes           Array of <i>SNMP</i> types to be sent.
     * @param cValueObjects     Array of <i>SNMP</i> objects to be sent.
     * @param cSnmpCustomer     RMI customer.
     * @param iOrderNumStart    Starting order number.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeModificationOrder(String,int,SnmpOrderInfo,String,boolean,String[],byte[],Object[],SnmpCustomer,int)
     */
    public void placeModificationOrder(String szHost, int iPort, 
                                       SnmpOrderInfo cSnmpOrderInfo,
                                       String szWriteCommunity,
                                       boolean bAtomic, 
                                       String[] szOIDs,
                                       byte[] cbTypes, 
                                       Object[] cValueObjects,
                                       RMISnmpCustomer cSnmpCustomer, 
                                       int iOrderNumStart) 
    {
        m_service.placeModificationOrder(szHost, iPort, 
                                         cSnmpOrderInfo,
                                         szWriteCommunity,
                                         bAtomic, szOIDs, 
                                         cbTypes, cValueObjects,
                                         new RMISnmpCustomerProxy(cSnmpCustomer), 
                                         iOrderNumStart);
    }

    /**
     * Place a modification order using a host address.
     *
     * @param cHostInetAddress  Host IP address.
     * @param iPort             Port at host (usually 161).
     * @param cSnmpOrderInfo    <i>SNMP</i> order information.
     * @param szWriteCommunity  Write community name.
     * @param bAtomic           <code>true</code> to execute as a single transaction.
     * @param szOIDs            Array of [partial] <i>OIDs</i> in dotted notation.
     * @param cbTypes           Array of <i>SNMP</i> types to be sent.
     * @param cValueObjects     Array of <i>SNMP</i> objects to be sent.
     * @param cSnmpCustomer     RMI customer.
     * @param iOrderNumStart    Starting order number.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeModificationOrder(InetAddress,int,SnmpOrderInfo,String,boolean,String[],byte[],Object[],SnmpCustomer,int)
     */
    public void placeModificationOrder(InetAddress cHostInetAddress, int iPort,
                                       SnmpOrderInfo cSnmpOrderInfo, 
                                       String szWriteCommunity,
                                       boolean bAtomic, String[] szOIDs, 
                                       byte[] cbTypes, 
                                       Object[] cValueObjects,
                                       RMISnmpCustomer cSnmpCustomer, 
                                       int iOrderNumStart) 
    {
        m_service.placeModificationOrder(cHostInetAddress, iPort, 
                                         cSnmpOrderInfo,
                                         szWriteCommunity,
                                         bAtomic, szOIDs, 
                                         cbTypes, cValueObjects,
                                         new RMISnmpCustomerProxy(cSnmpCustomer), 
                                         iOrderNumStart);
    }

    /**
     * Place a <code>set</code> order.
     *
     * @param cSnmpOrderInfo    <i>SNMP</i> order information.
     * @param bAtomic           <code>true</code> to execute as atomic
     *                          and <code>false</code> to execute
     *                          as non-atomic.
     * @param szOIDs            Array of [partial] <i>OIDs</i> in dotted notation.
     * @param cbTypes           Array of <i>SNMP</i> types to be sent.
     * @param cValueObjects     Array of <i>SNMP</i> objects to be sent.
     * @param cSnmpCustomer     <i>RMI</i> version of the hook into the
     *                          customer.
     * @param iOrderNumStart    Starting order number.
     *
     * @return  Number of orders placed or 0 not placed.
     *
     * @see com.qualelio.services.protocol.snmp.SnmpService#placeSetOrder(SnmpAuthoritativeSession,SnmpOrderInfo,boolean,String[],byte[],Object[],SnmpCustomer,int)
     */
    public int placeSetOrder(SnmpAuthoritativeSession sessionProxy,
                             SnmpOrderInfo cSnmpOrderInfo,
                             boolean bAtomic, String[] szOIDs, 
                             byte[] cbTypes, Object[] cValueObjects,
                             RMISnmpCustomer cSnmpCustomer, 
                             int iOrderNumStart)
    {
        SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy)sessionProxy);
        return m_service.placeSetOrder(session, 
                                       cSnmpOrderInfo,
                                       bAtomic, szOIDs, cbTypes, cValueObjects,
                                       new RMISnmpCustomerProxy(cSnmpCustomer), 
                                       iOrderNumStart);
    }

    public int placeInformOrder(SnmpAuthoritativeSession sessionProxy,
                                SnmpOrderInfo cSnmpOrderInfo, 
                                String szEnterpriseOID,
                                int iTrapNum,
                                String[] szOIDs,
                                byte[] cbTypes, 
                                Object[] cValueObjects,
                                RMISnmpCustomer cSnmpCustomer, 
                                int iOrderNumStart)
    {
        SnmpAuthoritativeSession session = m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy)sessionProxy);
        return m_service.placeInformOrder(session, 
                                          cSnmpOrderInfo,
                                          szEnterpriseOID, iTrapNum, 
                                          szOIDs,
                                          cbTypes,  cValueObjects,
                                          new RMISnmpCustomerProxy(cSnmpCustomer), 
                                          iOrderNumStart);
    }

    public boolean placeTrapOrder(SnmpAuthoritativeSession sessionProxy,
                                  String szEnterpriseOID,
                                  int iTrapNum,
                                  String[] szOIDs, 
                                  byte[] cbTypes, Object[] cValueObjects)
    {
        SnmpAuthoritativeSession session = 
            m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy)sessionProxy);
        
        return m_service.placeTrapOrder(session,
                                        szEnterpriseOID, iTrapNum, 
                                        szOIDs, cbTypes, cValueObjects);
    }

    public int placeReportOrder(SnmpAuthoritativeSession sessionProxy,
                                SnmpOrderInfo cSnmpOrderInfo, 
                                String[] szOIDs, byte[] cbTypes,
                                Object[] cValueObjects, 
                                RMISnmpCustomer cSnmpCustomer, 
                                int iOrderNumStart)
    {
        SnmpAuthoritativeSession session = 
            m_sessionFactory.getSession((RMISnmpAuthoritativeSessionProxy)sessionProxy);
        
        return m_service.placeReportOrder(session,
                                        cSnmpOrderInfo, szOIDs, 
                                        cbTypes, cValueObjects,
                                        new RMISnmpCustomerProxy(cSnmpCustomer), 
                                        iOrderNumStart);
    }

    /**
     * Get the remote version of the security manager.
     *
     * @return RMI security manager.
     *
     * @exception RemoteException if there's a problem obtaining the
     *                            manager.
     */
    public RMISnmpSecurityManager getSecurityManager() throws RemoteException 
    {
        //
        // Get the real SecurityManager from the Service object
        //
        RMISnmpSecurityManagerImpl remoteMgr = new RMISnmpSecurityManagerImpl(
                                                            m_service.getSecurityManager());

        //
        // Export the manager so it can be called remotely
        //
        UnicastRemoteObject.exportObject(remoteMgr, 0);

        return remoteMgr;
    }

    /**
     * Shutdown this service.
     */
    public void stop() 
    {
    }

    
    /** 
     * Place a modification order using a host address.
     * 
     * @param  iaHost           Host IP address.
     * @param  iPort            Port at host (usually 161).
     * @param  iRetries         Number of times to retry request.
     * @param  iTimeout         Timeout in milliseconds.
     * @param  szWriteCommunity Write community name.
     * @param  bAtomic          <code>true</code> to execute as a single transaction.
     * @param  szOIDs           Array of [partial] <i>OIDs</i> in dotted notation.
     * @param  bTypes           Array of <i>SNMP</i> types to be sent.
     * @param  objValues        Array of <i>SNMP</i> objects to be sent.
     * @param  customer         RMI customer.
     * @param  iOrderNumStart   Starting order number.
     */
    public void placeModificationOrder(InetAddress iaHost, int iPort, int iRetries, int iTimeout,
                                       String szWriteCommunity,
                                       boolean bAtomic, String[] szOIDs, 
                                       byte[] bTypes,
                                       Object[] objValues,
                                       RMISnmpCustomer customer, 
                                       int iOrderNumStart)
    {
        m_service.placeModificationOrder(iaHost, iPort, iRetries, 
                                         iTimeout, szWriteCommunity, 
                                         bAtomic, szOIDs, bTypes, 
                                         objValues, new RMISnmpCustomerProxy(customer), 
                                         iOrderNumStart);
    }

    public void placeModificationOrder(String szHost, int iPort, int iRetries, int iTimeout,
                                       String szWriteCommunity,
                                       boolean bAtomic, String[] szOIDs, 
                                       byte[] bTypes,
                                       Object[] objValues,
                                       RMISnmpCustomer customer, 
                                       int iOrderNumStart)
    {
        m_service.placeModificationOrder(szHost, iPort, iRetries, 
                                         iTimeout, szWriteCommunity, 
                                         bAtomic, szOIDs, bTypes, 
                                         objValues, new RMISnmpCustomerProxy(customer), 
                                         iOrderNumStart);
    }

    /**
     * Adds a trap listener profile.
     *
     * @param  remoteListener The RMI version of the trap listener
     * @param  profile        The RMI version of the profile
     *
     * @return <code>true</code> if the profile was added or
     *         <code>false</code> if the profile has already been added.
     *
     * @exception SocketException if there's a problem with an sockets
     *                            needed for this profile.
     */
    public boolean addTrapListenerProfile(RMISnmpTrapListener remoteListener, 
                                          SnmpTrapProfile profile)
                                              throws SocketException
    {
        // get the listenerId.
        Integer remoteListenerId = getRemoteListenerId(remoteListener);
        
        //
        // Check to see if we need to register a new local listener
        //
        SnmpTrapListener localListener = 
            (SnmpTrapListener)m_localTrapListeners.get(remoteListenerId);

        if (localListener == null) 
        {
            //
            // Creating a proxy will permit us to deregister automatically
            // if a problem occurred with the remote listener
            //
            localListener = new RMISnmpTrapListenerProxy(remoteListener, this);

            //
            // Register local listener so we don't bother the user with this
            //
            m_localTrapListeners.put(remoteListenerId, localListener);
        }

        //
        // The profile needs to be converted over to a local profile
        //
        RMISnmpTrapProfileProxy proxy = (RMISnmpTrapProfileProxy)profile;
        SnmpTrapProfile localProfile = 
            m_profileFactory.getLocalProfile(proxy);

        //
        // Make sure we have a valid profile
        //            
        if (localProfile == null) 
        {
            throw new IllegalArgumentException("Uknown profile");
        }

        //
        // Register local listener with real service
        //
        return m_service.addTrapListenerProfile(localListener, localProfile);
    }
    
    /**
     * Remove a trap listener's profile.
     * 
     * @param  remoteListener The RMI version of the trap listener.
     * @param  profile        The RMI version of the profile.
     *
     * @return <code>true</code> if the profile belonged to the trap
     *         listener and <code>false</code> otherwise.
     *
     * @exception IllegalArgumentException if the listener hasn't been
     *                                     added or the profile is unknown.
     */
    public boolean removeTrapListenerProfile(RMISnmpTrapListener remoteListener, 
                                             SnmpTrapProfile profile) 
                                                 throws NoSuchElementException 
    {
        // get the listenerId.
        Integer remoteListenerId = getRemoteListenerId(remoteListener);

        //
        // Look up the local listener
        //
        SnmpTrapListener localListener = 
            (SnmpTrapListener)m_localTrapListeners.get(remoteListenerId);

        if (localListener == null) 
        {
            throw new IllegalArgumentException("No such listener available");
        }

        //
        // The profile needs to be converted over to a local profile
        //
        RMISnmpTrapProfileProxy proxy = (RMISnmpTrapProfileProxy)profile;
        SnmpTrapProfile localProfile = 
            m_profileFactory.getLocalProfile(proxy);

        //
        // Make sure we have a valid profile
        //            
        if (localProfile == null) 
        {
            throw new IllegalArgumentException("Uknown profile");
        }

        boolean unregistered = 
            m_service.removeTrapListenerProfile(localListener, localProfile);

        if (unregistered) 
        {
            try
            {
                m_service.listTrapListenerProfiles(localListener);
            }
            catch (NoSuchElementException nsee)
            {
                //
                // Clear out the local listener once it has no profiles left
                //
                m_localTrapListeners.remove(remoteListenerId);
            }
        }

        return unregistered;
    }
    
    /**
     * List trap listener profiles.
     *
     * @param  remoteListener The RMI version of the trap listener.
     *
     * @return An array of profiles (in RMI format) that belong
     *         to the specified trap listener.
     *
     * @exception IllegalArgumentException if the listener hasn't been
     *                                     added.
     */
    public RMISnmpTrapProfile[] listTrapListenerProfiles(
                                    RMISnmpTrapListener remoteListener) 
                                         throws NoSuchElementException 
    {

        // get the listenerId.
        Integer remoteListenerId = getRemoteListenerId(remoteListener);

        //
        // Look up the local listener
        //
        SnmpTrapListener localListener = 
            (SnmpTrapListener)m_localTrapListeners.get(remoteListenerId);

        if (localListener == null) 
        {
            throw new IllegalArgumentException("No such listener available");
        }

        //
        // Get the profiles
        //
        SnmpTrapProfile[] localProfiles = 
            m_service.listTrapListenerProfiles(localListener);

        //
        // The profiles need to be converted to remote profiles
        //
        RMISnmpTrapProfile[] remoteProfiles = 
            new RMISnmpTrapProfile[localProfiles.length];
            
        for (int i = 0; i < localProfiles.length; i++) 
        {
            remoteProfiles[i] = m_profileFactory.getRemoteProfile(localProfiles[i]);
        }

        return remoteProfiles;
    }

    /**
     * Removes a trap listener and all its profiles.
     *
     * @param  remoteListener The RMI version of the trap listener.
     *
     * @exception IllegalArgumentException if the specified listener wasn't
     *                                     previously registered.
     */
    public void removeTrapListener(RMISnmpTrapListener remoteListener) 
        throws NoSuchElementException 
    {
        // get the listenerId.
        Integer remoteListenerId = getRemoteListenerId(remoteListener);

        //
        // Look up the local listener
        //
        SnmpTrapListener localListener = 
            (SnmpTrapListener)m_localTrapListeners.get(remoteListenerId);

        if (localListener == null) 
        {
            throw new IllegalArgumentException("No such listener available");
        }

        m_service.removeTrapListener(localListener);

        //
        // We can only remove the listener if no exception is thrown
        // because if we didn't and the listener is called again, we will
        // have already lost the proper profile to create a new listener.
        //
        // Also, we need to assume the service removed the listener for in
        // *reality* we can't confirm that.  
        //
        m_localTrapListeners.remove(remoteListenerId);
    }

    public void removeTrapListener(Integer remoteListenerId) 
        throws NoSuchElementException 
    {
        if (remoteListenerId == null) 
        {
            SysInfo.getLog().warning(
                "removeTrapListener(): Tried to remove a null remoteListenerId");
            return;
        }

        //
        // Look up the local listener
        //
        SnmpTrapListener localListener = 
            (SnmpTrapListener)m_localTrapListeners.get(remoteListenerId);

        if (localListener == null) 
        {
            throw new IllegalArgumentException("No such listener available");
        }

        m_service.removeTrapListener(localListener);

        //
        // We can only remove the listener if no exception is thrown
        // because if we didn't and the listener is called again, we will
        // have already lost the proper profile to create a new listener.
        //
        // Also, we need to assume the service removed the listener for in
        // *reality* we can't confirm that.  
        //
        m_localTrapListeners.remove(remoteListenerId);
    }

    private Integer getRemoteListenerId(RMISnmpTrapListener remoteListener) 
    {
        try 
        {
            return new Integer(remoteListener.getHashId());
        } 
        catch (RemoteException re) 
        {
            throw new IllegalArgumentException("Invalid remoteListener param");
        }
    }
}
