/*
 * Stand-in for the maker's common library, which is not available here.
 * Each registered TransportObject gets a daemon thread that calls transport() once
 * getTransportPeriod() seconds (read at every one-second check, skipped when 0 or less) have
 * passed since its registration or the start of its last run.
 */
package kr.co.quavevex.wt.common.schedular;

import java.util.HashMap;
import java.util.Map;

import kr.co.quavevex.wt.common.schedular.object.TransportObject;

public class TransportSchedular implements Runnable {

	private static final long TICK = 1000;

	/** key (class name and srcPath) to the registered object */
	private static final Map objects = new HashMap();

	private TransportObject object;

	private TransportSchedular(TransportObject object) {
		this.object = object;
	}

	/**
	 * Registers the object and starts its thread; when an object of the same class for the same
	 * srcPath is already registered, that one is returned and the given one is dropped.
	 */
	public static synchronized TransportObject appendSchedularStatic(TransportObject object) {
		if (object == null) {
			return null;
		}
		String key = new StringBuffer().append(object.getClass().getName()).append("|")
				.append(object.getSrcPath()).toString();
		TransportObject registered = (TransportObject) objects.get(key);
		if (registered != null) {
			return registered;
		}
		objects.put(key, object);
		Thread t = new Thread(new TransportSchedular(object), "TransportSchedular-" + object.getSrcPath());
		t.setDaemon(true);
		t.start();
		return object;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(TICK);
			} catch (InterruptedException e) {
				return;
			}
			try {
				int period = object.getTransportPeriod();
				long now = System.currentTimeMillis();
				if (period > 0 && now - last >= period * 1000L) {
					last = now;
					object.transport();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
