package kr.co.quavevex.wt.wal.logger.model;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.quavevex.wt.wal.util.NameValueObject;
import kr.co.quavevex.wt.wal.util.WTCookie;

/**
 * One segment of a LOG-FORMAT: either literal bytes written as they are, or a field of
 * LogModel.LOGFORMAT_STRINGS, maybe with a [name] option, written as UTF-8 text.
 */
public class LogFormatter {

	private static final String DATE_FORMAT = "yyyyMMddHHmmssSSS";
	private static final String CHARSET = "UTF-8";

	private byte[] literal = null;
	private String field = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

	public LogFormatter(byte[] literal) {
		if (literal == null) throw new IllegalArgumentException("literal is null");
		this.literal = literal;
	}

	/**
	 * @param field a name of LogModel.LOGFORMAT_STRINGS, maybe followed by [option]
	 */
	public LogFormatter(String field) {
		if (fieldIndex(field) == -1) throw new IllegalArgumentException("unknown log field : " + field);
		this.field = field;
	}

	public void write(OutputStream out, LogModel logModel, WalDebugModel dm) throws Exception {
		if (literal != null) {
			out.write(literal);
			return;
		}
		writeUnit(out, logModel, field, dateFormat, dm);
	}

	/**
	 * Writes one field of the model as UTF-8. Dates go through sdf (nothing when null), numbers as
	 * digits. parameters, sessions1/2 and cookies1/2 are name=value pairs joined by '&'; with an
	 * option, as in parameters[id], only the value of that entry is written. CR, LF and BEL become
	 * a space so a record stays on one line. An unknown field writes nothing.
	 */
	public static void writeUnit(OutputStream out, LogModel logModel, String field, SimpleDateFormat sdf, WalDebugModel dm) throws Exception {
		if (logModel == null || field == null) return;
		String name = field;
		String option = null;
		int idx = field.indexOf('[');
		if (idx != -1 && field.endsWith("]")) {
			name = field.substring(0, idx);
			option = field.substring(idx + 1, field.length() - 1);
		}
		if (sdf == null) sdf = new SimpleDateFormat(DATE_FORMAT);

		String value = null;
		if (name.equals("logId")) value = logModel.getLogId();
		else if (name.equals("threadId")) value = logModel.getThreadId();
		else if (name.equals("startTime")) value = formatDate(logModel.getStartTime(), sdf);
		else if (name.equals("endTime")) value = formatDate(logModel.getEndTime(), sdf);
		else if (name.equals("serverIp")) value = logModel.getServerIp();
		else if (name.equals("serverPort")) value = String.valueOf(logModel.getServerPort());
		else if (name.equals("contextPath")) value = logModel.getContextPath();
		else if (name.equals("appSvrNameCode")) value = logModel.getAppSvrNameCode();
		else if (name.equals("clientIp")) value = logModel.getClientIp();
		else if (name.equals("url")) value = logModel.getUrl();
		else if (name.equals("method")) value = logModel.getMethod();
		else if (name.equals("parameters")) value = getParameters(logModel, option, dm);
		else if (name.equals("sessionId1")) value = logModel.getSessionId1();
		else if (name.equals("sessionId2")) value = logModel.getSessionId2();
		else if (name.equals("sessions1")) value = getList(logModel.getListSessionObjects1(), option);
		else if (name.equals("sessions2")) value = getList(logModel.getListSessionObjects2(), option);
		else if (name.equals("cookies1")) value = getCookies(logModel.getCookieObjects1(), option);
		else if (name.equals("cookies2")) value = getCookies(logModel.getCookieObjects2(), option);
		else if (name.equals("code")) value = logModel.getCode();
		else if (name.equals("additionalData")) value = logModel.getAdditionalData();
		else if (name.equals("additionalData1")) value = logModel.getAdditionalData1();
		else if (name.equals("additionalData2")) value = logModel.getAdditionalData2();
		else if (name.equals("additionalData3")) value = logModel.getAdditionalData3();
		else if (name.equals("additionalData4")) value = logModel.getAdditionalData4();
		else if (name.equals("responseCode")) value = logModel.getResponseCode();

		if (value == null || value.length() == 0) return;
		out.write(toOneLine(value).getBytes(CHARSET));
	}

