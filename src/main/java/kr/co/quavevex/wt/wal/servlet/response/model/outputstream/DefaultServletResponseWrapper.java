package kr.co.quavevex.wt.wal.servlet.response.model.outputstream;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponseWrapper;

import kr.co.quavevex.wt.wal.logger.model.base.WTResponseInterface;
import kr.co.quavevex.wt.wal.servlet.response.model.writer.DefaultWriter;

/**
 * Stands for a wrapped (non-HTTP) response wrapper that the application unwraps to: the writer
 * and stream it hands out write the response log when closed.
 */
public class DefaultServletResponseWrapper extends ServletResponseWrapper {
	WTResponseInterface responseLogWrapper;
	
	public DefaultServletResponseWrapper(ServletResponseWrapper response, WTResponseInterface responseLogWrapper) {
		super(response);
		this.responseLogWrapper = responseLogWrapper;
	}
	
	public ServletOutputStream getOutputStream() throws IOException {
		return new DefaultServletOutputStream(super.getOutputStream(), responseLogWrapper);
	}
	
	public PrintWriter getWriter() throws IOException {
		return new DefaultWriter(super.getWriter(), responseLogWrapper);
	}
}
