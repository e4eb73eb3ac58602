package com.brabenex.jfcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brabenex.jfcc.permission.PermissionPlatform;
import com.brabenex.jfcc.quicksdk.QuickSDKPlatform;
import com.brabenex.jfcc.stickercamera.CameraActivity;
import com.brabenex.jfcc.stickercamera.extra.StickerExtraDataHolder;
import com.brabenex.jfcc.widget.Widget;

// The game's launcher activity. On a device it is the Cocos2d-x activity that runs the game's
// C++ core; here it is a plain Activity that starts the Java platform side and forwards to it.
public class Tuna extends Activity {
    public static Context APP_CONTEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP_CONTEXT = this;
        Widget.getInstance().setCurrentContext(this);
        PermissionPlatform.getInstance().startPermission(this);
        QuickSDKPlatform.getInstance().Init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PermissionPlatform.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Widget.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // the game decides what the back key does
    @Override
    public void onBackPressed() {
        Widget.getInstance().backKeyPressed();
    }

    // called by the game with its sticker list (JSON) to open the sticker camera
    public static void openStickerCamera(String stickerArray, int stickerArraySize) {
        StickerExtraDataHolder.PushStickerData(stickerArray, stickerArraySize);
        APP_CONTEXT.startActivity(new Intent(APP_CONTEXT, CameraActivity.class));
    }
}
