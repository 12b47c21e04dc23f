package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.USM.USMSecurityInfo;
import com.qualelio.util.ds.Pair;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Vector;

/**
 * One shared instance per JVM, created on first use; the constructor is private so only
 * getSnmpMessageProcessor hands it out.
 */
class SnmpV3MessageProcessor implements SnmpMessageProcessor 
{
    private static SnmpV3MessageProcessor          m_cSnmpV3MessageProcessor;

    /**
     * Synchronized so two first callers cannot each create an instance.
     */
    static synchronized SnmpV3MessageProcessor getSnmpMessageProcessor ()
    {
        if (m_cSnmpV3MessageProcessor == null) {
            m_cSnmpV3MessageProcessor = new SnmpV3MessageProcessor();
        }
        return m_cSnmpV3MessageProcessor;
    }
    
    /* constructor
     */
    private SnmpV3MessageProcessor ()
    {
    }


    /* Public method to process outgoing messages. Takes a SnmpRequestResponse Object  
     * holding the message, encodes it based on the given security parameters and 
     * returns the Pair produced by the security model. 
     * @param cSnmpAuthoritativeSession  The session holding the security parameters
     * @param iMtu          Size of byte array
     * @param cSnmpRequestResponsePdu Request response object representing the message 
     */
    public Pair processOutgoingMessage (SnmpAuthoritativeSession cSnmpAuthoritativeSession, 
                                        int iMtu, 
                                        SnmpRequestResponsePdu cSnmpRequestResponsePdu) 
                               throws SnmpSecurityException,
                                      ArrayIndexOutOfBoundsException, 
                                      SnmpUnsupportedTypeException 
    {
        try {
            int      iMessageHeaderPos = 0;
            int      iScopedPDUPos = 0;
    
            // Create two empty arrays of bytes to fill with the BER data
            byte[]   cbZeroSizedBuf = new byte[0];
            byte[]   cbMessageHeader = new byte[iMtu];
            byte[]   cbScopedPDU = new byte[iMtu];
            
            /* Building message header */
            iMessageHeaderPos = SnmpAsn1Encoder.encodeMaxSequence (cbMessageHeader, iMessageHeaderPos, 0);
            iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger (cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(cSnmpAuthoritativeSession.getSnmpVersion()));
            iMessageHeaderPos = SnmpAsn1Encoder.encodeMaxSequence (cbMessageHeader, iMessageHeaderPos, 0);
            // The request ID doubles as msgID. processIncomingMessage relies on this and returns
            // msgID as the request ID.
            iMessageHeaderPos = SnmpAsn1Encoder.encodeRequestID (cbMessageHeader, iMessageHeaderPos, cSnmpRequestResponsePdu.getRequestID());
            // msgMaxSize is the same iMtu that sizes both buffers. A message larger than iMtu
            // overruns them with ArrayIndexOutOfBoundsException.
            iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger (cbMessageHeader, iMessageHeaderPos, BigInteger.valueOf(iMtu));
            byte [] cbFlags= new byte [1];
            cbFlags[0] = ((USMSecurityInfo)cSnmpAuthoritativeSession.getSnmpSecurityInfo()).getSecurityLevel();
            byte cbType = cSnmpRequestResponsePdu.getType();
            // Confirmed-class PDUs set the reportable bit 0x4 on top of the security level.
            // Responses, traps and reports leave it clear.
            if ((cbType == (byte) 0xA0) ||      // GetRequest
               (cbType == (byte) 0xA1) ||       // GetNextRequest
               (cbType == (byte) 0xA3) ||       // SetRequest
               (cbType == (byte) 0xA5) ||       // GetBulkRequest
               (cbType == (byte) 0xA6)) {       // InformRequest
                cbFlags[0] = (byte)(cbFlags[0]|0x4); // set reportable flag
            }
            iMessageHeaderPos = SnmpAsn1Encoder.encodeOctetString (cbMessageHeader, iMessageHeaderPos, cbFlags);
            iMessageHeaderPos = SnmpAsn1Encoder.encodeInteger (cbMessageHeader, iMessageHeaderPos, 
                                                         BigInteger.valueOf (((USMSecurityInfo)cSnmpAuthoritativeSession.getSnmpSecurityInfo()).getSecurityModelID()));
    
            /* Building scoped PDU */         
            iScopedPDUPos = SnmpAsn1Encoder.encodeMaxSequence (cbScopedPDU, iScopedPDUPos, 0);
            byte [] bContextEngineID = cSnmpAuthoritativeSession.getContextEngineIDBytes();
            // An empty engine ID is still written as a zero-length OCTET STRING, so the field is
            // always present in the scopedPDU.
            if (bContextEngineID.length == 0) {
                iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString (cbScopedPDU, iScopedPDUPos, cbZeroSizedBuf);
            }
            else {
                iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString (cbScopedPDU, iScopedPDUPos, bContextEngineID);
            }
            byte [] bContextName = cSnmpAuthoritativeSession.getContextNameBytes();
            if (bContextName.length == 0) {
                iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString (cbScopedPDU, iScopedPDUPos, cbZeroSizedBuf);
            }
            else {
                iScopedPDUPos = SnmpAsn1Encoder.encodeOctetString (cbScopedPDU, iScopedPDUPos, bContextName);
            }
            iScopedPDUPos = SnmpAsn1Encoder.encodeType             (cbScopedPDU, iScopedPDUPos, cSnmpRequestResponsePdu.getType());
            // Remembers where the PDU length goes so it can be patched once the varbinds are
            // known.
            int iMarkMessage = iScopedPDUPos;     
            iScopedPDUPos = SnmpAsn1Encoder.encodeMaxLength        (cbScopedPDU, iScopedPDUPos, 0);
            iScopedPDUPos = SnmpAsn1Encoder.encodeRequestID        (cbScopedPDU, iScopedPDUPos, cSnmpRequestResponsePdu.getRequestID());
            iScopedPDUPos = SnmpAsn1Encoder.encodeInteger          (cbScopedPDU, iScopedPDUPos, BigInteger.valueOf (cSnmpRequestResponsePdu.getErrorStatus()));
            iScopedPDUPos = SnmpAsn1Encoder.encodeInteger          (cbScopedPDU, iScopedPDUPos, BigInteger.valueOf (cSnmpRequestResponsePdu.getErrorIndex()));
            // Remembers the varbind list header position for the same back-fill.
            int iMarkVarBindList = iScopedPDUPos;
            iScopedPDUPos = SnmpAsn1Encoder.encodeMaxSequence      (cbScopedPDU, iScopedPDUPos, 0);
            int iNumVarBinds = cSnmpRequestResponsePdu.getNumberOfVarBinds();
            for (int iIndex = 0; iIndex < iNumVarBinds; iIndex++)  {
                iScopedPDUPos = SnmpAsn1Encoder.encodeOIDWithValue (cbScopedPDU, iScopedPDUPos,
                            cSnmpRequestResponsePdu.getVarBind(iIndex).getName(),
                            cSnmpRequestResponsePdu.getVarBind(iIndex).getType(),
                            cSnmpRequestResponsePdu.getVarBind(iIndex).getValue());
            }
            // Back-fills the scopedPDU SEQUENCE header reserved at offset 0, which takes 4 bytes,
            // so its length excludes them. If the scoped PDU ends at 120, the length written is
            // 116. This must run after the last varbind is encoded.
            SnmpAsn1Encoder.encodeMaxSequence (cbScopedPDU, 0, iScopedPDUPos - 4);
            // The PDU length field at iMarkMessage is 3 bytes wide, so the length counts from
            // iMarkMessage + 3. If iMarkMessage is 30 and the end is 120, it is 87.
            SnmpAsn1Encoder.encodeMaxLength    (cbScopedPDU, iMarkMessage, iScopedPDUPos - iMarkMessage - 3);
            // The varbind list header is 4 bytes, as at offset 0. With no varbinds the length is
            // 0.
            SnmpAsn1Encoder.encodeMaxSequence (cbScopedPDU, iMarkVarBindList, iScopedPDUPos - iMarkVarBindList - 4);
    
            /* Get the security manager */
            SnmpSecurityManager cSnmpSecurityManager = SnmpServiceLocator.getLocalService().getSecurityManager();
    
            /* Get the security model to be used for the outgoing message */
            SnmpSecurityModel cSnmpSecurityModel = ((SnmpSecurityManagerLocalImpl)cSnmpSecurityManager).getSecurityModel(((USMSecurityInfo)cSnmpAuthoritativeSession.getSnmpSecurityInfo()).getSecurityModelID());
            // The security model gets both buffers with their full iMtu length and produces the
            // final pair. A null result is reported as error 119.
            Pair  cPair =  cSnmpSecurityModel.processOutgoingMessage(cSnmpAuthoritativeSession, iMtu, cbMessageHeader, cbScopedPDU);
            if (cPair == null)
                throw new SnmpUnsupportedTypeException(SnmpConstants.errorIDToString(119));
    
            return cPair;
        }
        catch (SocketException se) {
            throw new SnmpUnsupportedTypeException(se.getMessage());
        }
        catch (IllegalArgumentException iae) {
            throw new SnmpUnsupportedTypeException(iae.getMessage());
        }
    }


