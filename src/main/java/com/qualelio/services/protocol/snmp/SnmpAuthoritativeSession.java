/*
 * Read-only view of an SNMP session toward one agent: its address, port and protocol version, its
 * security settings and token, its context engine ID and context name as both bytes and strings,
 * and whether the agent is remote.
 */
package com.qualelio.services.protocol.snmp;

import java.net.InetAddress;

public interface SnmpAuthoritativeSession {

    public String getAgentHostIPAddress();
    public String getAgentHostName();
    public InetAddress getAgentAddress();
    public int getAgentHostPort();
    public int getSnmpVersion();
    public SnmpSecurityInfo getSnmpSecurityInfo();
    public byte[] getContextEngineIDBytes();
    public byte[] getContextNameBytes();
    public String getContextEngineID();
    public String getContextName();
    public SnmpSecurityToken getSnmpSecurityToken();
    public boolean isRemote();
}
