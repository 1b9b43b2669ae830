/*
 * Stand-in for the maker's util library, which is not available here.
 * Holds a key and a 64-character alphabet for a Base64 variant; init checks them: true when
 * the key is not empty and the table holds 64 distinct characters.
 */
package kr.co.quavevex.wt.util;

public class CustomBase64 {

	private String key;
	private String table;

	public boolean init(String key, String table) {
		if (key == null || key.equals("") || table == null || table.length() != 64) {
			return false;
		}
		for (int i = 0; i < table.length(); i++) {
			if (table.indexOf(table.charAt(i)) != i) {
				return false;
			}
		}
		this.key = key;
		this.table = table;
		return true;
	}
}
