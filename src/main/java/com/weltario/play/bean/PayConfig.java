/*
 * Mutable order record that is filled field by field and saved as JSON by field name. The card and
 * Google pay paths read it back.
 */
package com.weltario.play.bean;

/**
 * The order being paid, stored as ConfigStore row "1".
 */
public class PayConfig {
    /**
     * ConfigStore.save reads this field by reflection as the row key, so it must be "1" for
     * get("1") to find the order.
     */
    private String id;
    private int blance;
    /**
     * The card payment sends this price and also returns it to the game under "price" in the
     * success bundle.
     */
    private int price;
    private String gameExt;
    private String referenceId;
    private String serviceId;
    /**
     * Sent as the first argument of the card recharge request.
     */
    private String ticket;
    private String orderid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBlance() {
        return blance;
    }

    public void setBlance(int blance) {
        this.blance = blance;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getGameExt() {
        return gameExt;
    }

    public void setGameExt(String gameExt) {
        this.gameExt = gameExt;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
