package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.ASNValue;
import OcsSNMPv1.SnmpVarBind;

import com.qualelio.util.log.SysInfo;

/**
 * Utility factory class to convert SnmpVarBind instances into CORBA SnmpVarBind instances
 * for passing to C CORBA services via the CORBA mechanisms.
 *
 * @see com.qualelio.services.protocol.snmp.SnmpVarBind
 * @see OcsSNMPv1.SnmpVarBind
 */
 
class CSnmpVarBindFactory {

    private static final String VCS_REV = "$Revision: 11 $";
        
    private CSnmpVarBindFactory() {
    }

/** Create a CORBA SnmpVarBind from the Java variant
 *
 * @return the CORBA variant, or null if the value does not match its type
 */
        
    public static final SnmpVarBind createSnmpVarBind(com.qualelio.services.protocol.snmp.SnmpVarBind vb) {
        // Returns null on a value/type mismatch, so callers must check the result before sending
        // it.
        ASNValue val = new ASNValue();
        try {
            switch (vb.getType()) {
                case 2:
                    // toByteArray gives minimal big-endian two's complement, e.g. 255 becomes
                    // {0x00, 0xFF}.
                    val.integer(((java.math.BigInteger)vb.getValue()).toByteArray());
                    break;
                case 4:
                    val.octstr((byte[])vb.getValue());
                    break;
                case 5:
                    val.empty((byte)0);
                    break;
                case 6:
                    val.oid((String)vb.getValue());
                    break;
                case 64:
                    val.ipaddress((String)vb.getValue());
                    break;
                case 65:
                    // Only the low 32 bits are kept, so values above Integer.MAX_VALUE arrive
                    // negative with the same bits, e.g. 4294967295L becomes -1.
                    val.counter((int)((Long)vb.getValue()).intValue());
                    break;
                case 66:
                    val.gauge((int)((Long)vb.getValue()).intValue());
                    break;
                case 67:
                    val.timeticks((int)((Long)vb.getValue()).intValue());
                    break;
                case 68:
                    val.opaq((byte[])vb.getValue());
                    break;
                // Unknown type tags are sent as an empty value rather than rejected.
                default:
                    val.empty((byte)0);
                    break;
            }
        }
        catch (java.lang.ClassCastException cce) {
            // The stack trace is written only when level 1 logging is enabled.
            if (SysInfo.getLog().loggingLevel(1)) {
                SysInfo.getLog().error("Error marshalling varBind; Type: " + Integer.toString(vb.getType()) + ", Value: " + vb.getValue());
                SysInfo.getLog().printStackTrace(cce);
            }
            return null;
        }
        
        return new SnmpVarBind(vb.getName(), val);
    }
}
