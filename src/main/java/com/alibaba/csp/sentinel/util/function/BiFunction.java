/*
 * Local two-argument function interface, with the same shape as java.util.function.BiFunction.
 */
package com.alibaba.csp.sentinel.util.function;

public interface BiFunction<T, U, R> {

    R apply(T t, U u);
}
