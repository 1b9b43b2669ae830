package kr.co.quavevex.wt.wal.logger.model.base;

import java.util.Map;

/**
 * The request of the logged call: parameters the application reads are handed to its log model.
 */
public interface WTRequestInterface {

	public void setParameterToEntity(String name, Object value);

	public void setParameterToEntity(Map paramMap);
}
