package kr.co.quavevex.wt.wal.logger.model.base;

/**
 * The response of the logged call: setResponseLog records the response side and writes the log.
 */
public interface WTResponseInterface {

	public void setResponseLog();

	public void setResponseLog(String responseCode);

	public void setResponseLog(boolean isStream);

	public void setResponseLog(boolean isStream, String responseCode);
}
