/*
 * Checks for an 11-digit number starting with 1, then a digit from 3 to 9.
 */
package com.yo.thing.utils;

public class RegexUtils {

    /**
     * 大陆手机号: 1开头11位
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }
}
