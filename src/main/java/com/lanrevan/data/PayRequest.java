package com.lanrevan.data;

import android.app.Activity;

/**
 * What the game asks to pay: the product, the channel (CPPayType) and, for cards, the card and serial.
 * Price is in hundredths of the currency.
 */
public class PayRequest {
    private Activity activity;
    private String transactionId;
    private String customerId;
    private String propsId;
    private String propsName;
    private String cpPayType;
    private String card;
    private String serial;
    private String currency;
    private int price;
    private int smsId;
    private int operator;
    private boolean showUI;

    public PayRequest(Activity activity) {
        this.activity = activity;
    }

    protected PayRequest(PayRequest other) {
        activity = other.activity;
        transactionId = other.transactionId;
        customerId = other.customerId;
        propsId = other.propsId;
        propsName = other.propsName;
        cpPayType = other.cpPayType;
        card = other.card;
        serial = other.serial;
        currency = other.currency;
        price = other.price;
        smsId = other.smsId;
        operator = other.operator;
        showUI = other.showUI;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }

    public String getPropsName() {
        return propsName;
    }

    public void setPropsName(String propsName) {
        this.propsName = propsName;
    }

    public String getCPPayType() {
        return cpPayType;
    }

    public void setCPPayType(String cpPayType) {
        this.cpPayType = cpPayType;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSmsId() {
        return smsId;
    }

    public void setSmsId(int smsId) {
        this.smsId = smsId;
    }

    /** The SIM operator; 3 sends SMS payments as paytype 1. */
    public int getOperator() {
        return operator;
    }

    public boolean getShowUI() {
        return showUI;
    }

    public void setShowUI(boolean showUI) {
        this.showUI = showUI;
    }
}
