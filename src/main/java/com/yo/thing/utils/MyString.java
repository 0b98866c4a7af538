/*
 * String helpers: a null-or-empty test, turning null or the text "null" into an empty string, and
 * decoding backslash-u escapes followed by four hex digits.
 */
package com.yo.thing.utils;

public class MyString {

    public static boolean IsNullOrEmpty(Object obj) {
        // Goes through toString, so any object whose text is empty counts as empty.
        return obj == null || "".equals(obj.toString());
    }

    /**
     * null 或 "null" 返回空串
     */
    public static String formatEmptyStr(String str) {
        return str == null || "null".equals(str) ? "" : str;
    }

    /**
     * 把 \\uXXXX 转成字符
     */
    public static String unicode2String(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            // An escape is decoded only when six characters remain from i; a shorter tail is
            // copied as it is.
            if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
                try {
                    sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // 不是unicode, 原样保留
                }
            }
            // Reached for ordinary characters and for escapes whose four characters do not parse;
            // the backslash is copied and scanning continues one character at a time.
            sb.append(str.charAt(i++));
        }
        return sb.toString();
    }
}
