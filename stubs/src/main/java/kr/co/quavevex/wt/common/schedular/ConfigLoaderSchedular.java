/*
 * Stand-in for the maker's common library, which is not available here.
 * One daemon thread, started with the first registration, checks every second and calls load()
 * on each registered ConfigLoaderObject whose reloadPeriod (seconds, read at each check, skipped
 * when 0 or less) has passed since its last load or its registration.
 */
package kr.co.quavevex.wt.common.schedular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.quavevex.wt.common.schedular.object.ConfigLoaderObject;

public class ConfigLoaderSchedular implements Runnable {

	private static final long TICK = 1000;

	/** key (class name and configPath) to the registered object */
	private static final Map objects = new HashMap();
	/** registered object to the time of its last load */
	private static final Map lastLoad = new HashMap();
	private static Thread thread = null;

	/**
	 * Registers the object and returns it; when an object of the same class for the same
	 * configPath is already registered, that one is returned and the given one is dropped.
	 */
	public static synchronized ConfigLoaderObject appendSchedularStatic(ConfigLoaderObject object) {
		if (object == null) {
			return null;
		}
		String key = new StringBuffer().append(object.getClass().getName()).append("|")
				.append(object.getConfigPath()).toString();
		ConfigLoaderObject registered = (ConfigLoaderObject) objects.get(key);
		if (registered != null) {
			return registered;
		}
		objects.put(key, object);
		lastLoad.put(object, Long.valueOf(System.currentTimeMillis()));
		if (thread == null) {
			thread = new Thread(new ConfigLoaderSchedular(), "ConfigLoaderSchedular");
			thread.setDaemon(true);
			thread.start();
		}
		return object;
	}

	private static synchronized List dueObjects() {
		List due = new ArrayList();
		long now = System.currentTimeMillis();
		Object[] list = objects.values().toArray();
		for (int i = 0; i < list.length; i++) {
			ConfigLoaderObject o = (ConfigLoaderObject) list[i];
			int period = o.getReloadPeriod();
			if (period <= 0) {
				continue;
			}
			long last = ((Long) lastLoad.get(o)).longValue();
			if (now - last >= period * 1000L) {
				lastLoad.put(o, Long.valueOf(now));
				due.add(o);
			}
		}
		return due;
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(TICK);
			} catch (InterruptedException e) {
				return;
			}
			List due = dueObjects();
			for (int i = 0; i < due.size(); i++) {
				try {
					((ConfigLoaderObject) due.get(i)).load();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
