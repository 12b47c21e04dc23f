package com.qualelio.services.protocol.snmp;

import java.net.SocketException;

/**
 * Used by clients to request access to the SnmpService.
 *
 * <p>Thread Safe: Yes.</p>
 */ 
public class SnmpServiceLocator
{
  /**
   * Private constructor.
   */
	private SnmpServiceLocator() {}

  /**
   * Return the instance of LocalInterfaces.
	 *	@return SnmpService The instance of LocalInterfaces.
	 *	@throws SocketException
   */
	public static synchronized SnmpService getLocalService() throws SocketException
	{
    // Runs under the class lock, so concurrent callers reach getService one at a time;
    // SocketException propagates unchanged.
    return SnmpLocalInterfaces.getService();
  }
}
