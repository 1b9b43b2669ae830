/*
 * Wraps one WALConfig loaded from a config directory; getWalConfig returns null until init
 * succeeds, and a failed init keeps the previous value.
 */
package kr.co.quavevex.wt.wal.logger.bundle;

import kr.co.quavevex.wt.wal.logger.model.WALConfig;

public class WALConfigBundle {
	private WALConfig walConfig;
	
	
	//getter
	public WALConfig getWalConfig(){
		return this.walConfig;
	}
	
	//설정 경로에서 WALConfig를 로딩한다.
	public void init(String configPath) throws Exception{
		WALConfig walConfig = WALConfig.load(configPath);
		this.walConfig = walConfig;
	}
	
}
