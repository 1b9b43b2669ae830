/*
 * Wraps a ServletInputStream so the bytes a caller reads through it are also copied into a
 * ByteServletInputStream. The copy goes to the log model, Base64-encoded, on close or on forceSet.
 * read, readLine and the array reads record only the bytes they actually return. available, skip,
 * mark, reset and markSupported just delegate, so skipped bytes are never recorded. The static
 * forceSet helpers push the record early without closing.
 */
package kr.co.quavevex.wt.wal.servlet.request.model;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.util.ByteServletInputStream;

/**
 * ServletInputStream 추상 클래스를 상속받아서 구현.
 */
public class WTInputStream extends ServletInputStream  {

	protected ServletInputStream is;
	protected CheckedLogModel entity;
	protected ByteServletInputStream bsis;

	public WTInputStream( ServletInputStream is, CheckedLogModel entity, int buffer ) {
		super();
		this.is     = is;
		this.entity = entity;
		this.bsis   = new ByteServletInputStream(buffer);
	}

	public int read() throws IOException {
		int result = is.read();
		
		if(result != -1) {
			bsis.add(result);
		}
		
		return result;
	}
	
	static byte[] newLine = "\n".getBytes();
	
	public int readLine(byte[] b, int off, int len) throws IOException{
		int result = is.readLine(b, off, len);
		
		if(result > 0) {
			bsis.add(b, off, result);
			// With len 4 and the line "abcdef\n", readLine returns the 4 bytes "abcd", so a "\n"
			// is added after them in the record.
			if(b[off + result - 1] != '\n') bsis.add(newLine); // newLine 이 없는 줄만 newLine 으로 닫는다.
		}
		return result;
	}

	public int available() throws java.io.IOException{
		return is.available();
	}

	public int read(byte[] b)throws java.io.IOException{
		int result = is.read(b);

		if(result > 0) {
			bsis.add(b, 0, result);
		}
		return result;
	}

	public int read(byte[] b, int off, int len)throws java.io.IOException{
		int result = is.read(b,off,len);

		if(result > 0) {
			bsis.add(b, off, result);
		}
		return result;
	}

	public long skip(long n)throws java.io.IOException{
		return is.skip(n);
	}

	public void close()throws java.io.IOException{
		if(entity != null) {
			entity.setAdditionalData(bsis.getTotalBytesToBase64());
		}
		is.close();
	}
	
	public void mark(int readlimit){
		is.mark(readlimit);
	}

	public void reset() throws IOException {
		is.reset();
	}
	
	public boolean markSupported(){
		return is.markSupported();
	}
	
	public void forceSet() {
		if(entity != null) {
			entity.setAdditionalData(bsis.getTotalBytesToBase64());
		}
	}
	
	public static void forceSet(ServletRequest req) {
		try {
			
			// Under the Servlet API, getInputStream throws if getReader was already used on the
			// request; the empty catch swallows that, along with any other failure.
			InputStream is = req.getInputStream();
			
			if(is == null) {
				return;
			}
			
			if(!(is instanceof WTInputStream)) {
				return;
			}
			
			((WTInputStream)is).forceSet();
			
		} catch(Exception ex) {
			
		}
		
	}
	
	public static void forceSet(InputStream is) {
		try {
			if(is == null) {
				return;
			}
			
			if(!(is instanceof WTInputStream)) {
				return;
			}
			
			((WTInputStream)is).forceSet();
			
		} catch(Exception ex) {
			
		}
		
	}

}
