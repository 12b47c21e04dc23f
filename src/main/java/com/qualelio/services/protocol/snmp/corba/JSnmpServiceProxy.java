package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.NoSuchElement;
import OcsSNMPv1.RequestType;
import OcsSNMPv1.SnmpCustomer;
import OcsSNMPv1.SnmpTrapListener;
import OcsSNMPv1.SnmpTrapProfile;
import OcsSNMPv1.SnmpVarBind;
import OcsSNMPv1.SocketProblem;
import OcsSNMPv1._SnmpServiceImplBase;

import com.qualelio.services.protocol.snmp.SnmpConstants;
import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.util.corba.HashPlug;
import com.qualelio.util.log.SysInfo;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Hashtable;

import org.omg.CORBA.ORB;

/**
 * A servant for passing CORBA requests to the appropriate processing agent.
 *
 */
 
class JSnmpServiceProxy extends _SnmpServiceImplBase {
    /** Repository version indicator */
    private static final String VCS_REV = "$Revision: 11 $";
    
    /** Service upon which the listeners will be placed */
    private SnmpService m_service;
    
    /** Table containing the listeners that have been registered */
    
    private Hashtable m_tableJListeners;
    
    /** The factory for creating trap profiles */
    
    private SnmpTrapProfileFactoryImpl m_profileFactory;
    
    /** ORB under which this server is running */
    
    private ORB m_orb;
    
/** 
 * Create a new CORBA server forwarding requests to the given service
 *
 * @param service The service that will be the target of the proxy
 * @param factory The factory used to map trap profiles
 * @param orb The ORB under which the server runs
 *
 */
    public JSnmpServiceProxy(SnmpService service, SnmpTrapProfileFactoryImpl factory, ORB orb) {
        m_service = service;
        m_tableJListeners = new Hashtable();
        m_profileFactory = factory;
        m_orb = orb;
    }
    
    /** 
     * Called for remote invocation. This method simply forwards the request to 
     * the service invoked by the proxy
     *
     */
    
    public void placeInspectionOrder(String nodeName, int port, int maxRetries,
    int locateTimeout, int cacheTimeout, RequestType requestType, String RWCommunity,
    String[] oids, SnmpCustomer customer, int orderNumberStart) {
        try {
            // PDU tag: 0xA0 = GetRequest, 0xA1 = GetNextRequest
            m_service.placeInspectionOrder(InetAddress.getByName(nodeName), 
                                           port, maxRetries, 
                                           locateTimeout, cacheTimeout, 
                                           ((requestType.value() == 0)?(byte)-96:(byte)-95),
                                           RWCommunity, oids, 
                                           new CSnmpCustomerProxy(customer), orderNumberStart);
        }
        catch (java.net.UnknownHostException uhe) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }
    
/** 
 * Called for remote invocation. This method simply forwards the request to 
 * the service invoked by the proxy
 *
 */
    public void placeModificationOrder(String nodeName, int port, int maxRetries,
                                       int locateTimeout, 
                                       String RWCommunity, 
                                       boolean atomic, 
                                       SnmpVarBind[] oids, 
                                       SnmpCustomer customer, int orderNumberStart) {
        com.qualelio.services.protocol.snmp.SnmpVarBind[] vbs = new com.qualelio.services.protocol.snmp.SnmpVarBind[oids.length];
        for (int i = 0; i < vbs.length; i++) {
            vbs[i] = JSnmpVarBindFactory.createSnmpVarBind(oids[i]);
        }
        
        String[] szNames = new String[vbs.length];
        byte[] types = new byte[vbs.length];
        Object[] values = new Object[vbs.length];
        for (int i = 0; i < vbs.length; i++) {
            szNames[i] = vbs[i].getName();
            types[i] = vbs[i].getType();
            values[i] = vbs[i].getValue();
        }
       
        try {
            m_service.placeModificationOrder(InetAddress.getByName(nodeName), port, maxRetries, 
                                             locateTimeout, RWCommunity, atomic, 
                                             szNames,
                                             types,
                                             values, 
                                             new CSnmpCustomerProxy(customer), 
                                             orderNumberStart);
        }
        catch (java.net.UnknownHostException uhe) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    /** 
     * Called for remote invocation. This method simply forwards the request to 
     * the service invoked by the proxy
     *
     */
    
    public synchronized boolean addTrapListenerProfile(SnmpTrapListener listener, SnmpTrapProfile profile) throws SocketProblem {
        try {
            com.qualelio.services.protocol.snmp.SnmpTrapListener jListener = (com.qualelio.services.protocol.snmp.SnmpTrapListener)m_tableJListeners.get(new HashPlug(m_orb, listener));
            if (jListener == null) {
                jListener = new CSnmpTrapListenerProxy(listener, profile, this);
                m_tableJListeners.put(new HashPlug(m_orb, listener), jListener);
            }
            
            try {
                com.qualelio.services.protocol.snmp.SnmpTrapProfile localProfile = m_profileFactory.lookup(profile);
                if (localProfile == null) throw new org.omg.CORBA.BAD_PARAM();
                return m_service.addTrapListenerProfile(jListener, localProfile);
            }
            catch (SocketException se) {
                throw new SocketProblem();
            }
        }
        finally {
            if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().debug("After addTrapListenerProfile(): number of listeners: " + m_tableJListeners.size());
        }
    }
    
/** 
 * Called for remote invocation. This method simply forwards the request to 
 * the service invoked by the proxy
 *
 */
    public synchronized boolean removeTrapListenerProfile(SnmpTrapListener listener, SnmpTrapProfile profile) throws NoSuchElement {
        if (listener == null || profile == null) {
            if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));
            throw new org.omg.CORBA.BAD_PARAM();
        }
        
