/*
 * Stands in for a container session in tests. Every attribute call, including the deprecated value
 * aliases, ends in one insertion-ordered map, while the id, times and context are fixed or empty.
 * addAttribute, putValue and setAttribute all go through setAttribute, so a null value removes a
 * name the same way on each path. invalidate only clears the map, and the object stays usable
 * afterwards.
 */
package kr.co.quavevex.wt.wal.util.test.sessiontest;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * In-memory HttpSession for HttpSessionTest: only the attributes are real; there is no servlet
 * context, and it never expires.
 */
@SuppressWarnings("deprecation")
public class HttpSessionTestObject implements HttpSession {
	
	/**
	 * Insertion order is kept, so getAttributeNames and getValueNames list names in the order they
	 * were first set; replacing a value keeps its place.
	 */
	Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	long creationTime = System.currentTimeMillis();
	/**
	 * Only stored and returned; nothing expires by it.
	 */
	int maxInactiveInterval = 0;
	
	public void addAttribute(String name, Object value) {
		setAttribute(name, value);
	}
	
	public long getCreationTime() {
		return creationTime;
	}
	
	public String getId() {
		// Built from hashCode, so it stays the same for one object.
		return "HttpSessionTestObject@" + Integer.toHexString(hashCode());
	}
	
	public long getLastAccessedTime() {
		// No access is tracked, so this is always the creation time.
		return creationTime;
	}
	
	public ServletContext getServletContext() {
		return null;
	}
	
	public void setMaxInactiveInterval(int interval) {
		this.maxInactiveInterval = interval;
	}
	
	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}
	
	public HttpSessionContext getSessionContext() {
		return null;
	}
	
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
	
	public Object getValue(String name) {
		return getAttribute(name);
	}
	
	public Enumeration getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}
	
	public String[] getValueNames() {
		return attributes.keySet().toArray(new String[0]);
	}
	
	/**
	 * A null value removes the name, as the servlet API asks.
	 */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
			return;
		}
		attributes.put(name, value);
	}
	
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}
	
	public void removeAttribute(String name) {
		attributes.remove(name);
	}
	
	public void removeValue(String name) {
		removeAttribute(name);
	}
	
	public void invalidate() {
		attributes.clear();
	}
	
	public boolean isNew() {
		return false;
	}
}
