/*
 * Sends POST bodies to the filter host with STREAM-READER=Y and checks both sides: the application
 * still answers from the body, and the record holds it.
 */
package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** STREAM-READER=Y reads the body before the application and keeps it in the record. */
public class StreamReaderTest {
	@TempDir
	static File dir;
	static WalTestServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WalTestServer(dir, "STREAM-READER=Y");
		server.write("uri.all", "");
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void bodyIsKeptAndStillReachesTheApplication() throws Exception {
		assertEquals("hello a", server.send("POST", "/form", null, "application/x-www-form-urlencoded", "name=a&x=1")[1]);
		// ADDITIONAL is compared with a fixed encoded form of the body just sent. A form body and
		// a JSON body are both checked, so keeping the body does not depend on the content type.
		assertEquals("bmFtZT1hJng9MQ==", server.record("/form")[WalTestServer.ADDITIONAL]);
		assertEquals("{\"k\":1}", server.send("POST", "/body", null, "application/json", "{\"k\":1}")[1]);
		assertEquals("eyJrIjoxfQ==", server.record("/body")[WalTestServer.ADDITIONAL]);
	}

	@Test
	void parameterMapFromTheBodyHoldsStringArrays() throws Exception {
		// The body is consumed before the application runs, yet /map still answers with the name
		// taken from that body.
		assertEquals("hello a", server.send("POST", "/map", null, "application/x-www-form-urlencoded", "name=a")[1]);
	}
}
