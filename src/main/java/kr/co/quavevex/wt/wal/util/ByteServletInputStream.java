/*
 * Collects a byte body into a growable array and exposes it as a ServletInputStream, as raw bytes,
 * as a decoded String, or as one-line MIME Base64. The constructors fill totalBytes and
 * totalByteLength once and wrap that filled region in the ByteArrayInputStream that read() drains.
 * The add overloads append to the same array, doubling its capacity when needed. String and char
 * input is encoded as UTF-8 before it reaches add(byte[], int, int), and getString, getTotalBytes
 * and getTotalBytesToBase64 all read the array up to totalByteLength. main decodes sample Base64
 * strings and exercises add and getTotalBytes.
 */
package kr.co.quavevex.wt.wal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletInputStream;

import kr.co.quavevex.wt.wal.logger.model.DefaultConfig;
import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;

import java.util.Base64;

/**
 * Buffers bytes in totalBytes, of which only the first totalByteLength are valid; the rest is
 * spare capacity. read() serves bytes from inputStream, which the constructors build (empty for
 * the buffer-size ones), so bytes passed to add() afterwards are not returned by read().
 */
public class ByteServletInputStream extends ServletInputStream {
	/**
	 * Holds a reference to the array current at construction with a fixed window, so bytes added
	 * later stay out of read(). When add() replaces totalBytes with a larger array, this stream
	 * still points at the old array.
	 */
	ByteArrayInputStream inputStream;
	/**
	 * When add() outgrows this array it is replaced by a larger copy, so an array obtained earlier
	 * from getTotalBytes() no longer reflects later additions.
	 */
	byte[] totalBytes;
	/**
	 * Count of valid bytes starting at index 0. add() advances it, and every reader (getString,
	 * getTotalBytesToBase64, callers of getTotalBytes) must stop here.
	 */
	int totalByteLength = 0;
	
	/**
	 * Empty content with default capacity: read() returns -1 at once.
	 */
	public ByteServletInputStream() {
		this(0);//bufferCount default size
	}

	/**
	 * Allocates capacity only: totalByteLength starts at 0, and the stream views zero bytes of b,
	 * so read() returns -1 immediately. A bufferCount of 0 or less, e.g. -5, falls back to
	 * DefaultConfig.DEFAULT_STREAM_BUFFER.
	 */
	public ByteServletInputStream(int bufferCount) {
		byte[] b = null;
		if(bufferCount <= 0) {
			b = new byte[DefaultConfig.DEFAULT_STREAM_BUFFER];
		}
		else {
			b = new byte[bufferCount];
		}
		this.totalBytes = b;
		this.totalByteLength = 0;
		// A zero-length window over b, so the stream is empty from the start even though b has
		// capacity.
		this.inputStream = new ByteArrayInputStream(b, 0, 0);
	}
	
	/**
	 * Takes the string's bytes as the whole content. totalBytes is then exactly full, so the first
	 * add() of any kind doubles it, because add grows the array when the new length reaches
	 * capacity.
	 */
	public ByteServletInputStream(String s, String encodingCharset) {
		byte[] byteVal;
		
		// A null charset means the platform default encoding.
		if(encodingCharset == null) {
			byteVal = s.getBytes();
		}
		else {
			try {
				byteVal = s.getBytes(encodingCharset);
			}
			catch(UnsupportedEncodingException e) {
				// An unknown charset name also falls back to the platform default instead of
				// failing construction.
				byteVal = s.getBytes();
			}
		}
		totalBytes = byteVal;
		totalByteLength = totalBytes.length;
		inputStream = new ByteArrayInputStream(totalBytes);
	}
	
	/**
	 * Reads is until it returns -1. A positive contentLength sizes the first array to
	 * contentLength+1: for a 100-byte body the array holds 101, and after 100 bytes offset is 100
	 * < 101. The next read asks for 1 byte and gets -1, so a body of the announced size needs no
	 * copy. Otherwise bufferCount, or the default size when bufferCount is 0 or less, sets the
	 * starting capacity.
	 */
	public ByteServletInputStream(InputStream is, int contentLength, int bufferCount) throws IOException {
		byte[] b = null;
		if(contentLength <= 0) {
			if(bufferCount <= 0) {
				b = new byte[DefaultConfig.DEFAULT_STREAM_BUFFER];
			}
			else {
				b = new byte[bufferCount];
			}
		}
		else {
			b = new byte[contentLength+1];
		}
		int offset = 0;
		int bytelength = b.length;
		int n = 0;
		// Each read fills the unused tail of b. Once offset reaches the array length, the contents
		// are copied into an array twice as long, e.g. 8 to 16 to 32 while data keeps arriving.
		while((n = is.read(b, offset, bytelength-offset)) != -1) {
			offset+=n;
			if(offset >= bytelength) {
				byte[] newb = new byte[bytelength << 1];
				System.arraycopy(b, 0, newb, 0, offset);
				b = newb;
				bytelength = newb.length;
			}
		}
		
		totalBytes = b;
		totalByteLength = offset;
		// The stream window covers only the offset bytes actually read, not the spare capacity
		// left in b.
		inputStream = new ByteArrayInputStream(totalBytes, 0, offset);
	}
	
