/*
 * Tests the permission flow as the game sees it. Requests go out through Tuna with a request code
 * for each group, and answers come back through Tuna.onRequestPermissionsResult to
 * PermissionPlatform, which calls into the game. The allowed checks follow the grant state held by
 * Robolectric's shadow application. The can-request checks depend on whether an answer was already
 * given and on the rationale flag.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.brabenex.jfcc.permission.PermissionPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import gameside.GameSide;

@RunWith(RobolectricTestRunner.class)
public class PermissionPlatformTest {
    /**
     * Order matters: the request must list these two in this order for assertArrayEquals to pass.
     */
    private static final String[] ESSENTIAL = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};
    /**
     * These are the same values as PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private static final int GRANTED = 0;
    private static final int DENIED = -1;

    @Test
    public void essentialPermissionsAreRequestedAndGrantingReachesTheGame() throws Exception {
        Tuna tuna = GameRun.launch().get();
        PermissionPlatform permission = PermissionPlatform.getInstance();
        assertFalse(permission.isAllowedEssentialPermission());
        // Nothing has been asked yet, so a request is still possible.
        assertTrue(permission.checkCanRequestEssentialPermission());

        permission.requestEssentialPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(tuna).getLastRequestedPermission();
        assertEquals(PermissionPlatform.REQUEST_PERMISSION_CODE_ESSENTIAL_PERMISSIONS, request.requestCode);
        assertArrayEquals(ESSENTIAL, request.requestedPermissions);

        // The result callback does not change the shadow's grant state, so the grants are applied
        // here first for isAllowedEssentialPermission to read true afterwards.
        shadowOf(tuna.getApplication()).grantPermissions(ESSENTIAL);
        tuna.onRequestPermissionsResult(request.requestCode, ESSENTIAL, new int[]{GRANTED, GRANTED});
        assertNotNull(GameSide.last("jniOnAllGrantedEsentialPermission"));
        assertTrue(permission.isAllowedEssentialPermission());
    }

    @Test
    public void deniedEssentialPermissionsLeadToTheAppSettings() throws Exception {
        Tuna tuna = GameRun.launch().get();
        PermissionPlatform permission = PermissionPlatform.getInstance();
        tuna.onRequestPermissionsResult(PermissionPlatform.REQUEST_PERMISSION_CODE_ESSENTIAL_PERMISSIONS, ESSENTIAL,
                new int[]{DENIED, GRANTED});
        assertNotNull(GameSide.last("jniOnDeniedEsentialPermission"));

        // asked before and "don't ask again": only the settings are left
        assertFalse(permission.checkCanRequestEssentialPermission());
        // moveSetting opens the app's details screen, addressed by a package: URI.
        permission.moveSetting();
        Intent settings = shadowOf(tuna).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.brabenex.jfcc", settings.getDataString());

        for (String name : ESSENTIAL)
            shadowOf(tuna.getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
        assertTrue(permission.checkCanRequestEssentialPermission());
    }

    @Test
    public void locationAndCameraUseTheirOwnCodesAndFlags() throws Exception {
        Tuna tuna = GameRun.launch().get();
        PermissionPlatform permission = PermissionPlatform.getInstance();

        shadowOf(tuna.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(permission.isAllowedCameraPermission());
        permission.requestCameraPermission();
        // An already granted permission triggers no request at all.
        assertNull(shadowOf(tuna).getLastRequestedPermission());

        assertTrue(permission.checkCanRequestLocationPermission());
        permission.requestLocationPermission();
        assertEquals(PermissionPlatform.REQUEST_PERMISSION_CODE_LOCATION_PERMISSIONS,
                shadowOf(tuna).getLastRequestedPermission().requestCode);
        tuna.onRequestPermissionsResult(PermissionPlatform.REQUEST_PERMISSION_CODE_LOCATION_PERMISSIONS,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{DENIED});
        // The game hears the location answer even when it is a denial.
        assertNotNull(GameSide.last("jniOnLocationPermission"));
        assertFalse(permission.checkCanRequestLocationPermission());

        shadowOf(tuna.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Camera has not been answered yet in this test, so a denied state still counts as
        // requestable.
        assertTrue(permission.checkCanRequestCameraPermission());
        permission.requestCameraPermission();
        assertEquals(PermissionPlatform.REQUEST_PERMISSION_CODE_CAMERA_PERMISSIONS,
                shadowOf(tuna).getLastRequestedPermission().requestCode);
        // The calls are cleared so the next check proves that the camera denial itself calls
        // nothing in the game.
        GameSide.CALLS.clear();
        tuna.onRequestPermissionsResult(PermissionPlatform.REQUEST_PERMISSION_CODE_CAMERA_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{DENIED});
        assertFalse(permission.checkCanRequestCameraPermission());
        assertTrue(GameSide.CALLS.isEmpty());
    }
}
