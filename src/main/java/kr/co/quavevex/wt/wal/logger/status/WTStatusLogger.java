/*
 * Appends sampled status lines for each application server code to a status file. The file sits
 * under a directory derived from the configured log file, and old copies are rotated and pruned.
 * init reads the configuration and sets the static path and counters; until it succeeds, writeLog
 * returns at once. writeLog counts calls across all codes and writes only on every checkcount-th
 * call, using a WTStatusObject's toString as the line. Per-code write counts live in a shared map,
 * and once a code's count reaches the per-file limit, rotateFile renames the current file through
 * backupLogs and deletes surplus backups before the new write.
 */
package kr.co.quavevex.wt.wal.logger.status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kr.co.quavevex.wt.hk.object.CLHConfigure;
import kr.co.quavevex.wt.hk.object.Global;
import kr.co.quavevex.wt.hk.object.Logger;
import kr.co.quavevex.wt.hk.util.Calendar;
import kr.co.quavevex.wt.jdbc.driver.WDX;

/**
 * WAL의 상태를 기록하는 디버깅용 로거<br>
 * <br>
 * <div>
 * <p> <span style="color: #646464;">wt.status</span><span
 * style="color: #3e3e3e;"></span><br>
 * <pre>-- wt.status 파일당 기록 횟수. 이 횟수를 넘으면 파일을 백업하고 새로 기록한다.</pre> <p> <span style="color:
 * #646464;">wt.status.checkcount</span><span style="color:
 * #3e3e3e;"></span><br>
 * <pre>-- wt.status 상태 체크 주기.<br> 기록 요청이 checkcount번 오면 로그 파일에 기록한다.<br>
 * 값이 클수록 시스템 부하줄음</pre> <p><span style="color:
 * #646464;">wt.status.file.maxcount</span><span style="color:
 * #3e3e3e;"></span><br> <pre>-- wt.status 백업 파일 최대허용 개수</pre>
 * </div>
 */
public class WTStatusLogger {

	/**
	 * Root status directory, set by init; each application server code gets its own subdirectory
	 * holding its status file and that file's backups.
	 */
	private static String wtStatusPath = null;
	/**
	 * Writes per file before rotation; with the default of 1, the first write for a code goes to
	 * the current file and every later write rotates first.
	 */
	private static int wtStatusFileCount = 1;
	/**
	 * Sampling interval: only every checkcount-th call to writeLog is written.
	 */
	private static int wtStatusCheckCount = 1;
	private static int wtStatusFileMaxCount = 10;
	/**
	 * Calls since the last written one, shared by every code, so calls for different codes advance
	 * the same counter.
	 */
	private static int wtStatusCheck = 0;

	/**
	 * Maps an application server code to the Integer write count for its current file; an entry is
	 * created on the first call for a code, even when that call is not sampled.
	 */
	private static Map wtStatusWriteCountPerFileMap = new HashMap();

	private static boolean initialized = false;

	private static Object LOGGER_SYNC = new Object();

	public static final String STATUS_FILE_NAME = "wt.status";

	/**
	 * 로거 설정에 따라 로그를 기록한다.
	 *
	 * @param app_svr_name_code
	 * @param isLoggingOn
	 * @param logging1_lasttime
	 */
	public static synchronized void writeLog(String app_svr_name_code, boolean isLoggingOn, Date logging1_lasttime) {
		if (!initialized) {
			return;
		}

		Integer wtStatusWriteCountPerFileI = (Integer)wtStatusWriteCountPerFileMap.get(app_svr_name_code);
		if (wtStatusWriteCountPerFileI == null) {
			wtStatusWriteCountPerFileI = new Integer(0);
			wtStatusWriteCountPerFileMap.put(app_svr_name_code, wtStatusWriteCountPerFileI);
		}
		
		int wtStatusWriteCountPerFile = wtStatusWriteCountPerFileI.intValue();

		/* check current logging configure */

		wtStatusCheck++;

		// Example with checkcount 3: the first two calls return here, and the third resets the
		// counter to zero and writes.
		if (wtStatusCheck < wtStatusCheckCount) {
			return;
		} else {
			wtStatusCheck = 0;
		}

		/* write */

		WTStatusObject statusObject = new WTStatusObject();
		statusObject.time = new Date();
		
		// The 23 flag depends only on whether WDX reports a last time, and the 1 flag likewise on
		// whether the supplied date is null.
		statusObject.logging_23_lasttime = WDX.getLogging_23_lasttime();
		if (statusObject.logging_23_lasttime != null) {
			statusObject.logging_23 = true;
		} else {
			statusObject.logging_23 = false;
		}
		statusObject.logging = isLoggingOn;
		statusObject.logging_1_lasttime = logging1_lasttime;
		if (statusObject.logging_1_lasttime != null) {
			statusObject.logging_1 = true;
		} else {
			statusObject.logging_1 = false;
		}
		statusObject.app_svr_name_code = app_svr_name_code;
		
		String message = statusObject.toString() + "\n";
		
		byte[] messageBuffer = null;
		try {
			// Encoding happens before the lock; if it fails, nothing is written and the stored
			// count is unchanged.
			messageBuffer = message.getBytes("UTF-8");
		} catch (Throwable t) {
			Global.writeException("[WTStatusLogger]writeLog", t, null);
			return;
		}

		OutputStream os = null;

		synchronized (LOGGER_SYNC) {
			try {
				// Rotation runs before the write, so the line that triggers it starts the new file
				// and the count restarts at zero.
				if (wtStatusWriteCountPerFile >= wtStatusFileCount) {
					rotateFile(app_svr_name_code);
					wtStatusWriteCountPerFile = 0;
				}

				String targetPath = wtStatusPath + File.separator + app_svr_name_code;
				String targetFile = targetPath + File.separator + STATUS_FILE_NAME;

				File mf = new File(targetPath);
				// Runs on every write, so a deleted directory is recreated.
				mf.mkdirs();

				File f = new File(targetFile);

				// Append mode keeps the earlier lines of the current file.
				os = new FileOutputStream(f, true);

				os.write(messageBuffer);
				os.flush();

				os.close();
				// Cleared so the finally block does not close the stream a second time.
				os = null;

				// Reached only on success, so a failed write is not counted.
				wtStatusWriteCountPerFile++;
			} catch (Throwable t) {
				Global.writeException("[WTStatusLogger]writeLog", t, null);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
			}
		}
		
		// Stored after the lock, including the reset to zero when rotation ran but the write then
		// failed.
		wtStatusWriteCountPerFileMap.put(app_svr_name_code, new Integer(wtStatusWriteCountPerFile));
	}

