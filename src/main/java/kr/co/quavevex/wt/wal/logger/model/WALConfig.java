/*
 * Reads URI rules from the files of one configuration directory into three arrays of maps, one
 * array per file suffix. Lines in .uri and .auri files may carry parameter names after a
 * delimiter, while .duri lines are taken whole. load or init sets the directory and runs the three
 * loaders in turn; each lists the directory, parses matching files through addUri and stores the
 * result. A file named uri.all switches on writableAllUri and skips the plain list. When the
 * directory is missing, every array stays null.
 */
package kr.co.quavevex.wt.wal.logger.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WALConfig {

	private boolean writableAllUri = false;
	/**
	 * Each map holds MAP_URI (the path with any trailing * and / cut), MAP_SUBALL (Y or N) and
	 * MAP_PARAM (a List of trimmed parameter names, empty if none).
	 */
	private Map[] writableUriPath = null;
	private Map[] writableAllUriPath = null;
	private Map[] denyingUriPath = null;
	private String configPath = null;

	public static final String MAP_URI = "URI";
	public static final String MAP_SUBALL = "SUBALL";
	public static final String MAP_PARAM = "PARAM";
	public static final String FILE_SUFFIX = ".uri";
	public static final String FILE_ALL_SUFFIX = ".auri";
	public static final String FILE_DENY_SUFFIX = ".duri";
	public static final String DELIMITER = "@@@@@@@@@@";

	public Map[] getWritableUriPath() {
		return writableUriPath;
	}

	public Map[] getWritableAllUriPath() {
		return writableAllUriPath;
	}

	public Map[] getDenyingUriPath() {
		return denyingUriPath;
	}

	public String getConfigPath() {
		return configPath;
	}

	public boolean isWritableAllUri() {
		return writableAllUri;
	}

	/**
	 * static method.
	 * @param configPath	: config file path
	 * @return loaded config
	 */
	public static WALConfig load(String configPath) {
		WALConfig config = new WALConfig();
		config.init(configPath);
		return config;
	}

	/**
	 * WAL uri path 초기화
	 * @param configPath	: config file path
	 */
	public void init(String configPath) {
		this.configPath = configPath;
		loadUris();
		loadAllUris();
		loadDenyingUris();
	}

	/**
	 * WAL uri 정보 로딩
	 */
	private void loadUris() {
		System.out.println("WALConfig path : " + configPath);
		File dir = new File(this.configPath);
		if (!dir.exists()) {
			return;
		}

		System.out.println("WALConfig path : OK");

		File[] files = dir.listFiles();
		List listUri = new ArrayList();

		// An entry named exactly uri.all, file or directory, ends this loader before
		// writableUriPath is assigned, so it stays null; the all and deny loaders still run.
		for (int i=0; i < files.length; i++) {
			if (files[i].getName().equals("uri.all")) {
				writableAllUri = true;
				return;
			}
		}

		for (int i=0; i < files.length; i++) {
			// A failure in one file is printed and the loop goes on; entries that file yielded
			// before the failure stay in the list.
			try {
				if (files[i].isFile()) {
					// The suffix is matched case-insensitively, so a file ending in .URI counts
					// too.
					String lowerPath = files[i].getPath().toLowerCase();
					if (lowerPath.endsWith(FILE_SUFFIX)) {
						addUri(listUri, files[i].getPath(), true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		writableUriPath = new HashMap[listUri.size()];
		listUri.toArray(writableUriPath);
		printWritePath("", writableUriPath);
	}

	/**
	 * WAL allow all uri 정보 로딩
	 */
	private void loadAllUris() {
		System.out.println("WALConfig path(all) : " + configPath);
		File dir = new File(this.configPath);
		if (!dir.exists()) {
			return;
		}

		System.out.println("WALConfig path : OK");

		File[] files = dir.listFiles();
		List listUri = new ArrayList();

		for (int i=0; i < files.length; i++) {
			try {
				if (files[i].isFile()) {
					String lowerPath = files[i].getPath().toLowerCase();
					if (lowerPath.endsWith(FILE_ALL_SUFFIX)) {
						addUri(listUri, files[i].getPath(), true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		writableAllUriPath = new HashMap[listUri.size()];
		listUri.toArray(writableAllUriPath);
		printWritePath("all", writableAllUriPath);
	}

	/**
	 * WAL deny uri 정보 로딩
	 */
	private void loadDenyingUris() {
		System.out.println("WALConfig path(deny) : " + configPath);
		File dir = new File(this.configPath);
		if (!dir.exists()) {
			return;
		}

		System.out.println("WALConfig path : OK");

		File[] files = dir.listFiles();
		List listUri = new ArrayList();

		for (int i=0; i < files.length; i++) {
			try {
				if (files[i].isFile()) {
					String lowerPath = files[i].getPath().toLowerCase();
					if (lowerPath.endsWith(FILE_DENY_SUFFIX)) {
						addUri(listUri, files[i].getPath(), false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		denyingUriPath = new HashMap[listUri.size()];
		listUri.toArray(denyingUriPath);
		printWritePath("deny", denyingUriPath);
	}

	/**
	 * 파라미터 정보를 가지는 uri 정보 추가
	 * @param listUri	: List uri 저장 객체
	 * @param file		: file name
	 * @throws Exception
	 */
	private void addUri(List listUri, String file, boolean setParam) throws Exception {
		File f = new File(file);
		InputStream is = new FileInputStream(f);
		Reader reader = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(reader);

		String uriInfo = null;
		// Lines starting with # are skipped; when setParam is false the whole line becomes the URI
		// with no parameters.
		while ((uriInfo = br.readLine()) != null) {
			if (uriInfo.startsWith("#")) {
				continue;
			}
			String[] uris = null;
			if (setParam) {
				uris = uriInfo.split(DELIMITER);
			} else {
				uris = new String[] { uriInfo };
			}
			// Length 0 happens only when a line consists solely of delimiters, since split drops
			// trailing empty strings; a blank line gives one empty string and so an entry with an
			// empty URI.
			if (uris.length == 0) {
				continue;
			}
			String SUBALL = "N";
			String uri = uris[0].trim();
			if (uri.endsWith("*")) {
				SUBALL = "Y";
				uri = uri.substring(0, uri.length()-1);
				if (uri.endsWith("/")) {
					uri = uri.substring(0, uri.length()-1);
				}
			}
			// URI 만 있을 경우
			if (uris.length == 1) {
				Map info = new HashMap();
				info.put(MAP_URI, uri);
				info.put(MAP_SUBALL, SUBALL);
				info.put(MAP_PARAM, new ArrayList());
				listUri.add(info);
				continue;
			}
			// 파라미터 있음
			Map info = new HashMap();
			info.put(MAP_URI, uri);
			info.put(MAP_SUBALL, SUBALL);

			List params = new ArrayList();
			// Parameters start at index 1, so "/a.do@@@@@@@@@@id@@@@@@@@@@ name" gives URI /a.do
			// and params [id, name].
			for (int i=1; i < uris.length; i++) {
				params.add(uris[i].trim());
			}
			info.put(MAP_PARAM, params);
			listUri.add(info);
		}
		try { br.close(); }
		catch (Exception e) {}
		try { reader.close(); }
		catch (Exception e) {}
		try { is.close(); }
		catch (Exception e) {}
	}

	/**
	 * 로딩된 uri 와 파라미터 목록 출력
	 * @param uriPaths
	 */
	private void printWritePath(String prefix, Map[] uriPaths) {
		// Relies on every map holding MAP_PARAM as a List, which addUri sets in both of its
		// branches.
		System.out.println("---------------- writablePath(" + prefix + ")" + uriPaths.length);
		for (int i=0; i < uriPaths.length; i++) {
			Map info = uriPaths[i];
			String uri = (String)info.get(MAP_URI);
			List params = (List)info.get(MAP_PARAM);
			System.out.println(uri);
			for (int j=0; j < params.size(); j++)
				System.out.println("   " + params.get(j));
		}
	}
}
