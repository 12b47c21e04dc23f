package com.qualelio.services.protocol.snmp;

import static org.junit.Assert.*;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;

import org.junit.Test;

public class LocalGetTest
{
	@Test
	public void getsByNameAndFailsOnAMissingName() throws Exception
	{
		SnmpService service = SnmpLocalInterfaces.getService();
		SnmpAuthoritativeSession session = SnmpLocalInterfaces.getAuthoritativeSessionFactory()
			.createRemoteAuthoritativeSession(Orders.AGENT, 161, 0, new CSMSecurityInfo("public", ""));
		Orders orders = new Orders();
		service.placeGetOrder(session, Orders.INFO, false,
			new String[] {"sysDescr.0", "sysUpTime.0", "1.3.6.1.2.1.1.99.0"}, orders, 1);
		orders.await(3);
		assertTrue(orders.value(1).getStringValue().startsWith("Linux"));
		assertEquals(67, orders.value(2).getType());
		assertNotNull(orders.error(3));
	}
}
