/*
 * Parses a URL pattern with an optional leading and/or trailing '*' into a match mode, and accept
 * tests a URL against it. "*" or "**" matches everything, "*x*" checks containment, "x*" a prefix,
 * "*x" a suffix, and a plain "x" checks equality.
 */
package kr.co.quavevex.wt.wal.logger.model.object;

public class WrReaderUrlObject
{
	boolean isEqual=false;
	boolean isStartLike=false;
	boolean isEndLike=false;
	boolean isAll=false;

	String target=null;

	public boolean isEqual() { return isEqual; }
	public boolean isStartLike() { return isStartLike; }
	public boolean isEndLike() { return isEndLike; }
	public boolean isAll() { return isAll; }
	public String getTarget() { return target; }

	/**
	 * True only when the pattern was "", since every other input sets either isAll or target.
	 */
	public boolean isEmpty() { return (!isAll && target==null); }

	public WrReaderUrlObject(String url) {
		if(url.equals("")) {
			target=null;
			isAll=false;
			return;
		}
		if(url.equals("*")) {
			target=null;
			isAll=true;
			return;
		}

		if(url.startsWith("*")) {
			isEndLike=true;
			url=url.substring(1);
		}

		if(url.endsWith("*")) {
			isStartLike=true;
			url=url.substring(0, url.length()-1);
		}

		// Reached for "**": both stars are stripped, which leaves nothing, so the pattern matches
		// everything.
		if(url.equals("")) {
			target=null;
			isAll=true;
			return;
		}

		target=url;

		if(!isStartLike && !isEndLike) {
			isEqual=true;
		}
	}

	public boolean accept(String url)
	{
		if(isAll) { return true; }
		// This check must come before the single-sided ones, because both flags are set for "*x*".
		if(isStartLike && isEndLike) { return (url.indexOf(target)>=0); }
		if(isEqual) { return (url.equals(target)); }
		if(isStartLike) { return (url.startsWith(target)); }
		if(isEndLike) { return (url.endsWith(target)); }

		return false;
	}
}
