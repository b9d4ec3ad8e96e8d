/*
 * Minimal get and put cache contract, implemented by a capacity-bounded least-recently-used
 * wrapper.
 */
package com.alibaba.csp.sentinel.slots.statistic.cache;

public interface CacheMap<K, V> {

    V get(K key);

    void put(K key, V value);
}
