/*
 * Runs the filter host with an empty uri.all file and checks the fields of the record that one
 * request leaves in the log.
 */
package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LogRedirectorTest {
	@TempDir
	static File dir;
	static WalTestServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WalTestServer(dir);
		server.write("uri.all", "");
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void requestBecomesOneRecord() throws Exception {
		// get returns the status at index 0 and the body at index 1.
		String[] login = server.get("/hello?name=kim&userId=u1", "c1=v1");
		assertEquals("hello kim", login[1]);
		String[] r = server.record("/hello");
		// Fields 10 and 8 are read by raw index: the method and the client address.
		assertEquals("GET", r[10]);
		assertEquals("name=kim&userId=u1", r[WalTestServer.PARAMS]);
		assertEquals("127.0.0.1", r[8]);
		assertEquals("c1=v1", r[WalTestServer.COOKIES1]);
		// userId is sent only as a query parameter, yet SESSIONS2 is expected to hold userId=u1.
		assertEquals("userId=u1", r[WalTestServer.SESSIONS2]);
		assertEquals(25, r.length);
	}

	@Test
	void errorAndRedirectMarkTheResponseCode() throws Exception {
		assertEquals("404", server.get("/error", null)[0]);
		assertEquals("302", server.get("/redirect", null)[0]);
		// RESPONSE_CODE holds E plus the status for an error and R plus the target for a redirect:
		// /error gives E404 and /redirect gives R/target.
		assertEquals("E404", server.record("/error")[WalTestServer.RESPONSE_CODE]);
		assertEquals("R/target", server.record("/redirect")[WalTestServer.RESPONSE_CODE]);
	}
}
