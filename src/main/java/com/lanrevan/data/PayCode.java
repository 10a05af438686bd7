package com.lanrevan.data;

/**
 * Result codes of a payment.
 */
public class PayCode {
    public static final int PAY_SUCCESS = 200;
    public static final int PAY_PENDING = 201;
    public static final int BANK_PAY_PENDING = 202;
    public static final int PAY_FAIL = 500;
    public static final int PRE_STATE_ERROR = 501;
    public static final int NETWORK_ERROR = 502;
    public static final int PAY_CANCEL = 603;

    public static String getMessage(int code) {
        switch (code) {
        case PAY_SUCCESS:
            return "Payment successful";
        case PAY_PENDING:
        case BANK_PAY_PENDING:
            return "Payment in progress";
        case PRE_STATE_ERROR:
            return "Payment could not start";
        case NETWORK_ERROR:
            return "Payment server cannot be reached";
        case PAY_CANCEL:
            return "Payment cancelled";
        default:
            return "Payment failed";
        }
    }
}
