/*
 * Checks under Robolectric that the UserAgent singleton reports app, locale, OS, device and
 * account details taken from the running Android environment. It also checks that its device id
 * falls back from the telephony id to the Wi-Fi MAC address and then to ANDROID_ID. Each test
 * first launches the game activity through GameRun. It then sets fake values on system-service
 * shadows before reading UserAgent.getInstance(), so the fakes are in place when the getters read
 * them.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brabenex.jfcc.user.UserAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {

    @Test
    public void deviceAndUserInfoComeFromTheDevice() throws Exception {
        Tuna tuna = GameRun.launch().get();
        // Granted before any id is read, because on Android the telephony device id can only be
        // read with READ_PHONE_STATE.
        shadowOf(tuna.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) tuna.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(AccountManager.get(tuna)).addAccount(new Account("cat@example.com", "com.google"));

        UserAgent agent = UserAgent.getInstance();
        assertEquals("1.0", agent.getAppVersion());
        assertEquals("en", agent.getLocale());
        assertEquals("android", agent.getOSName());
        assertEquals(Build.VERSION.RELEASE, agent.getOSVersionName());
        assertEquals("356938035643809", agent.getDeviceId());
        assertEquals(Build.MODEL, agent.getDeviceModel());
        // A zero delta means the density must equal the display metrics value exactly.
        assertEquals(tuna.getResources().getDisplayMetrics().density, agent.getDeviceDensity(), 0f);
        assertEquals("cat@example.com", agent.getGoogleAccount());
        assertEquals("google_play", agent.getMarket());
        assertEquals("", agent.getPushId());
    }

    @Test
    public void deviceIdFallsBackToWifiMacThenAndroidId() throws Exception {
        Tuna tuna = GameRun.launch().get();
        shadowOf(tuna.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // An id of "0x0" is not taken as a real telephony id, so the Wi-Fi MAC address is used
        // next.
        shadowOf((TelephonyManager) tuna.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("0x0");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("a0:b1:c2:d3:e4:f5");
        shadowOf((WifiManager) tuna.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The colons are stripped: a0:b1:c2:d3:e4:f5 becomes a0b1c2d3e4f5.
        assertEquals("a0b1c2d3e4f5", UserAgent.getInstance().getDeviceId());

        // no telephony id and no Wi-Fi address: ANDROID_ID answers
        shadowOf((TelephonyManager) tuna.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        shadowOf(wifiInfo).setMacAddress(null);
        Settings.Secure.putString(tuna.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The id is read again after the shadows change and gives the new value, so getDeviceId
        // looks it up at call time rather than keeping the first answer.
        assertEquals("9774d56d682e549c", UserAgent.getInstance().getDeviceId());
    }
}
