/*
 * Posts the same JSON to two URLs on the wrap.is.filter.url list and two off it, then checks each
 * echo and each record's ADDITIONAL field.
 */
package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** wrap.is=Y captures the body as the application reads it, within an A filter list. */
public class WrapInputTest {
	/**
	 * B64 is the ADDITIONAL value expected for listed URLs.
	 */
	static final String JSON = "{\"k\":1}", B64 = "eyJrIjoxfQ==";
	@TempDir
	static File dir;
	static WalTestServer config;
	static AppHost host;

	@BeforeAll
	static void start() throws Exception {
		config = new WalTestServer(dir, "wrap.is=Y", "wrap.is.filter.method=A", "wrap.is.filter.url=/in/json*,/rd/json");
		config.write("uri.all", "");
		host = new AppHost(config);
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
	}

	@Test
	void bodyReadByTheApplicationIsCapturedOnlyForListedUrls() throws Exception {
		for (String url : new String[] { "/in/json1", "/rd/json", "/in/other", "/rd/other" }) {
			assertEquals("200 " + JSON, host.send("POST", url, "application/json", JSON), url);
			// "json" marks exactly the listed URLs: /in/json1 through the /in/json* wildcard and
			// /rd/json exactly. Both unlisted URLs must give "".
			assertEquals(url.contains("json") ? B64 : "", config.record(url)[WalTestServer.ADDITIONAL], url);
		}
	}
}
