package com.lanrevan.payment.ui;

import android.telephony.SmsManager;

import com.lanrevan.core.util.PayUtils;
import com.lanrevan.data.PayCode;
import com.lanrevan.data.PayOrder;
import com.lanrevan.event.PayEventListener;
import com.lanrevan.sdk.PayConfig2;

import org.json.JSONObject;

import java.util.Random;

/**
 * Sends the orders queued in PayController.pendingRequests on a background thread: SMS paytypes (0, 1) as
 * an SMS to the configured number, then type 2 so the order is queried; any other paytype to the payment
 * server, then type 3 with the server's code.
 */
public class PayDispatcher {
    public static void execute(final PayEventListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    PayOrder order;
                    synchronized (PayController.pendingRequests) {
                        if (PayController.pendingRequests.isEmpty()) {
                            return;
                        }
                        order = (PayOrder) PayController.pendingRequests.remove(0);
                    }
                    send(order, listener);
                }
            }
        }).start();
    }

    private static void send(PayOrder order, PayEventListener listener) {
        int code;
        try {
            if (order.getPaytype() == 0 || order.getPaytype() == 1) {
                order.setCheckNum(String.valueOf(100000 + new Random().nextInt(900000)));
                SmsManager.getDefault().sendTextMessage(PayConfig2.smsNumber, null, order.getSmsId() + " "
                        + order.getPropsId() + " " + order.getPrice() + " " + order.getTransactionId() + " "
                        + order.getCheckNum(), null, null);
                listener.onExecuted(2, 0, 0, order);
                return;
            }
            JSONObject reply = new JSONObject(PayUtils.post(PayController.apiUrl + "/pay", "tid",
                    order.getTransactionId(), "customer", order.getCustomerId(), "props", order.getPropsName(),
                    "channel", order.getCPPayType(), "paytype", String.valueOf(order.getPaytype()), "card",
                    order.getCard(), "serial", order.getSerial(), "price", String.valueOf(order.getPrice())));
            code = reply.getInt("code");
            order.desc = reply.optString("desc");
            order.setPaymentCode(reply.optString("paymentCode", null));
        } catch (Exception e) {
            code = PayCode.PAY_FAIL;
            order.desc = e.toString();
        }
        listener.onExecuted(3, code, 0, order);
    }
}
