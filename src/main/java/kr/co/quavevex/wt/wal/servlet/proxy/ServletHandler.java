/*
 * newInstance captures the request URI, builds a handler around the request and returns a JDK
 * dynamic proxy over it. invoke then sees every interface call, prints getParameter lookups, and
 * returns the target's own result.
 */
package kr.co.quavevex.wt.wal.servlet.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import kr.co.quavevex.wt.jdbc.driver.proxy.ProxyUtil;
import kr.co.quavevex.wt.jdbc.driver.proxy.handler.HandlerUtil;

/**
 * Dynamic proxy handler that forwards every call to the wrapped request and echoes each
 * getParameter name to standard output, with its value masked.
 */
public class ServletHandler implements InvocationHandler {

	protected Object targetObject;
	protected String   uri;
	
	public static HttpServletRequest newInstance(HttpServletRequest request) {
		
		String               uri     = request.getRequestURI();
		InvocationHandler    handler = new ServletHandler(request, uri);
		
		return (HttpServletRequest)Proxy.newProxyInstance(request.getClass().getClassLoader(), HandlerUtil.getInterfaces(request.getClass(), null), handler);
	}
	
	
	public ServletHandler(Object target, String uri) {
		this.targetObject = target;
		this.uri          = uri;
	}
	
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			try {
				if("getParameter".equals(method.getName())) {
					// The target's getParameter runs here only for the printout; the value the
					// caller gets back comes from the second call below.
					String result = (String)method.invoke(targetObject, args);
					String key    = (String)args[0];

					System.out.println( "param[" + key + "] => [" + (result == null ? null : "****") +"]" );
				}

				return method.invoke(targetObject, args);
			} catch (Throwable t) {
				// Reflection wraps exceptions thrown by the target, so what ProxyUtil.getRootCause
				// extracts is thrown in their place; the outer catch rethrows it as is.
				throw ProxyUtil.getRootCause(t);
			}
		} catch (Throwable th) {
			throw th;
		}
	}
	
}
