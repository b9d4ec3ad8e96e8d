/*
 * Plain holder for web adapter settings: fallback mode, response status code, content type,
 * redirect URL and message, with setters that return this for chaining and a toString that prints
 * all five.
 */
package com.alibaba.csp.sentinel.setting.adapter;

public class SentinelAdapterSettingEntity {

    // 0: default block page with status code, 1: redirect to URL
    private Integer webFallbackMode;
    /**
     * Boxed, so an unset status code reads as null rather than zero.
     */
    private Integer webRespStatusCode;
    private Integer webRespContentType;
    /**
     * Meant for the redirect mode described above; the test publishes it as the block page setting
     * when the mode is 1.
     */
    private String webRedirectUrl;
    /**
     * Set together with a status code and content type in the mode-0 setting that the adapter test
     * pushes.
     */
    private String webRespMessage;

    public Integer getWebFallbackMode() {
        return webFallbackMode;
    }

    public SentinelAdapterSettingEntity setWebFallbackMode(Integer webFallbackMode) {
        this.webFallbackMode = webFallbackMode;
        return this;
    }

    public Integer getWebRespStatusCode() {
        return webRespStatusCode;
    }

    public SentinelAdapterSettingEntity setWebRespStatusCode(Integer webRespStatusCode) {
        this.webRespStatusCode = webRespStatusCode;
        return this;
    }

    public Integer getWebRespContentType() {
        return webRespContentType;
    }

    public SentinelAdapterSettingEntity setWebRespContentType(Integer webRespContentType) {
        this.webRespContentType = webRespContentType;
        return this;
    }

    public String getWebRedirectUrl() {
        return webRedirectUrl;
    }

    public SentinelAdapterSettingEntity setWebRedirectUrl(String webRedirectUrl) {
        this.webRedirectUrl = webRedirectUrl;
        return this;
    }

    public String getWebRespMessage() {
        return webRespMessage;
    }

    public SentinelAdapterSettingEntity setWebRespMessage(String webRespMessage) {
        this.webRespMessage = webRespMessage;
        return this;
    }

    /**
     * Quotes only the two string fields, so a null URL or message prints as 'null' inside quotes
     * while null Integers print bare.
     */
    @Override
    public String toString() {
        return "SentinelAdapterSettingEntity{" +
            "webFallbackMode=" + webFallbackMode +
            ", webRespStatusCode=" + webRespStatusCode +
            ", webRespContentType=" + webRespContentType +
            ", webRedirectUrl='" + webRedirectUrl + '\'' +
            ", webRespMessage='" + webRespMessage + '\'' +
            '}';
    }
}
