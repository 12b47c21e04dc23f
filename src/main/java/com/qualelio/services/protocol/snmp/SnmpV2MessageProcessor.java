package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.util.ds.Pair;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.util.Vector;

//--- This class is a singleton that encodes and decodes SNMPv2 messages.
class SnmpV2MessageProcessor implements SnmpMessageProcessor
{
  //--- This is the static factory getter method to drive the singleton.
  //--- It returns a single instance of the SnmpV2MessageProcessor
  private static SnmpV2MessageProcessor m_cSnmpV2MessageProcessor = null;

  /**
   * Creates the single instance lazily. The method is synchronized so that concurrent first calls
   * share one object.
   */
  static synchronized SnmpV2MessageProcessor getSnmpMessageProcessor()
  {
    if (m_cSnmpV2MessageProcessor == null)
      m_cSnmpV2MessageProcessor = new SnmpV2MessageProcessor();

    return m_cSnmpV2MessageProcessor;
  }

  //--- Private constructor enforces the factory pattern
  private SnmpV2MessageProcessor()
  {
  }

    /**
    * Encodes the passed <code>SnmpRequestResponsePdu</code> into an SNMPv2 message
    * using the community strings of the passed session.
    *
    * @param  cSnmpAuthoritativeSession the SNMP Authoritative Session that supplies the version and community strings
    * @param  iMtu the size of the buffer the message is encoded into
    * @param  cSnmpRequestResponsePdu the PDU to encode
    * @return a <code>Pair</code> containing the encoded message buffer as a <code>byte[]</code>, and the length of the message as an <code>Integer</code>
    * @throws SnmpUnsupportedTypeException If a value cannot be encoded
    */

