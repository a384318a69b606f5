package com.elrovel.www.cf.help;

/**
 * String checks that accept null.
 */
public class StringUtils {
    // False when either argument is null.
    public static boolean containsString(String s, String sub) {
        // Case-sensitive; an empty sub matches any non-null s.
        return s != null && sub != null && s.contains(sub);
    }
}
