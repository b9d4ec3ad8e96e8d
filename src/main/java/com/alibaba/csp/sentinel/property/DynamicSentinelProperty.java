/*
 * Holds one value and pushes changes to registered listeners: a new listener gets the current
 * value through configLoad, and each real change reaches every listener through configUpdate.
 */
package com.alibaba.csp.sentinel.property;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DynamicSentinelProperty<T> implements SentinelProperty<T> {

    private final Set<PropertyListener<T>> listeners = new CopyOnWriteArraySet<>();

    private volatile T value = null;

    @Override
    public void addListener(PropertyListener<T> listener) {
        listeners.add(listener);
        listener.configLoad(value);
    }

    @Override
    public void removeListener(PropertyListener<T> listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized boolean updateValue(T newValue) {
        // Null-safe equality check: a value equal to the stored one, or null over null, neither
        // replaces it nor notifies listeners.
        if (value == null ? newValue == null : value.equals(newValue)) {
            return false;
        }
        value = newValue;
        for (PropertyListener<T> listener : listeners) {
            listener.configUpdate(newValue);
        }
        return true;
    }
}
