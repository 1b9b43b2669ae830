/*
 * Fills a checked log model from an accepted socket: client and server addresses, local port,
 * start time, thread id, log file path and server name code. It also takes a log id from a
 * per-thread context that set opens and clear closes.
 */
package kr.co.quavevex.wt.wal.logger.model.extra;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

import kr.co.quavevex.core.util.env.ThreadEnv;
import kr.co.quavevex.wt.common.ContextEnv;
import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;

public class ExtraLogModel extends CheckedLogModel {

	String logPath;

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public void set(Socket socket, String code, LogEnvBundle logEnvBundle) {
		// A null socket leaves every field untouched.
		if (socket == null) return;

	    InetAddress localIA = socket.getLocalAddress();
	    InetAddress remoteIA = socket.getInetAddress();
	    setClientIp(remoteIA.getHostAddress());
	    setServerIp(localIA.getHostAddress());
	    setServerPort(socket.getLocalPort());
	    setStartTime(new Date());

	    // The default thread id and the context must be set before they are read back below;
	    // getContext supplies the log id only after setContext has received the socket hash code,
	    // the code and the SQL log path.
	    ThreadEnv.setDefaultId();
	    String logPath = getDefaultLogPath(logEnvBundle);
	    String sqlLogPath = getSqlWriteLogPath(logEnvBundle, logPath);
	    ContextEnv.setContext(socket.hashCode(),
	    				code,
	    				true, false,
	    				sqlLogPath);
		setLogId(ContextEnv.getContext().getLogId());
		setThreadId(ThreadEnv.getId());
		setLogPath(logPath);
		setAppSvrNameCode(logEnvBundle.getDefaultConfig().getAppServerNameCode());
	}

	public void clear() {
		ContextEnv.clearContext();
	}

	private String getDefaultLogPath(LogEnvBundle logEnvBundle) {
		try {
			// Any error while reaching the logger yields a null path instead of failing set.
			return logEnvBundle.getLogger().getLogFileName();
		} catch (Exception e) {
			return null;
		}
	}

	private String getSqlWriteLogPath(LogEnvBundle logEnvBundle, String logPath) {
	    String sqlLogPath = logEnvBundle.getDefaultConfig().getLogSqlTemp();
	    // When the SQL temp setting is non-blank, the general log path is returned for SQL writes,
	    // not the setting's own value; otherwise the result is null.
	    if (sqlLogPath != null && (!sqlLogPath.trim().equals(""))) {
		    return logPath;
	    }
	    return null;
	}

}
