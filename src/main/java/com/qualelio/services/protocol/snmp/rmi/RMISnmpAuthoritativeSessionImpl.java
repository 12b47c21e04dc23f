/*
 * Exposes an existing SnmpAuthoritativeSession to RMI clients as a remote object that is exported
 * during construction. Each remote call is answered by forwarding to the wrapped session, so
 * session state stays on this side, and non-remote return values reach the caller by
 * serialization.
 */
package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

class RMISnmpAuthoritativeSessionImpl extends UnicastRemoteObject implements RMISnmpAuthoritativeSession{
	
	private SnmpAuthoritativeSession m_realSession = null;
	
	RMISnmpAuthoritativeSessionImpl(SnmpAuthoritativeSession realSession)throws RemoteException{
		// The no-argument UnicastRemoteObject constructor exports this object on an anonymous
		// port, which is why construction can throw RemoteException; once it returns, the object
		// can receive calls.
		super();
		// Every method dereferences this session without a check, so a null here makes each later
		// remote call fail.
		m_realSession = realSession;
	}

  /**
   * Reports the wrapped session's hashCode, not this remote object's, so two of these objects
   * around the same session return the same value.
   */
  public int getHashId() {
  	return m_realSession.hashCode();
  }

	public String getAgentHostIPAddress(){
		return m_realSession.getAgentHostIPAddress();
	}	
	
	public String getAgentHostName(){
		return m_realSession.getAgentHostName();
	}
	
	public InetAddress getAgentAddress(){
		return m_realSession.getAgentAddress();
	}
	public int getAgentHostPort(){
		return m_realSession.getAgentHostPort();
	}	 

	public int getSnmpVersion(){
		return m_realSession.getSnmpVersion();
	}		
	
	public SnmpSecurityInfo getSnmpSecurityInfo(){
		return m_realSession.getSnmpSecurityInfo();
	} 
		
	/**
	 * A remote caller receives a serialized copy of this array, so changes it makes on its side do
	 * not reach the session.
	 */
	public byte[] getContextEngineIDBytes(){
		return m_realSession.getContextEngineIDBytes();
	} 	

	public byte[] getContextNameBytes(){
		return m_realSession.getContextNameBytes();
	} 

	public String getContextEngineID(){
		return m_realSession.getContextEngineID();
	} 

	public String getContextName(){
		return m_realSession.getContextName();
	} 


	public SnmpSecurityToken getSnmpSecurityToken() {
		return m_realSession.getSnmpSecurityToken();
	}
	
	public boolean isRemote(){
		return m_realSession.isRemote();
	}	
	
	
}
