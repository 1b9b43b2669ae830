/*
 * Wraps an HTTP response so that the end of a request is recorded as a response log entry, paired
 * with the request entry built by HttpServletRequestLogWrapper. The entry is written by
 * setResponseLog, which sendError and sendRedirect always trigger. getWriter, getOutputStream
 * (only when streamWriter is "Y") and getResponse also trigger it, unless the configuration says
 * to ignore the response or to hand out Default* wrapper objects that receive this instance.
 * setResponseLog collects session attributes, cookies, thread id and end time into a
 * CheckedLogModel and passes it with the request model to the LogManager. It then clears the
 * per-thread ContextEnv, FilterEnv and LogMapper state unless queries after the response are
 * configured.
 */
package kr.co.quavevex.wt.wal.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import kr.co.quavevex.core.util.env.ThreadEnv;
import kr.co.quavevex.core.util.file.log.WeedsLogger;
import kr.co.quavevex.wt.common.ContextEnv;
import kr.co.quavevex.wt.common.ContextObject;
import kr.co.quavevex.wt.jdbc.driver.util.WeedsJdbcCommon;
import kr.co.quavevex.wt.wal.logger.LogManager;
import kr.co.quavevex.wt.wal.logger.bundle.ExecLogLevel;
import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.CheckedLogModel;
import kr.co.quavevex.wt.wal.logger.model.base.WTResponseInterface;
import kr.co.quavevex.wt.wal.servlet.env.FilterEnv;
import kr.co.quavevex.wt.wal.servlet.response.model.outputstream.DefaultServletOutputStream;
import kr.co.quavevex.wt.wal.servlet.response.model.outputstream.DefaultServletResponse;
import kr.co.quavevex.wt.wal.servlet.response.model.outputstream.DefaultServletResponseWrapper;
import kr.co.quavevex.wt.wal.servlet.response.model.writer.DefaultWriter;
import kr.co.quavevex.wt.wal.servlet.util.SessionNameObject;
import kr.co.quavevex.wt.wal.servlet.util.SessionUtil;
import kr.co.quavevex.wt.wal.util.NameValueObject;
import kr.co.quavevex.wt.wal.util.WTCookie;

