/*
 * Stand-in for the maker's library (kr.co.quavevex.wt.common), which is not available here.
 * The common face of the three file transfer clients (NormalFtpUtil for FTP, SslFtpUtil for
 * FTPS and SFtpUtil for SFTP) that WeedsWalLogTransporter uses to send finished logs. Uploads
 * go to "name + lock suffix" first and are renamed to their final name afterwards, so a reader
 * on the server never takes a file that is still being written.
 */
package kr.co.quavevex.wt.common.util;

public interface FTPUtilInterface {
	/**
	 * Connects and logs in. Returns false on any failure; getMessage() then says why.
	 * passive chooses passive data connections (FTP and FTPS only).
	 */
	public boolean login(String server, int port, String user, String password, boolean passive);
	/**
	 * Buffer size in bytes for the transfers; 0 or less keeps the client's default.
	 */
	public void setBuffer(int bufferSize);
	/**
	 * Changes the remote folder. False when the folder is not there. A null or empty path keeps
	 * the current folder and returns true.
	 */
	public boolean cd(String path);
	/**
	 * Transfer type of the FTP protocol (2 = binary). SFTP has no such setting.
	 */
	public void setFileType(int fileType);
	/**
	 * Uploads the local file as remoteName + suffix + lockSuffix, then renames it to
	 * remoteName + suffix. The last argument is not used (callers pass null).
	 */
	public boolean putWithLockInfo(String localPath, String remoteName, String suffix, String lockSuffix, Object unused);
	/**
	 * Uploads the bytes as remoteName + lockSuffix, then renames it to remoteName. The last
	 * argument is not used (callers pass null).
	 */
	public boolean putWithLockInfo(String remoteName, byte[] data, String lockSuffix, Object unused);
	/**
	 * The last server reply, or the last error as "ExceptionName: message".
	 */
	public String getMessage();
	/**
	 * Logs out and closes the connection; safe to call more than once.
	 */
	public void disconnect();
}
