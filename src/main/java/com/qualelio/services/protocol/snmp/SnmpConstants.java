package com.qualelio.services.protocol.snmp;

public class SnmpConstants
{
   // ASN.1 Types (BER)
   // ASN_APPLICATION types are used by the SNMP protocol
   // ASN_CONTEXT types are used by the SNMPv3 protocol
   static final byte ASN_UNIVERSAL = (byte) 0b00000000;
   static final byte ASN_APPLICATION = (byte) 0b01000000;
   static final byte ASN_CONTEXT = (byte) 0b10000000;
   static final byte ASN_PRIVATE = (byte) 0b11000000;

   static final byte ASN_PRIMATIVE = (byte) 0x00;
   static final byte ASN_CONSTRUCTOR = (byte) 0x20;

   public static final byte ASN_INTEGER = (byte) (ASN_UNIVERSAL | ASN_PRIMATIVE | 0x02);
   public static final byte ASN_OCTSTR = (byte) (ASN_UNIVERSAL | ASN_PRIMATIVE | 0x04);
   public static final byte ASN_NULL = (byte) (ASN_UNIVERSAL | ASN_PRIMATIVE | 0x05);
   public static final byte ASN_OID = (byte) (ASN_UNIVERSAL | ASN_PRIMATIVE | 0x06);
   static final byte ASN_SEQUENCE = (byte) (ASN_UNIVERSAL | ASN_CONSTRUCTOR | 0x10);
   static final byte ASN_SEQUENCEOF = (byte) (ASN_UNIVERSAL | ASN_CONSTRUCTOR | 0x10);
   public static final byte ASN_IPADDRESS = (byte) (ASN_APPLICATION | ASN_PRIMATIVE | 0x00);
   public static final byte ASN_COUNTER = (byte) (ASN_APPLICATION | ASN_PRIMATIVE | 0x01);
   public static final byte ASN_GAUGE = (byte) (ASN_APPLICATION | ASN_PRIMATIVE | 0x02);
   public static final byte ASN_TIMETICKS = (byte) (ASN_APPLICATION | ASN_PRIMATIVE | 0x03);
   public static final byte ASN_OPAQUE = (byte) (ASN_APPLICATION | ASN_PRIMATIVE | 0x04);

   public static final byte ASN_NOSUCHOBJECT = (byte) (ASN_CONTEXT | ASN_PRIMATIVE | 0x00);
   public static final byte ASN_NOSUCHINSTANCE = (byte) (ASN_CONTEXT | ASN_PRIMATIVE | 0x01);
   public static final byte ASN_ENDOFMIBVIEW = (byte) (ASN_CONTEXT | ASN_PRIMATIVE | 0x02);

   // SNMPv2c Renames a few of the ASN_APPLICATION tags
   public static final byte ASN_COUNTER32 = ASN_COUNTER;
   public static final byte ASN_GAUGE32 = ASN_GAUGE;
   public static final byte ASN_UNSIGNED32 = ASN_GAUGE32;
   public static final byte ASN_INTEGER32 = ASN_INTEGER;
   public static final byte ASN_COUNTER64 = (byte) (ASN_APPLICATION | ASN_PRIMATIVE | 0x06);
   public static final byte ASN_UINTEGER32 = (byte) (ASN_APPLICATION | ASN_PRIMATIVE | 0x07);

