package kr.co.quavevex.wt.wal.servlet.util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 명세역할<br><br> 
 * Context Name Get<br>
 *
 */
public class ContextChecker {
    
    /**
     * 명세역할<br><br>
     * ServletContext를 가지고<br>
     * 이 서버에서 유니크한 정보를 생성한다.<br><br>
     */
    public static String getContextUniqueString(ServletContext servletContext) {
        
        return servletContext.getRealPath("");
    }

    /**
     * 명세역할<br><br>
     * HttpServletRequest를 가지고<br>
     * 이 서버에서 유니크한 정보를 생성한다.<br><br>
     */
    public static String getContextUniqueString(HttpServletRequest request) {
        
        return request.getRealPath("");
    }
    
    public static String getContextUniqueString(HttpServletRequest request, String path) {
        
        return request.getRealPath(path);
    }
    
}
