package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.logger.model.LogFormatter;
import kr.co.quavevex.wt.wal.util.NameValueObject;
import kr.co.quavevex.wt.wal.util.WTCookie;

/** LOG-FORMAT parsing with [name] options, and USE_WRAPPER_RESPONSE_OBJECT=Y. */
public class RecordFormatTest {
	@TempDir
	static File dir;
	static WalTestServer config;
	static AppHost host;

	@BeforeAll
	static void start() throws Exception {
		config = new WalTestServer(dir, "USE_WRAPPER_RESPONSE_OBJECT=Y",
				"LOG-FORMAT=<url> parameters[b]|sessions1[s]|cookies1[c1]|cookies2 code");
		config.write("uri.all", "");
		host = new AppHost(config);
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
	}

	@Test
	void formatSegmentsWriteTheNamedEntryOnOneLine() throws Exception {
		LogFormatter[] segments = new LogEnvBundle(config.conf.getAbsolutePath()).getLogFormatData();
		CheckedLogModel m = new CheckedLogModel();
		m.setUrl("/u");
		m.setListParameters(Arrays.asList(new NameValueObject("a", "1"), new NameValueObject("b", "x\r\ny\u0007z")));
		m.setListSessionObjects1(Arrays.asList(new NameValueObject("t", "0"), new NameValueObject("s", "sv")));
		m.setCookieObjects1(new WTCookie[] { new WTCookie("c0", "0"), new WTCookie("c1", "cv") });
		m.setCookieObjects2(new WTCookie[] { new WTCookie("k", "1"), new WTCookie("j", "2") });
		m.setCode("UL");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (LogFormatter segment : segments) segment.write(out, m, null);
		assertEquals("</u> x  y z|sv|cv|k=1&j=2 UL", out.toString("UTF-8"));
	}

	@Test
	void closingWrapperWriterOrStreamWritesTheRecord() throws Exception {
		assertEquals("200 w", host.send("GET", "/w", null, null));
		assertEquals("200 s", host.send("GET", "/s", null, null));
		assertTrue(AppHost.recordAtClose("/w"));
		assertTrue(AppHost.recordAtClose("/s"));
		config.record("/w");
		config.record("/s");
	}

	@Test
	void unwrappingTheResponseEndsAndStillWritesTheRecord() throws Exception {
		assertEquals("200 end", host.send("GET", "/unwrap", null, null));
		config.record("/unwrap");
	}
}