        try {
            com.qualelio.services.protocol.snmp.SnmpTrapListener jListener = (com.qualelio.services.protocol.snmp.SnmpTrapListener)m_tableJListeners.get(new HashPlug(m_orb, listener));
            if (jListener == null) {
                throw new NoSuchElement();
            }
            try {
                com.qualelio.services.protocol.snmp.SnmpTrapProfile localProfile = m_profileFactory.lookup(profile);
                if (localProfile == null) throw new org.omg.CORBA.BAD_PARAM();
                boolean bUnregistered = m_service.removeTrapListenerProfile(jListener, localProfile);
                if (bUnregistered) {
                    try {
                        m_service.listTrapListenerProfiles(jListener);
                    }
                    catch (java.util.NoSuchElementException nse) {
                        m_tableJListeners.remove(new HashPlug(m_orb, listener));
                    }
                }
                return bUnregistered;
            }
            catch (java.util.NoSuchElementException nse) {
                throw new NoSuchElement();
            }
        }
        finally {
            if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().debug("After removeTrapListenerProfile(): number of listeners: " + m_tableJListeners.size());
        }
    }
    
/** 
 * Called for remote invocation. This method simply forwards the request to 
 * the service invoked by the proxy
 *
 */
    public synchronized SnmpTrapProfile[] listTrapListenerProfiles(SnmpTrapListener listener) throws NoSuchElement {
        com.qualelio.services.protocol.snmp.SnmpTrapListener jListener = (com.qualelio.services.protocol.snmp.SnmpTrapListener)m_tableJListeners.get(new HashPlug(m_orb, listener));
        if (jListener == null) {
            throw new NoSuchElement();
        }
        try {
            com.qualelio.services.protocol.snmp.SnmpTrapProfile[] jProfiles = m_service.listTrapListenerProfiles(jListener);
            SnmpTrapProfile[] cProfiles = new SnmpTrapProfile[jProfiles.length];
            for (int i = 0; i < jProfiles.length; i++) {
                cProfiles[i] = m_profileFactory.lookup(jProfiles[i]);
            }
            return cProfiles;
        }
        catch (java.util.NoSuchElementException nse) {
            throw new NoSuchElement();
        }
    }
    
/** 
 * Called for remote invocation. This method simply forwards the request to 
 * the service invoked by the proxy
 *
 */
 
    public synchronized void removeTrapListener(SnmpTrapListener listener) throws NoSuchElement {
        com.qualelio.services.protocol.snmp.SnmpTrapListener jListener = (com.qualelio.services.protocol.snmp.SnmpTrapListener)m_tableJListeners.get(new HashPlug(m_orb, listener));
        if (jListener == null) throw new NoSuchElement();
        try {
            m_service.removeTrapListener(jListener);
            m_tableJListeners.remove(new HashPlug(m_orb, listener));
        }
        catch (java.util.NoSuchElementException nse) {
            throw new NoSuchElement();
        }
    }
}
