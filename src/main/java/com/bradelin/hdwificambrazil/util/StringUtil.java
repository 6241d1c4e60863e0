/*
 * Small text checks: empty means null or zero length, and an address must match the email pattern
 * after surrounding whitespace is trimmed.
 */
package com.bradelin.hdwificambrazil.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
