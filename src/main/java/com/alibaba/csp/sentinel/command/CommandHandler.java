package com.alibaba.csp.sentinel.command;

/**
 * Handles one command of the command center, which finds it through the Java service file and its
 * {@link com.alibaba.csp.sentinel.command.annotation.CommandMapping}.
 */
public interface CommandHandler<R> {

    /**
     * Runs the command with the request's parameters and returns its outcome.
     */
    CommandResponse<R> handle(CommandRequest request);
}
