package kr.co.quavevex.wt.wal.servlet.env;

import kr.co.quavevex.wt.wal.logger.model.base.WTRequestInterface;

/**
 * Binds the request being logged to the current thread, so code further down the chain can
 * reach it, and so a second pass through the filter on the same thread can be recognized.
 * The filter must clear it when the request ends: container threads are pooled.
 */
public class FilterEnv {
	
	static final ThreadLocal<FilterObject> filter = new ThreadLocal<FilterObject>();
	
	public static FilterObject getFilter() {
		return filter.get();
	}
	
	public static void setFilter(WTRequestInterface request) {
		filter.set(new FilterObject(request));
	}
	
	public static void clearFilter() {
		filter.remove();
	}
}
