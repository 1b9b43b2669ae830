/*
 * Stand-in for the maker's core library, which is not available here.
 * Keeps a per-thread request id (set anew for each request with setDefaultId) and names the
 * current thread by its hash code and name.
 */
package kr.co.quavevex.core.util.env;

public class ThreadEnv {

	private static long sequence = 0;
	private static final ThreadLocal defaultId = new ThreadLocal();

	private static synchronized long nextSequence() {
		return ++sequence;
	}

	/**
	 * Gives the current thread a new id: its hash code in hex and a JVM-wide sequence number.
	 */
	public static void setDefaultId() {
		defaultId.set(new StringBuffer().append(Integer.toHexString(Thread.currentThread().hashCode()))
				.append("-").append(nextSequence()).toString());
	}

	/**
	 * The id last set for the current thread; a new one is set when there is none yet.
	 */
	public static String getDefaultId() {
		if (defaultId.get() == null) {
			setDefaultId();
		}
		return (String) defaultId.get();
	}

	/**
	 * The current thread as hash code and name, e.g. "12345678-http-nio-8080-exec-1".
	 */
	public static String getId() {
		Thread t = Thread.currentThread();
		return new StringBuffer().append(t.hashCode()).append("-").append(t.getName()).toString();
	}
}
