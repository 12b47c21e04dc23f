package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.util.StringUtils;

import java.net.InetAddress;

/**
 * A data structure containing a representation of a trap/notification.
 */

public class SnmpTrapEvent implements java.io.Serializable
{
    /** The type of trap event. */
	private byte m_bType;

     /** The port number that we received the trap event on. */
	private int  m_iPort;

     /** The Enterprise OID that generated this trap event. */
	private String m_szEnterpriseOID;

     /** The generic trap type for this trap event. */
	private Integer m_igrGenericType;

     /** The specific trap type for this trap event. */
	private Integer m_igrSpecificType;

     /** The time stamp as reported in the trap packet itself. */
	private Integer m_igrTimeStamp;

     /** The varbind stuff included in this trap. */
	private java.util.Vector m_cVarBindsVector;

     /** The IP address (as an array of bytes) of the agent that sent
         this trap. */
	private byte[] m_cbOriginatingAgentsIPAddress;

     /**
      * This is the running authoritative SNMP session of the last
      * agent to send you this trap.  It will be set to null if there
      * is no (quick) way to determine if the host address of the
      * agent is not available or is associated with multiple
      * devices.
      */
	private SnmpAuthoritativeSession m_cSnmpAuthoritativeSession;

     /** Creates a SnmpTrapEvent from a SnmpRequestResponsePdu object
         and some peripheral other information necessary for
         construction. */
	SnmpTrapEvent(SnmpRequestResponsePdu cSnmpRequestResponsePdu,
				  int iPort, byte[] cbAgentsInetAddress, SnmpAuthoritativeSession cSnmpAuthoritativeSession)
		throws SnmpUnsupportedTypeException
	{
		m_bType = cSnmpRequestResponsePdu.getType();
		// Only these three PDU type tags are accepted; any other PDU is rejected before any field
		// is set.
		if (m_bType != (byte)0xA4 && m_bType != (byte)0xA7 && m_bType != (byte)0xA6)
			throw new SnmpUnsupportedTypeException();
		
		int iNumVarbinds = cSnmpRequestResponsePdu.getNumberOfVarBinds();
		// The first two varbinds are consumed as the timestamp and the trap OID, so a PDU with
		// fewer than two cannot be a notification.
		if (iNumVarbinds < 2)
			throw new SnmpUnsupportedTypeException();

		m_iPort = iPort;

		m_cbOriginatingAgentsIPAddress = cbAgentsInetAddress;

		m_cSnmpAuthoritativeSession = cSnmpAuthoritativeSession;

		String szNameGlob =
			cSnmpRequestResponsePdu.getVarBind(0).getName();
		// The first varbind must be sysUpTime.0 under exactly this OID string; no other order is
		// accepted.
		if (szNameGlob.compareTo("1.3.6.1.2.1.1.3.0") != 0)
			throw new SnmpUnsupportedTypeException();
		byte cbType =
			cSnmpRequestResponsePdu.getVarBind(0).getType();
		// Only a varbind typed 'C' is accepted, because its value is cast to Long on the next
		// line.
		if (cbType != 'C')
			throw new SnmpUnsupportedTypeException();
		Long lTimeStamp = (Long)
			cSnmpRequestResponsePdu.getVarBind(0).getValue();
		// intValue() keeps the low 32 bits, so ticks above Integer.MAX_VALUE come out negative:
		// 3000000000 becomes -1294967296.
		m_igrTimeStamp = new Integer(lTimeStamp.intValue());

		szNameGlob =
			cSnmpRequestResponsePdu.getVarBind(1).getName();
		// The second varbind must be snmpTrapOID.0, whose value names the notification.
		if (szNameGlob.compareTo("1.3.6.1.6.3.1.1.4.1.0") != 0)
			throw new SnmpUnsupportedTypeException();
		cbType =
			cSnmpRequestResponsePdu.getVarBind(1).getType();
		// Only an OID-typed varbind is accepted, because its value is cast to String below.
		if (cbType != '\006')
			throw new SnmpUnsupportedTypeException();
		String szOID = (String)
			cSnmpRequestResponsePdu.getVarBind(1).getValue();
		String szTrapGenericOID = "1.3.6.1.6.3.1.1.5.";
		// Standard traps under this prefix map suffix N to generic type N - 1: "...1.1.5.1" gives
		// 0 and "...1.1.5.6" gives 5. The specific type is then 0. A non-numeric suffix throws
		// NumberFormatException, which this constructor does not catch.
		if (szOID.startsWith(szTrapGenericOID)) {
			String szGenericType =
				szOID.substring(szTrapGenericOID.length());
			m_igrGenericType = new Integer(szGenericType);
			m_igrGenericType =
				new Integer(m_igrGenericType.intValue() - 1);
			m_igrSpecificType = new Integer("0");
			m_szEnterpriseOID = "1.3.6.1.6.3.1.1.5";
		} else {
			// Everything else is enterprise-specific (generic 6). "1.3.6.1.4.1.9.0.5" ends in
			// ".0.N", giving enterprise "1.3.6.1.4.1.9" and specific 5. "1.3.6.1.4.1.9.7" gives
			// the same enterprise and specific 7.
			m_igrGenericType = new Integer("6");
			int iEndOID = szOID.lastIndexOf(".0.");
			if (iEndOID > 0 &&
				(iEndOID + 2) == szOID.lastIndexOf("."))
				m_igrSpecificType =
					new Integer(szOID.substring(iEndOID + 3));
			else {
				iEndOID = szOID.lastIndexOf(".");
				m_igrSpecificType =
					new Integer(szOID.substring(iEndOID + 1));
			}
			// With no '.' in the OID, iEndOID is -1 and this substring throws
			// StringIndexOutOfBoundsException.
			m_szEnterpriseOID = szOID.substring(0, iEndOID);
		}

		m_cVarBindsVector = new java.util.Vector();
		// Only varbinds from index 2 on are kept, so index 0 of this vector is the third varbind
		// of the PDU.
		for (int i = 2; i < iNumVarbinds;  i++) {
			m_cVarBindsVector.addElement(cSnmpRequestResponsePdu.
										 getVarBind(i));
		}
	}