	/**
	 * Copies the whole stream through a 1000-byte chunk into a ByteArrayOutputStream, so
	 * totalBytes ends up exactly as long as the data, with no spare capacity. The first add() will
	 * therefore grow it.
	 */
	public ByteServletInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] b = new byte[1000];
		int n;
		while((n = is.read(b)) != -1) {
			// A zero-byte read appends nothing and the loop simply reads again; only -1 ends it.
			if(n == 0) {
				continue;
			}
			outputStream.write(b, 0, n);
		}
		outputStream.close();
		// toByteArray returns a trimmed copy, so here totalBytes.length equals totalByteLength.
		totalBytes = outputStream.toByteArray(); 
		totalByteLength = totalBytes.length;
		inputStream = new ByteArrayInputStream(totalBytes);
	}

	/**
	 * Appends the string encoded as UTF-8. Any exception, such as a NullPointerException for a
	 * null s, is swallowed and nothing is appended.
	 */
	public void add(String s) {
		try {
			this.add(s.getBytes("UTF-8"));
		}
		catch(Exception e) {
			// ignore!!
		}
	}
	
	/**
	 * Builds a String from len chars starting at off, then appends its UTF-8 bytes. A null array
	 * or bounds outside cb throw inside the try, are ignored, and leave the buffer unchanged.
	 */
	public void add(char cb[], int off, int len) {
		try {
			String s = new String(cb, off, len);
			this.add(s.getBytes("UTF-8"));
		}
		catch(Exception e) {
			// ignore!!
		}
	}
	
	/**
	 * b must not be null: b.length is read here, before the null check in add(byte[], int, int)
	 * can run.
	 */
	public void add(byte[] b) {
		this.add(b, 0, b.length);
	}
	
	/**
	 * Appends len bytes of b starting at off, growing totalBytes first if needed, then advances
	 * totalByteLength. A null b returns without change; any other failure is logged with the
	 * arguments.
	 */
	public void add(byte[] b, int off, int len) {
		if(b == null) {
			return;
		}
		try {
			int n = len;
			int offset = 0;
			// An empty buffer counts as capacity 1, so doubling can grow it.
			int bytelength = Math.max(this.totalBytes.length, 1);
			// offset here is the valid length after the copy, not a read position.
			offset = this.totalByteLength + n;
			int prev_bytelength = bytelength;
			// double the buffer until the new data fits
			while(offset >= bytelength) {
				bytelength = bytelength << 1;
			}
			// Reallocates only when the loop doubled at least once. The loop runs while offset >=
			// bytelength, so data that exactly fills capacity still grows it: capacity 10 holding
			// 7 bytes plus 3 more becomes 20. Capacity 10 holding 9 plus 3 also becomes 20.
			if(bytelength > prev_bytelength) {
				byte[] newb = new byte[bytelength];
				// Only the totalByteLength valid bytes are carried over; the new array's tail
				// stays zero.
				System.arraycopy(this.totalBytes, 0, newb, 0, this.totalByteLength);
				bytelength = newb.length;
				this.totalBytes = newb;
			}
			// arraycopy enforces the bounds of off and len against b and throws for negative or
			// oversized values; the catch below then logs it.
			System.arraycopy(b, off, this.totalBytes, this.totalByteLength, len);
			
			// Set only after the copy succeeds, so a failed copy leaves the valid length as it
			// was.
			this.totalByteLength = offset;
		}
		catch(Throwable e) {
			// Throwable is caught, so an OutOfMemoryError from a large allocation is logged here
			// instead of propagating. b is non-null at this point because of the early return.
			LoggerUtil.writeException(
				"ByteServletInputstream.add(byte[] b, int off, int len) : [b.length="+b.length+", off="+off+", len="+len+"]"
				, e
				, null);
		}
	}
	
	/**
	 * Appends one byte, the low 8 bits of b, so 300 stores 44. -1, the end-of-stream value of
	 * InputStream.read, is skipped, so a read() result can be passed straight in.
	 */
	public void add(int b) {
		if(b == -1) {
			return;
		}
		try {
			int n = 1;
			int offset = 0;
			int bytelength = Math.max(this.totalBytes.length, 1);
			offset = this.totalByteLength + n;
			// One doubling always suffices for a single byte. As in the ranged add, the array
			// grows when the new length reaches capacity: 4 valid bytes in capacity 5 plus one
			// more gives capacity 10.
			if(offset >= bytelength) {
				byte[] newb = new byte[bytelength << 1];
				System.arraycopy(this.totalBytes, 0, newb, 0, this.totalByteLength);
				bytelength = newb.length;
				this.totalBytes = newb;
			}
			this.totalBytes[this.totalByteLength] = (byte)b;
			this.totalByteLength = offset;
		}
		catch(Throwable e) {
			LoggerUtil.writeException("ByteServletInputstream.add", e, null);
		}
	}
	
	/**
	 * Returns the backing array itself, which is usually longer than the data. Only the first
	 * getTotalByteLength() bytes are meaningful, and later add() calls may write into this array
	 * or replace it.
	 */
	public byte[] getTotalBytes() {
		return this.totalBytes;
	}
	
	public int getTotalByteLength() {
		return this.totalByteLength;
	}
	
	/**
	 * Decodes the valid bytes with encodingCharset, or with the platform default when it is null.
	 * An unknown charset name returns an empty string instead of throwing.
	 */
	public String getString(String encodingCharset) {
		try {
			if(encodingCharset == null) {
				return new String(this.totalBytes, 0, this.totalByteLength);
			}
			else {
				return new String(this.totalBytes, 0, this.totalByteLength, encodingCharset);
			}
		}
		catch(Exception e) {
			return "";
		}
	}

	/**
	 * Serves bytes only from the window fixed by the constructor and returns -1 once that window
	 * is used up.
	 */
	@Override
	public int read() throws IOException {
		return this.inputStream.read();
	}
	
	/**
	 * Encodes only the valid bytes with the MIME encoder, which breaks its output into
	 * 76-character lines separated by CRLF. The CR and LF are then stripped, leaving one line of
	 * standard Base64. No data gives an empty string.
	 */
	public String getTotalBytesToBase64() {
		if(totalBytes == null || totalByteLength == 0) {
			return "";
		}
		Base64.Encoder encoder = Base64.getMimeEncoder();
		// Copies into an exact-length array because the encoder takes a whole array and totalBytes
		// has spare capacity. For 10 valid bytes this yields 16 characters, the last two being
		// padding.
		byte[] b = new byte[totalByteLength];
		System.arraycopy(totalBytes, 0, b, 0, totalByteLength);
		String retVal = encoder.encodeToString(b);
		b = null;
		retVal=retVal.replaceAll("\n", "");
		retVal=retVal.replaceAll("\r", "");
		return retVal;
	}
	
	/**
	 * Manual check: decodes a sample Base64 string, round-trips ten zero bytes, and fills a small
	 * buffer through both array add overloads.
	 */
	public static void main(String[] args) throws Exception {
		String ss = "YT0mJTNDJTNGeG1sK3ZlcnNpb249JTIyMS4wJTIyJTNGJTNFJTBEJTBBJTNDTWVzc2FnZSUzRSUzQ0hlYWRlciUzRSUzQ0dyb3VwJTNFQ3VzdENvb3BlcmF0aW9uJTNDJTJGR3JvdXAlM0UlM0NTZXJ2aWNlJTNFR1UuTVNJU1JNQ0klM0MlMkZTZXJ2aWNlJTNFJTNDQ2hhbm5lbCUzRUREJTNDJTJGQ2hhbm5lbCUzRSUzQ1NlbmRlciUzRTEwMDAyMDg3JTNDJTJGU2VuZGVyJTNFJTNDUnRuQ2QlMkYlM0UlM0NSdG5Nc2clMkYlM0UlM0MlMkZIZWFkZXIlM0UlM0NCb2R5JTNFJTNDcGdMc3QlM0UlM0Njb25kK2lkJTNEJTIyc2VjdENvZGUlMjIlM0UwMzYyJTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJyZXFDbGVya05vJTIyJTNFMTAwMDIwODclM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMnJlcVN0RGF0ZSUyMiUzRTIwMTAtMTEtMTElM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMnJlcUVuZERhdGUlMjIlM0UyMDEwLTExLTE4JTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJwcm9jU3R0JTIyJTNFMDElM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMmNsZXJrTm8lMjIlM0UxMDAwMjA4NyUzQyUyRmNvbmQlM0UlM0Njb25kK2lkJTNEJTIyanVtaW5ObyUyMiUzRSUzQyUyRmNvbmQlM0UlM0Njb25kK2lkJTNEJTIyY2FyZE5vJTIyJTNFJTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJ3b3JrQ2xzJTIyJTNFMDElM0MlMkZjb25kJTNFJTNDcGdJbmYrY3VyUGclM0QlMjIxJTIyK3BlclBnJTNEJTIyMjElMjIlM0UlM0Nma2V5K2lkJTNEJTIya2V5Q2xlcmtObyUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNEJTIya2V5UmVxVGltZSUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNEJTIya2V5UmVxRGF0ZSUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNEJTIya2V5Um93TnVtJTIyJTNFMCUzQyUyRmZrZXklM0UlM0MlMkZwZ0luZiUzRSUzQyUyRnBnTHN0JTNFJTNDJTJGQm9keSUzRSUzQyUyRk1lc3NhZ2UlM0UlMEQlMEE=";
		ss = "UEsDBBQACAAIAEyVdj0AAAAAAAAAAAAAAAA4AAAAPD94bWwgdmVyc2lvbj0nMS4wJz8%2BPG1lc3NhZ2U%2BPHRlc3Q%2BMTExPC90ZXN0PjwvbWVzc2FnZT4DAFBLBwgAAAAAAgAAAAAAAABQSwECFAAUAAgACABMlXY9AAAAAAIAAAAAAAAAOAAAAAAAAAAAAAAAAAAAAAAAPD94bWwgdmVyc2lvbj0nMS4wJz8%2BPG1lc3NhZ2U%2BPHRlc3Q%2BMTExPC90ZXN0PjwvbWVzc2FnZT5QSwUGAAAAAAEAAQBmAAAAaAAAAAAA";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIj8DQo8TWVzc2FnZT48SGVhZGVyPjxHcm91cD5TYWxlc0N1c3RvbWVyPC9Hcm91cD48U2VydmljZT5HVS5TQ0lEQ05DSTwvU2VydmljZT48Q2hhbm5lbD5ERDwvQ2hhbm5lbD48U2VuZGVyPjUwMDAwMTE3PC9TZW5kZXIPFJ0bkNkLz48UnRuTXNnLz48L0hlYWRlcj48Qm9keT48Y3VzdEluZm8PGNsa05vPjUwMDAwMTE3PC9jbGtObz48Y3VTZXEMTwvY3VTZXEPGN1Tm0uemxuDwvY3VObT48YmlEYXkPC9iaURheT48c2V4PjE8L3NleD48am9iQ2QMTAyMTAxPC9qb2JDZD48aFppcE4MTAwNzcyPC9oWmlwTj48aFpTZXEMTwvaFpTZXEPGhEdEFkPsTav8C31br0tfkgNMPPC9oRHRBZD48b1ppcE4MTEwMTIzPC9vWmlwTj48b1pTZXEMTwvb1pTZXEPG9EdEFkPrvzvLzB1rzSPC9vRHRBZD48aFBObzEMDEwPC9oUE5vMT48aFBObzIMzQzPC9oUE5vMj48aFBObzMMzU0MzwvaFBObzMPGhUTm8xPjAyPC9oVE5vMT48aFRObzINDU0PC9oVE5vMj48aFRObzMMjEzMTwvaFRObzMPG9UTm8xPjAyPC9vVE5vMT48b1RObzIMzUzPC9vVE5vMj48b1RObzMMzQ1Mzwvb1RObzMPG9GeE5vMT4wMjwvb0Z4Tm8xPjxvRnhObzIMzM0PC9vRnhObzIPG9GeE5vMz43NDQ2PC9vRnhObzMPGVtYWlsPnRlc3RAbmF2ZXIuY29tPC9lbWFpbD48ZFBhdGgMDE8L2RQYXRoPjxtZW1vPsXXvbrGrjwvbWVtbz48aW50UmMPC9pbnRSYz48aW50Tm0PC9pbnRObT48aW5ySWQPC9pbnJJZD48aW5yTm0PC9pbnJObT48aVVzWW4PC9pVXNZbj48aVB0eUYTjwvaVB0eUYPG1DdENzPjwvbUN0Q3MPGVGbGFnPk48L2VGbGFnPjxoc0hkTGlzdD48Y2xrTm8NTAwMDAxMTc8L2Nsa05vPjxjdVNlcT4xPC9jdVNlcT48aHNTZXEMzwvaHNTZXEPGhzTm0uemxuDwvaHNObT48aHNSZWwMDE8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMTwvc2V4Pjxqb2JDZD4xMDIxMDE8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4yPC9oc1NlcT48aHNObT656bG4MjwvaHNObT48aHNSZWwMDI8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMjwvc2V4Pjxqb2JDZD5BMjExMTI8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4xPC9oc1NlcT48aHNObT656bG4MTwvaHNObT48aHNSZWwMTM8L2hzUmVsPjxiaURheT4yMDAxMDIyMjwvYmlEYXkPHNleD4xPC9zZXgPGpvYkNkPjgwMTAwMTwvam9iQ2QPC9oc0hkTGlzdD48L2N1c3RJbmZvPjwvQm9keT48L01lc3NhZ2UDQo=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIj8DQo8TWVzc2FnZT48SGVhZGVyPjxHcm91cD5TYWxlc0N1c3RvbWVyPC9Hcm91cD48U2VydmljZT5HVS5TQ0lEQ05DSTwvU2VydmljZT48Q2hhbm5lbD5ERDwvQ2hhbm5lbD48U2VuZGVyPjUwMDAwMTE3PC9TZW5kZXIPFJ0bkNkLz48UnRuTXNnLz48L0hlYWRlcj48Qm9keT48Y3VzdEluZm8PGNsa05vPjUwMDAwMTE3PC9jbGtObz48Y3VTZXEMTwvY3VTZXEPGN1Tm0uemxuDwvY3VObT48YmlEYXkPC9iaURheT48c2V4PjE8L3NleD48am9iQ2QMTAyMTAxPC9qb2JDZD48aFppcE4MTAwNzcyPC9oWmlwTj48aFpTZXEMTwvaFpTZXEPGhEdEFkPsTav8C31br0tfkgNMPPC9oRHRBZD48b1ppcE4MTEwMTIzPC9vWmlwTj48b1pTZXEMTwvb1pTZXEPG9EdEFkPrvzvLzB1rzSPC9vRHRBZD48aFBObzEMDEwPC9oUE5vMT48aFBObzIMzQzPC9oUE5vMj48aFBObzMMzU0MzwvaFBObzMPGhUTm8xPjAyPC9oVE5vMT48aFRObzINDU0PC9oVE5vMj48aFRObzMMjEzMTwvaFRObzMPG9UTm8xPjAyPC9vVE5vMT48b1RObzIMzUzPC9vVE5vMj48b1RObzMMzQ1Mzwvb1RObzMPG9GeE5vMT4wMjwvb0Z4Tm8xPjxvRnhObzIMzM0PC9vRnhObzIPG9GeE5vMz43NDQ2PC9vRnhObzMPGVtYWlsPnRlc3RAbmF2ZXIuY29tPC9lbWFpbD48ZFBhdGgMDE8L2RQYXRoPjxtZW1vPsXXvbrGrjwvbWVtbz48aW50UmMPC9pbnRSYz48aW50Tm0PC9pbnRObT48aW5ySWQPC9pbnJJZD48aW5yTm0PC9pbnJObT48aVVzWW4PC9pVXNZbj48aVB0eUYTjwvaVB0eUYPG1DdENzPjwvbUN0Q3MPGVGbGFnPk48L2VGbGFnPjxoc0hkTGlzdD48Y2xrTm8NTAwMDAxMTc8L2Nsa05vPjxjdVNlcT4xPC9jdVNlcT48aHNTZXEMzwvaHNTZXEPGhzTm0uemxuDwvaHNObT48aHNSZWwMDE8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMTwvc2V4Pjxqb2JDZD4xMDIxMDE8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4yPC9oc1NlcT48aHNObT656bG4MjwvaHNObT48aHNSZWwMDI8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMjwvc2V4Pjxqb2JDZD5BMjExMTI8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4xPC9oc1NlcT48aHNObT656bG4MTwvaHNObT48aHNSZWwMTM8L2hzUmVsPjxiaURheT4yMDAxMDIyMjwvYmlEYXkPHNleD4xPC9zZXgPGpvYkNkPjgwMTAwMTwvam9iQ2QPC9oc0hkTGlzdD48L2N1c3RJbmZvPjwvQm9keT48L01lc3NhZ2UDQo=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIj8 DQo8TWVzc2FnZT48SGVhZGVyPjxHcm91cD5TYWxlc0N1c3RvbWVyPC9Hcm91cD48U2VydmljZT5HVS5TQ0lEQ05DSTwvU2VydmljZT48Q2hhbm5lbD5ERDwvQ2hhbm5lbD48U2VuZGVyPjUwMDAwMTE3PC9TZW5kZXI PFJ0bkNkLz48UnRuTXNnLz48L0hlYWRlcj48Qm9keT48Y3VzdEluZm8 PGNsa05vPjUwMDAwMTE3PC9jbGtObz48Y3VTZXE MTwvY3VTZXE PGN1Tm0 uemxuDwvY3VObT48YmlEYXk PC9iaURheT48c2V4PjE8L3NleD48am9iQ2Q MTAyMTAxPC9qb2JDZD48aFppcE4 MTAwNzcyPC9oWmlwTj48aFpTZXE MTwvaFpTZXE PGhEdEFkPsTav8C31br0tfkgNMP PC9oRHRBZD48b1ppcE4 MTEwMTIzPC9vWmlwTj48b1pTZXE MTwvb1pTZXE PG9EdEFkPrvzvLzB1rzSPC9vRHRBZD48aFBObzE MDEwPC9oUE5vMT48aFBObzI MzQzPC9oUE5vMj48aFBObzM MzU0MzwvaFBObzM PGhUTm8xPjAyPC9oVE5vMT48aFRObzI NDU0PC9oVE5vMj48aFRObzM MjEzMTwvaFRObzM PG9UTm8xPjAyPC9vVE5vMT48b1RObzI MzUzPC9vVE5vMj48b1RObzM MzQ1Mzwvb1RObzM PG9GeE5vMT4wMjwvb0Z4Tm8xPjxvRnhObzI MzM0PC9vRnhObzI PG9GeE5vMz43NDQ2PC9vRnhObzM PGVtYWlsPnRlc3RAbmF2ZXIuY29tPC9lbWFpbD48ZFBhdGg MDE8L2RQYXRoPjxtZW1vPsXXvbrGrjwvbWVtbz48aW50UmM PC9pbnRSYz48aW50Tm0 PC9pbnRObT48aW5ySWQ PC9pbnJJZD48aW5yTm0 PC9pbnJObT48aVVzWW4 PC9pVXNZbj48aVB0eUY TjwvaVB0eUY PG1DdENzPjwvbUN0Q3M PGVGbGFnPk48L2VGbGFnPjxoc0hkTGlzdD48Y2xrTm8 NTAwMDAxMTc8L2Nsa05vPjxjdVNlcT4xPC9jdVNlcT48aHNTZXE MzwvaHNTZXE PGhzTm0 uemxuDwvaHNObT48aHNSZWw MDE8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXg MTwvc2V4Pjxqb2JDZD4xMDIxMDE8L2pvYkNkPjwvaHNIZExpc3Q PGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8 PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4yPC9oc1NlcT48aHNObT656bG4MjwvaHNObT48aHNSZWw MDI8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXg Mjwvc2V4Pjxqb2JDZD5BMjExMTI8L2pvYkNkPjwvaHNIZExpc3Q PGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8 PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4xPC9oc1NlcT48aHNObT656bG4MTwvaHNObT48aHNSZWw MTM8L2hzUmVsPjxiaURheT4yMDAxMDIyMjwvYmlEYXk PHNleD4xPC9zZXg PGpvYkNkPjgwMTAwMTwvam9iQ2Q PC9oc0hkTGlzdD48L2N1c3RJbmZvPjwvQm9keT48L01lc3NhZ2U DQo=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iRVVDLUtSIj8%2BPE1lc3NhZ2U%2BPEhlYWRlcj48R3JvdXA%2BU2FsZXNDdXN0b21lcjwvR3JvdXA%2BPFNlcnZpY2U%2BR1UuU0NJRFJDQ1U8L1NlcnZpY2U%2BPENoYW5uZWw%2BQ05TVDwvQ2hhbm5lbD48U2VuZGVyPjEwMTAwNzcxPC9TZW5kZXI%2BPC9IZWFkZXI%2BPEJvZHk%2BPHJEYXRhICBrZXlDcz0iMSIga3lWYWw9IjcxMTAzMDIwNjg3MjMiIGNsa05vPSIxMDEwMDc3MSIgIC8%2BPC9Cb2R5PjwvTWVzc2FnZT4=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iRVVDLUtSIj8+PE1lc3NhZ2U+PEhlYWRlcj48R3JvdXA+U2FsZXNDdXN0b21lcjwvR3JvdXA+PFNlcnZpY2U+R1UuU0NJRFJDQ1U8L1NlcnZpY2U+PENoYW5uZWw+Q05TVDwvQ2hhbm5lbD48U2VuZGVyPjEwMTAwNzcxPC9TZW5kZXI+PC9IZWFkZXI+PEJvZHk+PHJEYXRhICBrZXlDcz0iMSIga3lWYWw9IjcxMTAzMDIwNjg3MjMiIGNsa05vPSIxMDEwMDc3MSIgIC8+PC9Cb2R5PjwvTWVzc2FnZT4=";
		// Only the final value assigned to ss reaches the decoder; the earlier assignments are
		// overwritten.
		Base64.Decoder decoder = Base64.getMimeDecoder();
		
		byte[] b = decoder.decode(ss);
		
		System.out.println(new String(b));
		
		// Ten zero bytes encode to 16 characters, the last two being padding. Decoding returns the
		// same ten bytes, which are printed one per line.
		b = new byte[10];
		Base64.Encoder encoder = Base64.getMimeEncoder();
		String s = encoder.encodeToString(b);
		System.out.println(s);
		
		b = decoder.decode(s);
		ss = new String(b);
		System.out.println("["+ss+"]");
		for(int i = 0; i < b.length; i++) {
			System.out.println(b[i]);
		}
		
		// Capacity 10. Each pass appends 3 bytes, then the 2 bytes of b3 at indexes 1 and 2. The
		// length reaches 10 in pass two, so capacity goes to 20; it reaches 20 in pass four, so
		// capacity goes to 40; it reaches 40 in pass eight, so capacity goes to 80. After ten
		// passes it ends at 50 valid bytes.
		ByteServletInputStream bsis = new ByteServletInputStream(10);
		
		byte[] b2 = {1,2,3};
		byte[] b3 = {4,5,6,7,8};
		
		for(int i = 0; i < 10; i++) {
			bsis.add(b2);
			bsis.add(b3, 1, 2);
		}
		// These assignments are overwritten; only the last string, repeated by the doublings
		// below, is added.
		ss = "YT0mJTNDJTNGeG1sK3ZlcnNpb249JTIyMS4wJTIyJTNGJTNFJTBEJTBBJTNDTWVzc2FnZSUzRSUzQ0hlYWRlciUzRSUzQ0dyb3VwJTNFQ3VzdENvb3BlcmF0aW9uJTNDJTJGR3JvdXAlM0UlM0NTZXJ2aWNlJTNFR1UuTVNJU1JNQ0klM0MlMkZTZXJ2aWNlJTNFJTNDQ2hhbm5lbCUzRUREJTNDJTJGQ2hhbm5lbCUzRSUzQ1NlbmRlciUzRTEwMDAyMDg3JTNDJTJGU2VuZGVyJTNFJTNDUnRuQ2QlMkYlM0UlM0NSdG5Nc2clMkYlM0UlM0MlMkZIZWFkZXIlM0UlM0NCb2R5JTNFJTNDcGdMc3QlM0UlM0Njb25kK2lkJTNEJTIyc2VjdENvZGUlMjIlM0UwMzYyJTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJyZXFDbGVya05vJTIyJTNFMTAwMDIwODclM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMnJlcVN0RGF0ZSUyMiUzRTIwMTAtMTEtMTElM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMnJlcUVuZERhdGUlMjIlM0UyMDEwLTExLTE4JTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJwcm9jU3R0JTIyJTNFMDElM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMmNsZXJrTm8lMjIlM0UxMDAwMjA4NyUzQyUyRmNvbmQlM0UlM0Njb25kK2lkJTNEJTIyanVtaW5ObyUyMiUzRSUzQyUyRmNvbmQlM0UlM0Njb25kK2lkJTNEJTIyY2FyZE5vJTIyJTNFJTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJ3b3JrQ2xzJTIyJTNFMDElM0MlMkZjb25kJTNFJTNDcGdJbmYrY3VyUGclM0QlMjIxJTIyK3BlclBnJTNEJTIyMjElMjIlM0UlM0Nma2V5K2lkJTNEJTIya2V5Q2xlcmtObyUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNEJTIya2V5UmVxVGltZSUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNEJTIya2V5UmVxRGF0ZSUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNEJTIya2V5Um93TnVtJTIyJTNFMCUzQyUyRmZrZXklM0UlM0MlMkZwZ0luZiUzRSUzQyUyRnBnTHN0JTNFJTNDJTJGQm9keSUzRSUzQyUyRk1lc3NhZ2UlM0UlMEQlMEE=";
		ss = "UEsDBBQACAAIAEyVdj0AAAAAAAAAAAAAAAA4AAAAPD94bWwgdmVyc2lvbj0nMS4wJz8%2BPG1lc3NhZ2U%2BPHRlc3Q%2BMTExPC90ZXN0PjwvbWVzc2FnZT4DAFBLBwgAAAAAAgAAAAAAAABQSwECFAAUAAgACABMlXY9AAAAAAIAAAAAAAAAOAAAAAAAAAAAAAAAAAAAAAAAPD94bWwgdmVyc2lvbj0nMS4wJz8%2BPG1lc3NhZ2U%2BPHRlc3Q%2BMTExPC90ZXN0PjwvbWVzc2FnZT5QSwUGAAAAAAEAAQBmAAAAaAAAAAAA";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIj8DQo8TWVzc2FnZT48SGVhZGVyPjxHcm91cD5TYWxlc0N1c3RvbWVyPC9Hcm91cD48U2VydmljZT5HVS5TQ0lEQ05DSTwvU2VydmljZT48Q2hhbm5lbD5ERDwvQ2hhbm5lbD48U2VuZGVyPjUwMDAwMTE3PC9TZW5kZXIPFJ0bkNkLz48UnRuTXNnLz48L0hlYWRlcj48Qm9keT48Y3VzdEluZm8PGNsa05vPjUwMDAwMTE3PC9jbGtObz48Y3VTZXEMTwvY3VTZXEPGN1Tm0uemxuDwvY3VObT48YmlEYXkPC9iaURheT48c2V4PjE8L3NleD48am9iQ2QMTAyMTAxPC9qb2JDZD48aFppcE4MTAwNzcyPC9oWmlwTj48aFpTZXEMTwvaFpTZXEPGhEdEFkPsTav8C31br0tfkgNMPPC9oRHRBZD48b1ppcE4MTEwMTIzPC9vWmlwTj48b1pTZXEMTwvb1pTZXEPG9EdEFkPrvzvLzB1rzSPC9vRHRBZD48aFBObzEMDEwPC9oUE5vMT48aFBObzIMzQzPC9oUE5vMj48aFBObzMMzU0MzwvaFBObzMPGhUTm8xPjAyPC9oVE5vMT48aFRObzINDU0PC9oVE5vMj48aFRObzMMjEzMTwvaFRObzMPG9UTm8xPjAyPC9vVE5vMT48b1RObzIMzUzPC9vVE5vMj48b1RObzMMzQ1Mzwvb1RObzMPG9GeE5vMT4wMjwvb0Z4Tm8xPjxvRnhObzIMzM0PC9vRnhObzIPG9GeE5vMz43NDQ2PC9vRnhObzMPGVtYWlsPnRlc3RAbmF2ZXIuY29tPC9lbWFpbD48ZFBhdGgMDE8L2RQYXRoPjxtZW1vPsXXvbrGrjwvbWVtbz48aW50UmMPC9pbnRSYz48aW50Tm0PC9pbnRObT48aW5ySWQPC9pbnJJZD48aW5yTm0PC9pbnJObT48aVVzWW4PC9pVXNZbj48aVB0eUYTjwvaVB0eUYPG1DdENzPjwvbUN0Q3MPGVGbGFnPk48L2VGbGFnPjxoc0hkTGlzdD48Y2xrTm8NTAwMDAxMTc8L2Nsa05vPjxjdVNlcT4xPC9jdVNlcT48aHNTZXEMzwvaHNTZXEPGhzTm0uemxuDwvaHNObT48aHNSZWwMDE8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMTwvc2V4Pjxqb2JDZD4xMDIxMDE8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4yPC9oc1NlcT48aHNObT656bG4MjwvaHNObT48aHNSZWwMDI8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMjwvc2V4Pjxqb2JDZD5BMjExMTI8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4xPC9oc1NlcT48aHNObT656bG4MTwvaHNObT48aHNSZWwMTM8L2hzUmVsPjxiaURheT4yMDAxMDIyMjwvYmlEYXkPHNleD4xPC9zZXgPGpvYkNkPjgwMTAwMTwvam9iQ2QPC9oc0hkTGlzdD48L2N1c3RJbmZvPjwvQm9keT48L01lc3NhZ2UDQo=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIj8DQo8TWVzc2FnZT48SGVhZGVyPjxHcm91cD5TYWxlc0N1c3RvbWVyPC9Hcm91cD48U2VydmljZT5HVS5TQ0lEQ05DSTwvU2VydmljZT48Q2hhbm5lbD5ERDwvQ2hhbm5lbD48U2VuZGVyPjUwMDAwMTE3PC9TZW5kZXIPFJ0bkNkLz48UnRuTXNnLz48L0hlYWRlcj48Qm9keT48Y3VzdEluZm8PGNsa05vPjUwMDAwMTE3PC9jbGtObz48Y3VTZXEMTwvY3VTZXEPGN1Tm0uemxuDwvY3VObT48YmlEYXkPC9iaURheT48c2V4PjE8L3NleD48am9iQ2QMTAyMTAxPC9qb2JDZD48aFppcE4MTAwNzcyPC9oWmlwTj48aFpTZXEMTwvaFpTZXEPGhEdEFkPsTav8C31br0tfkgNMPPC9oRHRBZD48b1ppcE4MTEwMTIzPC9vWmlwTj48b1pTZXEMTwvb1pTZXEPG9EdEFkPrvzvLzB1rzSPC9vRHRBZD48aFBObzEMDEwPC9oUE5vMT48aFBObzIMzQzPC9oUE5vMj48aFBObzMMzU0MzwvaFBObzMPGhUTm8xPjAyPC9oVE5vMT48aFRObzINDU0PC9oVE5vMj48aFRObzMMjEzMTwvaFRObzMPG9UTm8xPjAyPC9vVE5vMT48b1RObzIMzUzPC9vVE5vMj48b1RObzMMzQ1Mzwvb1RObzMPG9GeE5vMT4wMjwvb0Z4Tm8xPjxvRnhObzIMzM0PC9vRnhObzIPG9GeE5vMz43NDQ2PC9vRnhObzMPGVtYWlsPnRlc3RAbmF2ZXIuY29tPC9lbWFpbD48ZFBhdGgMDE8L2RQYXRoPjxtZW1vPsXXvbrGrjwvbWVtbz48aW50UmMPC9pbnRSYz48aW50Tm0PC9pbnRObT48aW5ySWQPC9pbnJJZD48aW5yTm0PC9pbnJObT48aVVzWW4PC9pVXNZbj48aVB0eUYTjwvaVB0eUYPG1DdENzPjwvbUN0Q3MPGVGbGFnPk48L2VGbGFnPjxoc0hkTGlzdD48Y2xrTm8NTAwMDAxMTc8L2Nsa05vPjxjdVNlcT4xPC9jdVNlcT48aHNTZXEMzwvaHNTZXEPGhzTm0uemxuDwvaHNObT48aHNSZWwMDE8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMTwvc2V4Pjxqb2JDZD4xMDIxMDE8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4yPC9oc1NlcT48aHNObT656bG4MjwvaHNObT48aHNSZWwMDI8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXgMjwvc2V4Pjxqb2JDZD5BMjExMTI8L2pvYkNkPjwvaHNIZExpc3QPGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4xPC9oc1NlcT48aHNObT656bG4MTwvaHNObT48aHNSZWwMTM8L2hzUmVsPjxiaURheT4yMDAxMDIyMjwvYmlEYXkPHNleD4xPC9zZXgPGpvYkNkPjgwMTAwMTwvam9iQ2QPC9oc0hkTGlzdD48L2N1c3RJbmZvPjwvQm9keT48L01lc3NhZ2UDQo=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIj8 DQo8TWVzc2FnZT48SGVhZGVyPjxHcm91cD5TYWxlc0N1c3RvbWVyPC9Hcm91cD48U2VydmljZT5HVS5TQ0lEQ05DSTwvU2VydmljZT48Q2hhbm5lbD5ERDwvQ2hhbm5lbD48U2VuZGVyPjUwMDAwMTE3PC9TZW5kZXI PFJ0bkNkLz48UnRuTXNnLz48L0hlYWRlcj48Qm9keT48Y3VzdEluZm8 PGNsa05vPjUwMDAwMTE3PC9jbGtObz48Y3VTZXE MTwvY3VTZXE PGN1Tm0 uemxuDwvY3VObT48YmlEYXk PC9iaURheT48c2V4PjE8L3NleD48am9iQ2Q MTAyMTAxPC9qb2JDZD48aFppcE4 MTAwNzcyPC9oWmlwTj48aFpTZXE MTwvaFpTZXE PGhEdEFkPsTav8C31br0tfkgNMP PC9oRHRBZD48b1ppcE4 MTEwMTIzPC9vWmlwTj48b1pTZXE MTwvb1pTZXE PG9EdEFkPrvzvLzB1rzSPC9vRHRBZD48aFBObzE MDEwPC9oUE5vMT48aFBObzI MzQzPC9oUE5vMj48aFBObzM MzU0MzwvaFBObzM PGhUTm8xPjAyPC9oVE5vMT48aFRObzI NDU0PC9oVE5vMj48aFRObzM MjEzMTwvaFRObzM PG9UTm8xPjAyPC9vVE5vMT48b1RObzI MzUzPC9vVE5vMj48b1RObzM MzQ1Mzwvb1RObzM PG9GeE5vMT4wMjwvb0Z4Tm8xPjxvRnhObzI MzM0PC9vRnhObzI PG9GeE5vMz43NDQ2PC9vRnhObzM PGVtYWlsPnRlc3RAbmF2ZXIuY29tPC9lbWFpbD48ZFBhdGg MDE8L2RQYXRoPjxtZW1vPsXXvbrGrjwvbWVtbz48aW50UmM PC9pbnRSYz48aW50Tm0 PC9pbnRObT48aW5ySWQ PC9pbnJJZD48aW5yTm0 PC9pbnJObT48aVVzWW4 PC9pVXNZbj48aVB0eUY TjwvaVB0eUY PG1DdENzPjwvbUN0Q3M PGVGbGFnPk48L2VGbGFnPjxoc0hkTGlzdD48Y2xrTm8 NTAwMDAxMTc8L2Nsa05vPjxjdVNlcT4xPC9jdVNlcT48aHNTZXE MzwvaHNTZXE PGhzTm0 uemxuDwvaHNObT48aHNSZWw MDE8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXg MTwvc2V4Pjxqb2JDZD4xMDIxMDE8L2pvYkNkPjwvaHNIZExpc3Q PGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8 PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4yPC9oc1NlcT48aHNObT656bG4MjwvaHNObT48aHNSZWw MDI8L2hzUmVsPjxiaURheT48L2JpRGF5PjxzZXg Mjwvc2V4Pjxqb2JDZD5BMjExMTI8L2pvYkNkPjwvaHNIZExpc3Q PGhzSGRMaXN0PjxjbGtObz41MDAwMDExNzwvY2xrTm8 PGN1U2VxPjE8L2N1U2VxPjxoc1NlcT4xPC9oc1NlcT48aHNObT656bG4MTwvaHNObT48aHNSZWw MTM8L2hzUmVsPjxiaURheT4yMDAxMDIyMjwvYmlEYXk PHNleD4xPC9zZXg PGpvYkNkPjgwMTAwMTwvam9iQ2Q PC9oc0hkTGlzdD48L2N1c3RJbmZvPjwvQm9keT48L01lc3NhZ2U DQo=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iRVVDLUtSIj8%2BPE1lc3NhZ2U%2BPEhlYWRlcj48R3JvdXA%2BU2FsZXNDdXN0b21lcjwvR3JvdXA%2BPFNlcnZpY2U%2BR1UuU0NJRFJDQ1U8L1NlcnZpY2U%2BPENoYW5uZWw%2BQ05TVDwvQ2hhbm5lbD48U2VuZGVyPjEwMTAwNzcxPC9TZW5kZXI%2BPC9IZWFkZXI%2BPEJvZHk%2BPHJEYXRhICBrZXlDcz0iMSIga3lWYWw9IjcxMTAzMDIwNjg3MjMiIGNsa05vPSIxMDEwMDc3MSIgIC8%2BPC9Cb2R5PjwvTWVzc2FnZT4=";
		ss = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iRVVDLUtSIj8+PE1lc3NhZ2U+PEhlYWRlcj48R3JvdXA+U2FsZXNDdXN0b21lcjwvR3JvdXA+PFNlcnZpY2U+R1UuU0NJRFJDQ1U8L1NlcnZpY2U+PENoYW5uZWw+Q05TVDwvQ2hhbm5lbD48U2VuZGVyPjEwMTAwNzcxPC9TZW5kZXI+PC9IZWFkZXI+PEJvZHk+PHJEYXRhICBrZXlDcz0iMSIga3lWYWw9IjcxMTAzMDIwNjg3MjMiIGNsa05vPSIxMDEwMDc3MSIgIC8+PC9Cb2R5PjwvTWVzc2FnZT4=";
		// Seven self-concatenations make ss 128 copies of the last string.
		ss = ss+ss;
		ss = ss+ss;
		ss = ss+ss;
		ss = ss+ss;
		ss = ss+ss;
		ss = ss+ss;
		ss = ss+ss;
		System.out.println("ss -- "+ss.length());
		byte[] bbb = ss.getBytes();
		// Capacity keeps doubling from 80 until it exceeds 50 plus the added length, and the
		// earlier 50 bytes are copied ahead of the new data.
		bsis.add(bbb);
		
		// Prints only the valid prefix, since rb has spare capacity beyond getTotalByteLength().
		byte[] rb = bsis.getTotalBytes();
		for(int i = 0; i < bsis.getTotalByteLength(); i++) {
			System.out.println("["+i+"] = "+rb[i]);
		}
	}
}
