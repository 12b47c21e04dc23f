/*
 * Checked exception the ASN.1 reader throws for malformed type or length octets.
 */
package com.qualelio.services.protocol.snmp;

/**
 * A general ASN.1 exception.
 * 
 */
public class Asn1Exception extends Exception {
	Asn1Exception(String szReason) {
		super(szReason);
	}

	Asn1Exception() {
		super();
	}
}
