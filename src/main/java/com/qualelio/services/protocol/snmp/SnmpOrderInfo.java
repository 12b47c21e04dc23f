package com.qualelio.services.protocol.snmp;

import java.io.Serializable;

/**
  * wrapper class that defines the characteristics of an SNMP query<br>
  * a value of 0 or less for the timeout parameter will result in an exception<br>
  */

public class SnmpOrderInfo implements Serializable {

    /**
      * allows an SnmpOrderInfo object to be created from this order<br>
      * @param iTimeout   the number of milliseconds this order can take before timing out (>0)<br>
      * @param iRetries   the number of times the order should be resent if its first attempt times out<br>
      * @param lCacheThreshhold   the maximum number of milliseconds a cached value should be considered current<br>
      */ 
    public SnmpOrderInfo( int iTimeout, int iRetries, long lCacheThreshhold ) throws IllegalArgumentException {

        // Only the timeout is checked; retries and cache threshold are stored as given, including
        // zero or negative values.
        if ( iTimeout <= 0 )
            throw new IllegalArgumentException("Timeout must be > 0");

        // Fields are set only here and read through getters afterwards; there are no setters.
        m_iTimeout = iTimeout;
        m_iRetries = iRetries;
        m_lCacheThreshhold = lCacheThreshhold;

    }

    public int getTimeout() { return m_iTimeout; }

    public int getRetries() { return m_iRetries; }

    public long getCacheThreshhold() { return m_lCacheThreshhold; }

    private int m_iTimeout;
    private int m_iRetries;
    private long m_lCacheThreshhold;

}
