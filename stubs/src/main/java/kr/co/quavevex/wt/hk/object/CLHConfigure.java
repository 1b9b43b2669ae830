/*
 * Stand-in for the maker's hk library, which is not available here.
 * Loads a properties file (the WTCRLogGTotal settings) and gives its values; log.file names the
 * log file.
 */
package kr.co.quavevex.wt.hk.object;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CLHConfigure {

	private Properties props = new Properties();

	public CLHConfigure(String propertiesFile) throws IOException {
		InputStream in = new FileInputStream(propertiesFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
	}

	public Properties getProps() {
		return props;
	}

	public String getLogFile() {
		return props.getProperty("log.file");
	}
}
