/*
 * Creates trap profiles on a remote CORBA factory and wraps each in a CSnmpTrapProfileProxy,
 * storing the wrapper under a HashPlug key built from the ORB and the remote reference. lookup
 * builds the same kind of key, so remote profiles handed back by the service (see
 * CSnmpServiceProxy.listTrapListenerProfiles) resolve to the wrapper created earlier.
 */
package com.qualelio.services.protocol.snmp.corba;

import OcsSNMPv1.SnmpTrapProfileFactoryHelper;
import OcsSNMPv1.SnmpTrapProfileFactoryOperations;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.services.protocol.snmp.SnmpTrapProfile;
import com.qualelio.services.protocol.snmp.SnmpTrapProfileFactory;
import com.qualelio.util.BrowserHelper;
import com.qualelio.util.corba.HashPlug;

import java.util.Hashtable;

import netscape.security.PrivilegeManager;

import org.omg.CORBA.ORB;

class CSnmpTrapProfileFactory implements SnmpTrapProfileFactory {
    private static final String VCS_REV = "$Revision: 5 $";

    private OcsSNMPv1.SnmpTrapProfileFactory m_factory;
    /**
     * Maps HashPlug keys to local proxies; filled only by createSnmpTrapProfile and never emptied
     * here.
     */
    private Hashtable m_tableJProfiles;
    ORB m_orb;

    public CSnmpTrapProfileFactory(String szRemoteFactoryIOR, ORB orb) {
        super();
        m_orb = orb;
        m_factory = SnmpTrapProfileFactoryHelper.narrow(orb.string_to_object(szRemoteFactoryIOR));
        m_tableJProfiles = new Hashtable();
    }

    public SnmpTrapProfile createSnmpTrapProfile(int port)
    {
    // browser 1 is Netscape, browser 2 is Internet Explorer: ask each for network access
    if(BrowserHelper.getBrowser() == 1) {
        PrivilegeManager.enablePrivilege("UniversalConnect");
    } else if(BrowserHelper.getBrowser() == 2) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
    }
        OcsSNMPv1.SnmpTrapProfile cProfile = ((SnmpTrapProfileFactoryOperations)m_factory).createProfile(port);

        SnmpTrapProfile jProfile = new CSnmpTrapProfileProxy(cProfile);

        // Registering the wrapper before returning it lets a later lookup of the same remote
        // reference return this same wrapper object.
        m_tableJProfiles.put(new HashPlug(m_orb, cProfile), jProfile);

        return jProfile;
    }

    SnmpTrapProfile lookup(OcsSNMPv1.SnmpTrapProfile profile)
    {
        // Returns null for a profile that this factory instance did not create.
        return (SnmpTrapProfile)m_tableJProfiles.get(new HashPlug(m_orb, profile));
    }
}
