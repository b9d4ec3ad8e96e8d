/*
 * Holds four general limits, the context, resource and origin amounts and a maximum response time,
 * as boxed Integers, so an unset one stays null; the test shows a manager copying them into the
 * SentinelConfig limits.
 */
package com.alibaba.csp.sentinel.setting.general;

public class SentinelGeneralSettingEntity {

    /**
     * Read back through SentinelConfig.maxEntranceContextAmount in the test; a setting with only
     * this field set was not applied.
     */
    private Integer maxContextAmount;
    private Integer maxResourceAmount;
    /**
     * A value of 0 here kept the test's whole setting from being applied.
     */
    private Integer maxOriginAmount;
    private Integer statisticMaxRt;

    public Integer getMaxContextAmount() {
        return maxContextAmount;
    }

    public SentinelGeneralSettingEntity setMaxContextAmount(Integer maxContextAmount) {
        this.maxContextAmount = maxContextAmount;
        return this;
    }

    public Integer getMaxResourceAmount() {
        return maxResourceAmount;
    }

    public SentinelGeneralSettingEntity setMaxResourceAmount(Integer maxResourceAmount) {
        this.maxResourceAmount = maxResourceAmount;
        return this;
    }

    public Integer getMaxOriginAmount() {
        return maxOriginAmount;
    }

    public SentinelGeneralSettingEntity setMaxOriginAmount(Integer maxOriginAmount) {
        this.maxOriginAmount = maxOriginAmount;
        return this;
    }

    public Integer getStatisticMaxRt() {
        return statisticMaxRt;
    }

    public SentinelGeneralSettingEntity setStatisticMaxRt(Integer statisticMaxRt) {
        this.statisticMaxRt = statisticMaxRt;
        return this;
    }

    /**
     * Prints all four limits; an unset one prints as null.
     */
    @Override
    public String toString() {
        return "SentinelGeneralSettingEntity{" +
            "maxContextAmount=" + maxContextAmount +
            ", maxResourceAmount=" + maxResourceAmount +
            ", maxOriginAmount=" + maxOriginAmount +
            ", statisticMaxRt=" + statisticMaxRt +
            '}';
    }
}
