/*
 * Pair of two values in public final fields; the RPC fallback lookup returns a resolved object
 * with its behavior in one.
 */
package com.alibaba.csp.sentinel.util.function;

public class Tuple2<R1, R2> {

    public final R1 r1;

    public final R2 r2;

    public Tuple2(R1 r1, R2 r2) {
        this.r1 = r1;
        this.r2 = r2;
    }
}
