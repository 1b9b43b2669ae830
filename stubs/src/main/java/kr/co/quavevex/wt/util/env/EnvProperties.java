/*
 * Stand-in for the maker's util library, which is not available here.
 * Tells whether environment variables can be read through System.getenv (a security manager
 * may forbid it).
 */
package kr.co.quavevex.wt.util.env;

public class EnvProperties {

	public static boolean existGetEnv() {
		try {
			System.getenv();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
