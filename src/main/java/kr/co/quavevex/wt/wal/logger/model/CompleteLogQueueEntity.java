/*
 * Holds up to blockSize log models in a fixed array that is filled once from the front and drained
 * in the same order. add appends at maxBlockCount and removeFirst hands entries out from startPos;
 * neither index moves back, so each slot is used once.
 */
package kr.co.quavevex.wt.wal.logger.model;

public class CompleteLogQueueEntity {

	int blockSize = 0;
	LogModel[] logBlocks = null;
	int maxBlockCount = 0;
	int startPos = 0;
	static final int DEFAULT_LOG_BLOCK_SIZE = 1000;

	public CompleteLogQueueEntity() {
		blockSize = DEFAULT_LOG_BLOCK_SIZE;
		initLogQueueEntity();
	}

	public CompleteLogQueueEntity(int blockSize) {
		this.blockSize = blockSize;
		initLogQueueEntity();
	}

	private void initLogQueueEntity() {
		this.logBlocks = new LogModel[blockSize];
		this.maxBlockCount = 0;
		this.startPos = 0;
	}

	public boolean available() {
		return maxBlockCount < blockSize;
	}

	public synchronized void add(LogModel logModelEntity) throws IndexOutOfBoundsException {
		if (maxBlockCount >= blockSize) {
			throw new IndexOutOfBoundsException("size over");
		}
		this.logBlocks[maxBlockCount] = logModelEntity;
		maxBlockCount++;
	}

	public synchronized LogModel removeFirst() {
		if (this.startPos >= maxBlockCount) {
			return null;
		}
		LogModel result = logBlocks[startPos];
		this.logBlocks[startPos] = null;
		this.startPos++;
		return result;
	}

	public synchronized boolean isEmpty() {
		return startPos >= maxBlockCount;
	}

	public synchronized boolean isCompleteEmpty() {
		// True only once the array has been filled to capacity and every entry has been taken out.
		// With blockSize 3, two adds and two removes make isEmpty true but this false.
		return (maxBlockCount >= blockSize) && (startPos >= maxBlockCount);
	}
}
