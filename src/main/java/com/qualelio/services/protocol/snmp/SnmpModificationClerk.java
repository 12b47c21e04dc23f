/*
 * Carries the outcome of one SNMP modification order to its customer on a pooled thread. One of
 * the two receive methods records either a result varbind or an error status under the object
 * lock. It then passes this clerk to ThreadResource under the shared pool name. Later, run calls
 * the customer's success or failure delivery with the stored sequence number.
 */
package com.qualelio.services.protocol.snmp;

import com.qualelio.util.concurrency.ThreadResource;
import com.qualelio.util.log.SysInfo;

class SnmpModificationClerk implements SnmpClerk, Runnable {

    private static final String POOL_NAME = "SnmpModificationClerkPool";

     static {
        // Runs once when the class loads, so the pool exists before any clerk is handed to it.
        ThreadResource.allocatePool(POOL_NAME, SnmpClerk.POOL_NUM_THREADS, 5);
    }

    private SnmpCustomer m_cSnmpCustomer;
    private int m_iSequenceNum;
    private SnmpVarBind m_cResultSnmpVarBind;
    private int m_iErrorStatus;
    private boolean m_bSuccessful;

    SnmpModificationClerk( SnmpCustomer cSnmpCustomer, int iSequenceNum) {

        m_cSnmpCustomer = cSnmpCustomer;
        m_iSequenceNum = iSequenceNum;
        m_cResultSnmpVarBind = null;
        m_iErrorStatus = 0;
        m_bSuccessful = false;
    }

    public synchronized void receiveGoodShipment( SnmpVarBind cSnmpVarBind ) {
        m_cResultSnmpVarBind = cSnmpVarBind;
        m_bSuccessful = true;
        // Resetting the status keeps an earlier error from staying beside a success.
        m_iErrorStatus = 0;
        ThreadResource.allocateResource( POOL_NAME, this );
    }

    public synchronized void receiveBadShipment( int iErrorStatus ) {
        m_cResultSnmpVarBind = null;
        m_bSuccessful = false;
        m_iErrorStatus = iErrorStatus;
        ThreadResource.allocateResource( POOL_NAME, this );
    }

    public void run() {

        if ( SysInfo.getLog().loggingLevel( 4 ) )
            SysInfo.getLog().trace("SnmpModificationClerk.run(): job started");

        int iSeqNum;
        int iErr;
        synchronized ( this ) {
            iSeqNum = m_iSequenceNum;
            iErr = m_iErrorStatus;
        }
        if ( m_bSuccessful ) {
            m_cSnmpCustomer.deliverSuccessfulOrder( iSeqNum, m_cResultSnmpVarBind );
        }
        else {
            m_cSnmpCustomer.deliverFailedOrder( iSeqNum, iErr );
        }

        if ( SysInfo.getLog().loggingLevel( 4 ) )
            SysInfo.getLog().trace("SnmpModificationClerk.run(): job finished");

        // Drops the customer and result references once delivery is done.
        m_cSnmpCustomer = null;
        m_cResultSnmpVarBind = null;
    }


}
