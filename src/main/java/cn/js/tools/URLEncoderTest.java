/*
 * Encodes one fixed query string with URLEncoder in three charsets and prints each result, so the
 * outputs can be compared side by side.
 */
package cn.js.tools;

public class URLEncoderTest {
    public static void main(String[] args) throws  Exception{
        String str="driverId=1170885118223515648&keys=#15#&startTime=2019-09-10 16:27:51&endTime=2019-09-11 18:00:00&tmNo=0000000001&commandId=5017";
        // The string is pure ASCII, so all three lines print the same; spaces become '+' and '#',
        // '&', '=', ':' are percent-encoded.
        System.out.println(java.net.URLEncoder.encode(str,"GBK"));
        System.out.println(java.net.URLEncoder.encode(str,"iso8859-1"));
        System.out.println(java.net.URLEncoder.encode(str,"UTF-8"));

    }
}
