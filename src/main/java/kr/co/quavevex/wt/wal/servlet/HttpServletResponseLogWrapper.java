/*
 * Builds the response half of a request log once the servlet response is done. setResponseLog
 * first checks the log manager, the thread's ContextObject and the request wrapper's flags, and
 * may stop early. Otherwise it collects session attributes, optionally servlet-context attributes,
 * request cookies, log id, thread id and end time into a new CheckedLogModel. It then passes that
 * model, with the request wrapper's model, to LogManager.addLog. Once a log manager is found, each
 * exit clears the thread state of ContextEnv, FilterEnv and LogMapper unless isQueryAfterResponse
 * is set. setLogId and setLogPath must be called before setResponseLog, which reads them.
 */
package kr.co.quavevex.wt.wal.servlet;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.quavevex.core.util.env.ThreadEnv;
import kr.co.quavevex.wt.common.ContextEnv;
import kr.co.quavevex.wt.common.ContextObject;
import kr.co.quavevex.wt.jdbc.driver.util.WeedsJdbcCommon;
import kr.co.quavevex.wt.wal.logger.LogManager;
import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.logger.model.base.WTResponseInterface;
import kr.co.quavevex.wt.wal.servlet.env.FilterEnv;
import kr.co.quavevex.wt.wal.servlet.util.SessionNameObject;
import kr.co.quavevex.wt.wal.servlet.util.SessionUtil;
import kr.co.quavevex.wt.wal.util.NameValueObject;
import kr.co.quavevex.wt.wal.util.WTCookie;

/**
 * wraps the servlet response and writes the response part of the log
 * 
 * @see HttpServletResponse
 **/
public class HttpServletResponseLogWrapper implements WTResponseInterface {
	HttpServletRequest request = null;
	HttpServletResponse response = null;
	HttpServletResponseLogWrapperInternal responseWrapper = null;
	HttpServletRequestLogWrapper reqWrapper = null;
	/**
	 * An empty value makes setResponseLog take the log id from the current ContextObject instead.
	 */
	String logId = "";
	
	final static String EMPTY_STRING = "";
	String streamWriter = "";
	/**
	 * Passed unchanged to LogManager.addLog; stays null unless setLogPath is called.
	 */
	String logPath = null;

	boolean responseProcess = false;
	
	PrintWriter printWriter = null;
	ServletOutputStream servletOutputStream = null;

	LogMapper logMapper = null;
	/**
	 * Kept for the exception handler, which cannot rely on the log manager having been found.
	 */
	LogEnvBundle logEnvBundle = null;

	boolean isWritable = false;


	/**
	 * the constructor
	 **/
	public HttpServletResponseLogWrapper(ServletRequest request, ServletResponse response, String streamWriter, HttpServletRequestLogWrapper reqWrapper, LogMapper logMapper, boolean isWritable, boolean isFilterResponse, LogEnvBundle logEnvBundle) {
		this.request = (HttpServletRequest) request;
		this.response = (HttpServletResponse) response;
		this.streamWriter = streamWriter;
		this.reqWrapper = reqWrapper;
		this.logMapper = logMapper;
		responseProcess = false;

		this.isWritable = isWritable;
		this.responseWrapper = null;
		this.logEnvBundle = logEnvBundle;
		
		// The internal wrapper is created only for filter responses; otherwise getResponseWrapper
		// returns null.
		if (isFilterResponse) {
			this.responseWrapper = new HttpServletResponseLogWrapperInternal(request, response, streamWriter, reqWrapper, logMapper, isWritable);
		}	
	}
	
	public HttpServletResponse getResponse() {
		return this.response;
	}
	
	public HttpServletResponseLogWrapperInternal getResponseWrapper () {
		return this.responseWrapper;
	}
	
	/**
	 * set log id
	 *
	 * @param logId 	log id
	 **/
	public void setLogId(String logId) {
		this.logId = logId;
	}
	
