package com.lanrevan.f;

import android.app.Activity;

import com.lanrevan.data.PayRequest;
import com.lanrevan.payment.ui.PayController;
import com.lanrevan.sdk.DeviceInfo;
import com.lanrevan.sdk.PayListener;

/**
 * The payment SDK's facade: dialog settings, card payment and SMS payment.
 */
public class b {
    private static b instance;

    public static b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** true shows the dialogs in landscape. */
    public static void a(boolean landscape) {
        DeviceInfo.setLandscape(landscape);
    }

    /** true writes the SDK's debug log. */
    public static void b(boolean logEnabled) {
        PayController.logEnabled = logEnabled;
    }

    /** true shows a second progress dialog while a card is sent. */
    public static void c(boolean cardLoading) {
        DeviceInfo.setCardLoadingEnabled(cardLoading);
    }

    /**
     * Pays with a card of channel cpPayType; an empty card opens the card dialog first.
     */
    public void a(Activity activity, String tid, String customerId, String propsName, String cpPayType, String card,
            String serial, PayListener listener) {
        PayRequest payReq = new PayRequest(activity);
        payReq.setTransactionId(tid);
        payReq.setCustomerId(customerId);
        payReq.setPropsName(propsName);
        payReq.setCPPayType(cpPayType);
        payReq.setCard(card);
        payReq.setSerial(serial);
        PayController.setCallback(listener);
        PayController.putOrder(tid, payReq);
        PayController.startPayment(3, 0, payReq);
    }

    /**
     * Pays by SMS; price is in hundredths of the currency.
     */
    public void a(Activity activity, String propsId, String currency, String price, int smsId, String description,
            boolean showUI, PayListener listener) {
        PayRequest payReq = new PayRequest(activity);
        payReq.setTransactionId(String.valueOf(System.currentTimeMillis()));
        payReq.setPropsId(propsId);
        payReq.setPropsName(description);
        payReq.setCurrency(currency);
        payReq.setPrice(Integer.parseInt(price));
        payReq.setSmsId(smsId);
        payReq.setShowUI(showUI);
        payReq.setCPPayType("sms");
        PayController.setCallback(listener);
        PayController.putOrder(payReq.getTransactionId(), payReq);
        PayController.startPayment(0, 0, payReq);
    }
}
