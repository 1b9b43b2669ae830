package kr.co.quavevex.wt.wal;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import kr.co.quavevex.wt.wal.servlet.LogRedirector;

/**
 * Test host: a config folder named by W_WALENV and an embedded Jetty on 127.0.0.1 running
 * LogRedirector in front of a small application servlet. Surefire gives each test class its own
 * JVM, because the filter reads W_WALENV once per JVM.
 */
public class WalTestServer {
	/** Field positions of a record after "<U>", split at BEL. */
	public static final int URL = 9, PARAMS = 11, SESSION_ID2 = 13, SESSIONS1 = 14, SESSIONS2 = 15,
			COOKIES1 = 16, CODE = 18, ADDITIONAL = 19, ADDITIONAL1 = 20, RESPONSE_CODE = 24;

	public final File conf;
	public final File home;
	private Server server;
	private int port;

	/** Writes init.properties (base settings plus the given lines) and the two log configs. */
	public WalTestServer(File dir, String... initLines) throws IOException {
		conf = new File(dir, "conf");
		home = new File(dir, "home");
		conf.mkdirs();
		write("log.properties", "log.path=access\nlog.tmp.path=tmp\nlog.name=access\n");
		write("exec-log.properties", "log.path=exec\nlog.tmp.path=exec/tmp\nlog.name=exec\n");
		write("ipfilter.conf", "");
		writeInit(initLines);
		System.setProperty("W_WALENV", conf.getAbsolutePath());
	}

	public void writeInit(String... lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("LOGGING=Y\nLOG-HOME=").append(home.getAbsolutePath().replace('\\', '/'))
				.append("\nLOG-CONFIG=log.properties\nEXEC-LOG-CONFIG=exec-log.properties\n")
				.append("APP-SERVER-NAME-CODE=T01\nAUTO_RELOAD_PERIOD=1\n");
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		File f = write("init.properties", sb.toString());
		// a reload needs a new modification time
		f.setLastModified(System.currentTimeMillis() + 2000);
	}

	public File write(String name, String content) throws IOException {
		File f = new File(conf, name);
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	public WalTestServer start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addFilter(LogRedirector.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(AppServlet.class, "/*");
		server.setHandler(context);
		server.start();
		port = connector.getLocalPort();
		return this;
	}

	public void stop() throws Exception {
		if (server != null) server.stop();
	}

	/** Sends a request; body may be null. Returns the status code and the response body. */
	public String[] send(String method, String path, String cookie, String contentType, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
		String setCookie = c.getHeaderField("Set-Cookie");
		return new String[] { String.valueOf(code), text, setCookie == null ? null : setCookie.split(";")[0] };
	}

	public String[] get(String path, String cookie) throws IOException {
		return send("GET", path, cookie, null, null);
	}

	/** Every record in the live access logs, split into fields. */
	public List<String[]> records() throws IOException {
		List<String[]> result = new ArrayList<String[]>();
		File[] files = new File(home, "access").listFiles();
		if (files == null) return result;
		for (File f : files) {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith("<U>")) result.add(line.substring(3).split("\u0007", -1));
			}
		}
		return result;
	}

	/** The one record whose URL is given, failing when there is not exactly one. */
	public String[] record(String url) throws IOException {
		String[] found = null;
		for (String[] r : records()) {
			if (r[URL].equals(url)) {
				if (found != null) throw new AssertionError("two records for " + url);
				found = r;
			}
		}
		if (found == null) throw new AssertionError("no record for " + url);
		return found;
	}

	public boolean hasRecord(String url) throws IOException {
		for (String[] r : records()) {
			if (r[URL].equals(url)) return true;
		}
		return false;
	}

	/** ARIA decryption with BouncyCastle (PKCS7 padding, key zero-padded to 32 bytes), independent of the product. */
	static byte[] ariaDecrypt(byte[] data, String key) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new ARIAEngine(), new PKCS7Padding());
		cipher.init(false, new KeyParameter(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32)));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int n = cipher.processBytes(data, 0, data.length, out, 0);
		return Arrays.copyOf(out, n + cipher.doFinal(out, n));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * The application: /login puts userId in the session, /error sends 404, /redirect sends a
	 * redirect, /body echoes the body read through getReader, /map echoes "name" read through
	 * getParameterMap, anything else echoes "name".
	 */
	public static class AppServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String path = req.getRequestURI();
			if (path.equals("/error")) {
				resp.sendError(404);
				return;
			}
			if (path.equals("/redirect")) {
				resp.sendRedirect("/target");
				return;
			}
			String text;
			if (path.startsWith("/body")) {
				StringBuilder sb = new StringBuilder();
				BufferedReader r = req.getReader();
				String line;
				while ((line = r.readLine()) != null) sb.append(line);
				r.close();
				text = sb.toString();
			} else {
				if (req.getParameter("userId") != null) req.getSession(true).setAttribute("userId", req.getParameter("userId"));
				text = "hello " + (path.equals("/map") ? ((String[]) req.getParameterMap().get("name"))[0] : req.getParameter("name"));
			}
			resp.setContentType("text/plain");
			resp.getWriter().print(text);
		}
	}
}
