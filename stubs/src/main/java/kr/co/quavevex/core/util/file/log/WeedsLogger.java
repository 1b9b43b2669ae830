/*
 * Stand-in for the maker's core library, which is not available here.
 * A small file logger: init(configFile) reads log.path (folder of the live files), log.tmp.path
 * (folder where finished files wait for transport), log.name (file name prefix) and log.level
 * (bit mask, default 31); relative paths are taken under logHome. The live file is
 * <log.path>/<log.name>_<yyyyMMdd>.log; backup() and backupFile(File) move finished files into
 * the tmp folder under unique time-stamped names.
 */
package kr.co.quavevex.core.util.file.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import kr.co.quavevex.core.util.file.system.PathType;

public class WeedsLogger {

	private static final int STREAM_BUFFER = 64 * 1024;

	private String logHome;
	private LogEnvPackage logEnvPackage = null;

	public WeedsLogger(String logHome) {
		this.logHome = logHome;
	}

	/**
	 * Reads the config file and creates the log and tmp folders. Missing keys give: log.path =
	 * logHome, log.tmp.path = <logHome>/tmp, log.name = "weeds", log.level = 31.
	 */
	public void init(String configFile) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(configFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		String logPath = resolve(props.getProperty("log.path"), "");
		String tmpLogPath = resolve(props.getProperty("log.tmp.path"), "tmp");
		String logName = props.getProperty("log.name", "").trim();
		if (logName.equals("")) {
			logName = "weeds";
		}
		int mask = LogLevel.DEFAULT_LEVEL;
		String level = props.getProperty("log.level");
		if (level != null && !level.trim().equals("")) {
			try {
				mask = Integer.parseInt(level.trim());
			} catch (NumberFormatException e) {
				mask = LogLevel.DEFAULT_LEVEL;
			}
		}
		new File(logPath).mkdirs();
		new File(tmpLogPath).mkdirs();
		this.logEnvPackage = new LogEnvPackage(new LogConfig(logPath, tmpLogPath, logName), new LogLevel(mask));
	}

	private String resolve(String path, String defaultPath) {
		if (path == null || path.trim().equals("")) {
			path = defaultPath;
		}
		path = path.trim();
		if (PathType.isAbsolutePathType(path)) {
			return path;
		}
		String home = (logHome == null || logHome.equals("")) ? "." : logHome;
		if (path.equals("")) {
			return home;
		}
		return new StringBuffer().append(home).append(File.separator).append(path).toString();
	}

	public LogEnvPackage getLogEnvPackage() {
		return logEnvPackage;
	}

	public LogLevel getLogLevel() {
		return logEnvPackage == null ? null : logEnvPackage.getLogLevel();
	}

	/**
	 * <log.path>/<log.name>_<yyyyMMdd>.log for today.
	 */
	public String getLogFileName() {
		LogConfig lc = logEnvPackage.getLogConfig();
		return new StringBuffer().append(lc.getLogPath()).append(File.separator).append(lc.getLogName())
				.append("_").append(new SimpleDateFormat("yyyyMMdd").format(new Date())).append(".log").toString();
	}

	/**
	 * A buffered stream appending to the file (today's log file when fileName is null), its
	 * folder created first. The caller closes it; a record written before close goes to the file
	 * in one write as long as it fits the buffer.
	 */
	public OutputStream getLogStreamByFileName(String fileName) throws IOException {
		if (fileName == null) {
			fileName = getLogFileName();
		}
		File f = new File(fileName);
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return new BufferedOutputStream(new FileOutputStream(f, true), STREAM_BUFFER);
	}

	/**
	 * Appends "[yyyy-MM-dd HH:mm:ss.SSS] message" to today's log file when the level is in the
	 * mask. Write errors are ignored.
	 */
	public synchronized void writeln(int level, String message) {
		if (logEnvPackage == null || !logEnvPackage.getLogLevel().isRightLevel(level)) {
			return;
		}
		OutputStream out = null;
		try {
			out = getLogStreamByFileName(getLogFileName());
			String line = new StringBuffer().append("[")
					.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
					.append("] ").append(message).append("\n").toString();
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Moves the file into the tmp folder as <name>_<yyyyMMddHHmmssSSS>, adding "_1", "_2", ...
	 * while that name is taken. Returns false when there is nothing to move or the move fails.
	 */
	public synchronized boolean backupFile(File file) {
		if (logEnvPackage == null || file == null || !file.isFile()) {
			return false;
		}
		File tmpDir = new File(logEnvPackage.getLogConfig().getTmpLogPath());
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		String base = new StringBuffer().append(file.getName()).append("_")
				.append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())).toString();
		File target = new File(tmpDir, base);
		int count = 1;
		while (target.exists()) {
			target = new File(tmpDir, base + "_" + count);
			count++;
		}
		try {
			Files.move(file.toPath(), target.toPath());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Moves every regular file of log.path into the tmp folder (none when both are the same
	 * folder).
	 */
	public synchronized void backup() {
		if (logEnvPackage == null) {
			return;
		}
		File logDir = new File(logEnvPackage.getLogConfig().getLogPath());
		File tmpDir = new File(logEnvPackage.getLogConfig().getTmpLogPath());
		try {
			if (logDir.getCanonicalFile().equals(tmpDir.getCanonicalFile())) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		File[] files = logDir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				backupFile(files[i]);
			}
		}
	}
}
