/*
 * Collects up to blockSize checked log models in a fixed array and lets them be taken out by log
 * id in any order. Each removal leaves a null hole, and slots are never reused.
 */
package kr.co.quavevex.wt.wal.logger.model;

public class LogQueueEntity {

	int blockSize = 0;
	CheckedLogModel[] logBlocks = null;
	int blockCount = 0;
	int maxBlockCount = 0;
	static final int DEFAULT_LOG_BLOCK_SIZE = 1000;

	public LogQueueEntity() {
		blockSize = DEFAULT_LOG_BLOCK_SIZE;
		initLogQueueEntity();
	}

	public LogQueueEntity(int blockSize) {
		this.blockSize = blockSize;
		initLogQueueEntity();
	}

	private void initLogQueueEntity() {
		this.logBlocks = new CheckedLogModel[blockSize];
		this.maxBlockCount = 0;
	}

	public boolean available() {
		return maxBlockCount < blockSize;
	}

	public synchronized void add(CheckedLogModel logModelEntity) throws Exception {
		if (maxBlockCount >= blockSize) {
			throw new IndexOutOfBoundsException("size over");
		}
		this.logBlocks[maxBlockCount] = logModelEntity;
		maxBlockCount++;
	}

	public synchronized CheckedLogModel removeByLogId(String logId) {
		// Linear scan up to the fill mark; the first non-null entry with an equal id wins, so with
		// duplicate ids the earliest added one is removed first.
		for (int i=0; i < maxBlockCount; i++) {
			if (logBlocks[i] != null && logBlocks[i].getLogId().equals(logId)) {
				CheckedLogModel result = logBlocks[i];
				logBlocks[i] = null;
				return result;
			}
		}
		return null;
	}

	public synchronized boolean isCompleteEmpty() {
		// A block that can still accept adds is never reported empty, even when every entry added
		// so far has been removed.
		if (maxBlockCount < blockSize) {
			return false;
		}
		for (int i=0; i < maxBlockCount; i++) {
			if (logBlocks[i] != null) {
				return false;
			}
		}
		return true;
	}
}
