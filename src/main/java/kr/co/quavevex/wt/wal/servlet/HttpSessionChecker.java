/*
 * Singleton session binding listener that setSession binds to a session after a login action is
 * logged; when it is unbound, as on invalidation or timeout, the session's entry is removed from
 * SessionModel.
 */
package kr.co.quavevex.wt.wal.servlet;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import kr.co.quavevex.wt.common.SessionModel;

public class HttpSessionChecker  implements HttpSessionBindingListener {
	
	private static HttpSessionChecker instance = null;
	
	public static synchronized HttpSessionChecker getInstance() {
		if(instance == null) instance = new HttpSessionChecker();
		return instance;
	}	
	
	public void valueBound(HttpSessionBindingEvent event) {
		
	}
	
	public void valueUnbound(HttpSessionBindingEvent event) {
		HttpSession session = event.getSession();
		if(session == null) return;
		
		SessionModel.removeSession(session.getId());
	}


	public void setSession(HttpSession session){
		// binding this listener makes valueUnbound run when the session ends
		session.setAttribute("__weeds_listener__", this);
	}

}
