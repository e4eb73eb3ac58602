/*
 * Checks that launching Tuna sets up the platform side, and that its key, permission and result
 * callbacks reach the right singleton and, through it, the game.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brabenex.jfcc.permission.PermissionPlatform;
import com.brabenex.jfcc.widget.Widget;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameside.GameSide;

@RunWith(RobolectricTestRunner.class)
public class TunaTest {

    @Test
    public void launchStartsThePlatformAndForwardsToIt() throws Exception {
        Tuna tuna = GameRun.launch().get();

        assertSame(tuna, Tuna.APP_CONTEXT);
        // Init in onCreate has loaded the SDK configuration, whose product code is read back here.
        assertEquals("YOUR_PRODUCT_CODE", AppConfig.getInstance().getProductCode());
        assertTrue(PermissionPlatform.getInstance().checkCanRequestCameraPermission());

        // onBackPressed does not call super, so the activity does not finish; Widget passes the
        // key on to the game.
        tuna.onBackPressed();
        assertNotNull(GameSide.last("jniOnKeyBackPressed"));

        // A granted location answer also reaches the game.
        tuna.onRequestPermissionsResult(PermissionPlatform.REQUEST_PERMISSION_CODE_LOCATION_PERMISSIONS,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(GameSide.last("jniOnLocationPermission"));

        // a picked image comes back to Tuna, reaches Widget, which asks for the crop from Tuna
        tuna.onActivityResult(Widget.REQUEST_CODE_PROFILE_GALLERY, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The crop is started for a result from Tuna, so its answer would come back through
        // Tuna.onActivityResult as well.
        assertEquals("com.android.camera.action.CROP", shadowOf(tuna).getNextStartedActivityForResult().intent.getAction());
    }
}
