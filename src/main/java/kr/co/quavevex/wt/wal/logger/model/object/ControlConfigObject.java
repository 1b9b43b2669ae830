/*
 * Decides whether logging should pause, based on stop rules read from Properties. set parses each
 * key, treating only the exact value Y as true and using defaults for missing or unparsable
 * numbers. Sizes are kept in KB and the timeout in milliseconds. pauseLogging then checks free
 * disk space, measured on a helper bounded by that timeout, and a count of consecutive transport
 * errors passed in by the caller.
 */
package kr.co.quavevex.wt.wal.logger.model.object;

import java.util.Properties;

import org.apache.commons.io.FileSystemUtils;
import kr.co.quavevex.wt.wal.util.io.FileSystemChecker;

public class ControlConfigObject {

	public static final int DEFAULT_STOP_FREESPACE_MB = 1024;
	public static final int DEFAULT_TIMEOUT_S = 60;
	public static final int DEFAULT_STOP_LOG_TRANSPORT_FAIL_COUNT = 2;
	private boolean stopByFreeSpace = false;
	/**
	 * Pause threshold in KB, set from the property's megabytes times 1024.
	 */
	private int stopFreeSpaceSizeKb = 0;
	private String stopFreeSpaceCheckVolume = null;
	/**
	 * Milliseconds to wait for a free-space measurement; the property gives seconds.
	 */
	private int stopFreeSpaceCheckTimeout = DEFAULT_TIMEOUT_S * 1000; // default 60sec
	private boolean stopByCheckFreeSpaceTimeout = false;
	private boolean stopByLogTransportFail = false;
	private int stopLogTransportFailCount = 1;

	public boolean isStopByFreeSpace() {
		return stopByFreeSpace;
	}

	public void setStopByFreeSpace(boolean stopByFreeSpace) {
		this.stopByFreeSpace = stopByFreeSpace;
	}

	public int getStopFreeSpaceSizeKb() {
		return stopFreeSpaceSizeKb;
	}

	public void setStopFreeSpaceSizeKb(int stopFreeSpaceSizeKb) {
		this.stopFreeSpaceSizeKb = stopFreeSpaceSizeKb;
	}

	public String getStopFreeSpaceCheckVolume() {
		return stopFreeSpaceCheckVolume;
	}

	public void setStopFreeSpaceCheckVolume(String stopFreeSpaceCheckVolume) {
		this.stopFreeSpaceCheckVolume = stopFreeSpaceCheckVolume;
	}

	public int getStopFreeSpaceCheckTimeout() {
		return stopFreeSpaceCheckTimeout;
	}

	public void setStopFreeSpaceCheckTimeout(int stopFreeSpaceCheckTimeout) {
		this.stopFreeSpaceCheckTimeout = stopFreeSpaceCheckTimeout;
	}

	public boolean isStopByCheckFreeSpaceTimeout() {
		return stopByCheckFreeSpaceTimeout;
	}

	public void setStopByCheckFreeSpaceTimeout(boolean stopByCheckFreeSpaceTimeout) {
		this.stopByCheckFreeSpaceTimeout = stopByCheckFreeSpaceTimeout;
	}

	public boolean isStopByLogTransportFail() {
		return stopByLogTransportFail;
	}

	public void setStopByLogTransportFail(boolean stopByLogTransportFail) {
		this.stopByLogTransportFail = stopByLogTransportFail;
	}

	public int getStopLogTransportFailCount() {
		return stopLogTransportFailCount;
	}

	public void setStopLogTransportFailCount(int stopLogTransportFailCount) {
		this.stopLogTransportFailCount = stopLogTransportFailCount;
	}

