/*
 * Stand-in for the maker's library (kr.co.quavevex.wt.common), which is not available here.
 * Plain FTP client for WeedsWalLogTransporter, handed on to commons-net's FTPClient: log in,
 * change folder, upload a file or bytes under a lock name and rename it to the final name.
 * SslFtpUtil reuses it with an FTPSClient.
 */
package kr.co.quavevex.wt.common.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class NormalFtpUtil implements FTPUtilInterface {
	/**
	 * Milliseconds to wait for the connection, and for any read on it, so a dead server cannot
	 * hold the transport thread forever.
	 */
	protected static final int CONNECT_TIMEOUT = 30000;
	protected static final int SOCKET_TIMEOUT = 60000;
	protected FTPClient ftp;
	protected String message;
	protected int bufferSize = 0;

	public NormalFtpUtil() {
	}
	/**
	 * The client to use; SslFtpUtil gives an FTPSClient.
	 */
	protected FTPClient createClient() {
		return new FTPClient();
	}
	/**
	 * Runs after a successful login, before the transfer mode is set.
	 */
	protected void afterLogin() throws Exception {
	}
	public boolean login(String server, int port, String user, String password, boolean passive) {
		disconnect();
		try {
			ftp = createClient();
			ftp.setConnectTimeout(CONNECT_TIMEOUT);
			ftp.setDefaultTimeout(SOCKET_TIMEOUT);
			ftp.setDataTimeout(Duration.ofMillis(SOCKET_TIMEOUT));
			ftp.connect(server, port > 0 ? port : ftp.getDefaultPort());
			message = reply();
			if (! FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				disconnect();
				return false;
			}
			if (! ftp.login(user, password)) {
				message = reply();
				disconnect();
				return false;
			}
			message = reply();
			afterLogin();
			if (passive) {
				ftp.enterLocalPassiveMode();
			} else {
				ftp.enterLocalActiveMode();
			}
			if (bufferSize > 0) {
				ftp.setBufferSize(bufferSize);
			}
			return true;
		} catch (Exception e) {
			message = error(e);
			disconnect();
			return false;
		}
	}
	public void setBuffer(int bufferSize) {
		this.bufferSize = bufferSize;
		if (ftp != null && bufferSize > 0) {
			ftp.setBufferSize(bufferSize);
		}
	}
	public boolean cd(String path) {
		if (path == null || path.equals("")) {
			return true;
		}
		if (ftp == null) {
			message = "Connection is not open";
			return false;
		}
		try {
			boolean ok = ftp.changeWorkingDirectory(path);
			message = reply();
			return ok;
		} catch (Exception e) {
			message = error(e);
			return false;
		}
	}
	public void setFileType(int fileType) {
		if (ftp == null) {
			return;
		}
		try {
			ftp.setFileType(fileType);
			message = reply();
		} catch (Exception e) {
			message = error(e);
		}
	}
	public boolean putWithLockInfo(String localPath, String remoteName, String suffix, String lockSuffix, Object unused) {
		String finalName = new StringBuffer().append(remoteName).append(suffix == null ? "" : suffix).toString();
		InputStream in = null;
		try {
			in = new FileInputStream(localPath);
			return store(in, finalName, lockSuffix);
		} catch (Exception e) {
			message = error(e);
			return false;
		} finally {
			close(in);
		}
	}
	public boolean putWithLockInfo(String remoteName, byte[] data, String lockSuffix, Object unused) {
		return store(new ByteArrayInputStream(data == null ? new byte[0] : data), remoteName, lockSuffix);
	}
	/**
	 * Stores the stream as finalName + lockSuffix and renames it to finalName. When the rename is
	 * refused (the final name may already exist), the old file is deleted and the rename tried
	 * once more; when that fails too, the lock file is removed.
	 */
	private boolean store(InputStream in, String finalName, String lockSuffix) {
		if (ftp == null) {
			message = "Connection is not open";
			return false;
		}
		String lockName = new StringBuffer().append(finalName).append(lockSuffix == null ? "" : lockSuffix).toString();
		try {
			InputStream is = bufferSize > 0 ? new BufferedInputStream(in, bufferSize) : in;
			if (! ftp.storeFile(lockName, is)) {
				message = reply();
				quietDelete(lockName);
				return false;
			}
			message = reply();
			if (lockName.equals(finalName)) {
				return true;
			}
			if (! ftp.rename(lockName, finalName)) {
				String refused = reply();
				quietDelete(finalName);
				if (! ftp.rename(lockName, finalName)) {
					message = refused;
					quietDelete(lockName);
					return false;
				}
			}
			message = reply();
			return true;
		} catch (Exception e) {
			message = error(e);
			return false;
		}
	}
	private void quietDelete(String name) {
		try {
			ftp.deleteFile(name);
		} catch (Exception e) {
		}
	}
	public String getMessage() {
		return message;
	}
	public void disconnect() {
		if (ftp == null) {
			return;
		}
		try {
			if (ftp.isConnected()) {
				try {
					ftp.logout();
				} catch (Exception e) {
				}
				ftp.disconnect();
			}
		} catch (Exception e) {
		}
		ftp = null;
	}
	private String reply() {
		String r = ftp == null ? null : ftp.getReplyString();
		return r == null ? "" : r.trim();
	}
	static String error(Throwable e) {
		return new StringBuffer().append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).toString();
	}
	static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
