package com.qualelio.services.protocol.snmp;

import static org.junit.Assert.*;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;

import java.net.DatagramSocket;
import java.util.Vector;

import org.junit.Test;

public class TrapTest
{
	/** A listener of the tests: keeps the traps it is told of. */
	public static class Traps implements SnmpTrapListener
	{
		public final Vector events = new Vector();

		public synchronized void trapReceived(SnmpTrapEvent evt)
		{
			events.addElement(evt);
			notifyAll();
		}

		public synchronized SnmpTrapEvent await() throws InterruptedException
		{
			long end = System.currentTimeMillis() + 10000;
			while (events.isEmpty() && System.currentTimeMillis() < end)
				wait(100);
			return events.isEmpty() ? null : (SnmpTrapEvent) events.firstElement();
		}
	}

	static int freePort() throws Exception
	{
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static boolean trap(SnmpService service, int port, String enterprise, String text) throws Exception
	{
		SnmpAuthoritativeSession to = SnmpLocalInterfaces.getAuthoritativeSessionFactory()
			.createLocalAuthoritativeSession("127.0.0.1", port, 0, new CSMSecurityInfo("public", ""));
		return service.placeTrapOrder(to, enterprise, 6,
			new String[] {"sysContact.0"}, new byte[] {4}, new Object[] {text.getBytes()});
	}

	@Test
	public void aProfileAndListenerReceiveATrapSentToTheirPort() throws Exception
	{
		SnmpService service = SnmpLocalInterfaces.getService();
		int port = freePort();
		SnmpTrapProfile profile = SnmpLocalInterfaces.getTrapProfileFactory().createSnmpTrapProfile(port);
		Traps traps = new Traps();
		assertTrue(service.addTrapListenerProfile(traps, profile));

		assertTrue(trap(service, port, "1.3.6.1.4.1.99999", "trap test"));
		SnmpTrapEvent evt = traps.await();
		assertNotNull("no trap", evt);
		assertEquals("1.3.6.1.4.1.99999", evt.getEnterpriseOID());
		assertEquals("127.0.0.1", evt.getAgentIPAddress());
		assertEquals("trap test", evt.getVarBind(evt.getNumberOfVarBinds() - 1).getStringValue());
		service.removeTrapListener(traps);
	}

	@Test
	public void aProfileWithEnterpriseOIDsPassesOnlyTheirTraps() throws Exception
	{
		SnmpService service = SnmpLocalInterfaces.getService();
		int port = freePort();
		SnmpTrapProfile profile = SnmpLocalInterfaces.getTrapProfileFactory().createSnmpTrapProfile(port);
		profile.addEnterpriseOID("1.3.6.1.4.1.99999");
		Traps traps = new Traps();
		service.addTrapListenerProfile(traps, profile);

		trap(service, port, "1.3.6.1.4.1.88888", "other");
		trap(service, port, "1.3.6.1.4.1.99999", "wanted");
		assertEquals("1.3.6.1.4.1.99999", traps.await().getEnterpriseOID());
		Thread.sleep(200);
		assertEquals(1, traps.events.size());
		service.removeTrapListener(traps);
	}
}