     /** Creates a SnmpTrapEvent from a minimal amount of other
         information. */
	public SnmpTrapEvent(InetAddress cAgentInetAddress,
						 int iPort,
						 String szEnterpriseOID,
						 Integer igrGenericType,
						 Integer igrSpecificType,
						 Integer igrTimeStamp,
						 java.util.Vector cVarBindsVector)
	{
		// Nothing is validated here. The type is always set to the first of the accepted PDU tags.
		m_cbOriginatingAgentsIPAddress = cAgentInetAddress.getAddress();
		m_iPort = iPort;
		m_szEnterpriseOID = szEnterpriseOID;
		m_igrGenericType = igrGenericType;
		m_igrSpecificType = igrSpecificType;
		m_igrTimeStamp = igrTimeStamp;
		m_cVarBindsVector = cVarBindsVector;
		m_bType = (byte)0xA4;
		try {
			byte[] bEmpty = new byte[0];
			CSMSecurityInfo cSecurityInfo = new CSMSecurityInfo(bEmpty, bEmpty);
			m_cSnmpAuthoritativeSession =
				new SnmpRemoteAuthoritativeSession(StringUtils.generateDotSeperatedString(m_cbOriginatingAgentsIPAddress),
												   m_iPort, 0, cSecurityInfo);
		} catch (java.net.UnknownHostException uhe) {
			m_cSnmpAuthoritativeSession = null;
		} catch (IllegalArgumentException iae) {
			m_cSnmpAuthoritativeSession = null;
		} catch (SnmpSecurityException sse) {
			m_cSnmpAuthoritativeSession = null;
		}
	}

