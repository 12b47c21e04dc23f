package com.qualelio.services.protocol.snmp.mib;

/**
 * Lookups between symbolic names, OIDs and enumeration labels within one loaded MIB. In
 * SimpleMIBDictionary, resolveName, resolveOID and resolveEnum return null when nothing matches,
 * and every method throws on a null argument.
 */
public interface SnmpMIBDictionary
{
	/**
	 * Gets the name of this MIB dictionary (for
	 * instance, "mib-2.mib").
	 */
	public String getMIBDictionaryName();

	/**
	 * Gets corresponding OID of passed symbolic name (for instance,
	 * name="system.sysDescr.1" would return a string 
	 * representation of the OBJECT-IDENTIFIER value).
	 */
	public String resolveName( String name );

	/**
	 * Gets corresponding symbolic name for passed OID (for instance,
	 * for instance, name="1.3.6.1.2.1.1.1.1" would return
	 * "system.sysDescr.1")
	 */
	public String resolveOID( String name );

	/**
	 * Gets corresponding display string value for passed symbolic name
	 * of OBJECT-IDENTIFIER of an ENUMERATION value and the value of
	 * the ENUMERATION (for instance, name="masterNodeType", value=30
	 * returns "FNDC".
	 */
	public String resolveEnum( String name, int value );

	/**
	 * Gets integer value of the enumeration from symbolic name
	 * of OBJECT-IDENTIFIER and display string value (for
	 * instance, name="masterNodeType", value="DC-BatteryVoltage"
	 * returns the enumerated integer value 24.
	 */
	public int resolveEnumDisplayString( String name, String value );

}
