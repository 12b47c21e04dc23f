package com.qualelio.services.protocol.snmp;

/**
  * specifies a method that allows an object to provide SNMP v3 security information<br>
  * <p>It is a convention that the getSecurityModelID() and getSecurityLevel() methods in the base and each deriving interface return the security model and security level of the encapsulating interface.</p>
  */

public interface SnmpSecurityInfo {

    int getSecurityModelID();

    byte getSecurityLevel();

    /**
     * Reports whether this security information can be used with the given SNMP version number.
     */
    boolean supportedBySnmpVersion( int iSnmpVersion );
}
