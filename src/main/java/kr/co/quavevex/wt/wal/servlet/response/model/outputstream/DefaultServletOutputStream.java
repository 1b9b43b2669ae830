package kr.co.quavevex.wt.wal.servlet.response.model.outputstream;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

import kr.co.quavevex.wt.wal.logger.model.base.WTResponseInterface;

/**
 * ServletOutputStream handed to the application when the response wrapper object is used: it
 * passes everything to the wrapped stream, and closing it writes the response log as a stream
 * response.
 */
public class DefaultServletOutputStream extends ServletOutputStream {
	ServletOutputStream stream = null;
	WTResponseInterface responseLogWrapper;
	boolean closed = false;
	
	public DefaultServletOutputStream(ServletOutputStream stream, WTResponseInterface responseLogWrapper) {
		this.stream = stream;
		this.responseLogWrapper = responseLogWrapper;
	}
	
	public void write(int b) throws IOException {
		stream.write(b);
	}
	
	public void write(byte b[], int off, int len) throws IOException {
		stream.write(b, off, len);
	}
	
	/**
	 * The other print and println forms end here, so the container's stream does the character
	 * handling.
	 */
	public void print(String s) throws IOException {
		stream.print(s);
	}
	
	public void flush() throws IOException {
		stream.flush();
	}
	
	/**
	 * The wrapped stream is closed first; a second close does not log again.
	 */
	public void close() throws IOException {
		stream.close();
		if (closed) return;
		closed = true;
		responseLogWrapper.setResponseLog(true);
	}
}
