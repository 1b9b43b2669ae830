/*
 * Loads the logging agent's settings from the init.properties file in a configuration directory
 * and holds them as fields behind getters and setters. The constructor first compares the file's
 * modification time with the one the caller last loaded and throws EnvAlreadyLoadException when
 * they match. Otherwise it reads the file, finds the key file used to decrypt protected values,
 * and turns each raw property into a typed field: Y/N flags, trimmed comma lists, paths resolved
 * against the config or log directory, and numbers with fallbacks. It then builds the transport
 * and control sub-configurations, logs the result, and keeps the Properties object for other
 * readers. isWrReaderApplingTarget and decrypt are the pieces of logic that run after loading.
 */
package kr.co.quavevex.wt.wal.logger.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.crypto.SecretKey;

import kr.co.quavevex.core.util.file.system.PathType;
import kr.co.quavevex.wt.hk.util.Ecx;
import kr.co.quavevex.wt.wal.logger.bundle.EnvAlreadyLoadException;
import kr.co.quavevex.wt.wal.logger.model.function.DecryptCookieFunctionInerface;
import kr.co.quavevex.wt.wal.logger.model.object.ControlConfigObject;
import kr.co.quavevex.wt.wal.logger.model.object.ForceWritingParamObject;
import kr.co.quavevex.wt.wal.logger.model.object.TransportConfigObject;
import kr.co.quavevex.wt.wal.logger.model.object.WrReaderUrlObject;
import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;
import kr.co.quavevex.wt.wal.servlet.util.SessionNameObject;

/**
 * Values are meant to come from the constructor; fields it leaves untouched keep the initial
 * values declared below.
 */
public class DefaultConfig
{
	/**
	 * File name joined to the configPath given to the constructor to locate the settings file.
	 */
	public static final String INIT_PROPERTIES = "init.properties";
	/**
	 * Reload period in seconds, used when AUTO_RELOAD_PERIOD is negative or not an integer.
	 */
	public static final int DEFAULT_RELOAD_TIME = 10;
	
	/**
	 * Property keys read by the constructor for the encryption settings.
	 */
	public static final String ENCRYPTION = "encryption";
	public static final String ENCRYPTION_KEY = "encryption.key";
	public static final String ENCRYPTION_TYPE = "encryption.type";
	/**
	 * Accepted values of encryption.type. The constructor maps anything other than "W", including
	 * a missing key, to "T".
	 */
	public static final String ENCRYPTION_TYPE_WRITE = "W";
	public static final String ENCRYPTION_TYPE_TRANSPORT = "T";
	
	//EXT >>> 
	public static final String HOOK_JDBC = "hook.jdbc";
	//EXT <<<
	public static final int DEFAULT_STREAM_BUFFER = 1024;
	
	/**
	 * Holds the key file path chosen by initConfigEncKeyFile, or null when none was found. A null
	 * value makes decrypt return its input unchanged.
	 */
	private String configEncKeyFile = "";
	/**
	 * Modification time of init.properties at load. The caller passes it back to the next
	 * constructor call so an unchanged file is detected and not parsed again.
	 */
	private long lastModified;
	/**
	 * Initial format only; the constructor replaces it with the LOG-FORMAT value, which is null
	 * when the key is absent. setLogFormatDefault restores this string.
	 */
	private String logFormat = "[logId][threadId][startTime] [endTime] serverIp serverPort contextPath appSvrNameCode clientIp url method parameters sessionId1 sessionId2 sessions1 sessions2 cookies1 cookies2 additionalData code additionalData1 additionalData2 additionalData3 additionalData4 responseCode";
	private String ipaddr = "";
	private String logHome = "";
	/**
	 * Null when LOG-SQL-TEMP is missing or blank; otherwise the name trimmed and placed under
	 * logHome. logUrlTemp follows the same rule.
	 */
	private String logSqlTemp = null;
	private String logUrlTemp = null;
	private String logConfig = "";
	private String execLogConfig = "";
	private String appServerNameCode = "";
	/**
	 * A blank PARAM-ENCODING is stored as null rather than as an empty string.
	 */
	private String paramEncoding = "";
	private boolean paramPreWrite = true;
	private String streamWriter = "N";
	/**
	 * Values of every PLATFORM-FILTER-CLASS-VERSION[...] key, in the order the Properties key set
	 * returns them rather than the order of the bracketed index.
	 */
	private String[] platformFilterClassVersion = null;
	private boolean platformHook = false;
	private boolean writeStreamData = false;
	private int writeStreamDataBuffer = DEFAULT_STREAM_BUFFER;
	private boolean writeSql = false;
	private boolean isLogging = false;
	/**
	 * Filled from ControlConfigObject.pauseLogging at the end of the constructor, using the log
	 * home and the caller's count of consecutive transport errors.
	 */
	private boolean isLoggingPause = false;
	/**
	 * Any non-negative integer from AUTO_RELOAD_PERIOD is accepted, including 0. The field keeps
	 * its current value when the key is absent.
	 */
	private int autoReloadPeriod = DEFAULT_RELOAD_TIME; //sec
	private boolean queryAfterResponse = false;
	private boolean useWrapperResponseObject = false;
	private boolean noCareResponse = false;
	private boolean writeHeader = false;
	
	private boolean userIdCheck = false;
	private String userIdCheckUrl = "";
	private String userIdCheckName = "";
	private String userIdCheckSessionName = "";
	
	/**
	 * Set to false only by the exact value "N"; a missing key or any other value gives true.
	 */
	private boolean isForceLogging = true; // URL-KEY가 없는 경우에도 강제로 로깅
	private boolean isNoLog = false;
	
	/**
	 * True only when encryption is "Y" and the decrypted key has at least 6 characters.
	 */
	private boolean isEncrypt = false;
	private String encryptionKey = "";
	private String encryptionType = "T"; //W(Write), T(Transport)
	private boolean sslEnable = false;
	private boolean sftpEnable = false;
	
	//EXT >>> 
	private boolean hookJdbc = true;
	private String ipCheckHeader = null;
	private String ipCheckCookie = null;
	//EXT <<<
	
	public static final String LOGGING_TYPE_SPLIT = "S";
	public static final String LOGGING_TYPE_ONCE = "O";
	/**
	 * Holds "S" or "O" after loading, because the constructor turns any value other than "S" into
	 * "O".
	 */
	private String loggingType = "O"; // S(Split), O(Once)
	
	/**
	 * These two fields change only when outputStreamWriter.set is Y. An encoding that Java rejects
	 * leaves the encoding null, while the set flag is still true.
	 */
	private String outputStreamWriterEncoding = null;
	private boolean outputStreamWriterSet = false;
	
	private boolean usingWriterWrapper = true;			//기본값 'true'
	
	private boolean checkLog = false;
	
	/**
	 * Full property set kept for other readers. It is assigned as the constructor's last step.
	 */
	private Properties prop = null;
	
	private boolean isLoggingURL = false;
	private boolean isLoggingURLInherit = false;
	/**
	 * Parsed from LOGGING-URL-KEY after trimming; -1 when the key is missing or not an integer.
	 */
	private int loggingURLKey = -1;
	
	/**
	 * WrReader 
	 */
	private boolean wrReader = false;
	public static final String WR_READER_METHOD_ALLOW = "A";
	public static final String WR_READER_METHOD_DENY = "D";
	/**
	 * The constructor keeps only "A" or "D". It also clears this field when wrap.is.filter.url is
	 * missing or blank, so a method never survives without a URL list.
	 */
	private String wrReaderFilterMethod = null; //A(Allow), D(Deny)
	/**
	 * wrReaderFilterUrl holds the trimmed entries of the list. wrReaderFilterUrlObject holds a
	 * matcher for each entry in the same positions. wrReaderFilterUrlString holds the trimmed raw
	 * value, used only for the startup log.
	 */
	private String[] wrReaderFilterUrl = null;
	private WrReaderUrlObject[] wrReaderFilterUrlObject = null;
	private String wrReaderFilterUrlString = null;
	
	private boolean writeNoAction = true;
	
