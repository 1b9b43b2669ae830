package kr.co.quavevex.wt.wal.util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;

/**
 * Runs an external command and waits for it.
 */
public class ProcessExecutor {
	
	/**
	 * A command naming an existing file is run as it is; otherwise it is split at white space, so
	 * a setting like "gzip -f" may carry its own options. The args follow. The command's output
	 * is read and dropped so it cannot block on a full pipe. True only on exit code 0.
	 */
	public static boolean execute(String command, String[] args) {
		if (command == null || command.trim().equals("")) return false;
		List<String> cmd = new ArrayList<String>();
		if (new File(command).exists()) {
			cmd.add(command);
		} else {
			cmd.addAll(Arrays.asList(command.trim().split("\\s+")));
		}
		if (args != null) {
			cmd.addAll(Arrays.asList(args));
		}
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			p.getOutputStream().close();
			InputStream is = p.getInputStream();
			byte[] buf = new byte[4096];
			try {
				while (is.read(buf) != -1) {
				}
			} finally {
				is.close();
			}
			return p.waitFor() == 0;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} catch (Exception e) {
			LoggerUtil.writeException("ProcessExecutor.execute : " + cmd, e, null);
			return false;
		}
	}
}
