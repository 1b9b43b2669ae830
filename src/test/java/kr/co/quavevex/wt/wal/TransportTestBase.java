package kr.co.quavevex.wt.wal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared setup of the transport tests: a FTP, FTPS or SFTP server on 127.0.0.1 (user wal,
 * password pw, folders /data and /trx under remote) and the filter host sending to it every
 * second. Each subclass runs in its own JVM with one config.
 */
abstract class TransportTestBase {
	@TempDir
	static File dir;
	static File remote;
	static WalTestServer web;
	static FtpServer ftp;
	static SshServer sshd;

	interface Decoder {
		byte[] apply(byte[] b) throws Exception;
	}

	static final Decoder PLAIN = b -> b;

	static {
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
	}

	static File remote() {
		remote = new File(dir, "remote");
		new File(remote, "data").mkdirs();
		new File(remote, "trx").mkdirs();
		return remote;
	}

	/** Starts a FTP server (explicit FTPS when ssl) and returns its port. */
	static int ftp(boolean ssl) throws Exception {
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress("127.0.0.1");
		l.setPort(0);
		if (ssl) {
			File ks = new File(dir, "ftps.p12");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
					"-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret",
					"-keypass", "secret").inheritIO().start();
			assertEquals(0, p.waitFor());
			SslConfigurationFactory s = new SslConfigurationFactory();
			s.setKeystoreFile(ks);
			s.setKeystorePassword("secret");
			s.setKeystoreType("PKCS12");
			l.setSslConfiguration(s.createSslConfiguration());
			// plain FTP would be let in too: refuse a login before AUTH TLS and a store without PROT P
			f.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("tls", new DefaultFtplet() {
				@Override
				public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
					String c = request.getCommand();
					if (c.equals("USER") && !session.isSecure() || c.equals("STOR") && !session.getDataConnection().isSecure()) {
						session.write(new DefaultFtpReply(534, "TLS required"));
						return FtpletResult.SKIP;
					}
					return super.beforeCommand(session, request);
				}
			})));
		}
		f.addListener("default", l.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser u = new BaseUser();
		u.setName("wal");
		u.setPassword("pw");
		u.setHomeDirectory(remote().getPath());
		u.setAuthorities(Collections.singletonList(new WritePermission()));
		um.save(u);
		f.setUserManager(um);
		ftp = f.createServer();
		ftp.start();
		return ((DefaultFtpServer) ftp).getListener("default").getPort();
	}

	/** Starts a SFTP server and returns its port. */
	static int sftp() throws Exception {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "host.key").toPath()));
		sshd.setPasswordAuthenticator((user, pass, session) -> "wal".equals(user) && "pw".equals(pass));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(remote().toPath()));
		sshd.start();
		return sshd.getPort();
	}

	/** A port on 127.0.0.1 where nothing listens. */
	static int deadPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	/** init.properties lines sending to 127.0.0.1:port every second as wal with the password. */
	static String[] config(int port, String passwd, String... more) {
		List<String> l = new ArrayList<String>(Arrays.asList("TRANSPORT-TIME=1", "TRANSPORT-SERVER-IP=127.0.0.1",
				"TRANSPORT-SERVER-PORT=" + port, "TRANSPORT-SERVER-USERID=wal", "TRANSPORT-SERVER-PASSWD=" + passwd,
				"TRANSPORT-SERVER-PATH=/data", "TRANSPORT-SERVER-PATH-TRX=/trx", "TRANSPORT-MODE=Y"));
		l.addAll(Arrays.asList(more));
		return l.toArray(new String[0]);
	}

	static void web(String... init) throws Exception {
		web = new WalTestServer(dir, init);
		web.write("uri.all", "");
		web.start();
	}

	@AfterAll
	static void stop() throws Exception {
		if (web != null) web.stop();
		if (ftp != null) ftp.stop();
		if (sshd != null) sshd.stop();
	}

	/**
	 * Waits up to 15 s for a file in folder, named as regex, whose content read through decode
	 * holds text; returns its name.
	 */
	static String await(File folder, String regex, Decoder decode, String text) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			File[] files = folder.listFiles();
			for (File f : files == null ? new File[0] : files) {
				try {
					if (f.getName().matches(regex)
							&& new String(decode.apply(Files.readAllBytes(f.toPath())), StandardCharsets.UTF_8).contains(text)) {
						return f.getName();
					}
				} catch (Exception e) {
					// not complete or not in the expected form yet
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no " + regex + " holding " + text + " in " + Arrays.toString(folder.list()));
	}

	/**
	 * A logged request reaches /data as <local name>_<stamp>, and a success record in /trx names
	 * it.
	 */
	static void assertRound(String url) throws Exception {
		web.get(url, null);
		String name = await(new File(remote, "data"), "access_\\d{8}\\.log_\\d{17}(_\\d+)?_\\d{17}", PLAIN, "\u0007" + url + "\u0007");
		await(new File(remote, "trx"), "___TR_WEEDS___A_S__\\d{17}", PLAIN, name);
	}
}
