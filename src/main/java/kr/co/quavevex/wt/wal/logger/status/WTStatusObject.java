/*
 * Holds one status record and converts it to and from a single space-separated line. toString
 * writes, in order, the bracketed current time, the 23 flag and its last time, the logging flag,
 * the 1 flag and its last time, and the code. from reverses this, parsing the bracketed time with
 * DT_SDF and the last times with DT_SDFV. WTStatusLogger fills the fields directly and appends the
 * toString output to the status file.
 */
package kr.co.quavevex.wt.wal.logger.status;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WTStatusObject {
	Date time = null;

	boolean logging_23 = false;
	Date logging_23_lasttime = null;

	boolean logging = false;

	boolean logging_1 = false;
	Date logging_1_lasttime = null;

	String app_svr_name_code = null;
	
	//-------------------getter/setter-----------------------
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public boolean isLogging_23() {
		return logging_23;
	}

	public void setLogging_23(boolean logging_23) {
		this.logging_23 = logging_23;
	}

	public Date getLogging_23_lasttime() {
		return logging_23_lasttime;
	}

	public void setLogging_23_lasttime(Date logging_23_lasttime) {
		this.logging_23_lasttime = logging_23_lasttime;
	}

	public boolean isLogging() {
		return logging;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public boolean isLogging_1() {
		return logging_1;
	}

	public void setLogging_1(boolean logging_1) {
		this.logging_1 = logging_1;
	}

	public Date getLogging_1_lasttime() {
		return logging_1_lasttime;
	}

	public void setLogging_1_lasttime(Date logging_1_lasttime) {
		this.logging_1_lasttime = logging_1_lasttime;
	}

	public String getApp_svr_name_code() {
		return app_svr_name_code;
	}

	public void setApp_svr_name_code(String app_svr_name_code) {
		this.app_svr_name_code = app_svr_name_code;
	}

	public static final String DT_FMT = "yyyy/MM/dd HH:mm:ss";
	public static final String DT_FMTV = "yyyyMMddHHmmss";

	public static final SimpleDateFormat DT_SDF = new SimpleDateFormat(DT_FMT);
	public static final SimpleDateFormat DT_SDFV = new SimpleDateFormat(DT_FMTV);

	/**
	 * A null last time leaves an empty token, so the line holds two adjacent spaces at that point;
	 * boolean flags become Y or N.
	 */
	public String toString() {
		return "["
				+ DT_SDF.format(new Date())
				+ "] "
				+ (logging_23 ? "Y" : "N")
				+ " "
				+ (logging_23_lasttime == null ? "" : DT_SDFV.format(logging_23_lasttime))
				+ " "
				+ (logging ? "Y" : "N")
				+ " "
				+ (logging_1 ? "Y" : "N")
				+ " "
				+ (logging_1_lasttime == null ? "" : DT_SDFV.format(logging_1_lasttime))
				+ " "
				+ app_svr_name_code;
	}
	
	/**
	 * Synchronized because it shares the static SimpleDateFormat instances. Returns null when a
	 * bracket is missing or the brackets are out of order, and also when any field is missing or
	 * fails to parse.
	 */
	public static synchronized WTStatusObject from(String line) {
		int idx = line.indexOf("]");
		if( idx == -1 ) {
			return null;
		}
		
		int idx1 = line.indexOf("[");
		if( idx1 == -1 ) {
			return null;			
		}
		
		if( idx1 > idx ) {
			return null;
		}		
		
		try {
		WTStatusObject result = new WTStatusObject();
		
		String timeS = line.substring(idx1+1, idx);
		
		result.time = DT_SDF.parse(timeS);

		// Skips the closing bracket and the space after it, so field[0] is the first flag.
		line = line.substring(idx+2);
		// Splitting on single spaces keeps the empty token between two adjacent spaces, which is
		// how an absent last time becomes an empty field.
		String[] field = line.split(" ");
		
		if( field[0].equals("Y")) {
			result.logging_23 = true;
		} else {
			result.logging_23 = false;
		}
		
		if( !field[1].equals("") ) {
			result.logging_23_lasttime = DT_SDFV.parse(field[1]);
		} else {
			result.logging_23_lasttime = null;
		}
		
		if( field[2].equals("Y")) {
			result.logging = true;
		} else {
			result.logging = false;
		}
		
		if( field[3].equals("Y")) {
			result.logging_1 = true;
		} else {
			result.logging_1 = false;
		}
		
		if( !field[4].equals("") ) {
			result.logging_1_lasttime = DT_SDFV.parse(field[4]);
		} else {
			result.logging_1_lasttime = null;
		}
		// Only the text up to the next space is kept as the code.
		result.app_svr_name_code = field[5];
		
		return result;
		
		
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
