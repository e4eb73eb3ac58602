// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
// Holds the product code that Sdk.init was given.
package com.quicksdk.utility;

public class AppConfig {
    private static AppConfig itsMe;

    private String productCode = "";

    public static AppConfig getInstance() {
        if (itsMe == null)
            itsMe = new AppConfig();
        return itsMe;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }
}