public class HttpServletResponseLogWrapperInternal extends  HttpServletResponseWrapper 
implements WTResponseInterface{
	
	/**
	 * The original request and response. Writes, flushes and redirects go to this.response, and
	 * request is used to look up the LogManager and read the session and cookies.
	 */
	HttpServletRequest request = null;
	HttpServletResponse response = null;
	/**
	 * Supplies the request log model that the response entry is paired with, and the writability
	 * flags that can cancel logging.
	 */
	HttpServletRequestLogWrapper reqWrapper = null;
	
	/**
	 * An empty logId makes setResponseLog take the id from the current ContextEnv context.
	 */
	String logId = "";
	static final String EMPTY_STRING = "";
	/**
	 * Only the value "Y" makes getOutputStream log the response with the stream flag set.
	 */
	String streamWriter = "";
	/**
	 * Passed unchanged to LogManager.addLog.
	 */
	String logPath = null;
	
	boolean responseProcess = false;
	/**
	 * The cached writer and stream. Later calls return the same object, and the response log from
	 * getWriter runs only on the first call.
	 */
	PrintWriter printWriter = null;
	ServletOutputStream servletOutputStream = null;
	
	LogMapper logMapper = null;
	boolean isWritable = false;
		
	/**
	 * The casts throw ClassCastException if a non-HTTP request or response is passed.
	 */
	public HttpServletResponseLogWrapperInternal(ServletRequest request, ServletResponse response, String streamWriter, HttpServletRequestLogWrapper reqWrapper
			, LogMapper logMapper, boolean isWritable){
		
		super((HttpServletResponse)response);
		this.request = (HttpServletRequest)request;
		this.response = (HttpServletResponse)response;
		this.streamWriter = streamWriter;
		this.reqWrapper = reqWrapper;
		this.logMapper = logMapper;
		this.responseProcess = false;
		this.isWritable = isWritable;
	}
	
	/**
	 * Writes an INFO line to the exec logger. It does nothing when there is no LogMapper or no
	 * exec logger is configured.
	 */
	public void writeExecLog(String message){
				if(logMapper == null) return;
				LogEnvBundle logEnvBundle = logMapper.logManager.getLogEnvBundle();
				WeedsLogger wl = logEnvBundle.getExecLogger();
				if(wl == null) return;
				wl.writeln(ExecLogLevel.INFO_LOG, message);
	}
	
	public void setLogId(String logId){
		this.logId = logId;
	}
	
	public void setLogPath(String logPath){
		this.logPath = logPath;
	}
	
	/**
	 * Logs with an empty response code. sendError and sendRedirect pass a prefixed code through
	 * the String overload instead.
	 */
	public void setResponseLog(){
		setResponseLog(false, EMPTY_STRING);
	}
	public void setResponseLog(String responseCode){
		setResponseLog(false, responseCode);
	}
	
	@Override
	public boolean isCommitted(){
		return this.response.isCommitted();
	}
	
	@Override
	 public void flushBuffer()
	    throws IOException
	  {
	      this.response.flushBuffer();
	      return;
	  }
	
	@Override
	public void resetBuffer()
	  {
	      this.response.resetBuffer();
	  }
	
	private void removeLog(){
		try {
			LogManager logManager = LogMapper.getLogManager(request);
			if(logManager == null) return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public void setResponseLog(boolean isStream){
		setResponseLog(isStream, EMPTY_STRING);
	}
	
	/**
	 * Every exit path, including a failure, clears the thread-local context unless
	 * isQueryAfterResponse is set, so state does not leak into the next request on the same
	 * thread.
	 */
	public void setResponseLog(boolean isStream, String responseCode){
		
		try {
			
			// No LogManager for this request means logging is off, so nothing is recorded and
			// nothing is cleared.
			LogManager logManager = LogMapper.getLogManager(request);
			if(logManager == null){
				return;
			}
			
			// With SQL writing enabled, statements tracked by WeedsJdbcCommon are closed before
			// the entry is built.
			if(logManager.getLogEnvBundle().getDefaultConfig().isWriteSql()){
				WeedsJdbcCommon.closeAllStatement();
			}
						
			LogEnvBundle logEnvBundle = logManager.getLogEnvBundle();
			ContextObject co = ContextEnv.getContext();
			
			// Logging is skipped if there is no context, if the context is marked neither to write
			// nor to write all, or if the request wrapper reports the request or its parameters as
			// not writable.
			if( co == null || (!co.isWriteLog() && !co.isAllWrite())
					|| (!reqWrapper.isWritable() || !reqWrapper.isWritableParam() ) ){  
				
				if(logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse() == false){
					ContextEnv.clearContext();
					FilterEnv.clearFilter();
					LogMapper.clearLocalState();
				}
				
				return;
			}
			
			// When requests without an action are not written and write-all is off, the entry is
			// kept only if the context or the LogMapper thread state marks an action.
			if( logEnvBundle.getDefaultConfig().isWriteNoAction() == false && co.isAllWrite() == false ){
			
				boolean action = false;
				if( co != null && co.isAction() ){
					action = true;
				}
				
				if(LogMapper.isLocalStateAction()){
					action = true;
				}
					
				if( action == false && logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse() == false ){
					ContextEnv.clearContext();
					FilterEnv.clearFilter();
					LogMapper.clearLocalState();
					return;
				}			
			}
			
			// A response entry cannot be built without the request model it is paired with.
			CheckedLogModel requestLogEntity = reqWrapper.getLogModel();
			if(requestLogEntity == null){
				if(logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse() == false){
					ContextEnv.clearContext();
					FilterEnv.clearFilter();
					LogMapper.clearLocalState();
				}
				return;
			}
			CheckedLogModel entity = new CheckedLogModel();			
			HttpServletRequest req = request;
			
			// getSession(false) avoids creating a session just for logging, and the session id
			// stays empty when there is none.
			HttpSession httpSession = req.getSession(false);
			String sessionId = (httpSession != null)?httpSession.getId():EMPTY_STRING;				
			List sessionList = new LinkedList();
			
			try {
				Enumeration sessionNames = null;
				if (httpSession != null) {
					
					// A configured name set limits capture to those session values. Without one,
					// every non-null attribute is enumerated.
					SessionNameObject[] sessionNameSet = logEnvBundle.getDefaultConfig().getWriteObjectSessionNameSet();
					if(sessionNameSet != null){
						
						for(int i = 0; i < sessionNameSet.length; i++){
							NameValueObject nvo = sessionNameSet[i].getSessionValue(httpSession , logEnvBundle.getDefaultConfig().isWriteSessionBytes());
							if(nvo == null) continue;
							sessionList.add(new NameValueObject(nvo.getName(), nvo.getValue()));	
						}						
					}else{
						sessionNames = httpSession.getAttributeNames();
						if (sessionNames != null) {
						  while (sessionNames.hasMoreElements()) {
						    String name = (String) sessionNames.nextElement();
						    Object o = httpSession.getAttribute(name);
						    
						    if(o == null) continue;
						    // Strings are stored as they are. Byte arrays are stored as hex only
						    // when isWriteSessionBytes is on; with it off, a byte[] falls to the
						    // SessionUtil branch below. For other objects,
						    // SessionUtil.addSessionData is tried first, then the all-items
						    // expansion if it is enabled, and toString as the last resort.
						    if (o instanceof String) {		
						    	sessionList.add(new NameValueObject(name, (String) o));
						    } else if (o instanceof byte[] && logEnvBundle.getDefaultConfig().isWriteSessionBytes()) {
						    	sessionList.add(new NameValueObject(name, SessionNameObject.bytesToHex((byte[]) o)));
						    }else {							    	
						    	if(SessionUtil.addSessionData(sessionList, name, o) == false){
						    		boolean added = false;
						    		if(logEnvBundle.getDefaultConfig().isWriteObjectSessionAll()){
						    			added= SessionUtil.addSessionDataAllItems(sessionList, name, o, logEnvBundle.getDefaultConfig().isWriteObjectSessionName());
						    		}
						    		
						    		if(added == false){
						    			sessionList.add(new NameValueObject(name, o.toString()));	
						    		}						    		
						    	}				    	
							}						    
						  }
						}
					}
					
					// Copies ServletContext attributes into the same list. A null item set admits
					// every name; otherwise only listed names are kept.
					if(logEnvBundle.getDefaultConfig().isContextToSession()){
						
						Set itemSet = logEnvBundle.getDefaultConfig().getContextToSessionItems();
						
						
						ServletContext scontext = httpSession.getServletContext();
						if (scontext != null) {
							sessionNames = scontext.getAttributeNames();
							if (sessionNames != null) {
							  while (sessionNames.hasMoreElements()) {
							    String name = (String) sessionNames.nextElement();
							    Object o = scontext.getAttribute(name);
							    if(o == null) continue;
							    if(itemSet != null && !itemSet.contains(name)) continue;
							    
							    if (o instanceof String) {		
							    	sessionList.add(new NameValueObject(name, (String) o));
							    }else {							    	
							    	SessionUtil.addSessionData(sessionList, name, o);																
								}						    
							  }
							}
						}			
					}
				}
			} catch (java.lang.IllegalStateException e) {
				// session was invalidated while reading it; log without session data
			}
			catch (Exception e) {
				// Other failures go to the outer catch, which prints them and clears the thread
				// state.
				throw e;
			}
			
			// Only cookie names and values are copied. resultCookies stays null when the request
			// sent no cookies.
			Cookie[] cookies = req.getCookies();
			WTCookie [] resultCookies = null;
			if(cookies != null){
				
				resultCookies = new WTCookie[cookies.length];
				for(int i = 0; i < cookies.length; i++){										
					resultCookies[i] = new WTCookie(cookies[i].getName(), cookies[i].getValue());
				}
			}
			
			// Example: with logId "" the context's log id is used; after setLogId("abc") the value
			// "abc" is used.
			entity.setLogId( (logId.equals(EMPTY_STRING))?ContextEnv.getContext().getLogId():logId );
			entity.setThreadId( ThreadEnv.getId() );
			entity.setEndTime( new Date() );
			// The session id is filled in only if the new model does not already carry one.
			if(entity.getSessionId2().equals(EMPTY_STRING)){	
				entity.setSessionId2(sessionId);				
			}
			
		    entity.setListSessionObjects2( sessionList );
		    entity.setCookieObjects2( resultCookies );
		    entity.setStream( isStream );	
		    entity.setResponseCode(responseCode);
		    
		    
		    // addLog returns true for a login action. The session then gets the checker listener
		    // bound, so its SessionModel entry is removed when the session ends.
		    boolean isLoginAction =  logManager.addLog(requestLogEntity, entity, logPath);
		    if(isLoginAction){
		    	HttpSessionChecker.getInstance().setSession(httpSession);
		    }
		    
		    if(logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse() == false){
		    	ContextEnv.clearContext();
		    	FilterEnv.clearFilter();
		    	LogMapper.clearLocalState();
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
			// The manager is looked up again because the failure may have happened before it was
			// obtained. State is also cleared when no manager exists.
			LogManager logManager = LogMapper.getLogManager(request);
			if(logManager == null || logManager.getLogEnvBundle().getDefaultConfig().isQueryAfterResponse() == false){
				ContextEnv.clearContext();
				FilterEnv.clearFilter();
				LogMapper.clearLocalState();
			}
		}
	}
	
	/**
	 * ServletOutputStream 연관 method이다. getWriter
	 */
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// The cached stream is returned at once, so the setup and logging below run at most once
		// per wrapper.
		if(servletOutputStream != null) return servletOutputStream;
				
		// Without a LogManager, the raw stream is returned and not cached.
		LogManager logManager = LogMapper.getLogManager(request);
		if(logManager == null){			
			if(this.response == null) return null;
			return this.response.getOutputStream();
		}
		
		LogEnvBundle logEnvBundle = null;
		if(logManager != null){
			logEnvBundle = logManager.getLogEnvBundle();							
		}
		
		// isCheckLog prints the caller's stack trace to show who opened the stream.
		if(logEnvBundle.getDefaultConfig().isCheckLog()){
			Exception e = new Exception();
			e.printStackTrace();
		}
		
		//change to cache!
		ServletOutputStream result = this.response.getOutputStream();
		this.servletOutputStream = result;
		
		// In no-care mode the raw stream is returned without logging.
		if(logEnvBundle.getDefaultConfig().isNoCareResponse()){
			return result;
		}
				
		// In wrapper mode the stream is wrapped with this instance, and no log is written here.
		if(logEnvBundle.getDefaultConfig().isUseWrapperResponseObject()){
			return new DefaultServletOutputStream(result, this);		
		}
		
		if(this.streamWriter !=null && this.streamWriter.equals("Y")){
			setResponseLog(true);
		}
		else {
			removeLog();
		}
		
		return result;
	}

	/**
	 * write method
	 */
	@Override
	public PrintWriter getWriter() throws IOException{
		  
		// Without a LogManager, the container's writer is returned and not cached.
		LogManager logManager = LogMapper.getLogManager(request);
		if(logManager == null){
			if(this.response == null) return null;
			return this.response.getWriter();
		}
				
		LogEnvBundle logEnvBundle = null;
		if(logManager != null){
			logEnvBundle = logManager.getLogEnvBundle();			
		}
				
		if(logEnvBundle.getDefaultConfig().isCheckLog()){
			Exception e = new Exception();
			e.printStackTrace();
		}
		
		PrintWriter result = null;
		// A cached writer is reused, and the response log below runs only on the first call.
		boolean isFirstWriter = (this.printWriter == null);
		if(this.printWriter != null){
			result = this.printWriter;
		}
		else {
			// The container throws IllegalStateException if getOutputStream was already used. The
			// writer is then built over the output stream as a PrintWriterWrapper with autoflush.
			try {
				result = this.response.getWriter();
				this.printWriter = result;
			}catch ( java.lang.IllegalStateException e) {
				
				if(logEnvBundle.getDefaultConfig().isCheckLog()){
					e.printStackTrace();
				}
				
				if(logEnvBundle != null && logEnvBundle.getDefaultConfig().isOutputStreamWriterSet()){
					// An OutputStreamWriter with no encoding uses the platform default charset.
					if(logEnvBundle.getDefaultConfig().getOutputStreamWriterEncoding() == null){
						result = new PrintWriterWrapper(  new OutputStreamWriter(this.response.getOutputStream()), true);
					} else {
						result = new PrintWriterWrapper( new OutputStreamWriter(this.response.getOutputStream() ,logEnvBundle.getDefaultConfig().getOutputStreamWriterEncoding()), true ); 
					}
				} else {
					result = new PrintWriterWrapper( this.response.getOutputStream(), true );
				}
				
				this.printWriter = result;
			} catch( java.io.IOException e ){
				e.printStackTrace();
				throw e;
			}
		}
		
		// In no-care mode the writer is returned without logging.
		if(logEnvBundle.getDefaultConfig().isNoCareResponse()){
			return result;
		}
			
		// In wrapper mode a new DefaultWriter is returned on every call around the one cached
		// writer.
		if(logEnvBundle.getDefaultConfig().isUseWrapperResponseObject()){			
			return new DefaultWriter(result, this);			
		}
		
		if(isFirstWriter){
			setResponseLog();
		}
		
		return result;
	}
	
	/**
	 * Unwraps one level when the held response is itself an HttpServletResponseWrapper, so callers
	 * reach the object beneath it.
	 */
	public ServletResponse getResponse(){
		try {			
			ServletResponse result = null;
			Object response = null;
			if(this.response instanceof HttpServletResponseWrapper){
				response = ((HttpServletResponseWrapper)this.response).getResponse(); 
			} else {
				response = this.response; 
			}
			
			LogManager logManager = LogMapper.getLogManager(request);
			// Without a LogManager, the unwrapped response is returned with no logging.
			if(logManager == null){
				if(this.response == null) return null;
				return (ServletResponse)response;
			}
			
			LogEnvBundle logEnvBundle = logManager.getLogEnvBundle();
						
			if(logEnvBundle.getDefaultConfig().isNoCareResponse()){
				return (ServletResponse)response;
			}			
			
			if(logEnvBundle.getDefaultConfig().isUseWrapperResponseObject()){			
				// In wrapper mode an HTTP wrapper is handed out inside a DefaultServletResponse, so
				// writes still pass through the logging wrapper and unwrapping ends there.
				if(response == this) return (ServletResponse)response;
				if(response instanceof HttpServletResponseWrapper){
					return new DefaultServletResponse((ServletResponse)response, this);
				}
				// A non-HTTP wrapper is kept as a ServletResponseWrapper through
				// DefaultServletResponseWrapper.
				if(response instanceof ServletResponseWrapper){
					return new DefaultServletResponseWrapper( (ServletResponseWrapper)response, this);					
				}				
				return new DefaultServletResponse((ServletResponse)response, this);								
			}
			
			// Writes through the returned object bypass this wrapper, so the response is logged
			// when it is handed out, on every call.
			setResponseLog();
					
			return (ServletResponse)response;
		} catch (Exception e) {	
			e.printStackTrace();
			return null;
		}	
	}
	
	/**
	 * send error와 관련된 method
	 */
	@Override
	public void sendError(int sc) throws IOException {
		// The log is written before delegating, with the status prefixed by "E"; sendError(404)
		// records "E404".
		setResponseLog("E"+sc);
		response.sendError(sc);
	}

	/**
	 * send error와 관련된 method
	 */
	@Override
	public void sendError(int sc, String msg) throws IOException {		
		setResponseLog("E"+sc);
		response.sendError(sc, msg);
	}
	
	/**
	 * sendRedirect와 관련된 method
	 */
	@Override
	public void sendRedirect(String location) throws IOException {
		// Recorded as "R" plus the target, e.g. "R/login". Exceptions are printed and rethrown.
		setResponseLog("R"+location);
		try {
			response.sendRedirect(location);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
}
