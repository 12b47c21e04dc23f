package com.qualelio.services.protocol.snmp;

import java.net.InetAddress;

/**
 * This interface supports an object which represents what traps on
 * this port this local interface can listen for traps from certain
 * remote devices.  It can be set up to register for all traps of a
 * given type, all trap types on a set of ports from some agents to
 * some other set of ports, or of any other combination.  When someone
 * registers to listen for something on a remote port, a new
 * SnmpTrapProfile is create and registered with the global SNMP
 * protocol local interface.  It is then wakened when a trap meeting
 * one of its criteria is received.
 */

public interface SnmpTrapProfile
{
	/**
      * This method returns the value of the local port that this
      * trap profile is listening for traps on.
      */
	public int getPort();

	/** This method adds an Enterprise OID to the list of the
        enterprises traps that this device is interested in.  If this
        is the empty list, it will be interested in traps from all
        OIDs.  The OID must be in numbers (i.e.  1.3.6.4.1.234) or
        blank (for interest in all OIDS).  It returns whether or not
        the operation was a success or not.  If it tries to add an
        Enterprise OID that was already there then, of course, idea
        addition does not really take place.  Illegal OIDs will throw
        an IllegalArgumentException. */
	public boolean addEnterpriseOID(String szEnterpriseOID)
		throws IllegalArgumentException;

	/**
	 * This method removes an Enterprise OID.  If that item was not
	 * in the list, a 'NoSuchElementException' is thrown.
	 */
	public boolean removeEnterpriseOID(String szEnterpriseOID)
		throws java.util.NoSuchElementException;

	/** This method removes all Enterprise OIDs. */
	public void removeEnterpriseOIDs();

     /**
	 * This method returns a list of all the Enterprise OIDs which
	 * this connection is being listened for by a trap listener.
	 */
	public String[] listEnterpriseOIDs();

     /**
	 * This method adds an agent host address to the SnmpSession
	 * list.
	 */
	public boolean addAgentAddress(InetAddress cAgentInetAddress);

     /**
      * This method adds an agent address to the SnmpSession list.
      */
	public boolean addAgentIPAddress(String szAgentIPAddress)
		 throws IllegalArgumentException;

	/**
      * This method adds a trap session to the list of trap sessinos
      * that this device will be listening for and filtering by.  This
      * method returns false if the session is already in the list.
      */
     public boolean addTrapSession(SnmpAuthoritativeSession cSnmpSession)
          throws IllegalArgumentException;

     /**
      * This method adds an inform session to the list of inform sessions
      * that this device will be listening for and filtering by.  This
      * method returns false if the session is already in the list.
      */
     public boolean addInformSession(SnmpAuthoritativeSession cSnmpSession)
          throws IllegalArgumentException;

     /**
      * This method removes the agent's address.  If there is no such
      * agent to remove, a NoSuchElementException is thrown.  It
      * returns whether the item is actually removed.
      */
	public boolean removeAgentAddress(InetAddress cAgentInetAddress)
		throws java.util.NoSuchElementException;

	/**
      * This method removes the agent's IP address.  If there is no
      * such agent to remove, a NoSuchElementException is thrown.  A
      * IllegalArgumentException is thrown if there is no such IP
      * address to be a valid address (to resolve ambiguity with the
      * previous method).  It returns whether the item is actually
      * removed.
      */
	public boolean removeAgentIPAddress(String szAgentIPAddress)
		 throws java.util.NoSuchElementException, IllegalArgumentException;

     /**
      * This method removes a trap session from the list.  If there is
      * no such trap session to remove, a NoSuchElementException is
      * thrown.  A IllegalArgumentException is thrown if there is no
      * such IP address to be a valid address (to resolve ambiguity
      * with the previous method).  It returns whether the item is
      * actually removed.
      */
     public boolean removeTrapSession(SnmpAuthoritativeSession cSnmpSession)
          throws java.util.NoSuchElementException,
          IllegalArgumentException;

     /**
      * This method removes an inform session.  If there is no such
      * inform session to remove, a NoSuchElementException is thrown.  A
      * IllegalArgumentException is thrown if there is no such IP
      * address to be a valid address (to resolve ambiguity with the
      * previous method).  It returns whether the item is actually
      * removed.
      */
     public boolean removeInformSession(SnmpAuthoritativeSession cSnmpSession)
          throws java.util.NoSuchElementException,
          IllegalArgumentException;

