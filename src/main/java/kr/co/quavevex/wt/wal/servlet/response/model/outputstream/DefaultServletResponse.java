/*
 * Delegates each HttpServletResponse call to one wrapped response, casting to HttpServletResponse
 * for the HTTP-only calls. Only getOutputStream and getWriter are replaced, so that closing what
 * they return reports to the given WTResponseInterface.
 */
package kr.co.quavevex.wt.wal.servlet.response.model.outputstream;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import kr.co.quavevex.wt.wal.logger.model.base.WTResponseInterface;
import kr.co.quavevex.wt.wal.servlet.response.model.writer.DefaultWriter;

/**
 * Stands for the container's response when the application unwraps the logging wrapper: every
 * call goes to that response, but the writer and stream it hands out write the response log when
 * closed. It is an HttpServletResponse so callers may cast it as they would the container's; the
 * HTTP calls need the wrapped response to be one, which it is for every request the filter logs.
 */
@SuppressWarnings("deprecation")
public class DefaultServletResponse implements HttpServletResponse {
	/**
	 * Typed as ServletResponse; the HTTP methods reach it through http().
	 */
	ServletResponse response = null;
	WTResponseInterface responseLogWrapper;
	
	public DefaultServletResponse(ServletResponse response, WTResponseInterface responseLogWrapper) {
		this.response = response;
		this.responseLogWrapper = responseLogWrapper;
	}
	
	/**
	 * The cast is done on each call. A wrapped response that is not an HttpServletResponse would
	 * raise ClassCastException only when an HTTP method is used.
	 */
	private HttpServletResponse http() {
		return (HttpServletResponse)response;
	}
	
	public ServletOutputStream getOutputStream() throws IOException {
		// A new wrapper is built around the container's stream on every call, and each wrapper
		// logs on its own first close. Two calls therefore give two wrappers that can each log
		// once, and their close reports a stream response through setResponseLog(true).
		return new DefaultServletOutputStream(response.getOutputStream(), responseLogWrapper);
	}
	
	public PrintWriter getWriter() throws IOException {
		// Works the same way for the writer, except that its close calls setResponseLog() without
		// the stream flag.
		return new DefaultWriter(response.getWriter(), responseLogWrapper);
	}
	
	public String getCharacterEncoding() {
		return response.getCharacterEncoding();
	}
	
	public String getContentType() {
		return response.getContentType();
	}
	
	public void setCharacterEncoding(String charset) {
		response.setCharacterEncoding(charset);
	}
	
	public void setContentLength(int len) {
		response.setContentLength(len);
	}
	
	public void setContentType(String type) {
		response.setContentType(type);
	}
	
	public void setBufferSize(int size) {
		response.setBufferSize(size);
	}
	
	public int getBufferSize() {
		return response.getBufferSize();
	}
	
	/**
	 * Goes straight to the container, so flushing here does not write the log; only closing the
	 * stream or writer does.
	 */
	public void flushBuffer() throws IOException {
		response.flushBuffer();
	}
	
	public void resetBuffer() {
		response.resetBuffer();
	}
	
	public boolean isCommitted() {
		return response.isCommitted();
	}
	
	public void reset() {
		response.reset();
	}
	
	public void setLocale(Locale loc) {
		response.setLocale(loc);
	}
	
	public Locale getLocale() {
		return response.getLocale();
	}
	
	public void addCookie(Cookie cookie) {
		http().addCookie(cookie);
	}
	
	public boolean containsHeader(String name) {
		return http().containsHeader(name);
	}
	
	public String encodeURL(String url) {
		return http().encodeURL(url);
	}
	
	public String encodeRedirectURL(String url) {
		return http().encodeRedirectURL(url);
	}
	
	/**
	 * Deprecated forms, forwarded unchanged; the class-level SuppressWarnings keeps them from
	 * warning.
	 */
	public String encodeUrl(String url) {
		return http().encodeUrl(url);
	}
	
	public String encodeRedirectUrl(String url) {
		return http().encodeRedirectUrl(url);
	}
	
	/**
	 * sendError and sendRedirect act on the container's response directly and close neither
	 * wrapper, so they write no log through this class.
	 */
	public void sendError(int sc, String msg) throws IOException {
		http().sendError(sc, msg);
	}
	
	public void sendError(int sc) throws IOException {
		http().sendError(sc);
	}
	
	public void sendRedirect(String location) throws IOException {
		http().sendRedirect(location);
	}
	
	public void setDateHeader(String name, long date) {
		http().setDateHeader(name, date);
	}
	
	public void addDateHeader(String name, long date) {
		http().addDateHeader(name, date);
	}
	
	public void setHeader(String name, String value) {
		http().setHeader(name, value);
	}
	
	public void addHeader(String name, String value) {
		http().addHeader(name, value);
	}
	
	public void setIntHeader(String name, int value) {
		http().setIntHeader(name, value);
	}
	
	public void addIntHeader(String name, int value) {
		http().addIntHeader(name, value);
	}
	
	public void setStatus(int sc) {
		http().setStatus(sc);
	}
	
	public void setStatus(int sc, String sm) {
		http().setStatus(sc, sm);
	}
}
