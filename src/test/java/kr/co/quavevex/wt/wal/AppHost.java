package kr.co.quavevex.wt.wal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import kr.co.quavevex.wt.wal.servlet.LogRedirector;

/**
 * Embedded Jetty with LogRedirector in front of an application that WalTestServer.AppServlet does
 * not cover: /in/* echoes the body read through getInputStream, /rd/* through getReader (both
 * closed); /w and /s close the writer / stream, then note whether the record was already in the
 * log ({@link #recordAtClose}); /unwrap unwraps the response as far as it goes and writes "end"
 * there. A filter before LogRedirector wraps every response twice. WalTestServer is used for the
 * config folder only.
 */
public class AppHost {
	static WalTestServer config;
	private static final Map<String, Boolean> seenAtClose = new ConcurrentHashMap<String, Boolean>();
	private final Server server = new Server();
	private final int port;

	public AppHost(WalTestServer config) throws Exception {
		AppHost.config = config;
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addFilter(Wrap.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(LogRedirector.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(App.class, "/*");
		server.setHandler(context);
		server.start();
		port = connector.getLocalPort();
	}

	/** Whether /w or /s found its record right after closing (waits for the servlet to note it). */
	static boolean recordAtClose(String path) throws InterruptedException {
		for (int i = 0; i < 250 && !seenAtClose.containsKey(path); i++) Thread.sleep(20);
		return seenAtClose.get(path);
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Sends a request (body may be null); returns "status body". */
	public String send(String method, String path, String contentType, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode() + " " + new String(WalTestServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	public static class Wrap implements Filter {
		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			chain.doFilter(req, new HttpServletResponseWrapper(new HttpServletResponseWrapper((HttpServletResponse) res)));
		}

		public void destroy() {
		}
	}

	public static class App extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String path = req.getRequestURI();
			if (path.equals("/w")) {
				PrintWriter w = resp.getWriter();
				w.print("w");
				w.close();
			} else if (path.equals("/s")) {
				OutputStream out = resp.getOutputStream();
				out.write('s');
				out.close();
			} else if (path.equals("/unwrap")) {
				ServletResponse r = resp;
				for (int i = 0; i < 10 && r instanceof ServletResponseWrapper; i++) r = ((ServletResponseWrapper) r).getResponse();
				r.getWriter().print(r instanceof ServletResponseWrapper ? "loop" : "end");
				return;
			} else if (path.startsWith("/in/")) {
				byte[] body = WalTestServer.readAll(req.getInputStream());
				resp.getOutputStream().write(body);
				return;
			} else {
				BufferedReader r = req.getReader();
				String line = r.readLine();
				r.close();
				resp.getWriter().print(line);
				return;
			}
			seenAtClose.put(path, config.hasRecord(path));
		}
	}
}
