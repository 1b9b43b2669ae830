package kr.co.quavevex.wt.wal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** transport.compress=Y: the uploaded file unpacks to the log. */
class GzipTransportTest extends TransportTestBase {
	@BeforeAll
	static void start() throws Exception {
		web(config(ftp(false), "pw", "transport.compress=Y"));
	}

	@Test
	void uploadUnpacksToLog() throws Exception {
		web.get("/gz", null);
		await(new File(remote, "data"), "access_.*\\.gz_\\d{17}",
				b -> WalTestServer.readAll(new GZIPInputStream(new ByteArrayInputStream(b))), "\u0007/gz\u0007");
	}
}
