package com.qualelio.services.protocol.snmp;

/**
 * Thrown when an object or PDU of an unsupported type is encountered.
 */
public class SnmpUnsupportedTypeException extends Exception {
	
	public SnmpUnsupportedTypeException(String szReason)
	{
		super(szReason);
	}

	/**
	 * Package-private, so only this package throws it without a reason.
	 */
	SnmpUnsupportedTypeException()
	{
		super();
	}
}
