/*
 * Checked exception for SNMP security failures, with optional reason text.
 */
package com.qualelio.services.protocol.snmp;

public class SnmpSecurityException extends Exception {

    public SnmpSecurityException( String szReason ) {
        super( szReason );
    }

    public SnmpSecurityException() {
        super();
    }

}
