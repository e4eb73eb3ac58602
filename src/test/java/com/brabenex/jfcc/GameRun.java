package com.brabenex.jfcc;

import android.content.Intent;

import com.brabenex.jfcc.stickercamera.extra.StickerExtraDataHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gameside.GameSide;

// Starts the game as Android would, on a clean process: no singletons left from an earlier run.
public class GameRun {
    private static final String[] SINGLETONS = {
            "com.brabenex.jfcc.widget.Widget", "com.brabenex.jfcc.permission.PermissionPlatform",
            "com.brabenex.jfcc.quicksdk.QuickSDKPlatform", "com.brabenex.jfcc.preferences.Preferences",
            "com.brabenex.jfcc.file.FilePlatform", "com.brabenex.jfcc.user.UserAgent",
            "com.quicksdk.QuickSDK", "com.quicksdk.Sdk", "com.quicksdk.User", "com.quicksdk.Payment",
            "com.quicksdk.Extend", "com.quicksdk.utility.AppConfig"};

    public static ActivityController<Tuna> launch() throws Exception {
        for (String name : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("itsMe");
            field.setAccessible(true);
            field.set(null, null);
        }
        Tuna.APP_CONTEXT = null;
        StickerExtraDataHolder.ClearStickerData();
        GameSide.CALLS.clear();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brabenex.jfcc");
        return Robolectric.buildActivity(Tuna.class, launcher).setup();
    }
}
