/*
 * Holds one access log record as plain fields, each with a getter and a setter that do no checking
 * or copying. LogFormatter turns a record into text by picking fields by name. LogMapper reads
 * endTime to tell whether the record has already been written. Dates are kept as Date objects and
 * only formatted when written, so the writer, not the model, decides their layout.
 */
package kr.co.quavevex.wt.wal.logger.model;

import java.util.Date;
import java.util.List;

import kr.co.quavevex.wt.wal.util.WTCookie;

/**
 * One access log record. The "1" fields are taken when the request comes in, the "2" fields when
 * the response is done. String fields start as "", the others as null, 0 or false.
 */
public class LogModel {

	/**
	 * The field names a LOG-FORMAT may use, in the order LogManager writes them.
	 */
	public static final String[] LOGFORMAT_STRINGS = {
		"logId", "threadId", "startTime", "endTime", "serverIp", "serverPort", "contextPath",
		"appSvrNameCode", "clientIp", "url", "method", "parameters", "sessionId1", "sessionId2",
		"sessions1", "sessions2", "cookies1", "cookies2", "code", "additionalData",
		"additionalData1", "additionalData2", "additionalData3", "additionalData4", "responseCode"
	};

	/**
	 * Whether the name at the same index of LOGFORMAT_STRINGS takes a [name] option.
	 */
	public static final boolean[] LOGFORMAT_OPTIONS = {
		false, false, false, false, false, false, false,
		false, false, false, false, true, false, false,
		true, true, true, true, false, false,
		false, false, false, false, false
	};

	/**
	 * LogFormatter skips any String field that is empty. The "" defaults and a null set later both
	 * leave the field out of the record.
	 */
	private String logId = "";
	private String threadId = "";
	/**
	 * Formatted only at write time as yyyyMMddHHmmssSSS; a null date writes nothing.
	 */
	private Date startTime;
	/**
	 * Stays null until the record is written. LogMapper calls setResponseLog after the chain only
	 * while this is still null.
	 */
	private Date endTime;
	private String serverIp = "";
	/**
	 * Written through String.valueOf, so the default 0 still appears as "0" rather than being left
	 * out.
	 */
	private int serverPort;
	private String contextPath = "";
	private String appSvrNameCode = "";
	private String clientIp = "";
	private String url = "";
	private String method = "";
	/**
	 * Only NameValueObject entries are written for parameters. A null list counts as empty, and
	 * the values the application read later are appended after these entries.
	 */
	private List listParameters;
	private String sessionId1 = "";
	private String sessionId2 = "";
	/**
	 * Entries that are not NameValueObject are written through toString and joined by '&'. They
	 * are passed over when a [name] option picks a single entry.
	 */
	private List listSessionObjects1;
	private List listSessionObjects2;
	/**
	 * Null elements are skipped when written; a null array writes nothing.
	 */
	private WTCookie[] cookieObjects1;
	private WTCookie[] cookieObjects2;
	private String code = "";
	private String additionalData = "";
	private String additionalData1 = "";
	private String additionalData2 = "";
	private String additionalData3 = "";
	private String additionalData4 = "";
	private String responseCode = "";
	/**
	 * Not among the LOG-FORMAT names, so it never appears in the written record.
	 */
	private boolean stream;

	public String getLogId() {
		return logId;
	}
	public void setLogId(String logId) {
		this.logId = logId;
	}
	public String getThreadId() {
		return threadId;
	}
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	/**
	 * A value set before the filter chain returns makes LogMapper skip its closing setResponseLog
	 * call.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public String getContextPath() {
		return contextPath;
	}
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}
	public String getAppSvrNameCode() {
		return appSvrNameCode;
	}
	public void setAppSvrNameCode(String appSvrNameCode) {
		this.appSvrNameCode = appSvrNameCode;
	}
	public String getClientIp() {
		return clientIp;
	}
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	/**
	 * Returns the list itself, not a copy, so a caller that changes it changes what gets written.
	 */
	public List getListParameters() {
		return listParameters;
	}
	public void setListParameters(List listParameters) {
		this.listParameters = listParameters;
	}
	public String getSessionId1() {
		return sessionId1;
	}
	public void setSessionId1(String sessionId1) {
		this.sessionId1 = sessionId1;
	}
	public String getSessionId2() {
		return sessionId2;
	}
	public void setSessionId2(String sessionId2) {
		this.sessionId2 = sessionId2;
	}
	public List getListSessionObjects1() {
		return listSessionObjects1;
	}
	public void setListSessionObjects1(List listSessionObjects1) {
		this.listSessionObjects1 = listSessionObjects1;
	}
	public List getListSessionObjects2() {
		return listSessionObjects2;
	}
	public void setListSessionObjects2(List listSessionObjects2) {
		this.listSessionObjects2 = listSessionObjects2;
	}
	/**
	 * The array is stored and returned as is, so changes to its elements show in the record.
	 */
	public WTCookie[] getCookieObjects1() {
		return cookieObjects1;
	}
	public void setCookieObjects1(WTCookie[] cookieObjects1) {
		this.cookieObjects1 = cookieObjects1;
	}
	public WTCookie[] getCookieObjects2() {
		return cookieObjects2;
	}
	public void setCookieObjects2(WTCookie[] cookieObjects2) {
		this.cookieObjects2 = cookieObjects2;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getAdditionalData() {
		return additionalData;
	}
	public void setAdditionalData(String additionalData) {
		this.additionalData = additionalData;
	}
	public String getAdditionalData1() {
		return additionalData1;
	}
	public void setAdditionalData1(String additionalData1) {
		this.additionalData1 = additionalData1;
	}
	public String getAdditionalData2() {
		return additionalData2;
	}
	public void setAdditionalData2(String additionalData2) {
		this.additionalData2 = additionalData2;
	}
	public String getAdditionalData3() {
		return additionalData3;
	}
	public void setAdditionalData3(String additionalData3) {
		this.additionalData3 = additionalData3;
	}
	public String getAdditionalData4() {
		return additionalData4;
	}
	public void setAdditionalData4(String additionalData4) {
		this.additionalData4 = additionalData4;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	public boolean isStream() {
		return stream;
	}
	public void setStream(boolean stream) {
		this.stream = stream;
	}
}
