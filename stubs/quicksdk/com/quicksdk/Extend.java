// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
// Offers no extra functions.
package com.quicksdk;

import android.app.Activity;

public class Extend {
    private static Extend itsMe;

    public static Extend getInstance() {
        if (itsMe == null)
            itsMe = new Extend();
        return itsMe;
    }

    public boolean isFunctionSupported(int functionType) {
        return false;
    }

    public void callFunctionWithParamsCallBack(Activity activity, int functionType, BaseCallBack callBack) {
        callBack.onFailed("function " + functionType + " is not supported");
    }
}
