/*
 * Buffers objects in fixed-capacity queues and hands them out only in whole batches: add fills the
 * last queue in queueList and, when it is full, starts a new queue and moves the full one to
 * writeQueueList, which remove drains front first.
 */
package kr.co.quavevex.wt.wal.logger.model.queue;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QueueListModel {
	@SuppressWarnings({ "rawtypes"})
	List queueList = null;
	@SuppressWarnings({ "rawtypes"})
	List writeQueueList = null;
	int queueSize = 0;
	
	@SuppressWarnings("rawtypes")
	public QueueListModel(int queueSize) {
		this.queueSize = queueSize;
		queueList = Collections.synchronizedList(new LinkedList());
		writeQueueList = Collections.synchronizedList(new LinkedList());
		
		SynchronizedQueueModel queue = new SynchronizedQueueModel(new QueueModel(queueSize));
		queueList.add(queue);
	}
	
	public synchronized boolean add(Object o) {
		SynchronizedQueueModel queue = null;
		
		// add object
		synchronized (queueList) {
			queue = (SynchronizedQueueModel)queueList.get(queueList.size() -1);
		}
		
		boolean result = queue.add(o);
		
		// push some queue to write queue
		if (!result) {
			// the last queue is full: start a new one and hand the oldest over to the write queue
			queue = new SynchronizedQueueModel(new QueueModel(queueSize));
			queue.add(o);
			
			queueList.add(queue);
			
			try {
				// With queueSize 3, the fourth add starts the new queue; index 0 is then the full
				// queue holding three objects, so queueList is back to a single queue.
				queue = (SynchronizedQueueModel)queueList.remove(0);
				if (queue != null) {
					writeQueueList.add(queue);
				}
			} catch (Exception e) {

			}
		}
		
		return true;
	}
	
	public Object remove() {
		int size = writeQueueList.size();
		
		if (size == 0) {
			return null;
		}
		
		SynchronizedQueueModel queue = (SynchronizedQueueModel)writeQueueList.get(0);
		Object result = queue.remove();
		
		if (queue.isEmpty()) {
			writeQueueList.remove(queue);
			queue = null;
			System.gc();
		}
		
		return result;
	}
	
	
}
