package kr.co.quavevex.wt.wal.servlet.response.model.writer;

import java.io.PrintWriter;

import kr.co.quavevex.wt.wal.logger.model.base.WTResponseInterface;

/**
 * PrintWriter handed to the application when the response wrapper object is used: it passes
 * everything to the wrapped writer, and closing it writes the response log.
 */
public class DefaultWriter extends PrintWriter {
	PrintWriter writer = null;
	WTResponseInterface responseLogWrapper;
	boolean closed = false;
	
	public DefaultWriter(PrintWriter writer, WTResponseInterface responseLogWrapper) {
		// PrintWriter routes print, println(x), append and format through the write methods and
		// println() below, so overriding those hands every call to the wrapped writer.
		super(writer);
		this.writer = writer;
		this.responseLogWrapper = responseLogWrapper;
	}
	
	public void flush() {
		writer.flush();
	}
	
	/**
	 * The wrapped writer is closed first, so all output has reached it before the log is
	 * written; a second close does not log again.
	 */
	public void close() {
		writer.close();
		if (closed) return;
		closed = true;
		responseLogWrapper.setResponseLog();
	}
	
	public boolean checkError() {
		return writer.checkError();
	}
	
	public void write(int c) {
		writer.write(c);
	}
	
	public void write(char buf[], int off, int len) {
		writer.write(buf, off, len);
	}
	
	public void write(String s, int off, int len) {
		writer.write(s, off, len);
	}
	
	/**
	 * Keeps the wrapped writer's own line end and auto flush.
	 */
	public void println() {
		writer.println();
	}
}
