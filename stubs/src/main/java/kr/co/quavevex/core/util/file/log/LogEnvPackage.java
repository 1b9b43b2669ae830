/*
 * Stand-in for the maker's core library, which is not available here.
 * Holds what WeedsLogger.init read: the paths (LogConfig) and the level mask (LogLevel).
 */
package kr.co.quavevex.core.util.file.log;

public class LogEnvPackage {

	private LogConfig logConfig;
	private LogLevel logLevel;

	public LogEnvPackage(LogConfig logConfig, LogLevel logLevel) {
		this.logConfig = logConfig;
		this.logLevel = logLevel;
	}

	public LogConfig getLogConfig() {
		return logConfig;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}
}
