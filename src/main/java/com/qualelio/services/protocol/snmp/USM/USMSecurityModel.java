/*
 * Implements the user-based security model for SNMP version 3 messages. Outgoing, it takes a
 * partial message header and a scoped PDU, adds the security parameters from a token, and can pad
 * and encrypt the body through the token and write a 12-byte digest. Incoming, it checks,
 * authenticates and decrypts a received datagram in place. Tokens for local sessions pair the
 * session's security info with this model's own engine info, built once in the constructor. Tokens
 * for remote sessions come from doDiscovery, which exchanges one or two probes with the agent
 * through the private processOutgoingMessage and processIncomingMessage. Incoming engine-ID and
 * time-synchronisation probes are answered by sendDiscovery with a report datagram and produce no
 * returned buffer.
 */
package com.qualelio.services.protocol.snmp.USM;

import com.qualelio.services.protocol.snmp.Asn1InputStream;
import com.qualelio.services.protocol.snmp.SnmpAsn1Encoder;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpConstants;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityModel;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;
import com.qualelio.services.protocol.snmp.SnmpServiceConfiguration;
import com.qualelio.services.protocol.snmp.SnmpUnsupportedTypeException;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.StringUtils;
import com.qualelio.util.ds.Pair;
import com.qualelio.util.log.SysInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

/**
 * Every token this class builds or receives is cast to USMSecurityToken, and every security info
 * to USMSecurityInfo, so the session factory must hand it objects of those types.
 */
public class USMSecurityModel implements SnmpSecurityModel
{
  /**
   * Returned by getID and written into the local engine ID; its value 3 is also the security model
   * number that processIncomingMessage requires.
   */
  private static int c_modelID = 3;

  /**
   * Statistics counters are static, so all instances share them; this one is sent by sendDiscovery
   * with the OID string below, in not-in-time-window reports.
   */
  private static int iUsmStatsNotInTimeWindows = 0;
  private static String szUsmStatsNotInTimeWindows = "1.3.6.1.6.3.15.1.1.2.0";
  /**
   * sendDiscovery sends this value with the OID string below when it answers an engine ID
   * discovery request.
   */
  private static int iUsmStatsUnknownEngineIDs = 0;
  private static String szUsmStatsUnknownEngineIDs = "1.3.6.1.6.3.15.1.1.4.0";
  /**
   * processIncomingMessage increments this and the decryption counter for local sessions only; no
   * report built here carries either of them.
   */
  private static int iUsmStatsWrongDigests = 0;
  private static int iUsmStatsDecryptionErrors = 0;

  /**
   * Engine ID and clock of this model; the authoritative engine for local-session tokens and the
   * source of the engine ID, boots and time in sendDiscovery's reports.
   */
  private EngineInfo m_localEngineInfo;

  /**
   * Sends an unauthenticated report back to the address and port of the received datagram. It
   * echoes the request's message ID, as both msgID and PDU request ID, and its user name, and
   * carries this engine's ID, boots and time. bRequestedEngineID chooses which counter goes in the
   * single varbind: unknown engine IDs or not in time window. Every exception, including socket
   * errors, is swallowed, so a failed reply leaves no trace and the caller still gets null from
   * processIncomingMessage.
   */
  private void sendDiscovery(DatagramPacket cDatagramPacket,
                             Integer igrMessageID,
                             byte[] cbMsgUserName,
                             boolean bRequestedEngineID)
  {
    try
    {
      // Encoding writes forward into a fixed 484-byte buffer, which is also the advertised maximum
      // size. Each sequence or length is first written as a fixed-width placeholder, its start
      // remembered, and patched once the content length is known.
      int iPos = 0;
      int iVersion = 3;
      int iMtu = 484;
      byte[] cbMessage = new byte[iMtu];

      // begin packet.
      iPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessage, iPos, 0);

      // version
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessage, iPos, BigInteger.valueOf(iVersion));

