/*
 * Checks, requests and reports Android runtime permissions for three groups (storage with
 * accounts, location, camera) on behalf of native code. The host activity hands itself in through
 * startPermission or onResume and withdraws it in onPause; while no context is held, the public
 * group checks return false and the group requests do nothing. A private preference file remembers
 * which groups were already requested, so a first request can be told apart from one refused for
 * good. Results arrive through onRequestPermissionsResult, which records the request and calls
 * native callbacks.
 */
package com.brabenex.jfcc.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionPlatform {
    private static PermissionPlatform itsMe = null;

    public static PermissionPlatform getInstance() {
        if( itsMe == null )
            itsMe = new PermissionPlatform();

        return itsMe;
    }

    // methods
    public void startPermission(Context c) {
        context = c;
        // Reopens the preference file against the new context so later reads and writes go through
        // it.
        setPermissionPreference();
    }
    public void onResume(Context c) {
        context = c;
        setPermissionPreference();
    }
    public void onPause() {
        // Until onResume runs again, every group check returns false and every request returns
        // without asking.
        context = null;
    }

    // preference
    private static final String PREF_NAME = "permission_pref";
    private static final String ESSENTIAL_PREF_KEY = "essential_already_request";
    private static final String LOCATION_PREF_KEY = "location_already_request";
    private static final String CAMERA_PREF_KEY = "camera_already_request";

    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;

    /**
     * Returns false and leaves pref and prefEditor as they were when no context is held.
     */
    private boolean setPermissionPreference() {
        if( context == null )
            return false;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if( pref == null )
            return false;
        // One editor is kept and reused for every later write.
        prefEditor = pref.edit();
        return true;
    }
    private boolean getPermissionPreferenceValue(String preference_key) {
        // Opens the file lazily; with no context the key reads as false, the same as never
        // requested.
        if( pref == null )
            setPermissionPreference();
        if( pref == null )
            return false;
        try {
            return pref.getBoolean(preference_key, false);
        } catch( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }
    private void setPermissionPreferenceValue(String preference_key, boolean value) {
        if( prefEditor == null )
            setPermissionPreference();
        if( prefEditor == null )
            return;
        try {
            prefEditor.putBoolean(preference_key, value);
            // commit writes synchronously, so the flag is stored before onRequestPermissionsResult
            // calls the native callbacks.
            prefEditor.commit();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    // std variables
    private Context context;

    // 권한허용 요청 팝업창 노출 가능 여부 확인
    private boolean isCanShowingRequestPermissionPopup( String[] permissions ) {
        if( context == null )
            return false;
        // The held context is cast to Activity, so a non-Activity context throws
        // ClassCastException here.
        return shouldShowRequestPermissionsRationale((Activity)context, permissions);
    }

    /* essential */
    public static final int REQUEST_PERMISSION_CODE_ESSENTIAL_PERMISSIONS = 1;
    String[] essential_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS
    };
    public boolean checkCanRequestEssentialPermission() {
        if( context == null )
            return false;
        // Before the group's first request this is true; afterwards it is true only if the system
        // would show a rationale for every missing permission. A false result means the user chose
        // not to be asked again, so the caller should use moveSetting. With nothing missing, the
        // empty array gives true.
        return  // true : 팝업창 노출함 // false : 앱 설정으로 이동
                getPermissionPreferenceValue(ESSENTIAL_PREF_KEY) ?
                (isCanShowingRequestPermissionPopup(getRequiredPermissions(context, essential_permissions))) :
                true;
    }
    public boolean isAllowedEssentialPermission() {
        // True only when every permission in the group is already granted.
        return context == null ? false : isRequiredPermissions(context, essential_permissions) == false;
    }
    /**
     * Holds the missing permissions of the latest request; each group's request method overwrites
     * it.
     */
    private String[] currentRequiredPermissions;
    public void requestEssentialPermission() {
        if( context == null )
            return;
        currentRequiredPermissions = getRequiredPermissions(context, essential_permissions);
        // Only permissions not yet granted are requested, and no dialog starts when none are
        // missing.
        if( currentRequiredPermissions.length > 0 )
            requestPermissions((Activity)context, currentRequiredPermissions, REQUEST_PERMISSION_CODE_ESSENTIAL_PERMISSIONS);
    }
    public void moveSetting() {
        if( context == null )
            return;
        // Opens the system details screen for this package, where permissions refused for good can
        // still be granted.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + context.getPackageName())));
    }
    /**
     * Implemented natively and called from onRequestPermissionsResult after an essential request.
     */
    public native void jniOnAllGrantedEsentialPermission();
    public native void jniOnDeniedEsentialPermission();

    /* location */
    public static final int REQUEST_PERMISSION_CODE_LOCATION_PERMISSIONS = 2;
    String[] location_permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public boolean checkCanRequestLocationPermission() {
        if( context == null )
            return false;
        // Same rule as the essential group, keyed on the location flag.
        return  // true : 팝업창 노출함 // false : 앱 설정으로 이동
                getPermissionPreferenceValue(LOCATION_PREF_KEY) ?
                        (isCanShowingRequestPermissionPopup(getRequiredPermissions(context, location_permissions))) :
                        true;
    }
    public boolean isAllowedLocationPermission() {
        return context == null ? false : isRequiredPermissions(context, location_permissions) == false;
    }
    public void requestLocationPermission() {
        if( context == null )
            return;
        currentRequiredPermissions = getRequiredPermissions(context, location_permissions);
        if( currentRequiredPermissions.length > 0 )
            requestPermissions((Activity)context, currentRequiredPermissions, REQUEST_PERMISSION_CODE_LOCATION_PERMISSIONS);
    }
    /**
     * Called after every location answer, granted or not.
     */
    public native void jniOnLocationPermission();

    /* camera */
    public static final int REQUEST_PERMISSION_CODE_CAMERA_PERMISSIONS = 3;
    String[] camera_permissions = {
            Manifest.permission.CAMERA
    };
    public boolean checkCanRequestCameraPermission() {
        if( context == null )
            return false;
        // Same rule again, keyed on the camera flag.
        return  // true : 팝업창 노출함 // false : 앱 설정으로 이동
                getPermissionPreferenceValue(CAMERA_PREF_KEY) ?
                        (isCanShowingRequestPermissionPopup(getRequiredPermissions(context, camera_permissions))) :
                        true;
    }
    public boolean isAllowedCameraPermission() {
        return context == null ? false : isRequiredPermissions(context, camera_permissions) == false;
    }
    public void requestCameraPermission() {
        if( context == null )
            return;
        currentRequiredPermissions = getRequiredPermissions(context, camera_permissions);
        if( currentRequiredPermissions.length > 0 )
            requestPermissions((Activity)context, currentRequiredPermissions, REQUEST_PERMISSION_CODE_CAMERA_PERMISSIONS);
    }

    /* bluetooth */
    public static final int REQUEST_PERMISSION_CODE_BLUE_TOOTH = 5;

    /* phone status */
    public static final int REQUEST_PERMISSION_CODE_READ_PHONE_STATE = 4;

    // util
    public boolean checkSelfPermission(Context context, String permission) {
        // 권한 허가 상태
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    public void requestPermissions(Activity activity, String[] permissions, int permission_code) {
        // The answer comes back through the activity's result callback, which has to pass it to
        // onRequestPermissionsResult with the same code for the flags and callbacks to fire.
        ActivityCompat.requestPermissions(activity, permissions, permission_code);
    }
    // 권한 요청 팝업창을 보여지게 해야함 하는가를 판단(거절이 다시보지 않기에 체크되어 있으면 false 반환)
    // 보통 요청 후 팝업이 보여진 후에 동작됨
    public boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
    public boolean shouldShowRequestPermissionsRationale(Activity activity, String[] permissions) {
        // Starts true and ANDs each answer, so an empty array gives true and one false decides the
        // result; e.g. fine location true and coarse false gives false.
        boolean chk = true;
        for(int i=0; i<permissions.length; i++)
            chk &= shouldShowRequestPermissionRationale( activity, permissions[i] );
        return chk;
    }
    public boolean isRequiredPermissions(Context context, String[] permissions) {
        // 허용 필요 권한 체크
        if( context == null )
            return false;
        for(int i=0; i<permissions.length; i++) {
            // Stops at the first permission that is not granted.
            if( checkSelfPermission(context, permissions[i]) == false )
                return true;
        }
        return false;
    }
    public String[] getRequiredPermissions(Context context, String[] permissions) {
        List<String> required_permissions = new ArrayList();
        if( context == null )
            return required_permissions.toArray(new String[1]);
        for(int i=0; i<permissions.length; i++) {
            if( checkSelfPermission(context, permissions[i]) == false )
                required_permissions.add( permissions[i] );
        }
        return required_permissions.toArray( new String[required_permissions.size()] );
    }

    // 각 권한 요청에 대한 결과
    private boolean isGrantPermissions( int[] grantResults ) {
        boolean chk = true;
        // An empty result array, as when the request is interrupted, counts as not granted.
        if( grantResults.length <= 0 )
            chk = false;
        else {
            for (int i = 0; i < grantResults.length; i++)
                chk &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return chk;
    }
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE_ESSENTIAL_PERMISSIONS:
                // The flag is set whatever the outcome, so later checks for this group rest on the
                // rationale answer.
                setPermissionPreferenceValue( ESSENTIAL_PREF_KEY, true );
                if( isGrantPermissions(grantResults) == true )// 모든 필수권한 허용
                    jniOnAllGrantedEsentialPermission();
                else
                    jniOnDeniedEsentialPermission();
                break;
            case REQUEST_PERMISSION_CODE_LOCATION_PERMISSIONS:
                setPermissionPreferenceValue( LOCATION_PREF_KEY, true );
                // Native code receives no grant result here and can query
                // isAllowedLocationPermission itself.
                jniOnLocationPermission();
                break;
            case REQUEST_PERMISSION_CODE_CAMERA_PERMISSIONS:
                // A camera answer only records that the request happened; no native callback
                // follows.
                setPermissionPreferenceValue( CAMERA_PREF_KEY, true );
                break;
        }
    }


}
