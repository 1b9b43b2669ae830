package kr.co.quavevex.wt.wal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With the primary server down, TRANSPORT[1] takes the round. */
class FtpSlaveTest extends TransportTestBase {
	@BeforeAll
	static void start() throws Exception {
		web(config(deadPort(), "pw", "TRANSPORT[1].SERVER-IP=127.0.0.1", "TRANSPORT[1].SERVER-PORT=" + ftp(false)));
	}

	@Test
	void deadPrimaryFallsBackToSlave() throws Exception {
		assertRound("/slave");
	}
}
