package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.services.protocol.snmp.USM.USMSecurityInfo;
import com.qualelio.util.StringUtils;
import com.qualelio.util.ds.Pair;
import com.qualelio.util.log.SysInfo;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the LocalImpl routines used for SnmpTrapProfile,
 * local, no distributed model implemented.
 * @see com.qualelio.services.protocol.snmp.SnmpTrapProfile
 */

class SnmpTrapProfileLocalImpl implements SnmpTrapProfile {

    /**
     * This method takes the IP Address string and turns it to raw bytes
     * @param szIPAddress IP Address the SNMP session needs to listen to delimited by '.'
     * @return byte[] of IP Address
     * @throws IllegalArgumentException on invalid IP string
     */
    private byte[] generateRawIPAddress(String szIPAddress) throws IllegalArgumentException
    {
        //get the ip address for the SNMP machine
        byte[] cbRawIPAddress = new byte[4];

        //mini loop to get the IP Address in the format we need it
        StringTokenizer cStringTokenizer = new StringTokenizer(szIPAddress, ".");
        int iIndex = 0;
        while(cStringTokenizer.hasMoreTokens())
        {
            // A non-numeric token makes the Integer constructor throw NumberFormatException, a
            // subclass of IllegalArgumentException, so callers see one exception type. Consecutive
            // dots produce no empty token, so "10..0.0.1" still yields four octets.
            int iValue = new Integer(cStringTokenizer.nextToken()).intValue();

            //check to see if the integer is a BYTE
            if ((iValue < 0) || (iValue > 255))
            {
                throw new IllegalArgumentException(szIPAddress+"invalid IP address");
            }

            // A fifth octet overruns the four-byte array here and is reported as an invalid
            // address before the loop ends.
            try
            {
                cbRawIPAddress[iIndex++] = (byte)iValue;
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException(szIPAddress+"invalid IP address");
            }
        }

        // Fewer than four parts, such as "10.0.1", are rejected here.
        if (iIndex != 4)
        {
            //invalid length/format of IP address
            throw new IllegalArgumentException(szIPAddress+"invalid IP address");
        }

        // Java bytes are signed, so 255 is stored as -1. All later comparisons are bytewise, so
        // the sign never matters.
        return cbRawIPAddress;
    }

