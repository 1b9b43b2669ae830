/*
 * Stand-in for the maker's core library, which is not available here.
 * The level bit mask of a WeedsLogger (log.level, default 31): a level is written when all its
 * bits are in the mask.
 */
package kr.co.quavevex.core.util.file.log;

public class LogLevel {

	public static final int DEFAULT_LEVEL = 31;

	private int mask;

	public LogLevel(int mask) {
		this.mask = mask;
	}

	public int getMask() {
		return mask;
	}

	public boolean isRightLevel(int level) {
		return (mask & level) == level;
	}
}