	/**
	 * set log path
	 *
	 * @param logPath 	log path
	 **/
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}
	
	public void setResponseLog() {
		setResponseLog(false, "");
	}
	
	public void setResponseLog(String responseCode) {
		setResponseLog(false, responseCode);
	}


	/**
	 * set the response log
	 *
	 * @param isStream 	true if the response is a stream, or false
	 * @param responseCode 	response code
	 **/
	public void setResponseLog(boolean isStream, String responseCode) {
		try {
			// The manager is looked up per request; with none, the method returns without clearing
			// any thread state.
			LogManager logManager = LogMapper.getLogManager(request);
			
			if (logManager == null) {
				return;
			}
			
			// With SQL logging on, the JDBC layer's open statements are closed before the log is
			// assembled.
			if (logManager.getLogEnvBundle().getDefaultConfig().isWriteSql()) {
				WeedsJdbcCommon.closeAllStatement();
			}
					
			LogEnvBundle logEnvBundle = logManager.getLogEnvBundle();
			ContextObject co = ContextEnv.getContext();

			// check the context writable
			if (co == null || !(co.isWriteLog()
					|| co.isAllWrite()) || !reqWrapper.isWritable() || !reqWrapper.isWritableParam()) {
				// Skip path: the context is missing, does not allow log writing, or the request
				// wrapper marks the request or its parameters as not writable.
				if (!logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse()) {
					ContextEnv.clearContext();
					FilterEnv.clearFilter();
					LogMapper.clearLocalState();
				}
	
				return;
			}
			
			// Unless no-action requests are logged or the context writes everything, only requests
			// flagged as an action in the context or in LogMapper's thread state are logged.
			if (!logEnvBundle.getDefaultConfig().isWriteNoAction() && !co.isAllWrite()) {

				boolean action = false;
				if (co != null && co.isAction()) {
					action = true;
				}
				
				if (LogMapper.isLocalStateAction()) {
					action = true;
				}
	
				if (!action && !logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse()) {
					ContextEnv.clearContext();
					FilterEnv.clearFilter();
					LogMapper.clearLocalState();
	
					return;
				}
			}

			// get the request log
			CheckedLogModel requestLogEntity = reqWrapper.getLogModel();

			// Without a request log the thread state is cleared as on the skip paths above.
			if (requestLogEntity == null) {
				if (!logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse()) {
					ContextEnv.clearContext();
					FilterEnv.clearFilter();
					LogMapper.clearLocalState();
				}
				return;
			}

			CheckedLogModel entity = new CheckedLogModel();

			// process the session data
			HttpServletRequest req = this.request;
	
			// getSession(false) returns null instead of creating a session, so an empty session id
			// and list are logged.
			HttpSession httpSession = req.getSession(false);
			
			String sessionId = (httpSession != null) ? httpSession.getId() : EMPTY_STRING;
			List sessionList = new LinkedList();
			
			// HttpSession methods throw IllegalStateException on an invalidated session; that case
			// is caught and the items gathered so far are kept, while other exceptions go to the
			// outer handler.
			try {				
				Enumeration sessionNames = null;

				if (httpSession != null) {
					// configured session names are used if set, otherwise all session attributes
					SessionNameObject[] sessionNameSet = logEnvBundle.getDefaultConfig().getWriteObjectSessionNameSet();
		
					// A configured name set restricts the log to those items, each resolved by
					// SessionNameObject; items that resolve to null are left out.
					if (sessionNameSet != null) {
						for (int i=0; i < sessionNameSet.length; i++) {
							NameValueObject nvo = sessionNameSet[i].getSessionValue(httpSession, logEnvBundle.getDefaultConfig().isWriteSessionBytes());
		
							if (nvo != null) {
								sessionList.add(new NameValueObject(nvo.getName(), nvo.getValue()));
							}
						}
					} else {
		
						// get the basic value list
						sessionNames = httpSession.getAttributeNames();
		
						if (sessionNames != null) {
							while (sessionNames.hasMoreElements()) {
								String name = (String) sessionNames.nextElement();
		
								Object o = httpSession.getAttribute(name);
		
								if (o == null) {
									continue;
								}
		
								if (o instanceof String) {
									sessionList.add(new NameValueObject(name, (String)o));
								}
								
		
								// check if it's byte array
								else if (o instanceof byte[] && logEnvBundle.getDefaultConfig().isWriteSessionBytes()) {
									// Byte arrays are written as hex only when session bytes are
									// enabled; otherwise they fall through to the generic object
									// handling below.
									sessionList.add(new NameValueObject(name, SessionNameObject.bytesToHex((byte[])o)));
								}
								else {
									// When SessionUtil cannot add the object, it is optionally
									// expanded item by item, and as a last resort logged by its
									// toString value.
									if (!SessionUtil.addSessionData(sessionList, name, o)) {
										boolean added = false;
										
										if (logEnvBundle.getDefaultConfig().isWriteObjectSessionAll()) {
											added = SessionUtil.addSessionDataAllItems(sessionList, name, o, logEnvBundle.getDefaultConfig().isWriteObjectSessionName());
										}
										
										if (!added) {
											sessionList.add(new NameValueObject(name, o.toString()));
										}
									}
								}
							}
						}
					}
					
					// Servlet-context attributes are added to the session list as well; a null
					// item set admits every attribute, otherwise only the listed names.
					if (logEnvBundle.getDefaultConfig().isContextToSession()) {
						Set itemSet = logEnvBundle.getDefaultConfig().getContextToSessionItems();
						ServletContext scontext = httpSession.getServletContext();
						
						if (scontext != null) {
							sessionNames = scontext.getAttributeNames();
							
							if (sessionNames != null) {
								while (sessionNames.hasMoreElements()) {
									String name = (String) sessionNames.nextElement();
			
									Object o = scontext.getAttribute(name);

									if (o == null) {
										continue;
									}
									
									if (itemSet != null && !itemSet.contains(name)) {
										continue;
									}
		
									if (o instanceof String) {
										sessionList.add(new NameValueObject(name, (String)o));
									} else {
										SessionUtil.addSessionData(sessionList, name, o);
									}
								}
							}							
						}
					}
				}
			} catch (IllegalStateException e) {
			
			} catch (Exception e) {
				throw e;
			}
			
			// process the cookie
			Cookie[] cookies = req.getCookies();
			WTCookie[] resultCookies = null;
			
			if (cookies != null) {
				// Only the name and value of each request cookie are kept; with no cookies the
				// logged array stays null.
				resultCookies = new WTCookie[cookies.length];
				
				for (int i=0; i < cookies.length; i++) {
					resultCookies[i] = new WTCookie(cookies[i].getName(), cookies[i].getValue());
				}
			}
	
			entity.setLogId(logId.equals("") ? ContextEnv.getContext().getLogId() : logId);
			entity.setThreadId(ThreadEnv.getId());
			entity.setEndTime(new Date());
			
			// The session id is set only when the new entity does not already carry one.
			if (entity.getSessionId2().equals("")) {
			    entity.setSessionId2(sessionId);
			} 
			
			entity.setListSessionObjects2(sessionList);
			entity.setCookieObjects2(resultCookies);
			entity.setStream(isStream);
			entity.setResponseCode(responseCode);
	
			// addLog reports whether the request was a login action; if so, the session is
			// registered with HttpSessionChecker.
			boolean isLoginAction = logManager.addLog(requestLogEntity, entity, logPath);
			
			if (isLoginAction) {
				HttpSessionChecker.getInstance().setSession(httpSession);
			}
			
			// With isQueryAfterResponse set, the thread state is kept past this point, so it must
			// be cleared elsewhere.
			if (!logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse()) {
				ContextEnv.clearContext();
				FilterEnv.clearFilter();
				LogMapper.clearLocalState();
			}
		} catch (Exception e) {
            // Any failure is only recorded in the exec log; thread state is then cleared as on the
            // other paths.
            LogMapper.writeExecLog(this.logEnvBundle,
                    new StringBuffer().append("[").append(ThreadEnv.getDefaultId()).append("][logId:").append(logId).append("] setResponseLog, ").append(request.getRequestURI()).append(", contextObject : ").append((ContextEnv.getContext())).append(", Exception:").append(e.getMessage()).toString());
            // The field bundle is tested because the manager's bundle may be unavailable here; a
            // null bundle still clears the thread state.
            if (this.logEnvBundle == null || !this.logEnvBundle.getDefaultConfig().isQueryAfterResponse()) {
                ContextEnv.clearContext();
                FilterEnv.clearFilter();
                LogMapper.clearLocalState();
            }
		}
	}


	/**
	 * just set the log
	 *
	 * @param isStream 	true if the response is a stream, or false.
	 **/
	public void setResponseLog(boolean isStream) {
		// Logs the response with an empty response code.
		this.setResponseLog(isStream, EMPTY_STRING);
	}

}
