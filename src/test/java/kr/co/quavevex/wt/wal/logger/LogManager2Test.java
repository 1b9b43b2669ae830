/*
 * Runs LogManager2 on a space-separated field list, writing into the temp folder with the prefix
 * wal_ and the suffix .log. The test sends requests and then responses, checks that each output
 * line joins a request's url with the sessionId2 and endTime of the response carrying the same
 * logId, and always stops the manager.
 */
package kr.co.quavevex.wt.wal.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;

class LogManager2Test {

	@TempDir
	Path dir;

	/** Responses arrive in the other order than their requests; each line pairs on logId. */
	@Test
	void writesOneLinePerRequestPairedWithItsResponse() throws Exception {
		LogManager2 manager = new LogManager2();
		manager.init("logId url sessionId2 endTime", dir.toString(), dir.resolve("conf").toString(), "wal_", ".log");
		manager.start();
		try {
			manager.putRequestLog(model("id-A", "/a", null, null));
			manager.putRequestLog(model("id-B", "/b", null, null));
			manager.putResponseLog(model("id-B", null, "sB", new Date(2000000000000L)));
			manager.putResponseLog(model("id-A", null, "sA", new Date(1000000000000L)));

			List<String> lines = new ArrayList<>();
			long deadline = System.currentTimeMillis() + 10000;
			// Polls for up to 10 s until two lines appear, rereading every matching file whole, so
			// the list is cleared each round.
			while (lines.size() < 2 && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
				lines.clear();
				for (File f : dir.toFile().listFiles((d, n) -> n.startsWith("wal_") && n.endsWith(".log"))) {
					lines.addAll(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
				}
			}
			// Sorting fixes the order: "id-A" sorts before "id-B" whatever order files or lines
			// have.
			Collections.sort(lines);
			assertEquals(Arrays.asList("id-A /a sA " + time(1000000000000L),
					"id-B /b sB " + time(2000000000000L)), lines);
		} finally {
			manager.stop();
		}
	}

	/**
	 * Formats in the JVM's default zone, so the expected text matches a time formatted in the same
	 * JVM with this pattern.
	 */
	private static String time(long t) {
		return new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(t));
	}

	/**
	 * A null url or sessionId2 stays unset, so url can only come from the request model and
	 * sessionId2 only from the response.
	 */
	private static CheckedLogModel model(String logId, String url, String sessionId2, Date end) {
		CheckedLogModel m = new CheckedLogModel();
		m.setLogId(logId);
		if (url != null) m.setUrl(url);
		if (sessionId2 != null) m.setSessionId2(sessionId2);
		m.setEndTime(end);
		return m;
	}
}
