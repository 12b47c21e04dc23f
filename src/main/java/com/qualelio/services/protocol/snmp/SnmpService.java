package com.qualelio.services.protocol.snmp;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.NoSuchElementException;

public interface SnmpService {

    /**
     * Inspection orders come in four forms: agent address as an InetAddress or as text, and order
     * limits as separate values or as an SnmpOrderInfo. Results go to cCustomer, tagged with
     * iSequenceNum.
     */
    void placeInspectionOrder(InetAddress cAgentAddress, int iAgentPort, int iTimeout, int iRetries, long lCacheThreshold, byte cbFlags, String szContextName, 
                              String[] szOids, SnmpCustomer cCustomer, int iSequenceNum);

    /**
     * The text form accepts an IP address or a DNS name.
     */
    void placeInspectionOrder(String szAgentAddress, int iAgentPort, int iTimeout, int iRetries, long lCacheThreshold, byte cbFlags, String szContextName,
                              String[] szOids, SnmpCustomer cCustomer, int iSequenceNum);

    /**
     * Passing an SnmpOrderInfo means the timeout was already checked to be greater than 0 when the
     * SnmpOrderInfo was constructed.
     */
    void placeInspectionOrder(InetAddress cAgentAddress, int iAgentPort, SnmpOrderInfo cOrderInfo, byte cbFlags, String szContextName, String[] szOids, 
                              SnmpCustomer cCustomer, int iSequenceNum);

    void placeInspectionOrder(String szAgentAddress, int iAgentPort, SnmpOrderInfo cOrderInfo, byte cbFlags, String szContextName, String[] szOids, 
                              SnmpCustomer cCustomer, int iSequenceNum);

    /**
     * Session-based orders return an int and declare IllegalArgumentException, unlike the
     * address-based forms, which return nothing.
     */
    int placeGetOrder(SnmpAuthoritativeSession cSession, SnmpOrderInfo cOrderInfo, boolean bNonRepeat, String[] szOids, SnmpCustomer cCustomer, int iSequenceNum) throws IllegalArgumentException;

    int placeGetNextOrder(SnmpAuthoritativeSession cSession, SnmpOrderInfo cOrderInfo, boolean bNonRepeat, String[] szOids, SnmpCustomer cCustomer, int iSequenceNum) throws IllegalArgumentException;

    /**
     * In SNMP GetBulk, iMaxRepetitions applies only to szRepeatOids; each of szNonRepeatOids is
     * fetched once.
     */
    int placeGetBulkOrder(SnmpAuthoritativeSession cSession, SnmpOrderInfo cOrderInfo, String[] szNonRepeatOids, String[] szRepeatOids, int iMaxRepetitions, SnmpCustomer cCustomer, int iSequenceNum) throws IllegalArgumentException;

    /**
     * Values are passed as three parallel arrays, szOids, bValues and oValues, with one entry per
     * variable at the same index.
     */
    void placeModificationOrder(InetAddress cAgentAddress, int iAgentPort, int iTimeout, int iRetries, String szContextName, boolean bCommit, 
                                String[] szOids, byte[] bValues, Object[] oValues, SnmpCustomer cCustomer, int iSequenceNum );

    void placeModificationOrder(String szAgentAddress, int iAgentPort, int iTimeout, int iRetries, String szContextName, boolean bCommit, 
                                String[] szOids, byte[] bValues, Object[] oValues, SnmpCustomer cCustomer, int iSequenceNum );

    void placeModificationOrder(InetAddress cAgentAddress, int iAgentPort, SnmpOrderInfo cOrderInfo, String szContextName, boolean bCommit, 
                                String[] szOids, byte[] bValues, Object[] oValues, SnmpCustomer cCustomer, int iSequenceNum );

    void placeModificationOrder(String szAgentAddress, int iAgentPort, SnmpOrderInfo cOrderInfo, String szContextName, boolean bCommit, 
                                String[] szOids, byte[] bValues, Object[] oValues, SnmpCustomer cCustomer, int iSequenceNum );

    /**
     * Uses the same parallel-array rule as the modification orders.
     */
    int placeSetOrder(SnmpAuthoritativeSession cSession, SnmpOrderInfo cOrderInfo, boolean bCommit, String[] szOids, byte[] bValues, Object[] oValues, SnmpCustomer cCustomer, int iSequenceNum) throws IllegalArgumentException;

    /**
      * create and send an SNMP Inform PDU<br>
      * @param szTrapOid  the TRAPOID to send (<code>1.3.6.1.6.3.1.1.4.1.0</code> already inserted)
      * @throws IllegalArgumentException  if szTrapOid is null or empty<br>
      * @throws IllegalArgumentException  if iTrapType is not 0, 2, or 3<br>
      * @throws IllegalArgumentException  if a specific trap is declared without provision of a trap OID<br>
      * @throws IllegalArgumentException  if szOids, bValues, and oValues are not all the same length, or all null<br>
      * @throws IllegalArgumentException  one or more of the strings in szOids are not valid objectid text strings<br>
      * @throws IllegalArgumentException  if the type of a variable does not match the type supplied in its table entry<br>
      */
    int placeInformOrder( SnmpAuthoritativeSession cSession, SnmpOrderInfo cOrderInfo, String szTrapOid, int iTrapType, String[] szOids, byte[] bValues, Object[] oValues, SnmpCustomer cCustomer, int iSequenceNum ) throws IllegalArgumentException;

    /**
      * create and send an SNMP V2/3 Trap PDU<br>
      * @param szTrapOid  the TRAPOID to send (<code>1.3.6.1.6.3.1.1.4.1.0</code> already inserted)
      * @throws IllegalArgumentException  if szTrapOid is null or empty<br>
      * @throws IllegalArgumentException  if iTrapType is not 0, 2, or 3<br>
      * @throws IllegalArgumentException  if a specific trap is declared without provision of a trap OID<br>
      * @throws IllegalArgumentException  if szOids, bValues, and oValues are not all the same length, or all null<br>
      * @throws IllegalArgumentException  one or more of the strings in szOids are not valid objectid text strings<br>
      * @throws IllegalArgumentException  if the type of a variable does not match the type supplied in its table entry<br>
      */
    boolean placeTrapOrder( SnmpAuthoritativeSession cSession, String szTrapOid, int iTrapType, String[] szOids, byte[] bValues, Object[] oValues ) throws IllegalArgumentException;

    /**
     * Takes the same parallel arrays as the other value-carrying orders but declares no
     * IllegalArgumentException.
     */
    int placeReportOrder(SnmpAuthoritativeSession cSession, SnmpOrderInfo cOrderInfo, String[] szOids, byte[] bValues, Object[] oValues, SnmpCustomer cCustomer, int iSequenceNum);

    boolean addTrapListenerProfile(SnmpTrapListener cListener, SnmpTrapProfile cProfile) throws SocketException;

    /**
     * The remove and list calls declare NoSuchElementException for lookups that find nothing.
     */
    boolean removeTrapListenerProfile(SnmpTrapListener cListener, SnmpTrapProfile cProfile) throws NoSuchElementException;

    SnmpTrapProfile[] listTrapListenerProfiles(SnmpTrapListener cListener) throws NoSuchElementException;

    void removeTrapListener(SnmpTrapListener cListener) throws NoSuchElementException;

    /**
     * Manager through which security models are registered and removed by ID.
     */
    SnmpSecurityManager getSecurityManager();

    void stop();

}
