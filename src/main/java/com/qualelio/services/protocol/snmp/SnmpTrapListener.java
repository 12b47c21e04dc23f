package com.qualelio.services.protocol.snmp;

import java.util.EventListener;

/**
 * This interface is what every object that listens for SNMP traps
 * needs to implement to be informed whenever a trap or notification
 * event occurs on any of the devices being monitored.
 */
public interface SnmpTrapListener extends EventListener
{
	/**
      * This method is called by whatever is registered to accept SNMP
      * traps and act upon them whenever a trap occurs.
      */
	public void trapReceived(SnmpTrapEvent cSnmpTrapEvent);
};
