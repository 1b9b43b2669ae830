/*
 * Monitors the trace ids named in a property file and appends one health record per id to an
 * hourly log file. init reads the properties through CLHConfigure and builds, for each id, the
 * path of its wt.status file and its trace log directory; it must succeed before process runs.
 * process then loops without end, calling processStatus for each id. processStatus reads the last
 * data line of the status file, parses it into a WTStatusObject, sets an error bit for each failed
 * check, counts the files in the trace directory and its temp subdirectory, and appends one
 * delimited line. An exception from processStatus leaves the loop.
 */
package kr.co.quavevex.wt.wal.logger.status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.quavevex.wt.hk.object.CLHConfigure;

public class WTCRLogGenerator {

	private int	wtcr_check_period_s = 60;		//WT_Status파일을 몇초마다 확인할 것인가???
	private boolean		wtcr_check_23log	= false;	//WEB서버가 요청을 받고 있는가?
	private int		wtcr_check_23logtime = 86400;	//(기본값 1일) 최근 웹로그를 받은 시각이 몇초 이내인지 검사 
	private boolean		wtcr_check_1log = false;		//Weeds Logging 서버가 요청을 받고 있는가?
	private int		wtcr_check_1logtime = 86400;	//(기본값 1일) 최근 WEEDS로그를 받은 시각이 몇초 이내인지 검사 
	private int		wtcr_check_wt_status_time = 3600; //wt_status파일이 몇초마다 갱신되는지 검사 (1시간)
	private String	wtcr_target_path = null;		//모니터링 결과에 대한 로그데이터가 쌓이는 경로
	/**
	 * Maps each trace id to its wt.status path; init fills it.
	 */
	private Map wtStatusFileMap = new HashMap();
	
	/**
	 * Ids from wtcr.target.traceid in file order, which is also the order process visits them on
	 * each pass.
	 */
	private String[] targetTraceIdArray = null;
	private Map targetTraceLogPath = null;
	
	/**
	 * Error codes are distinct powers of two so several can be OR-ed into one value. For example,
	 * logging off plus a stale status file gives 2 | 256 = 258.
	 */
	public static final int ERROR_ST_FILE_FORMAT = 1;
	
	public static final int ERROR_ST_LOGGING_OFF = 2;
	
	public static final int ERROR_ST_23LOGGING_N = 4;		// 웹로그 수신이 꺼져 있음
	public static final int ERROR_ST_23LOGGING_OLD = 8;		// 웹로그 수신 시각이 기준시간 이전임
	
	public static final int ERROR_ST_1LOGGING_N = 16;		// WEEDS로그 수신이 꺼져 있음
	public static final int ERROR_ST_1LOGGING_OLD = 32;		// WEEDS로그 수신 시각이 기준시간 이전임
	public static final int ERROR_ST_NOFILE = 64;
	public static final int ERROR_ST_NODATA = 128;
	public static final int ERROR_ST_CHECK_OLD = 256;
	
	CLHConfigure configure;
	
	public static void main(String[] args) throws Exception {
		
		WTCRLogGenerator g = new WTCRLogGenerator();
		// args[0] is required. With no argument, an ArrayIndexOutOfBoundsException is thrown
		// before init runs.
		if (!g.init(args[0])) {
			throw new IllegalArgumentException("init failed : " + args[0]);
		}
		
		g.process();
	}
	
	public void process() throws Exception {
		while (true) {
			for (int i = 0; i < targetTraceIdArray.length; i++) {
				this.processStatus(targetTraceIdArray[i]);
			}
			
			// Sleeps in milliseconds, so the default 60-second period waits 60,000 ms after each
			// full pass.
			Thread.sleep(wtcr_check_period_s * 1000);
		}
	}
	
	public static final String DTF = "yyyy/MM/dd HH:mm:ss";
	public final SimpleDateFormat SDF = new SimpleDateFormat(DTF);

