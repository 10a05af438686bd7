/*
 * onSuccess receives the raw body, and the callers shown parse it as JSON themselves.
 */
package com.weltario.play.callback;

/**
 * Reply of a server request: the body on success, the failure otherwise.
 */
public interface ResultCallback {
    void onSuccess(String result);

    void onError(Exception e);
}
