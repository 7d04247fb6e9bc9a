/*
 * Holds the Google Play order in progress in row "1". Only the order id and reference id can be
 * read back here. The service id, game extra, ticket, price and blance have setters only.
 */
package com.weltario.play.bean;

/**
 * The Google Play order in progress, stored as row "1".
 */
public class PayConfig {
    /**
     * Row key; the stored record uses "1".
     */
    private String id;
    /**
     * Order and reference ids are the two values readable back.
     */
    private String orderid;
    private String referenceId;
    private String serviceId;
    private String gameExt;
    private String ticket;
    private String price;
    /**
     * Whole number, unlike price, which is kept as a string.
     */
    private int blance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setGameExt(String gameExt) {
        this.gameExt = gameExt;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setBlance(int blance) {
        this.blance = blance;
    }
}
