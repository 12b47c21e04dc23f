package com.qualelio.services.protocol.snmp.corba;

import static org.junit.Assert.*;

import com.qualelio.services.protocol.snmp.Orders;
import com.qualelio.services.protocol.snmp.SnmpService;

import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.ORB;

public class CORBATest
{
	@Test
	public void inspectionOrdersAreAnsweredThroughTheORB() throws Exception
	{
		Properties props = new Properties();
		props.put("com.sun.CORBA.ORBServerHost", "127.0.0.1");
		ORB orb = ORB.init(new String[0], props);
		CORBASnmpServer server = new CORBASnmpServer(orb);
		CORBASnmpClient client = new CORBASnmpClient(server.getSnmpTrapProfileFactoryIOR(), server.getSnmpServiceIOR(), orb);
		SnmpService service = client.getSnmpService();

		Orders orders = new Orders();
		service.placeInspectionOrder(Orders.AGENT, 161, 2, 1, 0L, (byte) 0xa0, "public",
			new String[] {"sysDescr.0"}, orders, 1);
		service.placeInspectionOrder(Orders.AGENT, 161, 2, 1, 0L, (byte) 0xa1, "public",
			new String[] {"1.3.6.1.2.1.1.3"}, orders, 2);
		orders.await(2);
		assertTrue(orders.value(1).getStringValue().startsWith("Linux"));
		assertEquals("1.3.6.1.2.1.1.3.0", orders.value(2).getName());
		assertEquals(67, orders.value(2).getType());
		orb.shutdown(true);
	}
}
