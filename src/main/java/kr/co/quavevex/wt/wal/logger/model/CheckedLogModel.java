package kr.co.quavevex.wt.wal.logger.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The log record of a request being served. Besides the LogModel fields it keeps the parameters
 * the application reads while the request runs (paramMap: name to a Map whose keys are the values
 * read), the body's content type and charset, and the cookie values to replace by their
 * decrypted form.
 */
public class CheckedLogModel extends LogModel {

	private String paramEncoding = null;
	private boolean writeNoValueParam = true;
	private Map paramMap = new LinkedHashMap();
	private Map decryptedCookieMap = new HashMap();
	private String contentType = null;
	private String charset = null;
	private HttpServletRequest req = null;

	public CheckedLogModel() {
	}

	public CheckedLogModel(String paramEncoding, boolean writeNoValueParam) {
		this.paramEncoding = paramEncoding;
		this.writeNoValueParam = writeNoValueParam;
	}

	public boolean isWriteNoValueParam() {
		return writeNoValueParam;
	}

	public Map getParamMap() {
		return paramMap;
	}

	/**
	 * Records a value the application read. A String[] adds each value, null adds nothing.
	 */
	public void putToParamMap(String name, Object value) {
		if (name == null || value == null) return;
		if (value instanceof String[]) {
			String[] values = (String[]) value;
			for (int i = 0; i < values.length; i++) {
				putValue(name, values[i]);
			}
		} else {
			putValue(name, value.toString());
		}
	}

	private synchronized void putValue(String name, String value) {
		if (value == null) return;
		Map valueMap = (Map) paramMap.get(name);
		if (valueMap == null) {
			valueMap = new LinkedHashMap();
			paramMap.put(name, valueMap);
		}
		valueMap.put(value, value);
	}

	/**
	 * Cookie value to its decrypted value; never null.
	 */
	public Map getDecryptedCookieMap() {
		return decryptedCookieMap;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * The charset of the body, else PARAM-ENCODING, else null.
	 */
	public String getCharset() {
		if (charset != null && !charset.equals("")) return charset;
		if (paramEncoding != null && !paramEncoding.equals("")) return paramEncoding;
		return null;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setReq(HttpServletRequest req) {
		this.req = req;
	}
}
