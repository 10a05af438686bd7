package com.lanrevan.sdk;

/**
 * The game's listener of one payment.
 */
public abstract class PayListener {
    public abstract String onPrepared();

    public abstract void onFinished(PayResult result);
}
