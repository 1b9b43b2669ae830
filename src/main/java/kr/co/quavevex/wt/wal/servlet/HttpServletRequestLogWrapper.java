/*
 * Wraps an incoming HTTP request so that, as it is built, a CheckedLogModel is filled with the
 * URL, method, client IP, parameters, session and context attributes, headers, cookies and,
 * optionally, the buffered body. setRequestLog runs from the constructor. It buffers the body
 * first, then reads parameters through this wrapper, then calls setWritable(String, List, boolean)
 * to decide from deny, write-all and write URI lists whether to record anything. Later, parameter
 * reads feed values into the model, and setWritable(CheckedLogModel) re-checks the URI rules
 * against them and pushes the result into ContextEnv's ContextObject. The static set methods reach
 * the current wrapper through FilterEnv, and getSuperRequestAndClear clears the context that
 * ContextEnv, FilterEnv and LogMapper hold.
 */
package kr.co.quavevex.wt.wal.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import kr.co.quavevex.wt.common.ContextEnv;
import kr.co.quavevex.wt.common.ContextObject;
import kr.co.quavevex.wt.jdbc.driver.util.WeedsJdbcCommon;
import kr.co.quavevex.wt.wal.logger.LogManager;
import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.logger.model.DefaultConfig;
import kr.co.quavevex.wt.wal.logger.model.WALConfig;
import kr.co.quavevex.wt.wal.logger.model.base.WTRequestInterface;
import kr.co.quavevex.wt.wal.logger.model.object.ForceWritingParamObject;
import kr.co.quavevex.wt.wal.servlet.env.FilterEnv;
import kr.co.quavevex.wt.wal.servlet.env.FilterObject;
import kr.co.quavevex.wt.wal.servlet.request.model.WTInputStream;
import kr.co.quavevex.wt.wal.servlet.request.model.WTReader;
import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;
import kr.co.quavevex.wt.wal.servlet.util.SessionNameObject;
import kr.co.quavevex.wt.wal.servlet.util.SessionUtil;
import kr.co.quavevex.wt.wal.util.ByteServletInputStream;
import kr.co.quavevex.wt.wal.util.NameValueObject;
import kr.co.quavevex.wt.wal.util.WTCookie;

/**
 * 각종 실행 정보(SQL 포함)를 로그로 남기기 위해 만든 wrapper
 * 
 */
public class HttpServletRequestLogWrapper extends HttpServletRequestWrapper implements WTRequestInterface {


	/**
	 * Set by the URI-list check; stays false when a deny rule matched or no write rule applied.
	 */
	private boolean isWritable = false;
	/**
	 * False when the URI matched an entry whose parameter rule could not be tested yet because
	 * parameters were not pre-read; setWritable(CheckedLogModel) tests it later.
	 */
	private boolean isWritableParam = false;
	/**
	 * Same meaning as isWritable, but for the write-all URI list.
	 */
	private boolean isAllWritable = false;
	/**
	 * False when a write-all entry matched by URI only and its parameter rule is still untested.
	 */
	private boolean isAllWritableParam = false;
	private LogManager logManager = null;
	private String contextPath = "";
	private int serverPort = 0;
	/**
	 * Holds the buffered body once setInputStream succeeds; while non-null, getInputStream returns
	 * it instead of the container stream.
	 */
	private ServletInputStream readInputStream = null;

	public boolean isWritableParam() {
		return isWritableParam;
	}
	public boolean isAllWritableParam() {
		return isAllWritableParam;
	}
	
	/**
	 * Returns the original request given to the constructor, unwrapped.
	 */
	public ServletRequest getSuperRequest() {
		return this.superRequest;
	}
	
	/**
	 * Closes the statements tracked by WeedsJdbcCommon and clears the context, filter and
	 * LogMapper state before handing back the original request. After this call, the static set
	 * methods return early whenever FilterEnv.getFilter() gives null.
	 */
	public ServletRequest getSuperRequestAndClear() {
		WeedsJdbcCommon.closeAllStatement();
		ContextEnv.clearContext();
		FilterEnv.clearFilter();
		LogMapper.clearLocalState();
		return this.superRequest;
	}

	/**
	 * A reader over the buffered body as text; when set, getReader returns it, so the body can
	 * still be read after it was consumed here.
	 */
	private BufferedReader reader = null;
	/**
	 * Built only from a form-urlencoded body and maps each name to a String[]. While non-null,
	 * every parameter accessor answers from it instead of the container.
	 */
	private Hashtable parameterMap = null;

