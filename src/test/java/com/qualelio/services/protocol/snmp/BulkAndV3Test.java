package com.qualelio.services.protocol.snmp;

import static org.junit.Assert.*;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.services.protocol.snmp.USM.USMSecurityInfo;

import org.junit.Test;

public class BulkAndV3Test
{
	static SnmpAuthoritativeSession v3(String password) throws Exception
	{
		return SnmpLocalInterfaces.getAuthoritativeSessionFactory().createRemoteAuthoritativeSession(
			Orders.AGENT, 161, "", "", new USMSecurityInfo("melbedex", password, "",
				USMSecurityInfo.Auth_SHA, USMSecurityInfo.Priv_DES, SnmpSecurityLevels.AuthNoPriv));
	}

	@Test
	public void getBulkOverV2c() throws Exception
	{
		SnmpService service = SnmpLocalInterfaces.getService();
		SnmpAuthoritativeSession session = SnmpLocalInterfaces.getAuthoritativeSessionFactory()
			.createRemoteAuthoritativeSession(Orders.AGENT, 161, 1, new CSMSecurityInfo("public", ""));
		Orders orders = new Orders();
		service.placeGetBulkOrder(session, Orders.INFO, new String[] {"sysDescr"},
			new String[] {"1.3.6.1.2.1.2.2.1.2"}, 3, orders, 1);
		orders.await(4);
		assertTrue(orders.value(1).getStringValue().startsWith("Linux"));
		assertEquals("lo", orders.value(2).getStringValue());
		assertTrue(orders.value(3).getName().startsWith("1.3.6.1.2.1.2.2.1.2."));
	}

	@Test
	public void authenticatedV3GetAndAWrongPassword() throws Exception
	{
		SnmpService service = SnmpLocalInterfaces.getService();
		Orders orders = new Orders();
		service.placeGetOrder(v3("melbedex-auth"), Orders.INFO, false, new String[] {"sysName.0"}, orders, 1);
		assertEquals("errors " + orders.await(1).errors, "melbedex-test-agent", orders.value(1).getStringValue());

		Orders wrong = new Orders();
		service.placeGetOrder(v3("not-the-password"), Orders.INFO, false, new String[] {"sysName.0"}, wrong, 1);
		assertNull(wrong.await(1).value(1));
		assertNotNull(wrong.error(1));
	}
}
