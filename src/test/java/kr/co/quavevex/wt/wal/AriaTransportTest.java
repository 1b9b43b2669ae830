package kr.co.quavevex.wt.wal;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** encryption.type=T: the uploaded file decrypts (ARIA/ECB/PKCS7, key zero-padded) to the log. */
class AriaTransportTest extends TransportTestBase {
	static final String KEY = "wal-secret";

	@BeforeAll
	static void start() throws Exception {
		web(config(ftp(false), "pw", "encryption=Y", "encryption.type=T", "encryption.key=" + KEY));
	}

	@Test
	void uploadDecryptsToLog() throws Exception {
		web.get("/enc", null);
		await(new File(remote, "data"), "access_.*\\.encrypt_\\d{17}", b -> WalTestServer.ariaDecrypt(b, KEY), "\u0007/enc\u0007");
	}
}
