/*
 * Reads and writes a process-wide key-value store backed by a concurrent map, and reads four
 * limits from it as integers that fall back to built-in defaults.
 */
package com.alibaba.csp.sentinel.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory configuration shared by the whole process.
 */
public final class SentinelConfig {

    private static final Map<String, String> CONFIG = new ConcurrentHashMap<>();

    public static String getConfig(String key) {
        return CONFIG.get(key);
    }

    public static void setConfig(String key, String value) {
        CONFIG.put(key, value);
    }

    public static String removeConfig(String key) {
        return CONFIG.remove(key);
    }

    public static int maxEntranceContextAmount() {
        return getInt("csp.sentinel.context.amount.limit", 2000);
    }

    public static int maxResourceAmount() {
        return getInt("csp.sentinel.resource.amount.limit", 6000);
    }

    public static int maxOriginAmount() {
        return getInt("csp.sentinel.statistic.origin.amount.limit", 300);
    }

    public static int statisticMaxRt() {
        return getInt("csp.sentinel.statistic.max.rt", 5000);
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so a
     * missing key also gives the default: an unset context limit key gives 2000, and so does
     * "abc".
     */
    private static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getConfig(key));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    private SentinelConfig() {
    }
}
