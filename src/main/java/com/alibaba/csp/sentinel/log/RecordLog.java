/*
 * Sends info and warning messages to a java.util.logging logger named after this class.
 */
package com.alibaba.csp.sentinel.log;

import java.util.logging.Logger;

public final class RecordLog {

    private static final Logger LOGGER = Logger.getLogger(RecordLog.class.getName());

    public static void info(String msg) {
        LOGGER.info(msg);
    }

    public static void warn(String msg) {
        LOGGER.warning(msg);
    }

    private RecordLog() {
    }
}
