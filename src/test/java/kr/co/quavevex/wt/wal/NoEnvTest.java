/*
 * Checks that the filter passes requests through unchanged when W_WALENV is not set.
 */
package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without W_WALENV the filter passes every request through and writes nothing. */
public class NoEnvTest {
	@TempDir
	File dir;

	@Test
	void requestsPassThroughUntouched() throws Exception {
		WalTestServer server = new WalTestServer(dir);
		server.write("uri.all", "");
		// The property is cleared just before start, after the config files are written, so only
		// its absence differs from the other tests.
		System.clearProperty("W_WALENV");
		server.start();
		try {
			assertEquals("hello a", server.get("/x?name=a", null)[1]);
			// An empty list means that no record was written at all.
			assertTrue(server.records().isEmpty());
		} finally {
			server.stop();
		}
	}
}