	private boolean contextToSession = false;
	private boolean filterResponse = true;
	private boolean writeNoValueParam = true;
	/**
	 * Set of trimmed, non-empty names from session.context.items. It is null when the key is
	 * missing or yields no names.
	 */
	private Set contextToSessionItems = null;
	private boolean writeObjectSessionAll = false;
	/**
	 * Holds only the entries accepted by SessionNameObject.set, with rejected ones dropped. The
	 * array is null when none is accepted, and the field is left unchanged when the key is absent.
	 */
	private SessionNameObject[] writeObjectSessionNameSet = null;
	/**
	 * Starts true, but the constructor sets it to false unless session.write.object.name is
	 * exactly "Y".
	 */
	private boolean writeObjectSessionName = true;
	private boolean writeSessionBytes = false;
	/**
	 * Three parallel views of force.write.params. The object array keeps the same length as the
	 * name array and has null where an entry is empty. For example, "a,,b" gives names
	 * {"a","","b"} and objects {obj,null,obj}.
	 */
	private String forceWriteParamString = null;
	private String[] forceWriteParams = null;
	private ForceWritingParamObject[] forceWriteParamObjects = null;

	private boolean writeOr = false;
	
	/**
	 * A value of 0 is accepted from the properties; negative or unparsable values fall back to
	 * DEFAULT_STREAM_BUFFER.
	 */
	private int logBufferSize = DEFAULT_STREAM_BUFFER;
	private int logUrlBufferSize = DEFAULT_STREAM_BUFFER;
	
	private boolean deleteOnTrxFail = false;
	
	private boolean useForwardedUri = false;
	
	/**
	 * Instance of the class named by decrypt.cookie.function. It is kept only when the class
	 * loads, instantiates and its init() returns true.
	 */
	private DecryptCookieFunctionInerface decryptCookieFunctionInterface = null;
	
	/**
	 * Receives the full property set through set(prop) during construction.
	 */
	private WalDebugModel debugModel = new WalDebugModel();
	/**
	 * Debug limits. Each is -1 when its key is present but not an integer. checkSplitSize starts
	 * at 0, but a bad value also gives -1.
	 */
	private int checkSize = -1;
	private int checkCount = -1;
	private int checkTempTime = -1;
	private int checkSplitSize = 0;
	
	
	
	private boolean compressTransport = false;
	/**
	 * Path from transport.compress.external, kept only if a file or directory exists there at load
	 * time.
	 */
	private String compressExternal = null;
	
	/**
	 * Built from the same Properties by their own set methods. Several getters below read through
	 * them.
	 */
	private TransportConfigObject transportConfig = null;
	private ControlConfigObject controlConfig = null;
	
	/**
	 * Created with the instance and filled from except.params, so isExceptParam normally sees a
	 * non-null set.
	 */
	private Set exceptParamNames = new HashSet();
	
	/**
	 * Stored in bytes while the property is in megabytes. For example, log.file.size.max=10 gives
	 * 10*1024*1024 = 10485760; zero, negative or unparsable values leave -1.
	 */
	private long maxLogFileSize = -1; //<=0 이면 사용안함.
	
	/**
	 * Turned off only by the exact value "N" for dup.filter.check.
	 */
	private boolean dupFilterCheck = true;
	
	public boolean isDupFilterCheck() {
		return dupFilterCheck;
	}
	public void setDupFilterCheck(boolean dupFilterCheck) {
		this.dupFilterCheck = dupFilterCheck;
	}
	public TransportConfigObject getTransportConfig() {
		return transportConfig;
	}
	public ControlConfigObject getControlConfig() {
		return controlConfig;
	}
	public long getLastModified() {
		return lastModified;
	}
	public String getLogFormat() {
		return logFormat;
	}
	public void setLogFormat(String logFormat) {
		this.logFormat = logFormat;
	}
	public void setLogFormatDefault() {
		logFormat = "[logId][threadId][startTime] [endTime] serverIp serverPort contextPath appSvrNameCode clientIp url method parameters sessionId1 sessionId2 sessions1 sessions2 cookies1 cookies2 additionalData code additionalData1 additionalData2 additionalData3 additionalData4 responseCode";
	}
	
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public String getLogHome() {
		return logHome;
	}
	public void setLogHome(String logHome) {
		this.logHome = logHome;
	}
	public String getLogConfig() {
		return logConfig;
	}
	public void setLogConfig(String logConfig) {
		this.logConfig = logConfig;
	}
	public String getExecLogConfig() {
		return execLogConfig;
	}
	public void setExecLogConfig(String execLogConfig) {
		this.execLogConfig = execLogConfig;
	}
	/**
	 * The transport getters delegate to transportConfig and fall back to fixed defaults when it is
	 * null: the default time, empty strings, or port 0.
	 */
	public int getTransportTime() {
		return transportConfig==null? TransportConfigObject.DEFAULT_TRANSPORT_TIME:transportConfig.getTransportTime();
	}
	public String getTransportServer() {
		return transportConfig==null? "":transportConfig.getTransportServer();
	}
	public int getTransportPort() {
		return transportConfig==null? 0:transportConfig.getTransportPort();
	}
	public String getTransportUserId() {
		return transportConfig==null? "":transportConfig.getTransportUserId();
	}
	public String getTransportPasswd() {
		return transportConfig==null? "":transportConfig.getTransportPasswd();
	}
	public String getTransportPath() {
		return transportConfig==null? "":transportConfig.getTransportPath();
	}
	
