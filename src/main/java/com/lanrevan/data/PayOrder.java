package com.lanrevan.data;

/**
 * A request on its way: the order TID it is stored under, the paytype of its channel, the check number
 * the order is queried with, and what the server answered (desc, payment code).
 */
public class PayOrder extends PayRequest {
    public String desc;
    private String orderTID;
    private int paytype;
    private String checkNum;
    private String paymentCode;

    public PayOrder(PayRequest payReq) {
        super(payReq);
    }

    public String getOrderTID() {
        return orderTID;
    }

    public void setOrderTID(String orderTID) {
        this.orderTID = orderTID;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(String checkNum) {
        this.checkNum = checkNum;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }
}
