package kr.co.quavevex.wt.wal.logger.status;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WTCRLogGeneratorTest {

	@TempDir
	Path dir;

	/** One round of the generator loop for a fresh, a stale and a missing wt.status. */
	@Test
	void recordsFreshStaleAndMissingStatus() throws Exception {
		Path logs = Files.createDirectories(dir.resolve("logs/FRESH/temp"));
		Files.write(logs.resolve("a.log"), new byte[10]);
		Files.write(dir.resolve("logs/FRESH/b.log"), new byte[5]);
		Path props = dir.resolve("clh.properties");
		String d = dir.toString().replace('\\', '/');
		Files.write(props, Arrays.asList(
				"log.file=" + d + "/wal/log/wtcr.log",
				"wtcr.target.traceid=FRESH,STALE,MISSING",
				"wtcr.target.trace.logpath[FRESH]=" + d + "/logs/FRESH",
				"wtcr.target.trace.logpath[STALE]=" + d + "/logs/STALE",
				"wtcr.target.trace.logpath[MISSING]=" + d + "/logs/MISSING",
				"wtcr.target.path=" + d + "/cr",
				"wtcr.check.wt.status.time=60"), StandardCharsets.UTF_8);

		WTStatusObject status = new WTStatusObject();
		status.setLogging(true);
		status.setLogging_23(true);
		status.setLogging_1(true);
		status.setLogging_23_lasttime(new Date());
		status.setLogging_1_lasttime(new Date());
		String fresh = status.toString();
		String old = WTStatusObject.DT_SDF.format(new Date(System.currentTimeMillis() - 3600_000L));
		String stale = "[" + old + "]" + fresh.substring(fresh.indexOf(']') + 1);
		// only the last data line counts: a stale line above the fresh one is ignored
		writeStatus("FRESH", stale, fresh, "# comment", "");
		writeStatus("STALE", fresh, stale);

		WTCRLogGenerator generator = new WTCRLogGenerator();
		assertTrue(generator.init(props.toString()));
		for (String id : new String[] {"FRESH", "STALE", "MISSING"}) {
			generator.processStatus(id);
		}

		Map<String, String[]> records = new HashMap<>();
		File[] out = dir.resolve("cr").toFile().listFiles();
		for (File f : out) {
			assertTrue(f.getName().matches("___CR_A_WEEDS_WT_\\d{10}\\.log"), f.getName());
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\u0007");
				assertEquals(7, fields.length, line);
				assertTrue(fields[0].matches("\\d{14}"), line);
				assertEquals("WT", fields[1]);
				records.put(fields[2], fields);
			}
		}
		assertEquals(3, records.size());
		// logged?, file count, total bytes, error code
		assertArrayEquals(new String[] {"Y", "2", "15", "0"}, Arrays.copyOfRange(records.get("FRESH"), 3, 7));
		assertArrayEquals(new String[] {"N", "0", "0", "256"}, Arrays.copyOfRange(records.get("STALE"), 3, 7));
		assertEquals("64", records.get("MISSING")[6]);
	}

	/** A property file that init refuses (here without wtcr.target.path) stops the command. */
	@Test
	void refusedConfigStopsTheCommand() throws Exception {
		Path props = dir.resolve("bad.properties");
		String d = dir.toString().replace('\\', '/');
		Files.write(props, Arrays.asList("log.file=" + d + "/wal/log/wtcr.log", "wtcr.target.traceid=A",
				"wtcr.target.trace.logpath[A]=" + d), StandardCharsets.UTF_8);
		assertThrows(IllegalArgumentException.class, () -> WTCRLogGenerator.main(new String[] {props.toString()}));
	}

	private void writeStatus(String id, String... lines) throws Exception {
		Path f = Files.createDirectories(dir.resolve("wal/status/" + id)).resolve("wt.status");
		Files.write(f, Arrays.asList(lines), StandardCharsets.UTF_8);
	}
}