    /* Method to process incoming messages. Takes a DatagramPacket, parses it and
     * returns a SnmpRequestResponse Object holding the parsed information.
     * @param cSnmpAuthoritativeSession The session holding the security parameters 
     * @param cDatagramPacket DatagramPacket holding the raw bytes of the incoming message
     */
    public SnmpRequestResponsePdu processIncomingMessage (SnmpAuthoritativeSession cSnmpAuthoritativeSession, 
                                                   DatagramPacket  cDatagramPacket) 
                                           throws SnmpSecurityException, 
                                                  Asn1Exception, 
                                                  IOException 
    {
        Vector cVectorOfVarBinds = null;
        byte cbType;
        int iRequestID;
        int iErrorStatus;
        int iErrorIndex;
        SnmpRequestResponsePdu cSnmpRequestResponsePdu;
    
        // view the packet as a byte array
        byte[] cbBER = cDatagramPacket.getData();
    
        // Create an input stream
        Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbBER);
    
        // Start reading the INPUT message 
        /* Reading outer sequence of the message */
        cAsn1InputStream.readSequence();
   
        /* Reading SNMP version */
        BigInteger igrVersion = cAsn1InputStream.readInteger();
        // The raw packet is read only up to the version, to reject non-v3 traffic before the
        // security model runs.
        if (igrVersion.intValue() != 3)
            throw new SnmpSecurityException ("SNMP version (" + igrVersion + ") not supported");
    
