package com.qualelio.services.protocol.snmp;

import static org.junit.Assert.*;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;

import org.junit.Test;

public class SetTest
{
	@Test
	public void setsSysLocationAndReadsItBack() throws Exception
	{
		SnmpService service = SnmpLocalInterfaces.getService();
		String where = "rack " + System.currentTimeMillis();
		Orders set = new Orders();
		service.placeModificationOrder(Orders.AGENT, 161, Orders.INFO, "private", false,
			new String[] {"sysLocation.0"}, new byte[] {4}, new Object[] {where.getBytes()}, set, 1);
		assertNotNull("set failed: " + set.await(1).errors, set.value(1));

		SnmpAuthoritativeSession session = SnmpLocalInterfaces.getAuthoritativeSessionFactory()
			.createRemoteAuthoritativeSession(Orders.AGENT, 161, 0, new CSMSecurityInfo("public", ""));
		Orders get = new Orders();
		service.placeGetOrder(session, Orders.INFO, false, new String[] {"sysLocation.0"}, get, 1);
		assertEquals(where, get.await(1).value(1).getStringValue());

		// public is read-only: the agent refuses the same set
		Orders refused = new Orders();
		service.placeModificationOrder(Orders.AGENT, 161, Orders.INFO, "public", false,
			new String[] {"sysLocation.0"}, new byte[] {4}, new Object[] {"x".getBytes()}, refused, 1);
		assertNotNull(refused.await(1).error(1));
	}
}
