/*
 * Wraps a QueueModel so that each call runs in a block locked on the wrapper itself, so callers
 * that also synchronize on the wrapper can group several calls atomically.
 */
package kr.co.quavevex.wt.wal.logger.model.queue;

public class SynchronizedQueueModel {
	QueueModel queue = null;
	Object mutex = null;
	
	public SynchronizedQueueModel(QueueModel queue) {
		this.queue = queue;
		mutex = this;
	}

	public boolean add(Object o) {
		synchronized(mutex) {
			return queue.add(o);
		}
	}

	public Object remove() {
		synchronized(mutex) {
			return queue.remove();
		}
	}

	public int size() {
		synchronized(mutex) {
			return queue.size();
		}
	}

	public int count() {
		synchronized(mutex) {
			return queue.count();
		}
	}

	public boolean isEmpty() {
		synchronized(mutex) {
			return queue.isEmpty();
		}
	}

	public boolean isFull() {
		synchronized(mutex) {
			return queue.isFull();
		}
	}
	
}
