/*
 * A voucher as a bean filled through its setters; every field starts at its Java default (null, 0
 * or false) until it is set.
 */
package com.eldenix.sdk.model;

/**
 * 代金券; status is true when it can be used.
 */
public class Voucher {

    private String id;
    private String name;
    /**
     * Kept as an int, so it holds whole amounts only.
     */
    private int money;
    private String remark;
    /**
     * Kept as text as given; nothing here parses or compares it.
     */
    private String endTime;
    private String gameId;
    /**
     * Reads false both when the voucher is unusable and when it was never set, since false is the
     * default.
     */
    private boolean status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
