/*
 * Contract for a pluggable cookie decrypter: init prepares it, and decrypt maps one cookie value.
 */
package kr.co.quavevex.wt.wal.logger.model.function;

public interface DecryptCookieFunctionInerface {
	boolean init();
	String decrypt(String cookie);
}
