/*
 * One server is shared and the tests run in a fixed order, so each later test starts from the
 * files and switches the earlier one left. The config changes go through reload, which rewrites
 * init.properties and then waits for the running filter to pick them up. Each case sends a request
 * and asks whether its URL reached the log.
 */
package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The IP filter, LOGGING and the logging pauses, changed while running through the config reload. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SwitchesTest {
	@TempDir
	static File dir;
	static WalTestServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WalTestServer(dir);
		server.write("uri.all", "");
		// The D: line covers the local client, so the first request is answered but not logged.
		server.write("ipfilter.conf", "# deny this client\nD:127.0.0.*\n");
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static void reload(String... lines) throws Exception {
		// Each call replaces the lines of the one before: /resumed is logged after a reload that
		// leaves out LOGGING=N.
		server.writeInit(lines);
		// Gives the filter time to notice the changed config before the next request.
		Thread.sleep(2500);
	}

	@Test
	@Order(1)
	void ipFilterDeniesThenAllows() throws Exception {
		assertEquals("hello a", server.get("/denied?name=a", null)[1]);
		assertFalse(server.hasRecord("/denied"));
		server.write("ipfilter.conf", "A:127.0.0.1\nD:127.*\n");
		reload();
		server.get("/allowed", null);
		assertTrue(server.hasRecord("/allowed"));

		// an address without wildcards matches only itself (the client address is taken from a cookie)
		server.write("ipfilter.conf", "D:10.0.0.1\n");
		reload("ip.check.cookie=cip");
		server.get("/near", "cip=10.0.0.15");
		server.get("/exact", "cip=10.0.0.1");
		assertTrue(server.hasRecord("/near"));
		assertFalse(server.hasRecord("/exact"));
	}

	@Test
	@Order(2)
	void loggingOffAndPauseStopRecords() throws Exception {
		reload("LOGGING=N");
		assertEquals("hello b", server.get("/off?name=b", null)[1]);
		assertFalse(server.hasRecord("/off"));

		File trx = new File(server.home, "tmp/trx");
		trx.mkdirs();
		// A file named like a failed transport record in tmp/trx is one failure. With the limit
		// set to 1, this file alone pauses logging.
		File failed = new File(trx, "___TR_WEEDS___A_F__1");
		failed.createNewFile();
		reload("stop.by.log.transport.fail=Y", "stop.log.transport.fail.count=1");
		assertEquals("hello c", server.get("/paused?name=c", null)[1]);
		assertFalse(server.hasRecord("/paused"));

		// Once the failure file is gone, the same settings let records through again after the
		// reload.
		failed.delete();
		reload("stop.by.log.transport.fail=Y", "stop.log.transport.fail.count=1");
		server.get("/resumed", null);
		assertTrue(server.hasRecord("/resumed"));

		// less free space than the limit (2097151 MB) on the log volume pauses too
		reload("stop.by.freespace=Y", "stop.freespace.size.mb=2097151");
		assertEquals("hello d", server.get("/full?name=d", null)[1]);
		assertFalse(server.hasRecord("/full"));
	}
}
