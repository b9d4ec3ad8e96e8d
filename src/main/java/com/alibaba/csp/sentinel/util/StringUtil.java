/*
 * Null-safe string tests: isEmpty counts only null or zero length, while isNotBlank also treats
 * whitespace-only text as blank.
 */
package com.alibaba.csp.sentinel.util;

public final class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    private StringUtil() {
    }
}
