/*
 * Receives one request's result, a value on success or an error status, for thread-pooled clerks.
 */
package com.qualelio.services.protocol.snmp;

interface SnmpClerk
{

   static final int POOL_THREAD_PRIORITY = 5;
   static final int POOL_NUM_THREADS = SnmpServiceConfiguration.c_clerkThreadPool;

   void receiveGoodShipment(SnmpVarBind cSnmpVarBind);
   void receiveBadShipment(int iErrorStatus);

}
