/*
 * Callback that receives each request's outcome, keyed by its sequence number.
 */
package com.qualelio.services.protocol.snmp;

public interface SnmpCustomer
{

   public void deliverSuccessfulOrder(int iSequenceNum, SnmpVarBind cSnmpVarBind);
   public void deliverFailedOrder(int iSequenceNum, int iErrorStatus);

}
