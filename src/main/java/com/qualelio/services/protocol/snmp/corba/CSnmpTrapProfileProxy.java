/*
 * Adapts a remote CORBA trap profile to the Java SnmpTrapProfile interface. Each supported call
 * casts the held reference to the operations interface and forwards to it. The CORBA exceptions
 * BAD_PARAM and NoSuchElement become IllegalArgumentException and NoSuchElementException,
 * InetAddress values become dot-separated strings, and int arrays become Integer arrays. Every
 * call shares one remote reference, which is destroyed when this proxy is finalized. The agent
 * IP-string, session and trap-inform methods do not contact the remote object: they return false
 * or null, or do nothing.
 */
package com.qualelio.services.protocol.snmp.corba;

import com.qualelio.services.protocol.snmp.SnmpTrapProfile;

import java.net.InetAddress;

/** 
 * Proxy class for C SnmpTrapProfile instances. Used to forward C SnmpTrapProfile
 * behavior for SnmpTrapProfile objects.
 *
 * @see SnmpTrapProfile
 */

class CSnmpTrapProfileProxy implements SnmpTrapProfile {
    
    /**
     * Remote profile set once by the constructor; nothing in this class reassigns it, so every
     * forwarded call reaches the same CORBA object.
     */
    private OcsSNMPv1.SnmpTrapProfile m_profile;
    
/** 
 * Creates a profile wrapper of a profile that will be used remotely through
 * a C CORBA service.
 *
 * @param profile The remote C CORBA profile
 *
 */
    
    public CSnmpTrapProfileProxy(OcsSNMPv1.SnmpTrapProfile profile) {
        m_profile = profile;
    }
    
    /**
     * Package-private, so only classes in this package can get the wrapped reference; they get the
     * same object this proxy uses.
     */
    OcsSNMPv1.SnmpTrapProfile getRemoteProfile() {
        return m_profile;
    }
    
