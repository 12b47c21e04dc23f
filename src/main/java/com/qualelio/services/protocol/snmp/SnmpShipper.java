package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.mib.MibUtils;
import com.qualelio.util.ds.Pair;
import com.qualelio.util.ds.Queue;
import com.qualelio.util.log.SysInfo;

import java.util.Hashtable;

/* package */ class SnmpShipper implements Runnable {

	// instance members
	private SnmpLoadingDock m_cSnmpLoadingDock;
	private Thread m_cShipperThread;
	private Hashtable m_cInvoicesHashtable;
	private Queue m_cInvoicesQueue;
	private boolean m_bShutdown = false;

	/**
	 * initializer
	 */
	/* package */
	SnmpShipper(SnmpLoadingDock cSnmpLoadingDock) {
		m_cSnmpLoadingDock = cSnmpLoadingDock;
		m_cInvoicesHashtable = new Hashtable();
		m_cInvoicesQueue = new Queue(50,50);
		m_cShipperThread = new Thread(this, "SnmpShipper");
		m_cShipperThread.start();
	}

	/**
	 * shipAtomicInspectors ships a single SNMP shipment of the given request type,
	 * using a list of object identifiers as the varbind list.
	 * Note that this method is synchronized so that the instance
	 * members are not accessed concurrently.
	 */
	/* package */
	synchronized void
	shipAtomicInspectors(SnmpClerk[] cSnmpClerks, SnmpAuthoritativeSession cSnmpAuthoritativeSession,
		int iRetries, int iTimeout, byte cbRequestType, String[] szOIDs) {

		String szCurOID = null;
		SnmpInvoice cSnmpInvoice = new SnmpInvoice(
			cSnmpAuthoritativeSession,		// SnmpAuthoritativeSession
			iRetries,						// iRetries
			iTimeout,						// iTimeout
			cbRequestType,					// cbRequestType
			0,								// iNumNonRepeaters
			0,								// iMaxRepetitions
			false							// bOrderMatters
		);

		int i = 0;

		while ( i < szOIDs.length ) {
			// add the OIDs to the invoice.

			szCurOID = (String)(szOIDs[i]);
			try {
				if (Character.isLetter(szCurOID.charAt(0))) {
					if ((szCurOID = MibUtils.resolveObjectName(szCurOID)) == null) {
						if(SysInfo.getLog().loggingLevel(4))
						SysInfo.getLog().debug("SnmpShipper.shipAtomicInspectors() : no such name");
						for (int j = 0; j < cSnmpClerks.length; j++) {
							((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
						}
						return;
					}
				}
			} catch (Exception e) {
				if(SysInfo.getLog().loggingLevel(4))
				SysInfo.getLog().debug("SnmpShipper.shipAtomicInspectors(...) : error resolving name " + szCurOID + ": " + e.getMessage());
				// bad OID! return back to clerks with no-such-name failure
				for (int j = 0; j < cSnmpClerks.length; j++) {
					((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
				}
				return;
			}
			// else
			try {
				cSnmpInvoice.addInspectorOrModifierOrInform(cSnmpClerks[i], szCurOID, (byte)5, null);
				i++;
			} catch (SnmpRequestFullException srfe) {
				// PDU is too big.  Give up.  Return back to clerks with too-big failure
				for (int k = 0; k < cSnmpClerks.length; k++) {
					((SnmpClerk)(cSnmpClerks[k])).receiveBadShipment(1);
				}
				return;
			}
		}	// while

		m_cSnmpLoadingDock.sendShipment(cSnmpInvoice);
		return;
	}


	/**
	 * shipModifiers ships a SetRequest SNMP shipment, using lists of object identifiers,
	 * data types and object values as the varbind list.
	 * Note that this method is synchronized so that the instance
	 * members are not accessed concurrently.
	 */
	/* package */
	synchronized void
	shipModifiers(SnmpClerk[] cSnmpClerks, SnmpAuthoritativeSession cSnmpAuthoritativeSession,
		int iRetries, int iTimeout, boolean bAtomic, String[] szOIDs, byte[] cbDataTypes,
		Object[] cObjectValues, int iStartingClerkIdx)
	{

		String szCurOID = null;
		boolean bAnyToShip = false;

		SnmpInvoice cSnmpInvoice = new SnmpInvoice(
			cSnmpAuthoritativeSession,		// SnmpAuthoritativeSession
			iRetries,						// iRetries
			iTimeout,						// iTimeout
			(byte)0xA3,						// cbRequestType
			0,								// iNumNonRepeaters
			0,								// iMaxRepetitions
			!bAtomic						// bOrderMatters
		);

		int i = iStartingClerkIdx;

		while ( i < szOIDs.length ) {
			// add the OIDs to the invoice.

			szCurOID = (String)(szOIDs[i]);
			try {
				if (Character.isLetter(szCurOID.charAt(0))) {
					if ((szCurOID = MibUtils.resolveObjectName(szCurOID)) == null) {
						if(SysInfo.getLog().loggingLevel(4))
						SysInfo.getLog().debug("SnmpShipper.shipModifiers() : no such name");
						for (int j = iStartingClerkIdx; j < cSnmpClerks.length; j++) {
							((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
						}
						return;
					}
				}
			} catch (Exception e) {
				if(SysInfo.getLog().loggingLevel(4))
				SysInfo.getLog().debug("SnmpShipper.shipModifiers(...) : error resolving name " + szCurOID + ": " + e.getMessage());
				// bad OID! return back to clerks with no-such-name failure
				for (int j = iStartingClerkIdx; j < cSnmpClerks.length; j++) {
					((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
				}
				return;
			}
			// else
			try {
				cSnmpInvoice.addInspectorOrModifierOrInform(cSnmpClerks[i], szCurOID, cbDataTypes[i], cObjectValues[i]);
				bAnyToShip = true;
				i++;
			} catch (SnmpRequestFullException srfe) {
				if (bAtomic) {
					// PDU is too big.  Give up.  Return back to clerks with too-big failure
					for (int k = iStartingClerkIdx; k < cSnmpClerks.length; k++) {
						((SnmpClerk)(cSnmpClerks[k])).receiveBadShipment(1);
					}
					return;
				} else {
					// non-atomic: the rest goes into a separate shipment
					if (i == iStartingClerkIdx) {
						// this configuration is too big for the shipment even by itself
						(cSnmpClerks[i]).receiveBadShipment(1);
						shipModifiers(
							cSnmpClerks, cSnmpAuthoritativeSession, iRetries, iTimeout,
							bAtomic, szOIDs, cbDataTypes, cObjectValues, i + 1);
						break;
					} else {
						m_cSnmpLoadingDock.sendShipment(cSnmpInvoice);
						bAnyToShip = false;
						shipModifiers(
							cSnmpClerks, cSnmpAuthoritativeSession, iRetries, iTimeout,
							bAtomic, szOIDs, cbDataTypes, cObjectValues, i);
						break;
					}
				}	// else
			}
		}	// while

		if (bAnyToShip) {
			m_cSnmpLoadingDock.sendShipment(cSnmpInvoice);
		}

		return;

	}	// shipModifiers


	/**
	 * shipGetBulk ships a GetBulkRequest SNMP request
	 * Note that this method is synchronized so that the instance
	 * members are not accessed concurrently.
	 */
	/* package */
	synchronized void
	shipGetBulk(SnmpClerk[] cSnmpClerks, SnmpAuthoritativeSession cSnmpAuthoritativeSession,
		int iRetries, int iTimeout, String[] szNonRepeaterOIDs, String[] szRepeaterOIDs,
		int iMaxRepetitions) {

		// This routine "ships" a "shipment" which is a single GetBulkRequest.
		// Unlike shipInspector, it does not pack into existing SnmpInvoices
		// and does not keep them in the queue.

		String szCurOID = null;
		int iNonRepeaterOIDs = 0;
		if (szNonRepeaterOIDs != null) {
			iNonRepeaterOIDs = szNonRepeaterOIDs.length;
		}

		SnmpInvoice cSnmpInvoice = new SnmpInvoice(
			cSnmpAuthoritativeSession,		// SnmpAuthoritativeSession
			iRetries,						// iRetries
			iTimeout,						// iTimeout
			(byte)0xA5,						// cbRequestType
			iNonRepeaterOIDs,				// iNumNonRepeaters
			iMaxRepetitions,				// iMaxRepetitions
			false							// bOrderMatters
		);

		for (int i = 0; i < (cSnmpClerks.length); i++) {
			try {
				cSnmpInvoice.addGetBulkClerk((SnmpClerk)(cSnmpClerks[i]));
			} catch (SnmpRequestFullException srfe) {
				// PDU is too big.  Give up.  Return back to clerks with too-big failure
				for (int k = 0; k < cSnmpClerks.length; k++) {
					((SnmpClerk)(cSnmpClerks[k])).receiveBadShipment(1);
				}
				return;
			}
		}

		// We need to provide the OIDs that will go into the varBindList of the GetBulkRequest.
		// It may be that none were provided, we can't tell.
		int i = 0;
		if (szNonRepeaterOIDs != null) {
			for (i = 0; i < szNonRepeaterOIDs.length; i++) {
				// add the OIDs to the invoice.

				szCurOID = (String)(szNonRepeaterOIDs[i]);
				try {
					if (Character.isLetter(szCurOID.charAt(0))) {
						if ((szCurOID = MibUtils.resolveObjectName(szCurOID)) == null) {
							if(SysInfo.getLog().loggingLevel(4))
							SysInfo.getLog().debug("SnmpShipper.shipGetBulk() : no such name");
							for (int j = 0; j < cSnmpClerks.length; j++) {
								((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
							}
							return;
						}
					}
				} catch (Exception e) {
					if(SysInfo.getLog().loggingLevel(4))
					SysInfo.getLog().debug("SnmpShipper.shipGetBulk(...) : error resolving name " + szCurOID + ": " + e.getMessage());
					// bad OID! return back to clerks with no-such-name failure
					for (int j = 0; j < cSnmpClerks.length; j++) {
						((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
					}
					return;
				}
				// else add to the list of OIDs contained in the GetBulkRequest.

				cSnmpInvoice.addGetBulkOID(szCurOID);
			}
		}	// if

		if (szRepeaterOIDs != null) {
			for (i = 0; i < szRepeaterOIDs.length; i++) {
				// add the OIDs to the invoice.

				szCurOID = (String)(szRepeaterOIDs[i]);
				try {
					if (Character.isLetter(szCurOID.charAt(0))) {
						if ((szCurOID = MibUtils.resolveObjectName(szCurOID)) == null) {
							if(SysInfo.getLog().loggingLevel(4))
							SysInfo.getLog().debug("SnmpShipper.shipGetBulk() : no such name");
							for (int j = 0; j < cSnmpClerks.length; j++) {
								((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
							}
							return;
						}
					}
				} catch (Exception e) {
					if(SysInfo.getLog().loggingLevel(4))
					SysInfo.getLog().debug("SnmpShipper.shipGetBulk(...) : error resolving name " + szCurOID + ": " + e.getMessage());
					// bad OID! return back to clerks with no-such-name failure
					for (int j = 0; j < cSnmpClerks.length; j++) {
						((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
					}
					return;
				}
				// else add to the list of OIDs contained in the GetBulkRequest.

				cSnmpInvoice.addGetBulkOID(szCurOID);
			}
		}	// if

		// Now send the shipment to the underlying loading dock.

		m_cSnmpLoadingDock.sendShipment(cSnmpInvoice);
		return;
	}


	/**
	 * shipInform ships a InformRequest SNMP request
	 * Note that this method is synchronized so that the instance
	 * members are not accessed concurrently.
	 */
	/* package */
	synchronized void
	shipInform(SnmpClerk[] cSnmpClerks, SnmpAuthoritativeSession cSnmpAuthoritativeSession,
		int iRetries, int iTimeout, String[] szOIDs, byte[] cbDataTypes,
		Object[] cObjectValues) throws IllegalArgumentException {

		String szCurOID = null;
		SnmpInvoice cSnmpInvoice = new SnmpInvoice(
			cSnmpAuthoritativeSession,		// SnmpAuthoritativeSession
			iRetries,						// iRetries
			iTimeout,						// iTimeout
			(byte)0xA6,						// cbRequestType
			0,								// iNumNonRepeaters
			0,								// iMaxRepetitions
			false							// bOrderMatters
		);

		int i = 0;

		while ( i < szOIDs.length ) {
			// add the OIDs to the invoice.

			szCurOID = (String)(szOIDs[i]);
			try {
				if (Character.isLetter(szCurOID.charAt(0))) {
					if ((szCurOID = MibUtils.resolveObjectName(szCurOID)) == null) {
						if(SysInfo.getLog().loggingLevel(4))
						SysInfo.getLog().debug("SnmpShipper.shipInform() : no such name");
						for (int j = 0; j < cSnmpClerks.length; j++) {
							((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
						}
						return;
					}
				}
			} catch (Exception e) {
				if(SysInfo.getLog().loggingLevel(4))
				SysInfo.getLog().debug("SnmpShipper.shipInform(...) : error resolving name " + szCurOID + ": " + e.getMessage());
				// bad OID! return back to clerks with no-such-name failure
				for (int j = 0; j < cSnmpClerks.length; j++) {
					((SnmpClerk)(cSnmpClerks[j])).receiveBadShipment(2);
				}
				return;
			}

			// else

			try {
				cSnmpInvoice.addInspectorOrModifierOrInform(cSnmpClerks[i], szCurOID, cbDataTypes[i], cObjectValues[i]);
				i++;
			} catch (SnmpRequestFullException srfe) {
				// PDU is too big.  Give up.  Return back to clerks with too-big failure
				for (int k = 0; k < cSnmpClerks.length; k++) {
					((SnmpClerk)(cSnmpClerks[k])).receiveBadShipment(1);
				}
				return;
			}
		}	// while

		m_cSnmpLoadingDock.sendShipment(cSnmpInvoice);

		return;

	}



	/**
	 * shipInspector packs a single inspector into a pending invoice with the same
	 * session, request type, retries and timeout, or queues a new invoice for it.
	 */
	/* package */
	synchronized void
	shipInspector(SnmpClerk cSnmpClerk, SnmpAuthoritativeSession cSnmpAuthoritativeSession,
		int iRetries, int iTimeout, byte cbRequestType, String szOID) {

		if(SysInfo.getLog().loggingLevel(4))
		SysInfo.getLog().trace("SnmpShipper.shipInspector() : ENTERING");

		try {
			// verify that the object name is valid
			String szCurOID = szOID;
			try {
				if (Character.isLetter(szCurOID.charAt(0))) {
					if ((szCurOID = MibUtils.resolveObjectName(szCurOID)) == null) {
						if(SysInfo.getLog().loggingLevel(4))
						SysInfo.getLog().debug("SnmpShipper.shipInspector() : no such name");
						cSnmpClerk.receiveBadShipment(2);
						return;
					}
				}
			} catch (Exception e) {
				if(SysInfo.getLog().loggingLevel(4))
				SysInfo.getLog().debug("SnmpShipper.shipInspector(...) : error resolving name " + szCurOID + ": " + e.getMessage());
				// bad OID! return back to clerk with no-such-name failure
				cSnmpClerk.receiveBadShipment(2);
				return;
			}

			// check to see if an appropriate invoice exists
			// keys are hashkey:requesttype:retries:timeout

			String szKey = ((SnmpAbstractAuthoritativeSession)cSnmpAuthoritativeSession).getHashKey() + ":" + cbRequestType + ":" + iRetries + ":" + iTimeout;

			SnmpInvoice cSnmpInvoice = (SnmpInvoice)m_cInvoicesHashtable.get(szKey);
			boolean bCreateNewInvoice = false;
			if (cSnmpInvoice != null) {
				// try to add to the existing invoice.  If can't be added b/c PDU
				// would be too large then unable to use this one.
				try {
					cSnmpInvoice.addInspectorOrModifierOrInform(cSnmpClerk, szCurOID, (byte)5, null);
					if(SysInfo.getLog().loggingLevel(4))
					SysInfo.getLog().debug("SnmpShipper.shipInspector(...) : PDU Packing for " + szCurOID);
				} catch (SnmpRequestFullException srfe) {
					// trace log and attempt to create a new invoice
					if(SysInfo.getLog().loggingLevel(4))
					SysInfo.getLog().trace("SnmpShipper.shipInspector(...) : FULL Invoice");
					bCreateNewInvoice = true;
				}
			} else {
				if(SysInfo.getLog().loggingLevel(4))
				SysInfo.getLog().debug("SnmpShipper.shipInspector(...) : NOT PDU Packing for " + szCurOID);
				bCreateNewInvoice = true;
			}	// else

			if (bCreateNewInvoice) {
				cSnmpInvoice = new SnmpInvoice(
					cSnmpAuthoritativeSession,// SnmpAuthoritativeSession
					iRetries,				// iRetries
					iTimeout,				// iTimeout
					cbRequestType,			// cbRequestType
					0,						// iNumNonRepeaters
					0,						// iMaxRepetitions
					true					// bOrderMatters
				);

				try {
					cSnmpInvoice.addInspectorOrModifierOrInform(cSnmpClerk, szCurOID, (byte)5, null);
				} catch (SnmpRequestFullException srfe) {
					// resurrect clerk with too-big failure
					cSnmpClerk.receiveBadShipment(1);
					return;
				}
				// make it available in case future calls can be PDU packed into this invoice
				long[] arrTime = new long[1];
				// timestamp the invoice with system time
				arrTime[0] = System.currentTimeMillis();
				m_cInvoicesHashtable.put(szKey, cSnmpInvoice);
				m_cInvoicesQueue.insert(new Pair(
					arrTime,
					new Pair(
						szKey,
						cSnmpInvoice
					)
				));
			}	// if
		} finally {
			if(SysInfo.getLog().loggingLevel(4))
			SysInfo.getLog().trace("SnmpShipper.shipInspector() : LEAVING");
		}

	}	// shipInspector

	/* package */
	synchronized void
	stop() {
		if(SysInfo.getLog().loggingLevel(4))
		SysInfo.getLog().trace("Shutting down SnmpShipper..");
		m_bShutdown = true;
		m_cInvoicesQueue.insert(new Pair(null, null));
	}



	/**
	 * run takes queued invoices, waits out the configured buffer delay
	 * and hands each invoice to the loading dock for sending.
	 */
	public void
	run() {
		if(SysInfo.getLog().loggingLevel(4))
		SysInfo.getLog().trace("Starting SnmpShipper..");
		Pair cPair = null;
		SnmpInvoice cSnmpInvoice = null;
		long lSleepTime = 0;
		try {
		while (m_cShipperThread == Thread.currentThread()) {
			// wrap the guts of this method in a try/catch.  If anything unexpected
			// happens, we need to catch that and log it.  If we didn't catch it here,
			// the thread would die quietly and we'd never know what happened!
			try {
				cPair = null;
				while (cPair == null) {
					if(SysInfo.getLog().loggingLevel(4))
					SysInfo.getLog().debug("SnmpShipper.run() : blocking on m_cInvoicesQueue.remove");
					cPair = (Pair)m_cInvoicesQueue.remove();
					if(SysInfo.getLog().loggingLevel(4))
					SysInfo.getLog().debug("SnmpShipper.run() : removed from m_cInvoicesQueue");
				}

				if (m_bShutdown) {
					if(SysInfo.getLog().loggingLevel(4))
					SysInfo.getLog().debug("SnmpShipper caught shutdown request..");
					return;
				}

				// sleep until it is time to send out an invoice.

				if (SnmpServiceConfiguration.c_bufferDelay > 0) {
					lSleepTime = ((long[])cPair.first)[0] + SnmpServiceConfiguration.c_bufferDelay - System.currentTimeMillis();
					if (lSleepTime > 0) {
						try {
							SysInfo.getLog().debug("SnmpShipper.run() : sleeping..");
							Thread.currentThread().sleep(lSleepTime);	// sleep in milliseconds
						} catch (InterruptedException ie) {
							// so what!
						}
						if(SysInfo.getLog().loggingLevel(4))
						SysInfo.getLog().debug("SnmpShipper.run() : awake");
					}
				}

				synchronized(this) {
					cSnmpInvoice = (SnmpInvoice)((Pair)cPair.second).second;
					SnmpInvoice oopsInvoice = (SnmpInvoice)m_cInvoicesHashtable.remove(((Pair)cPair.second).first);
					if (oopsInvoice != cSnmpInvoice) {
						// the key now maps to a newer invoice, so put it back
						if(SysInfo.getLog().loggingLevel(4))
						SysInfo.getLog().debug("SnmpShipper.run() : OOPS! Removed Invoice by mistake!");
						m_cInvoicesHashtable.put(((Pair)cPair.second).first, oopsInvoice);
						oopsInvoice = null;
					}
				}

				// have the loading dock ship the goods synchronously so that
				// requests go out in order
				if(SysInfo.getLog().loggingLevel(4))
				SysInfo.getLog().debug("SnmpShipper.run() : sending shipment");
				m_cSnmpLoadingDock.sendShipment(cSnmpInvoice);
				cSnmpInvoice = null;

			} catch (OutOfMemoryError oome) {
				System.gc();
				System.runFinalization();
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error(oome.getMessage());
					SysInfo.getLog().printStackTrace(oome);
				}

			} catch (Exception e) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error(e.getMessage());
					SysInfo.getLog().printStackTrace(e);
				}

			} catch (ThreadDeath td) {
				if(SysInfo.getLog().loggingLevel(4))
				SysInfo.getLog().trace("SnmpShipper.run(): thread is exiting");
				throw td;

			} catch (Error err) {
				if(SysInfo.getLog().loggingLevel(1)) {
					SysInfo.getLog().error(err.getMessage());
					SysInfo.getLog().printStackTrace(err);
				}

			}
		}	// while
		} finally {
			if(SysInfo.getLog().loggingLevel(4))
			SysInfo.getLog().trace("SnmpShipper.run(): thread is exiting");
		}
	}



}
