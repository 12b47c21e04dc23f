package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.util.ds.Pair;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.util.Vector;

//--- This class is a singleton that encodes and decodes SNMPv1 messages.
class SnmpV1MessageProcessor implements SnmpMessageProcessor
{
  //--- Private constructor enforces the factory pattern
  private SnmpV1MessageProcessor()
  {
  }

    /**
     * Checks to make sure that the type of the request (PDU) is valid.
     * @param cbType the type of the request (PDU)
     * @return true if the request type is valid, false otherwise
     */

  private boolean validRequestType(byte cbType)
  {
    // Only these four PDU types are accepted. The cases are the signed byte values of the context
    // tags, so -96 is 0xA0. Any other type makes processOutgoingMessage throw.
    switch (cbType)
    {
      case -96:   // get request
      case -95:   // get next request
      case -93:   // set request
      case -92:   // v1 trap
        return true;
    }
    return false;
  }

  /**
   * These are the var-bind value tags the v1 encoder allows. 2, 4, 5 and 6 are the universal
   * INTEGER, OCTET STRING, NULL and OBJECT IDENTIFIER tags, and 64 to 68 are application tags. 67
   * is the timeticks tag the trap check expects. Any other tag aborts encoding.
   */
  private boolean validObjectType(byte cbType)
  {
    switch (cbType)
    {
      case 2:
      case 4:
      case 5:
      case 6:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
        return true;
    }
    return false;
  }

  //--- This is the static factory getter method to drive the singleton.
  //--- It returns a single instance of the SnmpV1MessageProcessor

  private static SnmpV1MessageProcessor m_cSnmpV1MessageProcessor = null;
  /**
   * Creates the single instance lazily. The method is synchronized so that two threads calling it
   * for the first time cannot create two instances.
   */
  static synchronized SnmpV1MessageProcessor getSnmpMessageProcessor()
  {
    if (m_cSnmpV1MessageProcessor == null)
      m_cSnmpV1MessageProcessor = new SnmpV1MessageProcessor();

    return m_cSnmpV1MessageProcessor;
  }

    /**
     * Encodes the passed <code>SnmpRequestResponsePdu</code> into an SNMPv1 message
     * using the community strings of the passed session.
     *
     * @param  cSnmpAuthoritativeSession the SNMP Authoritative Session that supplies the version and community strings
     * @param  iMtu the size of the buffer the message is encoded into
     * @param  cSnmpRequestResponsePdu the PDU to encode
     * @return a <code>Pair</code> containing the encoded message buffer as a <code>byte[]</code>, and the length of the message as an <code>Integer</code>
     * @throws SnmpUnsupportedTypeException If the request type or an object type is not supported, or the trap varbinds are not of the expected types
     */