     /**
      * This method returns a list of all InetAddresses that the
      * trap profile is filtering on.
      */
     public java.net.InetAddress[] listAgentAddresses();

     /**
      * This method returns a list of all IP Addresses that the trap
      * profile is filtering on.
      */
     public String[] listAgentsIPAddress();

     /**
      * This method returns a list of all trap SnmpAuthoritativeSessions that the
      * trap profile is filtering on.
      */
     public SnmpAuthoritativeSession[] listTrapSessions();

     /**
      * This method returns a list of all inform SnmpAuthoritativeSessions that
      * the trap profile is filtering on.
      */
     public SnmpAuthoritativeSession[] listInformSessions();

     /**
      * This method adds a generic trap type to the list of trap types
      * that this device is interested in.  If this is the empty list,
      * it will be interested in traps of all types.  The value must
      * be a valid integer between 0 and 5 inclusive.  It returns
      * whether or not the operation was a success or not.  If it
      * tries to add an generic type that was already there then, of
      * course, idea addition does not really take place but no
      * exception is thrown.  Illegal values will throw an
      * IllegalArgumentException.  This mechanism need not be used to
      * explicitly express interested in "Enterprise Specific" traps
      * (i.e.  trap type 6).  This is because
      * "addSpecificTrapType(Integer)" already defaults to this, if
      * you are interested, anyway.
      */
     public boolean addGenericTrapType(Integer igrGenericType);

     /**
      * This method adds a specific trap type to the list of trap
      * types that this device is interested in.  If this is the empty
      * list, it will be interested in traps of all types.  The value
      * must be a valid value (between 0 and + 2^32).  It returns
      * whether or not the operation was a success or not.  If it
      * tries to add an generic type that was already there then, of
      * course, idea addition does not really take place.  Illegal
      * values will throw an IllegalArgumentException.
      * "addSpecificTrapType(Integer)" defaults to the generic type of
      * "Enterprise Specific" (i.e.  trap type 6).
      */
     public boolean addSpecificTrapType(Integer igrSpecificType);

     /**
      * This method removes the generic trap type.  If that item was
      * not in the list, a 'NoSuchElementException' is thrown.
      */
     public boolean removeGenericTrapType(Integer igrGenericType)
          throws java.util.NoSuchElementException;

     /**
      * This method removes the specific trap type.  If that item was
      * not in the list, a 'NoSuchElementException' is thrown.
      */
     public boolean removeSpecificTrapType(Integer igrSpecificType)
          throws java.util.NoSuchElementException;

     /** This method returns a list of all generic trap types. */
     public Integer[] listGenericTrapTypes();

     /** This method returns a list of all specific trap types. */
     public Integer[] listSpecificTrapTypes();

     /**
      * This method adds a trap to the list of traps that this
      * connection is listening for.  This is sensitive to both the
      * enterprise OID of the trap packet and the trap type.  If the
      * enterprise OID is empty, then it ignores the trap type and it
      * is interested in all traps of that type.  This method returns
      * false if the trap has already been added otherwise it returns
      * true.
      */
     public boolean addTrapInform(String szOID, Integer igrSpecificType)
          throws IllegalArgumentException;

     /**
      * This method removes a trap from the list of traps that this
      * connection is listening for.  If the trap is not in the list
      * then a NoSuchElementException is thrown.
      */
     public boolean removeTrapInform(String szOID,
                                     Integer igrSpecificType)
          throws java.util.NoSuchElementException;

     /**
      * This method removes a trap (regardless of trap type) from the
      * list of traps that this connection is listening for.  If the
      * trap is not in the list then a NoSuchElementException is
      * thrown.
      */
     public boolean removeTrapInform(String szOID)
          throws java.util.NoSuchElementException;

     /**
      * This method removes all traps from the list of traps that this
      * connection is listening for.
      */
     public void removeTrapsInforms();

     /**
      * This method returns a list of all the trap types for an OID
      * for which this connection is being listened for by a trap
      * listener.
      */
     public Integer[] listTrapInformTypes(String szOID);

     /**
      * This method returns a list of all the OIDs for which this
      * connection is being listened for by a trap listener.
      */
     public String[] listTrapInformOIDs();
}
