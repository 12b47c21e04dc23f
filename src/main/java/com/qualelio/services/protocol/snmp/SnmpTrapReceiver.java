package com.qualelio.services.protocol.snmp;

import com.qualelio.util.BrowserHelper;
import com.qualelio.util.StringUtils;
import com.qualelio.util.log.SysInfo;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * This is a way of capturing notification events that are sent to a particlar port.  This does not implement a 'DatagramListener'.
 */
class SnmpTrapReceiver implements Runnable
{
     /** The 'DatagramSocket' corresponding to the server. */
     private DatagramSocket m_cTrapDatagramSocket;

     /** The port that this trap listener is listening on. */
	private int m_iListenPort;

     /**
      * This is a pointer back to the internal copy of the full SNMP
      * service in the same virtual machine image.
      */
	private SnmpServiceLocalImpl m_cMasterSnmpServiceLocalImpl;

     /**
      * This is a dequeueing thread and queue as well which keeps all
      * of the traps as buffers and keeps processing them as things
      * trickle in so that less time is spent in the main thread while
      * traps are coming in and being processed further.
      */
     private SnmpTrapReceiverQueue m_cSnmpTrapReceiverQueue;

     /** This is the thread that is always listening for traps. */
	private Thread m_cListenThread;

     /** The receive buffer, sized to the socket's receive buffer size. */
	private byte[] m_cbReceiveBuf;

     /** Set this whenever the local interface is being shutdown. */
	private boolean m_bShutdown = false;

     /** The MTU for trap packets.  */
	private int m_iMtuTraps;

     /**
      * Creates a thread dedicated to listening on this port,
      * processing the traps that it receives, and then handing them
      * off to be processed by all objects that have subscribed to the
      * same Enterprise OID currently operating in the same JVM.
      *
      * @param iListenPort    the port this trap receiver should monitor for traps
      * @throws BindException if the socket is in use (port conflict typically)
      */
	SnmpTrapReceiver(SnmpServiceLocalImpl cMasterSnmpServiceLocalImpl,
                     int iListenPort) throws SocketException, BindException
	{
		// 1: Netscape, 2: Microsoft
		if (BrowserHelper.getBrowser() == 1) {
			// The constructor binds the socket on the caller's thread, so that thread requests the
			// network privileges itself. run() requests them again on the listening thread.
			netscape.security.PrivilegeManager
				.enablePrivilege("UniversalConnect");
			netscape.security.PrivilegeManager
				.enablePrivilege("UniversalListen");
		}
		else if (BrowserHelper.getBrowser() == 2) {
			com.ms.security.PolicyEngine.
				assertPermission(
					com.ms.security.PermissionID.NETIO);
		}

		// If the port is taken this throws BindException, and neither thread is started.
		m_cTrapDatagramSocket = new DatagramSocket(iListenPort);

		SnmpLocalInterfaces.setDatagramSocketReceiveBufferSize(m_cTrapDatagramSocket);

		m_iListenPort = iListenPort;

		m_cMasterSnmpServiceLocalImpl = cMasterSnmpServiceLocalImpl;

		m_cSnmpTrapReceiverQueue = new SnmpTrapReceiverQueue(cMasterSnmpServiceLocalImpl);

		// This is read after the receive buffer size is set above, so the buffer matches the
		// configured size. Longer datagrams are truncated by receive().
		m_iMtuTraps = SnmpLocalInterfaces.iDatagramSocketReceiveBufferSize(m_cTrapDatagramSocket);
          
		m_cbReceiveBuf = new byte[m_iMtuTraps];

		// Start the listening thread.
		m_cListenThread = new Thread(this, "SnmpTrapReceiver");
		// The thread is started last because run() reads every field assigned above.
		m_cListenThread.start();
	}

     /** Returns the port to which this trap receiver is bound */
	int getPort()
	{
		return m_iListenPort;
	}
	
     /** Shutdown all threads and all sockets associated with this trap receiver.  */
     void shutdown()
	{
		if (SysInfo.getLog().loggingLevel(4)) {
			SysInfo.getLog()
				.debug("Stopping the SnmpTrapReceiver");
		}

		// The flag is set before the socket is closed. The IOException that the blocked receive
		// then gets is logged as a normal close instead of triggering communicationCrashed().
		m_bShutdown = true;

		// Clearing this makes the loop condition in run() false, so the listening thread leaves
		// its loop.
		m_cListenThread = null;

		m_cTrapDatagramSocket.close();

		m_cSnmpTrapReceiverQueue.shutdown();
	}

