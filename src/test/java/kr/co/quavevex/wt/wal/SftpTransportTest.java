/*
 * Starts an SSH server with the SFTP subsystem and sets sftp.enable=Y, so the round for /sftp runs
 * over SFTP.
 */
package kr.co.quavevex.wt.wal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SFTP (sftp.enable=Y) upload round. */
class SftpTransportTest extends TransportTestBase {
	@BeforeAll
	static void start() throws Exception {
		web(config(sftp(), "pw", "sftp.enable=Y"));
	}

	@Test
	void uploadsLogAndSuccessRecord() throws Exception {
		assertRound("/sftp");
	}
}
