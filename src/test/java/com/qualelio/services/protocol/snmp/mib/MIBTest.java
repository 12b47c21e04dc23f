package com.qualelio.services.protocol.snmp.mib;

import static org.junit.Assert.*;

import org.junit.Test;

public class MIBTest
{
	@Test
	public void namesResolveToOIDsAndBack()
	{
		SnmpMIBDictionary mib2 = new SimpleMIBService().getMIBDictionary("mib2");
		assertEquals("1.3.6.1.2.1.1.1.0", mib2.resolveName("sysDescr.0"));
		assertEquals("1.3.6.1.2.1.4.21.1.1", mib2.resolveName("ipRouteDest"));
		assertEquals("ifDescr.3", mib2.resolveOID("1.3.6.1.2.1.2.2.1.2.3"));
		assertEquals("sysUpTime.0", mib2.resolveOID(mib2.resolveName("sysUpTime.0")));
		assertNull(mib2.resolveName("noSuchObject.0"));
	}
}
