/*
 * Declares how authoritative SNMP sessions are built and read back. A caller creates a remote or a
 * local session from an agent address and port, plus either a context (engine ID and name, as
 * bytes or as strings) or just an SNMP version. The caller then passes that session back to the
 * accessors to read its address, version, security data and context. Every getter takes the
 * session as its only argument.
 */
package com.qualelio.services.protocol.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface SnmpAuthoritativeSessionFactory
{

   /**
    * Takes the context engine ID and name as raw bytes; the next overload takes them as strings.
    */
   public SnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, byte[] bContextEngineID, byte[] bContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException;

   public SnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, String szContextEngineID, String szContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException;

   /**
    * Takes an SNMP version in place of a context engine ID and name.
    */
   public SnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, int iSnmpVersion, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException;

   /**
    * Local counterparts of the three remote creators, with the same argument lists.
    */
   public SnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress, int iAgentPort, byte[] bContextEngineID, byte[] bContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException;

   public SnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress, int iAgentPort, String szContextEngineID, String szContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException;

   public SnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress, int iAgentPort, int iSnmpVersion, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException;

   public String getAgentHostIPAddress(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public String getAgentHostName(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public InetAddress getAgentAddress(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public int getAgentHostPort(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public int getSnmpVersion(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public SnmpSecurityInfo getSnmpSecurityInfo(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   /**
    * Return the byte forms of the context; getContextEngineID and getContextName below return the
    * string forms.
    */
   public byte[] getContextEngineIDBytes(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public byte[] getContextNameBytes(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public String getContextEngineID(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public String getContextName(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public SnmpSecurityToken getSnmpSecurityToken(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

   public boolean isRemote(SnmpAuthoritativeSession cSnmpAuthoritativeSession);

}
