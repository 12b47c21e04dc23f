package com.qualelio.services.protocol.snmp;

/**
 * This is the local factory for objects which construct local
 * SnmpTrapProfileLocalImpl's.
 */
class SnmpTrapProfileFactoryLocalImpl implements SnmpTrapProfileFactory
{
	private static final String VCS_REV = "$Revision: 6 $";
		
     /** Creates a SnmpTrapProfileLocalImpl for the specified port. */
	public SnmpTrapProfile createSnmpTrapProfile(int iPort)
	{
		// Each call returns a new profile; it is not registered anywhere here.
		return new SnmpTrapProfileLocalImpl(iPort);
	}
}
