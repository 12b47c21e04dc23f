package com.qualelio.util;

/** Checks of a program's own assumptions: a check that fails throws. */
public class Assert
{
	private Assert() {}

	public static void notNull(Object o, String name)
	{
		if (o == null)
			throw new IllegalStateException("Assertion failed: " + name + " is null");
	}

	public static void notFalse(boolean b)
	{
		if (!b)
			throw new IllegalStateException("Assertion failed");
	}
}
