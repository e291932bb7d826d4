/*
 * Mutable holder for the parameters of one payment, read and written through plain getters and
 * setters; toString renders it as JSON through Gson.
 */
package com.cw.sdk;

import com.google.gson.Gson;

/**
 * 支付参数
 */
public class WPara {
    private String productId;
    private String productName;
    private double price;
    private String currencyCode;
    private String orderID;
    private String extension;
    private int roleLevel;

    /**
     * Values are stored as given; no setter here checks range, sign or null.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        // Gson serializes the private fields under their Java names, so the keys are productId,
        // orderID, roleLevel and so on; under Gson's default settings null strings are left out,
        // and each call builds a new Gson instance.
        return new Gson().toJson(this);
    }
}
