package com.qualelio.services.protocol.snmp;

import com.qualelio.util.concurrency.ThreadResource;
import com.qualelio.util.log.SysInfo;

/**
 * Holds one result for a customer and delivers it on a pooled thread. run() clears the customer
 * reference afterwards.
 */
class SnmpGetBulkClerk implements SnmpClerk, Runnable
{

   private static final String POOL_NAME = "SnmpGetBulkClerkPool";
   private SnmpCustomer m_cSnmpCustomer;
   private int m_iSequenceNum;
   private SnmpVarBind m_cResultSnmpVarBind;
   private int m_iErrorStatus;
   private boolean m_bSuccessful;

   /**
    * The pool is created once, when the class is first initialised, and every instance shares it.
    */
   static
   {
   // one time setup of thread pool for all the clerks
      ThreadResource.allocatePool(POOL_NAME, POOL_NUM_THREADS, POOL_THREAD_PRIORITY);
   }

   SnmpGetBulkClerk(SnmpCustomer cSnmpCustomer, int iSequenceNum)
   {
      m_cSnmpCustomer = cSnmpCustomer;
      m_iSequenceNum = iSequenceNum;
      m_cResultSnmpVarBind = null;
      m_iErrorStatus = SnmpConstants.SNMP_ERR_NONE;
      m_bSuccessful = false;
   }

   /**
    * Result fields are set under the lock before the job is queued.
    */
   public synchronized void receiveGoodShipment(SnmpVarBind cSnmpVarBind)
   {
      m_cResultSnmpVarBind = cSnmpVarBind;
      m_bSuccessful = true;
      m_iErrorStatus = SnmpConstants.SNMP_ERR_NONE;
   // do the customer notification in a separate thread
      ThreadResource.allocateResource(POOL_NAME, this);
   }

   public synchronized void receiveBadShipment(int iErrorStatus)
   {
      m_cResultSnmpVarBind = null;
      m_bSuccessful = false;
      m_iErrorStatus = iErrorStatus;
   // do the customer notification in a separate thread
      ThreadResource.allocateResource(POOL_NAME, this);
   }

   // notify the customer
   // this is run as a separate thread
   public void run()
   {
      if (SysInfo.getLog().loggingLevel(4))
         SysInfo.getLog().trace("SnmpGetBulkClerk.run(): job started");

   // notify the customer in a synchronized mode
      int iSeqNum = 0;
      int iErr = SnmpConstants.SNMP_ERR_NONE;
      // Copies the sequence number and error status under the same lock the receive methods hold.
      synchronized (this)
      {
         iSeqNum = m_iSequenceNum;
         iErr = m_iErrorStatus;
      }
      if (m_bSuccessful)
         m_cSnmpCustomer.deliverSuccessfulOrder(iSeqNum, m_cResultSnmpVarBind);
      else
         m_cSnmpCustomer.deliverFailedOrder(iSeqNum, iErr);

      if (SysInfo.getLog().loggingLevel(4))
         SysInfo.getLog().trace("SnmpGetBulkClerk.run(): job finished");
      // Drops the references so the customer and result can be collected after delivery.
      m_cSnmpCustomer = null;
      m_cResultSnmpVarBind  = null;
   }

}
