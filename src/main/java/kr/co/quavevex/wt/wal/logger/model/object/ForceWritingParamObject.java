/*
 * Parses a parameter spec of the form name@@@@@byteCharset:::::charset and reads that request
 * parameter, re-decoding it when both charset names are given and valid. For
 * "q@@@@@ISO-8859-1:::::UTF-8", the value's ISO-8859-1 bytes are read back as UTF-8; any other
 * form keeps the raw value.
 */
package kr.co.quavevex.wt.wal.logger.model.object;

import javax.servlet.http.HttpServletRequest;

import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;

public class ForceWritingParamObject {

	String name;
	String byteCharacterSet;
	String characterSet;
	public static final String DELIM = "@@@@@";
	public static final String DELIMX = ":::::";
	public static final int DELIM_LENGTH = DELIM.length();

	public ForceWritingParamObject(String param) {
		int idx = param.lastIndexOf(DELIM);
		// idx > 0 requires a non-empty name before the last @@@@@; a spec that starts with it or
		// lacks it is used whole as the name.
		if (idx > 0) {
			String characterSet = param.substring(idx+DELIM_LENGTH);
			try {
				int idx2 = characterSet.indexOf(DELIMX);
				// Without a non-empty byte charset before ::::: after the delimiter, the whole
				// spec, delimiters included, becomes the name.
				if (idx2 > 0) {
					String byteCharacterSet = characterSet.substring(0, idx2);
					characterSet = characterSet.substring(idx2+DELIMX.length());

					// validate both charset names
					"".getBytes(characterSet);
					"".getBytes(byteCharacterSet);

					this.characterSet = characterSet;
					this.byteCharacterSet = byteCharacterSet;
					name = param.substring(0, idx);
				} else {
					name = param;
					this.characterSet = null;
					this.byteCharacterSet = null;
				}
			} catch (Exception e) {
				// An unknown charset name throws in the checks above, leaving the whole spec as
				// the name and turning off re-decoding.
				LoggerUtil.writeLog("ForceWritingParamObject()", "[E]str=["+param+"], characterSet=[" + characterSet +"]" + e.getMessage());
				name = param;
				this.characterSet = null;
				this.byteCharacterSet = null;
			}

			LoggerUtil.writeLog("ForceWritingParamObject()", "[I]str=["+param+"], name=[" + name +"], characterSet=[" + characterSet +"]");
		} else{
			name = param;
			this.byteCharacterSet = null;
			this.characterSet = null;
			LoggerUtil.writeLog("ForceWritingParamObject()", "[I]str=["+param+"], name=[" + name +"], characterSet=[" + this.characterSet +"]");
		}
	}

	public String getValue(HttpServletRequest req) {
		String result = req.getParameter(name);

		try {
			// A missing parameter gives null; with charsets set, calling getBytes on that null
			// throws, and the catch returns the null.
			if (characterSet == null || byteCharacterSet == null) {
				return result;
			}
			return new String(result.getBytes(byteCharacterSet), characterSet);
		} catch (Exception e) {
			return result;
		}
	}
}