        /* Get the security manager */
        SnmpSecurityManager cSnmpSecurityManager = SnmpServiceLocator.getLocalService().getSecurityManager();
        /* Get the security model for extracting */
        SnmpSecurityModel cSnmpSecurityModel = ((SnmpSecurityManagerLocalImpl)cSnmpSecurityManager).getSecurityModel(((USMSecurityInfo)cSnmpAuthoritativeSession.getSnmpSecurityInfo()).getSecurityModelID());
    
        /* Going to security model to extract raw message */
        byte [] cbMessageData = cSnmpSecurityModel.processIncomingMessage(cSnmpAuthoritativeSession,cDatagramPacket);
        if (cbMessageData == null)
            throw new SnmpSecurityException(SnmpConstants.errorIDToString(119));
    
        /* Now parse the message */
        cAsn1InputStream = new Asn1InputStream(cbMessageData);
   
        /* Reading outer sequence of the message */
        cAsn1InputStream.readSequence();
        
        /* Reading msgVersion */
        igrVersion = cAsn1InputStream.readInteger();
        if (igrVersion.intValue() != 3)
            throw new SnmpSecurityException ("SNMP version (" + igrVersion + ") not supported");
    
        /* Reading header data: msgID, msgMaxSize, msgFlags, msgSecurityModel */
        cAsn1InputStream.readSequence();
        // msgID, not the PDU request-id, becomes the request ID of the returned PDU.
        iRequestID       = cAsn1InputStream.readInteger().intValue();
        cAsn1InputStream.readInteger();       // msgMaxSize
        byte []  cbMsgFlags = cAsn1InputStream.readOctetString();  
        cAsn1InputStream.readInteger();       // msgSecurityModel
                
