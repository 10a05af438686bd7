/*
 * Holds a billing response code, where 0 means success. The code is appended to the message, so
 * (-1005, "User canceled.") reads "User canceled. (response: -1005)".
 */
package com.weltario.play.utils.billing;

/**
 * Google 支付操作结果：响应码 0 为成功
 */
public class IabResult {
    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
