/*
 * Checked exception with no message or fields of its own; only its type carries meaning.
 */
package com.qualelio.services.protocol.snmp;

class SnmpRequestFullException extends Exception {

}
