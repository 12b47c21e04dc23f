/*
 * Converts a local trap event into the CORBA SnmpTrapEvent struct, copying its header fields and
 * converting each varbind through CSnmpVarBindFactory.
 */
package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.SnmpTrapEvent;
import OcsSNMPv1.SnmpVarBind;

class CSnmpTrapEventFactory {
    private static final String VCS_REV = "$Revision: 4 $";

    private CSnmpTrapEventFactory() {
        // no instantiation
    }

    public final static SnmpTrapEvent createSnmpTrapEvent(com.qualelio.services.protocol.snmp.SnmpTrapEvent evt)
    {
        // Indexes 0 to getNumberOfVarBinds()-1 are read in order; an event with no varbinds yields
        // an empty array.
        SnmpVarBind[] varbinds = new SnmpVarBind[evt.getNumberOfVarBinds()];

        for(int i=0; i<varbinds.length; i++) {
            varbinds[i] = CSnmpVarBindFactory.createSnmpVarBind(evt.getVarBind(i));
        }

        return new SnmpTrapEvent(evt.getAgentIPAddress(), evt.getPort(), evt.getEnterpriseOID(), evt.getTimeStamp(), evt.isGeneric(), evt.getGenericTrapType(), evt.getSpecificTrapType(), varbinds);
    }
}
