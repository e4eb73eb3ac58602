// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String productID, String customInfo, String trace);

    void onCancel(String trace);

    void onFailed(String orderID, String message, String trace);
}