     /** Returns the PDU type of this trap. */
	public byte getType()
	{
		return m_bType;
	}

	
     /** Returns the port that the trap was sent to this device on. */
	public int getPort()
	{
		return m_iPort;
	}

     /** This method returns value of the enterprise OID that generated this trap. */
	public String getEnterpriseOID()
	{
		return m_szEnterpriseOID;
	}

     /**
      * Returns the InetAddress of the device that was the origin of
      * this trap.
      */
	public java.net.InetAddress getAgentAddress()
	{
		try {
			// This resolves the stored dotted address. UnknownHostException is swallowed and null
			// is returned.
			return java.net.InetAddress.getByName(
				StringUtils.generateDotSeperatedString(m_cbOriginatingAgentsIPAddress));
		} catch (java.net.UnknownHostException e) {
		}
		return null;
	}

     /**
      * Returns the IP address of the device that reported this
      * trap.
      */
	public String getAgentIPAddress()
	{
		return StringUtils.generateDotSeperatedString(
			m_cbOriginatingAgentsIPAddress);
	}

     /**
      * Returns the IP address of the sender of the trap.  It may be
      * different if going through certain proxies.  If this cannot
      * be obtained, it returns 0.0.0.0.
      */
	public String getSendersIPAddress()
	{
		if (m_cSnmpAuthoritativeSession == null)
			return new String("0.0.0.0");
		return m_cSnmpAuthoritativeSession.getAgentHostIPAddress();
	}

     /**
      * Returns the 'SnmpAuthoritativeSession' of the device that sent
      * this trap.  It is better to use this session than to
      * reconstruct it.  It will be set to null if there is no way to
      * determine if the host address of the agent is not available or
      * is associated with multiple devices.
      */
	public SnmpAuthoritativeSession getSession()
	{
		return m_cSnmpAuthoritativeSession;
	}

     /** Returns true if this a generic type of trap. */
	public boolean isGeneric()
	{
		// True only from 0 up to, but not including, TRAP_ENTERPRISE_SPECIFIC.
		return m_igrGenericType.intValue() <
			SnmpConstants.TRAP_ENTERPRISE_SPECIFIC.intValue() &&
			m_igrGenericType.intValue() >= 0;
	}

     /** Returns the generic trap type of this trap. */
     public Integer getGenericTrapType()
     {
          return m_igrGenericType;
     }

     /** Returns the specific trap type of this trap. */
	public Integer getSpecificTrapType()
	{
		return m_igrSpecificType;
	}

     /**
      * Returns the trap number.  If the trap is 'generic' then it is
      * that type.  But if the trap is 'enterprise-specific' (as it is
      * for most traps) then the generic trap type is
      * 'enterpriseSpecific' (6) and it returns the
      * 'snmpTrapOID.0.specificTrap' OID leaf instead.
      */
	public Integer getTrapType()
	{
		// This tests against the literal 6, the generic type set for enterprise-specific traps in
		// the PDU constructor.
		if (m_igrGenericType.intValue() == 6)
			return m_igrSpecificType;
		else
			return m_igrGenericType;
	}

     /**
      * Returns the time stamp reported in the trap event packet
      * itself.  This is a "sysUpTime"-style TimeTicks interval
      * between the last device reboot and the reporting of this event
      * in hundreths of a second.
      */
	public Integer getTimeStamp()
	{
		return m_igrTimeStamp;
	}

     /** Returns the number of varbind variables included with the trap event. */
	public int getNumberOfVarBinds()
	{
		return m_cVarBindsVector.size();
	}

     /** Returns a 'SnmpVarBind' for one of the variables reported by the trap event. */
	public SnmpVarBind getVarBind(int index)
	{
		// An index outside 0 to getNumberOfVarBinds() - 1 throws ArrayIndexOutOfBoundsException.
		return (SnmpVarBind)m_cVarBindsVector.elementAt(index);
	}
}
