/*
 * The transaction id is a long inside a nested data object; getData stays null unless the reply
 * fills it.
 */
package com.weltario.play.bean;

/**
 * Reply of the order request: the new transaction id.
 */
public class PayOrderID extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long transactionId;

        public long getTransactionId() {
            return transactionId;
        }
    }
}