	private static int fieldIndex(String field) {
		if (field == null) return -1;
		String name = field;
		int idx = field.indexOf('[');
		if (idx != -1 && field.endsWith("]")) name = field.substring(0, idx);
		for (int i = 0; i < LogModel.LOGFORMAT_STRINGS.length; i++) {
			if (LogModel.LOGFORMAT_STRINGS[i].equals(name)) {
				if (idx != -1 && !LogModel.LOGFORMAT_OPTIONS[i]) return -1;
				return i;
			}
		}
		return -1;
	}

	private static String formatDate(Date date, SimpleDateFormat sdf) {
		if (date == null) return null;
		// one format object may be shared by the threads of a LogManager
		synchronized (sdf) {
			return sdf.format(date);
		}
	}

	private static String toOneLine(String value) {
		if (value.indexOf('\r') == -1 && value.indexOf('\n') == -1 && value.indexOf('\u0007') == -1) return value;
		return value.replace('\r', ' ').replace('\n', ' ').replace('\u0007', ' ');
	}

	private static boolean isEmpty(String value) {
		return value == null || value.equals("");
	}

	private static void append(StringBuffer sb, String name, String value) {
		if (sb.length() > 0) sb.append("&");
		sb.append(name).append("=").append(value == null ? "" : value);
	}

	/**
	 * listParameters first, then the values the application read (paramMap) that are not in that
	 * list. The paramMap is left out when debug.param.nomemory is on.
	 */
	private static String getParameters(LogModel logModel, String option, WalDebugModel dm) {
		List list = logModel.getListParameters();
		Map paramMap = null;
		boolean writeNoValue = true;
		if (logModel instanceof CheckedLogModel) {
			CheckedLogModel checked = (CheckedLogModel) logModel;
			writeNoValue = checked.isWriteNoValueParam();
			if (dm == null || !dm.isParamToNoMemory()) paramMap = checked.getParamMap();
		}

		StringBuffer sb = new StringBuffer();
		int size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			Object o = list.get(i);
			if (!(o instanceof NameValueObject)) continue;
			NameValueObject nvo = (NameValueObject) o;
			if (option != null) {
				if (option.equals(nvo.getName())) return nvo.getValue();
				continue;
			}
			if (!writeNoValue && isEmpty(nvo.getValue())) continue;
			append(sb, nvo.getName(), nvo.getValue());
		}
		if (paramMap == null) return sb.toString();

		synchronized (logModel) {
			for (Iterator iterName = paramMap.keySet().iterator(); iterName.hasNext(); ) {
				String name = (String) iterName.next();
				if (option != null && !option.equals(name)) continue;
				Object o = paramMap.get(name);
				if (!(o instanceof Map)) continue;
				for (Iterator iterValue = ((Map) o).keySet().iterator(); iterValue.hasNext(); ) {
					String value = (String) iterValue.next();
					if (option != null) return value;
					if (!writeNoValue && isEmpty(value)) continue;
					if (contains(list, name, value)) continue;
					append(sb, name, value);
				}
			}
		}
		return sb.toString();
	}

	private static boolean contains(List list, String name, String value) {
		if (list == null) return false;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object o = list.get(i);
			if (!(o instanceof NameValueObject)) continue;
			NameValueObject nvo = (NameValueObject) o;
			if (name.equals(nvo.getName()) && value.equals(nvo.getValue())) return true;
		}
		return false;
	}

	private static String getList(List list, String option) {
		if (list == null) return null;
		StringBuffer sb = new StringBuffer();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object o = list.get(i);
			if (o == null) continue;
			if (!(o instanceof NameValueObject)) {
				if (option == null) {
					if (sb.length() > 0) sb.append("&");
					sb.append(o);
				}
				continue;
			}
			NameValueObject nvo = (NameValueObject) o;
			if (option != null) {
				if (option.equals(nvo.getName())) return nvo.getValue();
				continue;
			}
			append(sb, nvo.getName(), nvo.getValue());
		}
		return sb.toString();
	}

	private static String getCookies(WTCookie[] cookies, String option) {
		if (cookies == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i] == null) continue;
			if (option != null) {
				if (option.equals(cookies[i].getName())) return cookies[i].getValue();
				continue;
			}
			append(sb, cookies[i].getName(), cookies[i].getValue());
		}
		return sb.toString();
	}
}
