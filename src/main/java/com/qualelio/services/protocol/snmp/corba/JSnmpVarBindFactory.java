/*
 * Converts a CORBA SnmpVarBind, whose value is a union discriminated by the ASN.1 type tag, into
 * the local SnmpVarBind. The name and tag are copied unchanged, and the union branch read for the
 * value is chosen by the tag. The class only has static members; its private constructor prevents
 * instances.
 */
package com.qualelio.services.protocol.snmp.corba;

import com.qualelio.services.protocol.snmp.SnmpVarBind;

import java.math.BigInteger;

class JSnmpVarBindFactory
{
	private static final String VCS_REV = "$Revision: 7 $";

	private JSnmpVarBindFactory()
	{
	}

	/**
	 * Each case reads only the union accessor that belongs to its tag, as the CORBA Java mapping
	 * requires; e.g. tag 6 reads oid(), and tag 64 reads ipaddress().
	 */
	public static final SnmpVarBind createSnmpVarBind( OcsSNMPv1.SnmpVarBind vb )
	{
		// the discriminator is the ASN.1 type tag of the value
		switch ( vb.value.discriminator() )
		{
			case 2: // INTEGER
				// INTEGER values are carried as BigInteger, while Counter, Gauge and TimeTicks
				// below are boxed as Integer.
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        new BigInteger( vb.value.integer() ) );
			case 4: // OCTET STRING
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        vb.value.octstr() );
			case 5: // NULL
				// NULL has no payload, so the value is null.
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        null );
			case 6: // OBJECT IDENTIFIER
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        vb.value.oid() );
			case 64: // IpAddress
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        vb.value.ipaddress() );
			case 65: // Counter
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        new Integer( vb.value.counter() ) );
			case 66: // Gauge
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        new Integer( vb.value.gauge() ) );
			case 67: // TimeTicks
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        new Integer( vb.value.timeticks() ) );
			case 68: // Opaque
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        vb.value.opaq() );
			// Unrecognised tags keep their tag number but carry a null value, the same as NULL.
			default:
				return new SnmpVarBind( vb.name,
				                        vb.value.discriminator(),
				                        null );
		}
	}
}
