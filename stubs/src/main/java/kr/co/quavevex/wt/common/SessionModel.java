/*
 * Stand-in for the maker's common library, which is not available here.
 * Who is logged in on a session (session id, login id, user id), kept in a map shared by the
 * whole JVM and keyed by session id.
 */
package kr.co.quavevex.wt.common;

import java.util.HashMap;
import java.util.Map;

public class SessionModel {

	private static final Map sessions = new HashMap();

	private String sessionId;
	private String loginId;
	private String userId;

	public static void putSession(String id, SessionModel sm) {
		if (id == null || sm == null) {
			return;
		}
		synchronized (sessions) {
			sessions.put(id, sm);
		}
	}

	public static SessionModel getSession(String id) {
		if (id == null) {
			return null;
		}
		synchronized (sessions) {
			return (SessionModel) sessions.get(id);
		}
	}

	public static SessionModel removeSession(String id) {
		if (id == null) {
			return null;
		}
		synchronized (sessions) {
			return (SessionModel) sessions.remove(id);
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
