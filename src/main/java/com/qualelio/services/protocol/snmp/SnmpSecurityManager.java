/*
 * Contract for adding security models and removing them by model object or numeric ID.
 */
package com.qualelio.services.protocol.snmp;

public interface SnmpSecurityManager {

    public boolean registerSecurityModel( SnmpSecurityModel cSnmpSecurityModel );

    public boolean unregisterSecurityModel( SnmpSecurityModel cSnmpSecurityModel );

    public boolean unregisterSecurityModel( int iModelID );

}
