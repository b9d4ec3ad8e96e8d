package com.alibaba.csp.sentinel.slots.system;

import com.alibaba.csp.sentinel.slots.block.BlockException;

/**
 * Thrown when a request is blocked by a system-wide limit rather than a resource's own.
 */
public class SystemBlockException extends BlockException {

    /**
     * Its fallback is looked up under __system_block_exception_resource__, whatever resource was
     * hit.
     */
    public SystemBlockException(String message) {
        super(message);
    }
}
