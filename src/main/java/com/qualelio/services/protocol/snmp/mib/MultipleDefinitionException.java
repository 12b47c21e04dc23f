/*
 * Checked exception for a multiple-definition condition, with an optional reason message.
 */
package com.qualelio.services.protocol.snmp.mib;

public class MultipleDefinitionException extends Exception
{
	public MultipleDefinitionException()
		{
		}

	public MultipleDefinitionException(String szReason)
		{
		super(szReason);
		}

}
