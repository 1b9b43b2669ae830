package kr.co.quavevex.wt.wal.logger.model;

import java.util.Properties;

/**
 * Debug switches of init.properties. debug.nolog=Y writes no record at all;
 * debug.param.nomemory=Y keeps the parameters the application reads out of the log model, so
 * only the parameters read when the request came in are written.
 */
public class WalDebugModel {

	private boolean nolog = false;
	private boolean paramToNoMemory = false;

	public void set(Properties prop) {
		if (prop == null) return;
		String nolog = prop.getProperty("debug.nolog");
		String paramToNoMemory = prop.getProperty("debug.param.nomemory");
		this.nolog = (nolog != null && nolog.trim().equals("Y"));
		this.paramToNoMemory = (paramToNoMemory != null && paramToNoMemory.trim().equals("Y"));
	}

	public boolean isNolog() {
		return nolog;
	}

	public boolean isParamToNoMemory() {
		return paramToNoMemory;
	}
}
