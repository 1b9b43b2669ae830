package kr.co.quavevex.wt.wal.logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import kr.co.quavevex.core.util.env.ThreadEnv;
import kr.co.quavevex.wt.common.ContextEnv;
import kr.co.quavevex.wt.common.SessionModel;
import kr.co.quavevex.wt.common.schedular.ConfigLoaderSchedular;
import kr.co.quavevex.wt.common.schedular.TransportSchedular;
import kr.co.quavevex.wt.ext.kr.cipher.aria.AriaCipher;
import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.logger.model.DefaultConfig;
import kr.co.quavevex.wt.wal.logger.model.LogFormatter;
import kr.co.quavevex.wt.wal.logger.model.LogModel;
import kr.co.quavevex.wt.wal.logger.model.WalDebugModel;
import kr.co.quavevex.wt.wal.logger.model.function.DecryptCookieFunctionInerface;
import kr.co.quavevex.wt.wal.servlet.LogMapper;
import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;
import kr.co.quavevex.wt.wal.util.NameValueObject;
import kr.co.quavevex.wt.wal.util.WTCookie;

public class LogManager {

	private final byte[] LINEBREAK = "\r\n".getBytes();
	private final byte[] COMMENT = "#".getBytes();

	private LogEnvBundle logEnvBundle;
	private WeedsWalLogTransporter logTransporter;

	public LogEnvBundle getLogEnvBundle() {
		return logEnvBundle;
	}

	public void setTransportErrorContinuousCount(
			int transportErrorContinuousCount) {
		if (logEnvBundle == null)
			return;
		logEnvBundle.setTransportErrorContinuousCount(transportErrorContinuousCount);
	}

