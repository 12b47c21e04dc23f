package com.qualelio.services.protocol.snmp;

/**
 * A clerk that ignores every shipment it receives.
 */
class DummySnmpClerk implements SnmpClerk {

	/**
	 * Discards the binding; nothing is stored or forwarded.
	 */
	public void receiveGoodShipment(SnmpVarBind cSnmpVarBind) {
		return;
	}

	public void receiveBadShipment(int iErrorStatus) {
		return;
	}
}