  public Pair processOutgoingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                                        int iMtu,
                                        SnmpRequestResponsePdu cSnmpRequestResponsePdu)
    throws SnmpSecurityException, ArrayIndexOutOfBoundsException, SnmpUnsupportedTypeException
  {
    // The buffer is exactly iMtu bytes, so the whole message must fit in the MTU, including the
    // fixed-size length placeholders.
    int iPos = 0;
    byte[] cbBuf = new byte[iMtu];

    // An IllegalArgumentException from this block is rethrown as SnmpUnsupportedTypeException.
    // That includes the NumberFormatException from parsing trap numbers.
    try{
        //--- Check the type of request PDU to generate.
        //--- Note that Traps have a different packet format from other PDUs.

        if (validRequestType(cSnmpRequestResponsePdu.getType()) == false)
        {
            throw new SnmpUnsupportedTypeException("Unsupported request type " +
                                                    new Byte(cSnmpRequestResponsePdu.getType()).intValue());
        }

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
        // Placeholder for the PDU length, patched once the body is written. The patch stores
        // iPos-iMarkMessage-3, so this length field is taken to be 3 bytes wide.
        iPos = SnmpAsn1Encoder.encodeMaxLength(cbBuf, iPos, 0);

        //--- add the top level pdu fields
        if (cSnmpRequestResponsePdu.getType() == -92)
        {
            //--- traps are given in the v2 style: the first variable binding is the timestamp,
            //--- the second is an oid, which is broken into the enterprise OID, the generic trap id
            //--- and the specific trap id of the v1 trap header.

            if ((cSnmpRequestResponsePdu.getVarBind(0)).getType() != 67)
              throw new SnmpUnsupportedTypeException("Unexpected type ("+
                        new Byte(cSnmpRequestResponsePdu.getVarBind(0).getType()).intValue()+
                        ") for first object in varbind list (expected SnmpConstants.ASN_TIMETICKS)");
            // The second var bind must be an OID. Its value is cast to String below, so it must be
            // held as a String.
            if ((cSnmpRequestResponsePdu.getVarBind(1)).getType() != 6)
              throw new SnmpUnsupportedTypeException("Unexpected type ("+
                        new Byte(cSnmpRequestResponsePdu.getVarBind(1).getType()).intValue()+
                        ") for second object in varbind list (expected SnmpConstants.ASN_OID)");

            String szEnterpriseOID = new String((String) cSnmpRequestResponsePdu.getVarBind(1).getValue());
            String szTrapGenericOID = new String("1.3.6.1.6.3.1.1.5.");
            BigInteger igrGenericType = null, igrSpecificType = null;
            // A generic trap OID maps back to a v1 generic id one lower, with specific id 0. For
            // example, 1.3.6.1.6.3.1.1.5.3 gives generic 2 and enterprise 1.3.6.1.6.3.1.1.5. A
            // non-numeric suffix throws NumberFormatException, which is caught at the end.
            if (szEnterpriseOID.startsWith(szTrapGenericOID))
            {
              //--- generic trap: v2 trap numbers are one above the v1 generic trap ids
              String szGenericType = szEnterpriseOID.substring(szTrapGenericOID.length());
              igrGenericType = new BigInteger(szGenericType);
              igrGenericType = igrGenericType.subtract(BigInteger.valueOf(1L));
              igrSpecificType = new BigInteger("0");
              szEnterpriseOID = new String("1.3.6.1.6.3.1.1.5");
            }
            else
            {
              //--- enterprise specific trap: <enterprise>.0.<specific>
              igrGenericType = new BigInteger("6");
              // An enterprise-specific OID is split at the last ".0.". For example,
              // 1.3.6.1.4.1.9.0.5 gives enterprise 1.3.6.1.4.1.9, specific 5 and generic 6, so the
              // enterprise part may itself contain .0. This reverses the ".0." join done in
              // processIncomingMessage.
              int iEndOID = szEnterpriseOID.lastIndexOf(".0.");
              igrSpecificType = new BigInteger(szEnterpriseOID.substring(iEndOID+3));
              szEnterpriseOID = szEnterpriseOID.substring(0, iEndOID);
            }

            //--- add the actual oid
            iPos = SnmpAsn1Encoder.encodeOID(cbBuf, iPos, szEnterpriseOID);

            //--- add address
            iPos = SnmpAsn1Encoder.encodeIpAddress(cbBuf, iPos,
                ((SnmpAbstractAuthoritativeSession)cSnmpAuthoritativeSession).getLocalHost().getAddress());

            //--- add the generic trap id and specific types

            iPos = SnmpAsn1Encoder.encodeInteger(cbBuf, iPos, igrGenericType);
            iPos = SnmpAsn1Encoder.encodeInteger(cbBuf, iPos, igrSpecificType);

            //--- add the message time ticks
            Long lTimeStamp = (Long) cSnmpRequestResponsePdu.getVarBind(0).getValue();
            // The header fields are written as enterprise, agent address, generic id, specific id,
            // then timestamp. processIncomingMessage reads them back in this same order, so the
            // two must change together.
            iPos = SnmpAsn1Encoder.encodeUnsigned32Bit(cbBuf, iPos, (byte) 67, lTimeStamp);
        }
        else
        {
            // Non-trap PDUs carry request id, error status and error index in this order.
            // extractMessageID relies on the request id being the first field after the PDU
            // length.
            iPos = SnmpAsn1Encoder.encodeRequestID(cbBuf, iPos, cSnmpRequestResponsePdu.getRequestID());
            iPos = SnmpAsn1Encoder.encodeInteger(cbBuf, iPos, BigInteger.valueOf((long)cSnmpRequestResponsePdu.getErrorStatus()));
            iPos = SnmpAsn1Encoder.encodeInteger(cbBuf, iPos, BigInteger.valueOf((long)cSnmpRequestResponsePdu.getErrorIndex()));
        }

        //--- add the handy var bind list start descriptor
        int iNumVarBinds = cSnmpRequestResponsePdu.getNumberOfVarBinds();
        // The var-bind list header is always written, so a PDU without bindings still carries an
        // empty list.
        int iMarkVarBindList = iPos;
        // Written with length 0 and a 4-byte header, then patched after the loop to
        // iPos-iMarkVarBindList-4. For example, with the mark at 40 and the message ending at 100
        // the list length is 56. The outer sequence is patched to iPos-4 the same way. The patches
        // rewrite only fixed-width fields, so no position moves.
        iPos = SnmpAsn1Encoder.encodeMaxSequence(cbBuf, iPos, 0);

        //--- Only add variable binds if there are some.
        //--- if it's a trap message, don't add the first 2 variable bindings, since they
        //--- are already carried in the trap header
        if (((cSnmpRequestResponsePdu.getType() == -92) && (iNumVarBinds > 2)) ||
                ((cSnmpRequestResponsePdu.getType() != -92) && (iNumVarBinds > 0)))
        {
            // Traps skip the first two bindings because their timestamp and trap OID are already
            // in the header.
            int iNumVarBindsStart = 0;
            if (cSnmpRequestResponsePdu.getType() == -92) iNumVarBindsStart = 2;

            //--- for each var in the var bind!
            for (int iIndex = iNumVarBindsStart; iIndex < iNumVarBinds; ++ iIndex)
            {
                // The type is checked per binding during encoding, so an unsupported type aborts
                // after earlier bindings were written. The partly filled buffer is dropped along
                // with the exception.
                if (validObjectType(cSnmpRequestResponsePdu.getVarBind(iIndex).getType()) == false)
                {
                    throw new SnmpUnsupportedTypeException("Unsupported object type " +
                              new Byte(cSnmpRequestResponsePdu.
                                                getVarBind(iIndex).
                                                getType()).intValue());
                }

                iPos = SnmpAsn1Encoder.encodeOIDWithValue(cbBuf,
                           iPos,
                           cSnmpRequestResponsePdu.getVarBind(iIndex).getName(),
                           cSnmpRequestResponsePdu.getVarBind(iIndex).getType(),
                           cSnmpRequestResponsePdu.getVarBind(iIndex).getValue());
            }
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
            // Runs only after every length has been patched. The returned byte count is taken off
            // the message length, so the length returned below stays consistent. Only set requests
            // are affected.
            if (cSnmpRequestResponsePdu.getType() == -93)
                iPos -= SnmpAsn1Encoder.doCMUFixup(cbBuf, iPos, iMarkMessage, iMarkVarBindList);
        }
    }  catch (IllegalArgumentException iae) {
        // Callers see the declared exception type, carrying the encoder's message text.
        throw new SnmpUnsupportedTypeException(iae.getMessage());
    }

    //--- return the buffer together with the message length

    Integer igrLength = new Integer(iPos);

    // The first element is the whole iMtu-sized buffer. Only its first igrLength bytes belong to
    // the message.
    Pair cPair = new Pair(cbBuf, igrLength);

    return cPair;
  }

    /**
    * Decodes an SNMP V1 message from the passed <code>DatagramPacket</code>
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

    byte[] cbIPAaddress = null;

    Vector cVectorOfVarBinds = new Vector();

    //-- Create local decoder based on the data given
    Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbMessageData);

    // Read initial sequence
    cAsn1InputStream.readSequence();

    // Read message version
    BigInteger igrVersion = cAsn1InputStream.readInteger();
    // The version must equal the session's own version rather than a fixed value, and a mismatch
    // is reported as a security failure. The community string after it is read only to advance the
    // stream, and its value is not used here.
    if (igrVersion.intValue() != cSnmpAuthoritativeSession.getSnmpVersion()) {
        throw new SnmpSecurityException("SNMP version ("+igrVersion+") not supported");
    }

    // skip community field
    cAsn1InputStream.readOctetString();

    // Read pdu type
    byte cbType = cAsn1InputStream.readType();

    // skip pdu length
    cAsn1InputStream.readLength();

    int iRequestID;
    int iErrorStatus;
    int iErrorIndex;

    // A v1 trap is rebuilt in the v2 form. The sysUpTime.0 and snmpTrapOID.0 bindings come first,
    // followed by the received bindings. This is the shape processOutgoingMessage expects for
    // traps.
    if (cbType == -92)
    {
        //--- Trap messages carry no request id or error fields
        iRequestID = 0;
        iErrorStatus = 0;
        iErrorIndex = 0;

        //--- read required trap message information
        String szEnterpriseOID = cAsn1InputStream.readOID();
        // An agent address of any length other than 4 bytes is replaced by the sender's address
        // from the datagram.
        cbIPAaddress = cAsn1InputStream.readIPAddress();

        //--- assign IP address from socket if necessary
        if (cbIPAaddress.length != 4)
            //--- There is no valid IP address in the packet, so use the
            //--- address of the sender instead.
            cbIPAaddress = cDatagramPacket.getAddress().getAddress();

        // The generic and specific ids are narrowed with intValue(), so values outside the int
        // range lose their high-order bits.
        Integer igrGenericType = new Integer(cAsn1InputStream.readInteger().intValue());
        Integer igrSpecificType = new Integer(cAsn1InputStream.readInteger().intValue());
        Long lTimeStamp = cAsn1InputStream.readUnsigned32Bit();

        //--- add the timestamp
        cVectorOfVarBinds.addElement(new SnmpVarBind("1.3.6.1.2.1.1.3.0", (byte) 67, lTimeStamp));

        //--- build the v2 style trap oid
        StringBuffer sbuf = null;
        // A generic trap becomes 1.3.6.1.6.3.1.1.5.<generic+1>. For example, generic 2 gives
        // ...5.3, which processOutgoingMessage maps back to 2.
        if (igrGenericType.intValue() != SnmpConstants.TRAP_ENTERPRISE_SPECIFIC.intValue())
        {
          sbuf = new StringBuffer("1.3.6.1.6.3.1.1.5.");
          igrGenericType = new Integer(igrGenericType.intValue()+1);
          sbuf.append(igrGenericType);
        }
        else
        {
          // An enterprise-specific trap becomes <enterprise>.0.<specific>. For example,
          // 1.3.6.1.4.1.9 with specific 5 gives 1.3.6.1.4.1.9.0.5. An empty enterprise yields "."
          // plus the specific id, and a one-character enterprise gets a single dot instead of
          // ".0.".
          if (szEnterpriseOID.length() ==0)
          {
            sbuf = new StringBuffer(".");
          }
          else
          {
            sbuf = new StringBuffer(szEnterpriseOID);
            if (szEnterpriseOID.length() == 1)
              sbuf.append(".");
            else
              sbuf.append(".0.");
          }
          sbuf.append(igrSpecificType);
        }

        cVectorOfVarBinds.addElement(new SnmpVarBind("1.3.6.1.6.3.1.1.4.1.0", (byte) 6, sbuf.toString()));

        // The list end is fixed from the length read here. Each SnmpVarBind consumes its bytes
        // from the stream, and reading stops at the first position at or past the end.
        int iListLength = cAsn1InputStream.readSequence();

        int iEndOfTrap = cAsn1InputStream.getPosition() + iListLength;

        //-- iterate through the var binds and process them
        while (cAsn1InputStream.getPosition() < iEndOfTrap)
        {
            cVectorOfVarBinds.addElement(new SnmpVarBind(cAsn1InputStream));
        }
    }
    else
    {
        //--- Read request ID
        iRequestID = cAsn1InputStream.readInteger().
                                          intValue();

        iErrorStatus = cAsn1InputStream.readInteger().intValue();
        iErrorIndex = cAsn1InputStream.readInteger().intValue();

        //--- get the list length.
        //--- while we can read variable bindings

        int iListLength = cAsn1InputStream.readSequence();
        int iEndOfPdu = cAsn1InputStream.getPosition() + iListLength;

        // Same bounded read as for traps. For non-trap PDUs the address always comes from the
        // datagram sender.
        while (cAsn1InputStream.getPosition() < iEndOfPdu)
        {
            cVectorOfVarBinds.addElement(new SnmpVarBind(cAsn1InputStream));
        }

        //--- get the ip address
        cbIPAaddress = cDatagramPacket.getAddress().getAddress();
    }

    //-- Assign pdu information
    SnmpRequestResponsePdu cSnmpRequestResponsePdu = new SnmpRequestResponsePdu(cbType,
                                                                                iRequestID,
                                                                                iErrorStatus,
                                                                                iErrorIndex,
                                                                                cVectorOfVarBinds,
                                                                                cbIPAaddress);
    return cSnmpRequestResponsePdu;
  }

    /**
    * Returns the message ID from the passed message as an integer
    *
    * @param  cbMessageData the encoded message the message ID is extracted from
    * @return the message ID as an integer
    * @throws SnmpSecurityException If the message is not an SNMP V1 message
    * @throws Asn1Exception If the message being parsed is a trap as sent by SNMP V1
    * @throws IOException If an I/O error occured while reading from the <code>Asn1InputStream</code>
    */

    public int extractMessageID(byte[] cbMessageData) throws SnmpSecurityException, Asn1Exception, IOException{
        //-- Create local decoder based on the data given
        Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbMessageData);

        // Read initial sequence
        cAsn1InputStream.readSequence();

        // Read message version
        BigInteger igrVersion = cAsn1InputStream.readInteger();

        // Only wire version 0 is accepted here, independent of any session. Any other version
        // raises SnmpSecurityException.
        if (igrVersion.intValue() != 0){
                throw new SnmpSecurityException("SNMP version ("+igrVersion+") not supported");
        }
        // skip community field
        cAsn1InputStream.readOctetString();

        // Read pdu type
        byte cbType = cAsn1InputStream.readType();

        // This check must come before the request id is read, because a v1 trap has the enterprise
        // OID where other PDUs have the request id.
        if (cbType == -92){
            throw new Asn1Exception("SNMPv1 traps do not have request IDs");
        }

        // skip pdu length
        cAsn1InputStream.readLength();

        // The request id is the first field after the PDU length.
        return cAsn1InputStream.readInteger().intValue();

    }


}