      // start message header.
      int iMessageHeaderPos = iPos;
      // The header sequence opens with a placeholder and is patched once the security model has
      // been written.
      iPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessage, iPos, 0);
      // message identifier
      iPos = SnmpAsn1Encoder.encodeRequestID(cbMessage, iPos, igrMessageID);

      // max message size.
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessage, iPos, BigInteger.valueOf(iMtu));

      // message flags;
      byte[] cbFlags = new byte[1];
      // processIncomingMessage treats a flag byte of 0 as needing neither authentication nor
      // decryption, matching the empty digest and privacy fields below.
      cbFlags[0] = 0;
      iPos = SnmpAsn1Encoder.encodeOctetString(cbMessage, iPos, cbFlags);


      // message security model
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessage, iPos, BigInteger.valueOf(iVersion));
      // The header's content length is the bytes written since its start minus the 4-byte
      // placeholder that encodeMaxSequence reserves. Example: header fields taking 13 bytes give
      // iPos - iMessageHeaderPos = 17, and 13 is written.
      SnmpAsn1Encoder.encodeMaxSequence(cbMessage,
                                        iMessageHeaderPos,
                                        iPos - iMessageHeaderPos - 4);
      // end header

      // start security parameters.
      iPos = SnmpAsn1Encoder.encodeType(cbMessage, iPos, (byte)4);
      // The security parameters are an octet string wrapping a sequence; its length (3-byte
      // placeholder) and the sequence header (4-byte placeholder) are both patched after the last
      // parameter.
      int iMsgSecurityParametersOctetStart = iPos;
      iPos = SnmpAsn1Encoder.encodeMaxLength(cbMessage, iPos, 0);

      int iMsqSecurityParameterSequenceStart = iPos;
      iPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessage, iPos, 0);

      // encode local engine id.
      iPos = SnmpAsn1Encoder.encodeOctetString(cbMessage,
                                               iPos,
                                               m_localEngineInfo.getEngineID());

      // local engine boots & time.
      Pair cPair = m_localEngineInfo.getEngineBootsTime();
      // Boots and time come from the local engine clock as a Pair of Integers and are encoded as
      // plain integers.
      Integer igrBoots = (Integer)cPair.first;
      Integer igrTime = (Integer)cPair.second;
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessage,
                                           iPos,
                                           BigInteger.valueOf(igrBoots.intValue()));
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessage,
                                           iPos,
                                           BigInteger.valueOf(igrTime.intValue()));

      // send msgUserName.
      iPos = SnmpAsn1Encoder.encodeOctetString(cbMessage, iPos, cbMsgUserName);

      // send msgAuthenticationParameters.
      iPos = SnmpAsn1Encoder.encodeType(cbMessage, iPos, (byte)4);
      // The report carries no digest and no encryption, so both parameters are zero-length octet
      // strings.
      iPos = SnmpAsn1Encoder.encodeLength(cbMessage, iPos, 0);
      // send msgPrivacyParameters.
      iPos = SnmpAsn1Encoder.encodeType(cbMessage, iPos, (byte)4);
      iPos = SnmpAsn1Encoder.encodeLength(cbMessage, iPos, 0);

      // fixup msg security parameters.
      SnmpAsn1Encoder.encodeMaxLength(cbMessage,
                                      iMsgSecurityParametersOctetStart,
                                      iPos - iMsgSecurityParametersOctetStart - 3);
      // Both placeholders are patched from the same end position; the octet string's length
      // includes the 4-byte sequence header, the sequence's own length does not.
      SnmpAsn1Encoder.encodeMaxSequence(cbMessage,
                                        iMsqSecurityParameterSequenceStart,
                                        iPos - iMsqSecurityParameterSequenceStart - 4);
      // end security parameters.

      // start scoped pdu
      int iScopedPduPos = iPos;

      // PDU SEQ
      iPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessage, iPos, 0);
      // Context Engine ID
      iPos = SnmpAsn1Encoder.encodeOctetString(cbMessage,
                                               iPos,
                                               m_localEngineInfo.getEngineID());

      // Context Name (empty)
      iPos = SnmpAsn1Encoder.encodeType(cbMessage, iPos, (byte)4);
      iPos = SnmpAsn1Encoder.encodeLength(cbMessage, iPos, 0);

     // start data (report pdu)
      iPos = SnmpAsn1Encoder.encodeType(cbMessage, iPos, (byte)-88);
      // The PDU length placeholder is remembered and patched after the varbind. The request ID is
      // the incoming message ID, followed by error status and error index of zero.
      int iMarkMessage = iPos;
      iPos = SnmpAsn1Encoder.encodeMaxLength(cbMessage, iPos, 0);
      iPos = SnmpAsn1Encoder.encodeRequestID(cbMessage, iPos, igrMessageID);
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessage, iPos, new BigInteger(Integer.toString(0)));
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessage, iPos, new BigInteger(Integer.toString(0)));

      // Varbinds
      int iMarkVarBindList = iPos;
      iPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessage, iPos, 0);


      // The varbind carries the current counter value, encoded with type 65 by encodeOIDWithValue.
      if (bRequestedEngineID)
      {
        Integer igrVal = new Integer(iUsmStatsUnknownEngineIDs);
        iPos = SnmpAsn1Encoder.encodeOIDWithValue(cbMessage,
                                                  iPos,
                                                  szUsmStatsUnknownEngineIDs,
                                                  (byte)65,
                                                  igrVal);
      }
      else
      {
        Integer igrVal = new Integer(iUsmStatsNotInTimeWindows);
        iPos = SnmpAsn1Encoder.encodeOIDWithValue(cbMessage,
                                                  iPos,
                                                  szUsmStatsNotInTimeWindows,
                                                  (byte)65,
                                                  igrVal);
      }

      // The four remaining placeholders are patched from the finished end position. Each write
      // touches only its own fixed-width header, so the patches do not overlap and their order
      // does not matter.
      SnmpAsn1Encoder.encodeMaxSequence(cbMessage, 0, iPos - 4);

      SnmpAsn1Encoder.encodeMaxSequence(cbMessage, iScopedPduPos, iPos - iScopedPduPos - 4);
      SnmpAsn1Encoder.encodeMaxLength(cbMessage, iMarkMessage, iPos - iMarkMessage - 3);
      SnmpAsn1Encoder.encodeMaxSequence(cbMessage, iMarkVarBindList, iPos - iMarkVarBindList - 4);

      // end data.

      // send packet.
      InetAddress cAgentAddress = cDatagramPacket.getAddress();
      // The reply goes to the sender's address and port from the received packet. It leaves
      // through a new socket with a system-chosen port, closed after the single send.
      int iAgentPort = cDatagramPacket.getPort();
      DatagramSocket cResponseDatagramSocket = new DatagramSocket();
      // Only the first iPos bytes of the 484-byte buffer are sent.
      DatagramPacket cResponseDatagramPacket = new DatagramPacket(cbMessage, iPos, cAgentAddress, iAgentPort);
      try
      {
        cResponseDatagramSocket.send(cResponseDatagramPacket);
      }
      finally
      {
        cResponseDatagramSocket.close();
      }

      // The trace dump formats the whole buffer returned by getData, including the unused bytes
      // after iPos.
      if(SnmpServiceConfiguration.getDumpPackets() == true
         && SysInfo.getLog().loggingLevel(4))
      {
        SysInfo.getLog().trace("OUTGOING PACKET\n" + StringUtils.formatByteBuf(cResponseDatagramPacket.getData()) + "\n");
      }
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Learns a remote agent's engine ID, its maximum message size and, when the session
   * authenticates, its boots and time, and returns a token combining them with cSecInfo. The first
   * probe is a request with flags 4, an empty user and an empty engine ID at security level 0; the
   * agent's answer supplies its engine ID and size. For a non-zero security level, a second probe
   * authenticated with the user's name and auth password against that engine ID brings back boots
   * and time. Both probes share one socket, closed on every exit.
   */
  private USMSecurityToken doDiscovery(InetAddress cAgentAddress,
                                       int iAgentPort,
                                       int iSnmpVersion,
                                       USMSecurityInfo cSecInfo)
    throws SnmpSecurityException
  {
    DatagramSocket cDatagramSocket = null;
    try
    {
      // Probes are built in 1400-byte buffers. The remote size starts at 484 and only grows, to
      // the largest msgMaxSize the agent reports.
      int iMtu = 1400;
      int iRemoteMtu = 484;
      // Request ID 0 for the first probe and 1 for the second, used both as msgID and as the PDU
      // request ID.
      int iRequestID = 0;
      byte[] cbZeroSizedBuf = new byte[0];
      int iMessageHeaderPos = 0;
      int iScopedPDUPos = 0;
      byte[] cbMessageBuf = new byte[iMtu];
      byte[] cbMessageHeader = new byte[iMtu];
      byte[] cbScopedPDU = new byte[iMtu];
      byte[] cbFlags = new byte[1];

      // begin packet.

      // version
      iMessageHeaderPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessageHeader, iMessageHeaderPos, 0);
      iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger(cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(iSnmpVersion));
      iMessageHeaderPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessageHeader, iMessageHeaderPos, 0);
      iMessageHeaderPos = SnmpAsn1Encoder.encodeRequestID(cbMessageHeader, iMessageHeaderPos, iRequestID);

      // max message size.
      iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger(cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(iMtu));

      // message flags;
      cbFlags[0] = 4;
      // Flag 4 with an empty user name and engine ID is the combination that this class's own
      // processIncomingMessage treats as an engine ID discovery request.
      iMessageHeaderPos = SnmpAsn1Encoder.encodeOctetString(cbMessageHeader, iMessageHeaderPos, cbFlags);

      // message security model
      iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger(cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(3));

      // start scoped pdu
      iScopedPDUPos = 0;

      // PDU SEQ
      iScopedPDUPos = SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, iScopedPDUPos, 0);
      // Context Engine ID
      iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString(cbScopedPDU, iScopedPDUPos, cbZeroSizedBuf);

      // Context Name (empty)
      iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString(cbScopedPDU, iScopedPDUPos, cbZeroSizedBuf);

      // start data
      iScopedPDUPos = SnmpAsn1Encoder.encodeType(cbScopedPDU, iScopedPDUPos, (byte)-96);
      // The PDU carries tag -96, request ID 0, zero error fields and an empty varbind list.
      int iMarkMessage = iScopedPDUPos;
      iScopedPDUPos = SnmpAsn1Encoder.encodeMaxLength(cbScopedPDU, iScopedPDUPos, 0);
      iScopedPDUPos = SnmpAsn1Encoder.encodeRequestID(cbScopedPDU, iScopedPDUPos, iRequestID);
      iScopedPDUPos = SnmpAsn1Encoder.encodeInteger(cbScopedPDU, iScopedPDUPos, new BigInteger(Integer.toString(0)));
      iScopedPDUPos = SnmpAsn1Encoder.encodeInteger(cbScopedPDU, iScopedPDUPos, new BigInteger(Integer.toString(0)));

      // Varbinds
      int iMarkVarBindList = iScopedPDUPos;
      iScopedPDUPos = SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, iScopedPDUPos, 0);

      // Patch the scoped PDU, PDU length and varbind list placeholders from the final position, as
      // in sendDiscovery.
      SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, 0, iScopedPDUPos - 4);
      SnmpAsn1Encoder.encodeMaxLength(cbScopedPDU, iMarkMessage, iScopedPDUPos - iMarkMessage - 3);
      SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, iMarkVarBindList, iScopedPDUPos - iMarkVarBindList - 4);

      // end data.


      byte[] bEmpty = new byte[0];
      // A throwaway token with empty user, passwords and engine ID at security level 0, so
      // processOutgoingMessage adds neither digest nor encryption. The 5 and 8 are values that
      // isValidAuthenticationScheme and isValidPrivacyScheme accept.
      USMSecurityInfo cEmptySecInfo = new USMSecurityInfo(bEmpty, bEmpty, bEmpty, 5, 8, (byte)0);
      USMSecurityToken cUSMSecurityToken = new USMSecurityToken(cEmptySecInfo, new EngineInfo(new byte[0], new DummyEngineClock()));


      Pair cPair = processOutgoingMessage(cUSMSecurityToken,
                                          iMtu,
                                          cbMessageHeader,
                                          cbScopedPDU);
      if (null == cPair)
      {
        throw new SnmpUnsupportedTypeException(SnmpConstants.errorIDToString(119));
      }
      // The Pair holds the built buffer and its used length, so only that prefix is sent.
      DatagramPacket cDatagramPacket = new DatagramPacket((byte[])cPair.first,
                                                          ((Integer)cPair.second).intValue(),
                                                          cAgentAddress, iAgentPort);
      // One socket serves both probes, so both answers return to the same local port.
      cDatagramSocket = new DatagramSocket();
      cDatagramSocket.send(cDatagramPacket);


      if(SnmpServiceConfiguration.getDumpPackets() == true
         && SysInfo.getLog().loggingLevel(4))
      {
        SysInfo.getLog().trace("OUTGOING DISCOVERY1 PACKET\n" + StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
      }

      // wait for the agent's response.
      try
      {
        // The answer lands in cbMessageBuf; each receive waits at most 5000 ms.
        cDatagramPacket = new DatagramPacket(cbMessageBuf, iMtu);
        try
        {
          cDatagramSocket.setSoTimeout(5000);
        }
        catch (SocketException se)
        {
          throw new SnmpSecurityException("USM Discovery: " + SnmpConstants.errorIDToString(131));
        }
        cDatagramSocket.receive(cDatagramPacket);

        if(SnmpServiceConfiguration.getDumpPackets() == true
           && SysInfo.getLog().loggingLevel(4))
        {
          SysInfo.getLog().trace("INCOMING DISCOVERY1 PACKET\n" + StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
        }
      }
      catch (IOException ioe)
      {
        // When the receive fails or times out, the wait is repeated once if
        // BrowserHelper.getBrowser() returns 1; otherwise discovery fails with error 131.
        if (BrowserHelper.getBrowser() == 1)
        {
          cDatagramPacket = new DatagramPacket(cbMessageBuf, iMtu);
          try
          {
            cDatagramSocket.setSoTimeout(5000);
          }
          catch (SocketException se)
          {
            throw new SnmpSecurityException("USM Discovery: " + SnmpConstants.errorIDToString(131));
          }
          cDatagramSocket.receive(cDatagramPacket);

          if(SnmpServiceConfiguration.getDumpPackets() == true
             && SysInfo.getLog().loggingLevel(4))
          {
            SysInfo.getLog().trace("INCOMING DISCOVERY1 PACKET\n" + StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
          }
        }
        else
        {
          throw new SnmpSecurityException("USM Discovery: " + SnmpConstants.errorIDToString(131));
        }
      }

      // processIncomingMessage
      byte[] cbDataBuffer = processIncomingMessage(cUSMSecurityToken, true, true, cDatagramPacket);

      // parse agent's response.
      Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbDataBuffer);
      // The response is walked field by field; the trailing numbers mark each element's place in
      // the message.
      cAsn1InputStream.readSequence(); // 0
      cAsn1InputStream.readInteger(); // 1

      // read message header.
      cAsn1InputStream.readSequence(); // 2
      cAsn1InputStream.readInteger(); // 2.1
      BigInteger igrMsgMaxSize = cAsn1InputStream.readInteger(); // 2.2
      // Keep the larger of the current remote size and the agent's msgMaxSize.
      if (iRemoteMtu < igrMsgMaxSize.intValue())
      {
        iRemoteMtu = igrMsgMaxSize.intValue();
      }
      cAsn1InputStream.readOctetString(); // 2.3
      cAsn1InputStream.readInteger(); // 2.4

      // read discovery response security parameters
      cAsn1InputStream.readType();
      // Step over the security-parameters octet string header to reach the sequence inside it.
      cAsn1InputStream.readLength();
      cAsn1InputStream.readSequence(); // 5

      // The engine ID is the only value kept from the first answer; boots and time stay zero
      // unless the second exchange runs.
      byte[] cbMsgAuthoritativeEngineID = cAsn1InputStream.readOctetString(); // 5.1
      BigInteger igrMsgAuthoritativeEngineBoots = new BigInteger("0");
      BigInteger igrMsgAuthoritativeEngineTime = new BigInteger("0");

      // A second discovery, which learns the agent's boots and time,
      // is only needed when the session authenticates.
      if (cSecInfo.getSecurityLevel() != 0)
      {
        // FINAL DISCOVERY
        iRequestID++;
        iMessageHeaderPos = 0;
        iScopedPDUPos = 0;
        // The second probe and its receive buffer are sized to the largest maximum the agent has
        // reported so far.
        iMtu = iRemoteMtu;
        cbMessageBuf = new byte[iMtu];
        cbMessageHeader = new byte[iMtu];
        cbScopedPDU = new byte[iMtu];
        // begin packet.

        // version
        iMessageHeaderPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessageHeader, iMessageHeaderPos, 0);
        iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger(cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(iSnmpVersion));
        iMessageHeaderPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessageHeader, iMessageHeaderPos, 0);
        iMessageHeaderPos = SnmpAsn1Encoder.encodeRequestID(cbMessageHeader, iMessageHeaderPos, iRequestID);

        // max message size.
        iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger(cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(iMtu));

        // message flags;
        cbFlags[0] = 5;
        // processIncomingMessage treats flag 5 as authenticated without encryption, matching the
        // auth-noPriv level given to the probe token below.
        iMessageHeaderPos = SnmpAsn1Encoder.encodeOctetString(cbMessageHeader, iMessageHeaderPos, cbFlags);

        // message security model
        iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger(cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(3));

        // start scoped pdu
        iScopedPDUPos = 0;

        // PDU SEQ
        iScopedPDUPos = SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, iScopedPDUPos, 0);

        // Context Engine ID
        iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString(cbScopedPDU, iScopedPDUPos, cbMsgAuthoritativeEngineID);

        // Context Name (empty)
        iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString(cbScopedPDU, iScopedPDUPos, cbZeroSizedBuf);

        // start data
        iScopedPDUPos = SnmpAsn1Encoder.encodeType(cbScopedPDU, iScopedPDUPos, (byte)-96);
        iMarkMessage = iScopedPDUPos;
        iScopedPDUPos = SnmpAsn1Encoder.encodeMaxLength(cbScopedPDU, iScopedPDUPos, 0);
        iScopedPDUPos = SnmpAsn1Encoder.encodeRequestID(cbScopedPDU, iScopedPDUPos, iRequestID);
        iScopedPDUPos = SnmpAsn1Encoder.encodeInteger(cbScopedPDU, iScopedPDUPos, new BigInteger(Integer.toString(0)));
        iScopedPDUPos = SnmpAsn1Encoder.encodeInteger(cbScopedPDU, iScopedPDUPos, new BigInteger(Integer.toString(0)));

        // Varbinds
        iMarkVarBindList = iScopedPDUPos;
        iScopedPDUPos = SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, iScopedPDUPos, 0);

        SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, 0, iScopedPDUPos - 4);
        SnmpAsn1Encoder.encodeMaxLength(cbScopedPDU, iMarkMessage, iScopedPDUPos - iMarkMessage - 3);
        SnmpAsn1Encoder.encodeMaxSequence(cbScopedPDU, iMarkVarBindList, iScopedPDUPos - iMarkVarBindList - 4);

        // end data.

        cEmptySecInfo = new USMSecurityInfo(cSecInfo.getUserNameBytes(),
                                            cSecInfo.getAuthPasswordBytes(),
                                            bEmpty,
                                            cSecInfo.getAuthenticationScheme(),
                                            cSecInfo.getPrivacyScheme(),
                                            (byte)1); // auth-noPriv
        // The probe token uses the learned engine ID with the user's name and auth password but an
        // empty privacy password, so the probe is authenticated but not encrypted.
        cUSMSecurityToken = new USMSecurityToken(cEmptySecInfo, new EngineInfo(cbMsgAuthoritativeEngineID, new DummyEngineClock()));

        cPair = processOutgoingMessage(cUSMSecurityToken,
                                       iMtu,
                                       cbMessageHeader,
                                       cbScopedPDU);
        if (null == cPair)
        {
          throw new SnmpUnsupportedTypeException(SnmpConstants.errorIDToString(119));
        }
        cDatagramPacket = new DatagramPacket((byte[])cPair.first,
                                             ((Integer)cPair.second).intValue(),
                                             cAgentAddress, iAgentPort);

        // Sent through the same socket as the first probe.
        cDatagramSocket.send(cDatagramPacket);


        if(SnmpServiceConfiguration.getDumpPackets() == true
           && SysInfo.getLog().loggingLevel(4))
        {
          SysInfo.getLog().trace("OUTGOING DISCOVERY2 PACKET\n" + StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
        }

        // wait for the agent's response.
        try
        {
          cDatagramPacket = new DatagramPacket(cbMessageBuf, iMtu);
          try
          {
            cDatagramSocket.setSoTimeout(5000);
          }
          catch (SocketException se)
          {
            throw new SnmpSecurityException("USM Discovery: " + SnmpConstants.errorIDToString(131));
          }
          cDatagramSocket.receive(cDatagramPacket);

          if(SnmpServiceConfiguration.getDumpPackets() == true
             && SysInfo.getLog().loggingLevel(4))
          {
            SysInfo.getLog().trace("INCOMING DISCOVERY2 PACKET\n" + StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
          }
        }
        catch (IOException ioe)
        {
          if (BrowserHelper.getBrowser() == 1)
          {
            cDatagramPacket = new DatagramPacket(cbMessageBuf, iMtu);
            try
            {
              cDatagramSocket.setSoTimeout(5000);
            }
            catch (SocketException se)
            {
              throw new SnmpSecurityException("USM Discovery: " + SnmpConstants.errorIDToString(131));
            }
            cDatagramSocket.receive(cDatagramPacket);

            if(SnmpServiceConfiguration.getDumpPackets() == true
               && SysInfo.getLog().loggingLevel(4))
            {
              SysInfo.getLog().trace("INCOMING DISCOVERY2 PACKET\n" + StringUtils.formatByteBuf(cDatagramPacket.getData()) + "\n");
            }
          }
          else
          {
            throw new SnmpSecurityException("USM Discovery: " + SnmpConstants.errorIDToString(131));
          }
        }

        // processIncomingMessage
        cbDataBuffer = processIncomingMessage(cUSMSecurityToken, true, true, cDatagramPacket);

        // parse agent's response.
        cAsn1InputStream = new Asn1InputStream(cbDataBuffer);
        cAsn1InputStream.readSequence(); // 0
        cAsn1InputStream.readInteger(); // 1

        // read message header.
        cAsn1InputStream.readSequence(); // 2
        cAsn1InputStream.readInteger(); // 2.1
        igrMsgMaxSize = cAsn1InputStream.readInteger(); // 2.2
        if (iRemoteMtu < igrMsgMaxSize.intValue())
        {
          iRemoteMtu = igrMsgMaxSize.intValue();
        }
        cAsn1InputStream.readOctetString(); // 2.3
        cAsn1InputStream.readInteger(); // 2.4

        // read discovery response security parameters
        cAsn1InputStream.readType();
        cAsn1InputStream.readLength();
        cAsn1InputStream.readSequence(); //5

        cAsn1InputStream.readOctetString(); // 5.1
        // Unlike the first answer, this one's boots and time are read and kept.
        igrMsgAuthoritativeEngineBoots = cAsn1InputStream.readInteger();
        igrMsgAuthoritativeEngineTime = cAsn1InputStream.readInteger();
      }

      // The remote clock starts from the agent's boots and time, or from zeros when the security
      // level is 0.
      RemoteEngineClock cRemoteEngineClock = new RemoteEngineClock(igrMsgAuthoritativeEngineBoots.intValue(),
                                                                   igrMsgAuthoritativeEngineTime.intValue());

      EngineInfo cEngineInfo = new EngineInfo(cbMsgAuthoritativeEngineID, cRemoteEngineClock);
      // The returned token carries the caller's full security info, privacy settings included, not
      // the auth-only info used for the probe.
      USMSecurityToken cSecToken = new USMSecurityToken(cSecInfo, cEngineInfo);

      // save the MTU.
      cSecToken.setMTU(iRemoteMtu);

      return cSecToken;
    }
    catch (IllegalArgumentException iae)
    {
      // IllegalArgumentException keeps its message under a "USM Discovery" prefix. Every other
      // exception, including SnmpSecurityExceptions raised above, is swallowed and reported as
      // error 134 after the socket closes.
      throw new SnmpSecurityException("USM Discovery: " + iae.getMessage());
    }
    catch (Exception exception)
    {
    }
    finally
    {
      // The socket is still null when the failure came before it was created.
      if (cDatagramSocket != null)
      {
        cDatagramSocket.close();
      }
    }

    throw new SnmpSecurityException("USM Discovery: " + SnmpConstants.errorIDToString(134));
  }

  /**
   * Builds the local engine ID from the local host address as a dot-separated string, joined by
   * colons with the runtime object's string form and the model number, then encoded as ASCII
   * bytes. When the host lookup fails, the current time in milliseconds as hex replaces the
   * address; for example, 255 ms would give "ff". The clock is a new LocalEngineClock.
   */
  public USMSecurityModel()
  {
    String szEngineID = "";

    try
    {
      InetAddress cInetAddress = InetAddress.getLocalHost();
      szEngineID = StringUtils.generateDotSeperatedString(cInetAddress.getAddress());
    }
    catch (Exception exception)
    {
      szEngineID = Long.toHexString(new Date().getTime());
    }

    try
    {
      m_localEngineInfo = new EngineInfo(new String(szEngineID + ":" + Runtime.getRuntime().toString() + ":" + c_modelID).getBytes("ASCII"), new LocalEngineClock());
    }
    catch (UnsupportedEncodingException uee)
    {
      // for non-support jvm
      m_localEngineInfo = new EngineInfo(new String(szEngineID + ":" + Runtime.getRuntime().toString() + ":" + c_modelID).getBytes(), new LocalEngineClock());
    }
  }

  public int getID()
  {
    return c_modelID;
  }

  /**
   * Accepts security levels 0, 1 and 3 and rejects 2. Elsewhere level 3 means encrypt and any
   * non-zero level means authenticate.
   */
  static boolean isValidSecurityLevel(int iSecurityLevel)
  {
    if (iSecurityLevel == 0
        || iSecurityLevel == 1
        || iSecurityLevel == 3)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Only schemes 4 and 5 pass; the values are not interpreted here.
   */
  static boolean isValidAuthenticationScheme(int iScheme)
  {
    if (iScheme == 4 || iScheme == 5)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Only scheme 8 passes.
   */
  static boolean isValidPrivacyScheme(int iScheme)
  {
    if (iScheme == 8)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Completes a message from a partial header, which ends at the security model with its sequence
   * lengths unpatched, and a scoped PDU. It patches the header sequence and appends the security
   * parameters from the token. It fills an empty context engine ID with the token's engine ID,
   * pads and encrypts the scoped PDU at level 3, and at any non-zero level writes a 12-byte digest
   * over the finished message. Returns a Pair of the iMtu-sized buffer and the bytes used.
   * SnmpSecurityException keeps its message; other failures become error 134.
   */
  private Pair processOutgoingMessage(SnmpSecurityToken cSnmpSecurityToken,
                                      int iMtu,
                                      byte[] cbMessageHeader,
                                      byte[] cbScopedPDU)
    throws SnmpSecurityException
  {
    try
    {
      Pair cReturnPair = null;
      byte[] cbMessageBuf = new byte[iMtu];

      // From the token's security level: 3 encrypts, any non-zero level authenticates, and 0 gives
      // a plain message.
      boolean bEncrypt = (((USMSecurityToken)cSnmpSecurityToken).getSecurityInfo().getSecurityLevel() == 3);
      boolean bAuthenticate = (((USMSecurityToken)cSnmpSecurityToken).getSecurityInfo().getSecurityLevel() != 0);

      // zeroed placeholder for the authentication digest.
      byte[] cbZeroed12ByteBuf = new byte[12];
      for (int i = 0; i < 12; i++)
      {
        cbZeroed12ByteBuf[i] = 0;
      }

      // initialize message buffer.
      System.arraycopy(cbMessageHeader, 0, cbMessageBuf, 0, cbMessageHeader.length);

      // move past the message header.
      Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbMessageBuf);
      cAsn1InputStream.readSequence();
      cAsn1InputStream.readInteger();
      // Start of the header sequence, patched once the reader has passed the security model.
      int iMsgIdPos = cAsn1InputStream.getPosition();
      cAsn1InputStream.readSequence();
      cAsn1InputStream.readInteger(); // msgId
      cAsn1InputStream.readInteger(); // msgMaxSize
      cAsn1InputStream.readOctetString(); // msgFlags
      cAsn1InputStream.readInteger(); // msgSecurityModel

      // iPos marks the end of the header; everything after it is written here, overwriting
      // whatever the copied header buffer held.
      int iPos = cAsn1InputStream.getPosition();

      // fixup the header.
      SnmpAsn1Encoder.encodeMaxSequence(cbMessageBuf, iMsgIdPos, iPos - iMsgIdPos - 4);

      // encode the message security parameters.
      iPos = SnmpAsn1Encoder.encodeType(cbMessageBuf, iPos, (byte)4);
      int iMsgSecurityParameterOctetPos = iPos;
      iPos = SnmpAsn1Encoder.encodeMaxLength(cbMessageBuf, iPos, 0);

      // encode the message security parameter sequence.
      int iMsgSecurityParameterSequencePos = iPos;
      iPos = SnmpAsn1Encoder.encodeMaxSequence(cbMessageBuf, iPos, 0);

      // encode engine id.
      iPos = SnmpAsn1Encoder.encodeOctetString(cbMessageBuf, iPos, ((USMSecurityToken)cSnmpSecurityToken).getEngineInfo().getEngineID());

      // encode engine boot & time.
      Pair cPair = ((USMSecurityToken)cSnmpSecurityToken).getEngineInfo().getEngineBootsTime();
      Integer igrBoots = (Integer)cPair.first;
      Integer igrTime = (Integer)cPair.second;
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessageBuf, iPos, BigInteger.valueOf(igrBoots.intValue()));
      iPos = SnmpAsn1Encoder.encodeInteger(cbMessageBuf, iPos, BigInteger.valueOf(igrTime.intValue()));

      // security name (user name)
      iPos = SnmpAsn1Encoder.encodeOctetString(cbMessageBuf, iPos, ((USMSecurityToken)cSnmpSecurityToken).getSecurityInfo().getUserNameBytes());

      // authentication parameters (filler)
      int iMsgAuthenticationParametersPos = iPos;
      if (bAuthenticate)
      {
        iPos = SnmpAsn1Encoder.encodeOctetString(cbMessageBuf, iPos, cbZeroed12ByteBuf);
      }
      else
      {
        iPos = SnmpAsn1Encoder.encodeType(cbMessageBuf, iPos, (byte)4);
        iPos = SnmpAsn1Encoder.encodeLength(cbMessageBuf, iPos, 0);
      }

      // privacy parameters
      byte[] msgPrivacyParameters = null;
      if (bEncrypt)
      {
        // The token's privacy parameters are written into the message and passed to the encryption
        // step below, so the receiver reads the bytes that decryption needs.
        msgPrivacyParameters = ((USMSecurityToken)cSnmpSecurityToken).getMsgPrivacyParameters();
        iPos = SnmpAsn1Encoder.encodeOctetString(cbMessageBuf, iPos, msgPrivacyParameters);
      }
      else
      {
        iPos = SnmpAsn1Encoder.encodeType(cbMessageBuf, iPos, (byte)4);
        iPos = SnmpAsn1Encoder.encodeLength(cbMessageBuf, iPos, 0);
      }

      // fixup message security parameters.
      int iScopedPduLengthPos = 0;
      // With encryption, the scoped PDU becomes an octet string whose 1-byte tag and 3-byte length
      // placeholder are written now, so both parameter lengths subtract 4 extra bytes. Example:
      // iPos 40 after the privacy parameters and a sequence starting at 20 give iPos 44, and 44 -
      // 20 - 4 - 4 = 16 content bytes.
      if (bEncrypt)
      {
        iPos = SnmpAsn1Encoder.encodeType(cbMessageBuf, iPos, (byte)4);
        iScopedPduLengthPos = iPos;
        iPos = SnmpAsn1Encoder.encodeMaxLength(cbMessageBuf, iPos, 0);
        SnmpAsn1Encoder.encodeMaxLength(cbMessageBuf, iMsgSecurityParameterOctetPos, iPos - iMsgSecurityParameterOctetPos - 3 - 4);
        SnmpAsn1Encoder.encodeMaxSequence(cbMessageBuf, iMsgSecurityParameterSequencePos, iPos - iMsgSecurityParameterSequencePos - 4 - 4);
      }
      else
      {
        SnmpAsn1Encoder.encodeMaxLength(cbMessageBuf, iMsgSecurityParameterOctetPos, iPos - iMsgSecurityParameterOctetPos - 3);
        SnmpAsn1Encoder.encodeMaxSequence(cbMessageBuf, iMsgSecurityParameterSequencePos, iPos - iMsgSecurityParameterSequencePos - 4);
      }

      // process scoped pdu.
      // if the context engine id is empty, fill in the engine id.
      Asn1InputStream cScopedPDUAsn1InputStream = new Asn1InputStream(cbScopedPDU);
      // readSequence returns the scoped PDU's content length, and the position afterwards is its
      // header size, which is added back below for the whole length.
      int iScopedPDULength = cScopedPDUAsn1InputStream.readSequence();
      int iScopedPDULengthAdd = cScopedPDUAsn1InputStream.getPosition();
      cScopedPDUAsn1InputStream.readType();
      int iTempLength = cScopedPDUAsn1InputStream.readLength();
      // A zero-length context engine ID is replaced. The scoped PDU is rebuilt with the token's
      // engine ID and the rest copied after it, and the content grows by the ID's length; for
      // example, 30 bytes with an 8-byte ID become 38. The copy back writes iMtu bytes, so
      // cbScopedPDU must be at least iMtu long.
      if (iTempLength == 0)
      {
        // encode engine id.
        byte[] cbNewScopedPDU = new byte[iMtu];
        int iNewScopedPDUPos = SnmpAsn1Encoder.encodeMaxSequence(cbNewScopedPDU, 0, iScopedPDULength + ((USMSecurityToken)cSnmpSecurityToken).getEngineInfo().getEngineID().length);
        iNewScopedPDUPos = SnmpAsn1Encoder.encodeOctetString(cbNewScopedPDU, iNewScopedPDUPos, ((USMSecurityToken)cSnmpSecurityToken).getEngineInfo().getEngineID());
        System.arraycopy(cbScopedPDU, cScopedPDUAsn1InputStream.getPosition(), cbNewScopedPDU, iNewScopedPDUPos, iScopedPDULength + iScopedPDULengthAdd - cScopedPDUAsn1InputStream.getPosition());
        System.arraycopy(cbNewScopedPDU, 0, cbScopedPDU, 0, iMtu);
        iScopedPDULength += ((USMSecurityToken)cSnmpSecurityToken).getEngineInfo().getEngineID().length;
      }

      iScopedPDULength += iScopedPDULengthAdd;

      // The encryption input must be a whole number of 8-byte blocks. Example: 45 bytes give 45 %
      // 8 = 5, so three bytes each holding 3 are appended for 48; a 48-byte PDU is copied
      // unchanged.
      if (bEncrypt)
      {
        int iEncodedScopedPDULength = iScopedPDULength;
        byte[] cbNewScopedPDU = null;
        int iModVal = iScopedPDULength % 8;

        /*
         * Make sure the block is padded to be a multiple
         * of 8.
         */
        if (iModVal != 0)
        {
          // 8 - (iScopedPDULength % 8)
          int iPad = 8 - iModVal;
          int iNewScopedPDULength = iScopedPDULength + iPad;
          cbNewScopedPDU = new byte[iNewScopedPDULength];
          System.arraycopy(cbScopedPDU, 0, cbNewScopedPDU, 0, iScopedPDULength);
          for (int iIndex = iNewScopedPDULength - iPad; iIndex < iNewScopedPDULength; iIndex++)
          {
            cbNewScopedPDU[iIndex] = (byte) iPad;
          }
          iScopedPDULength = iNewScopedPDULength;
        }
        else
        {
          /*
           * If the PDU is already on an 8 byte boundary, copy it as is.
           */
          cbNewScopedPDU = new byte[iScopedPDULength];
          System.arraycopy(cbScopedPDU, 0, cbNewScopedPDU, 0, iScopedPDULength);
        }
        // Rewrites the 4-byte sequence header with the unpadded content length, so the padding
        // sits after the sequence where a decoder stops.
        SnmpAsn1Encoder.encodeMaxSequence(cbNewScopedPDU, 0, iEncodedScopedPDULength - 4);

        // encrypt the pdu.
        cbScopedPDU = ((USMSecurityToken)cSnmpSecurityToken).DESencryptScopedPdu(cbNewScopedPDU, msgPrivacyParameters);
      }

      // append the encryted/non-encrypted buffer to the message.
      System.arraycopy(cbScopedPDU, 0, cbMessageBuf, iPos, iScopedPDULength);

      // fixup encoder.
      SnmpAsn1Encoder.encodeMaxLength(cbMessageBuf, iScopedPduLengthPos, iScopedPDULength);
      // The outer message sequence covers everything written, minus its own 4-byte header.
      SnmpAsn1Encoder.encodeMaxSequence(cbMessageBuf, 0, iScopedPDULength + iPos - 4);

      // create the authentication digest and put it in the message.
      if (bAuthenticate)
      {
        // The token computes the digest over the first iPos + iScopedPDULength bytes with the
        // field still zeroed, and the result is written over the zeros at the remembered position.
        SnmpAsn1Encoder.encodeOctetString(cbMessageBuf, iMsgAuthenticationParametersPos, ((USMSecurityToken)cSnmpSecurityToken).getMsgAuthenticationParameters(cbMessageBuf, iPos + iScopedPDULength));
      }

      // create return packet.
      int iNewbufLength = iPos + iScopedPDULength;
      Integer igrLength = new Integer(iNewbufLength);
      cReturnPair = new Pair(cbMessageBuf, igrLength);

      return cReturnPair;
    }
    catch (SnmpSecurityException sse)
    {
      throw new SnmpSecurityException(sse.getMessage());
    }
    catch (Exception e)
    {
    }

    throw new SnmpSecurityException(SnmpConstants.errorIDToString(134));
  }


  /**
   * Looks up the session's token through the local authoritative-session factory and builds the
   * message with it.
   */
  public Pair processOutgoingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                                     int iMtu,
                                     byte[] cbMessageHeader,
                                     byte[] cbScopedPDU)
    throws SnmpSecurityException
  {
    SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
    SnmpSecurityToken cSnmpSecurityToken = cSnmpAuthoritativeSessionFactory.getSnmpSecurityToken(cSnmpAuthoritativeSession);
    return processOutgoingMessage(cSnmpSecurityToken,
                                  iMtu,
                                  cbMessageHeader,
                                  cbScopedPDU);
  }

  /**
   * Orders two arrays by their first differing signed byte, then by length; it returns 0 only when
   * lengths and contents match. Example: {1,2} against {1,2,3} gives -1, and {5} against {3,9}
   * gives 2.
   */
  private int compareByteArrays(byte[] first, byte[] second)
  {
    int len1 = first.length;
    int len2 = second.length;

    int n = Math.min(len1, len2);
    int i = 0;
    while (n-- != 0)
    {
      if (first[i] != second[i])
      {
        return first[i] - second[i];
      }
      i++;
    }
    return len1 - len2;
  }

  /**
   * Validates and unwraps a received message in place and returns the datagram's buffer, or null
   * after answering an engine-ID or time-synchronisation probe with a report. It requires version
   * and model 3 and a one-byte flag field, maps the flag value to authenticate and decrypt
   * decisions, and checks timeliness and the 12-byte digest before decrypting. bDoingDiscovery
   * lets a wrong digest pass; bIsRemote keeps the statistics counters unchanged.
   */
  private byte[] processIncomingMessage(SnmpSecurityToken cSnmpSecurityToken,
                                        boolean bDoingDiscovery,
                                        boolean bIsRemote,
                                        DatagramPacket cDatagramPacket)
    throws SnmpSecurityException
  {
    byte[] cbMessage = cDatagramPacket.getData();
    Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbMessage);

    try
    {
      // Adding the header size gives the whole message length, the byte count the digest covers.
      int iMessageLength = cAsn1InputStream.readSequence();
      // include the sequence bytes.
      iMessageLength += cAsn1InputStream.getPosition();

      BigInteger igrVersion = cAsn1InputStream.readInteger();
      if (igrVersion.intValue() != 3)
      {
        throw new SnmpSecurityException(SnmpConstants.errorIDToString(133));
      }

      cAsn1InputStream.readSequence();
      Integer igrMessageID = new Integer(cAsn1InputStream.readInteger().intValue());
      cAsn1InputStream.readInteger();
      // Flags must be exactly one byte; that byte is compared against fixed sets of values below.
      byte[] cbMsgFlags = cAsn1InputStream.readOctetString();
      if (cbMsgFlags.length != 1)
      {
        throw new SnmpSecurityException(SnmpConstants.errorIDToString(125));
      }

      int iMessageSecurityModel = cAsn1InputStream.readInteger().intValue();
      if (iMessageSecurityModel != 3)
      {
        throw new SnmpSecurityException(SnmpConstants.errorIDToString(133));
      }

      // read message security parameters.
      cAsn1InputStream.readType();
      cAsn1InputStream.readLength();
      cAsn1InputStream.readSequence();
      byte[] cbMsgAuthoritativeEngineID = cAsn1InputStream.readOctetString();
      BigInteger igrMsgAuthoritativeEngineBoots = cAsn1InputStream.readInteger();
      BigInteger igrMsgAuthoritativeEngineTime = cAsn1InputStream.readInteger();
      byte[] cbMsgUserName = cAsn1InputStream.readOctetString();

      // see if this is a discovery request, report unknown engine id, and return.
      if (((cbMsgFlags[0] == 4
            || cbMsgFlags[0] == 0)
           && cbMsgUserName.length == 0
           && cbMsgAuthoritativeEngineID.length == 0))
      {
        sendDiscovery(cDatagramPacket, igrMessageID, cbMsgUserName, true);
        return null;
      }
      else if (((cbMsgFlags[0] == 5
                 || cbMsgFlags[0] == 1)
                && ((USMSecurityToken)cSnmpSecurityToken).getEngineInfo().bEngineIDMatch(cbMsgAuthoritativeEngineID)
                && (0 == compareByteArrays(cbMsgUserName, ((USMSecurityToken)cSnmpSecurityToken).getSecurityInfo().getUserNameBytes()))
                && igrMsgAuthoritativeEngineBoots.intValue() == 0
                && igrMsgAuthoritativeEngineTime.intValue() == 0))
      {
        // time synchronization request, report not in time window.
        sendDiscovery(cDatagramPacket, igrMessageID, cbMsgUserName, false);
        return null;
      }

      // this is a valid message to process.

      // process authentication.
      boolean bAuthenticate = false;
      boolean bDecrypt = false;
      // Start of the digest octet string, kept so zeros can overwrite the received digest before
      // the check.
      int iMsgAuthenticationParametersStartPos = cAsn1InputStream.getPosition();
      byte[] cbMsgAuthenticationParameters = cAsn1InputStream.readOctetString();
      byte[] cbMsgPrivacyParameters = cAsn1InputStream.readOctetString();

      // Flag values 0, 4 and 8 need nothing, 1, 5 and 9 need authentication, and 3 and 7 need
      // authentication and decryption; any other value, 2 included, is rejected with error 132.
      if ((cbMsgFlags[0] == 8)
          || (cbMsgFlags[0] == 4)
          || (cbMsgFlags[0] == 0))
      {
        bAuthenticate = false;
        bDecrypt = false;
      }
      else if ((cbMsgFlags[0] == 9)
               || (cbMsgFlags[0] == 5)
               || (cbMsgFlags[0] == 1))
      {
        bAuthenticate = true;
        bDecrypt = false;
      }
      else if ((cbMsgFlags[0] == 7)
               || (cbMsgFlags[0] == 3))
      {
        bAuthenticate = true;
        bDecrypt = true;
      }
      else
      {
        throw new SnmpSecurityException(SnmpConstants.errorIDToString(132));
      }

      // before decryption, authenticate the message.

      if (bAuthenticate && !((USMSecurityToken)cSnmpSecurityToken).timelinessMessage(igrMsgAuthoritativeEngineBoots.intValue(), igrMsgAuthoritativeEngineTime.intValue()))
      {
        if (!bIsRemote)
        {
          iUsmStatsNotInTimeWindows++;
        }

        throw new SnmpSecurityException(SnmpConstants.errorIDToString(126));
      }

      if (bAuthenticate)
      {
        // A digest other than 12 bytes is refused, so the zeroed replacement has exactly the
        // received field's size and the layout does not shift.
        if (cbMsgAuthenticationParameters.length != 12)
        {
          throw new SnmpSecurityException(SnmpConstants.errorIDToString(129));
        }

         // clear the authentication parameters in the cbMessage.
        byte[] cbZeroed12ByteBuf = new byte[12];
        for (int i = 0; i < 12; i++)
        {
          cbZeroed12ByteBuf[i] = 0;
        }
        // The zeros are written into the received buffer itself, so the returned buffer holds
        // zeros where the digest was.
        SnmpAsn1Encoder.encodeOctetString(cbMessage, iMsgAuthenticationParametersStartPos, cbZeroed12ByteBuf);

        // The token checks the received digest against one computed over the first iMessageLength
        // bytes with the field zeroed, matching how processOutgoingMessage built it.
        if (!((USMSecurityToken)cSnmpSecurityToken).authenticatedMessage(cbMessage, iMessageLength, cbMsgAuthenticationParameters))
        {
          if (!bIsRemote)
          {
            iUsmStatsWrongDigests++;
          }

          // During discovery a wrong digest is counted for local sessions but does not stop
          // processing.
          if (!bDoingDiscovery)
          {
            throw new SnmpSecurityException(SnmpConstants.errorIDToString(129));
          }
        }
      }

      // authenticated, so now handle decryption.
      if (bDecrypt)
      {
        // the encrypted scoped pdu must be an octet string.
        if (cAsn1InputStream.readType() != 4)
        {
          if (!bIsRemote)
          {
            iUsmStatsWrongDigests++;
          }

          throw new SnmpSecurityException(SnmpConstants.errorIDToString(130));
        }

        // The ciphertext is copied out, decrypted and written back over itself at the same offset
        // and length, so the returned buffer holds the plaintext, padding included, where the
        // ciphertext was.
        int iScopedEncyptedLength = cAsn1InputStream.readLength();
        int iScopedStartPos = cAsn1InputStream.getPosition();
        byte[] cbEncryptedScopedPdu = new byte[iScopedEncyptedLength];
        System.arraycopy(cbMessage, iScopedStartPos, cbEncryptedScopedPdu, 0, iScopedEncyptedLength);
        try
        {
          byte[] cbDecryptedScopedPdu = ((USMSecurityToken)cSnmpSecurityToken).DESdecryptScopedPdu(cbEncryptedScopedPdu, cbMsgPrivacyParameters);
          System.arraycopy(cbDecryptedScopedPdu, 0, cbMessage, iScopedStartPos, iScopedEncyptedLength);
        }
        catch (SnmpSecurityException sse)
        {
          if (!bIsRemote)
          {
            iUsmStatsDecryptionErrors++;
          }

          throw new SnmpSecurityException(sse.getMessage());
        }
      }
    }
    catch (Exception e)
    {
      // Every exception from the block, including the specific SnmpSecurityExceptions raised
      // above, leaves as error 134.
      throw new SnmpSecurityException(SnmpConstants.errorIDToString(134));
    }

    // Returns the datagram's own backing array, modified in place, with any bytes past the message
    // left as received.
    return cbMessage;
  }

  /**
   * Public entry for received datagrams: the token comes from the factory, a wrong digest always
   * throws, and counters move only for local sessions.
   */
  public byte[] processIncomingMessage(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                                       DatagramPacket cDatagramPacket)
    throws SnmpSecurityException
  {
    SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
    SnmpSecurityToken cSnmpSecurityToken = cSnmpAuthoritativeSessionFactory.getSnmpSecurityToken(cSnmpAuthoritativeSession);
    return processIncomingMessage(cSnmpSecurityToken, false, cSnmpAuthoritativeSession.isRemote(), cDatagramPacket);
  }

  /**
   * For a local session, builds a token from the factory's security info and this model's engine
   * info without any network traffic. For a remote session, runs doDiscovery with the factory's
   * agent address, port, SNMP version and security info, blocking on up to two exchanges whose
   * receives each wait 5000 ms.
   */
  public SnmpSecurityToken createSecurityToken(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
    throws SnmpSecurityException
  {
    if (!cSnmpAuthoritativeSession.isRemote())
    {
      // Local
      try
      {
        SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        SnmpSecurityInfo cSnmpSecurityInfo = cSnmpAuthoritativeSessionFactory.getSnmpSecurityInfo(cSnmpAuthoritativeSession);
        // A ClassCastException from a wrong security info type reaches the generic catch and keeps
        // its message.
        USMSecurityToken cSecToken = new USMSecurityToken((USMSecurityInfo)cSnmpSecurityInfo, m_localEngineInfo);

        return cSecToken;
      }
      catch (IllegalArgumentException iae)
      {
        // IllegalArgumentException messages get the same "USM Discovery" prefix that doDiscovery
        // uses.
        throw new SnmpSecurityException("USM Discovery: " + iae.getMessage());
      }
      catch (Exception e)
      {
        throw new SnmpSecurityException(e.getMessage());
      }
    }
    SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
    // Remote sessions always go through discovery, so each new remote token costs one or two
    // network round trips.
    return doDiscovery(cSnmpAuthoritativeSessionFactory.getAgentAddress(cSnmpAuthoritativeSession),
                       cSnmpAuthoritativeSessionFactory.getAgentHostPort(cSnmpAuthoritativeSession),
                       cSnmpAuthoritativeSessionFactory.getSnmpVersion(cSnmpAuthoritativeSession),
                       ((USMSecurityInfo)cSnmpAuthoritativeSessionFactory.getSnmpSecurityInfo(cSnmpAuthoritativeSession)));
  }

  /**
   * Only SNMP version 3 is accepted.
   */
  public boolean supportedBySnmpVersion(int iSnmpVersion)
  {
    if (iSnmpVersion == 3)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