	public boolean addLog(CheckedLogModel requestLogEntity, CheckedLogModel responseLogEntity, String logPath) {
		try {
			if (logEnvBundle != null) {
				DefaultConfig dc = logEnvBundle.getDefaultConfig();
				if (dc != null) {
					if (dc.isNoLog()) {
						return false;
					}
				}
			}
			if (requestLogEntity == null)
				return false;

			boolean result = addCompleteLog(requestLogEntity, responseLogEntity);

			writeLog(requestLogEntity, responseLogEntity.isStream(), logPath);
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	SimpleDateFormat session_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private static final String LOG_STATE_LOGIN = "L";
	private static final String LOG_STATE_ACCESS = "A";

	private boolean addCompleteLog(CheckedLogModel requestLog, LogModel responseLog) throws Exception {
		// SimpleDateFormat is not thread-safe: each call formats with its own copy.
		SimpleDateFormat session_sdf = (SimpleDateFormat) this.session_sdf.clone();
		boolean result = false;
		requestLog.setEndTime(responseLog.getEndTime());
		requestLog.setCookieObjects2(responseLog.getCookieObjects2());
		requestLog.setListSessionObjects2(responseLog.getListSessionObjects2());
		requestLog.setSessionId2(responseLog.getSessionId2());
		requestLog.setLogId(responseLog.getLogId());
		requestLog.setThreadId(responseLog.getThreadId());
		requestLog.setAppSvrNameCode(logEnvBundle.getDefaultConfig().getAppServerNameCode());
		requestLog.setResponseCode(responseLog.getResponseCode());

		if (logEnvBundle != null) {
			DefaultConfig defaultConfig = logEnvBundle.getDefaultConfig();
			if (defaultConfig != null) {
				DecryptCookieFunctionInerface decryptCookieFunctionInterface = defaultConfig.getDecryptCookieFunctionInterface();
				if (decryptCookieFunctionInterface != null) {
					WTCookie[] cookies = requestLog.getCookieObjects1();
					String cookieValue = null;
					if (cookies != null) {
						for (int i = 0; i < cookies.length; i++) {
							cookieValue = decryptCookieFunctionInterface.decrypt(cookies[i].getValue());
							if (cookieValue != null) {
								cookies[i].setValue(cookieValue);
							}
						}
					}
					cookies = requestLog.getCookieObjects2();
					if (cookies != null) {
						for (int i = 0; i < cookies.length; i++) {
							cookieValue = decryptCookieFunctionInterface.decrypt(cookies[i].getValue());
							if (cookieValue != null) {
								cookies[i].setValue(cookieValue);
							}
						}
					}
				}
				Map decryptedCookieMap = requestLog.getDecryptedCookieMap();
				if (decryptedCookieMap.size() > 0) {
					WTCookie[] cookies = requestLog.getCookieObjects1();
					String cookieValue = null;
					if (cookies != null) {
						for (int i = 0; i < cookies.length; i++) {
							cookieValue = (String) decryptedCookieMap.get(cookies[i].getValue());
							if (cookieValue != null) {
								cookies[i].setValue(cookieValue);
							}
						}
					}
					cookies = requestLog.getCookieObjects2();
					if (cookies != null) {
						for (int i = 0; i < cookies.length; i++) {
							cookieValue = (String) decryptedCookieMap.get(cookies[i].getValue());
							if (cookieValue != null) {
								cookies[i].setValue(cookieValue);
							}
						}
					}
				}

				if (defaultConfig.isUserIdCheck()) {
					String userIdCheckUrl = defaultConfig.getUserIdCheckUrl();
					String userIdCheckName = defaultConfig.getUserIdCheckName();
					String userIdCheckSessionName = defaultConfig.getUserIdCheckSessionName();
					if (userIdCheckSessionName == null || userIdCheckSessionName.equals("")) {
						String userId = getUserIdCheckUrl(requestLog, userIdCheckUrl, userIdCheckName);
						SessionModel sm = null;
						if (userId != null && !userId.equals("")) {
							String loginId = new StringBuffer().append(requestLog.getSessionId2()).append("_")
									.append(session_sdf.format(requestLog.getStartTime())).toString();
							sm = new SessionModel();
							sm.setSessionId(requestLog.getSessionId2());
							sm.setLoginId(loginId);
							sm.setUserId(userId);
							SessionModel.putSession(requestLog.getSessionId2(), sm);
							requestLog.setCode(new StringBuffer().append("U").append("L").toString());
							result = true;
						} else {
							sm = SessionModel.getSession(requestLog.getSessionId1());
							if (sm != null) {
								requestLog.setCode(new StringBuffer().append("U").append("A").toString());
							}
						}
						if (sm != null) {
							requestLog.setAdditionalData1(sm.getUserId());
							requestLog.setAdditionalData2(sm.getSessionId());
							requestLog.setAdditionalData3(sm.getLoginId());
						}
					} else {
						String stateUserId = getUserIdCheckSession(requestLog, userIdCheckSessionName);
						SessionModel sm = null;
						if (stateUserId != null) {
							String logState = stateUserId.substring(0, 1);
							String userId = stateUserId.substring(1);
							if (logState.equals(LOG_STATE_LOGIN)) {
								String loginId = new StringBuffer().append(requestLog.getSessionId2()).append("_")
										.append(session_sdf.format(requestLog.getStartTime())).toString();
								sm = new SessionModel();
								sm.setSessionId(requestLog.getSessionId2());
								sm.setLoginId(loginId);
								sm.setUserId(userId);
								SessionModel.putSession(requestLog.getSessionId2(), sm);
								requestLog.setCode(new StringBuffer().append("S").append("L").toString());
							} else {
								sm = SessionModel.getSession(requestLog.getSessionId1());
								requestLog.setCode(new StringBuffer().append("S").append(LOG_STATE_ACCESS).toString());
								if (sm == null) {
									sm = new SessionModel();
									String loginId = "0";
									sm.setSessionId(requestLog.getSessionId1());
									sm.setLoginId(loginId);
									sm.setUserId(userId);
								}
							}
							requestLog.setAdditionalData1(userId);
							requestLog.setAdditionalData2(sm.getSessionId());
							requestLog.setAdditionalData3(sm.getLoginId());
						}
					}
				}
			}
		}

		return result;
	}

	private String getUserIdCheckSession(LogModel requestLog, String userIdCheckSessionName) {
		int isLoginState = 0;// 0:normal,1:login
		List sessions = requestLog.getListSessionObjects1();
		if (sessions == null || sessions.size() == 0) {
			sessions = requestLog.getListSessionObjects2();
			isLoginState = 1;
		}
		if (sessions == null || sessions.size() == 0) {
			return null;
		}
		String userId = null;
		NameValueObject nvo = null;

		int sessionSize = sessions.size();
		for (int p = 0; p < sessionSize; p++) {
			nvo = (NameValueObject) sessions.get(p);
			if (nvo.getName().equals(userIdCheckSessionName)) {
				userId = nvo.getValue();
				break;
			}
		}

		if (userId == null || userId.equals("")) {
			if (isLoginState == 1) {
				return null;
			} else {
				sessions = requestLog.getListSessionObjects2();
				sessionSize = sessions == null ? 0 : sessions.size();
				for (int p = 0; p < sessionSize; p++) {
					nvo = (NameValueObject) sessions.get(p);
					if (nvo.getName().equals(userIdCheckSessionName)) {
						userId = nvo.getValue();
						if (userId == null || userId.equals("")) {
							return null;
						} else {
							return new StringBuffer().append(LOG_STATE_LOGIN).append(userId).toString();
						}
					}
				}
				return null;
			}
		} else {
			if (isLoginState == 1) {
				return new StringBuffer().append(LOG_STATE_LOGIN).append(userId).toString();
			} else {
				return new StringBuffer().append(LOG_STATE_ACCESS).append(userId).toString();
			}
		}
	}

	private String getUserIdCheckUrl(LogModel requestLog, String userIdCheckUrl, String userIdCheckName) {
		List parameters = requestLog.getListParameters();
		String url = requestLog.getUrl();
		String checkUrl;
		String checkParams;
		int idx = userIdCheckUrl.indexOf("?");
		if (idx > 0) {
			checkUrl = userIdCheckUrl.substring(0, idx);
			checkParams = userIdCheckUrl.substring(idx + 1);
		} else {
			checkUrl = userIdCheckUrl;
			checkParams = "";
		}
		if (!(url.equals(checkUrl))) {
			return null;
		}
		if (parameters == null || parameters.size() == 0) {
			return null;
		}

		String[] checkParamL = checkParams.equals("") ? new String[0] : checkParams.split("&");
		int checkParamCount = 0;
		int paramSize = parameters.size();
		NameValueObject nvo = null;
		for (int i = 0; i < checkParamL.length; i++) {
			for (int p = 0; p < paramSize; p++) {
				nvo = (NameValueObject) parameters.get(p);
				String param = new StringBuffer().append(nvo.getName())
						.append("=")
						.append(nvo.getValue())
						.toString();
				if (param.equals(checkParamL[i])) {
					checkParamCount++;
				}
			}
		}
		if (checkParamCount != checkParamL.length) {
			return null;
		}
		for (int p = 0; p < paramSize; p++) {
			nvo = (NameValueObject) parameters.get(p);
			if (nvo.getName().equals(userIdCheckName) && (nvo.getValue() != null && !nvo.getValue().equals(""))) {
				return nvo.getValue();
			}
		}
		return null;
	}

	public void writeLog(LogModel logEntity, boolean isStream, String logPath) throws Exception {
		if (logEntity == null)
			return;
		LogEnvBundle logEnvBundle = this.logEnvBundle;
		if (logEnvBundle == null) {
			return;
		}
		if (logEnvBundle.getLogger() == null) {
			return;
		}
		logEntity.setServerIp(logEnvBundle.getDefaultConfig().getIpaddr());
		if (logEnvBundle.getDefaultConfig().getDebugModel().isNolog()) {
			logEntity = null;
			return;
		}

		LogMapper.writeExecLog(logEnvBundle, new StringBuffer().append("[").append(ThreadEnv.getDefaultId())
				.append("][logId:").append(logEntity.getLogId()).append("] LogManager.writeLog, ")
				.append(logEntity.getUrl()).append(", contextObject : ").append(ContextEnv.getContext()).toString());

		OutputStream out = null;
		try {
			if (logEnvBundle.getDefaultConfig().getLoggingType().equals("S")) {
				out = logEnvBundle.getLogger().getLogStreamByFileName(logPath);
				out.write("<U>".getBytes());
				writeLogEntity(out, logEntity, logEnvBundle.getDefaultConfig().getDebugModel());
				out.write("\n".getBytes());
			} else if (logEnvBundle.getDefaultConfig().isEncrypt()
					&& logEnvBundle.getDefaultConfig().getEncryptionType().equals("W")) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream(logEnvBundle.getDefaultConfig().getLogBufferSize());
				bout.write("<U>".getBytes());
				writeLogEntity(bout, logEntity, logEnvBundle.getDefaultConfig().getDebugModel());
				bout.write("\n".getBytes());
				bout.close();
				byte[] logBytes = bout.toByteArray();
				byte[] encryptedMessage = encryptLog(logBytes, logEnvBundle.getDefaultConfig().getEncryptionKey());
				if (encryptedMessage != null)
					logBytes = encryptedMessage;
				out = logEnvBundle.getLogger().getLogStreamByFileName(logPath);
				out.write(logBytes);
				out.write("\n".getBytes());
			} else {
				ByteArrayOutputStream bout = new ByteArrayOutputStream(logEnvBundle.getDefaultConfig().getLogBufferSize());
				writeLogEntity(bout, logEntity, logEnvBundle.getDefaultConfig().getDebugModel());
				bout.close();
				byte[] logBytes = bout.toByteArray();
				out = logEnvBundle.getLogger().getLogStreamByFileName(logPath);
				out.write("<U>".getBytes());
				out.write(logBytes);
				out.write("\n".getBytes());
			}
			
			out.flush();
			
			LogMapper.writeExecLog(logEnvBundle, new StringBuffer().append("[").append(ThreadEnv.getDefaultId())
					.append("][logId:").append(logEntity.getLogId()).append("] LogManager.writeLog OK, ")
					.append(logEntity.getUrl()).append(", contextObject : ").append(ContextEnv.getContext()).toString());
		} catch (Exception e) {
			LogMapper.writeExecLog(logEnvBundle, new StringBuffer().append("[").append(ThreadEnv.getDefaultId())
					.append("][logId:").append(logEntity.getLogId()).append("] LogManager.writeLog ERROR, ")
					.append(e.getMessage()).append(", ").append(logEntity.getUrl()).append(", contextObject : ")
					.append(ContextEnv.getContext()).toString());
			
			LoggerUtil.writeException(new StringBuffer().append("[").append(ThreadEnv.getDefaultId()).append("][logId:")
					.append(logEntity.getLogId()).append("] LogManager.writeLog ERROR, ").append(e.getMessage())
					.append(", ").append(logEntity.getUrl()).append(", contextObject : ").append(ContextEnv.getContext())
					.toString(), e, this.getClass().getClassLoader());
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			out = null;
		}
		backupLogFile(logPath);
		logEntity = null;
	}

	private void backupLogFile(String logPath) {
		File f = new File(logPath);
		long fileSize = f.length();
		long maxLogFileSize = logEnvBundle.getDefaultConfig().getMaxLogFileSize();
		if (maxLogFileSize <= 0) {
			return;
		}
		if (fileSize >= maxLogFileSize) {
			logEnvBundle.getLogger().backupFile(f);
		}
	}

	private static byte[] encryptLog(byte[] logMessage, String encryptionKey) {
		byte[] key = checkKey(encryptionKey.getBytes());
		try {
			String data = AriaCipher.encrypt(logMessage, key);
			return data.getBytes();
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] checkKey(byte[] encryptKey) {
		byte[] result = new byte[32];
		int length = encryptKey.length;
		if (length > 32)
			length = 32;
		int i;
		for (i = 0; i < length; i++)
			result[i] = encryptKey[i];
		for (; i < result.length; i++)
			result[i] = 0;
		return result;
	}

	SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	private void writeLogEntity(OutputStream out, LogModel logEntity, WalDebugModel dm) {
		try {
			// fields are separated by the BEL control character
			byte[] FIELD_DELIM_B = new byte[1];

			FIELD_DELIM_B[0] = (byte) '\u0007';

			LogFormatter.writeUnit(out, logEntity, "logId", logDateFormat, dm);
			out.write(FIELD_DELIM_B);

			LogFormatter.writeUnit(out, logEntity, "threadId", logDateFormat, dm);
			out.write(FIELD_DELIM_B);

			LogFormatter.writeUnit(out, logEntity, "startTime", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "endTime", logDateFormat, dm);
			out.write(FIELD_DELIM_B);

			LogFormatter.writeUnit(out, logEntity, "serverIp", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "serverPort", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "contextPath", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "appSvrNameCode", logDateFormat, dm);
			out.write(FIELD_DELIM_B);

			LogFormatter.writeUnit(out, logEntity, "clientIp", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "url", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "method", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "parameters", logDateFormat, dm);
			out.write(FIELD_DELIM_B);

			LogFormatter.writeUnit(out, logEntity, "sessionId1", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "sessionId2", logDateFormat, dm);
			out.write(FIELD_DELIM_B);

			LogFormatter.writeUnit(out, logEntity, "sessions1", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "sessions2", logDateFormat, dm);
			out.write(FIELD_DELIM_B);

			LogFormatter.writeUnit(out, logEntity, "cookies1", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "cookies2", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "code", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "additionalData", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "additionalData1", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "additionalData2", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "additionalData3", logDateFormat, dm);
			out.write(FIELD_DELIM_B);
			LogFormatter.writeUnit(out, logEntity, "additionalData4", logDateFormat, dm);
			out.write(FIELD_DELIM_B); 
			LogFormatter.writeUnit(out, logEntity, "responseCode", logDateFormat, dm);
			
		} catch (Exception e) {
			e.printStackTrace();
			String line = new StringBuffer().append(e.getClass().getName()).append(" : ").append(e.getMessage())
					.toString();
			LogMapper.writeExecLog(logEnvBundle, line);
			StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0; i < ste.length; i++) {
				line = new StringBuffer().append("     ").append(ste[i]).toString();
				LogMapper.writeExecLog(logEnvBundle, line);
			}
			Throwable cause = e.getCause();
			if (cause != null) {
				line = new StringBuffer().append("     -------> Cause : ").append(cause.getClass().getName())
						.append(" : ").append(cause.getMessage()).toString();
				LogMapper.writeExecLog(logEnvBundle, line);
				ste = cause.getStackTrace();
				for (int i = 0; i < ste.length; i++) {
					line = new StringBuffer().append("    ").append(ste[i]).toString();
					LogMapper.writeExecLog(logEnvBundle, line);
				}
			}
		}
	}

	public LogManager() {
		logEnvBundle = null;
	}

	public void init(String configPath) throws Exception {
		if (configPath == null)
			return;
		File f = new File(configPath);
		if (!f.exists()) {
			f.mkdirs();
		} else if (!f.isDirectory()) {
			return;
		}
		LogEnvBundle logEnvBundle = new LogEnvBundle(configPath);
		this.logEnvBundle = logEnvBundle;
		this.logEnvBundle = ((LogEnvBundle) ConfigLoaderSchedular.appendSchedularStatic(logEnvBundle));
		WeedsWalLogTransporter logTransporter = new WeedsWalLogTransporter();
		logTransporter.init(this);
		this.logTransporter = logTransporter;
		this.logTransporter = ((WeedsWalLogTransporter) TransportSchedular.appendSchedularStatic(logTransporter));
		System.out.println("Initialized LogManager");
	}

	public static String getThreadId(Thread thread) {
		return new StringBuffer().append(thread.hashCode()).append("-").append(thread.getName()).toString();
	}

	public static String getCurrentThreadId() {
		return getThreadId(Thread.currentThread());
	}

	public void destroyLog(CheckedLogModel requestLogEntity) {
	}
}