   // PDU Types
   public static final byte SNMP_GET = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x00);
   public static final byte SNMP_GET_NEXT = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x01);
   public static final byte SNMP_GET_RESP = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x02);
   public static final byte SNMP_SET = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x03);
   static final byte SNMP_TRAPV1 = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x04);
   public static final byte SNMP_TRAP = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x04);
   public static final byte SNMP_GET_BULK = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x05);
   public static final byte SNMP_INFORM = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x06);
   public static final byte SNMP_TRAPV2 = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x07);
   public static final byte SNMP_REPORT = (byte) (ASN_CONTEXT | ASN_CONSTRUCTOR | 0x08);

   // PDU Error Codes
   public static final int SNMP_ERR_NONE = 0;
   public static final int SNMP_ERR_TOOBIG = 1;
   public static final int SNMP_ERR_NOSUCHNAME = 2;
   public static final int SNMP_ERR_BADVALUE = 3;
   public static final int SNMP_ERR_READONLY = 4;
   public static final int SNMP_ERR_GENERAL = 5;

   // SNMPv2 Error Codes
   public static final int SNMP_ERR_NOACCESS = 6;
   public static final int SNMP_ERR_WRONGTYPE = 7;
   public static final int SNMP_ERR_WRONGLENGTH = 8;
   public static final int SNMP_ERR_WRONGENCODING = 9;
   public static final int SNMP_ERR_WRONGVALUE = 10;
   public static final int SNMP_ERR_NOCREATION = 11;
   public static final int SNMP_ERR_INCONSISTENTVALUE = 12;
   public static final int SNMP_ERR_RESOURCEUNAVAILABLE = 13;
   public static final int SNMP_ERR_COMMITFAILED = 14;
   public static final int SNMP_ERR_UNDOFAILED = 15;
   public static final int SNMP_ERR_AUTHORIZATIONERROR = 16;
   public static final int SNMP_ERR_NOTWRITABLE = 17;
   public static final int SNMP_ERR_INCONSISTENTNAME = 18;

   // Extended Error Codes
   static final int SNMP_ERRORS = 0x70;
   public static final int SNMP_ERR_TIMEOUT = SNMP_ERRORS + 0;
   public static final int SNMP_ERR_RESPONSE_SIZE_MISMATCH = SNMP_ERRORS + 1;
   public static final int SNMP_ERR_COMM_CRASH = SNMP_ERRORS + 2;
   public static final int SNMP_ERR_UNSUPPORTED_TYPE = SNMP_ERRORS + 3;
   public static final int SNMP_ERR_UNKNOWN_HOST = SNMP_ERRORS + 4;
   public static final int SNMP_ERR_INVALID_ARGUMENT = SNMP_ERRORS + 5;
   public static final int SNMP_ERR_SERVICE_NOT_STARTED = SNMP_ERRORS + 6;
   public static final int SNMP_ERR_SECURITY_EXCEPTION = SNMP_ERRORS + 7;
   public static final int SNMP_ERR_ATOMIC_SUCCESS = SNMP_ERRORS + 8;
   public static final int SNMP_ERR_ATOMIC_UNKNOWN = SNMP_ERRORS + 9;

   // SNMPv3 Extended Error Codes
   public static final int SNMP_ERR_NOSUCHOBJECT = SNMP_ERRORS + 10;
   public static final int SNMP_ERR_NOSUCHINSTANCE = SNMP_ERRORS + 11;
   public static final int SNMP_ERR_ENDOFMIBVIEW = SNMP_ERRORS + 12;
   public static final int SNMP_ERR_UNKNOWN_SECURITY_LEVEL = SNMP_ERRORS + 13;
   public static final int SNMP_ERR_NOT_IN_TIME_WINDOW = SNMP_ERRORS + 14;
   public static final int SNMP_ERR_UNKNOWN_USER_NAME = SNMP_ERRORS + 15;
   public static final int SNMP_ERR_UNKNOWN_ENGINE_ID = SNMP_ERRORS + 16;
   public static final int SNMP_ERR_WRONG_DIGEST = SNMP_ERRORS + 17;
   public static final int SNMP_ERR_DECRYPTION_ERROR = SNMP_ERRORS + 18;
   public static final int SNMP_ERR_RESPONSENOTGENERATED = SNMP_ERRORS + 19;
   public static final int SNMP_ERR_AUTHCLEARED_PRIVSET = SNMP_ERRORS + 20;
   public static final int SNMP_ERR_PROVIDING_AUTHPRIV = SNMP_ERRORS + 21;
   public static final int SNMP_ERR_MESSAGE_PROCESSING = SNMP_ERRORS + 22;

   // SNMP versions
   public static final int SNMP_VERSION_1 = 0;
   static final int SNMP_VERSION_2c = 1;
   static final int SNMP_VERSION_2u = 2;
   public static final int SNMP_VERSION_2 = SNMP_VERSION_2c;
   public static final int SNMP_VERSION_3 = 3;

   // Generic Traps
   public static final Integer TRAP_COLD_START = new Integer(0);
   public static final Integer TRAP_WARM_START = new Integer(1);
   public static final Integer TRAP_LINK_DOWN = new Integer(2);
   public static final Integer TRAP_LINK_UP = new Integer(3);
   public static final Integer TRAP_AUTHENTICATION_FAILURE = new Integer(4);
   public static final Integer TRAP_EGP_NEIGHBOR_LOSS = new Integer(5);
   static final Integer TRAP_ENTERPRISE_SPECIFIC = new Integer(6);

   // Enterprise OID used for traps
   static final String OUTBACK_TRAP_ENTERPRISE_OID = new String("1.3.6.1.4.1.1851");

   // Error Description Tables - DO NOT EDIT
   private static final String[] m_szStdErr = new String[19];
   private static final String[] m_szExtErr = new String[23];
   static
   {
   // Standard Errors
      m_szStdErr[SNMP_ERR_NONE] = "None";
      m_szStdErr[SNMP_ERR_TOOBIG] = "Too Big";
      m_szStdErr[SNMP_ERR_NOSUCHNAME] = "No Such Name";
      m_szStdErr[SNMP_ERR_BADVALUE] = "Bad Value";
      m_szStdErr[SNMP_ERR_READONLY] = "Read-only";
      m_szStdErr[SNMP_ERR_GENERAL] = "General Error";

   // SNMPv2 Errors
      m_szStdErr[SNMP_ERR_NOACCESS] = "No Access";
      m_szStdErr[SNMP_ERR_WRONGTYPE] = "Wrong Type";
      m_szStdErr[SNMP_ERR_WRONGLENGTH] = "Wrong Length";
      m_szStdErr[SNMP_ERR_WRONGENCODING] = "Wrong Encoding";
      m_szStdErr[SNMP_ERR_WRONGVALUE] = "Wrong Value";
      m_szStdErr[SNMP_ERR_NOCREATION] = "No Creation";
      m_szStdErr[SNMP_ERR_INCONSISTENTVALUE] = "Inconsistent Value";
      m_szStdErr[SNMP_ERR_RESOURCEUNAVAILABLE] = "Resource Unavailable";
      m_szStdErr[SNMP_ERR_COMMITFAILED] = "Commit Failed";
      m_szStdErr[SNMP_ERR_UNDOFAILED] = "Undo Failed";
      m_szStdErr[SNMP_ERR_AUTHORIZATIONERROR] = "Authorization Error";
      m_szStdErr[SNMP_ERR_NOTWRITABLE] = "Not Writeable";
      m_szStdErr[SNMP_ERR_INCONSISTENTNAME] = "Inconsistent Name";

   // Extended Errors
      m_szExtErr[SNMP_ERR_TIMEOUT - SNMP_ERRORS] = "Timeout";
      m_szExtErr[SNMP_ERR_RESPONSE_SIZE_MISMATCH - SNMP_ERRORS] = "Resonse Size Mismatch";
      m_szExtErr[SNMP_ERR_COMM_CRASH - SNMP_ERRORS] = "Communications Crash";
      m_szExtErr[SNMP_ERR_UNSUPPORTED_TYPE - SNMP_ERRORS] = "Unsupported Type";
      m_szExtErr[SNMP_ERR_UNKNOWN_HOST - SNMP_ERRORS] = "Unknown host";
      m_szExtErr[SNMP_ERR_INVALID_ARGUMENT - SNMP_ERRORS] = "Invalid Argument";
      m_szExtErr[SNMP_ERR_SERVICE_NOT_STARTED - SNMP_ERRORS] = "Service Not Started";
      m_szExtErr[SNMP_ERR_SECURITY_EXCEPTION - SNMP_ERRORS] = "Security Exception";
      m_szExtErr[SNMP_ERR_ATOMIC_SUCCESS - SNMP_ERRORS] = "Atomic Success";
      m_szExtErr[SNMP_ERR_ATOMIC_UNKNOWN - SNMP_ERRORS] = "Atomic Unknown";

   // SNMPv3 ExtendedErrors
      m_szExtErr[SNMP_ERR_NOSUCHOBJECT - SNMP_ERRORS] = "No Such Object";
      m_szExtErr[SNMP_ERR_NOSUCHINSTANCE - SNMP_ERRORS] = "No Such Instance";
      m_szExtErr[SNMP_ERR_ENDOFMIBVIEW - SNMP_ERRORS] = "End Of MIB View";
      m_szExtErr[SNMP_ERR_UNKNOWN_SECURITY_LEVEL - SNMP_ERRORS] = "Unknown Security Level";
      m_szExtErr[SNMP_ERR_NOT_IN_TIME_WINDOW - SNMP_ERRORS] = "Not in Time Window";
      m_szExtErr[SNMP_ERR_UNKNOWN_USER_NAME - SNMP_ERRORS] = "Unknown User Name";
      m_szExtErr[SNMP_ERR_UNKNOWN_ENGINE_ID - SNMP_ERRORS] = "Unknown Engine ID";
      m_szExtErr[SNMP_ERR_WRONG_DIGEST - SNMP_ERRORS] = "Wrong Digest";
      m_szExtErr[SNMP_ERR_DECRYPTION_ERROR - SNMP_ERRORS] = "Decryption Error";
      m_szExtErr[SNMP_ERR_RESPONSENOTGENERATED - SNMP_ERRORS] = "Response Not Generated";
      m_szExtErr[SNMP_ERR_AUTHCLEARED_PRIVSET - SNMP_ERRORS] = "Authentication Cleared/Privacy Set";
      m_szExtErr[SNMP_ERR_PROVIDING_AUTHPRIV - SNMP_ERRORS] = "Providing Authentication/Privacy";
      m_szExtErr[SNMP_ERR_MESSAGE_PROCESSING - SNMP_ERRORS] = "Security Model Message Processing Error";
   }

   private SnmpConstants()
   {
   }

   // codes outside both tables (including negative ones) map to "Unknown Error"
   public static final String errorIDToString(int iErrorCode)
   {
      try
      {
         return (iErrorCode < SNMP_ERRORS ? m_szStdErr[iErrorCode] : m_szExtErr[iErrorCode - SNMP_ERRORS]);
      }
      catch (ArrayIndexOutOfBoundsException aioobe)
      {
         return "Unknown Error";
      }
   }

}
