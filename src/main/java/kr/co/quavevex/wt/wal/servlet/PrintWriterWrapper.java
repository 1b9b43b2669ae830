package kr.co.quavevex.wt.wal.servlet;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * The writer the response wrapper builds over the output stream when the container has already
 * handed that stream out and refuses its own writer.
 */
public class PrintWriterWrapper extends PrintWriter {
	
	public PrintWriterWrapper(Writer out, boolean autoFlush) {
		super(out, autoFlush);
	}
	
	public PrintWriterWrapper(OutputStream out, boolean autoFlush) {
		super(out, autoFlush);
	}
}
