package com.weltario.play.bean;

/**
 * Reply of the product price request.
 */
public class PayPriceBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }
    public static class DataBean {
        private int price;

        public int getPrice() {
            return price;
        }
    }

}
