/*
 * Sends SNMP request PDUs over one UDP socket, matches each reply to its pending invoice by
 * request ID, and passes per-var-bind results or error codes to the invoice's clerks. sendShipment
 * assigns a positive ID, encodes the PDU through the session version's message processor, records
 * the invoice in a shared table and arms a timer. A receiver thread started by the constructor
 * reads datagrams into receiveShipment, and the Countdown thread calls countdownTrigger when a
 * timer fires. Whichever of those two removes a table entry first handles that request, so a reply
 * and a timeout are never both acted on. Oversized or partly failed shipments are split and
 * resent, timeouts are retried or failed, and socket failures rebuild the socket.
 */
package com.qualelio.services.protocol.snmp;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.StringUtils;
import com.qualelio.util.ds.Pair;
import com.qualelio.util.log.SysInfo;
import com.qualelio.util.time.Countdown;
import com.qualelio.util.time.ICountdownNotification;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

import netscape.security.PrivilegeManager;

class SnmpLoadingDock implements ICountdownNotification, Runnable
{
	//  Member Variable Definitions
	private DatagramSocket m_cSnmpDatagramSocket;
	/**
	 * Set by stop so an IOException from the closed socket is taken as a normal shutdown rather
	 * than a failure.
	 */
	private boolean m_bShutdown;
	/**
	 * Local port of the current socket; communicationCrashed tries to rebind to it so agents
	 * replying to the old port still reach the new socket.
	 */
	private int m_iPortSnmp;
	private int m_iPortTimeout;
	/**
	 * Receive buffer size read back from the socket; it sizes the receive packet and, for versions
	 * 0 and 1 when the size limit is ignored, caps the encoded message.
	 */
	private int m_iMtuSnmp;
	/**
	 * Last request ID handed out, guarded by the lock on this; sendShipment keeps it positive.
	 */
	private Integer m_igrRequestIdsGiven;
	/**
	 * Maps a request ID to its outstanding invoice; the sending thread, the receiver thread and
	 * the timer thread all add or remove entries, relying on Hashtable's own synchronization.
	 */
	private Hashtable m_cRequestsHashtable;
	/**
	 * The receiver loop runs only while this equals the running thread, so stop ends it by setting
	 * the field to null.
	 */
	private Thread m_cReceiverThread;
	private int m_iShipments;
	/**
	 * Fires countdownTrigger with the request ID once an invoice's timeout elapses.
	 */
	private Countdown m_cTimeoutsCountdown;
	private Thread m_cCountdownThread;
	private boolean m_bIgnoreV1V2PduSizeLimit;