        /* Reading msgSecurityParameters octet string header */
        cAsn1InputStream.readType();
        // Steps over the OCTET STRING tag and length wrapping msgSecurityParameters so the stream
        // enters the USM SEQUENCE inside it.
        cAsn1InputStream.readLength();
                
        /* Reading usmSecurityParameters */
        cAsn1InputStream.readSequence();
        cAsn1InputStream.readOctetString();   // engine ID
        cAsn1InputStream.readInteger();       // engine boots
        cAsn1InputStream.readInteger();       // engine time
        cAsn1InputStream.readOctetString();   // user name
        cAsn1InputStream.readOctetString();   // authentication parameters
        cAsn1InputStream.readOctetString();   // privacy parameters
    
        /* Reading remaining scopedPDU */
        if ((cbMsgFlags[0] == 7) ||  (cbMsgFlags[0] == 3)) {
            /* This portion of the message is encrypted, skipping the encrypted sequence */
            /* Reading outer encryptedScopedPDU sequences */
            cAsn1InputStream.readType();
            // Only the encryptedPDU wrapper is skipped. The bytes after it are parsed as a plain
            // scopedPDU.
            cAsn1InputStream.readLength();
        }
    
        /* Reading scopedPDU headers: contextEngineID, contextName */
        cAsn1InputStream.readSequence();
        cAsn1InputStream.readOctetString();
        cAsn1InputStream.readOctetString();
   
        /* Reading request headers */
        cbType = cAsn1InputStream.readType();
        cAsn1InputStream.readLength();
        cAsn1InputStream.readInteger();       // request-id of the PDU, the msgID is kept
        iErrorStatus     = cAsn1InputStream.readInteger().intValue();
        iErrorIndex      = cAsn1InputStream.readInteger().intValue();
                
        /* Reading varbind list sequence */
        int iListLength  = cAsn1InputStream.readSequence(); 
        // The end offset is taken right after the list header, so the loop stops at the list end
        // even if bytes follow.
        int iEndOfPdu    = cAsn1InputStream.getPosition() + iListLength;
                
        /* Reading vectors of varbind objects */
        cVectorOfVarBinds = new Vector();
        while(cAsn1InputStream.getPosition() < iEndOfPdu) {
            cVectorOfVarBinds.addElement(new SnmpVarBind(cAsn1InputStream));
        }
        cSnmpRequestResponsePdu = new SnmpRequestResponsePdu (cbType, iRequestID, iErrorStatus, 
                                                         iErrorIndex, cVectorOfVarBinds, cDatagramPacket.getAddress().getAddress()); 
        return cSnmpRequestResponsePdu;
    }
 
    /* This method extracts the V3 msgID from the incoming messages 
     * @param cbMessageData byte array holding the raw message
     */
    public int extractMessageID (byte[] cbMessageData) 
                           throws SnmpSecurityException,
                                  Asn1Exception,
                                  IOException
    {
        /* Now parse the message */
        Asn1InputStream cAsn1InputStream = new Asn1InputStream(cbMessageData);
        /* Reading outer sequence of the message */
        cAsn1InputStream.readSequence();
        
        /* Reading msgVersion */
        BigInteger igrVersion = cAsn1InputStream.readInteger();
        if (igrVersion.intValue() != 3)
            throw new SnmpSecurityException ("SNMP version (" + igrVersion + ") not supported");

       /* Reading header data : msgID */
       cAsn1InputStream.readSequence();
       // Only reads as far as msgID; the rest of the message is not checked.
       return cAsn1InputStream.readInteger().intValue();
    }
}
