/*
 * Holds the fields of one SNMP request or response PDU along with a raw host address. Only the
 * request ID can be changed after construction.
 */
package com.qualelio.services.protocol.snmp;

import java.util.Vector;

class SnmpRequestResponsePdu {

    private byte   m_bType;
    private int    m_iRequestID;
    private int    m_iErrorStatus;
    private int    m_iErrorIndex;
    private Vector m_vecVarBinds;
    private byte[] m_cbRawHostAddress;

    SnmpRequestResponsePdu(byte bType, int iRequestID, int iErrorStatus, int iErrorIndex, Vector vecVarBinds, byte[] cbRawHostAddress) {
        m_bType        = bType;
        m_iRequestID   = iRequestID;
        m_iErrorStatus = iErrorStatus;
        m_iErrorIndex  = iErrorIndex;
        m_vecVarBinds  = vecVarBinds;
        m_cbRawHostAddress = cbRawHostAddress;
    }

    void setRequestID(int iRequestID) {
        m_iRequestID = iRequestID;
    }

    byte getType() {
        return m_bType;
    }

    int getRequestID() {
        return m_iRequestID;
    }

    int getErrorStatus() {
        return m_iErrorStatus;
    }

    int getErrorIndex() {
        return m_iErrorIndex;
    }

    int getNumberOfVarBinds() {
        // Throws NullPointerException if the instance was built with a null vector.
        int iReturnType = m_vecVarBinds.size();
        return iReturnType;
    }

    byte[] getAddress() {
        // Returns the stored array itself, so changes a caller makes show in this PDU.
        return m_cbRawHostAddress;
    }
 
    SnmpVarBind getVarBind(int iIndex) {
        // An index outside 0..size-1 raises ArrayIndexOutOfBoundsException, and an element that is
        // not an SnmpVarBind raises ClassCastException.
        return (SnmpVarBind)(m_vecVarBinds.elementAt(iIndex));
    }
   
}
