/*
 * The same round as the plain FTP test, but the server refuses login and upload without TLS, and
 * ssl.enable=Y is set.
 */
package kr.co.quavevex.wt.wal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** FTPS (explicit TLS, ssl.enable=Y) upload round. */
class FtpsTransportTest extends TransportTestBase {
	@BeforeAll
	static void start() throws Exception {
		web(config(ftp(true), "pw", "ssl.enable=Y"));
	}

	@Test
	void uploadsLogAndSuccessRecord() throws Exception {
		assertRound("/ftps");
	}
}
