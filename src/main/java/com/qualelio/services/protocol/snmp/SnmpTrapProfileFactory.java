package com.qualelio.services.protocol.snmp;

/**
 * A object which supports the construction of 'SnmpTrapProfile's.
 */
public interface SnmpTrapProfileFactory
{
	/**
      * Constructs a new trap profile for the specified port.  Note
      * that this trap profile must still be register with a protocol
      * implementation before it actually becomes effective.
      */
	public SnmpTrapProfile createSnmpTrapProfile(int iPort)
		throws IllegalArgumentException;
};
