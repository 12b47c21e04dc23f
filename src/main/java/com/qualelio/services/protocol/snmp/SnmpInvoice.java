package com.qualelio.services.protocol.snmp;

import com.qualelio.util.Assert;

import java.util.Vector;

/** An invoice collects the session, the clerks and the variable
 *  bindings of one SNMP request, together with the error status
 *  and error index of the PDU.  A splittable invoice holds a
 *  limited number of clerks; a non-splittable invoice grows as
 *  clerks are added.
 *
 *@see SnmpMessageProcessor
 **/
class SnmpInvoice {
   private SnmpAuthoritativeSession m_cSnmpAuthoritativeSession;

   private int    m_iTimeout;
   private int    m_iRetriesLeft;

   /** One byte containing the SNMP operation type.
     *@see SnmpRequestResponsePdu
     **/
   private byte   m_bRequestType;

   private int m_iErrorStatus;
   private int m_iErrorIndex;

   private SnmpClerk[]  m_cSnmpClerks;
   private int    m_iNumClerks;
   private int    m_iNumNonSplittableClerks;
   private int    m_iNonSplittableClerksIncrement;
   /**
    * Field initializers run before the private constructor body, so this value is already set when
    * that body copies it into the other size fields.
    */
   private int    m_iNumSplittableClerks        = SnmpServiceConfiguration.getMaxClerks();

   private Vector m_VarBindsVector;

   private boolean m_bCanSplit;

   // Common initialization for the other constructors.
   private SnmpInvoice() {
      // Both kinds start with capacity equal to the configured maximum; only a non-splittable
      // invoice grows, and each time by that same amount.
      m_iNonSplittableClerksIncrement = m_iNumSplittableClerks;
      m_iNumNonSplittableClerks       = m_iNumSplittableClerks;
      m_cSnmpClerks                   = new SnmpClerk[m_iNumSplittableClerks];
      m_iNumClerks                    = 0;
      m_VarBindsVector                = new Vector();
   }

   /** Construct an invoice for either a splittable or non-splittable
     *  shipment request.  A splittable invoice is limited to the
     *  configured maximum number of clerks; a non-splittable one
     *  grows as needed.
     *
     *@param cSnmpAuthoritativeSession Which agent to contact.
     *@param iRetries How many times to retry this packet.
     *@param iTimeout Maximum number of seconds to wait.
     *@param bRequestType Which PDU is in use.
     *@param iErrorStatus Error status of the PDU.
     *@param iErrorIndex Error index of the PDU.
     *@param bSplittable Whether the request may be split.
     *
     **/
   SnmpInvoice(SnmpAuthoritativeSession cSnmpAuthoritativeSession,
               int                    iRetries,
               int                    iTimeout,
               byte                   bRequestType,
               int                    iErrorStatus,
               int                    iErrorIndex,
               boolean                bSplittable) {
      this();
      m_cSnmpAuthoritativeSession    = cSnmpAuthoritativeSession;

      m_iRetriesLeft     = iRetries;
      m_iTimeout         = iTimeout;
      m_bRequestType     = bRequestType;
      m_bCanSplit        = bSplittable;
      m_iErrorStatus     = iErrorStatus;
      m_iErrorIndex      = iErrorIndex;

      // Optionally puts a sysUpTime variable binding first, with a placeholder clerk, so the time
      // stamp sits at index 0 ahead of the caller's bindings.
      if (SnmpServiceConfiguration.c_retrieveTimeStamps &&
          (bRequestType == -96 ||
           bRequestType == -95)) {
         String szOid = null;
         if (bRequestType == -96)
            szOid = "1.3.6.1.2.1.1.3.0"; // sysUpTime.
         else if (bRequestType == -95)
            szOid = "1.3.6.1.2.1.1.3";   // sysUpTime first var.
         try {
            DummySnmpClerk clerk = new DummySnmpClerk();
            // This is the very first add, on an empty invoice.
            this.addInspectorOrModifierOrInform(clerk, szOid, (byte) 5, null);
         } catch (SnmpRequestFullException srfe) {
            // Reached only if even the first add is refused.
            Assert.notNull(null, "Invoice full with zero elements!");
         }
      }
   }

   /** Creates a sub-invoice holding a range of the clerks and
     *  variable bindings of another invoice.
     *
     *@param iFirstClerk Index of the first clerk to copy.
     *@param iNumClerks Copy this many entries over from the
     *                   iFirstClerk element.
     */
   SnmpInvoice(SnmpInvoice cOriginalSnmpInvoice, int iFirstClerk, int iNumClerks) {
      this();
      m_cSnmpAuthoritativeSession     = cOriginalSnmpInvoice.m_cSnmpAuthoritativeSession;
      m_iTimeout         = cOriginalSnmpInvoice.m_iTimeout;
      m_iRetriesLeft     = cOriginalSnmpInvoice.m_iRetriesLeft;
      m_bRequestType     = cOriginalSnmpInvoice.m_bRequestType;
      m_iErrorStatus     = cOriginalSnmpInvoice.m_iErrorStatus;
      m_iErrorIndex      = cOriginalSnmpInvoice.m_iErrorIndex;
      m_bCanSplit        = cOriginalSnmpInvoice.m_bCanSplit;

      // Clerk i and variable binding i are copied together, so a clerk and its binding keep
      // sharing an index. For example, first 4 and count 3 copy entries 4, 5 and 6 into slots 0, 1
      // and 2. The clerk objects are shared, not copied.
      m_iNumClerks       = iNumClerks;
      for (int i = iFirstClerk; i < iNumClerks + iFirstClerk; i++) {
         m_cSnmpClerks[i - iFirstClerk] = cOriginalSnmpInvoice.m_cSnmpClerks[i];
         m_VarBindsVector.addElement(cOriginalSnmpInvoice.m_VarBindsVector.elementAt(i));
      }
   }

