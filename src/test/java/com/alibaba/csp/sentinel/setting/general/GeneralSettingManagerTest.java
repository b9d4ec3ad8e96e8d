/*
 * Checks that a general setting pushed through the property becomes the SentinelConfig limits and
 * the current setting, and that settings with a zero value or missing fields are ignored.
 */
package com.alibaba.csp.sentinel.setting.general;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.property.DynamicSentinelProperty;
import com.alibaba.csp.sentinel.property.SentinelProperty;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class GeneralSettingManagerTest {

    @Test
    public void testSettingsPushedThroughProperty() {
        SentinelProperty<SentinelGeneralSettingEntity> property = new DynamicSentinelProperty<>();
        GeneralSettingManager.register2Property(property);
        SentinelGeneralSettingEntity setting = new SentinelGeneralSettingEntity().setMaxContextAmount(11)
            .setMaxResourceAmount(12).setMaxOriginAmount(13).setStatisticMaxRt(14);
        property.updateValue(setting);
        // Each limit is read back through SentinelConfig, so the manager must store them as
        // parseable numbers under the keys those getters read.
        assertEquals(11, SentinelConfig.maxEntranceContextAmount());
        assertEquals(12, SentinelConfig.maxResourceAmount());
        assertEquals(13, SentinelConfig.maxOriginAmount());
        assertEquals(14, SentinelConfig.statisticMaxRt());
        assertSame(setting, GeneralSettingManager.getCurrentSetting());

        // Refused because the origin limit is 0.
        property.updateValue(new SentinelGeneralSettingEntity().setMaxContextAmount(20)
            .setMaxResourceAmount(20).setMaxOriginAmount(0).setStatisticMaxRt(20));
        // Refused because three of the four limits are missing.
        property.updateValue(new SentinelGeneralSettingEntity().setMaxContextAmount(20));
        // Both refusals leave the first setting's values and instance in place.
        assertEquals(11, SentinelConfig.maxEntranceContextAmount());
        assertSame(setting, GeneralSettingManager.getCurrentSetting());
    }
}
