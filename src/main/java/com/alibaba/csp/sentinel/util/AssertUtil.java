/*
 * Argument checks that throw IllegalArgumentException with the given message when a value is null;
 * assertNotNull runs the same check.
 */
package com.alibaba.csp.sentinel.util;

public final class AssertUtil {

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertNotNull(Object object, String message) {
        notNull(object, message);
    }

    private AssertUtil() {
    }
}
