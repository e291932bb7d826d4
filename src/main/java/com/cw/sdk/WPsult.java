/*
 * Mutable payment result handed to listeners, carrying the product id, name and extension string,
 * with no logic beyond getters and setters.
 */
package com.cw.sdk;

/**
 * 支付结果
 */
public class WPsult {
    private String productID;
    private String productName;
    private String extension;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
