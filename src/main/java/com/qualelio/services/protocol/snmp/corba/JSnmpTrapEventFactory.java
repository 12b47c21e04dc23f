package com.qualelio.services.protocol.snmp.corba;

import com.qualelio.services.protocol.snmp.SnmpTrapEvent;
import com.qualelio.util.log.SysInfo;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Utility factory class to convert CORBA SnmpTrapEvent instances into Java SnmpTrapEvent instances
 * for passing to Java services via the CORBA mechanisms.
 *
 * @see SnmpTrapEvent
 * @see OcsSNMPv1.SnmpTrapEvent
 */
 
class JSnmpTrapEventFactory {

	private static final String VCS_REV = "$Revision: 7 $";
	
	private JSnmpTrapEventFactory() {
	}

/** Create an instance of a Java SnmpTrapEvent from the CORBA variant
 *
 *
 */
	
	public static final SnmpTrapEvent createSnmpTrapEvent(OcsSNMPv1.SnmpTrapEvent evt) {
		// Var binds keep the order they had in the CORBA event.
		Vector vecVarBinds = new Vector();
		for (int i = 0; i < evt.varbinds.length; i++) {
			vecVarBinds.addElement(JSnmpVarBindFactory.createSnmpVarBind(evt.varbinds[i]));
		}

        // If the address cannot be resolved, it stays null and the event is still built and
        // delivered.
        InetAddress iaAgent = null;
        try {
            iaAgent = InetAddress.getByName(evt.address);
        }
        catch (java.net.UnknownHostException uhe) {
            SysInfo.getLog().warning("Bad Agent Address in JSnmpTrapEventFactory");
        }
		// The trap types and timestamp are boxed unchanged from the CORBA ints.
		return new SnmpTrapEvent(iaAgent, evt.port, evt.enterpriseOID, new Integer(evt.genericType),
								 new Integer(evt.specificType), new Integer(evt.timestamp),
								 vecVarBinds);
	}
}
