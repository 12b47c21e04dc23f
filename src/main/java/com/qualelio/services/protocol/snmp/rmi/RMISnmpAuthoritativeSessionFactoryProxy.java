/*
 * Acts as a client-side SnmpAuthoritativeSessionFactory by looking up a factory object in an RMI
 * registry and forwarding each create request to it. Every create method runs the same sequence.
 * It requests network permission from the browser security layer that BrowserHelper reports, calls
 * the matching method on the remote factory, and wraps the returned session reference in an
 * RMISnmpAuthoritativeSessionProxy. A RemoteException from that call is logged and rethrown as an
 * unchecked RuntimeException. The accessor methods make no use of the remote factory and simply
 * ask the session they are given, so the looked-up stub is the only state the class keeps.
 */
package com.qualelio.services.protocol.snmp.rmi;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityToken;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.log.SysInfo;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import netscape.security.PrivilegeManager;

/**
 * Package-private, so only code in this rmi package can construct it; each instance holds one
 * remote stub and nothing else.
 */
class RMISnmpAuthoritativeSessionFactoryProxy implements SnmpAuthoritativeSessionFactory{

	/**
	 * Set once by the constructor and used by all six create methods; if the lookup fails the
	 * constructor throws, so no usable instance ever has it null.
	 */
	private RMISnmpAuthoritativeSessionFactory m_remoteFactory = null;

	
  RMISnmpAuthoritativeSessionFactoryProxy(String host) throws RemoteException, NotBoundException, MalformedURLException {				
			// Builds an RMI URL from the host, for example host "mgr:2000" gives
			// "//mgr:2000/SnmpAuthoritativeSessionFactory"; without a port the registry default is
			// used. Failures reach the caller as NotBoundException when the name is not bound,
			// MalformedURLException for a bad host string, or RemoteException when the registry
			// can't be reached, and the cast throws ClassCastException if the bound object is of
			// another type.
			m_remoteFactory = (RMISnmpAuthoritativeSessionFactory)Naming.lookup("//" + host + "/SnmpAuthoritativeSessionFactory");
  }



	/**
 	 * Creates a remote authoritative session through the remote factory.
	 *
   * @param  szAgentAddress the address of the agent.
   *                             
   * @param  iAgentPort     the port of the SNMP agent.   
	 *
	 * @param  bContextEngineID the Snmp Context Engine Id as a byte array.
	 *
	 * @param  bContextName the Snmp Context Name as a byte array.
	 *
   * @param  cSnmpSecurityInfo the security access object.                   
   *
 	 * @return the authoritative session.
 	 */
 	public SnmpAuthoritativeSession createRemoteAuthoritativeSession(
    	String szAgentAddress, 
    	int iAgentPort,
			byte[] bContextEngineID,
			byte[] bContextName,
    	SnmpSecurityInfo cSnmpSecurityInfo)
      throws UnknownHostException, SnmpSecurityException {
		  // Security Access Manager for browsers:
      if (BrowserHelper.getBrowser() ==  1) {      
      	// When BrowserHelper reports 1, the "UniversalConnect" privilege is requested from
      	// netscape.security.PrivilegeManager; this has to happen before the remote call below,
      	// because that call opens network connections.
      	PrivilegeManager.enablePrivilege ( "UniversalConnect" ) ;
      } else if (BrowserHelper.getBrowser() ==  2) {  
       	// When it reports 2, network I/O permission is asserted through
       	// com.ms.security.PolicyEngine instead; for any other value no privilege request is made
       	// and the platform's own policy applies.
       	PolicyEngine.assertPermission( PermissionID.NETIO ) ;			
      }	
	// The null start value is never returned: either the wrapping below assigns a proxy or the
	// catch block throws.
	SnmpAuthoritativeSession cSnmpAuthoritativeSession = null;
	try{
	  // Engine ID and context name are passed as byte arrays, which RMI serializes to the remote
	  // factory; the reply is an RMISnmpAuthoritativeSession reference.
	  RMISnmpAuthoritativeSession rmiSnmpAuthoritativeSession = m_remoteFactory.createRemoteAuthoritativeSession(	
			szAgentAddress, 		
			iAgentPort,
			bContextEngineID,
			bContextName,
			cSnmpSecurityInfo);	
		 // Wrapping lets callers work with an SnmpAuthoritativeSession and never handle the RMI
		 // type directly.
		 cSnmpAuthoritativeSession = new RMISnmpAuthoritativeSessionProxy(rmiSnmpAuthoritativeSession);			
	} catch (RemoteException re) {
		// The error line and stack trace are written only when logging level 1 is enabled, but the
		// exception below is thrown in every case.
		if(SysInfo.getLog().loggingLevel(1)) {
			SysInfo.getLog().error("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createRemoteAuthoritativeSession): " + re.getMessage());
			SysInfo.getLog().printStackTrace(re); 
		}	
		// RemoteException is not in this method's throws clause, so it becomes an unchecked
		// RuntimeException that carries only the message text, with no cause attached.
		throw new RuntimeException("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createRemoteAuthoritativeSession): " + re.getMessage());
	}	
	return(cSnmpAuthoritativeSession);	 
  } 

