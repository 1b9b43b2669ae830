package kr.co.quavevex.wt.wal.servlet.util;

/**
 * Console messages of the logger itself. Each message is one line starting with [WEEDS]; an
 * exception goes to standard error followed by its stack trace.
 */
public class LoggerUtil {
	
	static final String PREFIX = "[WEEDS] ";
	
	/**
	 * The class loader, when given, is named on the line so the web application that failed can
	 * be told apart.
	 */
	public static void writeException(String message, Throwable t, ClassLoader classLoader) {
		StringBuffer sb = new StringBuffer().append(PREFIX).append("[ERROR] ").append(message);
		if (classLoader != null) {
			sb.append(" (classLoader=").append(classLoader).append(")");
		}
		synchronized (System.err) {
			System.err.println(sb.toString());
			if (t != null) t.printStackTrace(System.err);
		}
	}
	
	public static void writeLog(String where, String message) {
		System.out.println(new StringBuffer().append(PREFIX).append(where).append(" : ").append(message).toString());
	}
	
	public static void writeInfo(String message, Object caller) {
		write("[INFO] ", message, caller);
	}
	
	public static void writeDebug(String message, Object caller) {
		write("[DEBUG] ", message, caller);
	}
	
	private static void write(String level, String message, Object caller) {
		StringBuffer sb = new StringBuffer().append(PREFIX).append(level);
		if (caller != null) {
			sb.append(caller.getClass().getName()).append(" : ");
		}
		System.out.println(sb.append(message).toString());
	}
}
