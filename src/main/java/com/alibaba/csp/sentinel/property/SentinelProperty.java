package com.alibaba.csp.sentinel.property;

/**
 * A value that tells its listeners when it changes.
 */
public interface SentinelProperty<T> {

    /**
     * The listener's configLoad runs once with the current value on adding.
     */
    void addListener(PropertyListener<T> listener);

    void removeListener(PropertyListener<T> listener);

    /**
     * @return true when the value changed and the listeners were told
     */
    boolean updateValue(T newValue);
}
