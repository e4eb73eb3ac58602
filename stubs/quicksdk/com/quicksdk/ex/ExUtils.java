// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
package com.quicksdk.ex;

public class ExUtils {
    public static void printThrowableInfo(Throwable throwable) {
        throwable.printStackTrace();
    }
}
