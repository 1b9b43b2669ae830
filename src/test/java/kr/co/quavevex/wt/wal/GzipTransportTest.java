package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** transport.compress=Y: the uploaded file unpacks to the log; check.split.size=1 splits logs of 1 MB and more. */
class GzipTransportTest extends TransportTestBase {
	static final int LINES = 12000;
	static final Decoder GUNZIP = b -> WalTestServer.readAll(new GZIPInputStream(new ByteArrayInputStream(b)));

	@BeforeAll
	static void start() throws Exception {
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < LINES; i++) {
			big.append("<U>line").append(i).append(" ").append(new String(new char[90]).replace('\0', 'x')).append('\n');
		}
		File tmp = new File(dir, "home/tmp");
		tmp.mkdirs();
		Files.write(new File(tmp, "big.log").toPath(), big.toString().getBytes(StandardCharsets.UTF_8));
		web(config(ftp(false), "pw", "transport.compress=Y", "check.split.size=1"));
	}

	@Test
	void uploadUnpacksToLog() throws Exception {
		web.get("/gz", null);
		await(new File(remote, "data"), "access_.*\\.gz_\\d{17}", GUNZIP, "\u0007/gz\u0007");
	}

	@Test
	void partsOfASplitLogHoldEachLineOnce() throws Exception {
		File data = new File(remote, "data");
		String part = "big\\.log_.*\\.gz_\\d{17}";
		await(data, part, GUNZIP, "<U>line0 ");
		await(data, part, GUNZIP, "<U>line" + (LINES - 1) + " ");
		int lines = 0;
		for (File f : data.listFiles((d, n) -> n.matches(part))) {
			String text = new String(GUNZIP.apply(Files.readAllBytes(f.toPath())), StandardCharsets.UTF_8);
			assertFalse(text.contains("\n\n"), f.getName());
			lines += text.split("\n").length;
		}
		assertEquals(LINES, lines);
	}
}