	/**
	 * Renames the code's current status file aside. It then lists the code's directory sorted by
	 * Logger.fileComparator and deletes the leading entries beyond wt.status.file.maxcount.
	 */
	private static void rotateFile(String app_svr_name_code) {
		int limitCount = wtStatusFileMaxCount;

		String logFile = wtStatusPath + File.separator + app_svr_name_code + File.separator + STATUS_FILE_NAME;

		/* backup */
		if (limitCount > 0) {
			File f = new File(logFile);

			if (f.exists()) {
				backupLogs(logFile, true);
			}
		}

		/* 최대 허용개수를 채우고 이보다 많은 백업 파일을 삭제한다. */

		if (limitCount > 0) {
			String targetPath = wtStatusPath + File.separator + app_svr_name_code;
			File f = new File(targetPath);
			if (f != null) {
				File[] listFiles = f.listFiles();
				Arrays.sort(listFiles, Logger.fileComparator);

				int firstIndex = 0;

				int lastIndex = listFiles.length;

				// The live file is left out of the count only when it sorts at either end; after
				// the backup step it normally no longer exists.
				if (listFiles[0].getPath().equals(logFile)) {
					firstIndex = 1;
				} else if (listFiles[listFiles.length - 1].getPath().equals(logFile)) {
					lastIndex--;
				}
				int totalCount = lastIndex - firstIndex;
				if (totalCount > limitCount) {
					// Example: a limit of 10 and 12 counted files gives lastIndex = firstIndex +
					// 2, so the first two entries in sort order are deleted.
					lastIndex = firstIndex + (totalCount - limitCount);
					for (int i = firstIndex; i < lastIndex; i++) {
						if (!listFiles[i].getPath().equals(logFile)) {
							try {
								listFiles[i].delete();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Renames the file by appending an underscore and the current time from
	 * Calendar.getSimpleString; failures are only printed.
	 */
	private static void backupLogs(String logFile, boolean closeFile) {
		File f = new File(logFile);

		try {
			File path = f.getParentFile();
			path.mkdirs();

			if (f.exists()) {
				f.renameTo(
						new File(logFile + "_" + new Calendar(new Date().getTime()).getSimpleString()));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 설정정보를 읽어 로거를 초기화 한다.
	 */
	public static void init() {
		// Returns quietly when no global configuration exists, which leaves the logger disabled.
		try {
			if (CLHConfigure.globalInstance == null) {
				return;
			}
			CLHConfigure clhinstance = CLHConfigure.globalInstance;
			Properties props = clhinstance.getProps();

			try {
				String logFile = clhinstance.getLogFile();
				File f = new File(logFile);
				// Example: a log file /app/logs/x.log gives /app/status, the status directory two
				// levels above the file.
				String lwtStatusPath = f.getParentFile().getParent() + File.separator + "status";
				f = new File(lwtStatusPath);
				f.mkdirs();
				
				wtStatusPath = lwtStatusPath;

				String wtStatusFileCountS = props.getProperty("wt.status");
				String wtStatusCheckCountS = props.getProperty("wt.status.checkcount");

				String wtStatusFileMaxCountS = props.getProperty("wt.status.file.maxcount");

				// The check count and the backup limit are parsed only when wt.status itself is
				// set; missing, non-numeric or non-positive values keep the defaults.
				if (wtStatusFileCountS != null) {
					try {
						int wtStatusFileCountI = Integer.parseInt(wtStatusFileCountS);
						if (wtStatusFileCountI > 0) {
							wtStatusFileCount = wtStatusFileCountI;
						}
					} catch (Exception e) {
					}

					try {
						int wtStatusCheckCountI = Integer.parseInt(wtStatusCheckCountS);
						if (wtStatusCheckCountI > 0) {
							wtStatusCheckCount = wtStatusCheckCountI;
						}
					} catch (Exception e) {
					}

					try {
						int wtStatusFileMaxCountI = Integer.parseInt(wtStatusFileMaxCountS);
						if (wtStatusFileMaxCountI > 0) {
							wtStatusFileMaxCount = wtStatusFileMaxCountI;
						}
					} catch (Exception e) {
					}
				}
				

				Global.write("[WTStatusLogger]init : loaded", null, null);
				Global.write("[WTStatusLogger]  wt.status=" + wtStatusFileCount, null, null);
				Global.write("[WTStatusLogger]  wt.status.checkcount=" + wtStatusCheckCount, null, null);
				Global.write("[WTStatusLogger]  wt.status.file.maxcount=" + wtStatusFileMaxCount, null, null);

				// Set last, so a failure anywhere above leaves writeLog disabled.
				initialized = true;

			} catch (Exception e) {
				Global.writeException("[WTStatusLogger]init", e, null);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
