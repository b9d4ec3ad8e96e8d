package com.alibaba.csp.sentinel.slots.block;

/**
 * Thrown when a request to a resource is blocked.
 */
public class BlockException extends Exception {

    /**
     * Subclasses such as SystemBlockException mark the cause of the block.
     */
    public BlockException(String message) {
        super(message);
    }
}
