/*
 * Holds the process-wide log: a PrintStreamLog on standard output until setLog replaces it.
 */
package com.qualelio.util.log;

public class SysInfo {
    private static ISysLog c_sysLog = null;
    static {
        c_sysLog = new PrintStreamLog();
    }

    private SysInfo() {}

    static public ISysLog getLog() {
        return c_sysLog;
    }

    static public synchronized void setLog(ISysLog l) {
        c_sysLog = l;
    }
}
