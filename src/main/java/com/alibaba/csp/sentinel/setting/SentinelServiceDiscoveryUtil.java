/*
 * Keeps a static shared map from method name to return-type string, which getMethodReturnType
 * reads.
 */
package com.alibaba.csp.sentinel.setting;

import com.alibaba.csp.sentinel.slots.statistic.cache.CacheMap;
import com.alibaba.csp.sentinel.slots.statistic.cache.ConcurrentLinkedHashMapWrapper;

public class SentinelServiceDiscoveryUtil {

    /**
     * Constructed with a capacity of 2048.
     */
    public static CacheMap<String, String> methodCache = new  ConcurrentLinkedHashMapWrapper<>(2048L);

    public static String getMethodReturnType(String methodName) throws NoClassDefFoundError{
        return methodCache.get(methodName);
    }

}
