/*
 * Implements the session factory by plain delegation. Each create method calls the matching
 * constructor of SnmpRemoteAuthoritativeSession or SnmpLocalAuthoritativeSession with its
 * arguments unchanged. Each accessor forwards to the method of the same name on the session passed
 * in. The factory has no fields, so one instance can serve any number of sessions and callers, and
 * all state lives in the session objects. Exceptions from the constructors, such as
 * UnknownHostException, reach the caller unchanged.
 */
package com.qualelio.services.protocol.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Package-private, so only code in this package can create the factory; outside callers see it
 * through the SnmpAuthoritativeSessionFactory interface.
 */
class SnmpAuthoritativeSessionFactoryLocalImpl implements SnmpAuthoritativeSessionFactory
{

   SnmpAuthoritativeSessionFactoryLocalImpl()
   { }

   public SnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, byte[] bContextEngineID, byte[] bContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException
      {
      // The arguments pass straight to the remote session constructor; this method neither checks
      // nor copies the byte arrays.
      return new SnmpRemoteAuthoritativeSession(szAgentAddress, iAgentPort, bContextEngineID, bContextName, cSnmpSecurityInfo);
      }

   public SnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, String szContextEngineID, String szContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException
      {
      return new SnmpRemoteAuthoritativeSession(szAgentAddress, iAgentPort, szContextEngineID, szContextName, cSnmpSecurityInfo);
      }

   public SnmpAuthoritativeSession createRemoteAuthoritativeSession(String szAgentAddress, int iAgentPort, int iSnmpVersion, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException
      {
      // The version goes to the remote constructor as given; this method does not check its range.
      return new SnmpRemoteAuthoritativeSession(szAgentAddress, iAgentPort, iSnmpVersion, cSnmpSecurityInfo);
      }

   public SnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress, int iAgentPort, byte[] bContextEngineID, byte[] bContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException
      {
      // Same argument lists as the remote creators, but each of these builds a
      // SnmpLocalAuthoritativeSession instead.
      return new SnmpLocalAuthoritativeSession(szAgentAddress, iAgentPort, bContextEngineID, bContextName, cSnmpSecurityInfo);
      }

   public SnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress, int iAgentPort, String szContextEngineID, String szContextName, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException
      {
      return new SnmpLocalAuthoritativeSession(szAgentAddress, iAgentPort, szContextEngineID, szContextName, cSnmpSecurityInfo);
      }

   public SnmpAuthoritativeSession createLocalAuthoritativeSession(String szAgentAddress, int iAgentPort, int iSnmpVersion, SnmpSecurityInfo cSnmpSecurityInfo) throws UnknownHostException, SnmpSecurityException
      {
      return new SnmpLocalAuthoritativeSession(szAgentAddress, iAgentPort, iSnmpVersion, cSnmpSecurityInfo);
      }

   public String getAgentHostIPAddress(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      // Every accessor below reads from the given session, so a null session makes the call throw
      // NullPointerException.
      return cSnmpAuthoritativeSession.getAgentHostIPAddress();
      }

   public String getAgentHostName(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getAgentHostName();
      }

   public InetAddress getAgentAddress(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getAgentAddress();
      }

   public int getAgentHostPort(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getAgentHostPort();
      }

   public int getSnmpVersion(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getSnmpVersion();
      }

   public SnmpSecurityInfo getSnmpSecurityInfo(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getSnmpSecurityInfo();
      }

   public byte[] getContextEngineIDBytes(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      // Returns whatever array the session returns, so whether the caller gets a shared array or a
      // copy depends on the session.
      return cSnmpAuthoritativeSession.getContextEngineIDBytes();
      }

   public byte[] getContextNameBytes(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getContextNameBytes();
      }

   public String getContextEngineID(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getContextEngineID();
      }

   public String getContextName(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getContextName();
      }

   public SnmpSecurityToken getSnmpSecurityToken(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      return cSnmpAuthoritativeSession.getSnmpSecurityToken();
      }

   public boolean isRemote(SnmpAuthoritativeSession cSnmpAuthoritativeSession)
      {
      // The answer comes from the session, not from which create method this factory used.
      return cSnmpAuthoritativeSession.isRemote();
      }

}
