package kr.co.quavevex.wt.wal.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.logger.model.CompleteLogQueueEntity;
import kr.co.quavevex.wt.wal.logger.model.LogFormatter;
import kr.co.quavevex.wt.wal.logger.model.LogModel;
import kr.co.quavevex.wt.wal.logger.model.LogQueueEntity;

/**
 * Background writer that drains completed log entities into a daily file. Until init() succeeds,
 * start() refuses to launch the thread, and the formatter array stays null.
 */
public class LogManager2 implements Runnable {

	private LogFormatter[] logFormatData = null;

	// put* run on application threads while the writer thread iterates these lists.
	private ConcurrentLinkedDeque requestLogQueue; //LogQueueEntity
	private ConcurrentLinkedDeque responseLogQueue; //CompleteLogQueueEntity
	private ConcurrentLinkedDeque completedLogQueue; //CompleteLogQueueEntity

	private String logFormat = "";
	private String configPath = "";
	private String logPath = "";
	private String logPrefix = "";
	private String logSuffix = "";

	private boolean initialized = false;
	private volatile boolean isRunning = false;

	/**
	 * Every record ends with CRLF on all platforms, written after the last formatter segment.
	 */
	private final byte[] LINEBREAK = "\r\n".getBytes();

	private Thread thread = null;

	/**
	 * Each pass writes completed entries first, then handles responses. The 10 ms sleep keeps the
	 * loop from spinning on empty queues. The interrupt from stop() is swallowed, so the loop only
	 * ends once isRunning reads false.
	 */
	public void run() {
		while(isRunning){
			writeCompletedLog();
			matchRequestAndResponse();
			try{Thread.sleep(10L);}catch(Exception e){}
		}
	}

	private void writeCompletedLog(){
		// 완료된 요청이 없으면 돌아간다.
		if(completedLogQueue.size()==0){return;}

		// 완료된 요청들을 순차적으로 확인한다.
		Iterator iterator = completedLogQueue.iterator();
		while(iterator.hasNext()){
			CompleteLogQueueEntity logQueueEntity = (CompleteLogQueueEntity)iterator.next();
			if(!logQueueEntity.isEmpty()){
				LogModel logEntity = null;
				while((logEntity = logQueueEntity.removeFirst())!=null){

					//
					// 로그파일명 조사
					//
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// The path is rebuilt for every record as logPath/prefix + yyyy-MM-dd +
					// suffix, so records written after midnight go to the next day's file.
					String fileName = new StringBuffer().append(logPath).append("/").append(logPrefix).append(sdf.format(new Date())).append(logSuffix).toString();

					//
					// 로그 기록
					//
					OutputStream out = null;
					try{
						// The file is opened in append mode and closed for each record, so every
						// line is on disk before the next one is taken.
						out = new FileOutputStream(new File(fileName), true);
						if(logEntity != null){
							for(int i = 0; i < logFormatData.length; i ++) {
								logFormatData[i].write(out, logEntity, null);
							}
						}

						// 로그 기록
						out.write(LINEBREAK);
						out.flush();
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						try{if(out!=null)out.close();}catch(Exception e){}
					}
				}
			}// if(!logQueueEntity.isEmpty()){
			// An entity is removed only when fully drained and not the last one. The last entity
			// stays so addCompleteLog can keep appending to it.
			if(logQueueEntity.isCompleteEmpty()&&iterator.hasNext()){
				iterator.remove();
			}
			try{Thread.sleep(10L);}catch(Exception e){}
		}
	}

	/**
	 * Each response entity is drained with removeFirst until it returns null, with a 10 ms pause
	 * after every response taken.
	 */
	private void matchRequestAndResponse(){
		Iterator iterResponse = responseLogQueue.iterator();
		// 응답 로그가 나온 스레드들을 돈다.
		while(iterResponse.hasNext()){
			// 응답스레드 1개 조사
			CompleteLogQueueEntity responseLogQueueEntity = (CompleteLogQueueEntity)iterResponse.next();

			CheckedLogModel responseLogEntity = null;
			while((responseLogEntity = (CheckedLogModel)responseLogQueueEntity.removeFirst())!=null){// 응답로그 1개 조사
				long logNumber = 0L;

				// 요청로그 스레드들을 순회한다.
				LogQueueEntity reqQueueEntity = null;
				Iterator iterRequest = requestLogQueue.iterator();
				boolean isBreak = false;
				while(iterRequest.hasNext()){
					reqQueueEntity = (LogQueueEntity)iterRequest.next();
					CheckedLogModel requestLogEntity = reqQueueEntity.removeByLogId(responseLogEntity.getLogId());
					if(requestLogEntity != null){
						addCompleteLog(requestLogEntity, responseLogEntity);
						isBreak = true;
						break;
					}
				}

				// 가져온 요청 스레드가 비어있다면, 빈놈은 삭제시킨다
				if(isBreak&&iterRequest.hasNext()&&reqQueueEntity != null&&reqQueueEntity.isCompleteEmpty()){
					iterRequest.remove();
				}

				try{Thread.sleep(10L);}catch(Exception e){}

			}// while

		}// while

	}