   /**
    * A non-splittable invoice grows its array when full; a splittable one throws
    * SnmpRequestFullException at the configured maximum.
    */
   private synchronized void addClerk(SnmpClerk cSnmpClerk) throws SnmpRequestFullException {

      if (!m_bCanSplit) {
         if (m_iNumClerks == m_iNumNonSplittableClerks) {
            SnmpClerk[] cSnmpClerks = null;
            try {
               // A failed allocation, whether an Exception or an Error such as OutOfMemoryError,
               // is reported as a full request. The capacity is raised only after the allocation
               // succeeds.
               cSnmpClerks = new SnmpClerk[m_iNumNonSplittableClerks + m_iNonSplittableClerksIncrement];
            } catch (Exception e) {
               throw new SnmpRequestFullException();
            } catch (Error er) {
               throw new SnmpRequestFullException();
            }
            // With a maximum of 10, capacity goes 10, 20, 30, and so on.
            m_iNumNonSplittableClerks += m_iNonSplittableClerksIncrement;
            for (int i = 0; i < m_iNumClerks; i++) {
               cSnmpClerks[i] = m_cSnmpClerks[i];
               // Clears the old slots so the old array no longer refers to the clerks.
               m_cSnmpClerks[i] = null;
            }
            m_cSnmpClerks = cSnmpClerks;
         }
      } else {
         if (m_iNumClerks == m_iNumSplittableClerks) {
            throw new SnmpRequestFullException();
         }
      }
      m_cSnmpClerks[m_iNumClerks++] = cSnmpClerk;
   }

   /** Specify a particular clerk and object identifier to
     *  add to a request.
     *@param cSnmpClerk The clerk receiving the result.
     *@param szOID The object identifier.
     *@param bDataType The data type of the value.
     *@param cValueObject The value, if any.
     **/
   void addInspectorOrModifierOrInform(SnmpClerk      cSnmpClerk,
                                       String         szOID,
                                       byte           bDataType,
                                       Object         cValueObject)
                                    throws SnmpRequestFullException {

      // The clerk is added first, so a full invoice throws before any variable binding is added,
      // and the clerks and bindings stay aligned.
      this.addClerk(cSnmpClerk);
      m_VarBindsVector.addElement(new SnmpVarBind(szOID, bDataType, cValueObject));
   }

   /**
    * For GetBulk, clerks and OIDs are added separately, so the number of clerks need not equal the
    * number of variable bindings.
    */
   void addGetBulkClerk(SnmpClerk cSnmpClerk) throws SnmpRequestFullException {
      this.addClerk(cSnmpClerk);
   }

   void addGetBulkOID(String szOID) {
      m_VarBindsVector.addElement(new SnmpVarBind(szOID, (byte) 5, null));
   }

   void addInformResponseOrTrap(SnmpVarBind cSnmpVarBind) {
      // Only the first binding gets a placeholder clerk. It is stored directly, with no capacity
      // check, and later bindings add no clerks.
      if (m_iNumClerks == 0) {
         m_cSnmpClerks[m_iNumClerks++] = new DummySnmpClerk();
      }
      m_VarBindsVector.addElement(cSnmpVarBind);
   }


   public int getNumClerks() {
      return m_iNumClerks;
   }


   public SnmpRequestResponsePdu getPdu() {
      // Builds a new PDU on each call, passing it this invoice's binding vector.
      return new SnmpRequestResponsePdu(m_bRequestType,
                                 0,
                                 m_iErrorStatus,
                                 m_iErrorIndex,
                                 m_VarBindsVector,
                                 null);
   }

   public SnmpAuthoritativeSession getSession() {
      return m_cSnmpAuthoritativeSession;
   }

   /**
    * Returns the internal array. Its length is the capacity, and only the first getNumClerks()
    * entries are filled.
    */
   public SnmpClerk[] getClerks() {
      return m_cSnmpClerks;
   }

   public boolean okayToBreakUpShipment() {
      return m_bCanSplit;
   }

   public int getTimeout() {
      return m_iTimeout;
   }

   public int getRetriesLeft() {
      return m_iRetriesLeft;
   }

   /**
    * Counts down one retry per timeout and stops at 0, never going negative.
    */
   public void timeout() {
      // 0 means there are no retries left.
      if (m_iRetriesLeft > 0) {
         m_iRetriesLeft--;
      }
   }

   /**
    * An out-of-range index returns null instead of throwing.
    */
   SnmpVarBind getVarBind(int iIndex) {
      if (iIndex >= 0 && iIndex < m_VarBindsVector.size())
         return (SnmpVarBind) m_VarBindsVector.elementAt(iIndex);
      else
         return null;
   }
}
