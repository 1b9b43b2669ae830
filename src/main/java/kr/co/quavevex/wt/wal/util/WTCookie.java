package kr.co.quavevex.wt.wal.util;

/**
 * Name and value of one cookie, copied from the request so the value can be replaced by its
 * decrypted form before the log is written.
 */
public class WTCookie {

	private String name;
	private String value;

	public WTCookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
