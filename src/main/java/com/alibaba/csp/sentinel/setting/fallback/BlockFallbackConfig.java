/*
 * Binds a resource name and a BlockException subclass to a fallback behavior, and the behavior's
 * type decides whether the config manager files it in its web or its RPC table. The two nested
 * classes are those behaviors: the web one describes a status page or a redirect, and the RPC one
 * describes a response object built from a body or an exception built from a message. Every setter
 * returns this, so a config and its behavior can each be built in one chained expression.
 */
package com.alibaba.csp.sentinel.setting.fallback;

import com.alibaba.csp.sentinel.slots.block.BlockException;

/**
 * What a request to a resource gets back when it is blocked with the given exception class.
 *
 * @param <T> the web or RPC fallback behavior
 */
public class BlockFallbackConfig<T> {

    /**
     * Outer key in the manager; configs with the same resource, class type and kind of behavior
     * overwrite each other on load, so the last one in the list wins.
     */
    private String resource;
    /**
     * The manager's lookup matches this by exact class key, so a config for BlockException is not
     * returned for a SystemBlockException.
     */
    private Class<? extends BlockException> classType;
    /**
     * Untyped here; only its runtime class decides which table the manager files it under, and a
     * behavior of any other type, or null, is dropped on load.
     */
    private T fallbackBehavior;

    public String getResource() {
        return resource;
    }

    public BlockFallbackConfig<T> setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public Class<? extends BlockException> getClassType() {
        return classType;
    }

    public BlockFallbackConfig<T> setClassType(Class<? extends BlockException> classType) {
        this.classType = classType;
        return this;
    }

    public T getFallbackBehavior() {
        return fallbackBehavior;
    }

    public BlockFallbackConfig<T> setFallbackBehavior(T fallbackBehavior) {
        this.fallbackBehavior = fallbackBehavior;
        return this;
    }

    /**
     * The manager files any config that carries an instance of this class in its web table.
     */
    public static class WebBlockFallbackBehavior {

        // 0: default block page with status code, 1: redirect to URL
        private Integer webFallbackMode;
        private Integer webRespStatusCode;
        private String webRespMessage;
        private Integer webRespContentType;
        private String webRedirectUrl;

        public Integer getWebFallbackMode() {
            return webFallbackMode;
        }

        public WebBlockFallbackBehavior setWebFallbackMode(Integer webFallbackMode) {
            this.webFallbackMode = webFallbackMode;
            return this;
        }

        public Integer getWebRespStatusCode() {
            return webRespStatusCode;
        }

        public WebBlockFallbackBehavior setWebRespStatusCode(Integer webRespStatusCode) {
            this.webRespStatusCode = webRespStatusCode;
            return this;
        }

        public String getWebRespMessage() {
            return webRespMessage;
        }

        public WebBlockFallbackBehavior setWebRespMessage(String webRespMessage) {
            this.webRespMessage = webRespMessage;
            return this;
        }

        public Integer getWebRespContentType() {
            return webRespContentType;
        }

        public WebBlockFallbackBehavior setWebRespContentType(Integer webRespContentType) {
            this.webRespContentType = webRespContentType;
            return this;
        }

        public String getWebRedirectUrl() {
            return webRedirectUrl;
        }

        public WebBlockFallbackBehavior setWebRedirectUrl(String webRedirectUrl) {
            this.webRedirectUrl = webRedirectUrl;
            return this;
        }
    }

    /**
     * The tests resolve mode 0 by turning the body into the type named by the class name, which
     * may be generic, such as java.util.List<java.lang.String>, and mode 1 by constructing the
     * named exception with the message.
     */
    public static class RpcBlockFallbackBehavior {

        // 0: response object parsed from rpcRespContentBody, 1: exception with rpcFallbackExceptionMessage
        private Integer rpcFallbackMode;
        /**
         * In mode 1 it must name a Throwable class; the tests reject java.lang.String and a class
         * that does not exist.
         */
        private String rpcRespFallbackClassName;
        private String rpcRespContentBody;
        private String rpcFallbackExceptionMessage;

        public Integer getRpcFallbackMode() {
            return rpcFallbackMode;
        }

        public RpcBlockFallbackBehavior setRpcFallbackMode(Integer rpcFallbackMode) {
            this.rpcFallbackMode = rpcFallbackMode;
            return this;
        }

        public String getRpcRespFallbackClassName() {
            return rpcRespFallbackClassName;
        }

        public RpcBlockFallbackBehavior setRpcRespFallbackClassName(String rpcRespFallbackClassName) {
            this.rpcRespFallbackClassName = rpcRespFallbackClassName;
            return this;
        }

        public String getRpcRespContentBody() {
            return rpcRespContentBody;
        }

        public RpcBlockFallbackBehavior setRpcRespContentBody(String rpcRespContentBody) {
            this.rpcRespContentBody = rpcRespContentBody;
            return this;
        }

        public String getRpcFallbackExceptionMessage() {
            return rpcFallbackExceptionMessage;
        }

        public RpcBlockFallbackBehavior setRpcFallbackExceptionMessage(String rpcFallbackExceptionMessage) {
            this.rpcFallbackExceptionMessage = rpcFallbackExceptionMessage;
            return this;
        }
    }
}
