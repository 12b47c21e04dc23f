package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1._SnmpTrapListenerImplBase;

import com.qualelio.services.protocol.snmp.SnmpTrapListener;

import org.omg.CORBA.ORB;

/**
 * A servant for passing CORBA requests to the appropriate processing agent.
 *
 */
 
class JSnmpTrapListenerProxy extends _SnmpTrapListenerImplBase {
	/** Repository version indicator */
	private static final String VCS_REV = "$Revision: 3 $";
    
    /** The listener that will serve as the callback for the trap
     * originating on the C side
     */
    
    private SnmpTrapListener m_listener;
    /** The ORB under which this runs */
    private ORB m_orb;
    
/** 
 * Create a new CORBA server with the appropriate callback listener
 *
 * @param listener The listener to which the trap from C should be forwarded
 * @param orb The ORB under which the server is running now
 *
 */
	public JSnmpTrapListenerProxy(SnmpTrapListener listener, ORB orb) {
        m_listener = listener;
        m_orb = orb;
    }
    
    /** 
     * Called for remote invocation. This method simply forwards the request to 
     * the actual listener
     *
     */
    
    public void trapReceived(OcsSNMPv1.SnmpTrapEvent evt) {
        // Each trap is converted into a new Java event before the listener sees it. A null agent
        // address there means the address failed to resolve.
        m_listener.trapReceived(JSnmpTrapEventFactory.createSnmpTrapEvent(evt));
    }

}
