package com.melbedex.servlets.snmp;

import com.melbedex.servlets.WinReload;

/**
 * <p>Title: ParentWinReload </p>
 * <p>Description: The SNMP windows come here when their session is gone: as
 * WinReload, the window that opened them is reloaded and they close.</p>
 */
public class ParentWinReload extends WinReload {
}
