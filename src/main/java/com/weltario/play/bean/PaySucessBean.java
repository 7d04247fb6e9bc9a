/*
 * Extends SucessBean with a data object. NutsPayActivity also parses the NutsVietnamRecharge
 * answer through it and copies nutsValue, tradeCurrency and transactionId into a Bundle as
 * strings.
 */
package com.weltario.play.bean;

/**
 * The server's answer to NotifyGoogle and NotifySubs: what the purchase credited.
 */
public class PaySucessBean extends SucessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Int here; the pay screen turns it into text.
         */
        private int nutsValue;
        private String tradeCurrency;
        private long transactionId;

        public int getNutsValue() {
            return nutsValue;
        }

        public String getTradeCurrency() {
            return tradeCurrency;
        }

        public long getTransactionId() {
            return transactionId;
        }
    }
}