	/**
	 * String overload of remote creation, with the same permission, wrapping and error handling;
	 * the engine ID and context name go unchanged to the string overload of the remote factory.
	 */
	public SnmpAuthoritativeSession createRemoteAuthoritativeSession(
    	String szAgentAddress, 
    	int iAgentPort,
			String szContextEngineID,
			String szContextName,
    	SnmpSecurityInfo cSnmpSecurityInfo) 
    		throws UnknownHostException, SnmpSecurityException {
		// Security Access Manager for browsers:
      	if (BrowserHelper.getBrowser() ==  1) {      
      		PrivilegeManager.enablePrivilege ( "UniversalConnect" ) ;
      	} else if (BrowserHelper.getBrowser() ==  2) {  
       		PolicyEngine.assertPermission( PermissionID.NETIO ) ;			
      	}		
		SnmpAuthoritativeSession cSnmpAuthoritativeSession = null;
		try{
	  		RMISnmpAuthoritativeSession rmiSnmpAuthoritativeSession = m_remoteFactory.createRemoteAuthoritativeSession(	
		  		szAgentAddress, 		
		  		iAgentPort,
		 		szContextEngineID,
		  		szContextName,
		  		cSnmpSecurityInfo);	
		  	// Wrapped the same way as the byte-array overload, so callers can't tell which
		  	// overload produced the session.
		  	cSnmpAuthoritativeSession = new RMISnmpAuthoritativeSessionProxy(rmiSnmpAuthoritativeSession);			
		} catch (RemoteException re) {
			if (SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createRemoteAuthoritativeSession): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
		}	
		throw new RuntimeException("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createRemoteAuthoritativeSession): " + re.getMessage());
		}	
	return(cSnmpAuthoritativeSession);	 
  }
	
	
	/**
 	 * Creates a remote authoritative session through the remote factory.
	 *
	 * @param  szAgentAddress the address of the agent.
	 *                             
	 * @param  iAgentPort     the port of the SNMP agent.   
	 *
	 * @param  iSnmpVersion the version of SNMP.
	 *
	 * @param  cSnmpSecurityInfo the security access object.                   
	 *
	 * @return the authoritative session.
	 */
	public SnmpAuthoritativeSession createRemoteAuthoritativeSession(
		String szAgentAddress, 
		int iAgentPort,
		int iSnmpVersion,
		SnmpSecurityInfo cSnmpSecurityInfo)
		throws UnknownHostException, SnmpSecurityException {
		// Security Access Manager for browsers:
		if (BrowserHelper.getBrowser() ==  1) {      
		  PrivilegeManager.enablePrivilege ( "UniversalConnect" ) ;
		} else if (BrowserHelper.getBrowser() ==  2) {  
		  PolicyEngine.assertPermission( PermissionID.NETIO ) ;			
		}	
		SnmpAuthoritativeSession cSnmpAuthoritativeSession = null;
		try {
			// Version-only overload: no context engine ID or context name is sent, only
			// iSnmpVersion, which is passed through without any range check here.
			RMISnmpAuthoritativeSession rmiSnmpAuthoritativeSession = m_remoteFactory.createRemoteAuthoritativeSession(	
			  szAgentAddress, 		
			  iAgentPort,
			  iSnmpVersion,
			  cSnmpSecurityInfo);	
			cSnmpAuthoritativeSession = new RMISnmpAuthoritativeSessionProxy(rmiSnmpAuthoritativeSession);			
		} catch (RemoteException re) {
			if(SysInfo.getLog().loggingLevel(1)) {
				SysInfo.getLog().error("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createRemoteAuthoritativeSession): " + re.getMessage());
				SysInfo.getLog().printStackTrace(re);
			}	
			throw new RuntimeException("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createRemoteAuthoritativeSession): " + re.getMessage());
		}	
		return(cSnmpAuthoritativeSession);	 
	}


    /**
  	 * Creates a local authoritative session through the remote factory.
  	 *
     * @param  szAgentAddress the address of the agent.
     *                             
     * @param  iAgentPort     the port of the SNMP agent.   
  	 *
  	 * @param  bContextEngineID the Snmp Context Engine Id as a byte array.
  	 *
  	 * @param  bContextName the Snmp Context Name as a byte array.
  	 *
     * @param  cSnmpSecurityInfo the security access object.                   
     *
   	 * @return the local authoritative session.
   	 */
  	public SnmpAuthoritativeSession createLocalAuthoritativeSession(
      	String szAgentAddress, 
      	int iAgentPort,
  			byte[] bContextEngineID,
  			byte[] bContextName,
      	SnmpSecurityInfo cSnmpSecurityInfo)
        throws UnknownHostException, SnmpSecurityException {
		  // Security Access Manager for browsers:
        if (BrowserHelper.getBrowser() ==  1) {      
        	PrivilegeManager.enablePrivilege ( "UniversalConnect" ) ;
        } else if (BrowserHelper.getBrowser() ==  2) {  
         	PolicyEngine.assertPermission( PermissionID.NETIO ) ;			
        }	
        SnmpAuthoritativeSession cSnmpAuthoritativeSession = null;
  		try{
  	  		// Local and remote creation are handled identically by this proxy; the only difference
  	  		// is which remote factory method is called, and any distinction between them is made
  	  		// there.
  	  		RMISnmpAuthoritativeSession rmiSnmpAuthoritativeSession = m_remoteFactory.createLocalAuthoritativeSession(	
  		  		szAgentAddress,   		
  		  		iAgentPort,
  		 		bContextEngineID,
  		  		bContextName,
  		  		cSnmpSecurityInfo);	
  		  	cSnmpAuthoritativeSession = new RMISnmpAuthoritativeSessionProxy(rmiSnmpAuthoritativeSession);			
  		} catch (RemoteException re) {
  			if (SysInfo.getLog().loggingLevel(1)) {
  				SysInfo.getLog().error("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createLocalAuthoritativeSession): " + re.getMessage());
  				SysInfo.getLog().printStackTrace(re);
  		}	
  		// The message names createLocalAuthoritativeSession, so log entries separate local from
  		// remote creation failures.
  		throw new RuntimeException("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createLocalAuthoritativeSession): " + re.getMessage());
  		}	
  	return(cSnmpAuthoritativeSession);	 
    }		
  
	
    /**
     * String overload of local creation; it mirrors the string remote overload except for the
     * remote factory method it calls.
     */
    public SnmpAuthoritativeSession createLocalAuthoritativeSession(
        String szAgentAddress, 
        int iAgentPort,
        String szContextEngineID,
        String szContextName,
        SnmpSecurityInfo cSnmpSecurityInfo) 
        throws UnknownHostException, SnmpSecurityException {
  		// Security Access Manager for browsers:
  		if (BrowserHelper.getBrowser() ==  1) {      
  		  PrivilegeManager.enablePrivilege ( "UniversalConnect" ) ;
  		} else if (BrowserHelper.getBrowser() ==  2) {  
  		  PolicyEngine.assertPermission( PermissionID.NETIO ) ;			
  		}		
  		SnmpAuthoritativeSession cSnmpAuthoritativeSession = null;
  		try {
  			RMISnmpAuthoritativeSession rmiSnmpAuthoritativeSession = m_remoteFactory.createLocalAuthoritativeSession(	
  			  szAgentAddress, 		
  			  iAgentPort,
  			  szContextEngineID,
  			  szContextName,
  			  cSnmpSecurityInfo);	
  			cSnmpAuthoritativeSession = new RMISnmpAuthoritativeSessionProxy(rmiSnmpAuthoritativeSession);			
  		} catch (RemoteException re) {
  			if (SysInfo.getLog().loggingLevel(1)) {
  				SysInfo.getLog().error("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createLocalAuthoritativeSession): " + re.getMessage());
  				SysInfo.getLog().printStackTrace(re);
  		}	
		throw new RuntimeException("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createLocalAuthoritativeSession): " + re.getMessage());
		}	
	return(cSnmpAuthoritativeSession);	 
  }
    
    
    /**
	 	 * Creates a local authoritative session through the remote factory.
		 *
		 * @param  szAgentAddress the address of the agent.
		 *                             
		 * @param  iAgentPort     the port of the SNMP agent.   
		 *
		 * @param  iSnmpVersion the version of SNMP.
		 *
		 * @param  cSnmpSecurityInfo the security access object.                   
		 *
		 * @return the local authoritative session.
		 */
		public SnmpAuthoritativeSession createLocalAuthoritativeSession(
  	    	String szAgentAddress, 
  	    	int iAgentPort,
			int iSnmpVersion,
  	    	SnmpSecurityInfo cSnmpSecurityInfo)
  	        throws UnknownHostException, SnmpSecurityException {
  			// Security Access Manager for browsers:
  	        if (BrowserHelper.getBrowser() ==  1) {      
  	        	PrivilegeManager.enablePrivilege ( "UniversalConnect" ) ;
  	        } else if (BrowserHelper.getBrowser() ==  2) {  
  	         	PolicyEngine.assertPermission( PermissionID.NETIO ) ;			
  	        }	
  	        SnmpAuthoritativeSession cSnmpAuthoritativeSession = null;
  	  		try {
  	  			// Even for local creation, the result here is a remote session reference wrapped
  	  			// in a proxy.
  	  			RMISnmpAuthoritativeSession rmiSnmpAuthoritativeSession = m_remoteFactory.createLocalAuthoritativeSession(	
  	  			  szAgentAddress, 		
  	  			  iAgentPort,
  	  			  iSnmpVersion,
  	  			  cSnmpSecurityInfo);	
  	  			cSnmpAuthoritativeSession = new RMISnmpAuthoritativeSessionProxy(rmiSnmpAuthoritativeSession);			
  	  		} catch (RemoteException re) {
  	  			if (SysInfo.getLog().loggingLevel(1)) {
  	  				SysInfo.getLog().error("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createLocalAuthoritativeSession): " + re.getMessage());
  	  				SysInfo.getLog().printStackTrace(re);
  	  		}	
  	  		throw new RuntimeException("RMISnmpAuthoritativeSessionFactoryProxy error (RemoteException in createLocalAuthoritativeSession): " + re.getMessage());
  	  		}	
  	  	return(cSnmpAuthoritativeSession);	 
  	    }
  	    

	/**
	 * Pure delegation: the factory keeps no per-session data and makes no remote call of its own,
	 * so a null argument throws NullPointerException here.
	 */
	public String getAgentHostIPAddress(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getAgentHostIPAddress();
	}	

	public String getAgentHostName(SnmpAuthoritativeSession cSnmpAuthoritativeSession){
		return cSnmpAuthoritativeSession.getAgentHostName();
	}
	
	public InetAddress getAgentAddress(SnmpAuthoritativeSession cSnmpAuthoritativeSession){
		return cSnmpAuthoritativeSession.getAgentAddress();
	}

	public int getAgentHostPort(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getAgentHostPort();
	}
	
  	public int getSnmpVersion(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
  		return cSnmpAuthoritativeSession.getSnmpVersion();
    }	




	public SnmpSecurityInfo getSnmpSecurityInfo(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getSnmpSecurityInfo();
	}

	/**
	 * Byte and string forms of the context values both come from the session; this factory does no
	 * conversion between them.
	 */
	public byte[] getContextEngineIDBytes(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getContextEngineIDBytes();  
	}
	
	public byte[] getContextNameBytes(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getContextNameBytes();
	}

	public String getContextEngineID(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getContextEngineID();
	}

	public String getContextName(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getContextName();
	}
	
	/**
	 * Returns whatever token the session holds; the factory adds no security step of its own to
	 * these lookups.
	 */
	public SnmpSecurityToken getSnmpSecurityToken(SnmpAuthoritativeSession cSnmpAuthoritativeSession) {
		return cSnmpAuthoritativeSession.getSnmpSecurityToken();
	}

	/**
	 * The answer comes only from the session, not from which create method was used on this
	 * factory.
	 */
	public boolean isRemote(SnmpAuthoritativeSession cSnmpAuthoritativeSession){
		return cSnmpAuthoritativeSession.isRemote();
	} 
    
}
