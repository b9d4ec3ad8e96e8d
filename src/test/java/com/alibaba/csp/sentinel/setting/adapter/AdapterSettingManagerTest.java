/*
 * Pushes adapter settings through a DynamicSentinelProperty registered with AdapterSettingManager.
 * It checks that valid settings are copied into SentinelConfig keys, stored as the current setting
 * and passed to an observer in order, while invalid ones change nothing. The observer is removed
 * in finally, so it does not stay registered with the manager after the test.
 */
package com.alibaba.csp.sentinel.setting.adapter;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.property.DynamicSentinelProperty;
import com.alibaba.csp.sentinel.property.SentinelProperty;
import com.alibaba.csp.sentinel.util.function.Consumer;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class AdapterSettingManagerTest {

    @Test
    public void testSettingsPushedThroughProperty() {
        SentinelProperty<SentinelAdapterSettingEntity> property = new DynamicSentinelProperty<>();
        AdapterSettingManager.register2Property(property);
        final List<SentinelAdapterSettingEntity> seen = new ArrayList<>();
        Consumer<SentinelAdapterSettingEntity> observer = seen::add;
        AdapterSettingManager.addObserver(observer);
        try {
            SentinelAdapterSettingEntity redirect = new SentinelAdapterSettingEntity().setWebFallbackMode(1)
                .setWebRedirectUrl("/blocked.html");
            property.updateValue(redirect);
            // Mode 1 publishes the redirect URL under the block page key.
            assertEquals("/blocked.html", SentinelConfig.getConfig("csp.sentinel.web.servlet.block.page"));

            SentinelAdapterSettingEntity status = new SentinelAdapterSettingEntity().setWebFallbackMode(0)
                .setWebRespStatusCode(429).setWebRespMessage("busy").setWebRespContentType(1);
            property.updateValue(status);
            // Switching to mode 0 writes the status code as text and removes the earlier page key,
            // so the redirect setting does not linger.
            assertEquals("429", SentinelConfig.getConfig("csp.sentinel.web.servlet.block.status"));
            assertNull(SentinelConfig.getConfig("csp.sentinel.web.servlet.block.page"));
            assertSame(status, AdapterSettingManager.getCurrentAdapterSetting());
            assertEquals(Integer.valueOf(429), AdapterSettingManager.getWebRespStatusCode());
            assertEquals("busy", AdapterSettingManager.getCurrentGlobalWebBehavior().getWebRespMessage());
            assertEquals(Integer.valueOf(0), AdapterSettingManager.getCurrentGlobalWebBehavior().getWebFallbackMode());
            // The observer saw each accepted setting once, in push order.
            assertEquals(Arrays.asList(redirect, status), seen);

            // Refused cases: a status code of 1000, mode 0 without a status code, mode 1 with a
            // blank URL, an unknown mode 2, and an empty setting.
            for (SentinelAdapterSettingEntity invalid : Arrays.asList(
                new SentinelAdapterSettingEntity().setWebFallbackMode(0).setWebRespStatusCode(1000),
                new SentinelAdapterSettingEntity().setWebFallbackMode(0),
                new SentinelAdapterSettingEntity().setWebFallbackMode(1).setWebRedirectUrl(" "),
                new SentinelAdapterSettingEntity().setWebFallbackMode(2).setWebRespStatusCode(429),
                new SentinelAdapterSettingEntity())) {
                // The entity does not override equals, so each new object counts as a change and
                // the property notifies the manager every time.
                property.updateValue(invalid);
            }
            assertEquals("429", SentinelConfig.getConfig("csp.sentinel.web.servlet.block.status"));
            assertSame(status, AdapterSettingManager.getCurrentAdapterSetting());
            // Still two entries: none of the rejected settings reached the observer.
            assertEquals(2, seen.size());
        } finally {
            AdapterSettingManager.removeObserver(observer);
        }
    }
}
