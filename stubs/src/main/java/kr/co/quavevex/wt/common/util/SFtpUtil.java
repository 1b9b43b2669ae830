/*
 * Stand-in for the maker's library (kr.co.quavevex.wt.common), which is not available here.
 * SFTP client for WeedsWalLogTransporter, handed on to JSch: password login with no host key
 * checking (the callers give no known hosts), change folder, upload a file or bytes under a
 * lock name and rename it to the final name. SFTP has no passive mode and no transfer type, so
 * those settings are ignored.
 */
package kr.co.quavevex.wt.common.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

public class SFtpUtil implements FTPUtilInterface {
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 60000;
	private Session session;
	private ChannelSftp sftp;
	private String message;
	private int bufferSize = 0;

	public SFtpUtil() {
	}
	public boolean login(String server, int port, String user, String password, boolean passive) {
		disconnect();
		try {
			String host = server;
			// "[::1]" is how an IPv6 address is written with a port; JSch wants it bare.
			if (host != null && host.startsWith("[") && host.endsWith("]")) {
				host = host.substring(1, host.length() - 1);
			}
			session = new JSch().getSession(user, host, port > 0 ? port : 22);
			session.setPassword(password);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			config.put("PreferredAuthentications", "password,keyboard-interactive");
			session.setConfig(config);
			session.setTimeout(SOCKET_TIMEOUT);
			session.connect(CONNECT_TIMEOUT);
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(CONNECT_TIMEOUT);
			message = "OK";
			return true;
		} catch (Exception e) {
			message = NormalFtpUtil.error(e);
			disconnect();
			return false;
		}
	}
	public void setBuffer(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	public boolean cd(String path) {
		if (path == null || path.equals("")) {
			return true;
		}
		if (sftp == null) {
			message = "Connection is not open";
			return false;
		}
		try {
			sftp.cd(path);
			message = "OK";
			return true;
		} catch (Exception e) {
			message = failure(e);
			return false;
		}
	}
	public void setFileType(int fileType) {
	}
	public boolean putWithLockInfo(String localPath, String remoteName, String suffix, String lockSuffix, Object unused) {
		String finalName = new StringBuffer().append(remoteName).append(suffix == null ? "" : suffix).toString();
		InputStream in = null;
		try {
			in = new FileInputStream(localPath);
			return store(in, finalName, lockSuffix);
		} catch (Exception e) {
			message = NormalFtpUtil.error(e);
			return false;
		} finally {
			NormalFtpUtil.close(in);
		}
	}
	public boolean putWithLockInfo(String remoteName, byte[] data, String lockSuffix, Object unused) {
		return store(new ByteArrayInputStream(data == null ? new byte[0] : data), remoteName, lockSuffix);
	}
	/**
	 * Stores the stream as finalName + lockSuffix and renames it to finalName. SFTP refuses to
	 * rename onto an existing file, so then the old file is removed and the rename tried once
	 * more; when that fails too, the lock file is removed.
	 */
	private boolean store(InputStream in, String finalName, String lockSuffix) {
		if (sftp == null) {
			message = "Connection is not open";
			return false;
		}
		String lockName = new StringBuffer().append(finalName).append(lockSuffix == null ? "" : lockSuffix).toString();
		try {
			sftp.put(bufferSize > 0 ? new BufferedInputStream(in, bufferSize) : in, lockName, ChannelSftp.OVERWRITE);
		} catch (Exception e) {
			message = failure(e);
			quietRemove(lockName);
			return false;
		}
		if (! lockName.equals(finalName)) {
			try {
				sftp.rename(lockName, finalName);
			} catch (Exception e) {
				String refused = failure(e);
				quietRemove(finalName);
				try {
					sftp.rename(lockName, finalName);
				} catch (Exception e2) {
					message = refused;
					quietRemove(lockName);
					return false;
				}
			}
		}
		message = "OK";
		return true;
	}
	private void quietRemove(String name) {
		try {
			if (sftp != null && sftp.isConnected()) {
				sftp.rm(name);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * The error text; when the session has dropped it says so, so the caller can tell a lost
	 * connection from a refused file.
	 */
	private String failure(Exception e) {
		String text = NormalFtpUtil.error(e);
		if (sftp == null || ! sftp.isConnected()) {
			text = new StringBuffer().append("Connection lost: ").append(text).toString();
		}
		return text;
	}
	public String getMessage() {
		return message;
	}
	public void disconnect() {
		if (sftp != null) {
			try {
				sftp.disconnect();
			} catch (Exception e) {
			}
			sftp = null;
		}
		if (session != null) {
			try {
				session.disconnect();
			} catch (Exception e) {
			}
			session = null;
		}
	}
}
