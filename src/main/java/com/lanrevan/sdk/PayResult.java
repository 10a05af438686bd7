package com.lanrevan.sdk;

/**
 * The result handed to PayListener.onFinished: its PayCode, order, product and price.
 */
public class PayResult {
    private final int code;
    private final String transactionId;
    private final String propsName;
    private final String cpPayType;
    private String price;
    private String desc;
    private String paymentCode;
    private String payMethod;

    public PayResult(int code, String transactionId, String propsName, String price, String cpPayType) {
        this.code = code;
        this.transactionId = transactionId;
        this.propsName = propsName;
        this.price = price;
        this.cpPayType = cpPayType;
    }

    public int getCode() {
        return code;
    }

    public String getPropsName() {
        return propsName;
    }

    public String getCPPayType() {
        return cpPayType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }
}
