/*
 * Maps an SNMP version number to its message processor: 0 to V1, 1 to V2 and 3 to V3.
 */
package com.qualelio.services.protocol.snmp;

class SnmpMessageProcessorLocator {

   private SnmpMessageProcessorLocator() {} // no instances of me



   public static SnmpMessageProcessor getMessageProcessor(int snmpVersion)
      throws IllegalArgumentException {

      if (snmpVersion == 0) {
         return SnmpV1MessageProcessor.getSnmpMessageProcessor();
      } else if (snmpVersion == 1) {
         return SnmpV2MessageProcessor.getSnmpMessageProcessor();
      } else if (snmpVersion == 3) {
         return SnmpV3MessageProcessor.getSnmpMessageProcessor();
      } else {
         // Any other value, 2 and negatives included, is rejected.
         throw new IllegalArgumentException("snmpVersion (" + snmpVersion +") unknown");
      }
   }
}
