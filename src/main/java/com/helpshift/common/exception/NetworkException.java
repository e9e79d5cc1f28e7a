/*
 * Checked failure with a message; Network calls throw it wrapped in RootAPIException.
 */
package com.helpshift.common.exception;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
