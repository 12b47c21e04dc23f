package com.qualelio.services.protocol.snmp.rmi;

import static org.junit.Assert.*;

import com.qualelio.services.protocol.snmp.Orders;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;
import com.qualelio.services.protocol.snmp.TrapTest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;

import org.junit.Test;

public class RMITest
{
	@Test
	public void aClientGetsAValueThroughTheServer() throws Exception
	{
		// RMISnmpServer binds its names in the default registry (port 1099):
		// this JVM's RMI sockets reach that port in the registry made here.
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMISocketFactory.setSocketFactory(new RMISocketFactory() {
			public Socket createSocket(String host, int p) throws IOException {
				return p == Registry.REGISTRY_PORT ? new Socket("127.0.0.1", port) : new Socket(host, p);
			}
			public ServerSocket createServerSocket(int p) throws IOException {
				return new ServerSocket(p);
			}
		});
		LocateRegistry.createRegistry(port);
		// RMISnmpServer puts in an RMISecurityManager: run it, as an RMI server is run, with a policy
		File policy = File.createTempFile("rmi", ".policy");
		policy.deleteOnExit();
		FileWriter w = new FileWriter(policy);
		w.write("grant { permission java.security.AllPermission; };\n");
		w.close();
		System.setProperty("java.security.policy", policy.getPath());

		new RMISnmpServer();
		RMISnmpClient client = new RMISnmpClient("127.0.0.1:" + port);
		Orders orders = new Orders();
		client.getService().placeInspectionOrder(Orders.AGENT, 161, Orders.INFO, (byte) 0xa0, "public",
			new String[] {"sysDescr.0"}, orders, 1);
		assertTrue(orders.await(1).value(1).getStringValue().startsWith("Linux"));
	}

	@Test
	public void aListenerKeepsItsOtherProfileWhenOneIsRemoved() throws Exception
	{
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		RMISnmpAuthoritativeSessionFactoryImpl sessions = new RMISnmpAuthoritativeSessionFactoryImpl();
		RMISnmpTrapProfileFactoryImpl profiles = new RMISnmpTrapProfileFactoryImpl(sessions);
		RMISnmpServiceImpl service = new RMISnmpServiceImpl(profiles, sessions);
		RMISnmpTrapListener listener = new RMISnmpTrapListenerImpl(new TrapTest.Traps());
		SnmpTrapProfile first = new RMISnmpTrapProfileProxy(profiles.createSnmpTrapProfile(port));
		SnmpTrapProfile second = new RMISnmpTrapProfileProxy(profiles.createSnmpTrapProfile(port));
		assertTrue(service.addTrapListenerProfile(listener, first));
		assertTrue(service.addTrapListenerProfile(listener, second));
		assertTrue(service.removeTrapListenerProfile(listener, first));
		assertEquals(1, service.listTrapListenerProfiles(listener).length);
		assertTrue(service.removeTrapListenerProfile(listener, second));
	}
}
