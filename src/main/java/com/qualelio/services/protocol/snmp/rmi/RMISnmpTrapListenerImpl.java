package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpTrapEvent;
import com.qualelio.services.protocol.snmp.SnmpTrapListener;
import com.qualelio.util.Assert;

/**
 * RMI trap listener that forwards received traps to a local
 * <code>SnmpTrapListener</code>.
 *
 * @see RMISnmpTrapListener
 */
class RMISnmpTrapListenerImpl implements RMISnmpTrapListener
{
    /**
     * A link to the real "listener".
     */
    private SnmpTrapListener m_realListener = null;

    /**
     * Create a new listener bound to a "real" listener.
     */
    RMISnmpTrapListenerImpl(SnmpTrapListener realListener)
    {
        // Rejecting null here means trapReceived and getHashId never dereference a missing
        // listener.
        Assert.notNull(realListener, "realListener");
        m_realListener = realListener;
    }

    /**
     * Deliver trap event to the listener.
     *
     * @param  cSnmpTrapEvent <i>SNMP</i> trap event information.
     */
    public void trapReceived(SnmpTrapEvent cSnmpTrapEvent) 
    {
        m_realListener.trapReceived(cSnmpTrapEvent);
    }

    /**
     * Returns the hash id of the trap listener, taken from the
     * real listener.
     *
     * @return int the hash id.
     */
    public int getHashId()
    {
        // The key is the real listener's hashCode, so wrappers around the same listener share an
        // id, while distinct listeners can collide.
        return m_realListener.hashCode();
    }

}