     /*
      * This is the main thread that is always listening for traps on
      *  the socket once it is opened.
      */
	public void run()
	{
		if (SysInfo.getLog().loggingLevel(4)) {
			SysInfo.getLog()
				.trace("SnmpTrapReceiver.run(): thread is starting");
		}

		if (BrowserHelper.getBrowser() == 1) {
			netscape.security.PrivilegeManager
				.enablePrivilege("UniversalConnect");
			netscape.security.PrivilegeManager
				.enablePrivilege("UniversalListen");
		}
		else if (BrowserHelper.getBrowser() == 2) {
			com.ms.security.PolicyEngine.
				assertPermission(
					com.ms.security.PermissionID.NETIO);
		}

		try {
			if (BrowserHelper.getBrowser() == 1) {
				netscape.security.PrivilegeManager
					.enablePrivilege("UniversalConnect");
			}
			else if (BrowserHelper.getBrowser() == 2) {
				com.ms.security.PolicyEngine.assertPermission(
					com.ms.security.PermissionID.NETIO);
			}

			// The loop runs only while this thread is still the registered listener; shutdown()
			// breaks it by nulling the field.
			while ( m_cListenThread == ( Thread.currentThread() ) ) {
				try {
					// Every packet shares m_cbReceiveBuf. addIncomingTrap copies the bytes out
					// before the next receive overwrites them.
					DatagramPacket cDatagramPacket =
						new DatagramPacket(m_cbReceiveBuf,
										   m_iMtuTraps);
		
					try {
						m_cTrapDatagramSocket.receive(cDatagramPacket);
						if (SnmpServiceConfiguration.getDumpPackets()){
							if (SysInfo.getLog().loggingLevel(4)) {
								SysInfo.getLog().trace("INCOMING PACKET\n"
													   + StringUtils.formatByteBuf(
														   cDatagramPacket.
														   getData())
													   + "\n");
							}
						}
		
						// trap was received, add it to the trap queue for processing
						m_cSnmpTrapReceiverQueue.addIncomingTrap(cDatagramPacket, m_iListenPort);
					}
					catch (java.io.IOException ioe) {
						// The protocol layer hung up or got
						// garbage collected.  So, the socket
						// closed on us.

						if (m_bShutdown) {
							SysInfo.getLog().info(
								"The SnmpTrapReceiver socket has closed.");
						}
						else {
							// Under browser 1 one more receive is tried before the socket is
							// treated as failed. If the thread reference was already cleared, the
							// error is dropped silently.
							if (BrowserHelper.getBrowser() == 1) {
								// Under Netscape, retry the receive
								// once before treating it as a failure.
								if (m_cListenThread != null) {
									try {
										m_cTrapDatagramSocket.receive(cDatagramPacket);
	
										if (SnmpServiceConfiguration.getDumpPackets()){
											if (SysInfo.getLog().loggingLevel(4)) {
												SysInfo.getLog()
													.trace("INCOMING PACKET\n"
														   + StringUtils.formatByteBuf(
															   cDatagramPacket.
															   getData())
														   + "\n");
											}
										}
		
										// trap was received, add it to the trap queue for processing
										m_cSnmpTrapReceiverQueue.addIncomingTrap(cDatagramPacket, m_iListenPort);
									}
									catch (java.io.IOException ioe2) {
										if (SysInfo.getLog().loggingLevel(1)) {
											SysInfo.getLog()
												.error(ioe2.getMessage());
											SysInfo.getLog()
												.printStackTrace(ioe2);
										}
										communicationCrashed();
									}
								}
							}
							else {
								if (SysInfo.getLog().loggingLevel(1)) {
									SysInfo.getLog()
										.error(ioe.getMessage());
									SysInfo.getLog()
										.printStackTrace(ioe);
								}
								communicationCrashed();
							}
						}
					}
				}
				catch (OutOfMemoryError oome) {
					// If you run out of memory, just clean up a bit and try
					// again.
					System.gc();
					// The packet being received is lost, and the loop then continues with the next
					// receive.
					System.runFinalization();
				}
				catch (ThreadDeath e) {
					// Log the exit and let the thread die.
					if (SysInfo.getLog().loggingLevel(4)) {
						SysInfo.getLog()
							.trace("SnmpTrapReceiver.run(): thread is exiting");
					}
					// ThreadDeath is rethrown so the thread actually stops.
					throw e;
				}
			}
		}
		finally {
			if (SysInfo.getLog().loggingLevel(4)) {
				SysInfo.getLog()
					.trace("SnmpTrapReceiver.run(): thread is exiting");
			}
		}
	}

	private void communicationCrashed()
	{
		if (!m_bShutdown) {
			try {
				SysInfo.getLog().warning(
					"SNMP trap receiver communication layer encountered socket failure.");
				if (SysInfo.getLog().loggingLevel(1)) {
					Thread.currentThread();
					Thread.dumpStack();
				}
	
				m_cTrapDatagramSocket.close();
				// The socket is reopened on the same port. The loop reads m_cTrapDatagramSocket on
				// every pass, so it picks up the new socket. The receive buffer and m_iMtuTraps
				// are not recomputed.
				m_cTrapDatagramSocket = new DatagramSocket(m_iListenPort);

				SnmpLocalInterfaces.setDatagramSocketReceiveBufferSize(
					m_cTrapDatagramSocket);
	
				SysInfo.getLog().warning(
					"SNMP trap receiver communication layer restarted successfully.");
			}
			catch (SocketException se) {
				// A failure to rebind escapes run() as an Error and ends the listening thread.
				throw new Error("SNMP trap receiver communication layer cannot re-establish communication ("
								+ se.getMessage()
								+")"
								+ "; SNMP trap receiver is inactive.");
			}	
			catch (SecurityException see) {
				throw new Error("SNMP trap receiver communication layer cannot re-establish communication ("
								+ see.getMessage()
								+")"
								+ "; SNMP trap receiver is inactive.");
			}	
		}
	}

	public void finalize()
	{
		// This closes the socket and queues a stop marker even if shutdown() was already called.
		shutdown();
	}
}
