package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.SnmpCustomerOperations;

import com.qualelio.services.protocol.snmp.SnmpCustomer;
import com.qualelio.services.protocol.snmp.SnmpVarBind;
import com.qualelio.util.log.SysInfo;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_IMPLEMENT;

/**
*
* CSnmpCustomerProxy
*
*/
class CSnmpCustomerProxy implements SnmpCustomer {
	private static final String VCS_REV = "$Revision: 9 $";

	//
	// Instance data
	//
	private OcsSNMPv1.SnmpCustomer	m_customer;

	//
	// Public functions
	//
	/**
	* CTOR
	*
	* @param	customer		* Provided reference to corba customer
	*/
	public CSnmpCustomerProxy(OcsSNMPv1.SnmpCustomer	customer)
	{
		m_customer = customer;
	}

	/**
	* SNMP order is successful, do something with result
	*
	* @param	iOrderNum			* Order number returned
	* @param	cResult				* Snmp result
	*/
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind cResult)
	{
		// Delivery failures are logged and swallowed, so the caller is never told that the remote
		// customer did not get the result.
		try {
			// deliver the result
			((SnmpCustomerOperations)m_customer).deliverSuccessfulOrder(iOrderNum, CSnmpVarBindFactory.createSnmpVarBind(cResult));
		}
		catch(COMM_FAILURE cfe) {
			// CORBA system exceptions are logged whatever the logging level.
			SysInfo.getLog().warning("deliverSuccessfulOrder(): CORBA.COMM_FAILURE: " +
				cfe.getMessage());
		}
		catch(NO_IMPLEMENT nie) {
			SysInfo.getLog().warning("deliverSuccessfulOrder(): CORBA.NO_IMPLEMENT: " +
				nie.getMessage());
		}
		catch(Exception e) {
			// only log when logging level 1 is enabled
			if(SysInfo.getLog().loggingLevel(1) == true) {
				// Any other exception is logged only when level 1 is enabled; deliverFailedOrder
				// logs these every time.
				SysInfo.getLog().printStackTrace(e);
				SysInfo.getLog().warning("deliverSuccessfulOrder(): Exception: " +  e.getMessage());
			}
		}
	}

	/**
	* SNMP order failed
	*
	* @param	iOrderNum			* Order number returned
	* @param	iErrorStatus		* order status
	*/
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		try {
			// deliver the result
			((SnmpCustomerOperations)m_customer).deliverFailedOrder(iOrderNum, iErrorStatus);
		}
		catch(COMM_FAILURE cfe) {
			SysInfo.getLog().warning("deliverFailedOrder(): CORBA.COMM_FAILURE: " +
				cfe.getMessage());
		}
		catch(NO_IMPLEMENT nie) {
			SysInfo.getLog().warning("deliverFailedOrder(): CORBA.NO_IMPLEMENT: " +
				nie.getMessage());
		}
		catch(Exception  e) {
			// Unlike deliverSuccessfulOrder, other exceptions here are logged whatever the logging
			// level, without a stack trace.
			SysInfo.getLog().warning("deliverFailedOrder(): Exception: " + e.getMessage());
		}
	}
}

// End of File
