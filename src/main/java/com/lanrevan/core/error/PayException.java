package com.lanrevan.core.error;

/**
 * A payment error; its message starts with the PayCode.
 */
public class PayException extends Exception {
    public PayException(int code, String message, Throwable cause) {
        super(code + ": " + message, cause);
    }
}