	/**
	 * Copies the end time, second cookie, session data and second session id from the response
	 * onto the request, so one record carries both sides. Appends to the last completed entity
	 * while it reports available(), otherwise starts a new one.
	 */
	private void addCompleteLog(LogModel requestLog, LogModel responseLog){
		// 요청 로그의 끝시간을 결정한다
		requestLog.setEndTime(responseLog.getEndTime());
		requestLog.setCookieObjects2(responseLog.getCookieObjects2());
		requestLog.setListSessionObjects2(responseLog.getListSessionObjects2());
		requestLog.setSessionId2(responseLog.getSessionId2());

		// completedLogQueue 가 비었다면, 새 엔티티에 담아 추가하고 돌아간다
		if(completedLogQueue.size() == 0){
			CompleteLogQueueEntity logQueueEntity = new CompleteLogQueueEntity();
			try{
				// If add throws here, the empty entity is still queued.
				logQueueEntity.add(requestLog);
			}catch(Exception e){
				e.printStackTrace();
			}
			this.completedLogQueue.add(logQueueEntity);
			return;
		}

		try{
			// completedLogQueue 에서 값을 꺼내온다
			CompleteLogQueueEntity logQueueEntity = (CompleteLogQueueEntity)completedLogQueue.getLast();
			// 생존 여부
			if(logQueueEntity.available()){
				logQueueEntity.add(requestLog);
				return;
			}
			// 쓰레드 교체
			logQueueEntity = new CompleteLogQueueEntity();
			logQueueEntity.add(requestLog);
			this.completedLogQueue.add(logQueueEntity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 요청 로그를 마지막 요청 스레드에 담는다. 담을 곳이 없다면 새 스레드를 추가한다.
	 */
	public synchronized void putRequestLog(CheckedLogModel logEntity){
		// logQueue 가 비었다면, 새 엔티티를 추가한다
		if(requestLogQueue.size() == 0){
			// An add failure is only printed; the new entity is queued even if it stayed empty.
			LogQueueEntity logQueueEntity = new LogQueueEntity();
			try{
				logQueueEntity.add(logEntity);
			}catch(Exception e){
				e.printStackTrace();
			}

			this.requestLogQueue.add(logQueueEntity);
			return;
		}

		try{
			// logQueue 에서 값을 꺼내온다
			LogQueueEntity logQueueEntity = (LogQueueEntity)requestLogQueue.getLast();
			// 생존 여부
			if(logQueueEntity.available()){
				logQueueEntity.add(logEntity);
				return;
			}
			// 쓰레드 교체
			logQueueEntity = new LogQueueEntity();
			logQueueEntity.add(logEntity);
			this.requestLogQueue.add(logQueueEntity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same scheme as putRequestLog, but responses go into CompleteLogQueueEntity objects in
	 * responseLogQueue.
	 */
	public synchronized void putResponseLog(CheckedLogModel logEntity){
		// logQueue 가 비었다면, 새 엔티티를 추가한다
		if(responseLogQueue.size() == 0){
			CompleteLogQueueEntity logQueueEntity = new CompleteLogQueueEntity();
			try{
				logQueueEntity.add(logEntity);
			}catch(Exception e){
				e.printStackTrace();
			}
			this.responseLogQueue.add(logQueueEntity);
			return;
		}

		try{
			// logQueue 에서 값을 꺼내온다
			CompleteLogQueueEntity logQueueEntity = (CompleteLogQueueEntity)responseLogQueue.getLast();
			// 생존 여부
			if(logQueueEntity.available()){
				logQueueEntity.add(logEntity);
				return;
			}
			// 쓰레드 교체
			logQueueEntity = new CompleteLogQueueEntity();
			logQueueEntity.add(logEntity);
			this.responseLogQueue.add(logQueueEntity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void processResponseLog(){
	}

	/**
	 * Queues exist from construction, so the put methods work before init(). Records only reach
	 * disk after start().
	 */
	public LogManager2() {
		logFormatData = null;
		requestLogQueue = new ConcurrentLinkedDeque();
		responseLogQueue = new ConcurrentLinkedDeque();
		completedLogQueue = new ConcurrentLinkedDeque();
	}


	/**
	 * A null configPath, or one naming a non-directory, returns without setting initialized, so
	 * start() will refuse to run. A missing directory is created. A null or empty logFormat falls
	 * back to the built-in field list.
	 */
	public void init(String logFormat, String logPath, String configPath, String logPrefix, String logSuffix) throws Exception {
		if(configPath == null) {
			return;
		}

		if(logFormat == null ||logFormat.equals("")) {
			logFormat = "[logId][threadId][startTime] [endTime] serverIp serverPort contextPath appSvrNameCode clientIp url method parameters sessionId1 sessionId2 sessions1 sessions2 cookies1 cookies2 additionalData code additionalData1 additionalData2 additionalData3 additionalData4 responseCode";
		}

		File configDir = new File(configPath);
   		if(!configDir.exists()) {
   			configDir.mkdirs();
   		} else {
   			if(configDir.isDirectory() == false) {
   				return;
   			}
   		}

   		this.logFormat = logFormat;
   		this.configPath = configPath;
		this.logPath = logPath;
		this.logPrefix = logPrefix;
		this.logSuffix = logSuffix;

		// Must follow the field assignments because it parses this.logFormat.
		initLogFormat();

		initialized = true;

		System.out.println("Initialized LogManager");
	}

	public void start() {
		System.out.println("starting LogManager...");

		if(!initialized) {
			System.out.println("LogManager does not initialized!");
			return;
		} else if(isRunning) {
			System.out.println("LogManager already running!");
			return;
		}

		isRunning = true;
		thread = new Thread(this, "LogManager");
		thread.start();

		System.out.println("LogManager started.");
	}

	public void stop() {
		System.out.println("stopping LogManager...");

		// The flag is cleared before the interrupt so the loop exits after its current pass. Only
		// valid after start(), since thread is null otherwise.
		isRunning = false;
		thread.interrupt();
		thread = null;
	}

	/**
	 * Splits the format into segments: each recognised field name becomes its own formatter and
	 * the text between fields becomes a literal one. If "url" and "method" are field names, "url
	 * method" gives "url", " ", "method". Names are tried in LOGFORMAT_STRINGS order and the first
	 * match wins.
	 */
	private void initLogFormat() throws Exception {
		byte[] formatbytes = logFormat.getBytes();
		byte[][] LOGFORMAT_STRINGSBytes = new byte[LogModel.LOGFORMAT_STRINGS.length][];
		List logFormatterList = new ArrayList();

		int previousPosition = 0;
		int objectLength = 0;
		boolean equalTest = false;

		//기본형식으로 로그포멧 문자열을 byte array형태로 만든다.
		for(int j = 0; j < LOGFORMAT_STRINGSBytes.length; j ++) {
			LOGFORMAT_STRINGSBytes[j] = LogModel.LOGFORMAT_STRINGS[j].getBytes();
		}

		//요청받은 로그포멧을 순회한다.
		for(int i = 0; i < formatbytes.length;) {
			equalTest = false;

			//기본형식들과 비교한다.
			for(int j = 0; j < LOGFORMAT_STRINGSBytes.length; j ++) {
				if(isEqualFormat(formatbytes, i, LOGFORMAT_STRINGSBytes[j]) == false) { //일치하는 기본형식이 있는지 화인한다.
					continue; //기본형식이 없으면 다음 기본형식을 검사한다.
				}

				objectLength = getFormatObject(formatbytes, i, LOGFORMAT_STRINGSBytes[j], j); //기본형식에 해당하는 로그오브젝트의 길이를 얻는다.
				equalTest = true;

				// A failure to build a literal segment drops that text silently.
				if(previousPosition < i) { //기본형식과 기본형식사이의 문자열을 오브젝트로 만든다.
					try{
						LogFormatter lf = new LogFormatter(newBytes(formatbytes, previousPosition, i - previousPosition));
						logFormatterList.add(lf);
					}catch(Exception e){}
				}
				LogFormatter lf = new LogFormatter(new String(formatbytes, i, objectLength)); //기본형식에 해당하는 로그 오브젝트를 만든다.
				logFormatterList.add(lf); //생성된 로그 오브젝트를 LogFormatterList에 추가한다.

				// Jumps past the name and any [..] option so option text is not rescanned as
				// fields.
				i += objectLength;
				previousPosition = i; //이전 기본형식의 위치를 현재 기본형식 이후로 설정한다.
				break; //기본형식이 있으면 더이상 다음 기본형식과 비교하지 않는다.
			}

			if(equalTest) { //기본형식이 있었고 objectLength 만큼 형식이 증가되었으므로 중복 증가 방지.
				continue;
			}
			i ++;
		}

		//마지막 기본오브젝트 이후의 일반문자열이 있는지 확인한다.
		if(previousPosition < formatbytes.length) {
			try{
				//남은 byte[]의 시작위치와 길이를 정보로 byte[]를 새로 만들어준다.
				LogFormatter lf = new LogFormatter(newBytes(formatbytes, previousPosition, formatbytes.length - previousPosition));
				logFormatterList.add(lf);
			}catch(Exception e){}
		}

		logFormatData = new LogFormatter[logFormatterList.size()];
		logFormatterList.toArray(logFormatData);
	}

	/**
	 * Returns the byte length of the field at i. It extends to the first ']' only when the next
	 * byte is '[' and LOGFORMAT_OPTIONS allows options, e.g. "url[abc] x" gives 8 instead of 3.
	 * With no closing ']' the result is the bare name length.
	 */
	private int getFormatObject(byte[] formatbytes, int i, byte[] logFormatBytes, int logFormatBytePosition) {
		int length = logFormatBytes.length;
		if((formatbytes.length - i) == length) { //하나의 기본형식만 남은 경우
			return length;
		} else if(formatbytes[i + length] == (byte)' ') { //일반형식인 경우
			return length;
		} else if(formatbytes[i + length] == '\\'){ //출력포멧(\\n, \\r, \\t etc...) 비활성화인 경우
			return length;
		} else if(formatbytes[i + length] == '['){ //메시지 추출의 경우
			if(LogModel.LOGFORMAT_OPTIONS[logFormatBytePosition] == true){ //메시지 추출을 사용할수있는 지 확인
				for(int pos = i + length + 1; pos < formatbytes.length; pos ++) {
					if(formatbytes[pos] == ']') {
						return pos + 1 - i;
					}
				}
				return length;	// 닫힌 메시지 추출형식([]이 없는 경우
			}else{
				return length; // 오브젝트가 메시지 추출을 사용하지 않음
			}
		} else { // 흔하게는 없는 형식
			return length;
		}
	}


	/**
	 * Matches only when the name's bytes sit at i and the byte after is not an ASCII letter or
	 * digit, so "url" is not taken from "urls". Only the byte after is checked, not the one
	 * before.
	 */
	private boolean isEqualFormat(byte[] formatbytes, int i, byte[] LOGFORMAT_STRINGSBytes) {

		//기본형식의 길이가 비교하고자 하는 곳보다 길 경우 허위로 증가되는 것을 막음
		if((formatbytes.length - i) < LOGFORMAT_STRINGSBytes.length) {
			return false;
		}
		//기본형식이 현재 위치에서 나타나는지 확인한다.
		for(int k = 0; k < LOGFORMAT_STRINGSBytes.length; k ++) {
			if(formatbytes[i + k] != LOGFORMAT_STRINGSBytes[k]) {
				return false;
			}
		}

		//기본형식이 문장 끝에 나타나는지 확인한다.
		if(formatbytes.length - i == LOGFORMAT_STRINGSBytes.length) { //문장끝에 기본형식이 있는 경우 //기본형식이 일치함.
			return true;
		}

		//기본형식 뒤에 영문자 혹은 숫자가 이어지지 않는지 확인한다.
		int formatbytesEndPosition = i + LOGFORMAT_STRINGSBytes.length;
		if((formatbytes[formatbytesEndPosition] >= 'a' && formatbytes[formatbytesEndPosition] <= 'z') ||
		   (formatbytes[formatbytesEndPosition] >= 'A' && formatbytes[formatbytesEndPosition] <= 'Z') || ((formatbytes[formatbytesEndPosition] >= '0' && formatbytes[formatbytesEndPosition] <= '9'))) {

			return false; //기본형식 뒤에 영문자, 숫자가 이어져있으므로 기본형식이 아님.
		}

		//기본형식이 문장에 나타났으면 true
		return true;
	}


	/**
	 * The caller must keep idx + length within buffer.
	 */
	private byte[] newBytes(byte[] buffer, int idx, int length) {
		byte[] result = new byte[length];
		for(int i = 0; i < length; i ++) {
			result[i] = buffer[idx + i];
		}
		return result;
	}

}
