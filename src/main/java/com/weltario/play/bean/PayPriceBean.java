/*
 * The price is an int inside a nested data object, which stays null unless the reply sets it.
 */
package com.weltario.play.bean;

/**
 * Reply of the product price request.
 */
public class PayPriceBean extends BaseBean {
    private DataBean data;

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
