/*
 * Stand-in for the maker's library (kr.co.quavevex.wt.common), which is not available here.
 * One file of a transport run for the trx record: the run's number, the local file name, the
 * name it got on the server, its size in bytes and its number of lines. createNumber gives
 * each run its own number.
 */
package kr.co.quavevex.wt.common.util.object;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public class TransportContents {
	private static long sequence = 0;
	private String trxNumber;
	private String fileName;
	private String remoteName;
	private long fileBytes;
	private long fileLine;

	private TransportContents() {
	}
	/**
	 * prefix + time to the millisecond + a counter of this process, e.g.
	 * "APS_20250101120000123_1"; never the same twice in one process.
	 */
	public static synchronized String createNumber(String prefix) {
		sequence++;
		return new StringBuffer().append(prefix == null ? "" : prefix)
				.append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()))
				.append("_").append(sequence).toString();
	}
	/**
	 * The entry for the file at path, whose remote name is its file name + suffix; null when
	 * the file is not there.
	 */
	public static TransportContents getObject(String path, String suffix, String trxNumber) {
		if (path == null) {
			return null;
		}
		File f = new File(path);
		if (! f.isFile()) {
			return null;
		}
		TransportContents tc = new TransportContents();
		tc.trxNumber = trxNumber;
		tc.fileName = f.getName();
		tc.remoteName = new StringBuffer().append(f.getName()).append(suffix == null ? "" : suffix).toString();
		tc.fileBytes = f.length();
		tc.fileLine = countLines(f);
		return tc;
	}
	/**
	 * Lines of the text the file holds: a ".gz" file is counted after unpacking, an encrypted
	 * file (".encrypt" in the name) has no readable lines and counts 0. A last line without a
	 * line break counts too. Read errors count 0.
	 */
	private static long countLines(File f) {
		String name = f.getName();
		if (name.indexOf(".encrypt") >= 0) {
			return 0;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			if (name.endsWith(".gz")) {
				in = new GZIPInputStream(in);
			}
			byte[] buf = new byte[65536];
			long lines = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				for (int i = 0; i < n; i++) {
					if (buf[i] == '\n') {
						lines++;
					}
				}
				if (n > 0) {
					last = buf[n - 1];
				}
			}
			if (last != -1 && last != '\n') {
				lines++;
			}
			return lines;
		} catch (Exception e) {
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
	public String getTrxNumber() { return trxNumber; }
	public String getFileName() { return fileName; }
	public String getRemoteName() { return remoteName; }
	public long getFileBytes() { return fileBytes; }
	public long getFileLine() { return fileLine; }
}
