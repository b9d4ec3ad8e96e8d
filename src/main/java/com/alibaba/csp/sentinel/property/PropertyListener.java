package com.alibaba.csp.sentinel.property;

/**
 * Implementations receive both the initial load and every later change.
 */
public interface PropertyListener<T> {

    /**
     * Called with each new value of the property.
     */
    void configUpdate(T value);

    /**
     * Called once with the property's current value when the listener is added.
     */
    void configLoad(T value);
}