	/**
	 * Assigned only at the end of setRequestLog when the request is writable; while it is null,
	 * getLogModel returns null and setParameterToEntity records nothing.
	 */
	private CheckedLogModel logEntity = null;
	private DefaultConfig config = null;
	/**
	 * Set through the static set(HttpServletRequest); while parameterMap is null, parameters are
	 * read from it in place of the wrapped request.
	 */
	private HttpServletRequest internalRequest = null;
	private ServletRequest superRequest = null;
	
	/**
	 * constructor
	 * 
	 * request에 기록된 내용을 modelObject 객체로 변환
	 * 
	 * @param request HttpServletRequest 객체
	 */
	public HttpServletRequestLogWrapper(ServletRequest request, LogManager logManager) {
		// The request must be an HttpServletRequest; any other type fails here with a
		// ClassCastException.
		super((HttpServletRequest) request);
		this.contextPath = ((HttpServletRequest)request).getContextPath();
		// Assigned before setRequestLog runs, because setWritable(String, List, boolean) reads
		// this field.
		this.logManager = logManager;
		readInputStream = null;
		reader = null;
		parameterMap = null;
		this.serverPort = ((HttpServletRequest)request).getServerPort();
		this.superRequest = request;
		// Failures are printed and swallowed so the wrapper still works; logEntity and config may
		// then stay null.
		try {
			setRequestLog(request);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * request에 기록된 내용을 CheckedLogModel 객체로 만들어 logEntity에 세팅
	 * @param request HttpServletRequest 객체
	 */
	@SuppressWarnings("unchecked")
	public void setRequestLog(ServletRequest request) throws Exception {
		// Configuration comes from the manager LogMapper finds for the request, not from the
		// constructor argument; with none, nothing is recorded and config stays null.
		LogManager logManager = LogMapper.getLogManager((HttpServletRequest)request);

		if (logManager == null) return;
		LogEnvBundle logEnvBundle = logManager.getLogEnvBundle();
		
		CheckedLogModel entity = new CheckedLogModel(logEnvBundle.getDefaultConfig().getParamEncoding(), logEnvBundle.getDefaultConfig().isWriteNoValueParam());
		entity.setStartTime(new Date());

		// Reads go through this wrapper's overrides, so once setInputStream has parsed a form
		// body, the parameter names below come from parameterMap.
		HttpServletRequest req = this; 
		
		config = logEnvBundle.getDefaultConfig();
		// The body is buffered before any parameter is read. Under the servlet rules, reading form
		// parameters from the container can consume a form body first.
		if (logEnvBundle.getDefaultConfig().isWriteStreamData()) {
			setContentType(entity, request.getContentType(), logEnvBundle.getDefaultConfig().getParamEncoding());
			setInputStream(entity, (HttpServletRequest)request, logEnvBundle.getDefaultConfig().getWriteStreamDataBuffer());
		}

		List paramList = entity.getListParameters();
		if (paramList == null) {
			paramList = new LinkedList();
		}
		
		// Request 데이터를 먼저 저장
		if (logEnvBundle.getDefaultConfig().isParamPreWrite()) {
			String paramEncoding = logEnvBundle.getDefaultConfig().getParamEncoding();
			Enumeration paramNames = req.getParameterNames();
			String requestEncoding = req.getCharacterEncoding();
			// ISO-8859-1 is the servlet default when the client sends no encoding.
			if (requestEncoding == null) requestEncoding = "ISO-8859-1";
			while (paramNames.hasMoreElements()) {
				String name = (String)paramNames.nextElement();
				String value = req.getParameter(name);
				try {
					// Re-decodes text the container decoded with the wrong charset. For example,
					// "é" sent in UTF-8 but read as ISO-8859-1 becomes "Ã©";
					// getBytes("ISO-8859-1") gives back 0xC3 0xA9, and decoding those bytes as
					// UTF-8 yields "é". On failure, including a null value, the value is kept as
					// read.
					if (!(paramEncoding.equals(""))) {
						value = new String(value.getBytes(requestEncoding), paramEncoding);
					}
				}
				catch (Exception e) {
				}
				paramList.add(new NameValueObject(name, value));
			}
		}

		
		// Parameter rules are tested here only when parameters were pre-read; otherwise a URI
		// match alone decides.
		setWritable(req.getRequestURI(), paramList, logEnvBundle.getDefaultConfig().isParamPreWrite());

		// Requests that are not to be logged leave logEntity null and skip all session, header and
		// cookie work.
		if (!(isWritable() || isAllWritable())) {
			return;
		}

		// getSession(false) never creates a session; without one, the session id is empty and no
		// session data is read.
		HttpSession httpSession = req.getSession(false);
		String sessionId = httpSession != null ? httpSession.getId() : "";

		List sessionList = new LinkedList();

		Enumeration sessionNames = null;
		// 세션 값을 기록함
		try {
			if (httpSession != null) {
				// 세션 키와 값을 기록하기위한 SESSION NAME 셋팅 정보가 존재할 경우
				SessionNameObject[] sessionNameSet = logEnvBundle.getDefaultConfig().getWriteObjectSessionNameSet();
				// A configured name set limits recording to those names; without one, every
				// non-null attribute is recorded.
				if (sessionNameSet != null) {
					for (int i = 0; i < sessionNameSet.length; i++) {
						NameValueObject nvo = sessionNameSet[i].getSessionValue(httpSession, logEnvBundle.getDefaultConfig().isWriteSessionBytes());
						if (nvo != null) {
							sessionList.add(new NameValueObject(nvo.getName(), nvo.getValue()));
						}
					}
				}
				// 기본 설정일 경우
				else {
					sessionNames = httpSession.getAttributeNames();
					if (sessionNames != null) {
						while (sessionNames.hasMoreElements()) {
							String name = (String)sessionNames.nextElement();
							Object o = httpSession.getAttribute(name);
							if (o == null) continue;
							if (o instanceof String) {
								sessionList.add(new NameValueObject(name, (String)o));
							}
							else if (o instanceof byte[] && logEnvBundle.getDefaultConfig().isWriteSessionBytes()) {
								// Byte arrays are written as hex only when isWriteSessionBytes is
								// on; otherwise they fall through to the chain below.
								sessionList.add(new NameValueObject(name, SessionNameObject.bytesToHex((byte[])o)));
							}
							else if (!SessionUtil.addSessionData(sessionList, name, o)) {
								// Fallback chain: SessionUtil.addSessionData first, then, if
								// enabled, addSessionDataAllItems, and finally the object's
								// toString.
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

				// context의 정보를 세션으로 이동하기 위한 정보를 설정한 경우
				if (logEnvBundle.getDefaultConfig().isContextToSession()) {
					// A null item set copies every non-null context attribute; otherwise only the
					// listed names. This branch has no byte-array case, so byte arrays go through
					// the SessionUtil chain or toString.
					Set itemSet = logEnvBundle.getDefaultConfig().getContextToSessionItems();
					ServletContext scontext = httpSession.getServletContext();
					if (scontext != null) {
						sessionNames = scontext.getAttributeNames();
						if (sessionNames != null) {
							while (sessionNames.hasMoreElements()) {
								String name = (String)sessionNames.nextElement();
								Object o = scontext.getAttribute(name);
								if (o == null) continue;
								if (itemSet != null) {
									if (!itemSet.contains(name)) continue;
								}
								if (o instanceof String) {
									sessionList.add(new NameValueObject(name, (String)o));
								}
								else if (!SessionUtil.addSessionData(sessionList, name, o)) {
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
			}
		}
		catch (IllegalStateException ise) {
		}
		// 해더 Object 값 출력
		if (logEnvBundle.getDefaultConfig().isWriteHeader()) {
			// Headers are added to the same list as session data, so they are recorded among the
			// session objects.
			Enumeration enHeaderNames = req.getHeaderNames();
			if (enHeaderNames != null) {
				while (enHeaderNames.hasMoreElements()) {
					Object headerName = enHeaderNames.nextElement();
					if (headerName == null || !(headerName instanceof String)) continue;
					String hn = (String)headerName;
					String headerValue = req.getHeader(hn);
					sessionList.add(new NameValueObject(hn, headerValue));
				}
			}
		}

		// Only each cookie's name and value are kept.
		Cookie[] cookies = req.getCookies();
		WTCookie[] resultCookies = null;
		if (cookies != null) {
			resultCookies = new WTCookie[cookies.length];
			for (int i = 0; i < cookies.length; i++) {
				resultCookies[i] = new WTCookie(cookies[i].getName(), cookies[i].getValue());
			}
		}
		
		entity.setServerPort(serverPort);
		entity.setContextPath(contextPath);
		entity.setClientIp(getRemoteAddr(req,  logEnvBundle.getDefaultConfig()));
		entity.setUrl(req.getRequestURI());
		entity.setMethod(req.getMethod());
		entity.setListParameters(paramList);
		entity.setSessionId1(sessionId);
		entity.setListSessionObjects1(sessionList);
		entity.setCookieObjects1(resultCookies);
		// The model keeps a reference back to this wrapper.
		entity.setReq(this);
		logEntity = entity;
		
		// Force 처리 코드
		ForceWritingParamObject[] forceWriteParamObject = logEnvBundle.getDefaultConfig().getForceWriteParamObjects();
		// These objects are called with this wrapper only after logEntity has been assigned.
		if (forceWriteParamObject != null) {
			for (int i = 0; i < forceWriteParamObject.length; i++) {
				forceWriteParamObject[i].getValue(this);
			}
		}
	}

	private String getRemoteAddr(HttpServletRequest req, DefaultConfig defaultConfig) {

		String ip = null;

		if (defaultConfig != null) {
			if (defaultConfig.getIpCheckHeader() != null && !defaultConfig.getIpCheckHeader().equals("")) {
				ip = req.getHeader(defaultConfig.getIpCheckHeader());
				// A header holding only whitespace is treated as absent.
				if (ip != null && !ip.trim().equals("")) {
					return ip;
				}
			}
			if (defaultConfig.getIpCheckCookie() != null && !defaultConfig.getIpCheckCookie().equals("")) {
				Cookie[] cookies = req.getCookies();
				if (cookies != null) {
					for (int i = 0; i < cookies.length; i++) {
						if (cookies[i].getName().equals(defaultConfig.getIpCheckCookie())) {
							ip = cookies[i].getValue();
							if (ip == null || ip.trim().equals("")) {
								break;
							}
							return ip;
						}
					}
				}
			}
		}
		

		ip = req.getHeader("WL-Proxy-Client-IP");
		if(ip == null || ip.equals("")) ip = req.getHeader("Proxy-Client-IP");
		if(ip == null || ip.equals("")) ip = req.getHeader("X-Forwarded-For");
		if(ip == null || ip.equals("")) ip = req.getRemoteAddr();

		return ip;
	}
	
	public CheckedLogModel getLogModel() {
		return logEntity;
	}
	
	/**
	 * Runs once the parameters read during processing have reached the model's param map. It
	 * re-tests the URI rules against those values and writes allWrite, writeSql and writeLog into
	 * ContextEnv's ContextObject. It returns at once if both write-all flags are already set, or
	 * if there is no context. The parameter shadows the logEntity field.
	 */
	public void setWritable(CheckedLogModel logEntity) {
		if (isAllWritable && isAllWritableParam) return;
		ContextObject co = ContextEnv.getContext();
		if (co == null) {
			return;
		}
		
		LogEnvBundle logEnvBundle = logManager.getLogEnvBundle();
		WALConfig walConfig = logEnvBundle.getWalConfigBundle().getWalConfig();
		String requestUri = logEntity.getUrl();
		List requestParamList = logEntity.getListParameters();
		Map requestParamMap = logEntity.getParamMap();
		Map[] allUriList = walConfig.getWritableAllUriPath();
		boolean allWritable = false;
		if (allUriList != null) {
			for (int i = 0; i < allUriList.length; i++) {
				Map uriInfo = allUriList[i];
				String uri = (String)uriInfo.get("URI");
				List paramList = (List)uriInfo.get("PARAM");
				// URIs are matched exactly here, with no SUBALL prefix rule; parameter rules may
				// also be met by values in the model's param map.
				if (uri.equals(requestUri)) {
					if (containParams(requestParamList, requestParamMap, paramList)) {
						allWritable = true;
						break;
					}
				}
			}
		}
		co.setAllWrite(allWritable);
		// writeSql needs both the config switch and a write-all match; the branches below may
		// widen it.
		co.setWriteSql(logEnvBundle.getDefaultConfig().isWriteSql() && allWritable);
		
		// Both of these early returns set writeSql from config alone and leave writeLog as it was.
		if (isWritable && isWritableParam) {
			co.setWriteSql(logEnvBundle.getDefaultConfig().isWriteSql());
			return;
		}
		if (walConfig.isWritableAllUri()) {
			co.setWriteSql(logEnvBundle.getDefaultConfig().isWriteSql());
			return;
		}

		Map[] uriList = walConfig.getWritableUriPath();
		if (uriList == null) {
			return;
		}
		boolean writable = false;
		for (int i = 0; i < uriList.length; i++) {
			Map uriInfo = uriList[i];
			String uri = (String)uriInfo.get("URI");
			List paramList = (List)uriInfo.get("PARAM");
			if (uri.equals(requestUri)) {
				if (containParams(requestParamList, requestParamMap, paramList)) {
					writable = true;
					// A match here also fixes the instance flags, so a later call takes the early
					// return at the top of this section.
					isWritable = true;
					isWritableParam = true;
					break;
				}
			}
		}
		co.setWriteSql(logEnvBundle.getDefaultConfig().isWriteSql() && (writable || allWritable));
		co.setWriteLog( writable || allWritable );
	}
	
	/**
	 * A deny rule is checked first and returns with both flags false. A SUBALL value of "Y"
	 * matches by prefix, so the URI "/admin" denies "/admin/user"; otherwise only an exact
	 * "/admin" is denied. Without pre-read parameters, a deny rule matches on the URI alone,
	 * ignoring its parameter list.
	 */
	public void setWritable(String requestUri, List requestParamList, boolean isParamPreWrite) {
		LogEnvBundle logEnvBundle = logManager.getLogEnvBundle();
		WALConfig walConfig = logEnvBundle.getWalConfigBundle().getWalConfig();
		Map[] denyingUrlList = walConfig.getDenyingUriPath();
		if (denyingUrlList != null) {
			for (int i = 0; i < denyingUrlList.length; i++) {
				Map uriInfo = denyingUrlList[i];
				String uri = (String)uriInfo.get("URI");
				String suball_s = (String)uriInfo.get("SUBALL");
				List paramList = (List)uriInfo.get("PARAM");
				boolean suball = (suball_s != null && suball_s.equals("Y")) ? true : false;
				if (suball ? requestUri.startsWith(uri) : uri.equals(requestUri)) {
					if (isParamPreWrite) {
						if (containParams(requestParamList, paramList)) {
							isWritable = false;
							isAllWritable = false;
							return;
						}
					}
					else {
						isWritable = false;
						isAllWritable = false;
						return;
					}
				}
			}
		}
		// writeOr 설정 시 일반 기록 URI 목록도 전체 기록 URI 목록에 합침
		boolean writeOr = false;
		if (logEnvBundle.getDefaultConfig() != null) {
			writeOr = logEnvBundle.getDefaultConfig().isWriteOr();
		}
		Map[] allUriList = walConfig.getWritableAllUriPath();
		// The write-all list comes first, then the write list; for example, 2 write-all entries
		// and 3 write entries give an array of 5.
		if (writeOr) {
			Map[] uriList = walConfig.getWritableUriPath();
			if (uriList != null && uriList.length > 0) {
				Map[] newAllUriList = null;
				int allUriListCount = 0;
				
				if (allUriList != null) {
					newAllUriList = new Map[allUriList.length + uriList.length];
					allUriListCount = allUriList.length;
					System.arraycopy(allUriList, 0, newAllUriList, 0, allUriListCount);
				}
				else {
					newAllUriList = new Map[uriList.length];
					allUriListCount = 0;
				}
				System.arraycopy(uriList, 0, newAllUriList, allUriListCount, uriList.length);
				allUriList = newAllUriList;
			}
		}
		if (allUriList != null) {
			for (int i = 0; i < allUriList.length; i++) {
				Map uriInfo = allUriList[i];
				String uri = (String)uriInfo.get("URI");
				List paramList = (List)uriInfo.get("PARAM");
				if (uri.equals(requestUri)) {
					// Without pre-read parameters, a URI match is enough, but an entry with
					// parameter rules leaves isAllWritableParam false so the rule is tested later.
					if (!isParamPreWrite || containParams(requestParamList, paramList)) {
						isAllWritable = true;
						if (isParamPreWrite == false && paramList != null && paramList.size() != 0) {
							isAllWritableParam = false;
							break;
						}
						else {
							isAllWritableParam = true;
							break;
						}
					}
				}
			}
		}
		// When every URI is writable, or writeOr merged the lists, normal logging is on whatever
		// the lists hold.
		if (walConfig.isWritableAllUri() || writeOr) {
			isWritable = true;
			isWritableParam = true;
			return;
		}

		Map[] uriList = walConfig.getWritableUriPath();
		if (uriList == null) {
			return;
		}
		// The first exact URI match decides, with the same rule for deferred parameter checks as
		// the write-all loop.
		for (int i = 0; i < uriList.length; i++) {
			Map uriInfo = uriList[i];
			String uri = (String)uriInfo.get("URI");
			List paramList = (List)uriInfo.get("PARAM");
			if (uri.equals(requestUri)) {
				if (!isParamPreWrite || containParams(requestParamList, paramList)) {
					isWritable = true;
					if (isParamPreWrite == false && paramList != null && paramList.size() != 0) {
						isWritableParam = false;
						break;
					}
					else {
						isWritableParam = true;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Each required string must equal the string form of some request name/value pair. An empty
	 * requirement list always passes; an empty request list then always fails.
	 */
	private boolean containParams(List requestParamList, List paramList) {
		int rsize = requestParamList.size();
		int size = paramList.size();
		if (size == 0) {
			return true;
		}
		if (rsize == 0) return false;
		for (int i = 0; i < size; i++) {
			String param = (String)paramList.get(i);
			int ri = 0;
			for (ri = 0; ri < rsize; ri++) {
				NameValueObject nv = (NameValueObject)requestParamList.get(ri);
				if (param.equals(nv.toString())) {
					break;
				}
			}
			if (ri == rsize) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Like the two-argument form, but a requirement not found in the list is split by
	 * NameValueObject into a name and a value. It is then looked up in the model's param map,
	 * whose entries map a name to a map keyed by value. A match needs a non-null entry for that
	 * value.
	 */
	private boolean containParams(List requestParamList, Map requestParamMap, List paramList) {
		int rsize = requestParamList == null ? 0 : requestParamList.size();
		int hsize = requestParamMap.size();
		int size = paramList.size();
		if (size == 0) {
			return true;
		}
		if (rsize + hsize == 0) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			String param = (String)paramList.get(i);
			int ri = 0;
			for (ri = 0; ri < rsize; ri++) {
				NameValueObject nv = (NameValueObject)requestParamList.get(ri);
				if (param.equals(nv.toString())) {
					break;
				}
			}
			if (ri == rsize) {
				NameValueObject nvo = new NameValueObject(param);
				Map valueMap = (Map)requestParamMap.get(nvo.getName());
				if (valueMap == null) {
					return false;
				}
				if (valueMap.get(nvo.getValue()) == null) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean printParams(List paramList) {
		if (paramList == null) return true;
		int size = paramList.size();
		for (int i = 0; i < size; i++) {
			paramList.get(i);
		}
		return true;
	}
	
	public boolean isWritable() {
		return isWritable;
	}
	public boolean isAllWritable() {
		return isAllWritable;
	}

	/**
	 * Order of choice: the buffered body if one was captured; the container stream when wrReader
	 * is off or config is missing; otherwise a WTInputStream tied to logEntity. That wrapper is
	 * used when no filter method is configured, or when the logged URL passes
	 * isWrReaderApplingTarget.
	 */
	public ServletInputStream getInputStream() throws IOException {
		if (readInputStream == null) {
			if (config == null || !config.isWrReader()) {
				return super.getInputStream();
			}
			boolean isLocalWrReader = false;
			if (config.getWrReaderFilterMethod() == null) {
				isLocalWrReader = true;
			}
			else {
				String targetUrl = null;
				if (logEntity != null) {
					targetUrl = logEntity.getUrl();
				}
				if (config.isWrReaderApplingTarget(targetUrl)) {
					isLocalWrReader = true;
				}
			}
			if (isLocalWrReader) {
				return new WTInputStream(super.getInputStream(), logEntity, config.getWriteStreamDataBuffer());
			}
			else {
				return super.getInputStream();
			}
		}
		else {
			return readInputStream;
		}
	}
	
	/**
	 * Returns the buffered-body reader first; otherwise WTReader only when wrReader is on and the
	 * logged URL passes the target check, which here applies even with no filter method
	 * configured.
	 */
	public BufferedReader getReader() throws IOException {
		if (reader != null) {
			return reader;
		}
		if (config == null || !config.isWrReader() || !config.isWrReaderApplingTarget(logEntity == null ? null : logEntity.getUrl())) {
			return super.getReader();
		}
		return new WTReader(super.getReader(), logEntity, config.getWriteStreamDataBuffer());
	}

	/**
	 * Reads the whole body into a ByteServletInputStream sized from Content-Length and the
	 * configured buffer. The bytes are kept for getInputStream, as text for getReader, and as
	 * Base64 in the model's additional data, and a form body is parsed into parameters. Failures
	 * are logged through LoggerUtil, and whatever was set before the failure remains.
	 */
	private void setInputStream(CheckedLogModel entity, HttpServletRequest req, int streamBuffer) {
		try {
			InputStream is = req.getInputStream();
			
			if (is == null) {
				return;
			}
			entity.getCharset();
			ByteServletInputStream bsis = new ByteServletInputStream(is, getContentLength(req), streamBuffer);
			if (bsis != null) {
				readInputStream = bsis;
				reader = new BufferedReader(new StringReader(bsis.getString(null)));
				entity.setAdditionalData(bsis.getTotalBytesToBase64());
				setInputStreamToParameters(bsis, entity);
			}
		}
		catch (Exception e) {
			LoggerUtil.writeException("HttpServletRequestWrapper.setInputStream() ERROR", e, null);
		}
	}

	/**
	 * A missing, non-numeric or out-of-int-range Content-Length yields 0; for example, "abc" gives
	 * 0.
	 */
	private int getContentLength(HttpServletRequest req) {
		if (req == null) return 0;
		String contentLength = req.getHeader("Content-Length");
		if (contentLength == null) return 0;
		try {
			return Integer.parseInt(contentLength);
		}
		catch (Exception e) {}
		return 0;
	}

	/**
	 * Matched as a prefix, so "application/x-www-form-urlencoded; charset=UTF-8" also qualifies.
	 */
	public final String URL_FORM_ENCODED = "application/x-www-form-urlencoded";
	public final String ZIPPED_COMPRESSED = "application/x-zip-compressed";

	/**
	 * Splits on '&' and then at the first '='. For example, "a=1=2&flag" gives name "a" with value
	 * "1=2" and name "flag" with value "". Both parts are URL-decoded with the model's charset, or
	 * with the platform default when none is set. Any exception leaves parameterMap null, so the
	 * accessors fall back to the container.
	 */
	private void setInputStreamToParameters(ByteServletInputStream is, CheckedLogModel entity) {
		try {
			if (is == null) return;
			if (entity.getContentType() == null) return;
			// input stream이 url 인코딩 스트림이 아닌 경우에는 파라미터 형식을 만들 수 없으므로 리턴함
			if (!entity.getContentType().startsWith(URL_FORM_ENCODED)) return;
			String inputData = is.getString(null);
			String[] datas = inputData.split("&");
			String charset = entity.getCharset();
			Hashtable parameterMap = new Hashtable();
			for (int i = 0; i < datas.length; i++) {
				int idx = datas[i].indexOf('=');
				String name = null;
				String value = null;
				if (idx == -1) {
					name = datas[i];
					value = "";
				}
				else {
					name = datas[i].substring(0, idx);
					value = datas[i].substring(idx+1);
				}
				if (charset == null) {
					name = urlDecode(name);
					value = urlDecode(value);
				}
				else {
					name = urlDecode(name, charset);
					value = urlDecode(value, charset);
				}
				addParameter(parameterMap, name, value);
			}
			this.parameterMap = parameterMap;
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Takes the charset from a parameter of the content type, dropping surrounding quotes. For
	 * example, text/plain; charset="UTF-8" gives UTF-8. With no charset, or no content type at
	 * all, the configured parameter encoding is used.
	 */
	private void setContentType(CheckedLogModel entity, String contentType, String paramEncoding) {
		entity.setContentType(contentType);
		if (contentType == null) {
			entity.setCharset(paramEncoding);
			return;
		}
		String[] contentTypeToken = contentType.split(";");
		String charset = null;
		for (int i = 0; i < contentTypeToken.length; i++) {
			String s = contentTypeToken[i].trim();
			int idx = s.indexOf('=');
			if (idx != -1) {
				String name = s.substring(0, idx).trim();
				String value = s.substring(idx+1).trim();
				if (name.equalsIgnoreCase("charset")) {
					if (value.charAt(0) == '\'' || value.charAt(0) == '"') {
						value = value.substring(1, value.length() - 1);
					}
					charset = value;
					break;
				}
			}
		}
		if (charset == null) {
			charset = paramEncoding;
		}
		entity.setCharset(charset);
	}

	/**
	 * Repeated names grow the array by copying; for example, "a=1&a=2" ends as {"1", "2"}.
	 */
	private void addParameter(Hashtable parameterMap, String name, String value) {
		Object v = parameterMap.get(name);
		if (v == null) {
			parameterMap.put(name, new String[] { value });
			return;
		}
		if (v instanceof String) {
			String[] sv = new String[2];
			sv[0] = (String)v;
			sv[1] = value;
			parameterMap.put(name, sv);
			return;
		}
		String[] svo = (String[])v;
		String[] sv = new String[svo.length + 1];
		for (int i = 0; i < svo.length; i++) {
			sv[i] = svo[i];
		}
		sv[svo.length] = value;
		parameterMap.put(name, sv);
	}
	
	
	/**
	 * Puts a value read by the application into the model's param map, which
	 * setWritable(CheckedLogModel) later consults. It skips excluded names, a missing model, and
	 * debug models flagged paramToNoMemory. Exceptions, such as a null config when no LogManager
	 * was found, are swallowed.
	 */
	public void setParameterToEntity(String name, Object value) {
		try {
			if (config.isExceptParam(name)) return;
			CheckedLogModel requestLogEntity = this.logEntity;
			if (requestLogEntity == null) return;
			
			if (config.getDebugModel().isParamToNoMemory()) return;
			
			requestLogEntity.putToParamMap(name, value);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Records every non-excluded entry of the map. Unlike the single-name form, it has no
	 * debug-model check.
	 */
	public void setParameterToEntity(Map paramMapV) {
		try {
			LogManager logManager = LogMapper.getLogManager(this);
			if (logManager == null) return;
			logManager.getLogEnvBundle();
			CheckedLogModel requestLogEntity = this.logEntity;
			if (requestLogEntity == null) return;
			Set keySet = paramMapV.keySet();
			Iterator iterKey = keySet.iterator();
			while (iterKey.hasNext()) {
				String name = (String)iterKey.next();
				Object value = paramMapV.get(name);
				if (config.isExceptParam(name)) continue;
				requestLogEntity.putToParamMap(name, value);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Only the container path records the value into the model; values from a parsed body come
	 * back as the first array element without being recorded.
	 */
	public String getParameter(String name) {
		if (parameterMap == null) {
			String value = null;
			if (internalRequest != null) {
				value = internalRequest.getParameter(name);
			}
			else {
				value = super.getParameter(name);
			}
			setParameterToEntity(name, value);
			return value;
		}
		Object o = parameterMap.get(name);
		if (o == null) return null;
		if (o instanceof String[]) {
			if (((String[])o).length == 0) return null;
			return ((String[])o)[0];
		}
		return (String)parameterMap.get(name);
	}

	/**
	 * With a parsed body, the names are the keys of parameterMap, in Hashtable order.
	 */
	public Enumeration getParameterNames() {
		if (parameterMap == null) {
			if (internalRequest != null) {
				return internalRequest.getParameterNames();
			}
			return super.getParameterNames();
		}
		return parameterMap.keys();
	}
	
	/**
	 * As with getParameter, only values taken from the container are recorded into the model.
	 */
	public String[] getParameterValues(String name) {
		if (parameterMap == null) {
			String[] values = null;
			if (internalRequest != null) {
				values = internalRequest.getParameterValues(name);
			}
			else {
				values = super.getParameterValues(name);
			}
			setParameterToEntity(name, values);
			return values;
		}
		Object o = parameterMap.get(name);
		if (o == null) return null;
		if (o instanceof String[]) {
			return (String[])o;
		}
		return new String[] { (String)o };
	}
	
	/**
	 * With a parsed body, the Hashtable itself is returned, so changes a caller makes to it alter
	 * this wrapper's parameters.
	 */
	public Map getParameterMap() {
		if (parameterMap == null) {
			Map paramMap = null;
			if (internalRequest != null) {
				paramMap = internalRequest.getParameterMap();
			}
			else {
				paramMap = super.getParameterMap();
			}
			setParameterToEntity(paramMap);
			return paramMap;
		}
		return parameterMap;
	}
	
	/**
	 * Decodes with the platform default charset and turns '+' into a space; for example, "a%20b+c"
	 * becomes "a b c". Malformed input comes back unchanged.
	 */
	public String urlDecode(String value) {
		try {
			return URLDecoder.decode(value);
		}
		catch (Exception e) {}
		return value;
	}
	
	/**
	 * An unsupported charset or malformed escape returns the raw value.
	 */
	public String urlDecode(String value, String charset) {
		try {
			return URLDecoder.decode(value, charset);
		}
		catch (Exception e) {}
		return value;
	}
	
	/**
	 * Binds a request to the wrapper registered for the current filter, so parameter reads go to
	 * it while no body was parsed. It does nothing when there is no filter object or the
	 * registered request is another type.
	 */
	public static void set(HttpServletRequest request) {
		FilterObject fo = FilterEnv.getFilter();
		if (fo == null) return;
		WTRequestInterface req = fo.getRequest();
		if (req instanceof HttpServletRequestLogWrapper) {
			((HttpServletRequestLogWrapper)req).internalRequest = request;
		}
	}
	
	/**
	 * Forwards to the current filter's request; it does nothing without a filter object.
	 */
	public static void set(Map parameterMap) {
		FilterObject fo = FilterEnv.getFilter();
		if (fo == null) return;
		fo.getRequest().setParameterToEntity(parameterMap);
	}

	public static void set(String name, String[] values) {
		FilterObject fo = FilterEnv.getFilter();
		if (fo == null) return;
		fo.getRequest().setParameterToEntity(name, values);
	}

	public static void set(String name, String value) {
		FilterObject fo = FilterEnv.getFilter();
		if (fo == null) return;
		fo.getRequest().setParameterToEntity(name, value);
	}

	/**
	 * Changes the URL used for later URI rule checks in setWritable(CheckedLogModel) and for the
	 * stream and reader target checks.
	 */
	public void setLogUri(String requestURI) {
		if (logEntity == null) return;
		logEntity.setUrl(requestURI);
	}

	/**
	 * Returns an empty string when the request is not being logged.
	 */
	public String getLogUri() {
		if (logEntity == null) return "";
		return logEntity.getUrl();
	}

}
