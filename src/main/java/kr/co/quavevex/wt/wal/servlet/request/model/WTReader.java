/*
 * Wraps a BufferedReader and records, in a ByteServletInputStream, the text the caller gets from
 * readLine and from read(char[], int, int). On close, that record goes Base64-encoded to the log
 * model, if one was given, before the reader closes. The single-character read is not overridden,
 * so text read that way is not recorded.
 */
package kr.co.quavevex.wt.wal.servlet.request.model;

import java.io.BufferedReader;
import java.io.IOException;

import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.util.ByteServletInputStream;

public class WTReader extends BufferedReader {

	protected BufferedReader reader;
	protected CheckedLogModel entity;
	protected ByteServletInputStream bsis;
	
	public WTReader(BufferedReader in, CheckedLogModel entity, int buffer) {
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
	
	public int read(char cbuf[], int off, int len) throws IOException {
		int result = super.read(cbuf,  off,  len);
		if(result > 0) {
			bsis.add(cbuf,  off, result);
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
