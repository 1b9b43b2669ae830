/*
 * Each request goes through the test server's logging filter and is then checked in its access log
 * record: the CODE field and the user id in ADDITIONAL1. The first part marks by login URL, and
 * the second rewrites init.properties to mark by session attribute. The last part calls LogManager
 * directly on the same conf folder with a session list that lacks the user. The static server is
 * shared with stop.
 */
package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.quavevex.wt.wal.logger.LogManager;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.util.NameValueObject;

/** USER_ID_CHECK marks login requests and the later requests of the same session. */
public class UserIdCheckTest {
	@TempDir
	static File dir;
	static WalTestServer server;

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * record fails unless exactly one record carries the URL, so each request here must be logged
	 * once.
	 */
	static void assertMark(String url, String code, String userId) throws Exception {
		String[] r = server.record(url);
		assertEquals(code, r[WalTestServer.CODE]);
		assertEquals(userId, r[WalTestServer.ADDITIONAL1]);
	}

	@Test
	void loginAndLaterRequestsAreMarked() throws Exception {
		server = new WalTestServer(dir, "USER_ID_CHECK=Y", "USER_ID_CHECK_URL=/login", "USER_ID_CHECK_NAME=userId");
		server.write("uri.all", "");
		server.start();
		// Element 2 is the name=value pair of Set-Cookie; sending it back on /page puts that
		// request in the session that /login filled with userId=u7.
		String session = server.get("/login?userId=u7", null)[2];
		server.get("/page", session);
		server.get("/anon", null);
		assertMark("/login", "UL", "u7");
		assertMark("/page", "UA", "u7");
		// /anon sends no cookie, so it has no session and no user: both fields are empty.
		assertMark("/anon", "", "");

		// by session attribute instead of URL
		server.writeInit("USER_ID_CHECK=Y", "USER_ID_CHECK_SESSION_NAME=userId");
		// Waits for the reload, which needs the later modification time set by writeInit.
		Thread.sleep(2500);
		session = server.get("/login2?userId=u8", null)[2];
		server.get("/page2", session);
		assertMark("/login2", "SL", "u8");
		assertMark("/page2", "SA", "u8");

		// sessions without the user and a response without a session list: written, unmarked
		LogManager manager = new LogManager();
		manager.init(server.conf.getPath());
		CheckedLogModel request = new CheckedLogModel();
		request.setUrl("/nouser");
		request.setStartTime(new Date());
		request.setListSessionObjects1(Arrays.asList(new NameValueObject("other", "x")));
		// The empty response model has no session list, and the request lists only "other", so the
		// record carries no user id.
		manager.addLog(request, new CheckedLogModel(), manager.getLogEnvBundle().getLogger().getLogFileName());
		assertMark("/nouser", "", "");
	}
}