	public static ControlConfigObject set(Properties prop) {
		String stopByFreeSpace = prop.getProperty("stop.by.freespace");
		String stopFreeSpaceSizeMbS = prop.getProperty("stop.freespace.size.mb");
		String stopFreeSpaceCheckVolume = prop.getProperty("stop.freespace.check.volume");
		String stopFreeSpaceCheckTimeoutS = prop.getProperty("stop.freespace.check.timeout");
		String stopByCheckFreeSpaceTimeout = prop.getProperty("stop.by.check.freespace.timeout");
		String stopByLogTransportFail = prop.getProperty("stop.by.log.transport.fail");
		String stopLogTransportFailCount = prop.getProperty("stop.log.transport.fail.count");

		ControlConfigObject result = new ControlConfigObject();

		// Only the exact string Y enables a rule; y, yes or true leave it off.
		if (stopByFreeSpace == null || (!stopByFreeSpace.equals("Y"))) {
			result.stopByFreeSpace = false;
		} else {
			result.stopByFreeSpace = true;
		}
		if (stopByCheckFreeSpaceTimeout == null || (!stopByCheckFreeSpaceTimeout.equals("Y"))) {
			result.stopByCheckFreeSpaceTimeout = false;
		} else {
			result.stopByCheckFreeSpaceTimeout = true;
		}

		// The default is 1024 MB, stored as 1048576 KB, and "500" gives 512000 KB. A negative
		// number is accepted as given, unlike the fail count below.
		if (stopFreeSpaceSizeMbS == null) {
			result.stopFreeSpaceSizeKb = DEFAULT_STOP_FREESPACE_MB * 1024;
		} else {
			try {
				int stopFreeSpaceSizeMb = Integer.parseInt(stopFreeSpaceSizeMbS);
				result.stopFreeSpaceSizeKb = stopFreeSpaceSizeMb * 1024;
			} catch (Exception e) {
				result.stopFreeSpaceSizeKb = DEFAULT_STOP_FREESPACE_MB * 1024;
			}
		}

		result.stopFreeSpaceCheckVolume = stopFreeSpaceCheckVolume;

		// "30" gives 30000 ms; a missing or unparsable value falls back to 60000 ms.
		if (stopFreeSpaceCheckTimeoutS == null) {
			result.stopFreeSpaceCheckTimeout = DEFAULT_TIMEOUT_S * 1000;
		} else {
			try {
				int stopFreeSpaceCheckTimeout = Integer.parseInt(stopFreeSpaceCheckTimeoutS);
				result.stopFreeSpaceCheckTimeout = stopFreeSpaceCheckTimeout * 1000;
			} catch (Exception e) {
				result.stopFreeSpaceCheckTimeout = DEFAULT_TIMEOUT_S * 1000;
			}
		}

		// for log transport
		if (stopByLogTransportFail == null || (!stopByLogTransportFail.equals("Y"))) {
			result.stopByLogTransportFail = false;
		} else {
			result.stopByLogTransportFail = true;
		}
		if (stopLogTransportFailCount == null) {
			result.stopLogTransportFailCount = DEFAULT_STOP_LOG_TRANSPORT_FAIL_COUNT;
		} else {
			try {
				int failCount = Integer.parseInt(stopLogTransportFailCount);
				// Zero or negative counts fall back to 2.
				if (failCount > 0) {
					result.stopLogTransportFailCount = failCount;
				} else {
					result.stopLogTransportFailCount = DEFAULT_STOP_LOG_TRANSPORT_FAIL_COUNT;
				}
			} catch (Exception e) {
				result.stopLogTransportFailCount = DEFAULT_STOP_LOG_TRANSPORT_FAIL_COUNT;
			}
		}
		return result;
	}

	public boolean pauseLogging(String logPath, int transportErrorContinuousCount) {
		// With both rules off the answer is always false and no disk check runs.
		if (stopByFreeSpace || stopByLogTransportFail) {
			// going
		} else {
			return false;
		}
		if (stopByFreeSpace) {
			// Without a configured volume, the logger's own path is measured.
			String checkPath = stopFreeSpaceCheckVolume;
			if (checkPath == null) {
				checkPath = logPath;
			}
			try {
				long freekb = freeSpaceKb(checkPath);
				// -1 means the measurement gave no answer. It pauses only when
				// stopByCheckFreeSpaceTimeout is on; otherwise the space rule is passed over. Any
				// error thrown by the check is swallowed the same way.
				if (freekb == -1) {
					if (stopByCheckFreeSpaceTimeout) {
						return true;
					}
				}
				if (freekb >= 0) {
					// Pauses at or below the threshold: with the 1048576 KB default, exactly
					// 1048576 KB free pauses logging.
					if (freekb <= stopFreeSpaceSizeKb) {
						return true;
					}
				}
			} catch (Throwable e) {
			}
		}
		if (stopByLogTransportFail) {
			// With the count at 2, the second consecutive transport error pauses logging.
			if (transportErrorContinuousCount >= stopLogTransportFailCount) {
				return true;
			}
		}
		return false;
	}

	public long freeSpaceKb(String volume) {
		try {
			FileSystemChecker fsc = new FileSystemChecker();
			fsc.start(volume);
			// Waits at most stopFreeSpaceCheckTimeout ms for the helper to finish; a result of -1
			// is treated as no answer, and the helper's stop is called.
			fsc.join(this.stopFreeSpaceCheckTimeout);
			long result = fsc.getFreeSize();
			if (result == -1) {
				fsc.stop();
			}
			return result;
		} catch (Exception e) {
			// Any exception while measuring is reported as -1, the same as no answer.
			return -1;
		}
	}

	public void printInfo() {
		System.out.println("stop.by.freespace = " + stopByFreeSpace);
		System.out.println("stop.freespace.size.mb = " + (this.stopFreeSpaceSizeKb/1024));
	}

	/**
	 * Prints free space for one fixed path twice, once through FileSystemUtils directly and once
	 * through the helper with a 100 ms wait.
	 */
	public static void main(String args[]) throws Exception {
		long freekb = FileSystemUtils.freeSpaceKb("C:\\test");
		System.out.println(freekb);
		FileSystemChecker fsc = new FileSystemChecker();
		fsc.start("C:\\test");
		fsc.join(100L);
		System.out.println(fsc.getFreeSize());
	}
}
