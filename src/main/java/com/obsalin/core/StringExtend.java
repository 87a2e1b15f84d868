/*
 * Static helpers that join a string array with a separator and check whether a regex matches
 * somewhere in a string.
 */
package com.obsalin.core;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringExtend {
    /**
     * Adds the separator before each element, then cuts the first one off: {"a","b"} with ","
     * builds ",a,b" and returns "a,b".
     */
    public static String join(String[] strarray, String s) {
        if (strarray == null || strarray.length == 0) return "";
        StringBuffer builder = new StringBuffer();
        for (String string : strarray) builder.append(s + string);
        return builder.toString().substring(s.length());
    }
    public static String join(List<String> strarray){ return null; }
    public static String join(String[] strarray){return join(strarray,",");}
    /**
     * Uses find, so a partial match counts: "abc" with "b" is true.
     */
    public static boolean matches(String content, String reg) {
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }
}
