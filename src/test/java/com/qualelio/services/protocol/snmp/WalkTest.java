package com.qualelio.services.protocol.snmp;

import static org.junit.Assert.*;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;

import java.util.Vector;

import org.junit.Test;

public class WalkTest
{
	/** Get-next from the column's OID until the name leaves it, as the console's MIB pages walk. */
	static Vector walk(SnmpService service, SnmpAuthoritativeSession session, String column) throws Exception
	{
		Vector rows = new Vector();
		String last = column;
		for (int order = 1; order < 1000; order++)
		{
			Orders orders = new Orders();
			service.placeGetNextOrder(session, Orders.INFO, false, new String[] {last}, orders, order);
			SnmpVarBind vb = orders.await(1).value(order);
			assertNotNull("no answer to get-next of " + last, vb);
			if (!vb.getName().startsWith(column + "."))
				return rows;
			rows.addElement(vb);
			last = vb.getName();
		}
		fail("walk of " + column + " does not end");
		return null;
	}

	@Test
	public void walksIfTableAndIpRouteTable() throws Exception
	{
		SnmpService service = SnmpLocalInterfaces.getService();
		SnmpAuthoritativeSession session = SnmpLocalInterfaces.getAuthoritativeSessionFactory()
			.createRemoteAuthoritativeSession(Orders.AGENT, 161, 0, new CSMSecurityInfo("public", ""));
		Orders orders = new Orders();
		service.placeGetOrder(session, Orders.INFO, false, new String[] {"ifNumber.0"}, orders, 1);
		int ifNumber = Integer.parseInt(orders.await(1).value(1).getStringValue());

		Vector ifDescr = walk(service, session, "1.3.6.1.2.1.2.2.1.2");
		assertEquals(ifNumber, ifDescr.size());
		assertEquals("lo", ((SnmpVarBind) ifDescr.firstElement()).getStringValue());
		Vector routes = walk(service, session, "1.3.6.1.2.1.4.21.1.1");
		assertFalse(routes.isEmpty());
		assertEquals(64, ((SnmpVarBind) routes.firstElement()).getType());
	}
}
