/*
 * Builds a small object graph, stores it in a test session holder and resolves four session path
 * expressions against it through SessionNameObject, printing each returned name and value pair. It
 * shows how dotted paths follow getters through nested objects.
 */
package kr.co.quavevex.wt.wal.util.test.sessiontest;

import kr.co.quavevex.wt.wal.servlet.util.SessionNameObject;
import kr.co.quavevex.wt.wal.util.NameValueObject;

public class HttpSessionTest {
   public static void main(String[] args) throws Exception {
      HttpSessionTestObject httpSession = new HttpSessionTestObject();

      SObject o1 = new SObject();
      o1.setName("o1_name");

      SObject1 o2 = new SObject1();
      o2.setName1("o2_name1");
      o2.setName2("o2_name2");

      // o2 can then be reached through o1 under test_session and directly as the o2 attribute.
      o1.setData(o2);

      httpSession.addAttribute("test_session", o1);
      httpSession.addAttribute("ss", "vvv");
      httpSession.addAttribute("o2", o2);

      // Each expression names the test_session attribute in brackets, followed by a path matching
      // the getters of SObject and SObject1: name, then data.name1 and data.name2.
      SessionNameObject sno1 = SessionNameObject.set("[test_session]name");
      SessionNameObject sno2 = SessionNameObject.set("[test_session]data.name1");
      SessionNameObject sno3 = SessionNameObject.set("[test_session]data.name2");
      // SObject1 has no name3 property, so this expression points at a path the object graph does
      // not have.
      SessionNameObject sno4 = SessionNameObject.set("[test_session]data.name3");

      NameValueObject nvo1 = sno1.getSessionValue(httpSession, true);
      printNvo("nvo1", nvo1);

      NameValueObject nvo2 = sno2.getSessionValue(httpSession, true);
      printNvo("nvo2", nvo2);

      NameValueObject nvo3 = sno3.getSessionValue(httpSession, true);
      printNvo("nvo3", nvo3);

      NameValueObject nvo4 = sno4.getSessionValue(httpSession, true);
      printNvo("nvo4", nvo4);
   }

   /**
    * Prints the name and value of a result, or NULL when the lookup returned null.
    */
   private static void printNvo(String name, NameValueObject nvo) {
      if (nvo == null) {
         System.out.println("NVO(" + name + ") ===> NULL");
         return;
      }

      System.out.println("NVO(" + name + ")[" + nvo.getName() + "]=[" + nvo.getValue() + "]");
   }

   /**
    * The outer stored object: a name plus a nested SObject1 reached through getData.
    */
   public static class SObject {
      String name;
      SObject1 data;

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public SObject1 getData() {
         return data;
      }

      public void setData(SObject1 data) {
         this.data = data;
      }
   }

   public static class SObject1 {
      String name1;
      String name2;

      public String getName1() {
         return name1;
      }

      public void setName1(String name1) {
         this.name1 = name1;
      }

      public String getName2() {
         return name2;
      }

      public void setName2(String name2) {
         this.name2 = name2;
      }
   }
}
