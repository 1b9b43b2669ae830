/*
 * Stand-in for the maker's ARIA cipher library, which is not available here.
 * Encrypts with BouncyCastle's ARIA engine (a 32-byte key gives ARIA-256), ECB with PKCS7
 * padding, as the callers give no IV: encrypt returns Base64 text, encryptToFile writes a file.
 */
package kr.co.quavevex.wt.ext.kr.cipher.aria;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class AriaCipher {

	private static BufferedBlockCipher newCipher(byte[] key) {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new ARIAEngine(), new PKCS7Padding());
		cipher.init(true, new KeyParameter(key));
		return cipher;
	}

	/**
	 * Base64 (one line) of the ARIA cipher text of data.
	 */
	public static String encrypt(byte[] data, byte[] key) throws Exception {
		BufferedBlockCipher cipher = newCipher(key);
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return Base64.getEncoder().encodeToString(result);
	}

	/**
	 * Writes the ARIA cipher text of file src to file dst, reading bufferSize bytes at a time.
	 * Returns false on any failure (a partial dst may be left).
	 */
	public static boolean encryptToFile(String dst, String src, byte[] key, int bufferSize) {
		InputStream in = null;
		OutputStream out = null;
		try {
			BufferedBlockCipher cipher = newCipher(key);
			if (bufferSize <= 0) {
				bufferSize = 8192;
			}
			byte[] buf = new byte[bufferSize];
			byte[] outBuf = new byte[cipher.getOutputSize(bufferSize)];
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			int read;
			while ((read = in.read(buf)) != -1) {
				int len = cipher.processBytes(buf, 0, read, outBuf, 0);
				out.write(outBuf, 0, len);
			}
			int len = cipher.doFinal(outBuf, 0);
			out.write(outBuf, 0, len);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
