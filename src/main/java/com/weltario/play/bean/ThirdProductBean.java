/*
 * Lists the products a card payment can buy. NutsPayActivity shows each one as name, price and
 * currency and sends the chosen product's id with the card.
 */
package com.weltario.play.bean;

import java.util.List;

/**
 * The server's answer to ThirdProductList: the products a card payment can buy.
 */
public class ThirdProductBean extends SucessBean {
    /**
     * Null when the answer has no list; NutsPayActivity then fails the payment.
     */
    private List<Product> data;

    public List<Product> getData() {
        return data;
    }

    public static class Product {
        /**
         * Sent to NutsVietnamRecharge for the checked product.
         */
        private int id;
        private String name;
        /**
         * Whole number, shown next to the currency code.
         */
        private int price;
        private String currency;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }
    }
}
