package com.weltario.play.bean;

/**
 * Reply of the balance request: the Ncoin balance.
 */
public class BlanceBean {
    private int code;
    private String message;
    private int data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getData() {
        return data;
    }
}
