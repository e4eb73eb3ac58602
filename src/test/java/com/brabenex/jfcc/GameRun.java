/*
 * Resets process-wide state and then launches Tuna through its launcher intent. It also supplies
 * fixtures: PNG files, a fake gallery app and the game's entry to the sticker camera. launch must
 * run first in each test, because otherwise the singletons, the app context and the sticker data
 * from an earlier test would still be set.
 */
package com.brabenex.jfcc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.brabenex.jfcc.stickercamera.extra.StickerExtraDataHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import gameside.GameSide;

// Starts the game as Android would, on a clean process: no singletons left from an earlier run.
public class GameRun {
    /**
     * Each class listed must declare a static field named itsMe; a missing class or field makes
     * launch throw.
     */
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
            // Reflection sets a static field when the receiver is null; here the field is cleared
            // to null.
            field.set(null, null);
        }
        Tuna.APP_CONTEXT = null;
        StickerExtraDataHolder.ClearStickerData();
        GameSide.CALLS.clear();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brabenex.jfcc");
        // setup() takes the activity through create, start and resume, so Tuna.onCreate has
        // already run its platform calls when the controller returns.
        return Robolectric.buildActivity(Tuna.class, launcher).setup();
    }

    public static void writePng(File file, int width, int height, int color) throws IOException {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour; the quality 100 has no effect because PNG is lossless.
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // a gallery app that answers the pick-an-image intent
    public static void addGallery(Context context) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        // Without this registered match, the package manager resolves no app for ACTION_PICK with
        // the image content type.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType(MediaStore.Images.Media.CONTENT_TYPE), gallery);
    }

    // The game's entry to the sticker camera, stickers as {ci, u, ip}: writes each image (64x64) into
    // the files folder, hands the list over as JSON, then starts the screen that Android was asked for.
    public static Activity openStickerCamera(Tuna tuna, String[]... stickers) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String[] sticker : stickers) {
            writePng(new File(tuna.getFilesDir(), sticker[2]), 64, 64, 0xff0000ff);
            // ci and u are appended unquoted, so they must be JSON literals;
            // {"1","true","cat1_a.png"} becomes {"ci":1,"ul":0,"u":true,"ip":"cat1_a.png"}.
            list.append(list.length() == 0 ? "" : ",").append("{\"ci\":").append(sticker[0])
                    .append(",\"ul\":0,\"u\":").append(sticker[1]).append(",\"ip\":\"").append(sticker[2]).append("\"}");
        }
        // wp is the files folder with a trailing slash, where the images were just written, so
        // each ip is a name relative to it.
        Tuna.openStickerCamera("{\"wp\":\"" + tuna.getFilesDir() + "/\",\"l\":[" + list + "]}", stickers.length);

        // This takes the intent that Tuna.openStickerCamera started, and the activity built is
        // whichever class that intent names.
        Intent started = shadowOf(tuna).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }
}
