package kr.co.quavevex.wt.wal.logger.model.queue;

public class QueueModel {
	Object[] queue = null;
	int size = 0;
	
	int count = 0;
	int front, rear; 

	public QueueModel(int size) {
		queue = new Object[size]; 
		this.size = size;
		count = 0; 
		front = rear = 0;
	}

	public boolean add(Object o) {
		
		// 큐에 빈공간이 없는 경우 queue가 가득 찼다고 하고 return false
		if (count == size) {
			return false;
		}

		// rear advances before the write, so with size 3 the slots fill 1, 2, 0. front follows the
		// same order.
		rear = (rear + 1) % size; // rear을 circular 하게 처리
		queue[rear] = o; // queue에 삽입
		count++;
		return true;
	}

	public Object remove() {
		if (count == 0) {
			// A stored null returns the same value, so the two cases look alike.
			return null; 
		}

		front = (front + 1) % size; // front를 circular 하게 처리
		count--;

		return queue[front];
	}

	public int size() {
		return this.size;
	}

	public int count() {
		return this.count;
	}

	public boolean isEmpty() {
		return (count == 0);
	}

	public boolean isFull() {
		return (count == size);
	}


}
