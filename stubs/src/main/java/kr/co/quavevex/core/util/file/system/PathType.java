/*
 * Stand-in for the maker's core library, which is not available here.
 * Tells an absolute path (Unix "/...", Windows "\..." or a drive "X:...") from a relative one.
 */
package kr.co.quavevex.core.util.file.system;

public class PathType {

	public static boolean isAbsolutePathType(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		char c = path.charAt(0);
		if (c == '/' || c == '\\') {
			return true;
		}
		return path.length() >= 2 && path.charAt(1) == ':'
				&& ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
	}
}
