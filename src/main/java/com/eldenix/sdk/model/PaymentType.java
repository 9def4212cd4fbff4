/*
 * A plain bean filled through its setters; all four fields are strings that stay null until set,
 * and nothing here checks or combines them.
 */
package com.eldenix.sdk.model;

/**
 * One way to pay, as the pay-type request lists it.
 */
public class PaymentType {

    private String type;
    private String name;
    /**
     * payTrade and referer are only stored and returned here.
     */
    private String payTrade;
    private String referer;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayTrade() {
        return payTrade;
    }

    public void setPayTrade(String payTrade) {
        this.payTrade = payTrade;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
