/*
 * Reads a value from an HTTP session by a path such as [userInfo]name.korean. set parses the
 * bracketed attribute name and the dotted property chain. getSessionValue looks up the attribute,
 * follows the chain by calling one public no-argument getter per step, and returns the value's
 * string form under the upper-cased path.
 */
package kr.co.quavevex.wt.wal.servlet.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import kr.co.quavevex.wt.hk.util.CommonUtil;
import kr.co.quavevex.wt.wal.util.NameValueObject;

/**
 * Session Name을 추출하기 위한 세션 이름 식별자<br><br>
 * 
 */
public class SessionNameObject {

    String name;
    /**
     * Property names to follow in order; null when the path names only the session attribute.
     */
    String[] attributeHierarchy;

    /**
     * 세션명+변수명을 SessionNameObject 타입으로 변환한다.<br>
     * 변수명는 세션명의 속성이 가질수 있는 속성들이다.<br>
     * 형식은 다음과 같다.<br><br>
     * 
     * [세션명]속성명[.속성명...]<br>
     * ex) [userInfo]name.korean<br>
     *     [user]age<br>
     *     [dept]number<br><br>
     * 
     */
    public static SessionNameObject set(String nameSet) {

        if (nameSet == null) {
            return null;
        }
        nameSet = nameSet.trim();
        int nameStart = nameSet.indexOf('[');
        // After trimming, the text must begin with [; a path of [] gives an empty attribute name.
        if (nameStart != 0) {
            return null;
        }
        int nameEnd = nameSet.indexOf(']', nameStart + 1);
        if (nameEnd == -1) {
            return null;
        }
        String name = nameSet.substring(nameStart + 1, nameEnd);
        // Nothing after ] means the attribute itself is the value.
        if (nameSet.length() == nameEnd + 1) {
            SessionNameObject result = new SessionNameObject();
            result.name = name;
            result.attributeHierarchy = null;
            return result;
        }

        String attributes = nameSet.substring(nameEnd + 1);
        // Empty and blank segments are dropped, so [user]a..b gives a and b, and [user]. ends with
        // a null chain, the same as [user].
        String[] data = attributes.split("\\.");
        List dataList = new ArrayList();
        for (int i = 0; i < data.length; i++) {
            String e = data[i];
            if (e == null) {
                continue;
            }
            e = e.trim();
            if (e.equals("")) {
                continue;
            }
            dataList.add(e);
        }

        int size = dataList.size();
        String[] resultAttributes = null;
        if (size > 0) {
            resultAttributes = new String[size];
            dataList.toArray(resultAttributes);
        }

        SessionNameObject result = new SessionNameObject();
        result.name = name;
        result.attributeHierarchy = resultAttributes;
        return result;

    }

    public static Class[] EMPTY_PARAMETER_TYPES = new Class[0];
    public static Object[] EMPTY_PARAMETER = new Object[0];

    /**
     * For [userInfo]name.korean this calls getName() on the attribute, then getKorean() on that
     * result, and returns USERINFO.NAME.KOREAN with the final value's string form. Any failure
     * along the way, such as a missing getter or a null intermediate value, is caught and yields
     * null.
     */
    public NameValueObject getSessionValue(HttpSession httpSession, boolean writeSessionBytes) {
        try {
            Object o = httpSession.getAttribute(this.name);
            String sessionName = this.name;
            if (o == null) {
                return null;
            }

            if (this.attributeHierarchy == null) {
                // The hex option applies only when the path has no properties and the attribute is
                // a byte array.
                if (writeSessionBytes && o instanceof byte[]) {
                    String value = SessionNameObject.bytesToHex((byte[]) o);
                    return new NameValueObject(sessionName.toUpperCase(), value);
                } else {
                    return new NameValueObject(sessionName.toUpperCase(), o + "");
                }
            }

            for (int i = 0; i < this.attributeHierarchy.length; i++) {
                String methodName = getGetter(this.attributeHierarchy[i]);
                Method m = o.getClass().getMethod(methodName, EMPTY_PARAMETER_TYPES);
                o = m.invoke(o, EMPTY_PARAMETER);
                sessionName = sessionName + "." + this.attributeHierarchy[i];
            }
            if (o == null) {
                return null;
            }
            return new NameValueObject(sessionName.toUpperCase(), o + "");

        } catch (Exception e) {
            return null;
        }

    }

    public static String bytesToHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
            sb.append(CommonUtil.toHex(b[i]));
        return sb.toString();
    }

    /**
     * Upper-cases the first letter and adds the get prefix, so korean becomes getKorean. set never
     * keeps an empty name, so substring(0, 1) always has a character to take.
     */
    private String getGetter(String attrName) {

        String first = attrName.substring(0, 1).toUpperCase();
        String others = "";
        if (attrName.length() > 1) {
            others = attrName.substring(1);
        }
        return "get" + first + others;

    }

    public static void main(String[] args) throws Exception {
    }

}
