/*
 * Stand-in for the maker's library (kr.co.quavevex.wt.common), which is not available here.
 * Writes the trx record of a transport run as text, fields separated by BEL (0x07) and lines
 * ended by CR LF like the access log:
 *   number, type, startTime, endTime, status, statusMessage, count, bytes, line
 * then one line per file:
 *   trxNumber, fileName, remoteName, fileBytes, fileLine
 * Times are written as yyyyMMddHHmmssSSS (empty when not set). CR, LF and BEL inside a value
 * become a space, so each record stays on its line.
 */
package kr.co.quavevex.wt.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.quavevex.wt.common.util.object.TransportContents;
import kr.co.quavevex.wt.common.util.object.TransportStatus;

public class TransportObjectUtil {
	public static final char FIELD_DELIM = '\u0007';
	public static final String LINEBREAK = "\r\n";

	public static String getTrxLog(TransportStatus status, List contents) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		StringBuffer sb = new StringBuffer();
		if (status != null) {
			sb.append(clean(status.getNumber())).append(FIELD_DELIM);
			sb.append(clean(status.getType())).append(FIELD_DELIM);
			sb.append(date(sdf, status.getStartTime())).append(FIELD_DELIM);
			sb.append(date(sdf, status.getEndTime())).append(FIELD_DELIM);
			sb.append(status.getStatus()).append(FIELD_DELIM);
			sb.append(clean(status.getStatusMessage())).append(FIELD_DELIM);
			sb.append(status.getCount()).append(FIELD_DELIM);
			sb.append(status.getBytes()).append(FIELD_DELIM);
			sb.append(status.getLine()).append(LINEBREAK);
		}
		if (contents != null) {
			for (int i = 0; i < contents.size(); i++) {
				Object o = contents.get(i);
				if (! (o instanceof TransportContents)) {
					continue;
				}
				TransportContents tc = (TransportContents) o;
				sb.append(clean(tc.getTrxNumber())).append(FIELD_DELIM);
				sb.append(clean(tc.getFileName())).append(FIELD_DELIM);
				sb.append(clean(tc.getRemoteName())).append(FIELD_DELIM);
				sb.append(tc.getFileBytes()).append(FIELD_DELIM);
				sb.append(tc.getFileLine()).append(LINEBREAK);
			}
		}
		return sb.toString();
	}
	private static String date(SimpleDateFormat sdf, Date d) {
		return d == null ? "" : sdf.format(d);
	}
	private static String clean(String s) {
		if (s == null) {
			return "";
		}
		return s.replace('\r', ' ').replace('\n', ' ').replace(FIELD_DELIM, ' ');
	}
}