    /**
     * This routine compares raw IP addresses
     * @param cbRawIPAddress1 first IP address to compare
     * @param cbRawIPAddress2 second IP address to compare
     * @return true if IP addresses match, else false
     */
    private boolean isEqualRawIPAddresses(byte[] cbRawIPAddress1, byte[] cbRawIPAddress2)
    {
        try
        {
            // Only the first array's length is walked. A shorter second array ends in an index
            // exception, and a null in either array ends in a null reference; both are caught and
            // reported as no match.
            for (int iIndex=0; iIndex < cbRawIPAddress1.length; iIndex++)
            {
                if (cbRawIPAddress1[iIndex] != cbRawIPAddress2[iIndex])
                {
                    return false;
                }
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * This method qualifies a trap or inform OID to a string
     * @param szOID The enterprise OID or generic trap OID - A valid OID minus a trap type or
     * "1.3.6.1.6.3.1.1.5" if the igrType param contains one of the generic trap type values.
     * @param igrType Enterprise specific or generic trap type
     * @return string representation of trap OID with client type
     * @throws IllegalArgumentException if szOID contains invalid OID string or igrType is out of range
     */
    private String getTrapInformOID(String szOID, Integer igrType)
                            throws IllegalArgumentException
    {
        //check to see that arguments are valid
        if ((szOID == null) || (!isOIDValid(szOID)))
        {
            // Null or non-numeric OIDs are rejected with the same error ID as a bad type.
            throw new IllegalArgumentException(SnmpConstants.errorIDToString(117));
        }

        StringBuffer cStringBuffer;

        // Only an exact string match selects the generic form. Any other valid OID is treated as
        // an enterprise OID.
        if (szOID.compareTo("1.3.6.1.6.3.1.1.5") == 0)
        {
            // Generic types are passed shifted by one, so the accepted range runs from
            // TRAP_COLD_START+1 to TRAP_EGP_NEIGHBOR_LOSS+1. igrType must not be null, since it is
            // unboxed here.
            if ((igrType.intValue() < (SnmpConstants.TRAP_COLD_START.intValue()+1)) ||
               (igrType.intValue() > (SnmpConstants.TRAP_EGP_NEIGHBOR_LOSS.intValue()+1)))
            {
                throw new IllegalArgumentException(SnmpConstants.errorIDToString(117));
            }

            //build our string
            cStringBuffer = new StringBuffer("1.3.6.1.6.3.1.1.5.");
            // The shift is undone for storage. For example, igrType 3 becomes the entry
            // "1.3.6.1.6.3.1.1.5.2". listTrapInformTypes adds the one back.
            Integer igrGenericType = new Integer(igrType.intValue() - 1);
            cStringBuffer.append(igrGenericType);
        }
        else
        {
            //check for valid trap enterprise specific value
            if (igrType.intValue() <= 0)
            {
                // Enterprise-specific types must be positive; zero is rejected.
                throw new IllegalArgumentException(SnmpConstants.errorIDToString(117));
            }

            //build our string
            cStringBuffer = new StringBuffer(szOID);
            // Example: "1.2.3" with type 7 becomes "1.2.3.0.7". The ".0." separator is what
            // doesTrapFitProfile, removeTrapInform and the list methods split on with lastIndexOf.
            cStringBuffer.append(".0.");
            cStringBuffer.append(igrType);
        }

        //return our new string
        return new String(cStringBuffer);
    }

    /**
     * This method checks that every '.' delimited part of the OID string
     * is a number.
     * @param szOID string representation of the enterprise OID (delimited by periods '.')
     * @return true if string valid, else false
     */
    private static boolean isOIDValid(String szOID)
    {
        //check for string validity
        StringTokenizer cStringTokenizer = new StringTokenizer(szOID, ".");

        // An empty string or a string of only dots yields no tokens and counts as valid. A signed
        // component such as "-1" passes, because parseInt accepts a sign. A component outside the
        // int range fails.
        while ( cStringTokenizer.hasMoreTokens() )
        {
            try
            {
                Integer.parseInt(cStringTokenizer.nextToken());
            }
            catch ( NumberFormatException nfe )
            {
                //invalid string encountered
                return false;
            }
        }

        return true;
    }

    /**
     * This routine sends the response back to the agent who issued the inform
     * @param  cSnmpRequestResponsePdu PDU created out of this datagram (from external route)
     * @param  cSnmpLocalAuthoritativeSession session created for this PDU (from external route)
     * @param  cPairRespondedToInform flag indicating if we responded yet
     * @param  cSnmpServiceLocalImpl Local implementation
     */
    private static void sendInformResponse(
                        SnmpRequestResponsePdu cSnmpRequestResponsePdu,
                        SnmpLocalAuthoritativeSession cSnmpLocalAuthoritativeSession,
                        Pair cPairRespondedToInform,
                        SnmpServiceLocalImpl cSnmpServiceLocalImpl)
    {
        //see if we need to send a response
        if (((Boolean)cPairRespondedToInform.first).booleanValue() == false)
        {
            //create our invoice
            SnmpInvoice cSnmpInvoice = new SnmpInvoice(
                    cSnmpLocalAuthoritativeSession,    //needed for context information
                    0,       //not used by inform responses
                    0,       //not used by inform responses
                    (byte) -94, //response PDU
                    cSnmpRequestResponsePdu.getErrorStatus(),
                    cSnmpRequestResponsePdu.getErrorIndex(),
                    false);

            //add all of the responses from the agent back into the response
            for (int i=0; i < cSnmpRequestResponsePdu.getNumberOfVarBinds(); i++)
            {
                // Every var bind from the received PDU is echoed back in its original order. The
                // request ID is handed over at send time instead of being put in the invoice. The
                // shared flag flips only when the loading dock reports success, so a failed send
                // leaves it false and a later attempt can try again.
                cSnmpInvoice.addInformResponseOrTrap(
                                cSnmpRequestResponsePdu.getVarBind(i));
            }

            //send our response with requestID built in for
            //reference on transmission back
            if (cSnmpServiceLocalImpl.getLoadingDock().sendInformResponse(
                    cSnmpInvoice,
                    cSnmpRequestResponsePdu.getRequestID()))
            {
                //mark the response so only the first fires
                cPairRespondedToInform.first = new Boolean(true);
            }
        }
    }

    /**
     * This method attempts to fill out the SnmpTrapEvent and sends out its respone
     * @param cDatagramPacket trap PDU to turn into a SnmpTrapEvent
     * @param iPort local port to use
     * @param iSnmpVersion SNMP version to run
     * @param cPairRespondedToInform flag indicating if we responded yet
     * @param cSnmpServiceLocalImpl Local implementation
     * @return null if not our trap event, else SnmpTrapEvent we want to use
     */
    private static SnmpTrapEvent getTrapEventWithoutSession(
        DatagramPacket cDatagramPacket,
        int iPort,
        int iSnmpVersion,
        Pair cPairRespondedToInform,
        SnmpServiceLocalImpl cSnmpServiceLocalImpl)
    {
        //init our vars
        SnmpLocalAuthoritativeSession cSnmpLocalAuthoritativeSession = null;
        // This stays null when the PDU decodes but its type doesn't fit the version.
        SnmpTrapEvent cSnmpTrapEvent = null;

        //and create our SnmpLocalAuthoritativeSession using the security level info
        try
        {
            // Version 3 gets USM security info; every other version gets CSM.
            if (iSnmpVersion == 3)
            {
                byte[] bEmpty = new byte[0];
                USMSecurityInfo cSecurityInfo = new USMSecurityInfo(
                    bEmpty, //empty name
                    bEmpty,
                    bEmpty,
                    5,
                    8,
                    (byte) 0);

                // The session targets the datagram's source address and port, so an inform
                // response returns to the sender. iPort is the local port and goes only into the
                // event.
                cSnmpLocalAuthoritativeSession = new SnmpLocalAuthoritativeSession(
                    StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress()), //IP
                    cDatagramPacket.getPort(), //port
                    iSnmpVersion,
                    cSecurityInfo);
            }
            else
            {
                byte[] bEmpty = new byte[0];
                CSMSecurityInfo cSecurityInfo = new CSMSecurityInfo(
                    bEmpty,  //assume notification from anyone
                    bEmpty);

                cSnmpLocalAuthoritativeSession = new SnmpLocalAuthoritativeSession(
                    StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress()), //IP
                    cDatagramPacket.getPort(), //port
                    iSnmpVersion,
                    cSecurityInfo);
            }
        }
        catch (Exception e)
        {
            //not our trap
            return null;
        }

        //try to convert this packet to a SnmpRequestResponsePdu entity
        try
        {
            SnmpRequestResponsePdu cSnmpRequestResponsePdu = null;
            // The message processor is chosen by version. A packet of another version fails to
            // decode, and the catch below returns null.
            SnmpMessageProcessor cMessageProcessor = SnmpMessageProcessorLocator.getMessageProcessor(cSnmpLocalAuthoritativeSession.getSnmpVersion());
            cSnmpRequestResponsePdu = cMessageProcessor.processIncomingMessage(cSnmpLocalAuthoritativeSession, cDatagramPacket);
            // A PDU is accepted only in these pairings: inform (-90) under version 1 or 3, SNMPv1
            // trap (-92) under version 0, and v2 trap (-89) under version 1 or 3. Any other type
            // decodes without error but leaves the event null, so the caller goes on to the next
            // version.
            if ( ((cSnmpRequestResponsePdu.getType() == -90) &&
                ((cSnmpLocalAuthoritativeSession.getSnmpVersion() == 1) ||
                 (cSnmpLocalAuthoritativeSession.getSnmpVersion() == 3))) ||
                ((cSnmpRequestResponsePdu.getType() == -92) &&
                 (cSnmpLocalAuthoritativeSession.getSnmpVersion() == 0)) ||
                ((cSnmpRequestResponsePdu.getType() == -89) &&
                ((cSnmpLocalAuthoritativeSession.getSnmpVersion() == 1) ||
                (cSnmpLocalAuthoritativeSession.getSnmpVersion() == 3))
                ))
            {
                //if we made it here, PDU was of trap-ish nature...

                byte[] cbHostInetAddress = cSnmpRequestResponsePdu.getAddress();

                //if inform, then send response if not done yet...
                if (cSnmpRequestResponsePdu.getType() == -90)
                {
                    // The response goes out before the event is built. If the SnmpTrapEvent
                    // constructor then throws, the inform has already been answered even though
                    // null is returned. The shared flag stops the later version attempts from
                    // answering again.
                    sendInformResponse(
                        cSnmpRequestResponsePdu,
                        cSnmpLocalAuthoritativeSession,
                        cPairRespondedToInform,
                        cSnmpServiceLocalImpl);
                }

                //we were able to convert from datagram packet to a SnmpRequestResponsePdu
                //so now lets see if we can turn this into a trap
                cSnmpTrapEvent = new SnmpTrapEvent(
                                        cSnmpRequestResponsePdu,
                                        iPort,
                                        cbHostInetAddress,
                                        cSnmpLocalAuthoritativeSession);
            }
        }
        catch (Exception e)
        {
            //not our trap
            return null;
        }

        // This is null when the PDU decoded but was not a notification type for this version.
        return cSnmpTrapEvent;
    }

    /**
     * This method attempts to turn the traps into a valid SnmpTrapEvent
     * @param cDatagramPacket trap PDU to turn into SnmpTrapEvent
     * @param iPort port information coming in
     * @param cPairRespondedToInform flag indicating if we responded yet
     * @param cSnmpServiceLocalImpl Local implemtnation
     * @return SnmpTrapEvent if trap attempt was successful else null
     */
    static SnmpTrapEvent getTrapEventWithoutSession(
                    DatagramPacket cDatagramPacket,
                    int iPort,
                    Pair cPairRespondedToInform,
                    SnmpServiceLocalImpl cSnmpServiceLocalImpl)
    {
        //init our vars
        SnmpTrapEvent cSnmpTrapEvent = null;

        //try to create/retrieve a snmp event with the first default trap handler
        cSnmpTrapEvent = SnmpTrapProfileLocalImpl.getTrapEventWithoutSession(
                            cDatagramPacket,
                            iPort,
                            0,
                            cPairRespondedToInform,
                            cSnmpServiceLocalImpl);
        // Versions are probed in the fixed order 0, 1, 3, and the first non-null event wins. A
        // datagram that fails to decode under one version simply falls through to the next.
        if (cSnmpTrapEvent == null)
        {
            //try to create/retrieve a snmp event with the second default trap handler
            cSnmpTrapEvent = SnmpTrapProfileLocalImpl.getTrapEventWithoutSession(
                                cDatagramPacket,
                                iPort,
                                1,
                                cPairRespondedToInform,
                                cSnmpServiceLocalImpl);
            if (cSnmpTrapEvent == null)
            {
                //try to create/retrieve a snmp event with the third default trap handler
                cSnmpTrapEvent = SnmpTrapProfileLocalImpl.getTrapEventWithoutSession(
                                    cDatagramPacket,
                                    iPort,
                                    3,
                                    cPairRespondedToInform,
                                    cSnmpServiceLocalImpl);
                if (cSnmpTrapEvent == null)
                {
                    // Nothing is logged for each failed version, only once all three have failed.
                    SysInfo.getLog().warning("SNMP service received invalid trap/inform PDU from "+
                        StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress())+ ".  Trap discarded.");

                    return null;
                }
            }
        }

        //hazza, we made it
        return cSnmpTrapEvent;
    }

