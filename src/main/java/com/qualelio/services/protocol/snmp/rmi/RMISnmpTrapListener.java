package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpTrapEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Interface that all <i>SNMP</i> trap listeners must implement 
 * in order to process traps received using registered profiles.

 * @see RMISnmpService#addTrapListenerProfile(RMISnmpTrapListener,SnmpTrapProfile)
 * @see RMISnmpService#removeTrapListener(Integer)
 * @see com.qualelio.services.protocol.snmp.SnmpTrapEvent
 */
interface RMISnmpTrapListener extends EventListener, Remote
{
    /**
     * Deliver trap event to the listener.
     *
     * @param  cSnmpTrapEvent <i>SNMP</i> trap event information.
     */
    void trapReceived(SnmpTrapEvent cSnmpTrapEvent) throws RemoteException;

    /**
     * Returns the hash id of the trap listener. This is used as the key
     * of the proxy trap listener kept by the service.
     *
     * @return int the hash id.
     */
    int getHashId() throws RemoteException;
    
}
