/*
 * Stand-in for the maker's hk library, which is not available here.
 * In that library Ecx holds the maker's hidden key format and string decoder for encrypted
 * config values. They are not rebuilt here: readKey reads no key and returns null, and dsd
 * decodes nothing and returns null, so DefaultConfig.decrypt uses every value as written.
 */
package kr.co.quavevex.wt.hk.util;

import javax.crypto.SecretKey;

public class Ecx {

	public static SecretKey readKey(String keyFile, String keySpec) {
		return null;
	}

	public static String dsd(String data, SecretKey key) {
		return null;
	}
}
