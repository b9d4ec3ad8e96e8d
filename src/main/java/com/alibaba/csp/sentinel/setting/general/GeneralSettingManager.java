/*
 * Keeps Sentinel's general limits (entrance context, resource and origin counts, and the maximum
 * statistic RT) in step with a pluggable property source. One listener is attached to whichever
 * SentinelProperty is current. When that property pushes a setting, the listener validates it,
 * writes each value that differs from SentinelConfig's current one through setConfig, and then
 * records the setting so getCurrentSetting returns it. register2Property swaps the source under
 * the listener's lock, detaching from the old property before attaching to the new one.
 */
package com.alibaba.csp.sentinel.setting.general;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.log.RecordLog;
import com.alibaba.csp.sentinel.property.DynamicSentinelProperty;
import com.alibaba.csp.sentinel.property.SentinelProperty;
import com.alibaba.csp.sentinel.property.SimplePropertyListener;
import com.alibaba.csp.sentinel.util.AssertUtil;

public final class GeneralSettingManager {

    /**
     * Volatile so getCurrentSetting sees the last accepted setting without locking; it stays null
     * until a valid setting has been applied.
     */
    private volatile static SentinelGeneralSettingEntity currentSetting = null;

    private final static GeneralSettingPropertyListener LISTENER = new GeneralSettingPropertyListener();

    /**
     * An in-memory default gives the listener a source before any register2Property call;
     * registration replaces it.
     */
    private static SentinelProperty<SentinelGeneralSettingEntity> currentProperty
        = new DynamicSentinelProperty<SentinelGeneralSettingEntity>();

    static {
        currentProperty.addListener(LISTENER);
    }

    public static void register2Property(SentinelProperty<SentinelGeneralSettingEntity> property) {
        AssertUtil.notNull(property, "property cannot be null");
        // This is the same monitor that the synchronized configUpdate holds, so a source swap
        // never interleaves with an update in progress.
        synchronized (LISTENER) {
            RecordLog.info("[GeneralSettingManager] Registering new property to general setting manager");
            // Detaching first means the old source can no longer push settings once the swap is
            // done.
            currentProperty.removeListener(LISTENER);
            property.addListener(LISTENER);
            currentProperty = property;
        }
    }

    public static SentinelGeneralSettingEntity getCurrentSetting() {
        return currentSetting;
    }

    private static class GeneralSettingPropertyListener
        extends SimplePropertyListener<SentinelGeneralSettingEntity> {
        @Override
        public synchronized void configUpdate(SentinelGeneralSettingEntity properties) {
            if (properties == null) {
                // Empty settings, just ignore.
                return;
            }

            // A rejected setting leaves both SentinelConfig and currentSetting unchanged.
            if (!isValidProperties(properties)) {
                RecordLog.warn("[GeneralSettingManager] Ignoring invalid setting: " + properties);
                return;
            }
            int maxContextAmount = properties.getMaxContextAmount();
            int maxResAmount = properties.getMaxResourceAmount();
            int maxOriginAmount = properties.getMaxOriginAmount();
            int maxStatRt = properties.getStatisticMaxRt();

            // Only values that differ from the current config are logged and written, so pushing
            // the same setting again causes no writes.
            if (maxContextAmount != SentinelConfig.maxEntranceContextAmount()) {
                RecordLog.info("[GeneralSettingManager] Setting maxEntranceContextAmount to "
                    + maxContextAmount);
                SentinelConfig.setConfig("csp.sentinel.context.amount.limit", String.valueOf(maxContextAmount));
            }

            if (maxResAmount != SentinelConfig.maxResourceAmount()) {
                RecordLog.info("[GeneralSettingManager] Setting maxResourceAmount to " + maxResAmount);
                SentinelConfig.setConfig("csp.sentinel.resource.amount.limit", String.valueOf(maxResAmount));
            }

            if (maxOriginAmount != SentinelConfig.maxOriginAmount()) {
                RecordLog.info("[GeneralSettingManager] Setting maxOriginAmount to " + maxOriginAmount);
                SentinelConfig.setConfig("csp.sentinel.statistic.origin.amount.limit", String.valueOf(maxOriginAmount));
            }

            if (maxStatRt != SentinelConfig.statisticMaxRt()) {
                RecordLog.info("[GeneralSettingManager] Setting statisticMaxRt to " + maxStatRt);
                SentinelConfig.setConfig("csp.sentinel.statistic.max.rt", String.valueOf(maxStatRt));
            }

            // This is assigned after all config writes, so getCurrentSetting only exposes a
            // setting once it has been applied.
            currentSetting = properties;
        }
    }

    /**
     * All four limits must be non-null and strictly positive. For example, a statisticMaxRt of 0
     * invalidates the whole setting, even if the other three are fine.
     */
    public static boolean isValidProperties(SentinelGeneralSettingEntity setting) {
        return setting != null
            && isPositive(setting.getMaxContextAmount())
            && isPositive(setting.getMaxOriginAmount())
            && isPositive(setting.getMaxResourceAmount())
            && isPositive(setting.getStatisticMaxRt());
    }

    private static boolean isPositive(Integer i) {
        // The null check comes first because a missing field would otherwise throw when unboxed
        // for the comparison.
        return i != null && i > 0;
    }

    private GeneralSettingManager() {}
}
