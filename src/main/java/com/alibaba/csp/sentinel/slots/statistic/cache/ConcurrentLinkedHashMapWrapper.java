package com.alibaba.csp.sentinel.slots.statistic.cache;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

/**
 * A cache that evicts its least recently used entries beyond the given capacity.
 */
public class ConcurrentLinkedHashMapWrapper<K, V> implements CacheMap<K, V> {

    private final ConcurrentLinkedHashMap<K, V> map;

    public ConcurrentLinkedHashMapWrapper(long capacity) {
        // Capacity counts entries, since each entry weighs one by default. Past it, the least
        // recently used entries are evicted.
        this.map = new ConcurrentLinkedHashMap.Builder<K, V>().maximumWeightedCapacity(capacity).build();
    }

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public void put(K key, V value) {
        map.put(key, value);
    }
}
