/*
 * Reads the jsnmp.* system properties once, when the class is first loaded, into static fields
 * that hold the SNMP service's tuning values. Setters check most of these values and let code
 * change them later. Each numeric property is parsed and compared with its paired MINIMUM
 * constant. A value that fails is reported and skipped, so the built-in default stays; boolean
 * properties count as set only when present and equal to "true". The socket buffer size is also
 * tried on a temporary DatagramSocket. Setting jsnmp.properties prints the option list and ends
 * the VM before any other property is applied.
 */
package com.qualelio.services.protocol.snmp;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.qualelio.util.BrowserHelper;

import java.lang.reflect.Method;
import java.net.DatagramSocket;

import netscape.security.PrivilegeManager;

/*
 * The SnmpServiceConfiguration class is meant to allow external configuration
 * of the SnmpService.
 */
public class SnmpServiceConfiguration {
	/**
	 * Per-request clerk limit, with no setter: only jsnmp.maxClerks at class load can change it,
	 * and the package-private static getMaxClerks reads it.
	 */
	private static int 
		c_maxClerks = 25,
		c_maxClerksMINIMUM = 1;

	/**
	 * Zero means no buffer size has been configured. The property path still rejects "0" because 0
	 * < 512, while setSocketBufferSize accepts zero on purpose.
	 */
	static int
		c_socketBufferSize = 0,
		c_socketBufferSizeMINIMUM = 512,
		c_clerkThreadPool = 10;
	/**
	 * With a minimum of 0, a pool of zero threads passes every check in this class.
	 */
	private static int
		c_clerkThreadPoolMINIMUM = 0;
	static int
		c_bufferDelay = 20; // in msecs
	private static int
		c_bufferDelayMINIMUM = 0;
	static int
		c_cachePrunePeriod = 30;
	private static int
		c_cachePrunePeriodMINIMUM = 0;
	static int
		c_cacheExpireFloor = 60;
	private static int
		c_cacheExpireFloorMINIMUM = 0;	
	static int
		c_cacheExpireFactor = 2;
	/**
	 * Minimum 1, so the factor can never be zero here; "0" from the property or the setter is
	 * refused.
	 */
	private static int
		c_cacheExpireFactorMINIMUM = 1;
	static int
		c_trapQueueCapacity = 1000;
	/**
	 * Capacity and expansion minima are checked separately; nothing here relates one to the other.
	 */
	private static int
		c_trapQueueCapacityMINIMUM = 100;
	static int
		c_trapQueueExpansion = 500;
	private static int
		c_trapQueueExpansionMINIMUM = 10;

	/**
	 * These flags stay false unless their property is set. Only retrieveTimeStamps and
	 * retryPackedTimeouts have setters; the other four are fixed once class loading ends.
	 */
	static boolean 
		c_cacheDisable = false,
		c_ignoreV1V2PduSizeLimit = false,
		c_forceGC = false,
		c_dumpPackets = false,
		c_retrieveTimeStamps = false,
		c_retryPackedTimeouts = false;
	
