/*
 * Declares what each SNMP version's message code must provide: processOutgoingMessage encodes a
 * PDU for a session and message ID, processIncomingMessage unpacks and checks a received datagram,
 * and extractMessageID reads the ID from raw bytes.
 */
package com.qualelio.services.protocol.snmp;

import com.qualelio.util.ds.Pair;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * SnmpMessageProcessor is the interface that all SNMP
 * version-specific message processing code must implement.
 **/
interface SnmpMessageProcessor {

   /**
    * Returns a Pair whose contents this interface does not define.
    */
   Pair processOutgoingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                               int                iMessageID,
                               SnmpRequestResponsePdu     cSnmpRequestResponsePdu)
                            throws SnmpSecurityException,
                                   ArrayIndexOutOfBoundsException,
                                   SnmpUnsupportedTypeException;


   /**
    * Unpacks and checks a message.
    **/
   SnmpRequestResponsePdu processIncomingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                                                 DatagramPacket      cDatagramPacket)
                                              throws SnmpSecurityException,
                                                     Asn1Exception,
                                                     IOException;

   /**
    * Takes only the raw bytes, with no session.
    */
   int extractMessageID(byte[] bMessage)
                        throws SnmpSecurityException,
                               Asn1Exception,
                               IOException;
}