    /**
     * This method attempts to turn the traps into a valid SnmpTrapEvent
     * based on the SNMP Trap settings for the particular profile
     * @param cDatagramPacket trap PDU to turn into SnmpTrapEvent
     * @param iPort port information coming in
     * @param cPairRespondedToInform flag indicating if we responded yet
     * @param cSnmpServiceLocalImpl Local implemtnation
     * @return SnmpTrapEvent if trap attempt was successful else null
     */
    SnmpTrapEvent doesTrapFitProfile(
                    DatagramPacket cDatagramPacket,
                    int iPort,
                    Pair cPairRespondedToInform,
                    SnmpServiceLocalImpl cSnmpServiceLocalImpl)
    {
        //quick port test
        if (iPort != m_iPort)
        {
            //port doesn't match, not our trap
            return null;
        }

        //init our vars
        SnmpTrapEvent cSnmpTrapEvent = null;
        // This is reused across loop iterations and is meaningful only after a decode succeeds in
        // the current iteration.
        SnmpRequestResponsePdu cSnmpRequestResponsePdu = null;

        //loop through to see if this is a trap we can absorb
        //three options here,
        //           1)if no sessions exist (use three generated sessions of various types to read message)
        //           2)if trap sessions exist to anylize message
        //           3)if inform sessions exist to anylize message
        if ((m_cTrapSecureSessionsVector.size() > 0) ||
            (m_cInformSecureSessionsVector.size() > 0))
        {
            //first attempt, if we have trap sessions to scan through, let's do it
            if (m_cTrapSecureSessionsVector.size() > 0)
            {
                //now we can loop through this list until we find something
                //that works for us
                for (int i=0; i < m_cTrapSecureSessionsVector.size(); i++)
                {
                    // Trap sessions are always scanned first; inform sessions are consulted only
                    // when none of them produced an event.
                    SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession =
                        (SnmpRemoteAuthoritativeSession)m_cTrapSecureSessionsVector.elementAt(i);

                    //if we are here, then at least the port matches, let's check further
                    try
                    {
                        //try to convert the datagram packet to a SnmpRequestResponsePdu
                        //with this session's settings
                        SnmpMessageProcessor cMessageProcessor = SnmpMessageProcessorLocator.getMessageProcessor(cSnmpRemoteAuthoritativeSession.getSnmpVersion());
                        // SnmpSecurityException means this session's settings don't fit the
                        // packet, so the next session is tried. Sessions are tried in insertion
                        // order, and the first accepting one wins.
                        cSnmpRequestResponsePdu = cMessageProcessor.processIncomingMessage(cSnmpRemoteAuthoritativeSession, cDatagramPacket);
                    }
                    catch (SnmpSecurityException sse)
                    {
                        //try the next secure session
                        continue;
                    }
                    catch (Exception e)
                    {
                        // Unlike a security failure, any other decoding error drops the packet at
                        // once. The remaining trap sessions and every inform session are skipped.
                        SysInfo.getLog().warning("SNMP service received invalid trap/inform PDU from "+
                            StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress())+
                            "("+e.getMessage()+").  Trap discarded.");

                        return null;
                    }

                    //if we made it here, we got a PDU with the current securiy settings

                    byte[] cbHostInetAddress = cSnmpRequestResponsePdu.getAddress();

                    //just to be sure that we resolved this ip address
                    if (cbHostInetAddress.length != 4)
                    {
                        //resolve the current host address
                        cbHostInetAddress = cDatagramPacket.getAddress().getAddress();
                    }

                    // The PDU's own address is used when it holds four bytes, otherwise the
                    // datagram's source address. A packet that decodes under this session's
                    // security but comes from another agent is not an error; the next session is
                    // tried.
                    if (isEqualRawIPAddresses(cbHostInetAddress, cSnmpRemoteAuthoritativeSession.getAgentAddress().getAddress()))
                    {
                        //now check if the trap type if of the request we are expecting
                        try
                        {
                            // Because && binds tighter than ||, this reads as (v1 trap and version
                            // 0) or (v2 trap and version 1 or 3). A PDU of another type from the
                            // right address is not rejected; the loop just moves on to the next
                            // session.
                            if ( //snmpv1 trap
                                 (cSnmpRequestResponsePdu.getType() == -92) &&
                                 (cSnmpRemoteAuthoritativeSession.getSnmpVersion() == 0) ||
                                 //or trapv2
                                 (cSnmpRequestResponsePdu.getType() == -89) &&
                                 ((cSnmpRemoteAuthoritativeSession.getSnmpVersion() == 1) ||
                                 (cSnmpRemoteAuthoritativeSession.getSnmpVersion() == 3))
                                )
                            {
                                //if we made it here, PDU was of trap-ish nature...
                                //so now lets see if we can turn this into a trap
                                cSnmpTrapEvent = new SnmpTrapEvent(
                                                        cSnmpRequestResponsePdu,
                                                        iPort,
                                                        cbHostInetAddress,
                                                        cSnmpRemoteAuthoritativeSession);

                                //GOT A TRAP PROFILE CREATED...DONE
                                break;
                            }
                        }
                        catch (SnmpUnsupportedTypeException sute)
                        {
                            //log and dump the packet
                            SysInfo.getLog().warning("SNMP service received invalid trap/inform PDU from "+
                                StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress())+
                                "("+sute.getMessage()+").  Trap discarded.");

                            //we found the unique session for this one, which was bad...bail out
                            return null;
                        }
                    }
                } //end of trap accepted test
            }

