package com.lanrevan.event;

import com.lanrevan.data.PayRequest;

/**
 * Receives each step of a payment flow; type tells the step, commandId and resultCode its values.
 */
public interface PayEventListener {
    void onExecuted(int type, int commandId, int resultCode, PayRequest payReq);
}