	public String getEncryptionType() {
		return encryptionType;
	}
	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}
	public boolean isWriteHeader() {
		return writeHeader;
	}
	public void setWriteHeader(boolean writeHeader) {
		this.writeHeader = writeHeader;
	}
	public boolean isWriteNoValueParam() {
		return writeNoValueParam;
	}
	public void setWriteNoValueParam(boolean writeNoValueParam) {
		this.writeNoValueParam = writeNoValueParam;
	}
	public String getAppServerNameCode() {
		return appServerNameCode;
	}
	public void setAppServerNameCode(String appServerNameCode) {
		this.appServerNameCode = appServerNameCode;
	}
	
	public String getParamEncoding() {
		return paramEncoding;
	}
	public void setParamEncoding(String paramEncoding) {
		this.paramEncoding = paramEncoding;
	}
	
	public String getStreamWriter() {
		return streamWriter;
	}
	public void setStreamWriter(String streamWriter) {
		this.streamWriter = streamWriter;
	}
	
	public String[] getPlatformFilterClassVersion() {
		return platformFilterClassVersion;
	}
	public void setPlatformFilterClassVersion(String[] platformFilterClassVersion) {
		this.platformFilterClassVersion = platformFilterClassVersion;
	}
	public Properties getProp() {
		return prop;
	}
	public boolean isWriteSql() {
		return writeSql;
	}
	public void setWriteSql(boolean writeSql) {
		this.writeSql = writeSql;
	}
	
	
	public boolean isWriteStreamData() {
		return writeStreamData;
	}
	public void setWriteStreamData(boolean writeStreamData) {
		this.writeStreamData = writeStreamData;
	}
	
	public int getWriteStreamDataBuffer() {
		return writeStreamDataBuffer;
	}
	public void setWriteStreamDataBuffer(int writeStreamDataBuffer) {
		this.writeStreamDataBuffer = writeStreamDataBuffer;
	}
	public boolean isLogging() {
		return isLogging;
	}
	public void setLogging(boolean isLogging) {
		this.isLogging = isLogging;
	}
	
	public boolean isLoggingURL() {
		return isLoggingURL;
	}
	public void setLoggingURL(boolean isLoggingURL) {
		this.isLoggingURL = isLoggingURL;
	}
	public boolean isLoggingURLInherit() {
		return isLoggingURLInherit;
	}
	public void setLoggingURLInherit(boolean isLoggingURLInherit) {
		this.isLoggingURLInherit = isLoggingURLInherit;
	}
	public int getLoggingURLKey() {
		return loggingURLKey;
	}
	public void setLoggingURLKey(int loggingURLKey) {
		this.loggingURLKey = loggingURLKey;
	}
	
	public int getAutoReloadPeriod() {
		return autoReloadPeriod;
	}
	public void setAutoReloadPeriod(int autoReloadPeriod) {
		this.autoReloadPeriod = autoReloadPeriod;
	}
	/**
	 * With no transport configuration, transfers are treated as passive.
	 */
	public boolean isPassiveTransport() {
		return transportConfig==null? true:transportConfig.isPassiveTransport();
	}
	public boolean isQueryAfterResponse() {
		return queryAfterResponse;
	}
	public void setQueryAfterResponse(boolean queryAfterResponse) {
		this.queryAfterResponse = queryAfterResponse;
	}
	public boolean isUserIdCheck() {
		return userIdCheck;
	}
	public void setUserIdCheck(boolean userIdCheck) {
		this.userIdCheck = userIdCheck;
	}
	public String getUserIdCheckUrl() {
		return userIdCheckUrl;
	}
	public void setUserIdCheckUrl(String userIdCheckUrl) {
		this.userIdCheckUrl = userIdCheckUrl;
	}
	
	public String getUserIdCheckName() {
		return userIdCheckName;
	}
	public void setUserIdCheckName(String userIdCheckName) {
		this.userIdCheckName = userIdCheckName;
	}
	public String getUserIdCheckSessionName() {
		return userIdCheckSessionName;
	}
	public void setUserIdCheckSessionName(String userIdCheckSessionName) {
		this.userIdCheckSessionName = userIdCheckSessionName;
	}
	
	public boolean isUseWrapperResponseObject() {
		return useWrapperResponseObject;
	}
	public void setUseWrapperResponseObject(boolean useWrapperResponseObject) {
		this.useWrapperResponseObject = useWrapperResponseObject;
	}
	public boolean isNoCareResponse() {
		return noCareResponse;
	}
	public void setNoCareResponse(boolean noCareResponse) {
		this.noCareResponse = noCareResponse;
	}
	public boolean isForceLogging() {
		return isForceLogging;
	}
	public void setForceLogging(boolean isForceLogging) {
		this.isForceLogging = isForceLogging;
	}
	
	public boolean isParamPreWrite() {
		return paramPreWrite;
	}
	public void setParamPreWrite(boolean paramPreWrite) {
		this.paramPreWrite = paramPreWrite;
	}
	
	public boolean isNoLog() {
		return isNoLog;
	}
	public void setNoLog(boolean isNoLog) {
		this.isNoLog = isNoLog;
	}
	public boolean isEncrypt() {
		return isEncrypt;
	}
	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}
	public String getEncryptionKey() {
		return encryptionKey;
	}
	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}
	public String getLoggingType() {
		return loggingType;
	}
	public void setLoggingType(String loggingType) {
		this.loggingType = loggingType;
	}
	public boolean isSslEnable() {
		return sslEnable;
	}
	public void setSslEnable(boolean sslEnable) {
		this.sslEnable = sslEnable;
	}
	public boolean isSftpEnable() {
		return sftpEnable;
	}
	public void setSftpEnable(boolean sftpEnable) {
		this.sftpEnable = sftpEnable;
	}
	
	public String getOutputStreamWriterEncoding() {
		return outputStreamWriterEncoding;
	}
	public void setOutputStreamWriterEncoding(String outputStreamWriterEncoding) {
		this.outputStreamWriterEncoding = outputStreamWriterEncoding;
	}
	public boolean isOutputStreamWriterSet() {
		return outputStreamWriterSet;
	}
	public void setOutputStreamWriterSet(boolean outputStreamWriterSet) {
		this.outputStreamWriterSet = outputStreamWriterSet;
	}
	
	public boolean isUsingWriterWrapper() {
		return usingWriterWrapper;
	}
	public void setUsingWriterWrapper(boolean usingWriterWrapper) {
		this.usingWriterWrapper = usingWriterWrapper;
	}
	public boolean isCheckLog() {
		return checkLog;
	}
	public void setCheckLog(boolean checkLog) {
		this.checkLog = checkLog;
	}
	
	public boolean isHookJdbc() {
		return hookJdbc;
	}
	public void setHookJdbc(boolean hookJdbc) {
		this.hookJdbc = hookJdbc;
	}
	public boolean isPlatformHook() {
		return platformHook;
	}
	public void setPlatformHook(boolean platformHook) {
		this.platformHook = platformHook;
	}
	public String getLogSqlTemp() {
		return logSqlTemp;
	}
	public void setLogSqlTemp(String logSqlTemp) {
		this.logSqlTemp = logSqlTemp;
	}
	
	public String getLogUrlTemp() {
		return logUrlTemp;
	}
	public void setLogUrlTemp(String logUrlTemp) {
		this.logUrlTemp = logUrlTemp;
	}
	public String getIpCheckHeader() {
		return ipCheckHeader;
	}
	public void setIpCheckHeader(String ipCheckHeader) {
		this.ipCheckHeader = ipCheckHeader;
	}
	public String getIpCheckCookie() {
		return ipCheckCookie;
	}
	public void setIpCheckCookie(String ipCheckCookie) {
		this.ipCheckCookie = ipCheckCookie;
	}
	public boolean isWrReader() {
		return wrReader;
	}
	public void setWrReader(boolean wrReader) {
		this.wrReader = wrReader;
	}
	
	public String getWrReaderFilterMethod() {
		return wrReaderFilterMethod;
	}
	/**
	 * Both checks are null-safe and compare case-sensitively against "A" and "D".
	 */
	public boolean isWrReaderFilterMethodAllow() {
		return wrReaderFilterMethod != null && wrReaderFilterMethod.equals(WR_READER_METHOD_ALLOW);
	}
	public boolean isWrReaderFilterMethodDeny() {
		return wrReaderFilterMethod != null && wrReaderFilterMethod.equals(WR_READER_METHOD_DENY);
	}
	/**
	 * Decides whether a URL falls under the reader wrapping. With no usable filter, every URL
	 * qualifies. Under Allow, a URL qualifies only if a non-empty entry accepts it; under Deny, a
	 * URL is excluded if a non-empty entry accepts it.
	 */
	public boolean isWrReaderApplingTarget(String url)
	{
		// A missing method or an empty URL list means there is no filter, so the answer is true
		// even for a null URL.
		if (wrReaderFilterMethod == null || 
				wrReaderFilterUrlObject == null || wrReaderFilterUrlObject.length == 0) {
			return true;
		}
		
		// Once a filter is active, a null URL never qualifies.
		if (url == null) {
			return false;
		}
		
		if (isWrReaderFilterMethodAllow()) 
		{
			for (int i = 0; i < wrReaderFilterUrlObject.length; i++) {
				// Entries that report isEmpty are skipped, so an empty item from the comma list
				// never matches.
				if (!wrReaderFilterUrlObject[i].isEmpty()) {
					if (wrReaderFilterUrlObject[i].accept(url)) {
						return true;
					}
				}
			}
			
			// Under Allow, no accepting entry means the URL is not wrapped.
			return false;
		}
		else if (isWrReaderFilterMethodDeny()) 
		{
			for (int i = 0; i < wrReaderFilterUrlObject.length; i++) {
				if (!wrReaderFilterUrlObject[i].isEmpty()) {
					if (wrReaderFilterUrlObject[i].accept(url)) {
						return false;
					}
				}
			}
			// Under Deny, no accepting entry means the URL is wrapped.
			return true;
		}
		
		// Reached only when the method was set through the setter to a value that is neither "A"
		// nor "D".
		return false;
	}
	public void setWrReaderFilterMethod(String wrReaderFilterMethod) {
		this.wrReaderFilterMethod = wrReaderFilterMethod;
	}
	public String[] getWrReaderFilterUrl() {
		return wrReaderFilterUrl;
	}
	public void setWrReaderFilterUrl(String[] wrReaderFilterUrl) {
		this.wrReaderFilterUrl = wrReaderFilterUrl;
	}
	
	public WrReaderUrlObject[] getWrReaderFilterUrlObject() {
		return wrReaderFilterUrlObject;
	}
	public void setWrReaderFilterUrlObject(WrReaderUrlObject[] wrReaderFilterUrlObject) {
		this.wrReaderFilterUrlObject = wrReaderFilterUrlObject;
	}
	
	public boolean isWriteNoAction() {
		return writeNoAction;
	}
	public void setWriteNoAction(boolean writeNoAction) {
		this.writeNoAction = writeNoAction;
	}
	
	public WalDebugModel getDebugModel() {
		return debugModel;
	}
	public void setDebugModel(WalDebugModel debugModel) {
		this.debugModel = debugModel;
	}

	public DecryptCookieFunctionInerface getDecryptCookieFunctionInterface() {
		return decryptCookieFunctionInterface;
	}
	public void setDecryptCookieFunctionInterface(DecryptCookieFunctionInerface decryptCookieFunctionInterface) {
		this.decryptCookieFunctionInterface = decryptCookieFunctionInterface;
	}
	
	public int getCheckSize() {
		return checkSize;
	}
	public void setCheckSize(int checkSize) {
		this.checkSize = checkSize;
	}
	public int getCheckCount() {
		return checkCount;
	}
	public void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}
	public int getCheckTempTime() {
		return checkTempTime;
	}
	public void setCheckTempTime(int checkTempTime) {
		this.checkTempTime = checkTempTime;
	}
	public int getCheckSplitSize() {
		return checkSplitSize;
	}
	public void setCheckSplitSize(int checkSplitSize) {
		this.checkSplitSize = checkSplitSize;
	}
	public boolean isContextToSession() {
		return contextToSession;
	}
	public void setContextToSession(boolean contextToSession) {
		this.contextToSession = contextToSession;
	}
	
	public boolean isWriteOr() {
		return writeOr;
	}
	public void setWriteOr(boolean writeOr) {
		this.writeOr = writeOr;
	}
	public int getLogBufferSize() {
		return logBufferSize;
	}
	public void setLogBufferSize(int logBufferSize) {
		this.logBufferSize = logBufferSize;
	}
	
	public int getTransportBufferSize() {
		return transportConfig==null? 0:transportConfig.getTransportBufferSize();
	}
	
	public boolean isCompressTransport() {
		return compressTransport;
	}
	public void setCompressTransport(boolean compressTransport) {
		this.compressTransport = compressTransport;
	}
	public String getCompressExternal() {
		return compressExternal;
	}
	public void setCompressExternal(String compressExternal) {
		this.compressExternal = compressExternal;
	}
	public int getLogUrlBufferSize() {
		return logUrlBufferSize;
	}
	public void setLogUrlBufferSize(int logUrlBufferSize) {
		this.logUrlBufferSize = logUrlBufferSize;
	}
	
	public boolean isFilterResponse() {
		return filterResponse;
	}
	public void setFilterResponse(boolean filterResponse) {
		this.filterResponse = filterResponse;
	}
	

	public Set getContextToSessionItems() {
		return contextToSessionItems;
	}
	
	public void setContextToSessionItems(Set contextToSessionItems) {
		this.contextToSessionItems = contextToSessionItems;
	}
	
	
	public boolean isWriteObjectSessionAll() {
		return writeObjectSessionAll;
	}
	
	public void setWriteObjectSessionAll(boolean writeObjectSessionAll) {
		this.writeObjectSessionAll = writeObjectSessionAll;
	}
	
	public SessionNameObject[] getWriteObjectSessionNameSet() {
		return writeObjectSessionNameSet;
	}
	public void setWriteObjectSessionNameSet(SessionNameObject[] writeObjectSessionNameSet) {
		this.writeObjectSessionNameSet = writeObjectSessionNameSet;
	}
	public boolean isWriteObjectSessionName() {
		return writeObjectSessionName;
	}
	public void setWriteObjectSessionName(boolean writeObjectSessionName) {
		this.writeObjectSessionName = writeObjectSessionName;
	}
	public boolean isWriteSessionBytes() {
		return writeSessionBytes;
	}
	public void setWriteSessionBytes(boolean writeSessionBytes) {
		this.writeSessionBytes = writeSessionBytes;
	}
	
	/**
	 * Delegates to controlConfig, which the constructor assigns from ControlConfigObject.set.
	 * getStopFreeSpaceSizeKb below does the same.
	 */
	public boolean isStopByFreeSpace() 
	{
		return controlConfig.isStopByFreeSpace();
	}
	
	public int getStopFreeSpaceSizeKb() 
	{
		return controlConfig.getStopFreeSpaceSizeKb();
	}
	
	public boolean isLoggingPause() 
	{
		return isLoggingPause;
	}
	
	public void setLoggingPause(boolean isLoggingPause) 
	{
		this.isLoggingPause = isLoggingPause;
	}
	
	public boolean isUseForwardedUri() {
		return useForwardedUri;
	}
	public void setUseForwardedUri(boolean useForwardedUri) {
		this.useForwardedUri = useForwardedUri;
	}
	/**
	 * Exact, case-sensitive lookup against the names collected from except.params.
	 */
	public boolean isExceptParam(String paramName) {
		if (exceptParamNames == null ) {
			return false;
		}
		return exceptParamNames.contains(paramName);
	}
	public boolean isDeleteOnTrxFail() {
		return deleteOnTrxFail;
	}
	
	public void setDeleteOnTrxFail(boolean deleteOnTrxFail) {
		this.deleteOnTrxFail = deleteOnTrxFail;
	}
	
	
	public String getConfigEncKeyFile() {
		return configEncKeyFile;
	}
	public void setConfigEncKeyFile(String configEncKeyFile) {
		this.configEncKeyFile = configEncKeyFile;
	}
	
	public long getMaxLogFileSize() {
		return maxLogFileSize;
	}
	public void setMaxLogFileSize(long maxLogFileSize) {
		this.maxLogFileSize = maxLogFileSize;
	}
	
	public String getForceWriteParamString() {
		return forceWriteParamString;
	}
	public void setForceWriteParamString(String forceWriteParamString) {
		this.forceWriteParamString = forceWriteParamString;
	}
	public String[] getForceWriteParams() {
		return forceWriteParams;
	}
	public void setForceWriteParams(String[] forceWriteParams) {
		this.forceWriteParams = forceWriteParams;
	}
	public ForceWritingParamObject[] getForceWriteParamObjects() {
		return forceWriteParamObjects;
	}
	public void setForceWriteParamObjects(ForceWritingParamObject[] forceWriteParamObjects) {
		this.forceWriteParamObjects = forceWriteParamObjects;
	}
	/**
	 * Reads a properties file into a fresh Properties object. The finally block closes the stream
	 * even if load throws. A missing file makes FileInputStream throw, and that exception leaves
	 * the constructor.
	 */
	private Properties loadProperties(String propFile) throws Exception
	{
		Properties prop = new Properties();
		File f = new File(propFile);
		InputStream in = new FileInputStream(f);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		return prop;
	}
	
	/**
	 * Relative key file path, security plus security.key joined with the platform separator,
	 * resolved against the parent of the config directory.
	 */
	public static final String DEFAULT_CFG_KEY_FILE = new StringBuffer().append("security").append(File.separator).append("security.key").toString();
	/**
	 * Name of the system property that can point directly at the key file.
	 */
	public static final String CFG_KEY_PROP = "WALSKF";
	
	/**
	 * Chooses the key file decrypt will use. An existing file named by the WALSKF system property
	 * wins. Otherwise the method tries DEFAULT_CFG_KEY_FILE under the parent of configPath, and
	 * leaves null when that file is missing.
	 */
	private void initConfigEncKeyFile(Properties prop, String configPath) 
	{
		//1. 시스템 프로퍼티에 설정되어 있는지 확인
		String walskfValue = System.getProperty(CFG_KEY_PROP);
		// A non-blank WALSKF system property naming an existing file sets the key file; a missing
		// file is logged and the search goes on beside the config directory.
		if (walskfValue != null) 
		{
			walskfValue = walskfValue.trim();
			if (!walskfValue.equals("")) 
			{
				File f = new File(walskfValue);
				if (!f.exists()) 
				{
					LoggerUtil.writeInfo(new StringBuffer().append("[E] initConfigEncKeyFile[").append(CFG_KEY_PROP).append("] : no Exist!! : ").append(walskfValue).toString(), this);
				}
				else
				{
					this.configEncKeyFile = walskfValue;
					return;
				}
			}
		}
		
		//2. 설정파일 위치기준으로 탐색
		char lastChar = configPath.charAt(configPath.length()-1);
		if (lastChar == '/' || lastChar == '\\') {
			configPath = configPath.substring(0, configPath.length()-1);
		}
		// Uses whichever separator occurs last, so both Unix and Windows style paths work,
		// including mixed ones.
		int slashIndex = configPath.lastIndexOf('/');
		int backslashIndex = configPath.lastIndexOf('\\');
		if (slashIndex == -1) {
			slashIndex = backslashIndex;
		}
		else if (backslashIndex != -1 && slashIndex < backslashIndex) {
			slashIndex = backslashIndex;
		}
		
		// Example: "/opt/wal/conf/" becomes "/opt/wal/conf", then "/opt/wal", and the candidate
		// becomes "/opt/wal/security/security.key" on a system using '/'.
		configPath = configPath.substring(0, slashIndex);
		String walskf = new StringBuffer().append(configPath).append(File.separator).append(DEFAULT_CFG_KEY_FILE).toString();
		File f = new File(walskf);
		
		// A null path here makes decrypt hand values back unchanged instead of attempting
		// decryption.
		if (!f.exists()) 
		{
			LoggerUtil.writeInfo(new StringBuffer().append("[E] initConfigEncKeyFile : no Exist!! : ").append(walskf).toString(), this);
			this.configEncKeyFile = null;
		} else {
			this.configEncKeyFile = walskf;
		}
	}
	
	
	/**
	 * Builds a complete configuration from configPath/init.properties. lastModified is the
	 * timestamp of the caller's previous load, and transportErrorContinuousCount is forwarded to
	 * the control configuration to decide whether logging is paused.
	 */
	public DefaultConfig(String configPath, long lastModified, int transportErrorContinuousCount) throws Exception
	{
		String propertiesFile = new StringBuffer().append(configPath).append(File.separator).append(INIT_PROPERTIES).toString();
		File pf = new File(propertiesFile);
		// File.lastModified returns 0 for a missing file, so a caller passing 0 with no file
		// present also gets this exception; otherwise a missing file fails in loadProperties.
		if (pf.lastModified() == lastModified)
		{
			throw new EnvAlreadyLoadException("propertiesFile is already loaded");
		}
		
		// Recorded before parsing, so the caller can store it and pass it back on the next reload
		// check.
		this.lastModified = pf.lastModified();
		
		Properties prop = loadProperties(propertiesFile);
		
		//키파일 초기화
		initConfigEncKeyFile(prop, configPath);
		
		//IP-ADDR
		String ipaddr = prop.getProperty("IP-ADDR");
		//LOG-HOME
		String logHome = prop.getProperty("LOG-HOME");
		
		String logSqlTemp = prop.getProperty("LOG-SQL-TEMP");
		String logUrlTemp = prop.getProperty("LOG-URL-TEMP");
		
		//LOGGING-URL
		String loggingURL = prop.getProperty("LOGGING-URL");
		String loggingURLInherit = prop.getProperty("LOGGING-URL.IH");
		//LOGGING-URL-KEY
		String loggingURLKey = prop.getProperty("LOGGING-URL-KEY");
		
		
		//LOG-CONFIG
		String logConfig = prop.getProperty("LOG-CONFIG");
		String execLogConfig = prop.getProperty("EXEC-LOG-CONFIG");
		//APP-SERVER-NAME-CODE
		String appServerNameCode = prop.getProperty("APP-SERVER-NAME-CODE");
		//PARAM-ENCODING
		String paramEncoding = prop.getProperty("PARAM-ENCODING");
		//STREAM-WRITER
		String streamWriter = prop.getProperty("STREAM-WRITER");
		//WRITE-SQL
		String writeSql = prop.getProperty("WRITE-SQL");
		//READSTREAM
		String writeStreamData = prop.getProperty("STREAM-READER");
		String writeStreamDataBuffer = prop.getProperty("STREAM-READER.BUFFER");
		
		
		//LOG_FORMAT
		String logFormat = prop.getProperty("LOG-FORMAT");
		//LOGGING
		String logging = prop.getProperty("LOGGING");
		//AUTO_RELOAD_PERIOD
		String autoReloadPeriod = prop.getProperty("AUTO_RELOAD_PERIOD");
		//QUERY_AFTER_RESPONSE
		String queryAfterResponse = prop.getProperty("QUERY_AFTER_RESPONSE");
		//USE_WRAPPER_RESPONSE_OBJECT
		String useWrapperResponseObject = prop.getProperty("USE_WRAPPER_RESPONSE_OBJECT");
		//NO_CARE_RESPONSE
		String noCareResponse = prop.getProperty("NO_CARE_RESPONSE");
		
		//USER_ID_CHECK
		String userIdCheck = prop.getProperty("USER_ID_CHECK");
		String userIdCheckUrl = prop.getProperty("USER_ID_CHECK_URL");
		String userIdCheckName = prop.getProperty("USER_ID_CHECK_NAME");
		String userIdCheckSessionName = prop.getProperty("USER_ID_CHECK_SESSION_NAME");
		
		String forceLogging = prop.getProperty("FORCE_LOGGING");
		
		//입력받은 파라메터를 미리 로깅에 기록할 지 여부
		String paramPreWrite = prop.getProperty("PARAM_PRE_WRITE");
		
		String loggingType = prop.getProperty("LOGGING_TYPE");
		
		String sslEnable = prop.getProperty("ssl.enable");
		String sftpEnable = prop.getProperty("sftp.enable");
		
		//EXT >>> 
		
		String outputStreamWriterEncoding = prop.getProperty("outputStreamWriter.encoding");
		String outputStreamWriterSet = prop.getProperty("outputStreamWriter.set");
		
		String usingWriterWrapper = prop.getProperty("usingWriterWrapper");
		
		String checkLog = prop.getProperty("checkLog");
		
		String hookJdbc = prop.getProperty(HOOK_JDBC);
		String platformHook = prop.getProperty("platform.hook");
		
		String ipCheckHeader = prop.getProperty("ip.check.header");
		String ipCheckCookie = prop.getProperty("ip.check.cookie");
		
		//WRAP-READER
		String wrReader = prop.getProperty("wrap.is");
		String writeNoAction = prop.getProperty("write.noaction");
		String writeHeader = prop.getProperty("write.header.tosession");
		String writeNoValueParam = prop.getProperty("write.novalueparam");
		
		String wrReaderFilterMethod = prop.getProperty("wrap.is.filter.method");
		String wrReaderFilterUrl = prop.getProperty("wrap.is.filter.url");
		String forceWriteParam = prop.getProperty("force.write.params");
		
		String decryptCookieFunc  = prop.getProperty("decrypt.cookie.function");
		
		String contextToSession  = prop.getProperty("session.context");
		String contextToSessionItems = prop.getProperty("session.context.items");
		String writeSessionBytes = prop.getProperty("session.write.bytes");
		String writeObjectSessionAll = prop.getProperty("session.write.object.all");
		String writeObjectSessionNameSet = prop.getProperty("session.write.object.nameset");
		String writeObjectSessionName = prop.getProperty("session.write.object.name");
		
		String deleteOnTrxFail = prop.getProperty("delete.on.trx.fail");
		
		String dupFilterCheck = prop.getProperty("dup.filter.check");
		//EXT <<<
		
		if (deleteOnTrxFail != null && deleteOnTrxFail.equals("Y")) {
			this.deleteOnTrxFail = true;
		} else {
			this.deleteOnTrxFail = false;
		}
		
		if (writeObjectSessionAll != null && writeObjectSessionAll.equals("Y")) {
			this.writeObjectSessionAll = true;
		} else {
			this.writeObjectSessionAll = false;
		}
		
		
		if (writeObjectSessionName != null && writeObjectSessionName.equals("Y")) {
			this.writeObjectSessionName = true;
		} else {
			this.writeObjectSessionName = false;
		}
		
		if (writeSessionBytes != null && writeSessionBytes.equals("Y")) {
			this.writeSessionBytes = true;
		} else {
			this.writeSessionBytes = false;
		}
		
		
		// Blank or unrecognised names are dropped and the accepted ones are packed into an array
		// of the exact size. If the key is absent, this block is skipped.
		if (writeObjectSessionNameSet != null)
		{
			String[] names = writeObjectSessionNameSet.split(",");
			SessionNameObject[] sessionNameList = new SessionNameObject[names.length];
			int addCount = 0;
			for (int i = 0; i < names.length; i++)
			{
				SessionNameObject entity = SessionNameObject.set(names[i]);
				if (entity != null) {
					sessionNameList[addCount] = entity;
					addCount++;
				}
			}
			
			if (addCount > 0) {
				SessionNameObject[] sessionNameListResult = new SessionNameObject[addCount];
				System.arraycopy(sessionNameList, 0, sessionNameListResult, 0, addCount);
				this.writeObjectSessionNameSet = sessionNameListResult;
			} else {
				this.writeObjectSessionNameSet = null;
			}
		} //end of if
		
		
		String writeOr = prop.getProperty("write.or");
		String logBufferSize = prop.getProperty("log.buffer.size");
		String logUrlBufferSize = prop.getProperty("log.buffer.url.size");
		String compressTransport = prop.getProperty("transport.compress");
		String compressTransportExternal = prop.getProperty("transport.compress.external");
		
		// Scans every key for the PLATFORM-FILTER-CLASS-VERSION[ prefix, so any suffix after the
		// bracket is collected.
		Set keySet = prop.keySet();
		Iterator iterKey = keySet.iterator();
		List platformFilterClassVersionList = new ArrayList();
		while(iterKey.hasNext())
		{
			String key = (String)iterKey.next();
			if (key.startsWith("PLATFORM-FILTER-CLASS-VERSION["))
			{
				platformFilterClassVersionList.add(prop.getProperty(key));
			}
		}// end of while(iterKey.hasNext())
		
		String[] platformFilterClassVersion = new String[platformFilterClassVersionList.size()];
		platformFilterClassVersionList.toArray(platformFilterClassVersion);
		
		String noLog = prop.getProperty("NL");
		
		if (logging != null && logging.equals("Y")) {
			isLogging = true;
		} else {
			isLogging = false;
		}
		
		if (loggingURL != null && loggingURL.equals("Y")) {
			isLoggingURL = true;
		} else {
			isLoggingURL = false;
		}
		
		if (loggingURLInherit != null && loggingURLInherit.equals("Y")) {
			isLoggingURLInherit = true;
		} else {
			isLoggingURLInherit = false;
		}
		
		// A missing key raises a NullPointerException on trim, and a non-number raises
		// NumberFormatException; the catch maps both to -1. " 7 " parses to 7.
		try {
			this.loggingURLKey = Integer.parseInt(loggingURLKey.trim());
		} catch (Exception ne) {
			this.loggingURLKey = -1;
		}
		
		// Relative names are resolved under configPath. For example, "log.xml" becomes configPath
		// + separator + "log.xml", while an absolute path is kept as given.
		if (PathType.isAbsolutePathType(logConfig)) {
			this.logConfig = logConfig;
		} else {
			this.logConfig = new StringBuffer().append(configPath).append(File.separator).append(logConfig).toString();
		}
		
		if (PathType.isAbsolutePathType(execLogConfig)) {
			this.execLogConfig = execLogConfig;
		} else {
			this.execLogConfig = new StringBuffer().append(configPath).append(File.separator).append(execLogConfig).toString();
		}
		
		
		if (paramEncoding != null && paramEncoding.trim().equals("")) {
			paramEncoding = null;
		}
		
		// Pre-writing of parameters stays on unless PARAM_PRE_WRITE is exactly "N".
		if (paramPreWrite != null && paramPreWrite.equals("N")) {
			this.paramPreWrite = false;
		} else {
			this.paramPreWrite = true;
		}
		
		this.ipaddr = ipaddr;
		this.logHome = logHome;
		this.appServerNameCode = appServerNameCode;
		this.paramEncoding = paramEncoding;
		this.streamWriter = streamWriter;
		this.platformFilterClassVersion = platformFilterClassVersion;
		
		
		// Relies on this.logHome, assigned just above, so moving these blocks earlier would join
		// the temp names to an empty log home.
		if (logSqlTemp == null) {
			this.logSqlTemp = logSqlTemp;
		} else {
			logSqlTemp = logSqlTemp.trim();
			if (logSqlTemp.equals("")) {
				this.logSqlTemp = null;
			} else {
				this.logSqlTemp = new StringBuffer().append(this.logHome).append(File.separator).append(logSqlTemp).toString();
			}
		}
		
		
		if (logUrlTemp == null) {
			this.logUrlTemp = logUrlTemp;
		} else {
			logUrlTemp = logUrlTemp.trim();
			if (logUrlTemp.equals("")) {
				this.logUrlTemp = null;
			} else {
				this.logUrlTemp = new StringBuffer().append(this.logHome).append(File.separator).append(logUrlTemp).toString();
			}
		}
		
		
		if (writeSql != null && writeSql.equals("Y")) {
			this.writeSql = true;
		} else {
			this.writeSql = false;
		}
		
		if (writeStreamData != null && writeStreamData.equals("Y")) {
			this.writeStreamData = true;
		} else {
			this.writeStreamData = false;
		}
		
		// A missing key gives NumberFormatException from parseInt(null), which falls back to the
		// default. Any parsable integer, including a negative one, is stored.
		try {
			this.writeStreamDataBuffer = Integer.parseInt(writeStreamDataBuffer);
		} catch (Exception ne) {
			this.writeStreamDataBuffer = DEFAULT_STREAM_BUFFER;
		}
		
		this.logFormat = logFormat;
		
		//AUTO_RELOAD_PERIOD
		if (autoReloadPeriod != null)
		{
			try {
				int autoReloadPeriodI = Integer.parseInt(autoReloadPeriod);
				if (autoReloadPeriodI >= 0) {
					this.autoReloadPeriod = autoReloadPeriodI;
				} else {
					this.autoReloadPeriod = DEFAULT_RELOAD_TIME;
				}
			} catch (Exception ne) {
				this.autoReloadPeriod = DEFAULT_RELOAD_TIME;
			}
		}
		
		//QUERY_AFTER_RESPONSE
		if (queryAfterResponse != null && queryAfterResponse.equals("Y")) {
			this.queryAfterResponse = true;
		} else {
			this.queryAfterResponse = false;
		}
		
		//USE_WRAPPER_RESPONSE_OBJECT
		if (useWrapperResponseObject != null && useWrapperResponseObject.equals("Y")) {
			this.useWrapperResponseObject = true;
		} else {
			this.useWrapperResponseObject = false;
		}
		
		//NO_CARE_RESPONSE
		if (noCareResponse != null && noCareResponse.equals("Y")) {
			this.noCareResponse = true;
		} else {
			this.noCareResponse = false;
		}
		
		//forceLogging
		if (forceLogging != null && forceLogging.equals("N")) {
			isForceLogging = false;
		} else {
			isForceLogging = true;
		}
		
		//USER_ID_CHECK
		if (userIdCheck != null && userIdCheck.equals("Y")) {
			this.userIdCheck = true;
		} else {
			this.userIdCheck = false;
		}
		
		this.userIdCheckUrl = userIdCheckUrl;
		this.userIdCheckName = userIdCheckName;
		this.userIdCheckSessionName = userIdCheckSessionName;
		
		//NL
		if (noLog != null && noLog.equals("Y")) {
			isNoLog = true;
		} else {
			isNoLog = false;
		}
		
		//encryption
		String encryption = prop.getProperty(ENCRYPTION);
		String encryptionKey = prop.getProperty(ENCRYPTION_KEY);
		String encryptionType = prop.getProperty(ENCRYPTION_TYPE);
		
		if (encryption != null && encryption.equals("Y")) {
			isEncrypt = true;
		} else {
			isEncrypt = false;
		}
		
		if (encryptionKey == null) {
			encryptionKey = "";
		}
		
		// The key is trimmed, then passed through decrypt, which returns the text unchanged if it
		// cannot be decrypted.
		encryptionKey = encryptionKey.trim();
		encryptionKey = decrypt(encryptionKey);
		// Example: a missing encryption.key becomes "", with length 0, so encryption stays off
		// even when encryption=Y.
		if (encryptionKey.length() < 6) 
		{
			isEncrypt = false;
		}
		
		this.encryptionKey = encryptionKey;
		
		if (encryptionType != null && encryptionType.equals(ENCRYPTION_TYPE_WRITE)) {
			this.encryptionType = ENCRYPTION_TYPE_WRITE;
		} else {
			this.encryptionType = ENCRYPTION_TYPE_TRANSPORT;
		}
		
		if (sslEnable != null && sslEnable.equals("Y")) {
			this.sslEnable = true;
		} else {
			this.sslEnable = false;
		}
		
		if (sftpEnable != null && sftpEnable.equals("Y")) {
			this.sftpEnable = true;
		} else {
			this.sftpEnable = false;
		}
		
		
		// Only an exact "S" selects split logging; null, empty or any other value becomes "O".
		if (loggingType == null || loggingType.equals("")) {
			loggingType = LOGGING_TYPE_ONCE;
		} else {
			if ( !loggingType.equals(LOGGING_TYPE_SPLIT) )
			{
				loggingType = LOGGING_TYPE_ONCE;
			}
		}
		
		this.loggingType = loggingType;
		
		
		//EXT >>> 
		if (outputStreamWriterSet != null && outputStreamWriterSet.equalsIgnoreCase("Y")) 
		{
			if (outputStreamWriterEncoding != null && !outputStreamWriterEncoding.equals("")) 
			{
				try {
					// Probes the encoding by decoding one byte with it.
					// UnsupportedEncodingException means Java does not know the name, and the
					// encoding is then dropped.
					new String(new byte[] {'1'}, outputStreamWriterEncoding);
					this.outputStreamWriterEncoding = outputStreamWriterEncoding;
				} catch (UnsupportedEncodingException use) {
					this.outputStreamWriterEncoding = null;
				}
				this.outputStreamWriterSet = true;
			} else {
				this.outputStreamWriterEncoding = null;
				this.outputStreamWriterSet = false;
			}
		}
		
		
		// The blocks from here use equalsIgnoreCase, so "n" and "y" count as well, unlike the
		// earlier flags that compare case-sensitively.
		if (usingWriterWrapper != null && usingWriterWrapper.equalsIgnoreCase("N"))  {
			this.usingWriterWrapper = false;
		} else {
			this.usingWriterWrapper = true;
		}
		
		
		if (checkLog != null && checkLog.equalsIgnoreCase("Y"))  {
			this.checkLog = true;
		} else {
			this.checkLog = false;
		}
		
		if (hookJdbc != null && hookJdbc.equalsIgnoreCase("N"))  {
			this.hookJdbc = false;
		} else {
			this.hookJdbc = true;
		}
		
		// Platform hooking is on after loading unless platform.hook is "N", whatever the field's
		// initial false.
		if (platformHook != null && platformHook.equalsIgnoreCase("N"))  {
			this.platformHook = false;
		} else {
			this.platformHook = true;
		}
		
		
		this.ipCheckCookie = ipCheckCookie;
		this.ipCheckHeader = ipCheckHeader;
		
		//WRAP-READER
		if (wrReader != null && wrReader.equalsIgnoreCase("Y")) {
			this.wrReader = true;
		} else {
			this.wrReader = false;
		}
		
		
		if (wrReaderFilterMethod != null) 
		{
			if (wrReaderFilterMethod.equals(WR_READER_METHOD_ALLOW) || wrReaderFilterMethod.equals(WR_READER_METHOD_DENY)) {
				this.wrReaderFilterMethod = wrReaderFilterMethod;
			} else {
				this.wrReaderFilterMethod = null;
			}
		} else {
			this.wrReaderFilterMethod = null;
		}
		
		// A valid method without a non-blank URL list is cancelled, so isWrReaderApplingTarget
		// sees no filter.
		if (this.wrReaderFilterMethod != null) 
		{
			if ( wrReaderFilterUrl == null ) 
			{
				this.wrReaderFilterMethod = null;
				this.wrReaderFilterUrl = null;
			} 
			else 
			{
				wrReaderFilterUrl = wrReaderFilterUrl.trim();
				if (wrReaderFilterUrl.equals("")) 
				{
					this.wrReaderFilterMethod = null;
					this.wrReaderFilterUrl = null;
				}
				else 
				{
					// Example: " /a , /b " is trimmed to "/a , /b", split on commas, and each part
					// trimmed to give {"/a","/b"}. An empty part still gets a WrReaderUrlObject.
					String[] urls = wrReaderFilterUrl.split(",");
					WrReaderUrlObject[] urlObjects = new WrReaderUrlObject[urls.length];
					
					for (int i = 0; i < urls.length; i++) {
						urls[i] = urls[i].trim();
						urlObjects[i] = new WrReaderUrlObject(urls[i]);
					}
					
					this.wrReaderFilterUrl = urls;
					this.wrReaderFilterUrlString = wrReaderFilterUrl;
					this.wrReaderFilterUrlObject = urlObjects;
				}
			}
		} //end of if
		
		//WRITE-NOACTION
		if (writeNoAction != null && writeNoAction.equalsIgnoreCase("N")) {
			this.writeNoAction = false;
		} else {
			this.writeNoAction = true;
		}
		
		if (writeNoValueParam != null && writeNoValueParam.equalsIgnoreCase("N")) {
			this.writeNoValueParam = false;
		} else {
			this.writeNoValueParam = true;
		}
		
		if (contextToSession != null && contextToSession.equalsIgnoreCase("Y")) {
			this.contextToSession = true;
		} else {
			this.contextToSession = false;
		}
		
		// Example: "a, ,b" gives {a,b}, while " , " yields no names and becomes null.
		if (contextToSessionItems != null) 
		{
			contextToSessionItems = contextToSessionItems.trim();
			if (contextToSessionItems.equals("")) {
				this.contextToSessionItems = null;
			} else {
				String[] items = contextToSessionItems.split(",");
				Set itemSet = new HashSet();
				for (int i = 0; i < items.length; i++) {
					items[i] = items[i].trim();
					if (items[i].equals("")) {
						continue;
					}
					itemSet.add(items[i]);
				}
				if (itemSet.size() == 0) {
					this.contextToSessionItems = null;
				} else {
					this.contextToSessionItems = itemSet;
				}
			}
		} else {
			this.contextToSessionItems = null;
		}
		
		
		if (writeOr != null && writeOr.equals("Y")) {
			this.writeOr = true;
		} else {
			this.writeOr = false;
		}
		
		String maxLogFileSize_s = prop.getProperty("log.file.size.max");
		// Reset to -1 first, so a missing, blank, zero, negative or unparsable value leaves the
		// size limit off.
		this.maxLogFileSize = -1;
		if (maxLogFileSize_s != null) {
			maxLogFileSize_s = maxLogFileSize_s.trim();
			if (!maxLogFileSize_s.equals("")) 
			{
				try 
				{
					long size = Long.parseLong(maxLogFileSize_s);
					if (size > 0) {
						this.maxLogFileSize =  size * 1024l * 1024l;
					} 
				} catch (Exception e) {
					
				}
			}
		}
		
		
		// Loads the named class by reflection and creates it through its no-argument constructor.
		// Any failure prints the stack trace and leaves no cookie decryptor.
		if (decryptCookieFunc != null && !decryptCookieFunc.equals("")) 
		{
			try {
				Class decryptCookieFuncClass = Class.forName(decryptCookieFunc);
				DecryptCookieFunctionInerface decryptCookieFunctionInterface = (DecryptCookieFunctionInerface)decryptCookieFuncClass.newInstance();
				if (decryptCookieFunctionInterface.init()) {
					this.decryptCookieFunctionInterface = decryptCookieFunctionInterface;
				} else {
					this.decryptCookieFunctionInterface = null;
				}
			} catch (Exception e) {
				this.decryptCookieFunctionInterface = null;
				e.printStackTrace();
			}
		}
		//EXT <<<
		
		
		//dup.filter.check
		if (dupFilterCheck != null && dupFilterCheck.equals("N")) {
			this.dupFilterCheck = false;
		} else {
			this.dupFilterCheck = true;
		}
		
		
		// Empty entries keep their slot: the name array stores "" and the object array stores
		// null, so both arrays stay aligned.
		if (forceWriteParam != null)
		{
			forceWriteParam = forceWriteParam.trim();
			if (forceWriteParam.equals("")) 
			{
				this.forceWriteParamObjects = null;
				this.forceWriteParams = null;
				this.forceWriteParamString = null;
			}
			else 
			{
				String[] params = forceWriteParam.split(",");
				ForceWritingParamObject[] paramObjects = new ForceWritingParamObject[params.length];
				for (int i = 0; i < params.length; i++) {
					params[i] = params[i].trim();
					if (params[i].equals("")) {
						paramObjects[i] = null;
					} else {
						paramObjects[i] = new ForceWritingParamObject(params[i]);
					}
				}
				
				this.forceWriteParamObjects = paramObjects;
				this.forceWriteParams = params;
				this.forceWriteParamString = forceWriteParam;
			}
		} 
		else 
		{
			this.forceWriteParamObjects = null;
			this.forceWriteParams = null;
			this.forceWriteParamString = null;
		}
		
		
		// Both sub-configurations read the same Properties. pauseLogging needs this.logHome, so
		// this step must follow the logHome assignment.
		this.transportConfig = TransportConfigObject.set(prop);
		this.controlConfig = ControlConfigObject.set(prop);
		this.isLoggingPause = controlConfig.pauseLogging(this.logHome, transportErrorContinuousCount);
		
		LoggerUtil.writeLog("WDefaultConfig.init", "initialized.");
		LoggerUtil.writeLog("WDefaultConfig.init", "------------------------------------------------");
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("configHome = ").append(configPath).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("logging = ").append(this.isLogging).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("loggingURL = ").append(this.isLoggingURL).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("loggingURLKey = ").append(this.loggingURLKey).toString());
		
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("logConfig = ").append(this.logConfig).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("execLogConfig = ").append(this.execLogConfig).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("ipaddr = ").append(this.ipaddr).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("logHome = ").append(this.logHome).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("appServerNameCode = ").append(this.appServerNameCode).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("paramEncoding = ").append(this.paramEncoding).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("streamWriter = ").append(this.streamWriter).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("platformFilterClassVersion = ").append(this.platformFilterClassVersion).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("readStream = ").append(this.writeStreamData).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("reloadPeriod = ").append(this.autoReloadPeriod).append("s").toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("queryAfterResponse = ").append(this.queryAfterResponse).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("useWrapperResponseObject = ").append(this.useWrapperResponseObject).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("noCareResponse = ").append(this.noCareResponse).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("userIdCheck = ").append(this.userIdCheck).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("userIdCheckUrl = ").append(this.userIdCheckUrl).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("userIdCheckName = ").append(this.userIdCheckName).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("userIdCheckSessionName = ").append(this.userIdCheckSessionName).toString());
		
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("isEncrypt = ").append(this.isEncrypt).toString());
		// The key is logged only as "****" or an empty string, never its value.
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("encryptionKey = ").append(this.encryptionKey.length() > 0 ? "****" : "").toString());
		
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("outputStreamWriterSet = ").append(this.outputStreamWriterSet).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("outputStreamWriterEncoding = ").append(this.outputStreamWriterEncoding).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("usingWriterWrapper = ").append(this.usingWriterWrapper).toString());
		
		
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("maxLogFileSize = ").append(this.maxLogFileSize).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("dupFilterCheck = ").append(this.dupFilterCheck).toString());
		
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("wrap.is = ").append(this.wrReader).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("wrap.is.filter.method = ").append(this.wrReaderFilterMethod).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("wrap.is.filter.url = ").append(this.wrReaderFilterUrlString).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("force.write.params = ").append(this.forceWriteParamString).toString());
		LoggerUtil.writeLog("WDefaultConfig.init", new StringBuffer().append("Completed To load Config[WEB] : ").append(configPath).append(", LOGGING=").append(logging).toString());
		
		
		// Sub-configurations print their own settings after the main summary.
		this.transportConfig.printInfo(0);
		this.controlConfig.printInfo();
		
		// The debug model reads its own keys from the same Properties.
		debugModel.set(prop);
		
		/*디버깅 모델*/
		String checkSizeS = prop.getProperty("check.size");
		// check.size and check.count change their fields only when the key is present; a present
		// but invalid value gives -1.
		if (checkSizeS != null ) {
			int checkSize = -1;
			try { checkSize = Integer.parseInt(checkSizeS); } catch (Exception e) { checkSize = -1; }
			this.checkSize = checkSize; 
		}
		
		if (writeHeader != null && writeHeader.equals("Y")) {
			this.writeHeader = true;
		} else {
			this.writeHeader = false;
		}
		
		
		String checkCountS = prop.getProperty("check.count");
		if (checkCountS != null ) {
			int checkCount = -1;
			try { checkCount = Integer.parseInt(checkCountS); } catch (Exception e) { checkCount = -1; }
			this.checkCount = checkCount;
		}
		
		
		String checkSplitSizeS = prop.getProperty("check.split.size");
		if (checkSplitSizeS != null ) {
			int checkSplitSize = -1;
			try { checkSplitSize = Integer.parseInt(checkSplitSizeS); } catch (Exception e) { checkSplitSize = -1; }
			this.checkSplitSize = checkSplitSize;
		}
		
		// The log buffer sizes change only when their keys are present; 0 is accepted, while
		// negative or unparsable values become DEFAULT_STREAM_BUFFER.
		if (logBufferSize != null) 
		{
			try {
				int logBufferSizeI = Integer.parseInt(logBufferSize);
				if (logBufferSizeI >= 0) {
					this.logBufferSize = logBufferSizeI;
				} else {
					this.logBufferSize = DEFAULT_STREAM_BUFFER;
				}
			} catch (Exception ne) {
				this.logBufferSize = DEFAULT_STREAM_BUFFER;
			}
		}
		
		if (logUrlBufferSize != null) 
		{
			try {
				int logUrlBufferSizeI = Integer.parseInt(logUrlBufferSize);
				if (logUrlBufferSizeI >= 0) {
					this.logUrlBufferSize = logUrlBufferSizeI;
				} else {
					this.logUrlBufferSize = DEFAULT_STREAM_BUFFER;
				}
			} catch (Exception ne) {
				this.logUrlBufferSize = DEFAULT_STREAM_BUFFER;
			}
		}
		
		if (compressTransport != null && compressTransport.equals("Y")) {
			this.compressTransport = true;
		} else {
			this.compressTransport = false;
		}
		
		// The external compression path is checked against the file system once, at load time.
		if (compressTransportExternal != null) 
		{
			File f = new File(compressTransportExternal);
			if (f.exists()) {
				this.compressExternal = compressTransportExternal; 
			} else {
				this.compressExternal = null;
			}
		} else {
			this.compressExternal = null;
		}
		
		System.out.println(new StringBuffer().append("compressTransport = ").append(this.compressTransport).toString());
		System.out.println(new StringBuffer().append("compressTransportExternal = ").append(this.compressExternal).toString());
		System.out.println(new StringBuffer().append("logBufferSize = ").append(this.logBufferSize).toString());
		System.out.println(new StringBuffer().append("logUrlBufferSize = ").append(this.logUrlBufferSize).toString());
		
		
		String filterResponse = prop.getProperty("filter.response");
		// Response filtering stays on unless filter.response is exactly "N".
		if (filterResponse != null && filterResponse.equals("N")) {
			this.filterResponse = false;
		} else {
			this.filterResponse = true;
		}
		
		System.out.println(new StringBuffer().append("filterResponse = ").append(this.filterResponse).toString());
		
		String useForwardedUri =  prop.getProperty("use.forwarded.uri");
		if (useForwardedUri != null && useForwardedUri.equals("Y")) {
			this.useForwardedUri = true;
		} else {
			this.useForwardedUri = false;
		}
		
		System.out.println(new StringBuffer().append("useForwardedUri = ").append(this.useForwardedUri).toString());
		
		//exceptParams
		String exceptParams = prop.getProperty("except.params");
		// Entries are added without trimming, so "a, b" stores "a" and " b", and only fully empty
		// entries such as in "a,,b" are skipped.
		if (exceptParams != null) 
		{
			String[] params = exceptParams.split(",");
			for(int i = 0; i < params.length; i++) 
			{
				if (!params[i].equals("") ) {
					exceptParamNames.add(params[i]);
				}
			}
		}
		
		System.out.println("Except Url =>>> ");
		Iterator keyIter = exceptParamNames.iterator();
		while(keyIter.hasNext()) {
			System.out.println(new StringBuffer().append("   --> ").append(keyIter.next()).toString());
		}
		
		// Assigned last, so getProp returns a value only from an instance whose constructor
		// finished.
		this.prop = prop;
	}
	
	
	/**
	 * Returns null for null input. The input comes back unchanged when no key file was found, the
	 * key cannot be read, or decryption yields null; otherwise the decrypted text is returned. The
	 * key file is read again on every call.
	 */
	public String decrypt(String inStr) 
	{
		if (inStr == null) {
			return null;
		}
		if (this.configEncKeyFile == null) {
			return inStr;
		}
		
		SecretKey secretKey = Ecx.readKey(this.configEncKeyFile, "<SERIALIZED_KEY_SPEC_PLACEHOLDER>");
		if (secretKey == null) {
			return inStr;
		}
		String decrypted = Ecx.dsd(inStr, secretKey);
		if (decrypted == null) {
			return inStr;
		}
		return decrypted;
	}
	
	/**
	 * Standalone check of the same decoding probe used for outputStreamWriter.encoding, with the
	 * charset name "UTF8".
	 */
	public static void main(String[] args) throws Exception
	{
		String outputStreamWriterEncoding = "UTF8";
		try {
			System.out.println(new String(new byte[] {'1'}, outputStreamWriterEncoding));
		} catch (UnsupportedEncodingException use) {
			use.printStackTrace();
		}
		
	}
}
