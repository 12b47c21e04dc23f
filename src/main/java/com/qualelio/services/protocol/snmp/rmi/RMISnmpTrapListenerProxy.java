package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpTrapEvent;
import com.qualelio.services.protocol.snmp.SnmpTrapListener;
import com.qualelio.util.Assert;
import com.qualelio.util.log.SysInfo;

import java.rmi.RemoteException;

/**
 * Local trap listener that forwards traps to a remote listener and
 * removes it from the service when it stops responding.
 */
class RMISnmpTrapListenerProxy implements SnmpTrapListener
{
    private RMISnmpTrapListener m_remoteListener = null;
    private RMISnmpService m_service = null;
    private Integer m_remoteListenerId = null;

    RMISnmpTrapListenerProxy(RMISnmpTrapListener remoteListener, RMISnmpService service) 
    {
        Assert.notNull(remoteListener, "remoteListener");
        m_remoteListener = remoteListener;
        
        try 
        {
            // The id is fetched once, at construction. If that remote call fails, the id stays
            // null, and any later removal passes null.
            m_remoteListenerId = new Integer(m_remoteListener.getHashId());
        } 
        catch (RemoteException re) 
        {
            m_remoteListenerId = null;
        }

        m_service = service; 
    }

    /**
     * Deliver trap event to the listener.
     *
     * @param  cSnmpTrapEvent <i>SNMP</i> trap event information.
     */
    public void trapReceived(SnmpTrapEvent cSnmpTrapEvent) 
    {
        // Delivery failures never reach the caller. The event is not retried, and the listener is
        // asked to be removed instead.
        try 
        {
            m_remoteListener.trapReceived(cSnmpTrapEvent);
        } 
        catch (RemoteException re) 
        {
            //
            // We need to cleanup this listener (from the service) since it is no
            // longer responding correctly to calls.
            //
            try 
            {
                m_service.removeTrapListener(m_remoteListenerId);
            } 
            catch (RemoteException re2) 
            {
                // If removal also fails, only a warning is logged. This proxy keeps the same
                // remote listener and will try it again on the next trap.
                SysInfo.getLog().
                    warning("trapReceived(): RMISnmpTrapListenerProxy error: " + re.getMessage());
            }
        }
    }
}
