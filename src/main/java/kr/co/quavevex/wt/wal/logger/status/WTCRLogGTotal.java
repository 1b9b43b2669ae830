/*
 * Starts one thread per distinct property file named on the command line, and each thread runs
 * WTCRLogGenerator.main with its file. Duplicate file names are dropped while first-seen order is
 * kept.
 */
package kr.co.quavevex.wt.wal.logger.status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WTCRLogGTotal {
	public static void main(String[] args) throws Exception {
		List propertyFiles = new ArrayList();
		
		Set propSet = new HashSet();
		for (int i = 0; i < args.length; i++) {
			if (!propSet.contains(args[i])) {
				propSet.add(args[i]);
				propertyFiles.add(args[i]);
			}
		}
		
		int size = propertyFiles.size();
		for (int i =0; i < size; i++) {
			new WTCRLogGTotal.Worker((String) propertyFiles.get(i));
		}
		
	}
	public static class Worker implements Runnable {
		Thread t = null;
		String clhPropFile = null;
		
		public Worker(String clhPropFile) {
			this.clhPropFile = clhPropFile;
			// The constructor starts its own thread, so creating a Worker is enough to begin work.
			t = new Thread(this, "Worker:" + clhPropFile);
			t.start();
		}

		@Override
		public void run() {
			try {
				WTCRLogGenerator.main(new String[] {clhPropFile});
			} catch (Exception e) {
				System.err.println("--------------------------- " + clhPropFile + " ----------------------------");
				e.printStackTrace();
			}
		}
		
		
	}
}
