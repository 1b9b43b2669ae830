/*
 * Holds a URL fragment with flags for a wildcard before and/or after it, and tests full URLs
 * against that pattern.
 */
package kr.co.quavevex.wt.wal.logger.model;

public class URLAsterModel {
	String cuttedUrl;
	
	public String getCuttedUrl() {
		return cuttedUrl;
	}

	public boolean isPrefixAster() {
		return isPrefixAster;
	}

	public boolean isSuffixAster() {
		return isSuffixAster;
	}

	boolean isPrefixAster;
	boolean isSuffixAster;
	
	public URLAsterModel(String cuttedUrl, boolean isPrefixAster, boolean isSuffixAster) {
		super();
		this.cuttedUrl = cuttedUrl;
		this.isPrefixAster = isPrefixAster;
		this.isSuffixAster = isSuffixAster;
	}

	/**
	 * Both flags means substring match, prefix flag only means endsWith, suffix flag only means
	 * startsWith, and no flag means exact equality. For example, "/a/b" with only the prefix flag
	 * matches "/x/a/b" but not "/a/b/c".
	 */
	public boolean contains(String fullUrl) {
		if (fullUrl == null)
			return false;
		
		if (isPrefixAster && isSuffixAster) {
			return fullUrl.indexOf(cuttedUrl) >= 0;
		} else if (isPrefixAster) {
			return fullUrl.endsWith(cuttedUrl);
		} else if (isSuffixAster) {
			return fullUrl.startsWith(cuttedUrl);
		} {
			return fullUrl.equals(cuttedUrl);
		}
	}
	
	
}
