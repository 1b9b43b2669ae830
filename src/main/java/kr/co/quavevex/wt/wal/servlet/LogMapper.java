/*
 * Builds one LogManager per servlet context in init and keeps it in a static map keyed by the
 * context's unique string, so static callers can find it from a request. doFilter wraps each
 * request and response that passes its checks, then binds the request to the thread through
 * FilterEnv and ContextEnv. It then runs the chain and makes sure the response log is written. For
 * logged requests, the finally block unbinds that thread state because container threads are
 * pooled. init must run before doFilter, and destroy drops the manager from the map.
 */
package kr.co.quavevex.wt.wal.servlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.quavevex.core.util.env.ThreadEnv;
import kr.co.quavevex.core.util.file.log.WeedsLogger;
import kr.co.quavevex.wt.common.ContextEnv;
import kr.co.quavevex.wt.wal.logger.LogManager;
import kr.co.quavevex.wt.wal.logger.bundle.ExecLogLevel;
import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.logger.model.DefaultConfig;
import kr.co.quavevex.wt.wal.servlet.env.FilterEnv;
import kr.co.quavevex.wt.wal.servlet.env.WALEnv;
import kr.co.quavevex.wt.wal.servlet.util.ContextChecker;
import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;

/**
 * LogRedirector의 실제 처리부.<br>
 * context마다 LogManager를 하나 두고, 기록 대상 요청을 wrapper로 감싸 요청 하나에 로그 한 줄을 남긴다.
 */
public class LogMapper {

	public static boolean hasJVMSetting = false;

	static {
		WALEnv.init();
		String envLoc = WALEnv.getEnvLoc();
		hasJVMSetting = envLoc != null && !envLoc.trim().equals("");
	}

	/**
	 * Shared by every filter instance. Every access holds its lock, since contexts start, stop and
	 * serve requests on different threads.
	 */
	private static final Map logManagers = new HashMap();
	/**
	 * Read by isLocalStateAction and removed in doFilter's finally block, so no value outlives a
	 * logged request on a pooled thread.
	 */
	private static final ThreadLocal localState = new ThreadLocal();

	LogManager logManager = null;
	String contextKey = null;

	public void init(FilterConfig cfg) {
		try {
			LogManager lm = new LogManager();
			lm.init(WALEnv.getEnvLoc());
			this.contextKey = ContextChecker.getContextUniqueString(cfg.getServletContext());
			this.logManager = lm;
			synchronized (logManagers) {
				logManagers.put(contextKey, lm);
			}
		} catch (Throwable e) {
			LoggerUtil.writeException("LogMapper.init() ERROR", e, null);
			// With no manager, doFilter finds no DefaultConfig and passes every request straight
			// down the chain.
			this.logManager = null;
		}
	}

	public void destroy() {
		// Nothing was registered if init failed, so there is nothing to remove.
		if (this.logManager == null) return;
		synchronized (logManagers) {
			logManagers.remove(contextKey);
		}
		this.logManager = null;
	}

	public static LogManager getLogManager(HttpServletRequest request) {
		synchronized (logManagers) {
			// Null when the request's context has no running LogMapper.
			return (LogManager) logManagers.get(ContextChecker.getContextUniqueString(request));
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc)
	throws IOException, ServletException {
		LogEnvBundle bundle = (this.logManager == null) ? null : this.logManager.getLogEnvBundle();
		DefaultConfig dc = (bundle == null) ? null : bundle.getDefaultConfig();
		// 기록하지 않는 요청은 그대로 넘긴다.
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)
				|| dc == null || !dc.isLogging() || dc.isLoggingPause()
				|| (dc.isDupFilterCheck() && FilterEnv.getFilter() != null)) {
			fc.doFilter(request, response);
			return;
		}

		ThreadEnv.setDefaultId();
		HttpServletRequestLogWrapper reqWrapper = new HttpServletRequestLogWrapper(request, this.logManager);
		CheckedLogModel logModel = reqWrapper.getLogModel();
		// 본문을 미리 읽었을 수 있으므로 기록하지 않는 요청도 wrapper로 넘긴다.
		if (logModel == null || !bundle.getIPFilter().isAccess(logModel.getClientIp())) {
			fc.doFilter(reqWrapper, response);
			return;
		}

		String logPath = bundle.getLogger().getLogFileName();
		String sqlLogPath = null;
		String logSqlTemp = dc.getLogSqlTemp();
		// The SQL log shares the access log file only when a non-blank log-sql-temp value is set;
		// otherwise ContextEnv gets a null path.
		if (logSqlTemp != null && !logSqlTemp.trim().equals("")) {
			sqlLogPath = logPath;
		}
		try {
			ContextEnv.setContext(request.hashCode(), dc.getAppServerNameCode(),
					reqWrapper.isWritable(), reqWrapper.isAllWritable(), sqlLogPath);
			reqWrapper.setWritable(logModel);
			// This binding is what the dup-filter check above sees when the same thread enters the
			// filter again, so a nested pass is not logged twice.
			FilterEnv.setFilter(reqWrapper);

			String logId = ContextEnv.getContext().getLogId();
			HttpServletResponseLogWrapper resWrapper = new HttpServletResponseLogWrapper(request, response,
					dc.getStreamWriter(), reqWrapper, this, reqWrapper.isWritable(), dc.isFilterResponse(), bundle);
			resWrapper.setLogId(logId);
			resWrapper.setLogPath(logPath);
			HttpServletResponseLogWrapperInternal inner = resWrapper.getResponseWrapper();
			if (inner != null) {
				inner.setLogId(logId);
				inner.setLogPath(logPath);
			}

			fc.doFilter(reqWrapper, inner != null ? (ServletResponse) inner : response);

			// 기록되면 LogManager가 요청 모델에 종료 시각을 넣는다.
			if (logModel.getEndTime() == null) {
				// Reached when nothing during the chain wrote the record, so each logged request
				// still gets its line.
				resWrapper.setResponseLog();
			}
		} finally {
			// Runs even when the chain throws, so the next request on this pooled thread starts
			// with no context, filter or local state.
			ContextEnv.clearContext();
			FilterEnv.clearFilter();
			clearLocalState();
		}
	}

	public static void clearLocalState() {
		localState.remove();
	}

	public static boolean isLocalStateAction() {
		return Boolean.TRUE.equals(localState.get());
	}

	public static void writeExecLog(LogEnvBundle logEnvBundle, String message) {
		// Does nothing when there is no bundle or exec logger.
		if (logEnvBundle == null) return;
		WeedsLogger wl = logEnvBundle.getExecLogger();
		if (wl == null) return;
		wl.writeln(ExecLogLevel.INFO_LOG, message);
	}
}
