package com.qualelio.services.protocol.snmp;

/**
  * constants used by the SNMP v3 security model<br>
  * @certification api<br>
  */ 
public class SnmpSecurityLevels {

    /**
      * indicates that neither authentication nor privacy of communications will be performed<br>
      * @certification api<br>
      */
    public static final byte noAuthNoPriv = (byte)0;

    /**
      * indicates that authentication, but not privacy of communications, will be performed<br>
      * @certification api<br>
      */
    public static final byte AuthNoPriv = (byte)1;

    /**
      * indicates that both authentication and privacy of communications will be performed<br>
      * @certification api<br>
      */
    public static final byte AuthPriv = (byte)3;


    /**
     * Private, so the class is used only through its constants and isValid.
     */
    private SnmpSecurityLevels() {
    }

    public static boolean isValid(byte cbLevel) {

        // Value 2 is not a level, so only 0, 1 and 3 pass; every other byte returns false.
        if ( ( cbLevel == noAuthNoPriv ) || ( cbLevel == AuthNoPriv ) || ( cbLevel == AuthPriv ) )
            return true;

        return false;
    }
 
}
