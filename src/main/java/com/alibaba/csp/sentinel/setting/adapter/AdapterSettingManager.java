/*
 * Keeps the current web block-fallback setting for adapters and reacts to changes pushed by a
 * SentinelProperty. Each update is validated and mirrored into the SentinelConfig keys for the
 * block status code or redirect page. The update is then stored together with a derived
 * WebBlockFallbackBehavior and handed to registered observers. The static initializer attaches the
 * listener to a default DynamicSentinelProperty, and register2Property moves it to another source.
 * The getters return null until a valid update arrives.
 */
package com.alibaba.csp.sentinel.setting.adapter;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.log.RecordLog;
import com.alibaba.csp.sentinel.property.DynamicSentinelProperty;
import com.alibaba.csp.sentinel.property.SentinelProperty;
import com.alibaba.csp.sentinel.property.SimplePropertyListener;
import com.alibaba.csp.sentinel.setting.fallback.BlockFallbackConfig;
import com.alibaba.csp.sentinel.util.AssertUtil;
import com.alibaba.csp.sentinel.util.StringUtil;
import com.alibaba.csp.sentinel.util.function.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdapterSettingManager {
    /**
     * Both fields are volatile, so getters on other threads see the latest values without locking;
     * they are written only in configUpdate.
     */
    private static volatile SentinelAdapterSettingEntity currentSetting = null;
    private static volatile BlockFallbackConfig.WebBlockFallbackBehavior currentGlobalWebBehavior = null;
    private static final AdapterSettingPropertyListener LISTENER = new AdapterSettingPropertyListener();
    private static SentinelProperty<SentinelAdapterSettingEntity> currentProperty = new DynamicSentinelProperty<>();
    /**
     * The copy-on-write list lets observers be added or removed while an update iterates, without
     * ConcurrentModificationException.
     */
    private static final List<Consumer<SentinelAdapterSettingEntity>> OBSERVERS = new CopyOnWriteArrayList<>();

    private static class AdapterSettingPropertyListener extends SimplePropertyListener<SentinelAdapterSettingEntity> {

        @Override
        public synchronized void configUpdate(SentinelAdapterSettingEntity properties) {
            if (properties == null) {
                return;
            }
            // An invalid setting leaves the previous setting and config values unchanged.
            if (!isValidProperties(properties)) {
                RecordLog.warn("[AdapterSettingManager] Ignoring invalid setting: " + properties);
                return;
            }
            // 0: default block page with status code, 1: redirect to URL
            switch (properties.getWebFallbackMode()) {
                // Status mode writes the status code to config only when it differs, and clears
                // any redirect page.
                case 0:
                    int statusCode = properties.getWebRespStatusCode();
                    String scValue = SentinelConfig.getConfig("csp.sentinel.web.servlet.block.status");
                    if (!String.valueOf(statusCode).equals(scValue)) {
                        RecordLog.info("[AdapterSettingManager] Setting block HTTP status code of default page to " + statusCode);
                        SentinelConfig.setConfig("csp.sentinel.web.servlet.block.status", String.valueOf(statusCode));
                    }
                    SentinelConfig.removeConfig("csp.sentinel.web.servlet.block.page");
                    break;
                // Redirect mode sets only the page URL; the status key is left as it was.
                case 1:
                    String redirectUrl = properties.getWebRedirectUrl();
                    if (!redirectUrl.equals(SentinelConfig.getConfig("csp.sentinel.web.servlet.block.page"))) {
                        RecordLog.info("[AdapterSettingManager] Setting web block redirect URL to " + redirectUrl);
                        SentinelConfig.setConfig("csp.sentinel.web.servlet.block.page", redirectUrl);
                    }
                    break;
                default:
                    break;
            }
            // Fields are set before observers run, so an observer that calls the getters sees this
            // setting.
            currentSetting = properties;
            currentGlobalWebBehavior = settingToWebFallbackBehavior(properties);

            // An exception from one observer propagates out of configUpdate, and later observers
            // are not called.
            for (Consumer<SentinelAdapterSettingEntity> consumer : OBSERVERS) {
                consumer.accept(properties);
            }
        }
    }

    /**
     * Accepts only mode 1 with a non-blank URL, or mode 0 with a status code from 1 to 999. Mode 0
     * with 429 passes, and mode 0 with 1000 or a null code fails. Mode 1 with a blank URL fails
     * even if a code is set.
     */
    public static boolean isValidProperties(SentinelAdapterSettingEntity properties) {
        if (properties == null || properties.getWebFallbackMode() == null) {
            return false;
        }
        if (properties.getWebFallbackMode() == 1 && StringUtil.isNotBlank(properties.getWebRedirectUrl())) {
            return true;
        }
        Integer blockStatus = properties.getWebRespStatusCode();
        if (properties.getWebFallbackMode() != 0 || blockStatus == null) {
            return false;
        }
        return blockStatus > 0 && blockStatus <= 999;
    }

    public static void addObserver(Consumer<SentinelAdapterSettingEntity> observer) {
        AssertUtil.notNull(observer, "observer cannot be empty");
        OBSERVERS.add(observer);
    }

    public static boolean removeObserver(Consumer<SentinelAdapterSettingEntity> observer) {
        AssertUtil.notNull(observer, "observer cannot be empty");
        return OBSERVERS.remove(observer);
    }

    /**
     * Register a custom property to the adapter setting manager.
     *
     * @param property the property to register
     */
    public static void register2Property(SentinelProperty<SentinelAdapterSettingEntity> property) {
        // The old source is detached before the new one is attached, so the listener follows only
        // one property at a time.
        AssertUtil.notNull(property, "property cannot be null");
        synchronized (LISTENER) {
            RecordLog.info("[AdapterSettingManager] Registering new property to adapter setting manager");
            currentProperty.removeListener(LISTENER);
            property.addListener(LISTENER);
            currentProperty = property;
        }
    }

    /**
     * Copies the five fields into a new behavior object on each update.
     */
    private static BlockFallbackConfig.WebBlockFallbackBehavior settingToWebFallbackBehavior(SentinelAdapterSettingEntity setting) {
        if (setting == null) {
            return null;
        }
        return new BlockFallbackConfig.WebBlockFallbackBehavior()
                .setWebFallbackMode(setting.getWebFallbackMode())
                .setWebRedirectUrl(setting.getWebRedirectUrl())
                .setWebRespContentType(setting.getWebRespContentType())
                .setWebRespMessage(setting.getWebRespMessage())
                .setWebRespStatusCode(setting.getWebRespStatusCode());
    }

    public static BlockFallbackConfig.WebBlockFallbackBehavior getCurrentGlobalWebBehavior() {
        return currentGlobalWebBehavior;
    }

    public static Integer getWebRespStatusCode() {
        return currentSetting == null ? null : currentSetting.getWebRespStatusCode();
    }

    public static String getWebRespMessage() {
        return currentSetting == null ? null : currentSetting.getWebRespMessage();
    }

    public static Integer getWebRespContentType() {
        return currentSetting == null ? null : currentSetting.getWebRespContentType();
    }

    public static SentinelAdapterSettingEntity getCurrentAdapterSetting() {
        return currentSetting;
    }

    static {
        // Attaches to the default property at class load, so updates work before any custom
        // property is registered.
        currentProperty.addListener(LISTENER);
    }

    private AdapterSettingManager() {
    }
}