	SnmpLoadingDock() throws SocketException, UnknownHostException
	{
		m_bShutdown = false;

		// Requests the network privilege through whichever security API the helper reports before
		// any socket is opened; without it the socket calls can be refused.
		if( BrowserHelper.getBrowser() == 1 )
		{
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if( BrowserHelper.getBrowser() == 2 )
		{
			PolicyEngine.assertPermission (PermissionID.NETIO);
		}
			
		// Unbound constructor argument means any free local port; the chosen port is recorded
		// below.
		m_cSnmpDatagramSocket = new DatagramSocket();
		SnmpLocalInterfaces.setDatagramSocketReceiveBufferSize(m_cSnmpDatagramSocket);
		// Reads the size back instead of assuming it, since the socket may grant a different
		// receive buffer size than requested.
		m_iMtuSnmp = SnmpLocalInterfaces.iDatagramSocketReceiveBufferSize(m_cSnmpDatagramSocket);
		m_iPortSnmp = m_cSnmpDatagramSocket.getLocalPort();
		m_cRequestsHashtable = new Hashtable();

		m_bIgnoreV1V2PduSizeLimit = SnmpServiceConfiguration.c_ignoreV1V2PduSizeLimit;

		// Starts receiving immediately so replies are never missed, even though the request ID
		// counter is created only after both threads start.
		m_cReceiverThread = new Thread(this, "SnmpLoadingDock");
		m_cReceiverThread.start();

		m_cTimeoutsCountdown = new Countdown("SnmpLoadingDock Timeout");
		m_cCountdownThread = new Thread(m_cTimeoutsCountdown, "SnmpLoadingDock Timeout");
		m_cCountdownThread.start();		

		m_igrRequestIdsGiven = new Integer(0);
	}

  	/**
  	 * Encodes and sends one invoice under the given request ID and returns false once the clerks
  	 * have been failed; bInformResponse sends without registering for a reply or arming a timeout.
  	 */
  	private boolean sendShipment(SnmpInvoice cSnmpInvoice, int iRequestID, boolean bInformResponse)
	{
		// Repeated here because sends can run on threads other than the one that built this
		// object.
		if( BrowserHelper.getBrowser() == 1 )
		{
			PrivilegeManager.enablePrivilege("UniversalConnect");
		}
		else if( BrowserHelper.getBrowser() == 2 )
		{
			PolicyEngine.assertPermission (PermissionID.NETIO);
		}
			
    	SnmpRequestResponsePdu cSnmpRequestResponsePdu = cSnmpInvoice.getPdu();
    	cSnmpRequestResponsePdu.setRequestID(iRequestID);
    	SnmpMessageProcessor cMessageProcessor;
    	try
    	{
    		cMessageProcessor = SnmpMessageProcessorLocator.getMessageProcessor (cSnmpInvoice.getSession().
				getSnmpVersion());
    	}
    	catch (IllegalArgumentException iae)
    	{
			SysInfo.getLog().warning("SNMP service unable to send PDU to " + 
			  cSnmpInvoice.getSession().getAgentHostIPAddress()
			  + ": (" + iae.getMessage() + ")");
    		// No processor exists for the session's version, so every clerk fails with error code
    		// 115 and nothing is sent.
    		handleCrashedShipment (cSnmpInvoice, 115);
    		return(false);
    	}
		Pair cPacketPair = null;
		
		int iMessageBufferSize = 0;
		// Only versions 0 and 1 with the size limit ignored use the socket's receive buffer size;
		// every other case is capped by the security token's MTU.
		if ( (cSnmpInvoice.getSession().getSnmpVersion() != 0
			&& 
			cSnmpInvoice.getSession().getSnmpVersion() != 1) ||
				!m_bIgnoreV1V2PduSizeLimit)
 	   	{
			iMessageBufferSize = cSnmpInvoice.getSession().getSnmpSecurityToken().getMTU();	
    	}
    	else
    	{
			iMessageBufferSize = m_iMtuSnmp;
    	}
    	    
    	try
    	{
			cPacketPair = cMessageProcessor.processOutgoingMessage(cSnmpInvoice.getSession(), iMessageBufferSize, cSnmpRequestResponsePdu);
    	}
    	catch (SnmpSecurityException sse)
    	{
			SysInfo.getLog().warning("SNMP service unable to send PDU to " + 
			  cSnmpInvoice.getSession().getAgentHostIPAddress()
			  + ": (" + "(" + sse.getMessage() + ")");
    		handleCrashedShipment (cSnmpInvoice, 119);
    		return(false);
    	}
     	catch (SnmpUnsupportedTypeException sute)
    	{
			SysInfo.getLog().warning("SNMP service unable to send PDU to " + 
			  cSnmpInvoice.getSession().getAgentHostIPAddress()
			  + ": (" + "(" + sute.getMessage() + ")");
    		handleCrashedShipment (cSnmpInvoice, 115);
    		return(false);
    	}
    	catch (ArrayIndexOutOfBoundsException aioobe) 
    	{
    		int iNumClerks = cSnmpInvoice.getNumClerks();
    		// With 5 clerks the first half covers 2 clerks starting at clerk 0 and the second
    		// covers 3 starting at clerk 2; recursion repeats until each part fits or one clerk
    		// remains.
    		if (iNumClerks > 1 && cSnmpInvoice.okayToBreakUpShipment())
    		{
    			try
    			{
    				if (!sendShipment(new SnmpInvoice(cSnmpInvoice, 0, iNumClerks / 2)))
    				{
						SysInfo.getLog().warning("SNMP service unable to send PDU to " + 
			  			cSnmpInvoice.getSession().getAgentHostIPAddress()
			  			+ " (requests too big).");
    					// The first half's failure path has already failed its own clerks, so only
    					// the unsent second half is failed here with code 1.
    					handleCrashedShipment (new SnmpInvoice(cSnmpInvoice, iNumClerks / 2, 
    					  iNumClerks - iNumClerks / 2), 1);
    					return(false);
    				}
    			}
    			catch(StackOverflowError er)
    			{
					SysInfo.getLog().warning("SNMP service unable to send PDU to " + 
			  			cSnmpInvoice.getSession().getAgentHostIPAddress()
			  			+ " (requests too big).");
    				handleCrashedShipment (cSnmpInvoice, 1);
    				return(false);
	    		}
    			try
    			{
    				return(sendShipment(new SnmpInvoice(cSnmpInvoice, iNumClerks / 2, 
    			  		iNumClerks - iNumClerks / 2)));
    			}
    			catch(StackOverflowError er)
    			{
					SysInfo.getLog().warning("SNMP service unable to send PDU to " + 
			  			cSnmpInvoice.getSession().getAgentHostIPAddress()
			  			+ " (requests too big).");
    				handleCrashedShipment (new SnmpInvoice(cSnmpInvoice, iNumClerks / 2, 
    			  		iNumClerks - iNumClerks / 2), 1);
    					return(false);
    			}
    		}
    		else
    		{
				SysInfo.getLog().warning("SNMP service unable to send PDU to " + 
			  	cSnmpInvoice.getSession().getAgentHostIPAddress()
			  	+ " (request too big).");
    			handleCrashedShipment (cSnmpInvoice, 1);
    			return(false);
    		}
    	}
    	
    	// The pair carries the encoded bytes and the number of bytes used, so only that prefix of
    	// the buffer is sent.
    	DatagramPacket cDatagramPacket = new DatagramPacket((byte[])cPacketPair.first, 
			((Integer)cPacketPair.second).intValue(), cSnmpInvoice.getSession().getAgentAddress(), 
		  	cSnmpInvoice.getSession().getAgentHostPort());
    	// Keeps the socket actually used, so communicationCrashed can tell whether another thread
    	// has already replaced it.
    	DatagramSocket cSnmpDatagramSocket = m_cSnmpDatagramSocket;
    	Integer igrRequestID = new Integer(iRequestID);
    	
    	if(!bInformResponse)
    	{
	   		// Registered before sending so a fast reply seen by the receiver thread already finds
	   		// its invoice.
	   		m_cRequestsHashtable.put(igrRequestID, cSnmpInvoice);
    	}
    	try
    	{
    		cSnmpDatagramSocket.send(cDatagramPacket);
    		if(!bInformResponse)
    		{
	    		// Timeout is in seconds and is widened to long before converting to milliseconds,
	    		// so large values cannot overflow; a timeout of 5 arms a 5000 ms timer.
	    		m_cTimeoutsCountdown.countdown(this, igrRequestID, (long)
		    	  cSnmpInvoice.getTimeout() * (long)1000);
		    }
	    }
		catch (IOException ioe)
		{
    		if(!bInformResponse)
    		{
	    		// Removing the entry keeps the timer or a stray reply from handling an invoice
	    		// that is failed right here with code 114.
	    		m_cRequestsHashtable.remove(igrRequestID);
    		}
    		handleCrashedShipment (cSnmpInvoice, 114);
			// After stop the socket is closed on purpose, so only a live service logs the error
			// and rebuilds the socket.
			if(!m_bShutdown)
			{
				if(SysInfo.getLog().loggingLevel(1))
				{
					SysInfo.getLog().error(ioe.getMessage());
					SysInfo.getLog().printStackTrace(ioe);
				}
				communicationCrashed(cSnmpDatagramSocket);
			}
			return(false);
		}
		// The whole backing array is dumped, not just the bytes sent.
		if(SnmpServiceConfiguration.getDumpPackets() && 
		  SysInfo.getLog().loggingLevel(4))
		{
			SysInfo.getLog().trace("OUTGOING PACKET\n" + 
				StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
		}

    	return(true);
	}

	/**
	 * An inform response answers a request from the agent, so no reply is expected and no table
	 * entry or timer is created.
	 */
	boolean sendInformResponse(SnmpInvoice cSnmpInvoice, int iRequestID)
	  {
	  	return(sendShipment(cSnmpInvoice, iRequestID, true));
	  }
	  
	/**
	 * Public entry for new and resent requests; each call takes a fresh ID, so a resend never
	 * reuses the ID of the attempt it replaces.
	 */
	boolean sendShipment(SnmpInvoice cSnmpInvoice)
	{
		int iRequestID;
		
		synchronized (this)
		{
			m_igrRequestIdsGiven = new Integer(m_igrRequestIdsGiven.intValue() + 1);
			// Integer overflow wraps 2147483647 + 1 to -2147483648; this resets the counter to 1,
			// so IDs are always positive.
			if (m_igrRequestIdsGiven.intValue() <= 0)
			{
				m_igrRequestIdsGiven = new Integer(1);
			}
			iRequestID = m_igrRequestIdsGiven.intValue();
		}
		return(sendShipment(cSnmpInvoice, iRequestID, false));
	}

	/**
	 * Finds the invoice for an incoming datagram by its message ID, decodes the reply with that
	 * invoice's session, and routes it by error status.
	 */
	private void receiveShipment(DatagramPacket cDatagramPacket)
	{
		int iRequestID = 0;
		SnmpInvoice cSnmpInvoice = null;
		
		try
		{
			// Reads only the outer sequence and version to choose a processor for ID extraction;
			// version values other than 0, 1 and 3 are logged and dropped.
			Asn1InputStream cAsn1InputStream = new Asn1InputStream(cDatagramPacket.getData());

			cAsn1InputStream.readSequence();
			BigInteger igrVersion = cAsn1InputStream.readInteger();
			
			switch (igrVersion.intValue())
			{
				case 0: 
				  	iRequestID = SnmpV1MessageProcessor.getSnmpMessageProcessor().extractMessageID(cDatagramPacket.getData());
				  	break;
				case 1:
				  	iRequestID = SnmpV2MessageProcessor.getSnmpMessageProcessor().extractMessageID(cDatagramPacket.getData());
				  	break;
				case 3:
				  	iRequestID = SnmpV3MessageProcessor.getSnmpMessageProcessor().extractMessageID(cDatagramPacket.getData());
				  	break;
				default:
					SysInfo.getLog().warning("SNMP service received invalid PDU from " 
						+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
					 	+ ".  Some requests may timeout.");
					return;
			}
		}
		catch (Exception e)
		{
			SysInfo.getLog().warning("SNMP service received invalid PDU from " 
			  	+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
					+ ".  Some requests may timeout.");
			return;
		}
		
		try
		{
			// Removing here claims the invoice, so a timer firing later finds nothing; a duplicate
			// or late reply finds no entry and is only logged.
			cSnmpInvoice = (SnmpInvoice)m_cRequestsHashtable.remove(new Integer(iRequestID));
			if(cSnmpInvoice != null)
			{
  		 	   	SnmpMessageProcessor cMessageProcessor = SnmpMessageProcessorLocator.getMessageProcessor (
  		 	   		cSnmpInvoice.getSession().getSnmpVersion());
				SnmpRequestResponsePdu cSnmpRequestResponsePdu = cMessageProcessor.processIncomingMessage 
	  		 	   	(cSnmpInvoice.getSession(), cDatagramPacket);

				if (cSnmpRequestResponsePdu.getErrorStatus() == 0)
				{
					handleGoodShipment(cSnmpInvoice, cSnmpRequestResponsePdu);
				}
				else
				{
					handleBadShipment(cSnmpInvoice, cSnmpRequestResponsePdu);
				}
			}
		 	else
		 	{
				SysInfo.getLog().info("SNMP service received PDU without matching order from " 
				  	+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
						+ ";  consider increasing SnmpOrderInfo timeout value.");
		 	}
		}
		catch (SnmpSecurityException sse)
		{
			// Each failure after the invoice has been claimed fails all of its clerks with code
			// 134, since no timer will handle them now.
			SysInfo.getLog().warning("SNMP service received invalid PDU from " 
			  	+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
					+ "(" + sse.getMessage() + ").  Some requests may timeout.");
			handleCrashedShipment (cSnmpInvoice, 134);
		}
		catch (IllegalArgumentException iae)
		{
    		handleCrashedShipment (cSnmpInvoice, 134);
			SysInfo.getLog().warning("SNMP service received invalid PDU from " 
			  	+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
					+ "(" + iae.getMessage() + ").  Some requests may timeout.");
		}
		catch (Asn1Exception asn)
		{
			SysInfo.getLog().warning("SNMP service received invalid PDU from " 
			  	+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
					+ "(" + asn.getMessage() + ").  Some requests may timeout.");
			handleCrashedShipment (cSnmpInvoice, 134);
		}
		catch (IOException ioe) 
		{
			SysInfo.getLog().warning("SNMP service received incomplete PDU from " 
			  	+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
					+ "(" + ioe.getMessage() + ").  Some requests may timeout.");
			handleCrashedShipment (cSnmpInvoice, 134);
		}
		catch (Exception e)
		{
			SysInfo.getLog().warning("SNMP service received invalid PDU from " 
			  	+ StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()) 
					+ ".  Some requests may timeout.");
			handleCrashedShipment (cSnmpInvoice, 134);
		}
	}
	
	/**
	 * Hands response var binds to clerks by position, or turns a report PDU into one error code
	 * for every clerk.
	 */
	private void handleGoodShipment(SnmpInvoice cSnmpInvoice, SnmpRequestResponsePdu cSnmpRequestResponsePdu)
	{
		//  Received an SNMP Report PDU
		if (cSnmpRequestResponsePdu.getType() == -88)
		{
    		// A report with exactly one var bind naming one of the six listed OIDs gets that OID's
    		// code; any other report fails with 134.
    		int iError = 134;
    		if (cSnmpRequestResponsePdu.getNumberOfVarBinds() == 1)
    		{
    			String szName = cSnmpRequestResponsePdu.getVarBind(0).getName();
    			if (szName.equals("1.3.6.1.6.3.15.1.1.1.0"))
    			{
    				iError = 125;
    			}
    			else if (szName.equals("1.3.6.1.6.3.15.1.1.2.0"))
    			{
    				iError = 126;
    			}
    			else if (szName.equals("1.3.6.1.6.3.15.1.1.3.0"))
    			{
    				iError = 127;
    			}
    			else if (szName.equals("1.3.6.1.6.3.15.1.1.4.0"))
    			{
    				iError = 128;
    			}
    			else if (szName.equals("1.3.6.1.6.3.15.1.1.5.0"))
    			{
    				iError = 129;
    			}
    			else if (szName.equals("1.3.6.1.6.3.15.1.1.6.0"))
    			{
    				iError = 130;
    			}
    		}
    		handleCrashedShipment (cSnmpInvoice, iError);
    		return;
    	}
		SnmpRequestResponsePdu cSnmpRequestPdu = cSnmpInvoice.getPdu();
		
		SnmpClerk[] acSnmpClerks = cSnmpInvoice.getClerks();
		int iNumClerks = cSnmpInvoice.getNumClerks();

		int iNumVarBinds = cSnmpRequestResponsePdu.getNumberOfVarBinds();
		// A request with no var binds has its single answer delivered to the first clerk as a null
		// var bind.
		if (cSnmpRequestPdu.getNumberOfVarBinds() == 0)
		{
			acSnmpClerks[0].receiveGoodShipment(null);
		}
		else
		{
			// Stays 0 unless the option is on and the first response var bind is
			// 1.3.6.1.2.1.1.3.0, whose value is then stamped onto every var bind in the response.
			long timestamp = 0;
			if( ( iNumVarBinds > 0 ) && ( SnmpServiceConfiguration.c_retrieveTimeStamps ) )
			{
				SnmpVarBind tsvb = cSnmpRequestResponsePdu.getVarBind(0);
				if( tsvb.getName().equals("1.3.6.1.2.1.1.3.0") )
				{
					timestamp = ((Long) tsvb.getValue()).longValue();
				}
			}
		
			// Var bind i goes to clerk i; extra var binds beyond the clerk count are ignored.
			for (int i = 0; i < iNumVarBinds && i < iNumClerks; i++)
			{
				SnmpVarBind vb = cSnmpRequestResponsePdu.getVarBind(i);
				vb.setTimeStamp( timestamp );
				byte bType = vb.getType();
				
				// These three type bytes fail just that clerk with their own code, while the rest
				// of the response is still delivered.
				if (bType == -128)
				{
					acSnmpClerks[i].receiveBadShipment(122);
				}
				else if (bType == -127)
				{
					acSnmpClerks[i].receiveBadShipment(123);
				}
				else if (bType == -126)
				{
					acSnmpClerks[i].receiveBadShipment(124);
				}
				else
				{
					acSnmpClerks[i].receiveGoodShipment(vb);
				}
			}
			// With 5 clerks and 3 var binds, clerks 3 and 4 fail with code 131.
			if (iNumVarBinds < iNumClerks)
			{
				SysInfo.getLog().info("SNMP service received PDU with less varBinds (" 
			  		+ iNumVarBinds + ") than clerks (" + iNumClerks + ") from " + 
			  		StringUtils.generateDotSeperatedString(
			  		cSnmpRequestResponsePdu.getAddress()) + ".");

				for (int i = iNumVarBinds; i < iNumClerks; i++)
				{
					acSnmpClerks[i].receiveBadShipment(131);
				}
				return;
			}
		}		
	}


	/**
	 * Fails every clerk of the invoice with the same error code; shared by all send, receive and
	 * timeout failure paths.
	 */
	private void handleCrashedShipment(SnmpInvoice cSnmpInvoice, int iError)
	{
		SnmpClerk[] acSnmpClerks = cSnmpInvoice.getClerks();
		int iNumClerks = cSnmpInvoice.getNumClerks();
		
		for (int i = 0; i < iNumClerks; i++)
		{
			acSnmpClerks[i].receiveBadShipment(iError);
		}
	}

	/**
	 * Applies a nonzero error status using the 1-based error index, either failing clerks directly
	 * or resending the clerks not at fault.
	 */
	private void handleBadShipment(SnmpInvoice cSnmpInvoice, SnmpRequestResponsePdu cSnmpRequestResponsePdu)
	{
		SnmpClerk[] acSnmpClerks = cSnmpInvoice.getClerks();
		int iNumClerks = cSnmpInvoice.getNumClerks();
		int iErrorStatus = cSnmpRequestResponsePdu.getErrorStatus();
		int iErrorIndex = cSnmpRequestResponsePdu.getErrorIndex() - 1; //  errorIndex is 1 indexed
		
		// An index past the clerk count cannot name a clerk, so the whole invoice fails with 134.
		if (cSnmpRequestResponsePdu.getErrorIndex() != 0 &&
		  (iErrorIndex < 0 || iErrorIndex >= iNumClerks))
		{
			SysInfo.getLog().warning("SNMP service received PDU with invalid error index (" 
			  	+ cSnmpRequestResponsePdu.getErrorIndex() + ").  Some requests may fail.");
			handleCrashedShipment(cSnmpInvoice, 134);
			return;
		}
		
		if (cSnmpRequestResponsePdu.getErrorIndex() == 0)  //  error status applies to all requests in shipment
		{
			// Status 1 with no index leaves no clerk to blame, so a breakable shipment is resent
			// one clerk per request to find which ones succeed.
			if (iErrorStatus == 1 && cSnmpInvoice.okayToBreakUpShipment() &&
			  iNumClerks > 1)
			{
				for (int i = 0; i < iNumClerks; i++)
				{
					sendShipment(new SnmpInvoice(cSnmpInvoice, i, 1));
				}
			}
			else
			{
				for (int i = 0; i < iNumClerks; i++)
				{
					acSnmpClerks[i].receiveBadShipment(iErrorStatus);
				}
			}
		}
		else
		{
			// With 5 clerks, error index 3 and status 2: clerks 0 and 1 are resent together, clerk
			// 2 gets status 2, and clerks 3 and 4 are resent together.
			if (iNumClerks != 1 && cSnmpInvoice.okayToBreakUpShipment())
			{
				if (iErrorIndex > 0)
				{
					sendShipment(new SnmpInvoice(cSnmpInvoice, 0, iErrorIndex));
				}
				// Status 1 resends the faulting clerk and every later one individually, since it
				// does not show which of them is the cause.
				if (cSnmpRequestResponsePdu.getErrorStatus() == 1)
				{
					for (int i = iErrorIndex; i < iNumClerks; i++)
					{
						sendShipment(new SnmpInvoice(cSnmpInvoice, i, 1));
					}
				}
				else
				{
					acSnmpClerks[iErrorIndex].receiveBadShipment(iErrorStatus);
					if (iErrorIndex + 1 < iNumClerks)
					{
						sendShipment(new SnmpInvoice(cSnmpInvoice, iErrorIndex + 1, iNumClerks - (iErrorIndex + 1)));
					}
				}
			}
			else
			{
				// An unbreakable shipment is settled in place: clerks before the faulting one get
				// 120, that clerk gets the status, and later clerks get 121.
				if (iNumClerks > 1)
				{
					for (int i = 0; i < iErrorIndex; i++)
					{
						acSnmpClerks[i].receiveBadShipment(120);
					}
					acSnmpClerks[iErrorIndex].receiveBadShipment(iErrorStatus);
					for (int i = iErrorIndex + 1; i < iNumClerks; i++)
					{
						acSnmpClerks[i].receiveBadShipment(121);
					}
					return;
				}
				else if (iNumClerks == 1)
				{
					acSnmpClerks[0].receiveBadShipment(iErrorStatus);
				}
			}
		}
	}
	/**
	 * Called after a timeout has removed the invoice from the table, so the invoice is either
	 * resent or its clerks are failed.
	 */
	private void handleLostShipment(SnmpInvoice cSnmpInvoice)
	{
		// With packed retries enabled, a breakable timed-out shipment is resent one clerk per
		// request, so one slow var bind no longer holds back the rest.
		if (SnmpServiceConfiguration.c_retryPackedTimeouts && 
		  cSnmpInvoice.getNumClerks() > 1 && cSnmpInvoice.okayToBreakUpShipment())
		{
			int startInvoice = 0;
			// When the first var bind is the timestamp OID, clerk 0 is not resent on its own.
			if( SnmpServiceConfiguration.c_retrieveTimeStamps )
			{
				SnmpVarBind tsvb = cSnmpInvoice.getVarBind(0);
				if( tsvb.getName().equals("1.3.6.1.2.1.1.3.0") )
				{
					startInvoice = 1;
				}
			}
			int iNumClerks = cSnmpInvoice.getNumClerks();
			for (int i = startInvoice; i < iNumClerks; i++)
			{
				sendShipment(new SnmpInvoice(cSnmpInvoice, i, 1));
			}
		}
		else 
		{
			// No retries left fails every clerk with 112; otherwise the invoice is told of the
			// timeout and resent under a new ID, so a late reply to the old ID finds no entry.
			if (cSnmpInvoice.getRetriesLeft() <= 0)
			{
				SnmpClerk[] acSnmpClerks = cSnmpInvoice.getClerks();
				int iNumClerks = cSnmpInvoice.getNumClerks();
				
				for (int i = 0; i < iNumClerks; i++)
				{
					acSnmpClerks[i].receiveBadShipment(112);
				}
			}
			else
			{
				cSnmpInvoice.timeout();
				sendShipment(cSnmpInvoice);
			}
		}
	}


	/**
	 * Called on the Countdown thread with the request ID passed to countdown; a null removal means
	 * a reply already claimed the invoice, so nothing is done.
	 */
	public void countdownTrigger(Object obj)
	{
		SnmpInvoice cSnmpInvoice = (SnmpInvoice)m_cRequestsHashtable.remove(obj);
		if(cSnmpInvoice != null)
		{
			handleLostShipment(cSnmpInvoice);
		}
	}

	/**
	 * Order matters: the flag is set before closing so the receiver's IOException reads as
	 * shutdown, and nulling the thread field ends its loop once receive unblocks.
	 */
	synchronized void stop()
	{
		if(SysInfo.getLog().loggingLevel(4))
		{
			SysInfo.getLog().debug("Stopping the SnmpLoadingDock");
		}
		m_bShutdown = true;
		m_cReceiverThread = null;
		m_cSnmpDatagramSocket.close();
		m_cTimeoutsCountdown.shutdown();
	}

	/**
	 * Receiver loop: blocks on the socket, decodes each datagram and routes it; it exits when stop
	 * clears the thread field.
	 */
	public void run()
	{
	  	if(SysInfo.getLog().loggingLevel(4))
  		{
			  SysInfo.getLog().trace("SnmpLoadingDock.run(): thread " +
				"is starting");
	  	}

		try
		{
			if( BrowserHelper.getBrowser() == 1 )
			{
				PrivilegeManager.enablePrivilege("UniversalConnect");
			}
			else if( BrowserHelper.getBrowser() == 2 )
			{
				PolicyEngine.assertPermission (PermissionID.NETIO);
			}

			// One packet is reused for every receive to avoid allocating per datagram.
			DatagramPacket cDatagramPacket = new DatagramPacket(new byte[m_iMtuSnmp], m_iMtuSnmp);

			while (m_cReceiverThread == Thread.currentThread())
			{
				try
				{
					// Read on each pass so a socket replaced by communicationCrashed is picked up
					// on the next receive.
					DatagramSocket cSnmpDatagramSocket = m_cSnmpDatagramSocket;
					try
					{
						// Receive shrinks the packet length to the last datagram's size, so it is
						// reset each time or later datagrams would be cut short.
						cDatagramPacket.setLength(m_iMtuSnmp);
						cSnmpDatagramSocket.receive(cDatagramPacket);
						if(SnmpServiceConfiguration.getDumpPackets() && 
                      		SysInfo.getLog().loggingLevel(4))
                		{
                	  		SysInfo.getLog().trace("INCOMING PACKET\n" + 
                		  		StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
                		}
						receiveShipment(cDatagramPacket);
					}
					catch (IOException ioe)
					{
						if(m_bShutdown)
						{
							if(SysInfo.getLog().loggingLevel(4))
							{
								SysInfo.getLog().debug("The SnmpLoadingDock socket " +
								"has closed.");
							}
						}
						else
						{
							// For browser type 1 one more receive is attempted before the socket
							// is treated as failed; the other types go straight to rebuilding it.
							if(BrowserHelper.getBrowser() == 1)
							{
								//  retry the receive once before treating the socket as failed
								if( m_cReceiverThread != null )
								{
									try
									{
										cDatagramPacket.setLength(m_iMtuSnmp);
										cSnmpDatagramSocket.receive(cDatagramPacket);
										if(SnmpServiceConfiguration.getDumpPackets() && 
										  SysInfo.getLog().loggingLevel(4))
										{
											SysInfo.getLog().trace("INCOMING PACKET\n" + 
											  StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
										}
										receiveShipment(cDatagramPacket);
									}
									catch (IOException ioe2)
									{
										if(SysInfo.getLog().loggingLevel(1))
										{
											SysInfo.getLog().error(ioe2.getMessage());
											SysInfo.getLog().printStackTrace(ioe2);
										}
										communicationCrashed(cSnmpDatagramSocket);
									}
								}
							}
							else
							{
								if(SysInfo.getLog().loggingLevel(1))
								{
									SysInfo.getLog().error(ioe.getMessage());
									SysInfo.getLog().printStackTrace(ioe);
								}
								communicationCrashed(cSnmpDatagramSocket);
							}
						}
					}
				}
				catch (OutOfMemoryError oome)
				{
					System.gc();
					System.runFinalization();
				}
				catch (ThreadDeath e)
				{
					if(SysInfo.getLog().loggingLevel(4))
					{
					  SysInfo.getLog().trace("SnmpLoadingDock.run(): " +
						"thread is exiting");
					}
					throw e;
				}
			}
		}
		finally
		{
			if(SysInfo.getLog().loggingLevel(4))
			{
			  SysInfo.getLog().trace("SnmpLoadingDock.run(): thread " +
				"is exiting");
			}
		}
	}


	
	/**
	 * Synchronized and guarded by the socket check, so several threads reporting the same dead
	 * socket cause only one rebuild.
	 */
	private synchronized void communicationCrashed(DatagramSocket cDatagramSocket)
	{
		if (cDatagramSocket == m_cSnmpDatagramSocket)
		{
			try
			{
				SysInfo.getLog().warning("SNMP service communication layer encountered socket failure.");
				if(SysInfo.getLog().loggingLevel(1))
				{
					Thread.currentThread();
					Thread.dumpStack();
				}
				m_cSnmpDatagramSocket.close();

				// Rebinding the old port lets replies already in flight still arrive; if that port
				// is unavailable any free port is taken.
				try { m_cSnmpDatagramSocket = new DatagramSocket(m_iPortSnmp); }
				catch (SocketException se) { m_cSnmpDatagramSocket = new DatagramSocket(); }
				catch (SecurityException see) { m_cSnmpDatagramSocket = new DatagramSocket(); }
				
				SnmpLocalInterfaces.setDatagramSocketReceiveBufferSize(m_cSnmpDatagramSocket);
				// Records the port actually bound so a later rebuild tries it first.
				m_iPortSnmp = m_cSnmpDatagramSocket.getLocalPort();
				SysInfo.getLog().warning("SNMP service communication layer restarted successfully.");
			}
			catch (SocketException se)
			{
				// If even an unbound socket cannot be made, an Error is thrown to the thread that
				// reported the failure.
				throw new Error("SNMP service communication layer cannot re-establish communication; " +
					"SNMP service is inactive.");
			}
			catch (SecurityException see)
			{
				throw new Error("SNMP service communication layer cannot re-establish communication; " +
					"SNMP service is inactive.");
			}
		}
	}
}
