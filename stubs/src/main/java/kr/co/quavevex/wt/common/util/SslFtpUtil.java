/*
 * Stand-in for the maker's library (kr.co.quavevex.wt.common), which is not available here.
 * FTPS client (explicit TLS, AUTH TLS on the normal FTP port) for WeedsWalLogTransporter,
 * handed on to commons-net's FTPSClient. The callers give no trust settings, so any server
 * certificate is accepted. After login the data channel is protected too (PBSZ 0, PROT P).
 * Everything else works as in NormalFtpUtil.
 */
package kr.co.quavevex.wt.common.util;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

public class SslFtpUtil extends NormalFtpUtil {
	public SslFtpUtil() {
		super();
	}
	protected FTPClient createClient() {
		FTPSClient client = new FTPSClient(false);
		client.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
		return client;
	}
	protected void afterLogin() throws Exception {
		FTPSClient client = (FTPSClient) ftp;
		client.execPBSZ(0);
		client.execPROT("P");
	}
}
