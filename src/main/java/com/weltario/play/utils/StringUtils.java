/*
 * Null, empty and whitespace-only strings all count as empty here.
 */
package com.weltario.play.utils;

public class StringUtils {
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
