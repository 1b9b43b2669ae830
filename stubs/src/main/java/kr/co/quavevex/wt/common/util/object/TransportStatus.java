/*
 * Stand-in for the maker's library (kr.co.quavevex.wt.common), which is not available here.
 * The summary of one transport run for the trx record: its number ("S..." for what was sent,
 * "F..." for what failed), the type of data, start and end time, status (1 = OK, 0 = failed),
 * a message, and the count, bytes and lines of the files it covers.
 * TransportObjectUtil.getTrxLog turns it into text.
 */
package kr.co.quavevex.wt.common.util.object;

import java.sql.Timestamp;

public class TransportStatus {
	private String number;
	private String type;
	private Timestamp startTime;
	private Timestamp endTime;
	private int status;
	private String statusMessage;
	private int count;
	private long bytes;
	private long line;

	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Timestamp getStartTime() { return startTime; }
	public void setStartTime(Timestamp startTime) { this.startTime = startTime; }
	public Timestamp getEndTime() { return endTime; }
	public void setEndTime(Timestamp endTime) { this.endTime = endTime; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getStatusMessage() { return statusMessage; }
	public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public long getBytes() { return bytes; }
	public void setBytes(long bytes) { this.bytes = bytes; }
	public long getLine() { return line; }
	public void setLine(long line) { this.line = line; }
}
