/*
 * Lets a remote CORBA trap listener receive traps from the local SNMP service by standing in as a
 * local SnmpTrapListener. Each event is converted by CSnmpTrapEventFactory and forwarded. If the
 * remote listener raises COMM_FAILURE or NO_IMPLEMENT, the failure is logged and the listener's
 * registration for its profile is removed from the given remote service; any other Exception is
 * only logged.
 */
package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.NoSuchElement;
import OcsSNMPv1.SnmpService;
import OcsSNMPv1.SnmpServiceOperations;
import OcsSNMPv1.SnmpTrapListenerOperations;
import OcsSNMPv1.SnmpTrapProfile;

import com.qualelio.services.protocol.snmp.SnmpTrapEvent;
import com.qualelio.services.protocol.snmp.SnmpTrapListener;
import com.qualelio.util.log.SysInfo;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_IMPLEMENT;

class CSnmpTrapListenerProxy implements SnmpTrapListener {
    private static final String VCS_REV = "$Revision: 6 $";

    private OcsSNMPv1.SnmpTrapListener    m_listener;
    private SnmpTrapProfile               m_profile;
    /**
     * Remote service holding the listener and profile registration that trapReceived withdraws
     * when delivery fails.
     */
    private SnmpService                   m_service;

    public CSnmpTrapListenerProxy(OcsSNMPv1.SnmpTrapListener listener, SnmpTrapProfile profile, SnmpService service) {
        super();
        m_listener = listener;
        m_profile = profile;
        m_service = service;
    }

    public void trapReceived(SnmpTrapEvent evt) {
        try {
            ((SnmpTrapListenerOperations)m_listener).trapReceived(CSnmpTrapEventFactory.createSnmpTrapEvent(evt));
        } catch(COMM_FAILURE cfe) {
            SysInfo.getLog().warning("CORBA.COMM_FAILURE: " + cfe.getMessage());
            // Removal failures, including NoSuchElement when the pair is already gone, are
            // swallowed, so trapReceived returns normally to the code delivering traps.
            try {
                ((SnmpServiceOperations)m_service).removeTrapListenerProfile(m_listener, m_profile);
            } catch(NoSuchElement nse) {
            } catch(BAD_PARAM bpe) {
            } catch(Exception e) {
            }
        } catch(NO_IMPLEMENT nie) {
            SysInfo.getLog().warning("CORBA.NO_IMPLEMENT: " + nie.getMessage());
            try {
                ((SnmpServiceOperations)m_service).removeTrapListenerProfile(m_listener, m_profile);
            } catch(NoSuchElement nse) {
            } catch(BAD_PARAM bpe) {
            } catch(Exception e) {
            }
        } catch(Exception e) {
            SysInfo.getLog().warning("trapReceived(): Exception: " + e.getMessage());
        }
    }
}
