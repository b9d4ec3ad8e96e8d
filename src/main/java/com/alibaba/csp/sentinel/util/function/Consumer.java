/*
 * Local one-argument callback with no result; the adapter setting test registers one as an
 * observer.
 */
package com.alibaba.csp.sentinel.util.function;

public interface Consumer<T> {

    void accept(T t);
}
