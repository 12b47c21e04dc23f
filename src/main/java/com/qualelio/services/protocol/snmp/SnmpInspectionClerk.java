package com.qualelio.services.protocol.snmp;

import com.qualelio.util.concurrency.ThreadResource;
import com.qualelio.util.ds.Pair;
import com.qualelio.util.log.SysInfo;

import java.util.Vector;

/** SnmpInspectionClerk is responsible for inspecting one particular
 *  OID at one agent.  It has a reference to the SnmpShipper that
 *  allows it to communicate with the agent.  It also keeps a list of
 *  customers.  When an Inspection Clerk is constructed, it is "empty".
 *  Customers are added with addCustomer(), which may ship an inspector
 *  through the SnmpShipper.  When the SNMP "inspection" is complete
 *  (either successfully or with a failure), the SnmpShipper calls either
 *  receiveGoodShipment() or receiveBadShipment(), respectively.  At
 *  some later time, the job (running thread) is activated, and the
 *  customers are delivered their orders by the Inspection Clerk.
 *
 *@see SnmpShipper
 **/
class SnmpInspectionClerk implements Runnable, SnmpClerk {
   /** All inspection clerks run their delivery jobs in their own pool.
     */
   private final static String POOL_NAME = "SnmpInpectionClerkPool";
   static {
      ThreadResource.allocatePool(POOL_NAME, SnmpClerk.POOL_NUM_THREADS,
         5);
   }
   // The largest cache threshold requested by any customer; it determines
   // when this clerk is too old to be kept in the cache.
   private long     m_lLargestCacheThreshold               = 0;

   private SnmpShipper m_cSnmpShipper;


   private SnmpAuthoritativeSession   m_cSnmpAuthoritativeSession;
   private int                 m_iRetries;
   private int                 m_iTimeout;
   private byte                m_cbRequestType;
   private String              m_szOID;


   private long                m_lTimeLastInspection;


   // Customers waiting for delivery of the current result.
   private Vector              m_cCustomersVector;

   private boolean             m_bInspecting;
   private long                m_lTimeEnteredInspecting;
   private boolean             m_bLastInspectionSuccessful;
   private int                 m_iResultErrorStatus;
   private SnmpVarBind         m_cResultSnmpVarBind;


   SnmpInspectionClerk(SnmpShipper     cSnmpShipper,
                       SnmpAuthoritativeSession cSnmpAuthoritativeSession,
                       int             iRetries,
                       int             iTimeout,
                       byte            cbRequestType,
                       String          szOID) {
      if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().trace(new StringBuffer().append("SnmpInspectionClerk(").append(cSnmpShipper).append(",").append(cSnmpAuthoritativeSession.getAgentHostIPAddress()).append(",").append(cSnmpAuthoritativeSession.getAgentHostPort()).append(",").append(iRetries).append(",").append(iTimeout).append(",").append(cbRequestType).append(",").append(szOID).append(") : ENTERING").toString());
      m_cSnmpShipper            = cSnmpShipper;
      m_cSnmpAuthoritativeSession        = cSnmpAuthoritativeSession;

      m_iRetries          = iRetries;
      m_iTimeout          = iTimeout;
      m_cbRequestType     = cbRequestType;
      m_szOID             = szOID;

      this.setInspecting(false);

      m_cCustomersVector  = new Vector();

      if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().trace(new StringBuffer().append("SnmpInspectionClerk(").append(cSnmpShipper).append(",").append(cSnmpAuthoritativeSession.getAgentHostIPAddress()).append(",").append(cSnmpAuthoritativeSession.getAgentHostPort()).append(",").append(iRetries).append(",").append(iTimeout).append(",").append(cbRequestType).append(",").append(szOID).append(") : LEAVING").toString());
   }

   // Returns true if this clerk is so old, it must be brute force
   // removed from the cache.
   synchronized boolean staleClerk() {
      checkBrokenInspecting();
      long expireInterval;
      expireInterval =  SnmpServiceConfiguration.c_cacheExpireFactor * m_lLargestCacheThreshold >  SnmpServiceConfiguration.c_cacheExpireFloor * 1000 ? SnmpServiceConfiguration.c_cacheExpireFactor * m_lLargestCacheThreshold : SnmpServiceConfiguration.c_cacheExpireFloor * 1000;
      if (!m_bInspecting && m_lTimeLastInspection != 0 && m_lTimeLastInspection + expireInterval < System.currentTimeMillis()) {
         return true;
      } else {
         return false;
      }
   }

   // If an inspection has been running longer than the timeout plus
   // 60 seconds of tolerance, it is treated as failed.
   private void checkBrokenInspecting() {
      int iTolerance = 1000 * 60;
      if (m_bInspecting) {
         long lTimeInspecting = System.currentTimeMillis() - m_lTimeEnteredInspecting;
         if (lTimeInspecting > iTolerance + m_iTimeout * 1000) {
            // We have been inspecting for an excessive amount of time.
            receiveBadShipment(112);
            this.setInspecting(false);
         }
      }
   }

