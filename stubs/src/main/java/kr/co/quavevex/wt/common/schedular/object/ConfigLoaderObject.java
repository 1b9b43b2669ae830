/*
 * Stand-in for the maker's common library, which is not available here.
 * Something ConfigLoaderSchedular reloads: load() is called every reloadPeriod seconds (never
 * when reloadPeriod is 0 or less). Subclasses may change reloadPeriod; the next check uses it.
 */
package kr.co.quavevex.wt.common.schedular.object;

public abstract class ConfigLoaderObject {

	protected String configPath;
	/** seconds */
	protected int reloadPeriod = 0;

	public abstract void load();

	public String getConfigPath() {
		return configPath;
	}

	public int getReloadPeriod() {
		return reloadPeriod;
	}
}
