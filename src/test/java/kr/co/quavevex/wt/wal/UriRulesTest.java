package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The URI rule files decide which requests are written. */
public class UriRulesTest {
	@TempDir
	static File dir;
	static WalTestServer server;

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void ruleFilesSelectTheLoggedRequests() throws Exception {
		server = new WalTestServer(dir);
		server.write("a.uri", "/page\n/cond@@@@@@@@@@mode=1\n/sub/x\n");
		// a deny wildcard followed by blanks still covers the sub-paths
		server.write("x.duri", "/sub* \n");
		server.start();
		for (String path : new String[] { "/page", "/cond?mode=1", "/cond?mode=2", "/sub/x", "/other" }) {
			assertEquals("200", server.get(path, null)[0]);
		}
		assertTrue(server.hasRecord("/page"));
		assertEquals("mode=1", server.record("/cond")[WalTestServer.PARAMS]);
		assertFalse(server.hasRecord("/other"));
		assertFalse(server.hasRecord("/sub/x"));

		// uri.all with a deny rule, and only *.auri URIs written when no action is marked
		server.write("uri.all", "");
		server.write("x.duri", "/deny*\n");
		server.write("y.auri", "/all\n");
		server.writeInit("write.noaction=N");
		Thread.sleep(2500);
		for (String path : new String[] { "/deny/a", "/all", "/plain" }) {
			assertEquals("200", server.get(path, null)[0]);
		}
		assertTrue(server.hasRecord("/all"));
		assertFalse(server.hasRecord("/deny/a"));
		assertFalse(server.hasRecord("/plain"));
	}
}
