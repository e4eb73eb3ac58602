/*
 * A lazily created single instance reports app and device details for identifying the client: app
 * version, language, OS, model, density, a device ID, a Google account name and fixed market and
 * push values. Most methods read Tuna.APP_CONTEXT and return null, or 1.0 for density, when it is
 * unset. The methods share no state and may be called in any order.
 */
package com.brabenex.jfcc.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brabenex.jfcc.Tuna;

import java.util.Locale;

public class UserAgent {

    private static UserAgent itsMe;

    public static UserAgent getInstance()
    {
        if(itsMe==null)
            itsMe = new UserAgent();
        return itsMe;
    }

    /**
     * Falls back to the BSSID when the MAC is null or empty, then strips colons, so
     * "12:34:56:78:9a:bc" becomes "123456789abc".
     */
    private String getMacaddress(Context context)
    {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if(mac==null || mac.length()<=0)
            mac = info.getBSSID();
        return mac.replace(":","");
    }

    public String getAppVersion()
    {
        // Returns null without a context; a failed package lookup is printed and also yields null.
        if(Tuna.APP_CONTEXT==null)
            return null;
        String ver = null;
        try {
            PackageInfo packageInfo = Tuna.APP_CONTEXT.getPackageManager().getPackageInfo(Tuna.APP_CONTEXT.getPackageName(), 0);
            ver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public String getLocale()
    {
        if(Tuna.APP_CONTEXT==null)
            return null;
        String lang = null;
        Locale loc;
        // Android N and later keep a list of locales, so the first entry is used; older versions
        // read the single locale field.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            loc = Tuna.APP_CONTEXT.getResources().getConfiguration().getLocales().get(0);
        else
            loc = Tuna.APP_CONTEXT.getResources().getConfiguration().locale;

        if(loc!=null)
            lang = loc.getLanguage();
        return lang;
    }

    public String getOSName()
    {
        return "android";
    }

    public String getOSVersionName()
    {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceId()
    {
        if(Tuna.APP_CONTEXT==null)
            return null;
        String id = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) Tuna.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
            id = telephonyManager.getDeviceId();
            // The telephony ID is replaced by the MAC-based value when it is null, empty or "0x0".
            if (id==null || id.length()<1 || id.equalsIgnoreCase("0x0"))
                id = getMacaddress(Tuna.APP_CONTEXT);
        } catch (Exception e) {
            // Any exception in the telephony or MAC step is printed and the method falls through
            // to ANDROID_ID.
            e.printStackTrace();
        }
        // ANDROID_ID is the last source, used whenever the earlier steps left no usable ID.
        if(id==null || id.length()<1)
        {
            id = Settings.Secure.getString(Tuna.APP_CONTEXT.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public String getDeviceModel()
    {
        if(Tuna.APP_CONTEXT==null)
            return null;
        return Build.MODEL;
    }

    public float getDeviceDensity()
    {
        if(Tuna.APP_CONTEXT==null)
            return 1.0f;
        return Tuna.APP_CONTEXT.getResources().getDisplayMetrics().density;
    }

    public String getGoogleAccount()
    {
        // Returns the name of the first account of type "com.google", or an empty string rather
        // than null when there is none.
        String account = "";
        AccountManager accountManager = AccountManager.get(Tuna.APP_CONTEXT);
        Account[] accList = accountManager.getAccounts();
        for(Account acc : accList)
        {
            if(acc!=null && acc.type.equals("com.google"))
            {
                account = acc.name;
                break;
            }
        }
        return account;
    }

    public String getMarket()
    {
        return "google_play";
    }

    public String getPushId()
    {
        return "";
    }
}
