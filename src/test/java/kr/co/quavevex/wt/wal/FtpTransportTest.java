/*
 * Starts a plain FTP server, points the filter host at it and checks one whole upload round for
 * /ftp.
 */
package kr.co.quavevex.wt.wal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Plain FTP (passive) upload round. */
class FtpTransportTest extends TransportTestBase {
	@BeforeAll
	static void start() throws Exception {
		web(config(ftp(false), "pw"));
	}

	@Test
	void uploadsLogAndSuccessRecord() throws Exception {
		assertRound("/ftp");
	}
}
