/*
 * Stand-in for the maker's common library, which is not available here.
 * Binds a ContextObject to the current thread for the request it serves; each setContext gives
 * a new, JVM-wide unique log id.
 */
package kr.co.quavevex.wt.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContextEnv {

	private static final ThreadLocal context = new ThreadLocal();
	private static long sequence = 0;

	private static synchronized String newLogId(int hash) {
		sequence++;
		return new StringBuffer().append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()))
				.append("-").append(Integer.toHexString(hash)).append("-").append(sequence).toString();
	}

	public static void setContext(int hash, String code, boolean writeLog, boolean allWrite, String sqlLogPath) {
		context.set(new ContextObject(newLogId(hash), hash, code, writeLog, allWrite, sqlLogPath));
	}

	public static ContextObject getContext() {
		return (ContextObject) context.get();
	}

	public static void clearContext() {
		context.remove();
	}
}
