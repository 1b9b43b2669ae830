/*
 * Flattens session values into a list of NameValueObject pairs. addSessionData handles string
 * arrays, maps, and objects that supply their own entries. addSessionDataAllItems instead reads
 * every public getter of an object through valueToResult. Both append to the caller's list and
 * report failure by returning false rather than throwing.
 */
package kr.co.quavevex.wt.wal.servlet.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.quavevex.wt.wal.util.NameValueObject;

/**
 * 사용자의 세션들을 List에 저장한다.<br><br>
 */
public class SessionUtil {

    private static final Object[] PARAM_OBJECT = new Object[0];

    /**
     * A null value adds nothing and still counts as success. The name is used only for string
     * arrays, whose elements each become a pair under that name; maps use their own keys.
     */
    public static boolean addSessionData(List result, String name, Object o) {

        if (o == null) {
            return true;
        }

        // String Array Type
        if (o instanceof String[]) {
            String[] ss = (String[]) o;
            for (int i = 0; i < ss.length; i++) {
                result.add(new NameValueObject(name, ss[i]));
            }
            return true;
        }

        // Map Type
        if (o instanceof Map) {
            // Entries with a null key or value are skipped; the others are added as strings.
            Map map = (Map) o;
            Set keySet = map.keySet();
            Iterator iterKey = keySet.iterator();
            while (iterKey.hasNext()) {
                Object key = iterKey.next();
                if (key == null) {
                    continue;
                }
                Object value = map.get(key);
                if (value == null) {
                    continue;
                }
                result.add(new NameValueObject(key + "", value + ""));
            }
            return true;
        }

        // Object Type
        Class c = o.getClass();
        try {
            // getMethod throws when the class has no public _wt_get_session(List), and the catch
            // turns that into false. Otherwise the object fills the list itself.
            Method m = c.getMethod("_wt_get_session", List.class);
            if (m == null) {
                return false;
            }
            m.invoke(o, new Object[] { result });
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    

    public static boolean addSessionDataAllItems(List result, String name, Object o, boolean writeName) {

        if (o == null) {
            return true;
        }

        Class c = o.getClass();
        try {
            Method[] ms = c.getMethods();
            if (ms == null) {
                return true;
            }

            for (int i = 0; i < ms.length; i++) {
                valueToResult(result, o, ms[i], name, writeName);
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Keeps only public, non-abstract, non-synchronized, no-argument methods whose name is get
     * followed by at least one more character; getClass passes as well, giving an entry named
     * class. getUserName becomes userName, prefixed with name and a dot when writeName is true.
     */
    private static void valueToResult(List result, Object o, Method method, String name, boolean writeName) {

        if ((method.getModifiers() & Modifier.ABSTRACT) == Modifier.ABSTRACT) {
            return;
        }
        if ((method.getModifiers() & Modifier.PUBLIC) != Modifier.PUBLIC) {
            return;
        }
        if ((method.getModifiers() & Modifier.SYNCHRONIZED) == Modifier.SYNCHRONIZED) {
            return;
        }
        String methodName = method.getName();
        if (!methodName.startsWith("get") || methodName.length() == 3) {
            return;
        }
        Class[] paramTypes = method.getParameterTypes();
        if (paramTypes != null && paramTypes.length > 0) {
            return;
        }

        String valueName = methodName.substring(3, 4).toLowerCase() + (methodName.length() > 4 ? methodName.substring(4) : "");
        String value = "";
        // A getter that throws is treated like one returning null, and empty values are not added.
        try {
            Object data = method.invoke(o, PARAM_OBJECT);
            value = data == null ? "" : data + "";
        } catch (Exception e) {
        }
        if (value == null || value.equals("")) {
            return;
        }
        if (writeName) {
            result.add(new NameValueObject(name + "." + valueName, value));
        } else {
            result.add(new NameValueObject(valueName, value));
        }
        return;

    }
    
}
