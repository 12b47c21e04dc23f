/*
 * Stand-in for the Netscape Java VM's privilege API, which cannot be had.
 * Outside a browser VM there is no privilege to enable, so this does
 * nothing; qualelio calls it only when BrowserHelper reports Netscape.
 */
package netscape.security;

public class PrivilegeManager
{
	private PrivilegeManager() {}

	public static void enablePrivilege(String target)
	{
	}
}
