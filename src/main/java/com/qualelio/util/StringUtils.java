package com.qualelio.util;

import java.net.InetAddress;

public class StringUtils
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private StringUtils() {}

	/** @return the bytes as unsigned decimals joined by dots, e.g. 127.0.0.1 */
	public static String generateDotSeperatedString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
				sb.append('.');
			sb.append(bytes[i] & 0xff);
		}
		return sb.toString();
	}

	public static String generateDotSeperatedString(InetAddress address)
	{
		return generateDotSeperatedString(address.getAddress());
	}

	/** @return a hex dump of the bytes, 16 to a line */
	public static String formatByteBuf(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
				sb.append(i % 16 == 0 ? '\n' : ' ');
			sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
		}
		return sb.toString();
	}
}
