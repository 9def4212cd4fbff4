/*
 * Carries one order from the game to the pay page. The game fills the fields through the setters,
 * the object travels in an Intent as a Serializable, and the pay page reads it back through the
 * getters. No field is validated here.
 */
package com.eldenix.sdk.model;

import java.io.Serializable;

/**
 * An order as the game fills it; passed to the pay page inside an Intent.
 */
public class PayInfo implements Serializable {

    /**
     * A fixed id keeps serialization from depending on a computed id, which would change whenever
     * the fields change.
     */
    private static final long serialVersionUID = 1L;

    private String cpOrderId;
    private String roleId;
    private String roleName;
    private String serverId;
    /**
     * The amount is a double, so values such as 0.1 are not exact; any rounding is left to the
     * code that reads it.
     */
    private double money;
    private String goodsName;
    private String goodsDesc;
    private String extParams;
    /**
     * Stays 0 when the game never sets it, since 0 is the int default.
     */
    private int count;
    private String payPwd;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }
}