	public boolean init(String clhPropFile) throws Exception {
		this.configure = new CLHConfigure(clhPropFile);
		String check_23log_S = configure.getProps().getProperty("wtcr.check.23log"); 
		String check_23logtime_S = configure.getProps().getProperty("wtcr.check.23logtime");
		String check_1log_S = configure.getProps().getProperty("wtcr.check.1log");
		String check_1logtime_S = configure.getProps().getProperty("wtcr.check.1logtime");	
		String check_wt_status_time_S = configure.getProps().getProperty("wtcr.check.wt.status.time");	
		String check_period_s_S = configure.getProps().getProperty("wtcr.check.period");
		String targetPath = configure.getProps().getProperty("wtcr.target.path");
		String targetTraceId = configure.getProps().getProperty("wtcr.target.traceid");
		
		if (targetTraceId == null) return false;
		targetTraceId = targetTraceId.trim();
		// Only the whole value is trimmed, so in "A, B" the second id is " B", and that exact
		// string is used in the logpath key and the status path. Splitting an empty string yields
		// [""], which the next check rejects.
		String[] array = targetTraceId.split(",");
		if (array.length == 0 || array[0].equals("")) return false;
	
		String logFile = configure.getLogFile();
		File f = new File(logFile);
		this.wtStatusFileMap = new HashMap();
		this.targetTraceIdArray = array;
		this.targetTraceLogPath = new HashMap();
		for (int i = 0; i < array.length; i++) {
			String logPath = "wtcr.target.trace.logpath[" + array[i] + "]";
			String path = configure.getProps().getProperty(logPath);
			// Every id needs its own wtcr.target.trace.logpath[id] property, and one missing entry
			// fails the whole init.
			if (path == null) {
				return false;
			}
			this.targetTraceLogPath.put(array[i], path);
			// The status file sits two levels above the CLH log file. For log file /x/logs/app.log
			// it is /x/status/<id>/wt.status, so the log path needs at least two parent
			// directories.
			String lwtStatusFile = f.getParentFile().getParent() + File.separator + "status" + File.separator + array[i] 
					+ File.separator + "wt.status";
			this.wtStatusFileMap.put(array[i], lwtStatusFile);
		}
		
		
		// Missing values become empty strings, so parsing below falls back to the defaults instead
		// of meeting null.
		if (check_23log_S == null) {
			check_23log_S = "";
		}

		if (check_23logtime_S == null) {
			check_23logtime_S = "";
		}
		if (check_1log_S == null) {
			check_1log_S = "";
		}
		if (check_1logtime_S == null) {
			check_1logtime_S = "";
		}
		if (check_wt_status_time_S == null) {
			check_wt_status_time_S = "";
		}
		if (check_period_s_S == null) {
			check_period_s_S = "";
		}
		check_23log_S = check_23log_S.trim();
		check_23logtime_S = check_23logtime_S.trim();
		check_1log_S = check_1log_S.trim();
		check_1logtime_S = check_1logtime_S.trim();
		check_wt_status_time_S = check_wt_status_time_S.trim();
		check_period_s_S = check_period_s_S.trim();
		
		if (check_23log_S.equals("Y")) {
			this.wtcr_check_23log = true;
		} else {
			this.wtcr_check_23log = false;
		}
		
		// Unparsable, zero or negative values keep the field default.
		try {
			int x = Integer.parseInt(check_23logtime_S);
			if (x > 0) { this.wtcr_check_23logtime = x; }
		} catch (Exception e) {
			
		}
		
		if (check_1log_S.equals("Y")) {
			this.wtcr_check_1log = true;
		} else {
			this.wtcr_check_1log = false;
		}
		
		try {
			int x = Integer.parseInt(check_1logtime_S);
			if (x > 0) { this.wtcr_check_1logtime = x; }
		} catch (Exception e) {
			
		}
		
		try {
			int x = Integer.parseInt(check_wt_status_time_S);
			if (x > 0) { this.wtcr_check_wt_status_time = x; }
		} catch (Exception e) {
			
		}
		
		try {
			int x = Integer.parseInt(check_period_s_S);
			if (x > 0) { this.wtcr_check_period_s = x; }
		} catch (Exception e) {
			
		}
		
		if (targetPath == null || targetPath.equals("")) {
			System.out.println("[" + SDF.format(new Date()) +"][WTCRLogGenerator][E] TARGET_PATH IS NULL ");
			return false;
		}
		this.wtcr_target_path = targetPath;
		
		f = new File(targetPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		
		
		// Checked again after mkdirs, since creating the directory can fail without an exception;
		// init then fails.
		f = new File(targetPath);
		if (!f.exists()) {
			System.out.println("[" + SDF.format(new Date()) +"][WTCRLogGenerator][E] TARGET_PATH(" + targetPath + ") no EXIST!! ");
			return false;
		}
		
		return true;
	}
	
	public final SimpleDateFormat CRDTF = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public void processStatus(String app_svr_name_code) throws Exception {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		OutputStream os = null;
		
		Date now = new Date();
		long nowTime = now.getTime();
		
		boolean isLogging = true;
		boolean wtstatusformaterror = false;
		int errorCode = 0;
		
		
		
		try {
			File f = new File((String) this.wtStatusFileMap.get(app_svr_name_code));
			
			// A missing status file is retried once after two seconds before ERROR_ST_NOFILE is
			// reported.
			if (!f.exists()) {
				Thread.sleep(2000);
				f = new File((String) this.wtStatusFileMap.get(app_svr_name_code));
			}
			
			if (!f.exists()) {
				errorCode = ERROR_ST_NOFILE;
			} else {
				is = new FileInputStream(f);
				isr= new InputStreamReader(is, "UTF-8");
				br = new BufferedReader(isr);		
				String line = null;
				String prevLine = null;
				// Only the last non-empty, non-comment line is kept; earlier status lines are
				// ignored.
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (line.equals("") || line.startsWith("#")) {
						continue;
					}
					prevLine = line;
				}
				
				WTStatusObject lastLog = null;
				if (prevLine == null) {
					errorCode = ERROR_ST_NODATA;
				} else {
					lastLog = WTStatusObject.from(prevLine);
					if (lastLog == null) {
						wtstatusformaterror = true;
						// An unparsable last line sets ERROR_ST_FILE_FORMAT, and the checks below
						// are skipped because lastLog is null.
						errorCode |= errorCode | ERROR_ST_FILE_FORMAT;
					}
				}
				
				if (lastLog == null){
					isLogging = false;
				} else {
					if (!lastLog.isLogging()) {
						isLogging = false;
						errorCode |= ERROR_ST_LOGGING_OFF;
					}
					// The status line's own time must fall within wtcr_check_wt_status_time
					// seconds of now, otherwise ERROR_ST_CHECK_OLD is set. With the default of
					// 3600, the limit is one hour.
					if (lastLog.getTime().getTime() < nowTime - (this.wtcr_check_wt_status_time * 1000)) {
						isLogging = false;
						errorCode |= ERROR_ST_CHECK_OLD;
					}
					
					if (this.wtcr_check_23log) {
						if (!lastLog.isLogging_23()) {
							isLogging = false;
							errorCode |= ERROR_ST_23LOGGING_N;
						}
					}
					
					// init stores only positive values, so this age check runs on every pass even
					// when wtcr_check_23log is off. With the default of 86400, a web log receipt
					// older than a day, or none at all, sets ERROR_ST_23LOGGING_OLD.
					if (this.wtcr_check_23logtime > 0 ) {
						if (lastLog.getLogging_23_lasttime() == null || lastLog.getLogging_23_lasttime().getTime() < nowTime - (this.wtcr_check_23logtime * 1000 )) {
							isLogging = false;
							errorCode |= ERROR_ST_23LOGGING_OLD;
						}
					}
					
					if (this.wtcr_check_1log) {
						if (!lastLog.isLogging_1()) {
							isLogging = false;
							errorCode |= ERROR_ST_1LOGGING_N;
						}
					}
					
					// Same age rule as above, applied to the WEEDS log time and
					// ERROR_ST_1LOGGING_OLD.
					if (this.wtcr_check_1logtime > 0 ) {
						if (lastLog.getLogging_1_lasttime() == null || lastLog.getLogging_1_lasttime().getTime() < nowTime - (this.wtcr_check_1logtime * 1000 )) {
							isLogging = false;
							errorCode |= ERROR_ST_1LOGGING_OLD;
						}
					}
				}
			}
			
			final char FIELD_DELIM = (char)7;
			
			// the filter only tallies file count and size; nothing is listed
			FileCheckFilter fcf = new FileCheckFilter();
			File logPath = new File((String) this.targetTraceLogPath.get(app_svr_name_code));
			File logTempPath = new File((String) this.targetTraceLogPath.get(app_svr_name_code) + File.separator + "temp");
			// Both directories share one filter, so their counts and sizes are summed. A missing
			// directory makes listFiles return null without visiting anything, so it adds nothing.
			logPath.listFiles(fcf);
			logTempPath.listFiles(fcf);
			
			String nowStr = CRDTF.format(now);
			StringBuffer data = new StringBuffer();
			
			// Fields are separated by control character 7, in this order: timestamp, "WT", id,
			// Y/N, file count, total bytes and error code.
			data.append(nowStr).append(FIELD_DELIM);
			data.append("WT").append(FIELD_DELIM);
			data.append(app_svr_name_code).append(FIELD_DELIM);
			data.append((isLogging)?"Y":"N").append(FIELD_DELIM);
			data.append(fcf.totalFileCount).append(FIELD_DELIM);
			data.append(fcf.totalFileSize).append(FIELD_DELIM);
			data.append(errorCode).append("\n");
			
			// The first ten characters of yyyyMMddHHmmss are yyyyMMddHH, so each clock hour gets
			// its own file and records within that hour are appended to it.
			String fileName = "___CR_A_WEEDS_WT_" + nowStr.substring(0, 10) + ".log";
			File wf = new File(this.wtcr_target_path + File.separator + fileName);
			os = new FileOutputStream(wf, true);
			os.write(data.toString().getBytes("UTF-8"));
			os.flush();
			os.close();
			
		}  catch (Exception e) {
			throw e;
		}
		finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Counts regular files and adds up their byte sizes as listFiles visits them. A fresh instance
	 * is created on each call, so totals start at zero.
	 */
	public static class FileCheckFilter implements FileFilter {
		long totalFileCount = 0;
		long totalFileSize = 0;
		public boolean accept(File pathname) {
			if (pathname.isFile()) {
				totalFileCount++;
				totalFileSize += pathname.length();
			}
			
			return false;
		}
		
	}
}