            //now if we didn't find one, try the informs
            if ((cSnmpTrapEvent == null) &&
                (m_cInformSecureSessionsVector.size() > 0))
            {
                //now we can loop through this list until we find something
                //that works for us
                for (int i=0; i < m_cInformSecureSessionsVector.size(); i++)
                {
                    // The inform sessions are local sessions. addInformSession admits them only
                    // with version 1 or 3.
                    SnmpLocalAuthoritativeSession cSnmpLocalAuthoritativeSession =
                        (SnmpLocalAuthoritativeSession)m_cInformSecureSessionsVector.elementAt(i);

                    //if we are here, then at least the port matches, let's check further
                    try
                    {
                        //try to convert the datagram packet to a SnmpRequestResponsePdu
                        //with this session's settings
                        SnmpMessageProcessor cMessageProcessor = SnmpMessageProcessorLocator.getMessageProcessor(cSnmpLocalAuthoritativeSession.getSnmpVersion());
                        // A security mismatch moves on to the next inform session; any other error
                        // drops the packet below.
                        cSnmpRequestResponsePdu = cMessageProcessor.processIncomingMessage(cSnmpLocalAuthoritativeSession, cDatagramPacket);
                    }
                    catch (SnmpSecurityException sse)
                    {
                        //try the next secure session
                        continue;
                    }
                    catch (Exception e)
                    {
                        // As with trap sessions, a non-security decoding error ends the search for
                        // this packet.
                        SysInfo.getLog().warning("SNMP service received invalid trap/inform PDU from "+
                            StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress())+
                            "("+e.getMessage()+").  Trap discarded.");

                        return null;
                    }

                    //if we made it here, we got a PDU with the current securiy settings

                    byte[] cbHostInetAddress = cSnmpRequestResponsePdu.getAddress();

                    //just to be sure that we resolved this ip address
                    if (cbHostInetAddress.length != 4)
                    {
                        //resolve the current host address
                        cbHostInetAddress = cDatagramPacket.getAddress().getAddress();
                    }

                    //check if we have a match and an inform request packet to boot
                    if (isEqualRawIPAddresses(cbHostInetAddress, cSnmpLocalAuthoritativeSession.getAgentAddress().getAddress()))
                    {
                        // Only inform PDUs are taken from inform sessions. A trap arriving on an
                        // inform session's settings continues the loop.
                        if ( //snmpv2/v3 inform trap
                             (cSnmpRequestResponsePdu.getType() == -90) &&
                             ((cSnmpLocalAuthoritativeSession.getSnmpVersion() == 1) ||
                              (cSnmpLocalAuthoritativeSession.getSnmpVersion() == 3))
                            )
                        {
                            //if we made it here, PDU was of trap-ish nature...
                            //so now lets see if we can turn this into a trap
                            try
                            {
                                // Here the event is built before any response is sent, so an
                                // unsupported type returns null without answering the inform. This
                                // is the reverse of the order used on the default-session path. A
                                // failed response send further down is swallowed, and the event is
                                // still returned.
                                cSnmpTrapEvent = new SnmpTrapEvent(
                                                        cSnmpRequestResponsePdu,
                                                        iPort,
                                                        cbHostInetAddress,
                                                        cSnmpLocalAuthoritativeSession);
                            }
                            catch (SnmpUnsupportedTypeException sute)
                            {
                                //log and dump the packet
                                SysInfo.getLog().warning("SNMP service received invalid trap/inform PDU from "+
                                    StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress())+
                                    "("+sute.getMessage()+").  Trap discarded.");

                                //we found the unique session for this one, which was bad...bail out
                                return null;
                            }

                            //if we have not responded to this here Inform request, let's go ahead and do it
                            if (((Boolean)cPairRespondedToInform.first).booleanValue() == false)
                            {
                                /*=====================================================================*/
                                /* remember, our local sessions are pre-made, and are created            */
                                /* for the purpose of listening much the same way as proxy's for         */
                                /* trap redirection                                                      */
                                /* NOT TO BE USED DIRECTLY FOR RESPONSES                               */
                                /* to respond in a consice manner, we must create a new temp session     */
                                /* aimed at the port the inform was sent from                            */
                                /*=====================================================================*/
                                try
                                {
                                    //create a new temp session
                                    SnmpLocalAuthoritativeSession cNewSnmpLocalAuthoritativeSession =
                                        new SnmpLocalAuthoritativeSession(
                                            cSnmpLocalAuthoritativeSession.getAgentHostIPAddress(),
                                            cDatagramPacket.getPort(),
                                            cSnmpLocalAuthoritativeSession.getSnmpVersion(),
                                            cSnmpLocalAuthoritativeSession.getSnmpSecurityInfo());

                                    //send our response based on the session we just made...temp
                                    sendInformResponse(
                                        cSnmpRequestResponsePdu,
                                        cNewSnmpLocalAuthoritativeSession,
                                        cPairRespondedToInform,
                                        cSnmpServiceLocalImpl);
                                }
                                catch (Exception e)
                                {
                                    //not much we can do here other than ignore
                                    //the response at this time; we'll just post it
                                    //on the user expecting this trap
                                }
                            }

                            //GOT AND PROCESSED INFORM TRAP
                            break;
                        }
                    }
                } //end of inform accepted test
            }

            //now, if we still don't have it, not our trap
            if (cSnmpTrapEvent == null)
            {
                // Once any trap or inform session is configured, the default per-version probing
                // is never used. A packet that no configured session accepts is dropped here
                // without a log entry.
                return null;
            }
        }
        else
        {
            //no sessions set up, try the default sessions of every version
            cSnmpTrapEvent = getTrapEventWithoutSession(
                cDatagramPacket, iPort, cPairRespondedToInform, cSnmpServiceLocalImpl);
            // This path runs only when both session lists are empty.
            if (cSnmpTrapEvent == null)
            {
                //no joy, not our trap
                return null;
            }
        }

        //if we made it here, we were able to create a trap event, but it may not
        //be one we should turn over as a response
        if ( (m_cTrapInformOIDsVector.size() > 0) ||
             (m_cOIDsVector.size() > 0) ||
             ((cSnmpTrapEvent.getGenericTrapType().equals(SnmpConstants.TRAP_ENTERPRISE_SPECIFIC)) &&
              (m_cSpecificsVector.size() > 0)) )
        {
            //filter out the trap messages coming through

            boolean bFound = false;

            // The filters combine with OR. The event passes if it matches any trap/inform entry,
            // or any enterprise OID, or, for enterprise-specific traps only, any specific type. If
            // every filter list is empty, the whole block is skipped and every event passes. A
            // non-empty specifics list on its own never filters generic traps.
            if (m_cTrapInformOIDsVector.size() > 0)
            {
                //loop through each of these OIDs and see if we got a good one
                for (int i=0; i < m_cTrapInformOIDsVector.size(); i++)
                {
                    // Generic entries store the generic value itself (the API value minus one) as
                    // the suffix. It is compared directly against getTrapType(), with no +1 shift,
                    // unlike listTrapInformTypes. Example: "1.3.6.1.6.3.1.1.5.2" gives type 2.
                    String szTrapGenericOID = "1.3.6.1.6.3.1.1.5.";
                    String szOID = (String)m_cTrapInformOIDsVector.elementAt(i);

                    //if the OID in our vector is the long one, that means its only
                    //a generic trap type OID
                    Integer igrType = null;
                    // Any entry starting with the generic prefix is treated as generic, even an
                    // enterprise OID that happens to begin with it.
                    if (szOID.startsWith(szTrapGenericOID))
                    {
                        //let's get the generic value
                        String szGenericType = szOID.substring(szTrapGenericOID.length());
                        // Entries reach this vector only through addTrapInform, so the suffix is
                        // always numeric.
                        igrType = new Integer(szGenericType);

                        //reset our OID for the test (for comparing with incoming request
                        szOID = new String("1.3.6.1.6.3.1.1.5");
                    }
                    else
                    {
                        //an enterprise OID with the specific trap type added after ".0.",
                        //chop off the specific trap type
                        int iEndOID = szOID.lastIndexOf(".0.");

                        igrType = new Integer(szOID.substring(iEndOID+3));
                        szOID = new String(szOID.substring(0, iEndOID));
                    }

                    //check to see if this is the OID & trap type we had asked for
                    if ((cSnmpTrapEvent.getTrapType().intValue() == igrType.intValue()) &&
                        (cSnmpTrapEvent.getEnterpriseOID().compareTo(szOID) == 0))
                    {
                        // Stop at the first matching entry; the other filters below can only set
                        // the flag, never clear it.
                        bFound = true;
                        break;
                    }
                }
            }

            //check the OIDs vector
            if ((m_cOIDsVector.size() > 0) &&
                (m_cOIDsVector.indexOf(cSnmpTrapEvent.getEnterpriseOID()) != -1))
            {
                // An enterprise OID matches any trap type sent under it.
                bFound = true;
            }

            //check the specific types vector
            if ((cSnmpTrapEvent.getGenericTrapType().equals(SnmpConstants.TRAP_ENTERPRISE_SPECIFIC)) &&
                (m_cSpecificsVector.size() > 0) &&
                (m_cSpecificsVector.indexOf(cSnmpTrapEvent.getSpecificTrapType()) != -1))
            {
                // A specific type matches regardless of which enterprise OID sent it.
                bFound = true;
            }

            // A rejected event is dropped even when its inform response was already sent above, so
            // the agent sees an acknowledgement for a notification no listener receives.
            if (bFound == false)
            {
                //not our trap
                cSnmpTrapEvent = null;
            }
        } //end of listeners OIDs count

        return cSnmpTrapEvent;
    }

    /**
     * Enterprise OIDs to be used when listening for
     * traps of this particular type.  If no enterprise
     * OIDs or generic types are listed, then all traps
     * fulfilling the other conditions of the
     * SnmpTrapProfile will be accepted.
     */
    private Vector m_cOIDsVector = null;

    /**
     * SNMPSettings(Objects) to be used when listening for
     * traps in an SNMP version specific manner.
     */
    private Vector m_cTrapSecureSessionsVector = new Vector();

    /**
     * SNMPSettings(Objects) to be used when listening for informs
     * and re-sending responses back to the agents.
     */
    private Vector m_cInformSecureSessionsVector = new Vector();

    /**
     * Generic, combined Trap & Inform Types to be used when listening for
     * traps of a particular type(s).
     * The specifics are handled by the vector below.
     */
    private Vector m_cTrapInformOIDsVector = null;

    /**
     * Enterprise specific types to be used when listening for traps.
     */
    private Vector m_cSpecificsVector = null;

    /**
     * Port to listen on in an UDP packet for
     * a trap coming through.
     */
    private int m_iPort = 162;

    /**
     * Constructor w/default settings
     */
    public SnmpTrapProfileLocalImpl()
    {
        // The three filter vectors exist only after this runs, so every constructor must reach
        // this(), or the filter and list methods fail on null.
        m_cOIDsVector = new Vector();
        m_cTrapInformOIDsVector = new Vector();
        m_cSpecificsVector = new Vector();
    }

    /**
     * Constructor with the port to listen for traps on.
     * @param iPort port the agents are listening on with UDP packets
     * @exception IllegalArgumentException if iPort <= 0
     */
    public SnmpTrapProfileLocalImpl(int iPort)
                        throws IllegalArgumentException
    {
        // this() must come first so the vectors exist even when the port check throws.
        this();

        // Zero and negative ports are rejected; no upper bound is checked. The no-argument
        // constructor keeps the default of 162.
        if (iPort > 0)
        {
            //set our port in case we get a local instance
            m_iPort = iPort;
        }
        else
        {
            throw new IllegalArgumentException(SnmpConstants.errorIDToString(117));
        }
    }

    /**
     * @return port number profile is listening on
     */
    public int getPort()
    {
        return m_iPort;
    }

    /**
     * Adds in an OID to the notification requested list.
     * @param szOID string representation of the enterprise OID (delimited by periods '.')
     * @return true if added to list, @return false if OID already exists in list
     * @throws IllegalArgumentException on bad format of OID
     */
    public synchronized boolean addEnterpriseOID(String szOID) throws IllegalArgumentException
    {
        //check to see that arguments are valid
        if (isOIDValid(szOID) == false)
        {
            // An empty OID passes this check. A null OID makes the tokenizer throw
            // NullPointerException rather than IllegalArgumentException.
            throw new IllegalArgumentException(SnmpConstants.errorIDToString(117));
        }

        //make sure this OID doesn't already exist
        if (m_cOIDsVector.indexOf(szOID) != -1)
        {
            // Duplicates are found by String equality, so "1.2.3" and "1.2.03" count as different
            // OIDs.
            return false;
        }

        //add the one
        m_cOIDsVector.addElement(szOID);
        return true;
    }

    /**
     * Remove an OID from the requested list.
     * @param szOID string representation of the enterprise OID (delimited by periods '.')
     * @return true if no more OIDs to use, else false if some left
     * @throws NoSuchElementException if OID cannot be found
     */
    public boolean removeEnterpriseOID(String szOID) throws NoSuchElementException
    {
        // This goes through removeTrapInform(String), so every trap/inform entry under the OID is
        // removed too, not just the enterprise OID entry.
        return removeTrapInform(szOID);
    }

    /**
     * Remove all OIDs from the list if needed, cleansing the
     * current list so that we can accept all trap types.
     */
    public void removeEnterpriseOIDs()
    {
        // Enterprise OIDs and trap/inform entries are cleared, but specific types and sessions are
        // kept.
        removeTrapsInforms();
    }

    /**
     * Returns the enterprise OIDs
     * @return Array containing the OIDs used in notification hunting or
     * null if there aren't any OIDs enabled
     */
    public synchronized String[] listEnterpriseOIDs()
    {
        //check for a zero
        if (m_cOIDsVector.size() == 0)
        {
            // No OIDs yields null, never an empty array.
            return null;
        }

        String[] szOids = new String[m_cOIDsVector.size()];
        // Callers get a copy, so changing the array leaves the list untouched.
        m_cOIDsVector.copyInto(szOids);
        return szOids;
    }


    /**
     * Use this method to add in a remote authoritative session used for
     * accepting traps from the given agent.
     * @param cAgentInetAddress agent address, port is predefined by profile
     */
    public boolean addAgentAddress(InetAddress cAgentInetAddress)
    {
        SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession = null;
        try
        {
            //create a remote authoritative session
            byte[] bEmpty = new byte[0];
            CSMSecurityInfo cSecurityInfo = new CSMSecurityInfo(
                bEmpty,  //assume notification from anyone
                bEmpty);

            // The session is always version 0 at the profile port, so an agent added this way is
            // only matched for v1 traps.
            cSnmpRemoteAuthoritativeSession = new SnmpRemoteAuthoritativeSession(
                StringUtils.generateDotSeperatedString(cAgentInetAddress.getAddress()),
                m_iPort,
                0,
                cSecurityInfo);
        }
        catch (UnknownHostException uhe)
        {
            // Every construction failure is reported as false instead of being thrown.
            return false;
        }
        catch (SnmpSecurityException sse)
        {
            //if this fails now, what good are we...
            return false;
        }
        catch (IllegalArgumentException iae)
        {
            return false;
        }

        // A session whose parameters already match one in the list gives false.
        return addTrapSession(cSnmpRemoteAuthoritativeSession);
    }

    /**
     * Use this method to add in a remote authoritative session used for
     * accepting traps from the given agent.
     * @param szAgentIPAddress agent address as a string, port is predefined by profile
     * @exception IllegalArgumentException if any of the parameters are invalid
     */
    public boolean addAgentIPAddress(String szAgentIPAddress)
        throws IllegalArgumentException
    {
        //general construction of the destination address before
        //comparing it to the incoming packet

        byte[] cbRawAgentIPAddress = generateRawIPAddress(szAgentIPAddress);

        // The dotted-quad parse above rejects host names and malformed strings with
        // IllegalArgumentException before any session is built.
        SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession = null;
        try
        {
            //create a remote authoritative session
            byte[] bEmpty = new byte[0];
            CSMSecurityInfo cSecurityInfo = new CSMSecurityInfo(
                bEmpty,  //assume notification from anyone
                bEmpty);

            // IllegalArgumentException from this constructor is not caught, so it reaches the
            // caller as documented.
            cSnmpRemoteAuthoritativeSession = new SnmpRemoteAuthoritativeSession(
                StringUtils.generateDotSeperatedString(cbRawAgentIPAddress),
                m_iPort,
                0,
                cSecurityInfo);
        }
        catch (UnknownHostException uhe)
        {
            //if the hostname didn't work, then not much we can do
            return false;
        }
        catch (SnmpSecurityException sse)
        {
            //if this fails now, what good are we...
            return false;
        }

        return addTrapSession(cSnmpRemoteAuthoritativeSession);
    }

    /**
     * Use this method to add in a remote authoritative session used for
     * the exchange as according to the SNMPSettings for the object.
     * @param cSnmpAuthoritativeSession defines the basics port setting and security checks
     * <BR>for allowing traps
     * @return true if SnmpSession added, false if already exists
     * @throws IllegalArgumentException if <CODE>cSnmpAuthoritativeSession</CODE> is
     * not an instance of <CODE>SnmpRemoteAuthoritativeSession</CODE>
     */
    public synchronized boolean addTrapSession(SnmpAuthoritativeSession cSnmpAuthoritativeSession )
            throws IllegalArgumentException
    {
        //check to see that arguments are valid
        if (!(cSnmpAuthoritativeSession instanceof SnmpRemoteAuthoritativeSession))
             throw new IllegalArgumentException("cSnmpRemoteAuthoritativeSession is not a 'remote' authoritative session");

        //convert our parameter
        SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession =
            (SnmpRemoteAuthoritativeSession)cSnmpAuthoritativeSession;

        //loop to see if this thing already exists
        boolean bFound = false;
        // Duplicates are found with matchingParams, not equals.
        for (int i=0; i < m_cTrapSecureSessionsVector.size(); i++)
        {
            SnmpRemoteAuthoritativeSession tmpSnmpRemoteAuthoritativeSession =
                    (SnmpRemoteAuthoritativeSession)m_cTrapSecureSessionsVector.elementAt(i);

            if (tmpSnmpRemoteAuthoritativeSession.matchingParams(cSnmpRemoteAuthoritativeSession))
            {
                bFound = true;
                break;
            }
        }

        //make sure this whole baby doesn't exist yet
        if (bFound)
        {
        	return false;
        }

        //if we made it here, we can add this sucker...
        m_cTrapSecureSessionsVector.addElement(cSnmpRemoteAuthoritativeSession);
        return true;
    }

    /**
     * Use this method to add in a local authoritative session used for
     * accepting informs and re-sending the responses.
     * @param cSnmpAuthoritativeSession defines the basics operational settings
     * <BR>for accepting informs
     * @return true if SnmpSession added, false if already exists
     * @throws IllegalArgumentException if <CODE>cSnmpAuthoritativeSession</CODE> is
     * not an instance of <CODE>SnmpLocalAuthoritativeSession</CODE> or
     * its version is neither 1 nor 3
     */
    public synchronized boolean addInformSession(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
            throws IllegalArgumentException
    {
        //check to see that arguments are valid
        if (!(cSnmpAuthoritativeSession instanceof SnmpLocalAuthoritativeSession))
             throw new IllegalArgumentException("cSnmpLocalAuthoritativeSession is not a 'local' authoritative session");

        //convert our parameter
        SnmpLocalAuthoritativeSession cSnmpLocalAuthoritativeSession =
            (SnmpLocalAuthoritativeSession)cSnmpAuthoritativeSession;

        //make sure our version is correct
        if ((cSnmpLocalAuthoritativeSession.getSnmpVersion() != 1) &&
            (cSnmpLocalAuthoritativeSession.getSnmpVersion() != 3))
        {
            // Inform sessions must be version 1 or 3, the only versions under which
            // doesTrapFitProfile accepts inform PDUs.
            throw new IllegalArgumentException(SnmpConstants.errorIDToString(117));
        }

        //loop to see if this thing already exists
        boolean bFound = false;
        for (int i=0; i < m_cInformSecureSessionsVector.size(); i++)
        {
            SnmpLocalAuthoritativeSession tmpSnmpLocalAuthoritativeSession =
                    (SnmpLocalAuthoritativeSession)m_cInformSecureSessionsVector.elementAt(i);

            if (tmpSnmpLocalAuthoritativeSession.matchingParams(cSnmpLocalAuthoritativeSession))
            {
                bFound = true;
                break;
            }
        }

        //make sure this whole baby doesn't exist yet
        if (bFound)
        {
        	return false;
        }

        //if we made it here, we can add this sucker...
        m_cInformSecureSessionsVector.addElement(cSnmpLocalAuthoritativeSession);
        return true;
    }

    /**
     * Use this method to remove the remote authoritative session used for
     * traps coming from an agent address.  The port is again locked in
     * by who ever created this guy.
     * @param cAgentInetAddress agent address
     * @return true if last agent removed, else false if there are more
     * @throws NoSuchElementException if cAgentInetAddress not found
     */
    public boolean removeAgentAddress(InetAddress cAgentInetAddress) throws NoSuchElementException
    {
        SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession = null;
        try
        {
            //create a remote authoritative session
            byte[] bEmpty = new byte[0];
            CSMSecurityInfo cSecurityInfo = new CSMSecurityInfo(
                bEmpty,  //assume notification from anyone
                bEmpty);

            // The probe session is built exactly as in addAgentAddress, so matchingParams can find
            // the entry that method added.
            cSnmpRemoteAuthoritativeSession = new SnmpRemoteAuthoritativeSession(
                StringUtils.generateDotSeperatedString(cAgentInetAddress.getAddress()),
                m_iPort,
                0,
                cSecurityInfo);
        }
        catch (UnknownHostException uhe)
        {
            // Construction failures return false here, where a missing agent would throw
            // NoSuchElementException.
            return false;
        }
        catch (SnmpSecurityException sse)
        {
            //if this fails now, what good are we...
            return false;
        }
        catch (IllegalArgumentException iae)
        {
            return false;
        }

        return removeTrapSession(cSnmpRemoteAuthoritativeSession);
    }

    /**
     * Use this method to remove the remote authoritative session used for
     * traps coming from an agent address.  The port is again locked in
     * by who ever created this guy.
     * @param szAgentIPAddress agent address as a string, port is predefined by profile
     * @return true if last agent removed, else false if there are more
     * @exception NoSuchElementException if Trap agent cannot be found
     * @exception IllegalArgumentException if any of the parameters are invalid
     */
    public boolean removeAgentIPAddress(String szAgentIPAddress) throws NoSuchElementException, IllegalArgumentException
    {
        //general construction of the destination address before
        //comparing it to the incoming packet
        byte[] cbRawAgentIPAddress = generateRawIPAddress(szAgentIPAddress);

        SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession = null;
        try
        {
            //create a remote authoritative session
            byte[] bEmpty = new byte[0];
            CSMSecurityInfo cSecurityInfo = new CSMSecurityInfo(
                bEmpty,  //assume notification from anyone
                bEmpty);

            // This mirrors addAgentIPAddress so the probe matches the entry it added.
            cSnmpRemoteAuthoritativeSession = new SnmpRemoteAuthoritativeSession(
                StringUtils.generateDotSeperatedString(cbRawAgentIPAddress),
                m_iPort,
                0,
                cSecurityInfo);
        }
        catch (UnknownHostException uhe)
        {
            return false;
        }
        catch (SnmpSecurityException sse)
        {
            //if this fails now, what good are we...
            return false;
        }

        return removeTrapSession(cSnmpRemoteAuthoritativeSession);
    }

    /**
     * Use this method to remove the remote authoritative session used for
     * the exchange as according to the SNMPSettings for the object.
     * @param cSnmpAuthoritativeSession defines the basics port setting and security
     * checks for accepting traps
     * @return true if last session removed, else false if there are more
     * @exception NoSuchElementException if Trap session cannot be found
     * @exception IllegalArgumentException if <CODE>cSnmpAuthoritativeSession</CODE> is
     * not an instance of <CODE>SnmpRemoteAuthoritativeSession</CODE>
     */
    public synchronized boolean removeTrapSession(SnmpAuthoritativeSession cSnmpAuthoritativeSession )
                throws NoSuchElementException, IllegalArgumentException
    {
        //check to see that arguments are valid
        if (!(cSnmpAuthoritativeSession instanceof SnmpRemoteAuthoritativeSession))
             throw new IllegalArgumentException("cSnmpRemoteAuthoritativeSession is not a 'remote' authoritative session");

        //convert our parameter
        SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession =
            (SnmpRemoteAuthoritativeSession)cSnmpAuthoritativeSession;

        //loop to see if this thing exists
        boolean bFound = false;
        for (int i=0; i < m_cTrapSecureSessionsVector.size(); i++)
        {
            SnmpRemoteAuthoritativeSession tmpSnmpRemoteAuthoritativeSession =
                    (SnmpRemoteAuthoritativeSession)m_cTrapSecureSessionsVector.elementAt(i);

            // Only the first match is removed; addTrapSession keeps matching duplicates out.
            if (tmpSnmpRemoteAuthoritativeSession.matchingParams(cSnmpRemoteAuthoritativeSession))
            {
                //remove and bail out
                m_cTrapSecureSessionsVector.removeElementAt(i);
                bFound = true;
                break;
            }
        }

        //nothing removed
        if (bFound == false)
        {
        	// A missing session throws rather than returning false.
        	throw new NoSuchElementException();
        }

        //report whether the last one was removed
        if (m_cTrapSecureSessionsVector.size() == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Use this method to remove the local authoritative session used for
     * accepting informs and resending the responses
     * @param cSnmpAuthoritativeSession defines the basics security settings for
     * <BR>informs
     * @return true if last session removed, else false if there are more
     * @exception NoSuchElementException if Inform session cannot be found
     * @exception IllegalArgumentException if <CODE>cSnmpAuthoritativeSession</CODE> is
     * not an instance of <CODE>SnmpLocalAuthoritativeSession</CODE>
     */
    public synchronized boolean removeInformSession(
                    SnmpAuthoritativeSession cSnmpAuthoritativeSession)
                    throws NoSuchElementException, IllegalArgumentException
    {
        //check to see that arguments are valid
        if (!(cSnmpAuthoritativeSession instanceof SnmpLocalAuthoritativeSession))
             throw new IllegalArgumentException("cSnmpLocalAuthoritativeSession is not a 'local' authoritative session");

        //convert our parameter
        SnmpLocalAuthoritativeSession cSnmpLocalAuthoritativeSession =
            (SnmpLocalAuthoritativeSession)cSnmpAuthoritativeSession;

        //loop to see if this thing exists
        boolean bFound = false;
        for (int i=0; i < m_cInformSecureSessionsVector.size(); i++)
        {
            SnmpLocalAuthoritativeSession tmpSnmpLocalAuthoritativeSession =
                    (SnmpLocalAuthoritativeSession)m_cInformSecureSessionsVector.elementAt(i);

            if (tmpSnmpLocalAuthoritativeSession.matchingParams(cSnmpLocalAuthoritativeSession))
            {
                //remove and bail out
                m_cInformSecureSessionsVector.removeElementAt(i);
                bFound = true;
                break;
            }
        }

        //nothing removed
        if (bFound == false)
        {
        	throw new NoSuchElementException();
        }

        //report whether the last one was removed
        if (m_cInformSecureSessionsVector.size() == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Lists the agent addresses of the trap sessions
     * @return array of InetAddresses used for listening for Traps.
     * If none exist, this method returns null
     */
    public synchronized InetAddress[] listAgentAddresses()
    {
        //check to see if we have any agents
        if (m_cTrapSecureSessionsVector.size() == 0)
        {
            return null;
        }

        //let's build our little friend
        InetAddress[] cInetAddresses = new InetAddress[m_cTrapSecureSessionsVector.size()];
        for (int i=0; i < m_cTrapSecureSessionsVector.size(); i++)
        {
            // Addresses come back in insertion order, the same order in which trap sessions are
            // tried.
            cInetAddresses[i] =
                ((SnmpRemoteAuthoritativeSession)m_cTrapSecureSessionsVector.elementAt(i)).getAgentAddress();
        }

        //return the puppy
        return cInetAddresses;
    }

    /**
     * Lists the agents enabled as a String
     * @return array of IP string represented addresses of the InternetAddresses
     * listed as agents to accept traps from.  If no agents
     * are setup to answer traps, this routine will return null
     */
    public synchronized String[] listAgentsIPAddress()
    {
        //check to see if we have any agents
        if (m_cTrapSecureSessionsVector.size() == 0)
        {
            return null;
        }

        //let's build our little friend
        String[] szAgents = new String[m_cTrapSecureSessionsVector.size()];
        for (int i=0; i < m_cTrapSecureSessionsVector.size(); i++)
        {
            //get the IP address for the current object
            szAgents[i] = StringUtils.generateDotSeperatedString(
                    ((SnmpRemoteAuthoritativeSession)m_cTrapSecureSessionsVector.elementAt(i)).getAgentAddress().getAddress());
        }

        //return the puppy
        return szAgents;
    }

    /**
     * Lists the current SNMPSettings for accepting traps
     * @return array of SnmpRemoteAuthoritativeSessions listed
     * for use when accepting traps
     */
    public synchronized SnmpAuthoritativeSession[] listTrapSessions()
    {
        //check to see if we have any agents
        if (m_cTrapSecureSessionsVector.size() == 0)
        {
            return null;
        }

        SnmpAuthoritativeSession[]  cTrapSnmpRemoteAuthoritativeSessions = new SnmpAuthoritativeSession[m_cTrapSecureSessionsVector.size()];
        // The array is a copy, but the session objects in it are the ones this profile uses.
        m_cTrapSecureSessionsVector.copyInto(cTrapSnmpRemoteAuthoritativeSessions);
        return cTrapSnmpRemoteAuthoritativeSessions;
    }

    /**
     * Lists the current SNMPSettings for re-sending inform reponses
     * @return array of SnmpLocalAuthoritativeSessions listed
     * for use when resending a response
     */
    public synchronized SnmpAuthoritativeSession[] listInformSessions()
    {
        //check to see if we have any agents
        if (m_cInformSecureSessionsVector.size() == 0)
        {
            return null;
        }

        SnmpAuthoritativeSession[] cInformSnmpLocalAuthoritativeSessions = new SnmpAuthoritativeSession[m_cInformSecureSessionsVector.size()];
        m_cInformSecureSessionsVector.copyInto(cInformSnmpLocalAuthoritativeSessions);
        return cInformSnmpLocalAuthoritativeSessions;
    }

    /**
     * Adds in a generic trap type to the notification hunt list table.
     * @param igrType Trap type to add.  Possible values are:
     * TRAP_COLD_START
     * TRAP_WARM_START
     * TRAP_LINK_DOWN
     * TRAP_LINK_UP
     * TRAP_AUTHENTICATION_FAILURE
     * TRAP_EGP_NEIGHBOR_LOSS
     * @return true if added, or false if a duplicate table entry or invalid type
     */
    public boolean addGenericTrapType(Integer igrType)
    {
        boolean bRetVal = false;
        try
        {
            // The caller's value must already carry the +1 shift. A type out of range returns
            // false, the same as a duplicate. A null igrType is not caught.
            bRetVal = addTrapInform("1.3.6.1.6.3.1.1.5", igrType);
        }
        catch (IllegalArgumentException iae)
        {
            //no op
        }

        return bRetVal;
    }

    /**
     * Removes a generic trap type from the notification request table
     * @param igrType Trap type to remove.  Possible values are:
     * TRAP_COLD_START
     * TRAP_WARM_START
     * TRAP_LINK_DOWN
     * TRAP_LINK_UP
     * TRAP_AUTHENTICATION_FAILURE
     * TRAP_EGP_NEIGHBOR_LOSS
     * @return true if removed all, or false if still some left in the cards
     * @throws NoSuchElementException if a generic trap type wasn't found
     * in the internal list
     */
    public boolean removeGenericTrapType(Integer igrType) throws NoSuchElementException
    {
        // An out-of-range type turns into NoSuchElementException inside removeTrapInform.
        return removeTrapInform("1.3.6.1.6.3.1.1.5", igrType);
    }

    /**
     * Gets the list of the currently set generic trap types used
     * by this trap listener
     * @return Array of generic trap types used during trap hunting.
     * If no generic traps are found, a null pointer is returned
     */
    public Integer[] listGenericTrapTypes()
    {
        // The values come back with the +1 shift, on the same scale addGenericTrapType takes.
        // Specific types are added in front if the generic OID is also listed as an enterprise
        // OID.
        return listTrapInformTypes("1.3.6.1.6.3.1.1.5");
    }

    /**
     * This method is to be used by clients of V1 traps who are interested
     * in a certain type of enterprise specific trap
     * relayed across
     * @param igrType OID specific trap/inform type to accept
     * @return true if added to listening table, false if it already exists in the table
     */
    public synchronized boolean addSpecificTrapType(Integer igrType)
    {
        //make sure this OID doesn't already exist
        if (m_cSpecificsVector.indexOf(igrType) != -1)
        {
            // Integer equality is by value, so a second Integer of the same value counts as a
            // duplicate.
            return false;
        }

        //let's leave this one if it's not been found...we should be ok here
        m_cSpecificsVector.addElement(igrType);
        return true;
    }

    /**
     * Removes the specific type if found from the list of
     * specific types accepted for listening.
     * @return true if no more specifics to try, else false
     * @throws NoSuchElementException if igrType doesnt't exist in IgrType list
     */
    public synchronized boolean removeSpecificTrapType(Integer igrType) throws NoSuchElementException
    {
        // Only the first equal Integer is removed.
        if (m_cSpecificsVector.removeElement(igrType))
        {
            //report whether the last one was removed
            if (m_cSpecificsVector.size() == 0)
            {
                return true;
            }

            return false;
        }

        //if we made it here, we failed
        throw new NoSuchElementException();
    }

    /**
     * Returns the specific trap types enabled at the time
     * of the request.  Note, a null will be returned if
     * no specifics are found.
     * @return Array of specific trap types currently
     * enabled for the forwarding.
     */
    public synchronized Integer[] listSpecificTrapTypes()
    {
        //check for a zero
        if (m_cSpecificsVector.size() == 0)
        {
            return null;
        }

        Integer[] iSpecifics = new Integer[m_cSpecificsVector.size()];
        m_cSpecificsVector.copyInto(iSpecifics);
        return iSpecifics;
    }

    /**
     * This method adds in an OID/trap combo to be
     * matched while trap hunting.
     *
     * @param szOID Enterprise OID we want to listen for traps from.  For generic traps, this parameter should
     *         be "1.3.6.1.6.3.1.1.5".
     * @param igrType Trap type we want to listen for.  For generic traps these are the generic
     *         trap values with 1 added to them; for enterprise OIDs the value must be greater than 0.
     * @return true if added to listening table, false if it already exists in the table
     * @throws IllegalArgumentException on bad OID and/or type values
     */
    public synchronized boolean addTrapInform(String szOID, Integer igrType) throws IllegalArgumentException
    {
        //build the table entry requested
        String szNewOID = getTrapInformOID(szOID, igrType);

        //see if this guy exists in the table
        if (m_cTrapInformOIDsVector.contains(szNewOID) == true)
        {
            return false;
        }

        //add it
        m_cTrapInformOIDsVector.addElement(szNewOID);
        return true;
    }

    /**
     * Remove a trap type from the inform table listing on the
     * trap inform clients
     * @param szOID Enterprise OID we want to listen for traps from.  For generic traps, this parameter should
     *         be "1.3.6.1.6.3.1.1.5".
     * @param igrType Trap type we want to listen for.  For generic traps these are the generic
     *         trap values with 1 added to them.
     * @return true if last Trap removed, else false when items
     * still in the table.
     * @throws NoSuchElementException if igrType and szOID can't be
     * found together in a table entry
     */
    public synchronized boolean removeTrapInform(String szOID, Integer igrType) throws NoSuchElementException
    {
        //build the table entry requested
        try
        {
            // The same string form is rebuilt as in addTrapInform, so an entry is found only if it
            // was added with identical arguments.
            String szNewOID = getTrapInformOID(szOID, igrType);

            // An entry that is not present, or arguments that fail validation (caught below), both
            // give NoSuchElementException.
            if (m_cTrapInformOIDsVector.removeElement(szNewOID) == true)
            {
                //report whether the last one was removed
                if (m_cTrapInformOIDsVector.size() == 0)
                {
                    return true;
                }

                return false;
            }
            else
            {
                //if we made it here, we failed
                throw new NoSuchElementException();
            }
        }
        catch (IllegalArgumentException iae)
        {
            //not found
            throw new NoSuchElementException();
        }
    }

    /**
     * This method removes all of the trap/inform entries and the
     * enterprise OID entry for the given OID.
     * @param szOID enterprise OID or "1.3.6.1.6.3.1.1.5" for the generic traps
     * @return true if no entries are left, else false
     * @throws NoSuchElementException if nothing was found for the OID
     */
    public synchronized boolean removeTrapInform(String szOID) throws NoSuchElementException
    {
        boolean bFound = false;
        boolean bRetVal = false;

        //since there may be multiple instances of this OID
        //that are grouped, we can't use a simple vector for comparison
        //so remove all instances as we check for 'em...
        for (int i=0; i < m_cTrapInformOIDsVector.size(); i++)
        {
            String szVecOID = (String)m_cTrapInformOIDsVector.elementAt(i);

            //check to see if this is a generic trap OID we are looking at
            if (szOID.compareTo("1.3.6.1.6.3.1.1.5") == 0)
            {
                //if the OID in our vector is the long one, that means its only
                //a generic trap type OID
                if (szVecOID.startsWith("1.3.6.1.6.3.1.1.5"))
                {
                    //go ahead and remove this entry (in a looping climate
                    //so remove & reset
                    m_cTrapInformOIDsVector.removeElementAt(i);
                    // Stepping back keeps the index on the element that slid into the removed
                    // slot, so adjacent matches are not skipped.
                    i--;

                    //setup for a return and leave
                    bFound = true;
                }
            }
            else
            {
                //an enterprise OID with the specific trap type added after ".0.",
                //chop off the specific trap type and compare
                int iEndOID = szVecOID.lastIndexOf(".0.");

                // Generic entries have no ".0." separator and are skipped by this test.
                if ((iEndOID >= 0) &&
                    (szOID.compareTo(new String(szVecOID.substring(0, iEndOID))) == 0))
                {
                    //go ahead and remove this entry (in a looping climate
                    //so remove & reset
                    m_cTrapInformOIDsVector.removeElementAt(i);
                    i--;

                    //setup for a return and leave
                    bFound = true;
                }
            }
        }

        // When szOID is not an enterprise OID, the result reflects only the trap/inform list.
        if (m_cTrapInformOIDsVector.size() == 0)
        {
            bRetVal = true;
        }

        //see if we can remove this one
        if (m_cOIDsVector.removeElement(szOID))
        {
            bFound = true;
            // When the enterprise OID was also removed, true means both lists are now empty.
            if ((m_cOIDsVector.size() == 0) && (m_cTrapInformOIDsVector.size() == 0))
            {
                bRetVal = true;
            }
            else
            {
                bRetVal = false;
            }
        }

        //need to make sure we found one before telling these guys...
        if (bFound == false)
        {
            //if we made it here, we failed
            throw new NoSuchElementException();
        }

        return bRetVal;
    }

    /**
     * This method removes all of the trap/informs/enterpriseOIDs
     * from this profile/listener.  Everything gets whacked.
     */
    public synchronized void removeTrapsInforms()
    {
        if (m_cTrapInformOIDsVector.size() != 0)
        {
            // Fresh vectors replace the old ones. Specific types and sessions are untouched.
            m_cTrapInformOIDsVector = new Vector();
        }

        if (m_cOIDsVector.size() != 0)
        {
            m_cOIDsVector = new Vector();
        }
    }

    /**
     * This method is used to list the current forwarding
     * list for a trap type.
     * @param szOID The enterprise OID or generic trap OID - A valid OID minus a trap type or
     *        '1.3.6.1.6.3.1.1.5' for the generic trap types
     * @return Array of notify trap/inform types available for
     * the request during processing, or null if there are none
     */
    public synchronized Integer[] listTrapInformTypes(String szOID)
    {
        //get the total count so we can build our little friend
        int iCount = 0;
        boolean bGetSpecifics = false;

        for (int i=0; i < m_cTrapInformOIDsVector.size(); i++)
        {
            String szVecOID = (String)m_cTrapInformOIDsVector.elementAt(i);

            if (szOID.compareTo("1.3.6.1.6.3.1.1.5") == 0)
            {
                //if the OID in our vector is the long one, that means its only
                //a generic trap type OID
                if (szVecOID.startsWith(szOID) == true)
                {
                    //if we made it here, we found one...
                    iCount++;
                }
            }
            else
            {
                //an enterprise OID with the specific trap type added after ".0.",
                //chop off the specific trap type and compare
                int iEndOID = szVecOID.lastIndexOf(".0.");

                //check to see if this is the OID we were looking for
                if ( (iEndOID >= 0) &&
                     (szOID.compareTo(new String(szVecOID.substring(0, iEndOID))) == 0) )
                {
                    iCount++;
                }
            }
        }

        //we wait until here so we don't have to worry about resizing the array
        if ((m_cOIDsVector.contains(szOID)) &&
            (m_cSpecificsVector.size() != 0))
        {
            // Specific types are counted only when szOID is a listed enterprise OID, and all of
            // them are included whichever OID they were added for.
            iCount += m_cSpecificsVector.size();
            bGetSpecifics = true;
        }

        Integer[] igrTrapInformTypes = null;

        //now, let's build the little puppy if we need it
        if (iCount > 0)
        {
            //create our little friend to send out
            igrTrapInformTypes = new Integer[iCount];

            //make sure that we don't overwrite if filled up already
            int iStart = 0;

            //the specific types go first
            if (bGetSpecifics)
            {
                // Specific types fill the first slots, and the trap/inform types follow them.
                iStart = m_cSpecificsVector.size();
                m_cSpecificsVector.copyInto(igrTrapInformTypes);
            }

            // This pass applies the same tests as the counting pass, and the method is
            // synchronized, so the array fills exactly.
            for (int i=0; i < m_cTrapInformOIDsVector.size(); i++)
            {
                String szVecOID = (String)m_cTrapInformOIDsVector.elementAt(i);

                if (szOID.compareTo("1.3.6.1.6.3.1.1.5") == 0)
                {
                    //if the OID in our vector is the long one, that means its only
                    //a generic trap type OID
                    if (szVecOID.startsWith(szOID) == true)
                    {
                        //let's get the generic value (because we already know it's a trap)
                        String szTrapGenericOID = "1.3.6.1.6.3.1.1.5.";
                        String szGenericType = szVecOID.substring(szTrapGenericOID.length());
                        // The +1 is added back, undoing the shift from getTrapInformOID. For
                        // example, "1.3.6.1.6.3.1.1.5.2" lists as 3.
                        igrTrapInformTypes[iStart] = new Integer(new Integer(szGenericType).intValue() + 1);

                        //bump up the array count
                        iStart++;
                    }
                }
                else
                {
                    //an enterprise OID with the specific trap type added after ".0.",
                    //chop off the specific trap type and compare
                    int iEndOID = szVecOID.lastIndexOf(".0.");

                    //check to see if this is the OID we were looking for
                    if ( (iEndOID >= 0) &&
                         (szOID.compareTo(new String(szVecOID.substring(0, iEndOID))) == 0) )
                    {
                        //get the specific type ot end of OID
                        igrTrapInformTypes[iStart] = new Integer(szVecOID.substring(iEndOID+3));
                        iStart++;
                    }
                }
            }
        }

        //return our little number
        return igrTrapInformTypes;
    }

    /**
     * This method lists the current trap forwarding list by OID
     * @return array containing all the OIDs in the notify table.
     * This method only returns base OIDS.  Generic traps
     * will be listed as the base type (i.e. 1.3.6.1.6.3.1.1.5).
     * @see #listEnterpriseOIDs()
     */
    public synchronized String[] listTrapInformOIDs()
    {
        // This keeps the first-seen order while dropping repeated base OIDs.
        Vector cOIDsVector = new Vector();

        for (int i=0; i < m_cTrapInformOIDsVector.size(); i++)
        {
            String szVecOID = (String)m_cTrapInformOIDsVector.elementAt(i);
            String szOID = null;

            //get the trap type
            if (szVecOID.startsWith("1.3.6.1.6.3.1.1.5") == true)
            {
                // All generic entries collapse to the single base OID.
                szOID = new String("1.3.6.1.6.3.1.1.5");
            }
            else
            {
                //an enterprise OID with the specific trap type added after ".0.",
                //chop off the specific trap type
                int iEndOID = szVecOID.lastIndexOf(".0.");

                // Enterprise entries always contain ".0.", because getTrapInformOID inserts it.
                szOID = new String(szVecOID.substring(0, iEndOID));
            }

            //look for this enterprise OID and add it if it doesn't exist
            if (cOIDsVector.contains(szOID) == false)
            {
                cOIDsVector.addElement(szOID);
            }
        }

        //return null if we didn't find any
        if (cOIDsVector.size() == 0)
        {
            // An empty table yields null, never an empty array.
            return null;
        }
        else
        {
            String[] szTrapInformOIDs = new String[cOIDsVector.size()];

            for (int i=0; i < cOIDsVector.size(); i++)
            {
                szTrapInformOIDs[i] = (String)cOIDsVector.elementAt(i);
            }

            return szTrapInformOIDs;
        }
    }
}
