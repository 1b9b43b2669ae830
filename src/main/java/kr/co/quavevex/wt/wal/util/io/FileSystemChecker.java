/*
 * Looks up the free space of one volume, in kilobytes, on its own background thread through Apache
 * Commons IO. A caller calls start with the volume, waits with join and a timeout, then reads
 * getFreeSize; until the lookup finishes, or if it throws, the value stays -1.
 */
package kr.co.quavevex.wt.wal.util.io;

import org.apache.commons.io.FileSystemUtils;

public class FileSystemChecker implements Runnable {
    private Thread thread = null;

    private boolean running = false;

    private String volume = null;

    /**
     * -1 means no result yet or a failed lookup.
     */
    private long result = -1L;

    public long getFreeSize() {
        return result;
    }

    public void start(String volume) {
        this.volume = volume;
        this.running = true;
        this.thread = new Thread(this, "UrlCheckProcess");
        this.thread.start();
    }

    public void stop() {
        this.running = false;
        this.thread.interrupt();
        this.thread = null;
    }

    /**
     * Needs start to have been called first, since it uses the thread that start created.
     */
    public void join(long timeout) throws InterruptedException {
        this.thread.join(timeout);
    }

    public void run() {
        // Any exception from the lookup is swallowed, leaving result at -1.
        if (this.running) {
            try {
                process();
            } catch (Exception e) {
            }
        }
    }

    private void process() throws Exception {
        result = FileSystemUtils.freeSpaceKb(volume);
    }

}
