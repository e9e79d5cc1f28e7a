package com.helpshift.common.exception;

/** Wraps the failure of a domain call; the cause tells what went wrong. */
public class RootAPIException extends RuntimeException {
    public final Exception cause;

    public RootAPIException(Exception cause) {
        super(cause);
        this.cause = cause;
    }
}
