/*
 * exit when leaving is confirmed, cancel when it is not.
 */
package com.weltario.play.callback;

/**
 * The exit dialog's answer.
 */
public interface ExitCallBack {
    void exit();

    void cancel();
}
