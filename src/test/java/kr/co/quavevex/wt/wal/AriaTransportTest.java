package kr.co.quavevex.wt.wal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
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
		await(new File(remote, "data"), "access_.*\\.encrypt_\\d{17}", b -> {
			BufferedBlockCipher c = new PaddedBufferedBlockCipher(new ARIAEngine(), new PKCS7Padding());
			c.init(false, new KeyParameter(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 32)));
			byte[] out = new byte[c.getOutputSize(b.length)];
			int n = c.processBytes(b, 0, b.length, out, 0);
			return Arrays.copyOf(out, n + c.doFinal(out, n));
		}, "\u0007/enc\u0007");
	}
}
