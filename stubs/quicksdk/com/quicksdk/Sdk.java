// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.utility.AppConfig;

public class Sdk {
    private static Sdk itsMe;

    public static Sdk getInstance() {
        if (itsMe == null)
            itsMe = new Sdk();
        return itsMe;
    }

    public void init(Activity activity, String productCode, String productKey) {
        AppConfig.getInstance().setProductCode(productCode);
        if (QuickSDK.getInstance().initNotifier != null)
            QuickSDK.getInstance().initNotifier.onSuccess();
    }

    public void exit(Activity activity) {
        if (QuickSDK.getInstance().exitNotifier != null)
            QuickSDK.getInstance().exitNotifier.onSuccess();
    }
}
