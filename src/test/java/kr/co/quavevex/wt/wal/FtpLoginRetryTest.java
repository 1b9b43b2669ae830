package kr.co.quavevex.wt.wal;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A refused login keeps the log and leaves a failure record; the round after the fix sends both. */
class FtpLoginRetryTest extends TransportTestBase {
	static int port;

	@BeforeAll
	static void start() throws Exception {
		port = ftp(false);
		web(config(port, "wrong"));
	}

	@Test
	void failureRecordIsDeliveredByALaterRound() throws Exception {
		web.get("/late", null);
		String fail = "___TR_WEEDS___A_F__\\d{17}";
		await(new File(web.home, "tmp/trx"), fail, PLAIN, "Login Fail");
		web.writeInit(config(port, "pw"));
		await(new File(remote, "data"), "access_.*", PLAIN, "\u0007/late\u0007");
		await(new File(remote, "trx"), fail, PLAIN, "Login Fail");
	}
}
