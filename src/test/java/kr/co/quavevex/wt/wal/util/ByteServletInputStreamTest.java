/*
 * Builds capture buffers from an empty string and from an empty stream, appends text and
 * characters, and reads the text back. The 5-second limit turns a hang on these empty starts into
 * a failure.
 */
package kr.co.quavevex.wt.wal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The capture buffer that WTInputStream and WTReader fill. */
class ByteServletInputStreamTest {

	@Test
	void emptyBuffersGrowAndBufferOnlyInstancesReadAsEmpty() throws Exception {
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			ByteServletInputStream fromString = new ByteServletInputStream("", "UTF-8");
			fromString.add("ab");
			fromString.add('c');
			assertEquals("abc", fromString.getString("UTF-8"));

			ByteServletInputStream fromStream = new ByteServletInputStream(new ByteArrayInputStream(new byte[0]));
			fromStream.add('x');
			assertEquals("x", fromStream.getString("UTF-8"));
		});
		// An instance made from a capacity alone still reads as at end of stream (-1) after add.
		ByteServletInputStream captured = new ByteServletInputStream(16);
		captured.add("abc");
		assertEquals(-1, captured.read());
	}
}
