package com.weltario.play.bean;

/**
 * The server's answer to getapplyGoogleIap: the order's transaction id.
 */
public class PayOrderID extends SucessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private long transactionId;

        public long getTransactionId() {
            return transactionId;
        }
    }
}
