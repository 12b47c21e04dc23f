/*
 * Offers a static, non-instantiable check whose hasExpired always returns false.
 */
package com.qualelio.util.license;

public class TimeBomb {
	private TimeBomb() {}
	public static boolean hasExpired() {
		return false;
	}
}
