package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** encryption.type=W writes each record as one line of ARIA cipher text in Base64. */
public class AriaWriteTest {
	static final String KEY = "secret7";
	@TempDir
	static File dir;
	static WalTestServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WalTestServer(dir, "encryption=Y", "encryption.type=W", "encryption.key=" + KEY);
		server.write("uri.all", "");
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void recordDecryptsToTheRecord() throws Exception {
		assertEquals("hello kim", server.get("/aria?name=kim", "c1=v1")[1]);
		List<String> lines = Files.readAllLines(new File(server.home, "access").listFiles()[0].toPath());
		assertEquals(1, lines.size());
		byte[] in = Base64.getDecoder().decode(lines.get(0));
		String record = new String(WalTestServer.ariaDecrypt(in, KEY), StandardCharsets.UTF_8);
		String[] f = record.substring(3, record.length() - 1).split("\u0007", -1);
		assertEquals("<U>", record.substring(0, 3));
		assertEquals("\n", record.substring(record.length() - 1));
		assertEquals(25, f.length);
		assertEquals("/aria", f[WalTestServer.URL]);
		assertEquals("name=kim", f[WalTestServer.PARAMS]);
		assertEquals("c1=v1", f[WalTestServer.COOKIES1]);
	}
}
