/*
 * Logs in to an FTP server, prints whether the login worked, switches to binary file type and
 * uploads one local file through putWithLockInfo before disconnecting.
 */
package kr.co.quavevex.wt.wal.util.test;

import kr.co.quavevex.wt.common.util.FTPUtilInterface;
import kr.co.quavevex.wt.common.util.NormalFtpUtil;

public class Test1 {
	public static void main(String[] args) throws Exception {
		FTPUtilInterface ftpUtil = new NormalFtpUtil();
		
	    boolean isLogin = ftpUtil.login("[fe80::1975:9281:873e:8dac%11]", 19100, "test", "test", true);
	    System.out.println("isLogin --> " + isLogin);
		
		// binary transfer mode
		ftpUtil.setFileType(2);
		
		// The upload runs even if the login printed false.
		ftpUtil.putWithLockInfo("P:\\msdia80.dll", "msdia80.dll", "", ".test", null);
		
		ftpUtil.disconnect();
	}
}
