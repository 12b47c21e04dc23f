package com.qualelio.services.protocol.snmp;

/**
  * interface used as the basic building block for all SNMP v3 security tokens<br>
  * <p>This interface exists because of the unknown type(s) of information that a security 
  *    model will require to perform objectives such as authentication and encryption.</p>
  */
public interface SnmpSecurityToken {

    /**
     * Key under which this token can be stored and looked up.
     */
    String getHashKey();

    /**
     * Maximum transmission unit for messages sent with this token.
     */
    int getMTU();
}
