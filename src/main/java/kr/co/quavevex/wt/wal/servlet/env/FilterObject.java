package kr.co.quavevex.wt.wal.servlet.env;

import kr.co.quavevex.wt.wal.logger.model.base.WTRequestInterface;

/**
 * What the filter keeps for the request the current thread is logging.
 */
public class FilterObject {
	
	WTRequestInterface request = null;
	
	public FilterObject(WTRequestInterface request) {
		this.request = request;
	}
	
	public WTRequestInterface getRequest() {
		return request;
	}
}
