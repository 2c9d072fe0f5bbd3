/*
 * String joining helper. A null piece appears in the result as the text "null".
 */
package com.hotvideos.redtube.service;

public class LogUtils {
    /**
     * Joins the three pieces, in order, into one token.
     */
    public static String add(String first, String second, String third) {
        return first + second + third;
    }
}
