/*
 * Servlet filter that forwards init, doFilter and destroy to a LogMapper created in its
 * constructor. If that construction throws, the failure is written through LoggerUtil and the
 * mapper stays null. doFilter then just continues the chain, and init and destroy do nothing.
 */
package kr.co.quavevex.wt.wal.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;

public class LogRedirector implements Filter{
	LogMapper logMapper = null;
	
	public LogRedirector(){
		try {
			this.logMapper = new LogMapper();
		} catch (Throwable e) {
			LoggerUtil.writeException("LogMapper : failed to intialize!!", e, null);
			logMapper = null; 
		}		
	}
	
	public void destroy(){
		if(this.logMapper == null) return;
		this.logMapper.destroy();
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) 
	throws IOException, ServletException{
		// Requests also pass straight through when LogMapper.hasJVMSetting is false.
		if( this.logMapper != null && LogMapper.hasJVMSetting){
			this.logMapper.doFilter(request, response, fc);
			return;
		}
		fc.doFilter(request, response);
	}
	
	/**
	 * web container will invoke
	 * if false, we can't care about user application.
	 */
	public void init(FilterConfig cfg)
	throws ServletException{
		// Uses the same condition as doFilter, so the mapper is initialized only when it will also
		// handle requests.
		if( this.logMapper != null && LogMapper.hasJVMSetting){
			this.logMapper.init(cfg);
			return;
		}
	}
	
}
