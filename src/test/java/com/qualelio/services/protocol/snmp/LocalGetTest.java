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

	@Test
	public void anOrderToAPortWithNoAgentTimesOut() throws Exception
	{
		java.net.DatagramSocket free = new java.net.DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		SnmpAuthoritativeSession nobody = SnmpLocalInterfaces.getAuthoritativeSessionFactory()
			.createRemoteAuthoritativeSession(Orders.AGENT, port, 0, new CSMSecurityInfo("public", ""));
		Orders orders = new Orders();
		SnmpLocalInterfaces.getService().placeGetOrder(nobody, new SnmpOrderInfo(1, 0, 0L), false,
			new String[] {"sysDescr.0"}, orders, 1);
		assertEquals(new Integer(112), orders.await(1).error(1));
	}
}
