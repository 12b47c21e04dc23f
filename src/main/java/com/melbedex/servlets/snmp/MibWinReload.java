package com.melbedex.servlets.snmp;

import com.melbedex.servlets.WinReload;

/**
 * <p>Title: MibWinReload </p>
 * <p>Description: The "done" button of the SNMP options windows (DoSnmpOptions,
 * DoInterOptions): the MIB page that opened the window is reloaded with the new
 * options, and the window closes.</p>
 */
public class MibWinReload extends WinReload {
}
