/*
 * Static helpers that read a whole character stream into a string and turn a string into
 * single-line Base64 of its UTF-8 bytes, both returning "" on any exception instead of throwing;
 * main prints a multi-line literal before and after stripping its CR and LF characters.
 */
package kr.co.quavevex.wt.wal.util;

import java.io.BufferedReader;

import java.util.Base64;

@SuppressWarnings("restriction")
public class CharacterReader {
   /**
    * Read character from BufferedReader to String
    *
    * @param br reader to read until end of stream
    * @return the characters read, or "" on error
    */
   public static String getString(BufferedReader br) {
      // Any read failure discards the characters read so far and ends in the final return of "".
      // The reader is not closed here.
      try {
         StringBuffer sb = new StringBuffer();

         int ci;
         // Reads one char at a time until read() returns -1 at end of stream; the int is cast back
         // to char only after that check.
         while ((ci = br.read()) != -1) {
            char c = (char) ci;
            sb.append(c);
         }

         return sb.toString();
      } catch (Exception e) {
      }

      return "";
   }

   public static String getStringToBase64(String str) {
      try {
         // The MIME encoder wraps its output into lines separated by CR LF, which the two
         // replaceAll calls below remove to give one unbroken line.
         Base64.Encoder encoder = Base64.getMimeEncoder();
         // A null str throws here and is caught, so the method returns "" for it.
         String encoded = encoder.encodeToString(str.getBytes("UTF-8"));
         // windows표준의 \r, \n을 공통으로 없애자
         encoded = encoded.replaceAll("\r", "");
         encoded = encoded.replaceAll("\n", "");
         return encoded;
      } catch (Exception e) {
      }

      return "";
   }

   public static void main(String[] args) throws Exception {

      // A Base64 text broken into lines ending in \n, used to show the line-break removal.
      String ss = "YT0mJTNDJTNGeG1sK3ZlcnNpb249JTIyMS4wJTIyJTNGJTNFJTBEJTBBJTNDTWVzc2FnZSUzRSUz\n"
            + "Q0hlYWRlciUzRSUzQ0dyb3VwJTNFQ3VzdENvb3BlcmF0aW9uJTNDJTJGR3JvdXAlM0UlM0NTZXJ2\n"
            + "aWNlJTNFR1UuTVNJU1JNQ0klM0MlMkZTZXJ2aWNlJTNFJTNDQ2hhbm5lbCUzRUREJTNDJTJGQ2hh\n"
            + "bm5lbCUzRSUzQ1NlbmRlciUzRTEwMDAyMDg3JTNDJTJGU2VuZGVyJTNFJTNDUnRuQ2QlMkYlM0Ul\n"
            + "M0NSdG5Nc2clMkYlM0UlM0MlMkZIZWFkZXIlM0UlM0NCb2R5JTNFJTNDcGdMc3QlM0UlM0Njb25k\n"
            + "K2lkJTNEJTIyc2VjdENvZGUlMjIlM0UwMzYyJTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJy\n"
            + "ZXFDbGVya05vJTIyJTNFMTAwMDIwODclM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMnJlcVN0\n"
            + "RGF0ZSUyMiUzRTIwMTAtMTEtMTElM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMnJlcUVuZERh\n"
            + "dGUlMjIlM0UyMDEwLTExLTE4JTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJwcm9jU3R0JTIy\n"
            + "JTNFMDElM0MlMkZjb25kJTNFJTNDY29uZCtpZCUzRCUyMmNsZXJrTm8lMjIlM0UxMDAwMjA4NyUz\n"
            + "QyUyRmNvbmQlM0UlM0Njb25kK2lkJTNEJTIyanVtaW5ObyUyMiUzRSUzQyUyRmNvbmQlM0UlM0Nj\n"
            + "b25kK2lkJTNEJTIyY2FyZE5vJTIyJTNFJTNDJTJGY29uZCUzRSUzQ2NvbmQraWQlM0QlMjJ3b3Jr\n"
            + "Q2xzJTIyJTNFMDElM0MlMkZjb25kJTNFJTNDcGdJbmYrY3VyUGclM0QlMjIxJTIyK3BlclBnJTNE\n"
            + "JTIyMjElMjIlM0UlM0Nma2V5K2lkJTNEJTIya2V5Q2xlcmtObyUyMiUzRSUzQyUyRmZrZXklM0Ul\n"
            + "M0Nma2V5K2lkJTNEJTIya2V5UmVxVGltZSUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNE\n"
            + "JTIya2V5UmVxRGF0ZSUyMiUzRSUzQyUyRmZrZXklM0UlM0Nma2V5K2lkJTNEJTIya2V5Um93TnVt\n"
            + "JTIyJTNFMCUzQyUyRmZrZXklM0UlM0MlMkZwZ0luZiUzRSUzQyUyRnBnTHN0JTNFJTNDJTJGQm9k\n"
            + "eSUzRSUzQyUyRk1lc3NhZ2UlM0UlMEQlMEE=\n";

      System.out.println(ss);
      // Removing \r and then \n joins the lines without changing the encoded characters.
      ss = ss.replaceAll("\r", "");
      ss = ss.replaceAll("\n", "");
      System.out.println(ss);

   }
}
