// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... obj);

    void onFailed(Object... obj);
}
