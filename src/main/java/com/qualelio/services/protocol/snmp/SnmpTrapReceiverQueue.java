package com.qualelio.services.protocol.snmp;

import com.qualelio.util.BrowserHelper;
import com.qualelio.util.ds.Pair;
import com.qualelio.util.ds.Queue;
import com.qualelio.util.log.SysInfo;

import java.net.DatagramPacket;

/**
 * Queues received trap packets and hands them to the SNMP service on a separate thread.
 */
class SnmpTrapReceiverQueue implements Runnable
{
     /**
      * This is a pointer back to the internal copy of the full SNMP
      * service in the same virtual machine image, which processes the
      * dequeued traps.
      */
	private SnmpServiceLocalImpl m_cMasterSnmpServiceLocalImpl;

     /** This is the thread that is always dequeing to process traps. */
	private Thread m_cThreadDequeuer;

     /**
      * This is the underlying queue which holds the buffers to be
      * non-destructively passed on to the trap processing threads
      * themselves.
      */
	private Queue m_cQueueTraps;

     /**
      * Creates a qeueing thread dedicated to processing the traps
      * that comes in and handing them off for processing by the main
      * SNMP service to be spread around to all registered trap
      * listeners in some meaningful fashion.
      */
	SnmpTrapReceiverQueue(SnmpServiceLocalImpl cMasterSnmpServiceLocalImpl)
	{
		// 1: Netscape, 2: Microsoft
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

		m_cMasterSnmpServiceLocalImpl = cMasterSnmpServiceLocalImpl;

		m_cQueueTraps =
               new Queue(SnmpServiceConfiguration.c_trapQueueCapacity,
                         SnmpServiceConfiguration.c_trapQueueExpansion);

		// Start the dequeuing thread.
		m_cThreadDequeuer = new Thread(this, "SnmpTrapReceiverQueue");
		// Priority 4 is below Thread.NORM_PRIORITY, so the dequeuer gives way to the receiving
		// thread.
		m_cThreadDequeuer.setPriority(4);
		m_cThreadDequeuer.start();
	}

     /**
      * Adds a copy of the received trap packet, together with the port
      * it was received on, to the queue.
      */
	void addIncomingTrap(DatagramPacket cDatagramPacket, int iListenPort)
	{
		// we don't know much about the length of the packet that has come in,
		// but we should be able to get the sequence length
          Asn1InputStream cAsn1InputStream =
               new Asn1InputStream(cDatagramPacket.getData());

          int iSequenceLength;

          // Any failure to parse the header falls back to copying the whole buffer.
          try {
               // See what the length of the next UDP packet is
               iSequenceLength = cAsn1InputStream.readSequence();

               // The sequence content length is extended by the header bytes already read plus 8.
               // For example, content 100 after a 2-byte header gives 110, capped below at the
               // buffer length.
               iSequenceLength += (cAsn1InputStream.getPosition() + 8);

               // Never copy past the end of the buffer.
               if (iSequenceLength > cDatagramPacket.getData().length)
                    iSequenceLength = cDatagramPacket.getData().length;
          }
          catch (Exception e) {
               // The sequence header could not be read; use the whole buffer.
               iSequenceLength = cDatagramPacket.getData().length;
          }
          
		// A private copy is needed because SnmpTrapReceiver reuses its buffer for the next
		// datagram.
		try {
               // We need the first part of the packet up to the
               // length that we have found in it; anything past that
               // point is discarded.
               byte[] cbDatagramPacketData = new byte[iSequenceLength];

               System.arraycopy(cDatagramPacket.getData(), 0,
                                cbDatagramPacketData, 0,
                                iSequenceLength);

               // Each entry pairs the copied packet with the port it arrived on. The sender
               // address and port are kept for the service.
               m_cQueueTraps.insert(
                    new Pair(new DatagramPacket(
                         cbDatagramPacketData, iSequenceLength,
                         cDatagramPacket.getAddress(),
                         cDatagramPacket.getPort()),
							new Integer(iListenPort)));
		}
		catch (OutOfMemoryError oome) {
			SysInfo.getLog().info(
				"SNMP service trap queue is in a out-of memory condition.  Running the garbage collector to reclaim memory.");
			System.gc();
			// Try one last time after garbage collection; if that
			// fails too, drop all outstanding traps.
			try {
                    byte[] cbDatagramPacketData = new byte[iSequenceLength];

                    System.arraycopy(cDatagramPacket.getData(), 0,
                                     cbDatagramPacketData, 0,
                                     iSequenceLength);

                    m_cQueueTraps.insert(
                         new Pair(new DatagramPacket(
                              cbDatagramPacketData, iSequenceLength,
                              cDatagramPacket.getAddress(),
                              cDatagramPacket.getPort()),
                              new Integer(iListenPort)));
			}
			catch (OutOfMemoryError oome2) {
				// A second failure discards every queued trap, including this one.
				m_cQueueTraps.clear();
				System.gc();
				SysInfo.getLog().warning(
					"SNMP service trap queue is in a out-of memory condition.  All outstanding traps are void and cancelled.");
			}
		}
	}

     /** Queues an empty entry, which makes the dequeuing thread exit. */
     void shutdown()
     {
          // A pair whose first element is null is the stop marker. Traps queued before it are
          // still handed on before the thread exits.
          m_cQueueTraps.insert(new Pair(null, null));
     }

     /**
      * This method watches and waits for more traps to show up in the
      * queue, prcessing them whenever they show up.
      */
     public void run()
     {
          if (SysInfo.getLog().loggingLevel(4))
               SysInfo.getLog().trace(
                    "SnmpTrapReceiverQueue.run(): thread is starting");

          if (BrowserHelper.getBrowser() == 1) {
               netscape.security.PrivilegeManager.enablePrivilege(
                    "UniversalConnect");
               netscape.security.PrivilegeManager.enablePrivilege(
                    "UniversalListen");
          }
          else if (BrowserHelper.getBrowser() == 2)
               com.ms.security.PolicyEngine.assertPermission(
                    com.ms.security.PermissionID.NETIO);

          while (true) {
               try {
                    Pair cPair = (Pair)m_cQueueTraps.remove();

                    // The stop marker from shutdown() ends the loop.
                    if (cPair.first == null)
                         break;

                    // This yield lets the receiving thread run between traps.
                    Thread.yield();

                    Integer igrListenPort = (Integer)cPair.second;

                    m_cMasterSnmpServiceLocalImpl.incomingTrap(
                         (DatagramPacket)cPair.first, igrListenPort);
               }
               catch (OutOfMemoryError oome) {
                    // The trap being processed is dropped, and the loop goes on to the next entry.
                    System.gc();
                    System.runFinalization();
               }
          }

          if (SysInfo.getLog().loggingLevel(4))
               SysInfo.getLog().trace(
                    "SnmpTrapReceiverQueue.run(): thread is exiting");
     }
}
