/*
 * Stand-in for the Microsoft Java VM's (Internet Explorer) permission names,
 * which cannot be had: only the two that qualelio asks for.
 */
package com.ms.security;

public class PermissionID
{
	public static final PermissionID NETIO = new PermissionID("NETIO");
	public static final PermissionID PROPERTY = new PermissionID("PROPERTY");

	private final String m_szName;

	private PermissionID(String name)
	{
		m_szName = name;
	}

	public String toString()
	{
		return m_szName;
	}
}
