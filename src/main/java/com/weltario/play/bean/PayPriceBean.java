/*
 * Carries one product price as a string; check code and data before reading it.
 */
package com.weltario.play.bean;

/**
 * The server's answer to getProductInfo.
 */
public class PayPriceBean extends SucessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String price;

        public String getPrice() {
            return price;
        }
    }
}
