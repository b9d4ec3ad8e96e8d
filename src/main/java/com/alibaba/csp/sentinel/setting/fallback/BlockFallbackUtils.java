/*
 * Looks up the configured block-fallback behavior for a blocked resource and turns RPC fallback
 * settings into a concrete return value or exception object. Every lookup sends a
 * SystemBlockException to one shared system resource key and any other exception to the caller's
 * resource name, and also keys on the exception class, delegating to the
 * BlockFallbackConfigManager singleton. Two static hooks, the class loader and the parse function,
 * are shared process-wide and are read on each resolution, so they should be set before fallbacks
 * are resolved.
 */
package com.alibaba.csp.sentinel.setting.fallback;

import com.alibaba.csp.sentinel.setting.GenericTypeUtils;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.system.SystemBlockException;
import com.alibaba.csp.sentinel.util.AssertUtil;
import com.alibaba.csp.sentinel.util.function.BiFunction;
import com.alibaba.csp.sentinel.util.function.Tuple2;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

public final class BlockFallbackUtils {

    /**
     * Resolves fallback class names; when null, mode 1 uses Class.forName with this class's own
     * loader.
     */
    private static ClassLoader appContextClassLoader;

    /**
     * Optional deserializer given the body text and target type; when unset, mode 0 parses with
     * fastjson instead.
     */
    private static BiFunction<String, Type, Object> parseObjectFunction;

    public static void setAppContextClassLoader(ClassLoader appContextClassLoader) {
        BlockFallbackUtils.appContextClassLoader = appContextClassLoader;
    }

    public static void setParseObjectFunction(BiFunction<String, Type, Object> function) {
        parseObjectFunction = function;
    }

    /**
     * Returns null when ex is null or no web config matches; for a SystemBlockException the
     * resourceName argument is ignored.
     */
    public static BlockFallbackConfig.WebBlockFallbackBehavior getFallbackBehavior(String resourceName, BlockException ex) {
        if (ex == null) {
            return null;
        }
        BlockFallbackConfig<BlockFallbackConfig.WebBlockFallbackBehavior> config;
        if (ex instanceof SystemBlockException) {
            config = BlockFallbackConfigManager.getInstance().getWebFallbackConfig("__system_block_exception_resource__", ex.getClass());
        } else {
            config = BlockFallbackConfigManager.getInstance().getWebFallbackConfig(resourceName, ex.getClass());
        }
        if (config == null) {
            return null;
        } else {
            return config.getFallbackBehavior();
        }
    }

    /**
     * Same routing as getFallbackBehavior, but against the RPC fallback configs.
     */
    public static BlockFallbackConfig.RpcBlockFallbackBehavior getRpcFallbackBehavior(String resourceName, BlockException ex) {
        if (ex == null) {
            return null;
        }
        BlockFallbackConfig<BlockFallbackConfig.RpcBlockFallbackBehavior> result;
        if (ex instanceof SystemBlockException) {
            result = BlockFallbackConfigManager.getInstance().getRpcFallbackConfig("__system_block_exception_resource__", ex.getClass());
        } else {
            result = BlockFallbackConfigManager.getInstance().getRpcFallbackConfig(resourceName, ex.getClass());
        }
        if (result == null) {
            return null;
        } else {
            return result.getFallbackBehavior();
        }
    }

    /**
     * Yields the manager's pairing of a resolved instance with its behavior, or null for a null
     * ex; exceptions from the manager propagate to the caller.
     */
    public static Tuple2<Object, BlockFallbackConfig.RpcBlockFallbackBehavior> getRpcFallbackInstance(String resourceName, BlockException ex) throws Exception {
        if (ex == null) {
            return null;
        }
        if (ex instanceof SystemBlockException) {
            return BlockFallbackConfigManager.getInstance().getRpcFallbackObjectInstance("__system_block_exception_resource__", ex.getClass());
        }
        return BlockFallbackConfigManager.getInstance().getRpcFallbackObjectInstance(resourceName, ex.getClass());
    }

    /**
     * Null behavior or null mode fails the assertions; mode 0 yields a deserialized object, mode 1
     * yields a Throwable instance that is returned rather than thrown, and any other mode yields
     * null.
     */
    public static Object resolveRpcFallbackObjectInstance(BlockFallbackConfig.RpcBlockFallbackBehavior rpcBlockFallbackBehavior) throws Exception {
        AssertUtil.assertNotNull(rpcBlockFallbackBehavior, "rpcBlockFallbackBehavior cannot be null");
        AssertUtil.assertNotNull(rpcBlockFallbackBehavior.getRpcFallbackMode(), "rpcFallbackMode cannot be null");
        int fallbackMode = rpcBlockFallbackBehavior.getRpcFallbackMode();
        if (fallbackMode == 0) {
            // Mode 0: deserialize the configured response body into the fallback type
            Type returnType = GenericTypeUtils.genericReturnType(rpcBlockFallbackBehavior.getRpcRespFallbackClassName(), appContextClassLoader);
            if (parseObjectFunction != null) {
                return parseObjectFunction.apply(rpcBlockFallbackBehavior.getRpcRespContentBody(), returnType);
            } else {
                return JSON.parseObject(rpcBlockFallbackBehavior.getRpcRespContentBody(), returnType);
            }
        } else if (fallbackMode == 1) {
            // Mode 1: instantiate the configured Throwable with the fallback message
            Class<?> clazz;
            if (appContextClassLoader != null) {
                clazz = Class.forName(rpcBlockFallbackBehavior.getRpcRespFallbackClassName(), true, appContextClassLoader);
            } else {
                clazz = Class.forName(rpcBlockFallbackBehavior.getRpcRespFallbackClassName());
            }
            // Checked before the constructor lookup so a non-Throwable class that happens to have
            // a String constructor is never instantiated.
            if (!Throwable.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("Fallback object type is not a subtype of Throwable: " + clazz.getName());
            }
            // The class needs a public constructor taking one String, as IllegalStateException
            // has; otherwise getConstructor throws NoSuchMethodException.
            Constructor<?> constructor = clazz.getConstructor(String.class);
            return constructor.newInstance(rpcBlockFallbackBehavior.getRpcFallbackExceptionMessage());
        } else {
            return null;
        }
    }

    /**
     * Validates a behavior by fully resolving it; any Throwable, including class-loading errors,
     * gives false, while an unknown mode resolves to null without throwing and so gives true.
     */
    public static boolean checkRpcFallbackInstance(BlockFallbackConfig.RpcBlockFallbackBehavior rpcBlockFallbackBehavior) {
        try {
            resolveRpcFallbackObjectInstance(rpcBlockFallbackBehavior);
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Static utility holder; the private constructor blocks instantiation.
     */
    private BlockFallbackUtils() {
    }
}