    public int getPort() {
        return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).getPort();
    }
    
    /**
     * Only BAD_PARAM is translated, and the new exception carries no message; any other CORBA
     * system exception passes through unchanged.
     */
    public boolean addEnterpriseOID(String szOID) throws IllegalArgumentException {
        try {
            return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).addEnterpriseOID(szOID);
        }
        catch (org.omg.CORBA.BAD_PARAM bp) {
            throw new java.lang.IllegalArgumentException();
        }
    }
    
    /**
     * The checked CORBA NoSuchElement becomes the unchecked Java NoSuchElementException, which
     * drops the original exception.
     */
    public boolean removeEnterpriseOID(String szOID) throws java.util.NoSuchElementException {
        try {
            return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).removeEnterpriseOID(szOID);
        } 
        catch (OcsSNMPv1.NoSuchElement nse) {
            throw new java.util.NoSuchElementException();
        }
    }
    
    public String[] listEnterpriseOIDs() {
        return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).listEnterpriseOIDs();
    }
    
    /**
     * removeAgentAddress converts its address with the same StringUtils call, so one InetAddress
     * yields the same string argument for both add and remove.
     */
    public boolean addAgentAddress(InetAddress iaAgent) {
        return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).addAgentAddress(com.qualelio.util.StringUtils.generateDotSeperatedString(iaAgent));
    }
    
    public boolean removeAgentAddress(InetAddress iaAgent) throws java.util.NoSuchElementException {
        try {
            return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).removeAgentAddress(com.qualelio.util.StringUtils.generateDotSeperatedString(iaAgent));
        } 
        catch (OcsSNMPv1.NoSuchElement nse) {
            throw new java.util.NoSuchElementException();
        }
    }
    
    public InetAddress[] listAgentAddresses() {
        String[] szAddresses = ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).listAgentAddresses();
        InetAddress[] iaAddresses = new InetAddress[szAddresses.length];
        for (int i = 0; i < iaAddresses.length; i++) {
            try {
                iaAddresses[i] = InetAddress.getByName(szAddresses[i]);
            }
            catch (java.net.UnknownHostException uhe) {
            // Unresolvable addresses are left as null entries
            }
        }
        
        return iaAddresses;
    }
    
    public boolean addGenericTrapType(Integer igrType) {
        return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).addGenericTrapType(igrType);
    }
    
    public boolean removeGenericTrapType(Integer igrType) throws java.util.NoSuchElementException {
        try {
            return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).removeGenericTrapType(igrType);
        }
        catch (OcsSNMPv1.NoSuchElement nse) {
            throw new java.util.NoSuchElementException();
        }
    }
    
    /**
     * Boxes each remote int in order. For example, [0, 6] becomes {0, 6}, and an empty remote list
     * gives an empty array, not null.
     */
    public Integer[] listGenericTrapTypes() {
        int[] types = ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).listGenericTrapTypes();
        Integer[] igrTypes = new Integer[types.length];
        for (int i = 0; i < types.length; i++) {
            igrTypes[i] = new Integer(types[i]);
        }
        
        return igrTypes;
    }
    
    public boolean addSpecificTrapType(Integer igrType) {
        return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).addSpecificTrapType(igrType);
    }
    
    public boolean removeSpecificTrapType(Integer igrType) throws java.util.NoSuchElementException {
        try {
            return ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).removeSpecificTrapType(igrType);
        }
        catch (OcsSNMPv1.NoSuchElement nse) {
            throw new java.util.NoSuchElementException();
        }
    }
    
    /**
     * Same boxing as listGenericTrapTypes, applied to the remote specific trap type list.
     */
    public Integer[] listSpecificTrapTypes() {
        int[] types = ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).listSpecificTrapTypes();
        Integer[] igrTypes = new Integer[types.length];
        for (int i = 0; i < types.length; i++) {
            igrTypes[i] = new Integer(types[i]);
        }
        
        return igrTypes;
    }
    
    /**
     * Runs only if the garbage collector finalizes this proxy, which may be late or never. After
     * it runs, anyone still holding the reference from getRemoteProfile has a destroyed remote
     * object.
     */
    public void finalize() {
        ((OcsSNMPv1.SnmpTrapProfileOperations)m_profile).destroy();
    }

    /**
     * Returns false without calling the remote profile. The other session, IP-string and
     * trap-inform methods below likewise return false or null, or do nothing.
     */
    public boolean addAgentIPAddress(java.lang.String szAgentIPAddress) throws java.lang.IllegalArgumentException {
        return false;
    }

    public boolean addTrapSession(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession) {
        return false;
    }

    public boolean addInformSession(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession cSnmpLocalAuthoritativeSession) throws java.lang.IllegalArgumentException {
        return false;
    }

    public boolean removeAgentIPAddress(java.lang.String szAgentIPAddress) throws java.util.NoSuchElementException, java.lang.IllegalArgumentException {
        return false;
    }

    public boolean removeTrapSession(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession cSnmpRemoteAuthoritativeSession) throws java.util.NoSuchElementException {
        return false;
    }

    public boolean removeInformSession(com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession cSnmpLocalAuthoritativeSession) throws java.util.NoSuchElementException {
        return false;
    }

    /**
     * Empty body: the remote enterprise OIDs are left as they are. Clearing them through this
     * proxy takes removeEnterpriseOID for each entry of listEnterpriseOIDs.
     */
    public void removeEnterpriseOIDs() {
    }

    /**
     * Returns null rather than an empty array, so callers must check for null before iterating.
     * The same holds for the other list methods below.
     */
    public java.lang.String[] listAgentsIPAddress() {
        return null;
    }

    public com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession[] listTrapSessions() {
        return null;
    }

    public com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession[] listInformSessions() {
        return null;
    }

    public boolean addTrapInform(java.lang.String szOID, java.lang.Integer igrType) throws java.lang.IllegalArgumentException {
        return false;
    }

    public boolean removeTrapInform(java.lang.String szOID, java.lang.Integer igrType) throws java.util.NoSuchElementException {
        return false;
    }

    public boolean removeTrapInform(java.lang.String szOID) throws java.util.NoSuchElementException {
        return false;
    }

    public void removeTrapsInforms() {
    }

    public java.lang.Integer[] listTrapInformTypes(java.lang.String szOID) {
        return null;
    }

    public java.lang.String[] listTrapInformOIDs() {
        return null;
    }

}
