/*
 * Static helpers that turn symbolic MIB names into numeric OIDs through the MIB service.
 * resolveObjectName splits off everything from the first dot, resolves the head name, and appends
 * the remainder. It caches both the service and the last dictionary that resolved a name.
 * namesMatch builds on resolveObjectName to compare names.
 */
package com.qualelio.services.protocol.snmp.mib;

import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.util.Assert;

public class MibUtils
{
	/**
	 * Fetched lazily on the first resolve and replaced by mibServiceChanged.
	 */
	private static SnmpMIBService c_mibService = null;
	/**
	 * mibServiceChanged leaves this unchanged.
	 */
	private static SnmpMIBDictionary c_lastMIBDictionaryUsed = null;  //try to optimize lookups by defaulting to the last dictionary that matched a name lookup
//================================================================================================================================================
//
// Function:	MibUtils
// Purpose:			Private Constructor
//
//================================================================================================================================================
	private MibUtils()
	{
	}
//================================================================================================================================================
//
// Function:	mibServiceChanged
// Purpose:			reset the MIBService
//
//================================================================================================================================================
	public static void mibServiceChanged()
	{
		// Call this after the MIB service changes so that later lookups go to the new instance.
		c_mibService = SnmpLocalInterfaces.getMIBService();
	}
//================================================================================================================================================
//
// Function:	resolveObjectName
// Purpose:			Returns a numeric object identifier
//
//================================================================================================================================================
	public static String resolveObjectName( String objectName )
	{
		Assert.notNull(objectName, "objectName");
		String retVal = null;
		String nameToResolve = objectName;
		String nameTrailer = null;

		// Names beginning "1." are treated as already numeric and returned without any lookup.
		if(objectName.startsWith("1."))
			return objectName;


		// Example: "sysDescr.0" gives nameToResolve "sysDescr" and trailer ".0"; if a dictionary
		// maps sysDescr to 1.3.6.1.2.1.1.1, the result is 1.3.6.1.2.1.1.1.0.
		int idx = objectName.indexOf(".");
		if(idx != -1)
		{
			nameToResolve = objectName.substring(0, idx);
			nameTrailer = objectName.substring(idx);

		}


		if(c_mibService == null)
			c_mibService = SnmpLocalInterfaces.getMIBService();

		Assert.notNull(c_mibService, "c_mibService");

		// Trying the cached dictionary first skips findMIBs when consecutive names come from the
		// same MIB.
		if(c_lastMIBDictionaryUsed != null)
			retVal = c_lastMIBDictionaryUsed.resolveName( nameToResolve );

		if(retVal == null)
		{
			// The first dictionary in the service's array that resolves the name wins and becomes
			// the cached one; null or empty arrays leave retVal null.
			SnmpMIBDictionary[] dictList = c_mibService.findMIBs( nameToResolve );
			if(dictList != null)
			{
				for(int i = 0; i < dictList.length; i++)
				{
					retVal = dictList[i].resolveName( nameToResolve );
					if(retVal != null)
					{
						c_lastMIBDictionaryUsed = dictList[i];
						break;
					}
				}
			}
		}
		// A null result means the name was not resolved, so the trailer is only appended on
		// success.
		if(retVal != null && nameTrailer != null)
			retVal = retVal + nameTrailer;

		return retVal;
	}
//================================================================================================================================================
//
// Function:	namesMatch
// Purpose:			determines if two names are equivalent
//
//================================================================================================================================================
	public static boolean namesMatch(String name1, String name2)
	{

		Assert.notNull(name1, "name1");
		Assert.notNull(name2, "name2");
		boolean output = false;

		// Identical strings match without any lookup, even if they cannot be resolved.
		if(name1.equals(name2))
			output = true;
		else
		{
			String resolvedName1 = resolveObjectName(name1);
			String resolvedName2 = resolveObjectName(name2);

			// When name1 cannot be resolved, the result is false even if name2 also fails.
			if(resolvedName1 != null)
			{
				if(resolvedName1.equals(resolvedName2))
					output = true;
			}
		}

		return output;
	}

}
