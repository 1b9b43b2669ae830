/*
 * Stand-in for the maker's common library, which is not available here.
 * The context of the request a thread is serving (see ContextEnv): a unique log id and the
 * flags saying whether its record (and its SQL) is written.
 */
package kr.co.quavevex.wt.common;

public class ContextObject {

	private String logId;
	private int hash;
	private String code;
	private boolean writeLog;
	private boolean allWrite;
	private boolean writeSql;
	private String sqlLogPath;

	public ContextObject(String logId, int hash, String code, boolean writeLog, boolean allWrite, String sqlLogPath) {
		this.logId = logId;
		this.hash = hash;
		this.code = code;
		this.writeLog = writeLog;
		this.allWrite = allWrite;
		this.sqlLogPath = sqlLogPath;
		this.writeSql = sqlLogPath != null;
	}

	public String getLogId() {
		return logId;
	}

	public boolean isWriteLog() {
		return writeLog;
	}

	public void setWriteLog(boolean writeLog) {
		this.writeLog = writeLog;
	}

	public boolean isAllWrite() {
		return allWrite;
	}

	public void setAllWrite(boolean allWrite) {
		this.allWrite = allWrite;
	}

	public void setWriteSql(boolean writeSql) {
		this.writeSql = writeSql;
	}

	/**
	 * In the maker's library the statement-tracking JDBC driver marks the request as an action
	 * when it runs SQL. That driver is not part of this product, so nothing marks one.
	 */
	public boolean isAction() {
		return false;
	}

	public String toString() {
		return new StringBuffer().append("ContextObject[logId=").append(logId).append(", hash=").append(hash)
				.append(", code=").append(code).append(", writeLog=").append(writeLog)
				.append(", allWrite=").append(allWrite).append(", writeSql=").append(writeSql)
				.append(", sqlLogPath=").append(sqlLogPath).append("]").toString();
	}
}
