/*
 * Carries a command's outcome: ofSuccess stores a result with a null exception, and ofFailure
 * stores an exception with a null result, so isSuccess tells which getter holds the data.
 */
package com.alibaba.csp.sentinel.command;

public class CommandResponse<R> {

    private final boolean success;
    private final R result;
    private final Throwable exception;

    /**
     * Private, so the two factories are the only way to pair the success flag with its fields.
     */
    private CommandResponse(boolean success, R result, Throwable exception) {
        this.success = success;
        this.result = result;
        this.exception = exception;
    }

    public static <T> CommandResponse<T> ofSuccess(T result) {
        return new CommandResponse<>(true, result, null);
    }

    public static <T> CommandResponse<T> ofFailure(Throwable exception) {
        return new CommandResponse<>(false, null, exception);
    }

    public boolean isSuccess() {
        return success;
    }

    public R getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}