	/**
	 * Runs once, at class initialization, so properties set after this class is loaded reach these
	 * fields only through the setters.
	 */
	static
	{
		// 1 = Netscape, 2 = Internet Explorer
		if (BrowserHelper.getBrowser() == 1)
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		else if (BrowserHelper.getBrowser() == 2)
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
		// Each property is read once here, after the privilege request above, and only non-null
		// values are acted on below; an unset property leaves its default untouched.
		String 
			properties = System.getProperty("jsnmp.properties"),
			maxClerks = System.getProperty("jsnmp.maxClerks"),
			socketBufferSize = System.getProperty("jsnmp.socketBufferSize"),
			clerkThreadPool = System.getProperty("jsnmp.clerkThreadPool"),
			bufferDelay = System.getProperty("jsnmp.bufferDelay"),
			cachePrunePeriod = System.getProperty("jsnmp.cachePrunePeriod"),
			cacheExpireFloor = System.getProperty("jsnmp.cacheExpireFloor"),
			cacheExpireFactor = System.getProperty("jsnmp.cacheExpireFactor"),
			cacheDisable = System.getProperty("jsnmp.cacheDisable"),
			trapQueueCapacity = System.getProperty("jsnmp.trapQueueCapacity"),
			trapQueueExpansion = System.getProperty("jsnmp.trapQueueExpansion"),
			ignoreV1V2PduSizeLimit = System.getProperty("jsnmp.ignoreV1V2PduSizeLimit"),
			forceGC = System.getProperty("jsnmp.forceGC"),
			dumpPackets = System.getProperty("jsnmp.dumpPackets"),
			retrieveTimeStamps = System.getProperty("jsnmp.retrieveTimeStamps"),
			retryPackedTimeouts = System.getProperty("jsnmp.retryPackedTimeouts");
		// Presence alone triggers the listing, whatever the value, even an empty string. The
		// process then exits with status 1, so no service starts in this mode.
		if (properties != null)
		{
			System.out.println("\nThe following system properties are available to configure the jSNMP Service:");
			System.out.println(" maxClerks=<int>\n\tthe maximum number of clerks (request OIDs per non-atomic request pdu);\n\tdefault=25"); 
			System.out.println(" socketBufferSize=<int>\n\tthe socket send and receive buffer sizes;\n\tdefault=dependent on Java VM");
			System.out.println(" clerkThreadPool=<int>\n\tthe number of threads available for order delivery;\n\tdefault=10"); 
			System.out.println(" bufferDelay=<int>\n\tthe amount of time in milliseconds the Shipper delays to accomplish\n\tPDU packing;\n\tdefault=20"); 
			System.out.println(" cachePrunePeriod=<int>\n\tthe period of the cache cleanup thread in seconds;\n\tdefault=30");
			System.out.println(" cacheExpireFactor=<int>\n\ta variable factor used during cache cleanup;\n\tlarger values => larger caches;\n\tdefault=2");
			System.out.println(" cacheExpireFloor=<int>\n\tthe minimum lifetime of a cacheable object in seconds;\n\tdefault=60");
			System.out.println(" trapQueueCapacity=<int>\n\tthe initial size of the system trap queue;\n\tdefault=1000");
			System.out.println(" trapQueueExpansion=<int>\n\tthe expansion size of the system trap queue;\n\tdefault=500");
			System.out.println(" ignoreV1V2PduSizeLimit=<boolean>\n\tignore the 484 byte pdu size limit when sending SNMPv1 and SNMPv2\n\tpackets; set the pdu size limit to the socket send/receive buffer size\n\t(see \"socketBufferSize\");\n\tdefault=false");		
			System.out.println(" forceGC=<boolean>\n\tforce garbage collection at the end of every cache cleanup;\n\tdefault=false");
			System.out.println(" dumpPackets=<boolean>\n\tdump incoming and outgoing packets; the system property \"outback.trace\"\n\tmust also be set to \"trace\";\n\tdefault=false");
			System.out.println(" retrieveTimeStamps=<boolean>\n\tadd a sysUpTime request to every get/get-next request and return\n\ttime stamps in returned varbind;\n\tdefault=false");
			System.out.println(" retryPackedTimeouts=<boolean>\n\tif a packed PDU times out, break it up into multiple unpacked\n\t(single varbind) PDUs and retry with those;\n\tdefault=false");
			System.exit(1);
		}
		// Each numeric block below follows this pattern: parse, compare with the minimum, then
		// store and echo the value or print why it was skipped.
		if (maxClerks != null) 
		{
			try 
			{
				// Integer.parseInt throws NumberFormatException for input such as "25x", " 25" or
				// "", which the catch below reports; the default stays.
				int i_maxClerks = Integer.parseInt(maxClerks);
				// Example: "0" gives 0 < 1, so the value is skipped and the message reads "must be
				// greater than 0"; "40" is stored.
				if (i_maxClerks < c_maxClerksMINIMUM)
				{
					System.out.println("Ignoring invalid argument to jsnmp.maxClerks (must be greater than " +
						(c_maxClerksMINIMUM - 1) + ").");
				}
				else
				{
					c_maxClerks = i_maxClerks;
					System.out.println("Maximum number of clerks configured to " + c_maxClerks + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.maxClerks (must be greater than " +
					(c_maxClerksMINIMUM - 1) + ")... using default: " + c_maxClerks + ".");
			}
		}
		if (socketBufferSize != null)
		{
			try
			{
				int i_socketBufferSize = Integer.parseInt(socketBufferSize);
				// Example: "256" is under 512 and is rejected without probing; "8192" goes on to
				// the socket probe, and only a successful probe stores it.
				if (i_socketBufferSize < c_socketBufferSizeMINIMUM)
					System.out.println("Ignoring invalid argument to jsnmp.socketBufferSize (must be greater than " +
					   (c_socketBufferSizeMINIMUM - 1) + ").");
				else if (!bCheckSocketReceiveBufferSize(i_socketBufferSize))
				{
					// Reached when the probe socket refused the size or could not be opened; the
					// field keeps 0.
					System.out.println("Unable to set jsnmp.socketBufferSize (underlying VM may not support " +
						"changing socket buffer size).");
				}
				else
				{
					c_socketBufferSize = i_socketBufferSize;
					System.out.println("Socket buffer size configured to " + c_socketBufferSize + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.socketBufferSize (must be greater than " +
					(c_socketBufferSizeMINIMUM - 1) + ").");
			}
		}
		if (clerkThreadPool != null)
		{
			try
			{
				int i_clerkThreadPool = Integer.parseInt(clerkThreadPool);
				// Example: "0" passes because the minimum is 0, while "-1" is reported and the
				// default of 10 stays.
				if (i_clerkThreadPool < c_clerkThreadPoolMINIMUM)
					System.out.println("Ignoring invalid argument to jsnmp.clerkThreadPool (must be greater than " +
						(c_clerkThreadPoolMINIMUM - 1) + ")... using default: " + c_clerkThreadPool + ".");
				else
				{
					c_clerkThreadPool = i_clerkThreadPool;
					System.out.println("Clerk thread pool configured to " + c_clerkThreadPool + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.clerkThreadPool (must be greater than " +
					(c_clerkThreadPoolMINIMUM- 1) + ")... using default: " + c_clerkThreadPool + ".");
			}
		}
		if (bufferDelay != null)
		{
			try
			{
				int i_bufferDelay = Integer.parseInt(bufferDelay);				
				// Zero is allowed here, so "0" stores a delay of 0 milliseconds.
				if (i_bufferDelay < c_bufferDelayMINIMUM)
				{
					System.out.println("Ignoring invalid argument to jsnmp.bufferDelay (must be greater than " +
						(c_bufferDelayMINIMUM - 1) + ")... using default: " + c_bufferDelay + ".");
				}
				else
				{
					c_bufferDelay = i_bufferDelay;
					System.out.println("Buffer delay configured to " + c_bufferDelay + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.bufferDelay (must be greater than " +
					(c_bufferDelayMINIMUM - 1) + ")... using default: " + c_bufferDelay + ".");
			}
		}
		if (cachePrunePeriod != null)
		{
			try
			{
				int i_cachePrunePeriod = Integer.parseInt(cachePrunePeriod);
				// Example: "0" passes the minimum of 0 and is stored; "-5" is reported.
				if (i_cachePrunePeriod < c_cachePrunePeriodMINIMUM)
				{
					System.out.println("Ignoring invalid argument to jsnmp.cachePrunePeriod (must be greater than " +
						(c_cachePrunePeriodMINIMUM - 1) + ")... using default: " + c_cachePrunePeriod + ".");
				}
				else
				{
					c_cachePrunePeriod = i_cachePrunePeriod;
					System.out.println("Cache prune period set to " + c_cachePrunePeriod + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.cachePrunePeriod (must be greater than " +
					(c_cachePrunePeriodMINIMUM - 1) + ")... using default: " + c_cachePrunePeriod + ".");
			}
		}
		// Factor and floor are parsed independently; their order here does not matter because
		// neither check reads the other.
		if (cacheExpireFactor != null)
		{
			try
			{
				int i_cacheExpireFactor = Integer.parseInt(cacheExpireFactor);
				if (i_cacheExpireFactor < c_cacheExpireFactorMINIMUM)
				{
					System.out.println("Ignoring invalid argument to jsnmp.cacheExpireFactor (must be greater " +
						"than " + (c_cacheExpireFactorMINIMUM - 1) + ")... using default: " + c_cacheExpireFactor + ".");
				}
				else
				{
					c_cacheExpireFactor = i_cacheExpireFactor;
					System.out.println("Cache expire factor set to " + c_cacheExpireFactor + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.cacheExpireFactor (must be greater than " +
					(c_cacheExpireFactorMINIMUM - 1) + ")... using default: " + c_cacheExpireFactor + ".");
			}
		}
		if (cacheExpireFloor != null)
		{
			try
			{
				int i_cacheExpireFloor = Integer.parseInt(cacheExpireFloor);
				// Example: "30" passes the minimum of 0 and replaces the default of 60.
				if (i_cacheExpireFloor < c_cacheExpireFloorMINIMUM)
				{
					System.out.println("Ignoring invalid argument to jsnmp.cacheExpireFloor (must be greater " +
						"than " + (c_cacheExpireFloorMINIMUM - 1) + ")... using default: " + c_cacheExpireFloor + ".");
				}
				else
				{
					c_cacheExpireFloor = i_cacheExpireFloor;
					System.out.println("Cache expire floor set to " + c_cacheExpireFloor + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.cacheExpireFloor (must be greater than " +
					(c_cacheExpireFloorMINIMUM - 1) + ")... using default: " + c_cacheExpireFloor + ".");
			}			
		}
		if (cacheDisable != null) 
		{
			// Boolean.getBoolean reads the property again by name instead of parsing the string
			// above. It is true only for "true", in any case, so "yes" or "1" yields false and
			// prints that the cache is enabled.
			c_cacheDisable = Boolean.getBoolean("jsnmp.cacheDisable");
			if (c_cacheDisable) System.out.println("The cache is disabled");
			else System.out.println("The cache is enabled");
		}
		if (trapQueueCapacity != null)
		{
			try
			{
				int i_trapQueueCapacity = Integer.parseInt(trapQueueCapacity);
				// Example: "50" is under 100 and is reported; the capacity stays 1000.
				if (i_trapQueueCapacity < c_trapQueueCapacityMINIMUM)
				{
					System.out.println("Ignoring invalid argument to jsnmp.trapQueueCapacity (must be greater " +
						"than " + (c_trapQueueCapacityMINIMUM - 1) + ")... using default: " + c_trapQueueCapacity + ".");
				}
				else
				{
					c_trapQueueCapacity = i_trapQueueCapacity;
					System.out.println("Trap queue capacity set to " + c_trapQueueCapacity + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.trapQueueCapacity (must be greater than " +
					 (c_trapQueueCapacityMINIMUM - 1) + ")... using default: " + c_trapQueueCapacity + ".");
			}			
		}
		if (trapQueueExpansion != null)
		{
			try
			{
				int i_trapQueueExpansion = Integer.parseInt(trapQueueExpansion);
				// Example: "5" is under 10 and is reported; the expansion stays 500.
				if (i_trapQueueExpansion < c_trapQueueExpansionMINIMUM)
				{
					System.out.println("Ignoring invalid argument to jsnmp.trapQueueExpansion (must be greater than " +
						(c_trapQueueExpansionMINIMUM - 1) + ")... using default: " + c_trapQueueExpansion + ".");
				}
				else
				{
					c_trapQueueExpansion = i_trapQueueExpansion;
					System.out.println("Trap queue expansion set to " + c_trapQueueExpansion + ".");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("Ignoring invalid argument to jsnmp.trapQueueExpansion (must be greater than " +
					(c_trapQueueExpansionMINIMUM - 1) + ")... using default: " + c_trapQueueExpansion + ".");
			}			
		}	
		if (ignoreV1V2PduSizeLimit != null)
		{		
			// Same rule as cacheDisable: any value other than a case-insensitive "true" sets false
			// and prints the NOT message.
			c_ignoreV1V2PduSizeLimit = Boolean.getBoolean("jsnmp.ignoreV1V2PduSizeLimit");
			if (c_ignoreV1V2PduSizeLimit) 
				System.out.println("Will ignore the 484 byte pdu size limit when sending SNMPv1 and SNMPv2 packets.");
			else 
				System.out.println("Will NOT ignore the 484 byte pdu size limit when sending SNMPv1 and SNMPv2 packets.");
		}				
		if (forceGC != null)
		{		
			// An explicit "false" is still echoed, so the log shows that the property was seen.
			c_forceGC = Boolean.getBoolean("jsnmp.forceGC");
			if (c_forceGC) System.out.println("Will force Garbage Collection at end of every cache cleanup.");
			else System.out.println("Will NOT force Garbage Collection at end of every cache cleanup.");
		}
		if (dumpPackets != null) 
		{
			// Only records the flag here; getDumpPackets exposes it to callers.
			c_dumpPackets = Boolean.getBoolean("jsnmp.dumpPackets");
			if (c_dumpPackets) 
				System.out.println("Will dump incoming/outgoing packets to SysInfo.getLog().trace().");
			else 
				System.out.println("Will NOT dump incoming/outgoing packets to SysInfo.getLog().trace().");
		}
		if (retrieveTimeStamps != null)
		{		
			// This flag can also be changed later through setTimeStamps.
			c_retrieveTimeStamps = Boolean.getBoolean("jsnmp.retrieveTimeStamps");
			if (c_retrieveTimeStamps)
				System.out.println("Will add a sysUpTime request to every get/get-next request.");
			else 
				System.out.println("Will NOT add a sysUpTime request to every get/get-next request.");
		}
		if (retryPackedTimeouts != null)
		{		
			// This flag can also be changed later through setRetryPackedTimeouts.
			c_retryPackedTimeouts = Boolean.getBoolean("jsnmp.retryPackedTimeouts");
			if (c_retryPackedTimeouts)
				System.out.println("If a packed PDU times out, will break it up into multiple unpacked " +
					"(single varbind) PDUs and retry with those.");
			else 
				System.out.println("If a packed PDU times out, will NOT break it up into multiple unpacked " +
					"(single varbind) PDUs and retry with those.");
		}
	}
	
  /**
   * INITIALIZES THE CONFIGURATION.
   */
	SnmpServiceConfiguration() {}		

  /**
   * CHECK IF A GIVEN SOCKET BUFFER SIZE IS POSSIBLE.
	 *	@param iSize The new size of the DatagramSocket send and receive buffers.
   */
	private static boolean bCheckSocketReceiveBufferSize(int iSize)
	{
		// Stays false unless both buffer sizes are applied without an exception.
		boolean bRetVal = false;
		DatagramSocket cDatagramSocket = null;
		try
		{
			// A fresh socket bound to any free local port serves only as a test object and is
			// never used for traffic.
			cDatagramSocket = new DatagramSocket();
			// The methods are looked up by name on the socket's runtime class. If the VM lacks
			// either method, getMethod throws NoSuchMethodException, which the empty catch turns
			// into a false result.
			Class sckSnmpClass = cDatagramSocket.getClass();
			Class[] args = new Class[1];
			args[0] = int.class;
			Method 
				sckSnmpClassSetSendBufferSizeMethod = 
					sckSnmpClass.getMethod("setSendBufferSize", args),
				sckSnmpClassSetReceiveBufferSizeMethod = 
					sckSnmpClass.getMethod("setReceiveBufferSize", args);
			Integer [] igrVal = new Integer[1];
			// One boxed value serves both calls; reflection unboxes it to the int parameter.
			igrVal[0] = new Integer(iSize);
			sckSnmpClassSetSendBufferSizeMethod.invoke(cDatagramSocket, igrVal);
			sckSnmpClassSetReceiveBufferSizeMethod.invoke(cDatagramSocket, igrVal);
			// Reached only when both invokes returned normally.
			bRetVal = true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Closing in finally frees the probe's port on success and on every failure; the null
			// check covers a constructor that threw.
			if (cDatagramSocket != null)
				cDatagramSocket.close();
		}
		// The caller stores the size only on true; this method never changes configuration fields
		// itself.
		return bRetVal;
	}
	
  /**
   * SETS THE SOCKET BUFFER SIZE.
	 *	@param iSize The new size of the DatagramSocket send and receive buffers.
   */
	public synchronized void setSocketBufferSize (int iSize)
	{
 		// Zero skips both checks and resets the size to unset. Example: 100 throws because 100 <
 		// 512; 0 is stored at once; 4096 is stored only if the probe succeeds.
 		if (iSize != 0 && iSize < c_socketBufferSizeMINIMUM)
			throw new IllegalArgumentException("Socket buffer size must be an integer greater than " +
				(c_socketBufferSizeMINIMUM - 1));
		else if (iSize != 0 && !bCheckSocketReceiveBufferSize(iSize))
		{
			// Throwing, unlike the property path's printed message, leaves the previous size in
			// place.
			throw new IllegalArgumentException("Unable to set socket buffer size (underlying VM may not " +
				"support changing socket buffer size)");
		}
		else c_socketBufferSize = iSize;
	}

  /**
   * GETS THE SOCKET BUFFER SIZE.
	 *	@return The size of the DatagramSocket send and receive buffers (in bytes).
   */
	public synchronized int getSocketBufferSize()
	{
 		// Zero here means no size was configured.
 		return c_socketBufferSize;
	}
	
  /**
   * SETS THE BUFFER DELAY.
	 *	@param iDelay The new delay in milliseconds.
   */
	public synchronized void setBufferDelay(int iDelay)
	{
 		// Negative delays throw; zero is accepted because the minimum is 0.
 		if (iDelay < c_bufferDelayMINIMUM)
			throw new IllegalArgumentException("BufferDelay must be an integer greater than " + 
				(c_bufferDelayMINIMUM - 1));
		else c_bufferDelay = iDelay;
	}
	
  /**
   * GETS THE BUFFER DELAY.
	 *	@return The delay in milliseconds.
   */
	public synchronized int getBufferDelay()
	{
 		// Milliseconds, as stored by the property or setBufferDelay.
 		return c_bufferDelay;
	}
	
  /**
   * SETS THE SIZE OF THE CLERK THREAD POOL.
	 *	@param iThreads The new size of the thread pool.
   */
	public synchronized void setClerkThreadPool(int iThreads)
	{
 		// Example: -1 throws, and 0 is stored because the minimum is 0.
 		if (iThreads < c_clerkThreadPoolMINIMUM)
			throw new IllegalArgumentException("ClerkThreadPool must be an integer greater than " + 
				(c_clerkThreadPoolMINIMUM - 1));
		else c_clerkThreadPool = iThreads;
	}
	
  /**
   * GETS THE SIZE OF THE CLERK THREAD POOL.
	 *	@return The size of the thread pool.
   */
	public synchronized int getClerkThreadPool()
	{
 		// Returns the pool size last stored.
 		return c_clerkThreadPool;
	}
	
  /**
   * SETS THE RETRIEVE TIME STAMP FLAG.
	 *	@param bEnable The new state.
   */
	public synchronized void setTimeStamps(boolean bEnable)
	{
		// No validation: any boolean is stored at once.
		c_retrieveTimeStamps = bEnable;
	}
	
  /**
   * GETS THE RETRIEVE TIME STAMP FLAG.
	 *	@return The state of the flag.
   */
	public synchronized boolean getTimeStamps()
	{
		// Returns the flag last stored.
		return c_retrieveTimeStamps;
	}
	
  /**
   * SETS THE RETRY PACKED TIMEOUTS FLAG.
	 *	@param bEnable The new state.
   */
	public synchronized void setRetryPackedTimeouts(boolean bEnable)
	{
		// Stored at once, like setTimeStamps.
		c_retryPackedTimeouts = bEnable;
	}
	
  /**
   * GETS THE RETRY PACKED TIMEOUTS FLAG.
	 *	@return The state of the flag.
   */
	public synchronized boolean getRetryPackedTimeouts()
	{
		// Returns the flag last stored.
		return c_retryPackedTimeouts;
	}
	
  /**
   * SETS THE CACHE PRUNE PERIOD.
	 *	@param iSecs The cache prune period in seconds.
   */
	public synchronized void setCachePrunePeriod(int iSecs)
	{
 		// Zero is accepted; only negative periods throw.
 		if (iSecs < c_cachePrunePeriodMINIMUM)
			throw new IllegalArgumentException("CachePrunePeriod must be an integer greater than " + 
				(c_cachePrunePeriodMINIMUM - 1));
		else c_cachePrunePeriod = iSecs;
	}
	
  /**
   * GETS THE CACHE PRUNE PERIOD.
	 *	@return The cache prune period in seconds.
   */
	public synchronized int getCachePrunePeriod()
	{
 		// Seconds, as stored by the property or setCachePrunePeriod.
 		return c_cachePrunePeriod;
	}
	
  /**
   * SETS THE CACHE EXPIRE FLOOR.
	 *	@param iFloor the cache entry expire floor in seconds.
   */
	public synchronized void setCacheExpireFloor(int iFloor)
	{
 		// Zero is accepted; only negative floors throw.
 		if (iFloor < c_cacheExpireFloorMINIMUM)
			throw new IllegalArgumentException("ExpireFloor must be an integer greater than " + 
				(c_cacheExpireFloorMINIMUM - 1));
		else c_cacheExpireFloor = iFloor;
	}
	
  /**
   * GETS THE CACHE EXPIRE FLOOR.
	 *	@return The cache expire floor in seconds.
   */
	public synchronized int getCacheExpireFloor()
	{
 		// Seconds, as stored by the property or setCacheExpireFloor.
 		return c_cacheExpireFloor;
	}
	
  /**
   * SETS THE CACHE EXPIRE FACTOR.
	 *	@param iFactor The cache expire factor.
   */
	public synchronized void setCacheExpireFactor(int iFactor)
	{
 		// Example: 0 throws because the minimum is 1; 3 is stored.
 		if (iFactor < c_cacheExpireFactorMINIMUM)
			throw new IllegalArgumentException("ExpireFactor must be an integer greater than " + 
				(c_cacheExpireFactorMINIMUM - 1));
		else c_cacheExpireFactor = iFactor;
	}
	
  /**
   * GETS THE CACHE EXPIRE FACTOR.
	 *	@return The cache expire factor.
   */
	public synchronized int getCacheExpireFactor()
	{
 		// Always at least 1, since the property path and the setter both apply that minimum.
 		return c_cacheExpireFactor;
	}
	
  /**
   * SETS THE TRAP QUEUE CAPACITY.
	 *	@param iCapacity The trap queue capacity.
   */
	public synchronized void setTrapQueueCapacity(int iCapacity)
	{
		// Example: 99 throws; 100 is the smallest accepted capacity.
		if (iCapacity < c_trapQueueCapacityMINIMUM)
			throw new IllegalArgumentException("TrapQueueCapacity must be an integer greater than " + 
				(c_trapQueueCapacityMINIMUM - 1));
		else c_trapQueueCapacity = iCapacity;
	}
	
  /**
   * GETS THE TRAP QUEUE CAPACITY.
	 *	@return The trap queue capacity.
   */
	public synchronized int getTrapQueueCapacity()
	{
		// Always at least 100 by the checks above.
		return c_trapQueueCapacity;
	}
	
  /**
   * SETS THE TRAP QUEUE EXPANSION.
	 *	@param iExpansion The trap queue expansion.
   */
	public synchronized void setTrapQueueExpansion(int iExpansion)
	{
		// Example: 9 throws; 10 is the smallest accepted expansion.
		if (iExpansion < c_trapQueueExpansionMINIMUM)
			throw new IllegalArgumentException("TrapQueueExpansion must be an integer greater than " + 
				(c_trapQueueExpansionMINIMUM - 1));
		else c_trapQueueExpansion = iExpansion;
	}
	
  /**
   * GETS THE TRAP QUEUE EXPANSION.
	 *	@return The trap queue expansion.
   */
	public synchronized int getTrapQueueExpansion()
	{
		// Always at least 10 by the checks above.
		return c_trapQueueExpansion;
	}
	
  /**
   * GETS THE DUMP PACKETS FLAG.
	 *	@return The state of the flag.
   */
	public static synchronized boolean getDumpPackets()
	{
		// Static, so callers need no instance; it is synchronized on the class object rather than
		// on an instance.
		return c_dumpPackets;
	}
	
  /**
   * GETS THE MAX CLERKS VALUE.
	 *	@return The maximum number of clerks.
   */
	static int getMaxClerks()
	{
		// Package-private and static; the value comes only from jsnmp.maxClerks or the default of
		// 25.
		return c_maxClerks;
	}
	
	/**
	 * Public and static but not synchronized; it returns the flag fixed during class loading.
	 */
	public static boolean getCacheDisable()
	{
		return c_cacheDisable;
	}
}
