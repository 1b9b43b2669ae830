/*
 * Stand-in for the maker's hk library, which is not available here.
 * Writes a byte as two hex digits.
 */
package kr.co.quavevex.wt.hk.util;

public class CommonUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toHex(byte b) {
		return new String(new char[] { HEX[(b >> 4) & 0x0f], HEX[b & 0x0f] });
	}
}
