/*
 * Contract for loading named MIB dictionaries from streams, unloading them, listing them, and
 * looking them up; MibUtils resolves names through findMIBs.
 */
package com.qualelio.services.protocol.snmp.mib;

import java.io.InputStream;

/**
 * A service for loading/unloading of basic MIB files.
 */
 
public interface SnmpMIBService
{
	public	void loadMIB( String mibName, InputStream instream ) throws Exception;
	public  void unloadMIB( String mibName ) throws IllegalArgumentException;
	public  SnmpMIBDictionary getMIBDictionary( String mibName );
    public  String[] listAvailableMIBs();
	public  SnmpMIBDictionary[] findMIBs( String mibName );
}
