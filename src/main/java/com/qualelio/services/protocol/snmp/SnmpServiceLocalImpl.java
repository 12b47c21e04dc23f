package com.qualelio.services.protocol.snmp;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.services.protocol.snmp.CSM.CSMSecurityModel;
import com.qualelio.services.protocol.snmp.USM.USMSecurityModel;
import com.qualelio.services.protocol.snmp.mib.MibUtils;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.StringUtils;
import com.qualelio.util.concurrency.ThreadResource;
import com.qualelio.util.ds.Pair;
import com.qualelio.util.log.SysInfo;

import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * This is the local implementation of the actual functionality of the SnmpService.
 * The methods implement all of the orders, trap-listener methods,
 * and etc. specified in SnmpService. This class also starts up the necessary other
 * threads as needed. See the code below for implementation details.
 */
class SnmpServiceLocalImpl implements Runnable,
                                      SnmpService
{

    private final static char SUBKEY_DELIMITER = ':';
    private SnmpLoadingDock m_cSnmpLoadingDock;
    private SnmpShipper m_cSnmpShipper;

    // This Hashtable caches clerks that are soliciting requests for
    // data so as to avoid unecessary network I/O.
    private Hashtable m_cClerksHashtable;
    private Thread m_cClerkCleanupThread;

    // Stores the profiles that all of the trap listeners
    // have registered with this service.  The hashtable
    // is keyed on the snmp trap listener and the vector
    // on elements contained in the table contains all of the
    // trap profiles that the given trap listener has registered.
    private Hashtable m_cTrapListenersHashtable;

    // The trap receivers bound to the ports that the registered
    // profiles listen on.
    private Vector m_cReceiversVector;

    // Keyed on port number; the value counts how many profiles
    // specify this as a port.
    private Hashtable m_cOddPortsHashtable;

    private boolean m_bStarted = false;

    private SnmpSecurityManager m_cSnmpSecurityManager;

    // Appended to the cache key of orders whose cache threshold is zero,
    // so that such orders never share a cached clerk with an earlier order.
    private Integer m_igrInspectionOrderMangler = new Integer(0);

    /**
     * This method checks whether the given string is a symbolic object
     * name that can be resolved in a loaded MIB and, if it is, changes it
     * to an OID string.  If the object is not resolvable, the given string
     * is presumed to already be an OID.
     *
     * @param szObjectName The given object name / OID.
     *
     * @return If the input is determined to be a resolvable object name,
     * then the dotted decimal OID for the object is returned, otherwise
     * the input string is returned unmolested.
     */
    private String resolveObjectNameFromMibs(String szObjectName)
    {
        if (szObjectName != null)
        {
            // Lets see if the name depicts a symbolic object in MIBs
            if (Character.isLetter(szObjectName.charAt(0)))
            {
                String szOID;

                if ((szOID = MibUtils.resolveObjectName(szObjectName)) != null)
                {
                    return szOID;
                }
            }
        }

        return szObjectName;
    }


    private void checkBrowserStartup()
    {
        if (BrowserHelper.getBrowser() == 1)
        {
            PrivilegeManager.enablePrivilege("UniversalConnect");
        }
        else if (BrowserHelper.getBrowser() == 2)
        {
            PolicyEngine.assertPermission(PermissionID.NETIO);
        }
    }

    /**
     * This method makes certain that everything internal has been started
     * and instantiated if the service is not running yet.
     *
     * @exception SocketException Socket exception.
     */
    private synchronized void start() throws SocketException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().trace("SnmpServiceLocalImpl.start() : ENTERING");

        if (!m_bStarted)
        {
            m_cOddPortsHashtable = new Hashtable();
            m_cTrapListenersHashtable = new Hashtable();
            m_cReceiversVector = new Vector();

            try
            {
                m_cSnmpLoadingDock = new SnmpLoadingDock();

                m_cSnmpShipper = new SnmpShipper(m_cSnmpLoadingDock);
            }
            catch (UnknownHostException uhe)
            {
                throw new SocketException(uhe.getMessage());
            }

            if (!SnmpServiceConfiguration.c_cacheDisable)
            {
                m_cClerksHashtable = new Hashtable();

                m_cClerkCleanupThread = new Thread
                ((Runnable) this,
                 "Clerk Cleanup");

                if (SysInfo.getLog().loggingLevel(4))
                    SysInfo.getLog().debug("Starting Clerk Cleanup thread");

                m_cClerkCleanupThread.setPriority(Thread.MIN_PRIORITY + 3);

                m_cClerkCleanupThread.start();
            }

            // Set the system clock start up time.
            SnmpSystemClock.setStartTime();

            // Create the actual implementation
            CSMSecurityModel cCSMSecurityModel = new CSMSecurityModel();

            USMSecurityModel cUSMSecurityModel = new USMSecurityModel();

            m_cSnmpSecurityManager = new SnmpSecurityManagerLocalImpl();
            m_cSnmpSecurityManager.registerSecurityModel(cCSMSecurityModel);
            m_cSnmpSecurityManager.registerSecurityModel(cUSMSecurityModel);

            m_bStarted = true;

            SysInfo.getLog().info("SnmpService started");
        }

        if (SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().trace("SnmpServiceLocalImpl.start() : LEAVING");
    }


    /**
     * Method for delivering an error to the customer if possible, once
     * for every given OID (or once if there are none).
     *
     * @param szOIDs The array of oids that where originally specified with the
     * order.
     * @param cSnmpCustomer The customer to deliver the messages to.
     * @param iOrderNumStart The order number start indicating how to number each
     * order.
     * @param iError The specific error to deliver.
     */
    private void notifyCustomerOfError
    (String[] szOIDs, SnmpCustomer cSnmpCustomer,
     int iOrderNumStart, int iError)
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug(SnmpConstants.errorIDToString(iError));

        if(cSnmpCustomer != null)
        {
            if((szOIDs != null) && (szOIDs.length > 0))
            {
                for(int i = 0; i < szOIDs.length; i++)
                {
                    cSnmpCustomer.deliverFailedOrder(iOrderNumStart, iError);
                    iOrderNumStart++;
                }
            }
            else
            {
                cSnmpCustomer.deliverFailedOrder(iOrderNumStart, iError);
            }
        }
    }



    /**
     * Places the inspection orders for GetRequests, GetNextRequests and
     * Reports.  Atomic orders are shipped together; otherwise every OID gets
     * its own inspection clerk, which is shared through the clerk cache
     * unless caching is disabled.
     *
     * @param cSnmpAuthoritativeSession See public API for SnmpService.
     * @param cSnmpOrderInfo See public API for SnmpService.
     * @param bAtomic See public API for SnmpService.
     * @param bRequestType The SNMP request type ( 0xA0/GetRequest,
     * 0xA1/GetNext, etc...).
     * @param szOIDs See public API for SnmpService.
     * @param cSnmpCustomer See public API for SnmpService.
     * @param iOrderNumStart See public API for SnmpService.
     * @return The new order number start.
     */
    private int placeInspectionOrders
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo, boolean bAtomic,
     byte bRequestType, String[] szOIDs, SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        // Make sure that all of the arguments are present
        if((cSnmpAuthoritativeSession != null) &&
           (cSnmpOrderInfo != null) &&
           (cSnmpCustomer != null) &&
           (szOIDs != null) && (szOIDs.length > 0))
        {
            if(bAtomic)
            {
                SnmpClerk[] cSnmpClerks = new SnmpClerk[szOIDs.length];

                for(int i = 0; i < cSnmpClerks.length; i++)
                {
                    cSnmpClerks[i] = new SnmpAtomicInspectionClerk(cSnmpCustomer,
                                                                   iOrderNumStart);

                    // Order numbers stay positive; wrap around to 1.
                    if(++iOrderNumStart <= 0)
                    {
                        iOrderNumStart = 1;
                    }
                }

                m_cSnmpShipper.shipAtomicInspectors
                (cSnmpClerks, cSnmpAuthoritativeSession,
                 cSnmpOrderInfo.getRetries(), cSnmpOrderInfo.getTimeout(),
                 bRequestType, szOIDs);
            }
            else
            {
                if(!SnmpServiceConfiguration.c_cacheDisable)
                {
                    String szOrderKey = null;
                    SnmpInspectionClerk cSnmpInspectionClerk = null;
                    String szKeyPrefix = new StringBuffer()
                        .append(((SnmpAbstractAuthoritativeSession)
                                 cSnmpAuthoritativeSession).getHashKey())
                        .append(SUBKEY_DELIMITER)
                        .append(cSnmpOrderInfo.getRetries())
                        .append(SUBKEY_DELIMITER)
                        .append(cSnmpOrderInfo.getTimeout())
                        .append(SUBKEY_DELIMITER)
                        .append(bRequestType)
                        .toString();

                    // Mangle if no caching
                    if(cSnmpOrderInfo.getCacheThreshhold() == 0)
                    {
                        synchronized(this)
                        {
                            szKeyPrefix = new StringBuffer()
                                .append(szKeyPrefix)
                                .append(m_igrInspectionOrderMangler.toString())
                                .toString();
                            m_igrInspectionOrderMangler =
                                new Integer(m_igrInspectionOrderMangler.intValue() + 1);
                        }
                    }

                    for(int i = 0; i < szOIDs.length; i++)
                    {
                        szOrderKey = new StringBuffer()
                            .append(szKeyPrefix)
                            .append(szOIDs[i])
                            .toString();

                        cSnmpInspectionClerk =
                            (SnmpInspectionClerk) m_cClerksHashtable.get(szOrderKey);

                        if(cSnmpInspectionClerk == null)
                        {
                            synchronized(m_cClerksHashtable)
                            {
                                cSnmpInspectionClerk =
                                    (SnmpInspectionClerk) m_cClerksHashtable.get(szOrderKey);

                                if(cSnmpInspectionClerk == null)
                                {
                                    cSnmpInspectionClerk =
                                        new SnmpInspectionClerk
                                        (// parameters to the inspection clerk
                                         m_cSnmpShipper, cSnmpAuthoritativeSession,
                                         cSnmpOrderInfo.getRetries(),
                                         cSnmpOrderInfo.getTimeout(),
                                         bRequestType, szOIDs[i]);

                                    m_cClerksHashtable.put(szOrderKey, cSnmpInspectionClerk);
                                }
                            }
                        }

                        cSnmpInspectionClerk.addCustomer
                            (cSnmpCustomer, iOrderNumStart,
                             cSnmpOrderInfo.getCacheThreshhold());

                        // Order numbers stay positive; wrap around to 1.
                        if(++iOrderNumStart <= 0)
                        {
                            iOrderNumStart = 1;
                        }
                    }
                }
                else
                {
                    // Caching is disabled, so every OID gets its own clerk.

                    SnmpInspectionClerk cSnmpInspectionClerk = null;

                    for(int i = 0; i < szOIDs.length; i++)
                    {
                        cSnmpInspectionClerk =
                            new SnmpInspectionClerk
                            (// parameters to the inspection clerk
                             m_cSnmpShipper, cSnmpAuthoritativeSession,
                             cSnmpOrderInfo.getRetries(),
                             cSnmpOrderInfo.getTimeout(),
                             bRequestType, szOIDs[i]);

                        cSnmpInspectionClerk.addCustomer
                            (cSnmpCustomer, iOrderNumStart,
                             cSnmpOrderInfo.getCacheThreshhold());

                        if(++iOrderNumStart <= 0)
                        {
                            iOrderNumStart = 1;
                        }
                    }
                }
            }
        }
        else
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  117);

            // Return 0 when the parameters are invalid.
            iOrderNumStart = 0;
        }

        return iOrderNumStart;
    }

    /**
     * This method converts a given nonRepeaters and repeaters OID array
     * to a flat OID array according to the RFC guidelines for repeaters
     * and non repeaters.  From the API for SnmpService:
     *
     * <p>nonRepeaters specified the first N objects in the variable bindings
     * list of the BulkPDUData to be retrieved only once. repeaters
     * specifies the number of repetitions for each of the remaining objects
     *
     * @param szNonRepeaterOIDs See public API for SnmpService.
     * @param szRepeaterOIDs See public API for SnmpService.
     * @param iMaxRepetitions See public API for SnmpService.
     *
     * @return A freshly created flat OID array.  Returns null if there
     * are no OIDs at all.
     */
    private String[] bulkOrderOIDsToOIDs
    (String[] szNonRepeaterOIDs, String[] szRepeaterOIDs, int iMaxRepetitions)
    {
        int iCount = 0;

        if(szNonRepeaterOIDs != null)
        {
            iCount += szNonRepeaterOIDs.length;
        }

        if(szRepeaterOIDs != null)
        {
            if(iMaxRepetitions > 0)
                iCount += (szRepeaterOIDs.length * iMaxRepetitions);
            else
                iCount += (szRepeaterOIDs.length);
        }

        String[] szOIDs = null;
        int i = 0;

        if(iCount > 0)
        {
            szOIDs = new String[iCount];

            if(szNonRepeaterOIDs != null)
            {
                for(; i < szNonRepeaterOIDs.length; i++)
                {
                    szOIDs[i] = szNonRepeaterOIDs[i];
                }
            }

            if(szRepeaterOIDs != null)
            {
                if(iMaxRepetitions > 0)
                {
                    for(int j = 0; j < iMaxRepetitions; j++)
                    {
                        for(int k = 0; k < szRepeaterOIDs.length; k++, i++)
                        {
                            szOIDs[i] = szRepeaterOIDs[k];
                        }
                    }
                }
                else
                {
                    for(int k = 0; k < szRepeaterOIDs.length; k++, i++)
                    {
                        szOIDs[i] = szRepeaterOIDs[k];
                    }
                }
            }
        }

        return szOIDs;
    }


    /**
     * Places the orders for SetRequests.  It is used by placeSetOrder and
     * placeModificationOrder.
     *
     * @param cSnmpAuthoritativeSession See public API for SnmpService.
     * @param cSnmpOrderInfo See public API for SnmpService.
     * @param bAtomic See public API for SnmpService.
     * @param szOIDs See public API for SnmpService.
     * @param cbTypes See public API for SnmpService.
     * @param cValueObjects See public API for SnmpService.
     * @param cSnmpCustomer See public API for SnmpService.
     * @param iOrderNumStart See public API for SnmpService.
     *
     * @return The new order number start.
     */
    private int placeSetOrders
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo, boolean bAtomic, String[] szOIDs,
     byte[] cbTypes, Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        // Make sure that all of the arguments are present and that
        // the arrays match in length
        if((cSnmpAuthoritativeSession != null) &&
           (cSnmpOrderInfo != null) &&
           (cSnmpCustomer != null) &&
           (szOIDs != null) && (cbTypes != null) && (cValueObjects != null) &&
           (szOIDs.length > 0) && (cbTypes.length == szOIDs.length) &&
           (cValueObjects.length == szOIDs.length))
        {
            SnmpClerk[] cSnmpClerks = new SnmpClerk[szOIDs.length];

            for(int i = 0; i < cSnmpClerks.length; i++)
            {
                cSnmpClerks[i] = new SnmpModificationClerk(cSnmpCustomer, iOrderNumStart);

                // Order numbers stay positive; wrap around to 1.
                if(++iOrderNumStart <= 0)
                {
                    iOrderNumStart = 1;
                }
            }

            m_cSnmpShipper.shipModifiers
            (cSnmpClerks, cSnmpAuthoritativeSession, cSnmpOrderInfo.getRetries(),
             cSnmpOrderInfo.getTimeout(), bAtomic, szOIDs, cbTypes, cValueObjects,
             0);
        }
        else
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  117);

            // Return 0 when the parameters are invalid.
            iOrderNumStart = 0;
        }

        return iOrderNumStart;
    }


    /**
     * This method will increment the profile number that we are receiving
     * for the given port, or bind a new trap receiver to the port.
     *
     * @param iPort The port to receive on.
     *
     * @exception SocketException Thrown if the specified port is already
     * taken by another process.
     */
    private void addPossibleTrapPort(int iPort) throws SocketException
    {
        Integer igrPort = new Integer(iPort);

        Integer igrNumProfiles = (Integer) m_cOddPortsHashtable.get(igrPort);

        if (igrNumProfiles != null)
        {
            m_cOddPortsHashtable.put(igrPort, new Integer(igrNumProfiles.intValue() + 1));
        }
        else
        {
            try
            {
                // We have no traps registered on that port,
                // so open a new receiver.
                m_cReceiversVector.addElement(new SnmpTrapReceiver(this, iPort));
            }
            catch (BindException be)
            {
                // Throw as a socket exception to
                // adhere to the API
                throw new SocketException(be.getMessage());
            }

            m_cOddPortsHashtable.put(igrPort, new Integer(1));
        }
    }


    /**
     * This method will decrement the profile number that we are receiving
     * for the given port and close the receiver bound to the port if the
     * decrement decrements the reference count to zero.
     *
     * @param iPort The port to decrement the port count on.
     */
    private void removePossibleTrapPort(int iPort)
    {
        Integer igrPort = new Integer(iPort);
        Integer igrNumProfiles = (Integer) m_cOddPortsHashtable.get(igrPort);

        if (igrNumProfiles.intValue() == 1)
        {
            // We need to stop receiving traps on
            // this port and close the receiver.

            m_cOddPortsHashtable.remove(igrPort);

            Enumeration cReceiversEnumeration = m_cReceiversVector.elements();

            while (cReceiversEnumeration.hasMoreElements())
            {
                SnmpTrapReceiver cSnmpTrapReceiver =
                    (SnmpTrapReceiver) cReceiversEnumeration.nextElement();

                if (cSnmpTrapReceiver.getPort() == iPort)
                {
                    cSnmpTrapReceiver.shutdown();
                    m_cReceiversVector.removeElement(cSnmpTrapReceiver);
                    break;
                }
            }
        }
        else
        {
            m_cOddPortsHashtable.put(igrPort, new Integer(igrNumProfiles.intValue() - 1));
        }
    }


    /**
     * This is the constructor and it starts the service.
     *
     * @exception SocketException If the socket cannot be opened.
     */
    SnmpServiceLocalImpl() throws SocketException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().trace("SnmpServiceLocalImpl constructor : ENTERING");

        // Immediately start the service
        start();

        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().trace("SnmpServiceLocalImpl constructor : LEAVING");
    }

    /**
     * Simple accessor.
     *
     * @return SnmpLoadingDock pointer.
     */
    SnmpLoadingDock getLoadingDock()
    {
        return m_cSnmpLoadingDock;
    }

    /**
     * Simple accessor.
     *
     * @return the clerk cleanup thread.
     */
    Thread getCleanupThread()
    {
        return m_cClerkCleanupThread;
    }

    /**
     * Simple accessor.
     *
     * @return The clerk cache.
     */
    Hashtable getClerkCache()
    {
        return m_cClerksHashtable;
    }

    /**
     * Starts the service if it is not running yet.  It can return an error
     * condition in the rare case that the service was unable to start
     * (usually because of a failure to create a new socket).
     *
     * @return Whether or not the service was started properly.
     */
    boolean startService()
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().trace("SnmpServiceLocalImpl.startService() : ENTERING");

        try
        {
            start();

            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().trace("SnmpServiceLocalImpl.startService() : LEAVING");

            return true;
        }
        catch (SocketException se)
        {
            if(SysInfo.getLog().loggingLevel(1))
            {
                SysInfo.getLog().error
                (new StringBuffer()
                 .append("Unable to start SnmpService (")
                 .append(se.getMessage())
                 .append(")").toString());

                SysInfo.getLog().printStackTrace(se);
            }

            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().trace("SnmpServiceLocalImpl.startService() : LEAVING");

            return false;
        }
    }

    /**
     * This method is used to report an incoming trap or inform to the trap service.
     * Each listener gets the event of its first matching profile.
     *
     * @param cDatagramPacket The datagram packet containing the trap or inform.
     * @param iPort The local port that the trap was received on.
     */
    synchronized void incomingTrap(DatagramPacket cDatagramPacket, int iPort)
    {
        if (!m_bStarted)
        {
            return;
        }

        checkBrowserStartup();

        Boolean cBooleanRespondedToInform = new Boolean(false);
        Pair cPairRespondedToInform = new Pair(cBooleanRespondedToInform, null);
        int iTrapListenerMatchTraps = 0;

        Enumeration cListenersEnumeration = m_cTrapListenersHashtable.keys();

        while (cListenersEnumeration.hasMoreElements())
        {
            SnmpTrapListener cSnmpTrapListener = (SnmpTrapListener) cListenersEnumeration.nextElement();

            Vector cProfilesVector = (Vector) m_cTrapListenersHashtable.get(cSnmpTrapListener);
            Enumeration cProfilesEnumeration = cProfilesVector.elements();

            while (cProfilesEnumeration.hasMoreElements())
            {
                SnmpTrapEvent cSnmpTrapEvent =
                    ((SnmpTrapProfileLocalImpl) cProfilesEnumeration.nextElement()).doesTrapFitProfile
                (cDatagramPacket,
                 iPort,
                 cPairRespondedToInform,
                 this);

                if (cSnmpTrapEvent != null)
                {
                    cSnmpTrapListener.trapReceived(cSnmpTrapEvent);
                    iTrapListenerMatchTraps++;

                    if(SysInfo.getLog().loggingLevel(4))
                        SysInfo.getLog().debug("SnmpServiceLocalImpl.incomingTrap(): delivered to listener");

                    break;
                }
            }
        }

        if (!((Boolean) cPairRespondedToInform.first).booleanValue())
        {
            SnmpTrapEvent cSnmpTrapEvent =
                SnmpTrapProfileLocalImpl.getTrapEventWithoutSession(cDatagramPacket, iPort,
                                                                    cPairRespondedToInform, this);

            if (cSnmpTrapEvent == null)
            {
                iTrapListenerMatchTraps++;
            }
        }

        if (iTrapListenerMatchTraps == 0)
        {
            SysInfo.getLog().info
            (new StringBuffer()
             .append("SNMP service received trap/inform from ")
             .append(StringUtils.generateDotSeperatedString(cDatagramPacket.getAddress().getAddress()))
             .append(" for which there is no matching profile.  Trap discarded.")
             .toString());
        }
    }

    /**
     * This method gets called when one of the SnmpTrapReceiver's encounters
     * an unforseen error and gets shutdown.  When this happens, we replace the
     * trap receiver in our receive vector with a new receiver bound to that
     * port again.  If we are unable to create the new receiver, an Error is thrown.
     *
     * @param cSnmpTrapReceiver The snmp trap receiver that was stopped.
     * @param ioe The exception that caused the trap receiver to stop.
     */
    synchronized void receiverAborted(SnmpTrapReceiver cSnmpTrapReceiver, Exception ioe)
    {
        checkBrowserStartup();

        int iIndex = m_cReceiversVector.indexOf(cSnmpTrapReceiver);
        if(iIndex != -1)
        {
            int iPort = cSnmpTrapReceiver.getPort();

            try
            {
                SnmpTrapReceiver cNewSnmpTrapReceiver =
                    new SnmpTrapReceiver(this, iPort);

                // Remove the old receiver and put in the new one
                m_cReceiversVector.setElementAt(cNewSnmpTrapReceiver, iIndex);

                SysInfo.getLog().warning
                (new StringBuffer()
                 .append("Traps being received on port ")
                 .append(iPort)
                 .append(" were interrupted due to an exception (")
                 .append(ioe.getMessage())
                 .append("), some traps may have been lost.")
                 .toString());
            }
            catch(BindException be)
            {
                SysInfo.getLog().warning
                (new StringBuffer()
                 .append("Unable to receive traps on port ")
                 .append(iPort)
                 .append("(")
                 .append(be.getMessage())
                 .append(").")
                 .toString());

                // We cannot recover from this error, so stop here.
                throw new Error("SNMP Service cannot receive traps");
            }
            catch(SocketException se)
            {
                SysInfo.getLog().warning
                (new StringBuffer()
                 .append("Unable to receive traps on port ")
                 .append(iPort)
                 .append("(")
                 .append(se.getMessage())
                 .append(").")
                 .toString());

                // We cannot recover from this error, so stop here.
                throw new Error("SNMP Service cannot receive traps");
            }
        }
    }

    // See the docs for the SnmpService interface for this call method.
    public int placeGetOrder
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo,
     boolean bAtomic,
     String[] szOIDs,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart) throws IllegalArgumentException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeGetOrder()");

        // Check the authoritative session's remoteness
        if(!cSnmpAuthoritativeSession.isRemote())
        {
            throw new IllegalArgumentException
                ("cSnmpAuthoritativeSession must be a 'remote' authoritative session");
        }

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);

            return 0;
        }

        checkBrowserStartup();

        return placeInspectionOrders
            (cSnmpAuthoritativeSession, cSnmpOrderInfo, bAtomic,
             (byte) -96, szOIDs, cSnmpCustomer,
             iOrderNumStart);
    }

    // See the docs for the SnmpService interface for this call method.
    public int placeGetNextOrder
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo,
     boolean bAtomic,
     String[] szOIDs,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart) throws IllegalArgumentException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeGetNextOrder()");

        // Check the authoritative session's remoteness
        if(!cSnmpAuthoritativeSession.isRemote())
        {
            throw new IllegalArgumentException
                ("cSnmpAuthoritativeSession must be a 'remote' authoritative session");
        }

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);

            return 0;
        }

        checkBrowserStartup();

        return placeInspectionOrders
            (cSnmpAuthoritativeSession, cSnmpOrderInfo, bAtomic,
             (byte) -95, szOIDs, cSnmpCustomer,
             iOrderNumStart);
    }

    /**
     * Delivers the given error for every OID of a bulk order.
     *
     * @param szNonRepeaterOIDs See public API for SnmpService.
     * @param szRepeaterOIDs See public API for SnmpService.
     * @param iMaxRepetitions See public API for SnmpService.
     * @param cSnmpCustomer See public API for SnmpService.
     * @param iOrderNumStart See public API for SnmpService.
     * @param iError This is the specific error that should be delivered
     * to the customer.
     */
    private void bulkOrderError
    (String[] szNonRepeaterOIDs, String[] szRepeaterOIDs, int iMaxRepetitions,
     SnmpCustomer cSnmpCustomer, int iOrderNumStart, int iError)
    {
        String[] szOIDs = bulkOrderOIDsToOIDs
            (szNonRepeaterOIDs, szRepeaterOIDs, iMaxRepetitions);

        notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart, iError);
    }


    // See the docs for the SnmpService interface for this call method.
    public int placeGetBulkOrder
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo,
     String[] szNonRepeaterOIDs,
     String[] szRepeaterOIDs,
     int iMaxRepetitions,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart) throws IllegalArgumentException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeGetBulkOrder()");

        // Check the authoritative session's remoteness
        if(!cSnmpAuthoritativeSession.isRemote())
        {
            throw new IllegalArgumentException
                ("cSnmpAuthoritativeSession must be a 'remote' authoritative session");
        }

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            bulkOrderError
                (szNonRepeaterOIDs, szRepeaterOIDs, iMaxRepetitions,
                 cSnmpCustomer, iOrderNumStart,
                 118);

            return 0;
        }

        checkBrowserStartup();


        // Count the clerks needed: one per non-repeater and one per
        // repetition of every repeater.  A negative repetition count
        // leaves the count at zero.
        int iNonRepeaterOIDs = 0;
        if(szNonRepeaterOIDs != null)
        {
            iNonRepeaterOIDs = szNonRepeaterOIDs.length;
        }

        int iRepeaterOIDs = 0;
        if(szRepeaterOIDs != null)
        {
            iRepeaterOIDs = szRepeaterOIDs.length;
        }

        int iSnmpClerks = 0;

        if(iMaxRepetitions > 0)
        {
            iSnmpClerks = iNonRepeaterOIDs + (iRepeaterOIDs * iMaxRepetitions);
        }
        else if(iMaxRepetitions == 0)
        {
            iSnmpClerks = iNonRepeaterOIDs + iRepeaterOIDs;
        }

        if((cSnmpAuthoritativeSession != null) &&
           (cSnmpOrderInfo != null) &&
           (cSnmpCustomer != null) && (iSnmpClerks != 0) &&
           (cSnmpAuthoritativeSession.getSnmpVersion() != 0))
        {
            SnmpClerk[] cSnmpClerks = new SnmpClerk[iSnmpClerks];

            for(int i = 0; i < cSnmpClerks.length; i++)
            {
                cSnmpClerks[i] = new SnmpGetBulkClerk(cSnmpCustomer, iOrderNumStart);

                // Order numbers stay positive; wrap around to 1.
                if(++iOrderNumStart <= 0)
                {
                    iOrderNumStart = 1;
                }

            }

            m_cSnmpShipper.shipGetBulk
                (cSnmpClerks, cSnmpAuthoritativeSession,
                 cSnmpOrderInfo.getRetries(), cSnmpOrderInfo.getTimeout(),
                 szNonRepeaterOIDs, szRepeaterOIDs, iMaxRepetitions);
        }
        else
        {
            bulkOrderError
                (szNonRepeaterOIDs, szRepeaterOIDs, iMaxRepetitions,
                 cSnmpCustomer, iOrderNumStart,
                 117);

            // Return 0 when the parameters are invalid.
            iOrderNumStart = 0;
        }

        return iOrderNumStart;
    }

    public void placeInspectionOrder
    (InetAddress cHostInetAddress,
     int iPort,
     int iRetries,
     int iTimeout,
     long lCacheThreshold,
     byte bRequestType,
     String szReadCommunity,
     String[] szOIDs,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeInspectionOrder()");

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);
            return;
        }

        checkBrowserStartup();

        if((bRequestType != -96) &&
           (bRequestType != -95))
        {
            // We need to return an error right away to the client because the request type
            // is invalid.
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  117);
        }
        else
        {
            String szOrderKey = null;
            SnmpInspectionClerk cSnmpInspectionClerk = null;

            CSMSecurityInfo cSecurityInfo = null;
            try
            {
                cSecurityInfo = new CSMSecurityInfo
                ((szReadCommunity).getBytes("ASCII"),
                 (szReadCommunity).getBytes("ASCII"));
            }
            catch(UnsupportedEncodingException uee)
            {
                cSecurityInfo = new CSMSecurityInfo
                ((szReadCommunity).getBytes(),
                 (szReadCommunity).getBytes());
            }

            String szAgentAddress = cHostInetAddress.getHostAddress();
            SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession;

            try
            {
                cSnmpRemoteAuthoritativeSession = new SnmpRemoteAuthoritativeSession
                (szAgentAddress, iPort, 0, cSecurityInfo);
            }
            catch(UnknownHostException uhe2)
            {
                notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                      116);

                return;
            }
            catch(SnmpSecurityException sse)
            {
                notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                      119);

                return;
            }
            SnmpOrderInfo cSnmpOrderInfo = new SnmpOrderInfo
                (iTimeout, iRetries, lCacheThreshold);
            try
            {
                placeInspectionOrders
                    (cSnmpRemoteAuthoritativeSession, cSnmpOrderInfo, false,
                     bRequestType, szOIDs, cSnmpCustomer, iOrderNumStart);
            }
            catch(IllegalArgumentException iae)
            {
                // Map an argument error to the corresponding SNMP error
                // for the customer.
                notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                      117);
            }
        }
    }

    public void placeInspectionOrder
    (String szHost,
     int iPort,
     int iRetries,
     int iTimeout,
     long lCacheThreshold,
     byte bRequestType,
     String szReadCommunity,
     String[] szOIDs,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeInspectionOrder()");

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);
            return;
        }

        checkBrowserStartup();

        InetAddress cHostInetAddress;
        try
        {
            cHostInetAddress = InetAddress.getByName(szHost);

            placeInspectionOrder
                (cHostInetAddress, iPort, iRetries, iTimeout,
                 lCacheThreshold, bRequestType, szReadCommunity, szOIDs,
                 cSnmpCustomer, iOrderNumStart);
        }
        catch (UnknownHostException uhe)
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  116);
        }
    }

    public void placeInspectionOrder
    (InetAddress cHostInetAddress,
     int iPort,
     SnmpOrderInfo cSnmpOrderInfo,
     byte bRequestType,
     String szReadCommunity,
     String[] szOIDs,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        placeInspectionOrder
            (cHostInetAddress, iPort, cSnmpOrderInfo.getRetries(),
             cSnmpOrderInfo.getTimeout(), cSnmpOrderInfo.getCacheThreshhold(),
             bRequestType, szReadCommunity, szOIDs, cSnmpCustomer,
             iOrderNumStart);
    }

    public void placeInspectionOrder
    (String szHost,
     int iPort,
     SnmpOrderInfo cSnmpOrderInfo,
     byte bRequestType,
     String szReadCommunity,
     String[] szOIDs,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        placeInspectionOrder
            (szHost, iPort, cSnmpOrderInfo.getRetries(),
             cSnmpOrderInfo.getTimeout(), cSnmpOrderInfo.getCacheThreshhold(),
             bRequestType, szReadCommunity, szOIDs, cSnmpCustomer,
             iOrderNumStart);
    }


    // See the docs for the SnmpService interface for this call method.
    public int placeSetOrder
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo,
     boolean bAtomic,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart) throws IllegalArgumentException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeSetOrder()");

        // Check the authoritative session's remoteness
        if(!cSnmpAuthoritativeSession.isRemote())
        {
            throw new IllegalArgumentException
                ("cSnmpAuthoritativeSession must be a 'remote' authoritative session");
        }

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);
            return 0;
        }

        checkBrowserStartup();


        return placeSetOrders
            (cSnmpAuthoritativeSession, cSnmpOrderInfo, bAtomic, szOIDs,
             cbTypes, cValueObjects, cSnmpCustomer, iOrderNumStart);
    }


    public void placeModificationOrder
    (InetAddress cHostInetAddress,
     int iPort,
     int iRetries,
     int iTimeout,
     String szWriteCommunity,
     boolean bAtomic,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeModificationOrder()");

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);
            return;
        }

        checkBrowserStartup();

        CSMSecurityInfo cSecurityInfo = null;
        try
        {
            cSecurityInfo = new CSMSecurityInfo
                ((szWriteCommunity).getBytes("ASCII"),
                 (szWriteCommunity).getBytes("ASCII"));
        }
        catch(UnsupportedEncodingException uee)
        {
            cSecurityInfo = new CSMSecurityInfo
                ((szWriteCommunity).getBytes(),
                 (szWriteCommunity).getBytes());
        }

        String szAgentAddress = cHostInetAddress.getHostAddress();
        SnmpRemoteAuthoritativeSession cSnmpRemoteAuthoritativeSession;

        try
        {
            cSnmpRemoteAuthoritativeSession = new SnmpRemoteAuthoritativeSession
            (szAgentAddress, iPort, 0, cSecurityInfo);
        }
        catch(UnknownHostException uhe2)
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  116);

            return;
        }
        catch(SnmpSecurityException sse)
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  119);

            return;
        }

        SnmpOrderInfo cSnmpOrderInfo = new SnmpOrderInfo
            (iTimeout, iRetries, 0L);

        try
        {
            placeSetOrders
                (cSnmpRemoteAuthoritativeSession, cSnmpOrderInfo, bAtomic,
                 szOIDs, cbTypes, cValueObjects, cSnmpCustomer,
                 iOrderNumStart);
        }
        catch(IllegalArgumentException iae)
        {
            // Map an argument error to an SNMP error for the customer.
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  119);
        }
    }

    public void placeModificationOrder
    (String szHost,
     int iPort,
     int iRetries,
     int iTimeout,
     String szWriteCommunity,
     boolean bAtomic,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeModificationOrder()");

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);
            return;
        }

        checkBrowserStartup();

        InetAddress cHostInetAddress;
        try
        {
            cHostInetAddress = InetAddress.getByName(szHost);

            placeModificationOrder
                (cHostInetAddress, iPort, iRetries, iTimeout, szWriteCommunity,
                 bAtomic, szOIDs, cbTypes, cValueObjects, cSnmpCustomer,
                 iOrderNumStart);
        }
        catch (UnknownHostException uhe)
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  116);
        }
    }


    /**
     * Places a modification order, taking the retries and timeout from
     * the given order info.
     *
     * @param cHostInetAddress See the public API for the SnmpService
     * interface.
     * @param iPort See the public API for the SnmpService interface.
     * @param cSnmpOrderInfo See the public API for the SnmpService
     * interface.
     * @param szWriteCommunity See the public API for the SnmpService
     * interface.
     * @param bAtomic See the public API for the SnmpService interface.
     * @param szOIDs See the public API for the SnmpService interface.
     * @param cbTypes See the public API for the SnmpService interface.
     * @param cValueObjects See the public API for the SnmpService
     * interface.
     * @param cSnmpCustomer See the public API for the SnmpService
     * interface.
     * @param iOrderNumStart See the public API for the SnmpService
     * interface.
     */
    public void placeModificationOrder
    (InetAddress cHostInetAddress,
     int iPort,
     SnmpOrderInfo cSnmpOrderInfo,
     String szWriteCommunity,
     boolean bAtomic,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        placeModificationOrder
            (cHostInetAddress, iPort, cSnmpOrderInfo.getRetries(),
             cSnmpOrderInfo.getTimeout(), szWriteCommunity, bAtomic, szOIDs,
             cbTypes, cValueObjects, cSnmpCustomer, iOrderNumStart);
    }


    /**
     * Places a modification order, taking the retries and timeout from
     * the given order info.
     *
     * @param szHost See the public API for the SnmpService interface.
     * @param iPort See the public API for the SnmpService interface.
     * @param cSnmpOrderInfo See the public API for the SnmpService
     * interface.
     * @param szWriteCommunity See the public API for the SnmpService
     * interface.
     * @param bAtomic See the public API for the SnmpService interface.
     * @param szOIDs See the public API for the SnmpService interface.
     * @param cbTypes See the public API for the SnmpService interface.
     * @param cValueObjects See the public API for the SnmpService
     * interface.
     * @param cSnmpCustomer See the public API for the SnmpService
     * interface.
     * @param iOrderNumStart See the public API for the SnmpService
     * interface.
     */
    public void placeModificationOrder
    (String szHost,
     int iPort,
     SnmpOrderInfo cSnmpOrderInfo,
     String szWriteCommunity,
     boolean bAtomic,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        placeModificationOrder
            (szHost, iPort, cSnmpOrderInfo.getRetries(),
             cSnmpOrderInfo.getTimeout(), szWriteCommunity, bAtomic, szOIDs,
             cbTypes, cValueObjects, cSnmpCustomer, iOrderNumStart);
    }


    // See the docs for the SnmpService interface for this call method.
    public int placeInformOrder
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo,
     String szEnterpriseOID,
     int iTrapNum,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart) throws IllegalArgumentException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeInformOrder()");

        // Check the authoritative session's remoteness
        if(!cSnmpAuthoritativeSession.isRemote())
        {
            throw new IllegalArgumentException
                ("cSnmpAuthoritativeSession must be a 'remote' authoritative session");
        }

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);
            return 0;
        }

        checkBrowserStartup();

        if((cSnmpAuthoritativeSession != null) &&
           (cSnmpOrderInfo != null) &&
           (cSnmpCustomer != null) &&
           (cSnmpAuthoritativeSession.getSnmpVersion() != 0))
        {
            // Resolve any names if we can
            szEnterpriseOID = resolveObjectNameFromMibs(szEnterpriseOID);

            if(szOIDs != null)
            {
                for(int i = 0; i < szOIDs.length; i++)
                {
                    szOIDs[i] = resolveObjectNameFromMibs(szOIDs[i]);
                }
            }

            // The time stamp is sent as sysUpTime.
            String szTimeTicksOid = new String("1.3.6.1.2.1.1.3.0");
            Long lTimeTicksValue =
                new Long(SnmpSystemClock.getSysUpTime());

            // The way that we will determine that the enterprise's OID is a
            // trap construct is by checking to see if it is the snmpTraps OID.
            StringBuffer sbuf;

            if((szEnterpriseOID != null) &&
               !szEnterpriseOID.equals("1.3.6.1.6.3.1.1.5"))
            {
                if(iTrapNum <= 0)
                {
                    notifyCustomerOfError
                        (szOIDs, cSnmpCustomer, iOrderNumStart,
                         117);

                    return 0;
                }

                // Specific enterprise.  We now have to enumerate the trap
                // into the enterprise.
                sbuf = new StringBuffer(szEnterpriseOID);
                sbuf.append(".0.");
                sbuf.append(iTrapNum);
            }
            else
            {
                // Generic trap numbers must lie in the standard range.
                if((iTrapNum < (SnmpConstants.TRAP_COLD_START.intValue() + 1)) ||
                   (iTrapNum > (SnmpConstants.TRAP_EGP_NEIGHBOR_LOSS.intValue() + 1)))
                {
                    notifyCustomerOfError
                        (szOIDs, cSnmpCustomer, iOrderNumStart,
                         117);

                    return 0;
                }

                sbuf = new StringBuffer("1.3.6.1.6.3.1.1.5.");
                sbuf.append(iTrapNum);
            }

            String szTrapOid = new String("1.3.6.1.6.3.1.1.4.1.0");
            String szTrapValue = sbuf.toString();

            // The clerks array has to match up with the indicies of
            // the other arrays.
            int iSize = 2;
            if(szOIDs != null)
                iSize += szOIDs.length;

            String[] szNewOIDs = new String[iSize];
            byte[] bNewTypes = new byte[iSize];
            Object[] objNewValues = new Object[iSize];
            SnmpClerk[] cSnmpClerks = new SnmpClerk[iSize];

            // Put the time ticks stamp at the front of the array
            szNewOIDs[0] = szTimeTicksOid;
            bNewTypes[0] = 67; // TimeTicks
            objNewValues[0] = lTimeTicksValue; // our own internal time stamp
            cSnmpClerks[0] = new DummySnmpClerk();

            // Put the trap OID at the front too
            szNewOIDs[1] = szTrapOid;
            bNewTypes[1] = 6; // OBJECT IDENTIFIER
            objNewValues[1] = szTrapValue;
            cSnmpClerks[1] = new SnmpInformClerk(cSnmpCustomer, iOrderNumStart);

            if(++iOrderNumStart <= 0)
            {
                iOrderNumStart = 1;
            }

            // Now add the rest of the payload...
            for(int i = 2; i < szNewOIDs.length; i++)
            {
                cSnmpClerks[i] = new DummySnmpClerk();
                szNewOIDs[i] = szOIDs[i - 2];
                bNewTypes[i] = cbTypes[i - 2];
                objNewValues[i] = cValueObjects[i - 2];
            }

            m_cSnmpShipper.shipInform
                (cSnmpClerks, cSnmpAuthoritativeSession,
                 cSnmpOrderInfo.getRetries(), cSnmpOrderInfo.getTimeout(),
                 szNewOIDs, bNewTypes, objNewValues);
        }
        else
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  117);

            // Return 0 when the parameters are invalid.
            iOrderNumStart = 0;
        }

        return iOrderNumStart;
    }


    // See SnmpService interface for doc.
    public boolean placeTrapOrder
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     String szEnterpriseOID,
     int iTrapNum,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects) throws IllegalArgumentException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeTrapOrder()");

        if(cSnmpAuthoritativeSession == null)
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

            return false;
        }

        // Check the authoritative session's remoteness
        if(cSnmpAuthoritativeSession.isRemote())
        {
            throw new IllegalArgumentException
                ("cSnmpAuthoritativeSession must be a 'local' authoritative session");
        }

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(118));

            return false;
        }

        checkBrowserStartup();

        // Resolve any names if we can
        szEnterpriseOID = resolveObjectNameFromMibs(szEnterpriseOID);

        if(szOIDs != null)
        {
            for(int i = 0; i < szOIDs.length; i++)
            {
                szOIDs[i] = resolveObjectNameFromMibs(szOIDs[i]);
            }
        }

        // Depending on if we are V1 then trap, or V2 then V2Trap as the type
        byte bRequestType = -89;

        if(cSnmpAuthoritativeSession.getSnmpVersion() == 0)
        {
            bRequestType = -92;
        }

        // The time stamp is sent as sysUpTime.
        String szTimeTicksOid = new String("1.3.6.1.2.1.1.3.0");
        Long lTimeTicksValue = new Long(SnmpSystemClock.getSysUpTime());

        // The way that we will determine that the enterprise's OID is a
        // trap construct is by checking to see if it is the snmpTraps OID.
        StringBuffer sbuf;

        if((szEnterpriseOID != null) &&
           !szEnterpriseOID.equals("1.3.6.1.6.3.1.1.5"))
        {
            if(iTrapNum <= 0)
            {
                if(SysInfo.getLog().loggingLevel(4))
                    SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

                return false;
            }

            // Specific enterprise.  We now have to enumerate the trap
            // into the enterprise.
            sbuf = new StringBuffer(szEnterpriseOID);
            sbuf.append(".0.");
            sbuf.append(iTrapNum);
        }
        else
        {
            // Generic trap numbers must lie in the standard range.
            if((iTrapNum < (SnmpConstants.TRAP_COLD_START.intValue() + 1)) ||
               (iTrapNum > (SnmpConstants.TRAP_EGP_NEIGHBOR_LOSS.intValue() + 1)))
            {
                if(SysInfo.getLog().loggingLevel(4))
                    SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

                return false;
            }

            sbuf = new StringBuffer("1.3.6.1.6.3.1.1.5.");
            sbuf.append(iTrapNum);
        }

        String szTrapOid = new String("1.3.6.1.6.3.1.1.4.1.0");
        byte bTrapType = 6;
        String szTrapValue = sbuf.toString();

        SnmpInvoice invoice =
            new SnmpInvoice(cSnmpAuthoritativeSession,
                            0,
                            0,
                            bRequestType,
                            0,
                            0,
                            false); // false because this is not a report


        // First add the time stamp.
        invoice.addInformResponseOrTrap
            (new SnmpVarBind(szTimeTicksOid, (byte) 67,
                             lTimeTicksValue));

        // Put the trap OID at the front too
        invoice.addInformResponseOrTrap
            (new SnmpVarBind(szTrapOid, (byte) 6,
                             szTrapValue));

        // Only set the enterprise as a varbind if this is not an SNMP v1 request
        // and the user did not specify an enterprise OID.
        if(((szEnterpriseOID == null) ||
            szEnterpriseOID.equals("1.3.6.1.6.3.1.1.5")) &&
           (cSnmpAuthoritativeSession.getSnmpVersion() != 0))
        {
            invoice.addInformResponseOrTrap
                (new SnmpVarBind(new String("1.3.6.1.6.3.1.1.4.3.0"),
                                 (byte) 6,
                                 SnmpConstants.OUTBACK_TRAP_ENTERPRISE_OID));
        }

        if(szOIDs != null)
        {
            for(int i = 0; i < szOIDs.length; i++)
            {
                invoice.addInformResponseOrTrap
                    (new SnmpVarBind(szOIDs[i], cbTypes[i], cValueObjects[i]));
            }
        }
        return m_cSnmpLoadingDock.sendShipment(invoice);
    }


    public int placeReportOrder
    (SnmpAuthoritativeSession cSnmpAuthoritativeSession,
     SnmpOrderInfo cSnmpOrderInfo,
     String[] szOIDs,
     byte[] cbTypes,
     Object[] cValueObjects,
     SnmpCustomer cSnmpCustomer,
     int iOrderNumStart)
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.placeReportOrder()");

        // The first thing that we need to do when any of the place*Order's are
        // called is make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            notifyCustomerOfError(szOIDs, cSnmpCustomer, iOrderNumStart,
                                  118);
            return 0;
        }

        checkBrowserStartup();

        return placeInspectionOrders
            (cSnmpAuthoritativeSession, cSnmpOrderInfo, true,
             (byte) -88, szOIDs, cSnmpCustomer,
             iOrderNumStart);
    }


    // SnmpService interface for doc.
    public synchronized boolean addTrapListenerProfile
    (SnmpTrapListener cSnmpTrapListener,
     SnmpTrapProfile cSnmpTrapProfile) throws SocketException, BindException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.addTrapListenerProfile()");

        // Make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(118));

            return false;
        }

        checkBrowserStartup();

        if((cSnmpTrapListener != null) && (cSnmpTrapProfile != null))
        {
            Vector cProfilesVector = (Vector) m_cTrapListenersHashtable.get(cSnmpTrapListener);

            if (cProfilesVector != null)
            {
                // If there is an array member in the Hashtable, then there is
                // at least one trap registered.
                if (cProfilesVector.indexOf(cSnmpTrapProfile) == -1)
                {
                    addPossibleTrapPort(cSnmpTrapProfile.getPort());

                    // The event listener has no such profile
                    // so lets add it.
                    cProfilesVector.addElement(cSnmpTrapProfile);

                    return true;
                }

                // The event listener already has the given profile, so return false.
                return false;
            }

            // At this point we know that there is no profile for the trap listener,
            // so lets create it.

            addPossibleTrapPort(cSnmpTrapProfile.getPort());

            cProfilesVector = new Vector();

            cProfilesVector.addElement(cSnmpTrapProfile);

            m_cTrapListenersHashtable.put(cSnmpTrapListener, cProfilesVector);

            return true;
        }

        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

        return false;
    }


    // See SnmpService interface for doc.
    public synchronized boolean removeTrapListenerProfile
    (SnmpTrapListener cSnmpTrapListener,
     SnmpTrapProfile cSnmpTrapProfile) throws NoSuchElementException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.removeTrapListenerProfile()");

        // Make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(118));

            return false;
        }

        checkBrowserStartup();

        if ((cSnmpTrapListener != null) && (cSnmpTrapProfile != null))
        {
            Vector cProfilesVector = (Vector) m_cTrapListenersHashtable.get(cSnmpTrapListener);

            if (cProfilesVector == null)
            {
                if(SysInfo.getLog().loggingLevel(4))
                    SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

                throw new NoSuchElementException
                    (SnmpConstants.errorIDToString(117));
            }

            boolean result = cProfilesVector.removeElement(cSnmpTrapProfile);

            if (result)
            {
                removePossibleTrapPort(cSnmpTrapProfile.getPort());
            }

            if (cProfilesVector.size() == 0)
            {
                // There are no more profiles so the SnmpTraplistener
                // can be removed from the Hashtable.
                m_cTrapListenersHashtable.remove(cSnmpTrapListener);
            }

            return result;
        }

        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

        throw new NoSuchElementException
            (SnmpConstants.errorIDToString(117));
    }


    // See SnmpService interface for doc.
    public synchronized SnmpTrapProfile[] listTrapListenerProfiles(SnmpTrapListener cSnmpTrapListener)
        throws NoSuchElementException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.listTrapListenerProfiles()");

        // Make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(118));

            return null;
        }

        checkBrowserStartup();

        if(cSnmpTrapListener == null)
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

            throw new NoSuchElementException(SnmpConstants.errorIDToString(117));
        }

        Vector cProfilesVector = (Vector) m_cTrapListenersHashtable.get(cSnmpTrapListener);

        if (cProfilesVector == null)
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

            throw new NoSuchElementException(SnmpConstants.errorIDToString(117));
        }

        SnmpTrapProfile[] profiles = new SnmpTrapProfile[cProfilesVector.size()];
        cProfilesVector.copyInto(profiles);
        return profiles;
    }


    // See SnmpService interface for doc.
    public void removeTrapListener(SnmpTrapListener cSnmpTrapListener) throws NoSuchElementException
    {
        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().debug("SnmpServiceLocalImpl.removeTrapListener()");

        // Make sure that the service has been started
        if(!m_bStarted && !startService())
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(118));

            return;
        }

        checkBrowserStartup();

        if (cSnmpTrapListener == null)
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

            throw new NoSuchElementException
                (SnmpConstants.errorIDToString(117));
        }

        Vector cProfilesVector = (Vector) m_cTrapListenersHashtable.remove(cSnmpTrapListener);

        if (cProfilesVector == null)
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().debug(SnmpConstants.errorIDToString(117));

            throw new NoSuchElementException
                (SnmpConstants.errorIDToString(117));
        }

        Enumeration cProfilesEnumeration = cProfilesVector.elements();

        while (cProfilesEnumeration.hasMoreElements())
        {
            removePossibleTrapPort
                (((SnmpTrapProfile) cProfilesEnumeration.nextElement()).getPort());
        }
    }

    public SnmpSecurityManager getSecurityManager()
    {
        return m_cSnmpSecurityManager;
    }

    /**
     * This method does a full stop on the SnmpService.  It
     * shuts down all of the threads related to the service,
     * and flushes all of the internal cached data.
     */
    public synchronized void stop()
    {
        if (m_bStarted)
        {
            SysInfo.getLog().info("Stopping SnmpService");

            if (!SnmpServiceConfiguration.c_cacheDisable)
            {
                m_cClerksHashtable.clear();
                m_cClerksHashtable = null;

                Thread temp = m_cClerkCleanupThread;

                // Setting this will effectively stop the cleanup thread
                m_cClerkCleanupThread = null;

                temp.interrupt();
            }

            Enumeration cReceiversEnumeration =
                ((Vector) m_cReceiversVector.clone()).elements();

            while (cReceiversEnumeration.hasMoreElements())
            {
                SnmpTrapReceiver cSnmpTrapReceiver =
                    (SnmpTrapReceiver) cReceiversEnumeration.nextElement();

                cSnmpTrapReceiver.shutdown();

                m_cReceiversVector.removeElement(cSnmpTrapReceiver);
            }

            m_cReceiversVector = null;

            m_cOddPortsHashtable.clear();
            m_cOddPortsHashtable = null;

            m_cTrapListenersHashtable.clear();
            m_cTrapListenersHashtable = null;

            m_cSnmpLoadingDock.stop();
            m_cSnmpLoadingDock = null;

            m_cSnmpShipper.stop();
            m_cSnmpShipper = null;

            ThreadResource.releaseAllThreads();

            m_bStarted = false;
        }
    }

    /******************************************************************************
     * Runnable implementation, used for the clerk cleanup thread only.
     ******************************************************************************/


    public void run()
    {
        // Make sure that we do nothing if we are not doing caching.
        if(SnmpServiceConfiguration.c_cacheDisable)
            return;

        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().trace("SnmpServiceLocalImpl.run(): thread is starting");

        boolean bInterrupted = false;
        Runtime cRuntime = Runtime.getRuntime();

        try
        {
            // Periodically prune stale clerks from the cache until this
            // thread is no longer the cleanup thread.  The scan works on a
            // clone of the table, and a clerk is only removed while holding
            // the cache lock after rechecking that it is still stale.
            while(m_cClerkCleanupThread == Thread.currentThread())
            {
                try
                {
                    Hashtable cCopyHashtable = (Hashtable) m_cClerksHashtable.clone();
                    Enumeration cCopyEnumeration = cCopyHashtable.keys();

                    if(SysInfo.getLog().loggingLevel(4))
                    {
                        SysInfo.getLog().debug
                        (new StringBuffer()
                         .append("Start--Memory: ")
                         .append(cRuntime.totalMemory() - cRuntime.freeMemory())
                         .append(" Clerks: ")
                         .append(cCopyHashtable.size())
                         .toString());
                    }

                    while (cCopyEnumeration.hasMoreElements())
                    {
                        Object cObject = cCopyEnumeration.nextElement();

                        SnmpInspectionClerk cTempSnmpInspectionClerk
                            = (SnmpInspectionClerk) cCopyHashtable.get(cObject);

                        if(cTempSnmpInspectionClerk.staleClerk())
                        {
                            // It is now time to prune it!
                            synchronized(m_cClerksHashtable)
                            {
                                if(cTempSnmpInspectionClerk.staleClerk())
                                {
                                    m_cClerksHashtable.remove(cObject);
                                }
                            }
                        }
                    }


                    if(SnmpServiceConfiguration.c_forceGC)
                        cRuntime.gc();

                    cCopyHashtable.clear();
                    cCopyHashtable = null;
                    cCopyEnumeration = null;

                    if(SysInfo.getLog().loggingLevel(4))
                    {
                        SysInfo.getLog().debug
                        (new StringBuffer()
                         .append("End--Memory: ")
                         .append(cRuntime.totalMemory() - cRuntime.freeMemory())
                         .append(" Clerks: ")
                         .append(m_cClerksHashtable.size())
                         .toString());
                    }

                    // Wait for the next prune period.
                    try
                    {
                        Thread.sleep
                            (SnmpServiceConfiguration.c_cachePrunePeriod * 1000);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
                catch (OutOfMemoryError oome)
                {
                    cRuntime.gc();
                    cRuntime.runFinalization();
                }
            }
        }
        catch (ThreadDeath td)
        {
            if(SysInfo.getLog().loggingLevel(4))
                SysInfo.getLog().trace("SnmpServiceLocalImpl.run(): thread is exiting");

            stop();
            throw td;
        }

        if(SysInfo.getLog().loggingLevel(4))
            SysInfo.getLog().trace("SnmpServiceLocalImpl.run(): thread is exiting");
    }
}
