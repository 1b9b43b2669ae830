/*
 * Stand-in for the maker's core library, which is not available here.
 * The folders and file name prefix of a WeedsLogger, as resolved from its config file.
 */
package kr.co.quavevex.core.util.file.log;

public class LogConfig {

	private String logPath;
	private String tmpLogPath;
	private String logName;

	public LogConfig(String logPath, String tmpLogPath, String logName) {
		this.logPath = logPath;
		this.tmpLogPath = tmpLogPath;
		this.logName = logName;
	}

	/** Folder of the live log files. */
	public String getLogPath() {
		return logPath;
	}

	/** Folder where finished log files wait for transport. */
	public String getTmpLogPath() {
		return tmpLogPath;
	}

	/** File name prefix. */
	public String getLogName() {
		return logName;
	}
}
