// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