  public Pair processOutgoingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                                        int iMtu,
                                        SnmpRequestResponsePdu cSnmpRequestResponsePdu)
    throws SnmpSecurityException, ArrayIndexOutOfBoundsException, SnmpUnsupportedTypeException
  {
    // Neither the PDU type nor the var-bind value types are checked here. Every type, traps
    // included, is encoded with request id, error status and error index.
    int iPos = 0;
    byte[] cbBuf = new byte[iMtu];

    try{
        //--- start the SNMP message.
        iPos = SnmpAsn1Encoder.encodeMaxSequence(cbBuf, iPos, 0);

        //--- add the version number
        iPos = SnmpAsn1Encoder.encodeInteger(cbBuf, iPos, BigInteger.valueOf((long)cSnmpAuthoritativeSession.getSnmpVersion()));

        //--- add the authentication string (write community for set requests)
        if (cSnmpRequestResponsePdu.getType() == -93)
            iPos = SnmpAsn1Encoder.encodeOctetString(cbBuf,
               iPos,
               ((CSMSecurityInfo)cSnmpAuthoritativeSession.getSnmpSecurityInfo()).getWriteCommunityBytes());
        else
           iPos = SnmpAsn1Encoder.encodeOctetString(cbBuf,
              iPos,
              ((CSMSecurityInfo)cSnmpAuthoritativeSession.getSnmpSecurityInfo()).getReadCommunityBytes());

        //--- the PDU type to follow.
        iPos = SnmpAsn1Encoder.encodeType(cbBuf, iPos, cSnmpRequestResponsePdu.getType());

        //--- store the current position because we need to fix the maximum length
        // of information type to match the actual length.
        int iMarkMessage = iPos;
        // Placeholder for the PDU length. The patch after the loop stores iPos-iMarkMessage-3, so
        // this field is taken to be 3 bytes wide.
        iPos = SnmpAsn1Encoder.encodeMaxLength(cbBuf, iPos, 0);

        //--- add the top level pdu fields
        iPos = SnmpAsn1Encoder.encodeRequestID(cbBuf, iPos, cSnmpRequestResponsePdu.getRequestID());
        iPos = SnmpAsn1Encoder.encodeInteger(cbBuf, iPos, BigInteger.valueOf((long)cSnmpRequestResponsePdu.getErrorStatus()));
        iPos = SnmpAsn1Encoder.encodeInteger(cbBuf, iPos, BigInteger.valueOf((long)cSnmpRequestResponsePdu.getErrorIndex()));

        //--- add the handy var bind list start descriptor
        int iMarkVarBindList = iPos;
        // The list header is a 4-byte placeholder, written even when there are no bindings. It is
        // patched to iPos-iMarkVarBindList-4: a mark of 40 with the message ending at 100 gives
        // 56. The outer sequence is patched to iPos-4 the same way.
        iPos = SnmpAsn1Encoder.encodeMaxSequence(cbBuf, iPos, 0);

        int iNumVarBinds = cSnmpRequestResponsePdu.getNumberOfVarBinds();

        //--- for each var in the var bind!
        for (int iIndex = 0; iIndex < iNumVarBinds; ++ iIndex)
        {
            iPos = SnmpAsn1Encoder.encodeOIDWithValue(cbBuf,
                       iPos,
                       cSnmpRequestResponsePdu.getVarBind(iIndex).getName(),
                       cSnmpRequestResponsePdu.getVarBind(iIndex).getType(),
                       cSnmpRequestResponsePdu.getVarBind(iIndex).getValue());
        }

        //--- patch the lengths to match the actual amount of data entered.

        //--- reset the ending length of the message
        SnmpAsn1Encoder.encodeMaxSequence(cbBuf, 0, iPos-4);

        //--- reset the starting length of the message
        SnmpAsn1Encoder.encodeMaxLength(cbBuf, iMarkMessage, iPos-iMarkMessage-3);

        //--- patch in the length of the variable bind list
        SnmpAsn1Encoder.encodeMaxSequence(cbBuf, iMarkVarBindList, iPos-iMarkVarBindList-4);

        //--- apply the CMU fixup to set requests, unless disabled by the "nocmufixup" system property
        if (Boolean.getBoolean("nocmufixup") == false)
        {
            // Runs after all lengths are patched, and the returned byte count is taken off the
            // message length. Only set requests get the fixup.
            if (cSnmpRequestResponsePdu.getType() == -93)
               iPos -= SnmpAsn1Encoder.doCMUFixup(cbBuf, iPos, iMarkMessage, iMarkVarBindList);
        }
    } catch (IllegalArgumentException iae) {
        // Encoder argument errors reach callers as SnmpUnsupportedTypeException, keeping the
        // encoder's message text.
        throw new SnmpUnsupportedTypeException(iae.getMessage());
    }

    //--- return the buffer together with the message length

    Integer igrLength = new Integer(iPos);

    // Only the first igrLength bytes of the iMtu-sized buffer form the message.
    Pair cPair = new Pair(cbBuf, igrLength);

    return cPair;
  }

    /**
    * Decodes an SNMP V2 message from the passed <code>DatagramPacket</code>
    *
    * @param  cSnmpAuthoritativeSession the SNMP Authoritative Session whose version the message must match
    * @param  cDatagramPacket the <code>DatagramPacket</code> that the message is extracted from
    * @return a <code>SnmpRequestResponsePdu</code> containing the decoded PDU
    * @throws SnmpSecurityException If the message version does not match the session version
    */
    public SnmpRequestResponsePdu processIncomingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                                                     DatagramPacket cDatagramPacket)
        throws SnmpSecurityException,
        Asn1Exception,
        IOException
  {
    //-- Get packet data
    byte[] cbMessageData = cDatagramPacket.getData();

    // Parse packet data according to BER-encoding

    Vector cVectorOfVarBinds = new Vector();

    //-- Create local decoder based on the data given
    Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbMessageData);

    // Read initial sequence
    cAsn1InputStream.readSequence();

    // Read message version
    BigInteger igrVersion = cAsn1InputStream.readInteger();

    // The version must equal the session's own version. The community string after it is read only
    // to advance the stream, and its value is not used here.
    if (igrVersion.intValue() != cSnmpAuthoritativeSession.getSnmpVersion())
    {
        throw new SnmpSecurityException("SNMP version ("+igrVersion+") not supported");
    }

    // skip community field
    cAsn1InputStream.readOctetString();

    // Read pdu type
    byte cbType = cAsn1InputStream.readType();

    // skip pdu length
    cAsn1InputStream.readLength();

    //--- Read request ID
    int iRequestID = cAsn1InputStream.readInteger().
                                          intValue();

    int iErrorStatus = cAsn1InputStream.readInteger().intValue();
    int iErrorIndex = cAsn1InputStream.readInteger().intValue();

    //--- get the list length.
    //--- while we can read variable bindings

    int iListLength = cAsn1InputStream.readSequence();
    // The list end is fixed from this length. Each SnmpVarBind consumes its bytes, and reading
    // stops at the first position at or past the end. Traps are decoded the same way, and the
    // address always comes from the datagram sender.
    int iEndOfPdu = cAsn1InputStream.getPosition() + iListLength;

    while (cAsn1InputStream.getPosition() < iEndOfPdu)
    {
        cVectorOfVarBinds.addElement(new SnmpVarBind(cAsn1InputStream));
    }
    //-- Assign pdu information
    SnmpRequestResponsePdu cSnmpRequestResponsePdu = new SnmpRequestResponsePdu(cbType,
                                                                                iRequestID,
                                                                                iErrorStatus,
                                                                                iErrorIndex,
                                                                                cVectorOfVarBinds,
                                                                                cDatagramPacket.
                                                                                getAddress().
                                                                                getAddress());
    return cSnmpRequestResponsePdu;
  }

    /**
     * Returns the request id without needing a session. Only wire version 1 is accepted. The PDU
     * type is skipped, so every type is read as if the request id followed the PDU length.
     */
    public int extractMessageID(byte[] cbMessageData) throws SnmpSecurityException, Asn1Exception, IOException{
        //-- Create local decoder based on the data given
        Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbMessageData);

        // Read initial sequence
        cAsn1InputStream.readSequence();

        // Read message version
        BigInteger igrVersion = cAsn1InputStream.readInteger();

        if (igrVersion.intValue() != 1) {
            throw new SnmpSecurityException("SNMP version ("+igrVersion+") not supported");
        }

        // skip community field
        cAsn1InputStream.readOctetString();

        // skip pdu type
        cAsn1InputStream.readType();

        // skip pdu length
        cAsn1InputStream.readLength();

        return cAsn1InputStream.readInteger().intValue();
    }


}
