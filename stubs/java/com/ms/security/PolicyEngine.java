/*
 * Stand-in for the Microsoft Java VM's (Internet Explorer) privilege API,
 * which cannot be had. Outside a browser VM there is no privilege to assert,
 * so this does nothing; qualelio calls it only when BrowserHelper reports
 * Internet Explorer.
 */
package com.ms.security;

public class PolicyEngine
{
	private PolicyEngine() {}

	public static void assertPermission(PermissionID id)
	{
	}
}