   private void setInspecting(boolean bState) {
      if (bState) {
         m_bInspecting = true;
         m_lTimeEnteredInspecting = System.currentTimeMillis();
      } else {
         m_bInspecting = false;
      }
   }

   /** Adds a customer for this clerk's OID.  If the last result is
     *  still within the customer's cache threshold, it is delivered
     *  from the cache; otherwise a new inspection is shipped.  While
     *  an inspection is running, the customer just waits for its result.
     */
   synchronized void addCustomer(SnmpCustomer cSnmpCustomer, int iOrderNum, long lCacheThreshold) {
      // Give priority to the larger threshold.
      if (lCacheThreshold > m_lLargestCacheThreshold)
         m_lLargestCacheThreshold = lCacheThreshold;
      if (!m_bInspecting) {
         if (lCacheThreshold != 0 && System.currentTimeMillis() - lCacheThreshold < m_lTimeLastInspection) {
            // The last result is recent enough: deliver it from the cache.
            if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().debug(new StringBuffer().append("Cache HIT for OID: ").append(m_szOID).toString());
            m_cCustomersVector.addElement(new Pair(cSnmpCustomer, new Integer(iOrderNum)));
            ThreadResource.allocateResource(POOL_NAME, this);

         } else {
            // No usable cached result: start a new inspection.
            if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().debug(new StringBuffer().append("Cache MISS for OID: ").append(m_szOID).toString());
            this.setInspecting(true);
            m_cSnmpShipper.shipInspector(this,
                                         m_cSnmpAuthoritativeSession,
                                         m_iRetries,
                                         m_iTimeout,
                                         m_cbRequestType,
                                         m_szOID);
            m_cCustomersVector.addElement(new Pair(cSnmpCustomer, new Integer(iOrderNum)));
         }

      } else {
         // An inspection is already running; wait for its result.
         m_cCustomersVector.addElement(new Pair(cSnmpCustomer, new Integer(iOrderNum)));
      }
   }

   /** The SnmpShipper completes its "shipment" of a response by
     *  calling one of two functions: either receiveGoodShipment()
     *  or receiveBadShipment().  When complete, the Inspection
     *  Clerk will go on the job thread run queue, which will
     *  ultimately be run.
     *@see #receiveBadShipment(int)
     */
   public synchronized void receiveGoodShipment(SnmpVarBind cSnmpVarBind) {
      m_lTimeLastInspection = System.currentTimeMillis();
      m_bLastInspectionSuccessful = true;
      this.setInspecting(false);
      m_cResultSnmpVarBind = cSnmpVarBind;
      // go on the run queue and report what we found to the customers.
      ThreadResource.allocateResource(POOL_NAME, this);
   }

   /** The SnmpShipper completes its "shipment" of a response by
     *  calling one of two functions: either receiveGoodShipment()
     *  or receiveBadShipment().  When complete, the Inspection
     *  Clerk will go on the job thread run queue, which will
     *  ultimately be run.
     *@see #receiveGoodShipment(com.qualelio.services.protocol.snmp.SnmpVarBind)
     */
   public synchronized void receiveBadShipment(int iErrorStatus) {
      m_lTimeLastInspection = System.currentTimeMillis();
      m_bLastInspectionSuccessful = false;
      this.setInspecting(false);
      m_iResultErrorStatus = iErrorStatus;
      ThreadResource.allocateResource(POOL_NAME, this);
   }

   public void run() {
      if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().trace("SnmpInspectionClerk.run(): job started");
      Pair[] customerPairs = null;
      int    iErrorStatus;
      boolean bSuccess;
      synchronized(this) {
         // A new inspection is running; its completion will deliver to all waiting customers.
         if (m_bInspecting) return;
         customerPairs = new Pair[m_cCustomersVector.size()];
         m_cCustomersVector.copyInto(customerPairs);
         m_cCustomersVector.removeAllElements();
         iErrorStatus = m_iResultErrorStatus;
         bSuccess     = m_bLastInspectionSuccessful;
      }

      if (bSuccess) {
         for (int i = 0; i < customerPairs.length; i++) {
            ((SnmpCustomer)customerPairs[i].first).deliverSuccessfulOrder(((Integer)customerPairs[i].second), m_cResultSnmpVarBind);
         }

      } else {
         for (int i = 0; i < customerPairs.length; i++) {
            ((SnmpCustomer)customerPairs[i].first).deliverFailedOrder(((Integer)customerPairs[i].second), iErrorStatus);
         }
      }
      if (SysInfo.getLog().loggingLevel(4)) SysInfo.getLog().trace("SnmpInspectionClerk.run(): job finished");
   }
}
