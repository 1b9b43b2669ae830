/*
 * Wraps a BufferedReader so each line returned by readLine is also added to a
 * ByteServletInputStream built with the buffer argument. close passes that record, Base64-encoded,
 * to the log model when one was given, then closes the stream. Other read methods are not
 * recorded.
 */
package kr.co.quavevex.wt.wal.servlet.request.model;

import java.io.BufferedReader;
import java.io.IOException;

import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.util.ByteServletInputStream;

public class WTBufferedReader extends BufferedReader {

	protected BufferedReader reader;
	protected CheckedLogModel entity;
	protected ByteServletInputStream bsis;
	
	public WTBufferedReader(BufferedReader in, CheckedLogModel entity, int buffer) {
		super(in);
		this.reader = in;
		this.entity = entity;
		this.bsis = new ByteServletInputStream(buffer);
	}
	
	public String readLine() throws IOException {
		
		String result = super.readLine();
		
		if(result != null) {
			bsis.add(result);
		}

		return result;
	}
	
	public void close() throws IOException {
		if(entity != null) {
			entity.setAdditionalData(bsis.getTotalBytesToBase64());
		}
		super.close();
	}
}
