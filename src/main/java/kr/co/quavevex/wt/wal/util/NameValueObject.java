package kr.co.quavevex.wt.wal.util;

/**
 * A name and its value, e.g. one request parameter or one session item.
 */
public class NameValueObject {

	private String name = "";
	private String value = "";

	public NameValueObject(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Splits "name=value" at the first '='. Without '=' the whole text is the name and the value
	 * is "".
	 */
	public NameValueObject(String nameValue) {
		if (nameValue == null) return;
		int idx = nameValue.indexOf('=');
		if (idx == -1) {
			this.name = nameValue;
		} else {
			this.name = nameValue.substring(0, idx);
			this.value = nameValue.substring(idx + 1);
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * name=value; a null value gives "name=".
	 */
	public String toString() {
		return new StringBuffer().append(name).append("=").append(value == null ? "" : value).toString();
	}
}
