package com.qualelio.services.protocol.snmp.mib;

import com.qualelio.util.log.SysInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * A basic MIB dictionary.
 * The format of a MIB dictionary file is:
 * <ul>
 * <li>
 * Each record consists of a name/value pair contained on a single line.
 * </li>
 * <li>
 * The name/value pair consists of key=value (no spaces).
 * </li>
 * <li>
 * A key is the symbolic name equivalent of an OBJECT-IDENTIFIER.
 * </li>
 * <li>
 * The key can either identify the OID itself or an ENUMERATION.
 * </li>
 * <li>
 * The following naming convention is used when the key identifies an ENUMERATION:
 * <br>
 *    key.n (where n is the enumeration #),
 * </li>
 * <li>
 * The value can be a dot-deliminted list of integers that make up the OID, or
 * a name (string), which itself can be either symbolic equivalent of an OBJECT-IDENTIFIER
 * or a name (string) of an enumeration
 * </li>
 * </p>
 * <p>
 * <b>Example of MIB dictionary</b>:
 * <pre>
 *		mibId=1.2.3
 *		moduleName=M&Acirc;STER-Mod-Bus-MIB
 *
 *		mgmt=iso.3.6.1.2
 *		mib-2=mgmt.1
 *		system=mib-2.1
 *		sysDescr=system.1
 *		sysObjectID=system.2
 *
 *		masterModBusMIB=private.enterprises.5754.2
 *		masterModBusMIBObjects=masterModBusMIB.1
 *		masterGateway=masterModBusMIBObjects.1
 *
 *		masterNodes=masterGateway.2
 *		masterNodeTable=masterNodes.1
 *		masterNodeEntry=masterNodeTable.1
 *		masterNodeIndex=masterNodeEntry.1
 *		masterNodeAddress=masterNodeEntry.2
 *		masterNodeTimeout=masterNodeEntry.3
 *		masterNodeType=masterNodeEntry.4
 *		masterNodeInstance=masterNodeEntry.5
 *
 *		masterNodeType.1=optotap
 *		masterNodeType.2=insynctap
 *		masterNodeType.3=blindtap
 *		masterNodeType.4=binary
 *		masterNodeType.5=remote
 *		masterNodeType.6=modem
 *		masterNodeType.7=masterlt
 *		masterNodeType.8=secondary
 *		masterNodeType.9=direct
 *		masterNodeType.10=RT11
 *		masterNodeType.11=RT12
 *		masterNodeType.12=RT14
 *		masterNodeType.13=RT15
 *		masterNodeType.14=floater
 *		masterNodeType.15=softstart
 *		masterNodeType.16=loadtap
 *		masterNodeType.17=loadcontroller
 *		masterNodeType.18=artError
 *		masterNodeType.19=jbmc
 *		masterNodeType.20=hps
 *		masterNodeType.21=audiable
 *		masterNodeType.22=AC-Ampinet
 *		masterNodeType.23=DC-ArrayVoltage
 *		masterNodeType.24=DC-BatteryVoltage
 *		masterNodeType.25=DC-Ampinet
 *		masterNodeType.26=BulletBase-1
 *		masterNodeType.27=BulletBase-2
 *		masterNodeType.28=BulletBase-3
 *		masterNodeType.29=BulletBase-4
 *		masterNodeType.30=FNDC
 *		masterNodeType.31=Sync
 *		masterNodeType.32=MatePing
 *</pre>
 * </p>
 */

public class SimpleMIBDictionary implements SnmpMIBDictionary 
{

    /**
     * Set only once every entry has passed bIsValid; while it is null the resolve methods throw
     * instead of searching.
     */
    private Hashtable	m_table = null;
    private String		m_name = null;
/****************************************************************************************************************************************************

   function:   SimpleMIBDictionary
   purpose:    Loads the dictionary from the stream and validates its entries

****************************************************************************************************************************************************/
    public SimpleMIBDictionary( String mibName, InputStream instream )
	{
		// Every failure here, including the IllegalArgumentExceptions below and I/O errors from
		// load, is rethrown as a RuntimeException holding only the message, so callers lose the
		// original type and cause.
		try
		{
			if ( null == mibName )
			{
				if (SysInfo.getLog().loggingLevel(4))
				{
					SysInfo.getLog().debug( "SimpleMIBDictionary(): mibName == null" );
				}

				throw new IllegalArgumentException( "Invalid MIB dictionary." );
			}
			else
				m_name = mibName;

			if ( null == instream )
			{
				if (SysInfo.getLog().loggingLevel(4))
				{
					SysInfo.getLog().debug( "SimpleMIBDictionary(): instream == null" );
				}

				throw new IllegalArgumentException( "Invalid MIB dictionary (" + mibName + ")." );
			}

			Properties p = new Properties();

			// Properties.load reads key=value lines and skips lines starting with # or !; the
			// stream is read to its end but not closed here.
			p.load( instream );

			// One bad entry rejects the whole file; nothing is kept from a file that fails.
			if ( !bIsValid( p ) )
			{
				if (SysInfo.getLog().loggingLevel(4))
				{
					SysInfo.getLog().debug( "SimpleMIBDictionary(): invalid MIB dictionary (" + mibName + ")." );
				}

				throw new IllegalArgumentException( "Invalid MIB dictionary (" + mibName + ")." );
			}

			m_table = p;
		}
		catch( Exception e )
		{
			throw new RuntimeException( e.getMessage() );
		}
    }

/****************************************************************************************************************************************************

   function:	getMIBDictionaryName
   purpose:		Gets the name of this MIB dictionary (for instance, "mib-2.mib")

****************************************************************************************************************************************************/
	public String getMIBDictionaryName()
	{
		return m_name;
	}

/****************************************************************************************************************************************************

   function:   resolveName
   purpose:    Resolves name to corresponding OBJECT-IDENTIFIER or ENUMERATION value

****************************************************************************************************************************************************/
	public String resolveName( String name )
	{
		if ( m_table == null )
			throw new RuntimeException( "Invalid MIB dictionary." );

		if ( name == null )
			throw new IllegalArgumentException( "Argument is null." );

		String retVal = null;
		String nameToResolve = name;

		String nameTrailer = null;
		// Only the first dot splits the name, and the tail is appended verbatim with no further
		// lookup. With mib-2=mgmt.1, "mib-2.1.5" returns "mgmt.1.1.5", which can still be partly
		// symbolic.
		int idx = name.indexOf( "." );
		if ( idx != -1 )
		{
			nameToResolve = name.substring( 0, idx );
			nameTrailer = name.substring( idx );
		}

		// Enumeration entries are not reached here: "masterNodeType.1" looks up "masterNodeType"
		// and returns "masterNodeEntry.4.1", not "optotap".
		retVal = (String) m_table.get( nameToResolve );
		
		if ( retVal != null && nameTrailer != null )
			retVal = retVal + nameTrailer;

		if( SysInfo.getLog().loggingLevel(4) && retVal == null )
		{
			SysInfo.getLog().debug("SimpleMIBDictionary.resolveName(): " + name + " not found in " + m_name);
		}

		return retVal;

	}

/****************************************************************************************************************************************************

	function:	resolveOID
	purpose:	Resolves OBJECT-IDENTIFIER value to corresponding name

****************************************************************************************************************************************************/

	public String resolveOID( String oid )
	{
		if ( m_table == null )
		{
			if( m_name != null )
			{
				throw new RuntimeException( "Invalid MIB dictionary (" + m_name + ")." );
			}
			else
				throw new RuntimeException( "Invalid MIB dictionary." );
		}

		if ( oid == null )
			throw new IllegalArgumentException( "Argument is null." );

		String retval = null;
		String szOidInstance	= "";
		boolean bFound			= false;

		// Searches for a key whose value equals oid exactly. On a miss the last arc moves onto the
		// instance suffix and the search repeats. With sysDescr=system.1, "system.1.0" first
		// misses, then "system.1" matches and "sysDescr.0" is returned.
		while( !bFound )
		{
			try
			{
				String tmpoid	= null;
				String tmpkey	= null;

				// Each round scans every entry, so the cost is entries times arcs trimmed. When
				// several keys share a value, whichever the Hashtable enumerates first wins, and
				// that order is not defined.
				Enumeration keys = m_table.keys();
				while ( !bFound && keys.hasMoreElements() )
				{
					tmpkey = (String)keys.nextElement();
					tmpoid = (String)m_table.get( tmpkey );

					if ( oid.equals( tmpoid ) )
					{
						retval = tmpkey + szOidInstance;
						bFound = true;
					}
				}
			}
			catch ( Exception e ) {}

			if( !bFound )
			{
				int iIndex = oid.lastIndexOf('.');

				// Stops when no dot is left, or only a leading one; retval then stays null.
				if( iIndex > 0 )
				{
					szOidInstance	= new String( oid.substring(iIndex, oid.length()) + szOidInstance );
					oid				= new String( oid.substring(0, iIndex) );
				}
				else
				{
					break;
				}
			}
		}

		// oid has been trimmed by now, so the log shows the shortest prefix tried rather than the
		// argument.
		if( SysInfo.getLog().loggingLevel(4) && retval == null )
		{
			SysInfo.getLog().debug("SimpleMIBDictionary.resolveName(): " + oid + " not found in " + m_name);
		}

		return retval;
	}

/****************************************************************************************************************************************************

	function:   resolveEnum
	purpose:    Resolves symbolic name of OBJECT-IDENTIFIER of an ENUMERATION value
				and the value of the ENUMERATION to return the display string of
				that enumeration (for instance, name="masterNodeType", value=30
				returns "FNDC".

				Note:
					if the name argument starts with with "1.", it is assumed to be
					a numeric OID instead of a symbolic name..

****************************************************************************************************************************************************/

	public String resolveEnum( String name, int value )
	{
		if ( m_table == null )
		{
			if( m_name != null )
			{
				throw new RuntimeException( "Invalid MIB dictionary (" + m_name + ")." );
			}
			else
				throw new RuntimeException( "Invalid MIB dictionary." );
		}

		if ( name == null )
			throw new IllegalArgumentException( "Argument is null." );

		String tname = name;

		// if name starts with "1.", it must be the oid for the symbolic name so try
		// to resolve symbolic name. Otherwise, just use the passed name

		if(name.startsWith("1."))
		{
			tname = resolveOID(name);
		}

		// With "masterNodeType" and 30 the key is "masterNodeType.30", which maps to "FNDC"; null
		// when no such entry exists.
		String key = tname + "." + (Integer.toString (value) );

		return (String) m_table.get (key);
	}

/****************************************************************************************************************************************************

	function:   resolveEnumDisplayString
	purpose:    Resolves symbolic name of OBJECT-IDENTIFIER of an ENUMERATION's display
				string to return integer value of the enumeration (for instance,
				name="masterNodeType", value="DC-BatteryVoltage" returns the enumerated
				integer value 24.

				Note:
					If the name argument starts with with "1.", it is assumed to be
					an OID instead of a symbolic name.

****************************************************************************************************************************************************/

	public int resolveEnumDisplayString( String name, String value )
	{
		if ( m_table == null )
		{
			if( m_name != null )
			{
				throw new RuntimeException( "Invalid MIB dictionary (" + m_name + ")." );
			}
			else
				throw new RuntimeException( "Invalid MIB dictionary." );
		}

		if ( name == null || value == null  )
			throw new IllegalArgumentException( "Argument is null." );

		String tname = name;

		// if name starts with "1.", it must be the oid for the symbolic name so try
		// to resolve symbolic name. Otherwise, just use the passed name

		if(name.startsWith("1."))
		{
			tname = resolveOID(name);
		}

		try
		{
			// The display string is the key suffix, so a number is found only if the dictionary
			// also holds a reverse entry such as masterNodeType.DC-BatteryVoltage=24; forward
			// entries like masterNodeType.24 are not searched.
			String key = tname + "." + value;
			// A missing key passes null to parseInt, which throws NumberFormatException, so a
			// missing entry and a non-numeric value both surface as IllegalArgumentException.
			return Integer.parseInt((String) m_table.get(key) );
		}
		catch(NumberFormatException nfe)
		{
			throw new IllegalArgumentException( nfe.getMessage() );
		}

	}

/****************************************************************************************************************************************************
function:   bIsValid
purpose:    Checks that every key and value contains only allowed characters

****************************************************************************************************************************************************/
	private boolean bIsValid( Properties cProperties )
	{
		// Returns false instead of throwing: any Exception or Error during the scan counts as
		// invalid, except NoSuchElementException, which ends the scan early and still counts as
		// valid. An empty dictionary is valid.
		try
		{
				/**
				 * Upcast properties to a hashtable.
				 */
			Hashtable cHashtable = cProperties;

				/**
				 * Iterate thru all the entries in the properties.
				 */
			for ( Enumeration cEnumeration = cHashtable.keys(); cEnumeration.hasMoreElements(); )
			{
					/**
					 * Get the key name.
					 */
				String	szKey	= ( String )cEnumeration.nextElement();
				byte[]	cbKey;

					/**
					 * Get the key name as a byte array.
					 */
				try
				{
					// Characters outside ASCII are encoded as '?', which is not in the allowed
					// set, so such keys are rejected.
					cbKey	= szKey.getBytes( "ASCII" );
				}
				catch ( UnsupportedEncodingException uee )
				{
					if (SysInfo.getLog().loggingLevel(4))
					{
						SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): szKey == " + szKey + "; uee = " + uee.getMessage() );
					}

					// The platform-default fallback can yield bytes above 0x7F; as signed Java
					// bytes they are negative and fail every range test below.
					cbKey	= szKey.getBytes();
				}

					/**
					 * Quick check to make sure array isn't zero length.
					 */
				if ( 0 == cbKey.length )
				{
					if (SysInfo.getLog().loggingLevel(4))
					{
						SysInfo.getLog().trace( "SimpleMIBDictionary.bIsValid(): cbKey.length == 0" );
					}

					return false;
				}

					/**
					 * Verify that the key is in the correct format,
					 * which is, at least, 1 to n characters where each
					 * character is one of the following:
					 * <ul>
					 * <li>0 to 9 (UNICODE)</li>
					 * <li>A to Z (UNICODE)</li>
					 * <li>a to z (UNICODE)</li>
					 * <li>_ (UNICODE)</li>
					 * <li>- (UNICODE)</li>
					 * <li>. (UNICODE)</li>
					 * <li>/ (UNICODE)</li>
					 * </ul>
					 *
					 * <p>Note that this is a very loose interpretation of
					 * an SNMP OID.</p>
					 */
				for ( int k = 0; k < cbKey.length; k ++ )
				{
						/**
						 * Check for allowed characters.
						 */
					if (	(	(	cbKey[ k ] >= 0x61 ) &&
								(	cbKey[ k ] <= 0x7A )		) ||

							(	(	cbKey[ k ] >= 0x41 ) &&
								(	cbKey[ k ] <= 0x5A )		) ||

							(	(	cbKey[ k ] >= 0x30 ) &&
								(	cbKey[ k ] <= 0x39 )		) ||

							(	cbKey[ k ] == '.' )			||
							(	cbKey[ k ] == '-' )			||
							(	cbKey[ k ] == '_' )			||
							(	cbKey[ k ] == '/' )				)
					{
							/**
							 * Continue since these are acceptable
							 * characters.
							 */
						continue;
					}
					else
					{
							/**
							 * Log a debug message (verbose).
							 */
						if (SysInfo.getLog().loggingLevel(4))
						{
							SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): szKey = " + szKey );
						}

							/**
							 * Bail out since it isn't a valid
							 * format for a key.
							 */
						return false;
					}
				}

					/**
					 * Fetch the key's value as a string.
					 */
				String cszValue	= ( String )cHashtable.get( szKey );

				// An empty value, as from "key=", invalidates the whole dictionary.
				if ( ( null == cszValue ) || ( 0 == cszValue.length() ) )
				{
					if (SysInfo.getLog().loggingLevel(4))
					{
						SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): szValue == null || szValue.length() == 0" );
					}

					return false;
				}

					/**
					 * Get the key's value as a byte array.
					 */
				byte[]	cbValue;

				try
				{
					// Values are encoded like keys, but their allowed set also admits brackets and
					// parentheses.
					cbValue	= cszValue.getBytes( "ASCII" );
				}
				catch ( UnsupportedEncodingException uee )
				{
					if (SysInfo.getLog().loggingLevel(4))
					{
						SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): szValue == " + cszValue + "; uee = " + uee.getMessage() );
					}

					cbValue	= cszValue.getBytes();
				}

					/**
					 * Quick check to make sure array isn't zero length.
					 */
				if ( 0 == cbValue.length )
				{
					if (SysInfo.getLog().loggingLevel(4))
					{
						SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): cbValue.length == 0" );
					}

					return false;
				}

					/**
					 * Verify that the key's value is in the correct
					 * format, which is, at least, 1 to n characters
					 * where each character is one of the following:
					 * <ul>
					 * <li>0 to 9 (UNICODE)</li>
					 * <li>A to Z (UNICODE)</li>
					 * <li>a to z (UNICODE)</li>
					 * <li>[ (UNICODE)</li>
					 * <li>] (UNICODE)</li>
					 * <li>( (UNICODE)</li>
					 * <li>) (UNICODE)</li>
					 * <li>_ (UNICODE)</li>
					 * <li>- (UNICODE)</li>
					 * <li>. (UNICODE)</li>
					 * <li>/ (UNICODE)</li>
					 * </ul>
					 *
					 * <p>Note that this is a very loose interpretation of
					 * an SNMP OID value.</p>
					 */
				for ( int k = 0; k < cbValue.length; k ++ )
				{
						/**
						 * Check for allowed characters.
						 */
					if (	(	(	cbValue[ k ] >= 0x61 ) &&
								(	cbValue[ k ] <= 0x7A )		) ||

							(	(	cbValue[ k ] >= 0x41 ) &&
								(	cbValue[ k ] <= 0x5A )		) ||

							(	(	cbValue[ k ] >= 0x30 ) &&
								(	cbValue[ k ] <= 0x39 )		) ||

							(	cbValue[ k ] == '[' ) ||
							(	cbValue[ k ] == ']' ) ||
							(	cbValue[ k ] == '(' ) ||
							(	cbValue[ k ] == ')' ) ||
							(	cbValue[ k ] == '.' ) ||
							(	cbValue[ k ] == '-' ) ||
							(	cbValue[ k ] == '_' ) ||
							(	cbValue[ k ] == '/' )				)
					{
							/**
							 * Continue since these are acceptable
							 * characters.
							 */
						continue;
					}
					else
					{
							/**
							 * Log a debug message (verbose).
							 */
						if (SysInfo.getLog().loggingLevel(4))
						{
							SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): szValue = " + cszValue );
						}

							/**
							 * Bail out since it isn't a valid
							 * format for a key's value.
							 */
						return false;
					}
				}
			}
		}
		catch ( NoSuchElementException nsee ) {}
		catch ( Exception e )
		{
				/**
				 * Log a debug message since something bad
				 * happened.
				 */
			if (SysInfo.getLog().loggingLevel(4))
			{
				SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): e = " + e.getMessage() );
			}

				/**
				 * Bail out since it isn't a valid
				 * format.
				 */
			return false;
		}
		catch ( Error er )
		{
				/**
				 * Log a debug message since something bad
				 * happened.
				 */
			if (SysInfo.getLog().loggingLevel(4))
			{
				SysInfo.getLog().debug( "SimpleMIBDictionary.bIsValid(): er = " + er.getMessage() );
			}

				/**
				 * Bail out since it isn't a valid
				 * format.
				 */
			return false;
		}

			/**
			 * Wow...a valid format.
			 */
		return true;
	}
}
