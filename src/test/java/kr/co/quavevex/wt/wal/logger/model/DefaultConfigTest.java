package kr.co.quavevex.wt.wal.logger.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.quavevex.wt.wal.WalTestServer;

class DefaultConfigTest {

	@TempDir
	File dir;

	/** The WALSKF system property names the config key file when that file exists. */
	@Test
	void keyFileNamedBySystemPropertyIsUsed() throws Exception {
		WalTestServer config = new WalTestServer(dir);
		File key = config.write("my.key", "k");
		System.setProperty(DefaultConfig.CFG_KEY_PROP, key.getPath());
		assertEquals(key.getPath(), new DefaultConfig(config.conf.getPath(), 0, 0).getConfigEncKeyFile());
	}
}
