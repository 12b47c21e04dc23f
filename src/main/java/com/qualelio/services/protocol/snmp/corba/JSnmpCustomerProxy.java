package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.SnmpVarBind;
import OcsSNMPv1._SnmpCustomerImplBase;

import com.qualelio.services.protocol.snmp.SnmpCustomer;

import org.omg.CORBA.ORB;

/**
 * A servant for passing CORBA requests to the appropriate processing agent.
 *
 */
 
class JSnmpCustomerProxy extends _SnmpCustomerImplBase {

    /** Repository version indicator */
    private static final String VCS_REV = "$Revision: 6 $";

    /** Customer to receive messages*/
    private SnmpCustomer m_customer;
    /** ORB under which server is running */
    private ORB m_orb;
    
    /** Create a new CORBA server with the appropriate callback customer
     * @param orb The ORB under which the server runs
     * @param customer The customer that will receive the results for this session
     */
    
    public JSnmpCustomerProxy(SnmpCustomer customer, ORB orb) {
        m_customer = customer;
        m_orb = orb;
    }
    
    /** Called for remote invocation. This method passes the information on to the
     * real customer for dissemination.
     */
    
    public void deliverSuccessfulOrder(int orderNum, SnmpVarBind vb) {
        // The CORBA var bind is converted to the Java variant first. The order number passes
        // unchanged, so the customer can match the result to its request.
        m_customer.deliverSuccessfulOrder(orderNum, JSnmpVarBindFactory.createSnmpVarBind(vb));
    }
    
	/** Called for remote invocation. This method passes the information on to the
     * real customer for dissemination.
     */
    
	public void deliverFailedOrder(int orderNum, int errorStatus) {
        // The error status is forwarded as is, with no conversion.
        m_customer.deliverFailedOrder(orderNum, errorStatus);
    }
}
