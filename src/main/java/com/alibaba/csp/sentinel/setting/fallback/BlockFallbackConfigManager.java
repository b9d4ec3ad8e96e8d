/*
 * Keeps fallback configs in two volatile two-level maps, one for web and one for RPC, keyed first
 * by resource name and then by block exception class. loadConfigs builds both maps from scratch
 * and then assigns them, so each lookup through find sees either the old or the new map in full
 * without taking a lock. getRpcFallbackObjectInstance adds one step, turning the RPC behavior it
 * finds into an object through BlockFallbackUtils.
 */
package com.alibaba.csp.sentinel.setting.fallback;

import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.util.function.Tuple2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the loaded fallback configs, by resource name and block exception class.
 */
public final class BlockFallbackConfigManager {

    private static final BlockFallbackConfigManager INSTANCE = new BlockFallbackConfigManager();

    /**
     * Starts as an empty map, so a lookup before any load returns null instead of failing.
     */
    private volatile Map<String, Map<Class<?>, BlockFallbackConfig<?>>> webConfigs = Collections.emptyMap();
    private volatile Map<String, Map<Class<?>, BlockFallbackConfig<?>>> rpcConfigs = Collections.emptyMap();

    public static BlockFallbackConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces all loaded configs; each goes to the web or RPC configs by the type of its behavior.
     */
    public synchronized void loadConfigs(List<BlockFallbackConfig<?>> configs) {
        // Built locally and published only at the end, so concurrent readers need no lock;
        // synchronized keeps the two assignments of one load from mixing with those of another.
        Map<String, Map<Class<?>, BlockFallbackConfig<?>>> web = new HashMap<>();
        Map<String, Map<Class<?>, BlockFallbackConfig<?>>> rpc = new HashMap<>();
        for (BlockFallbackConfig<?> config : configs) {
            Object behavior = config.getFallbackBehavior();
            Map<String, Map<Class<?>, BlockFallbackConfig<?>>> target =
                behavior instanceof BlockFallbackConfig.WebBlockFallbackBehavior ? web
                    : behavior instanceof BlockFallbackConfig.RpcBlockFallbackBehavior ? rpc : null;
            // A behavior that is neither web nor RPC, a null behavior included, fails both
            // instanceof tests and is skipped.
            if (target != null) {
                target.computeIfAbsent(config.getResource(), k -> new HashMap<>()).put(config.getClassType(), config);
            }
        }
        webConfigs = web;
        rpcConfigs = rpc;
    }

    /**
     * The unchecked cast holds because loadConfigs puts only configs with a web behavior into
     * webConfigs.
     */
    @SuppressWarnings("unchecked")
    public BlockFallbackConfig<BlockFallbackConfig.WebBlockFallbackBehavior> getWebFallbackConfig(
        String resource, Class<? extends BlockException> clazz) {
        return (BlockFallbackConfig<BlockFallbackConfig.WebBlockFallbackBehavior>) find(webConfigs, resource, clazz);
    }

    @SuppressWarnings("unchecked")
    public BlockFallbackConfig<BlockFallbackConfig.RpcBlockFallbackBehavior> getRpcFallbackConfig(
        String resource, Class<? extends BlockException> clazz) {
        return (BlockFallbackConfig<BlockFallbackConfig.RpcBlockFallbackBehavior>) find(rpcConfigs, resource, clazz);
    }

    /**
     * Returns null when no RPC config matches; otherwise it pairs the resolved object with its
     * behavior, and an exception from resolving reaches the caller. With mode 1,
     * IllegalStateException and message "blocked", r1 is that exception.
     */
    public Tuple2<Object, BlockFallbackConfig.RpcBlockFallbackBehavior> getRpcFallbackObjectInstance(
        String resource, Class<? extends BlockException> clazz) throws Exception {
        BlockFallbackConfig<BlockFallbackConfig.RpcBlockFallbackBehavior> config = getRpcFallbackConfig(resource, clazz);
        if (config == null) {
            return null;
        }
        BlockFallbackConfig.RpcBlockFallbackBehavior behavior = config.getFallbackBehavior();
        return new Tuple2<>(BlockFallbackUtils.resolveRpcFallbackObjectInstance(behavior), behavior);
    }

    /**
     * Returns null when either the resource or the class has no entry; the class must match the
     * key exactly.
     */
    private static BlockFallbackConfig<?> find(Map<String, Map<Class<?>, BlockFallbackConfig<?>>> configs,
                                               String resource, Class<?> clazz) {
        Map<Class<?>, BlockFallbackConfig<?>> byClass = configs.get(resource);
        return byClass == null ? null : byClass.get(clazz);
    }

    private BlockFallbackConfigManager() {
    }
}
