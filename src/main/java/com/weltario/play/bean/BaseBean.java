/*
 * Common reply header that the reply beans here extend, each adding a typed data field.
 */
package com.weltario.play.bean;

/**
 * The server's reply: code 1 is success, another code comes with the server's message.
 */
public class BaseBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
