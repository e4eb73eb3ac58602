/*
 * Three independent static helpers: one scales a view tree's pixel sizes by one factor, one tells
 * whether a connectivity type is connected, and one matches a public IP against a comma-separated
 * list read through Preferences. They share no state.
 */
package com.brabenex.jfcc.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabenex.jfcc.preferences.Preferences;

public class Common {

    // scales a layout made for a 360dp wide screen: fixed sizes, margins, paddings and text sizes
    public static void scalingView(View view, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params skips size and margin scaling but still has its padding and
        // text scaled below.
        if (params != null) {
            // Only positive sizes are scaled, because MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // negative and must keep their meaning; for example, 100px at scale 1.5 becomes 150px.
            if (params.width > 0)
                params.width = (int) (params.width * scale);
            if (params.height > 0)
                params.height = (int) (params.height * scale);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                margin.setMargins((int) (margin.leftMargin * scale), (int) (margin.topMargin * scale),
                        (int) (margin.rightMargin * scale), (int) (margin.bottomMargin * scale));
            }
            // Setting the params back makes the view lay itself out again with the changed values.
            view.setLayoutParams(params);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so the new size must be set in COMPLEX_UNIT_PX; the
            // default sp unit would apply the density a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each call scales the whole subtree, so running it twice on the same tree multiplies
            // by scale squared, and the int casts drop fractions each time.
            for (int i = 0; i < group.getChildCount(); i++)
                scalingView(group.getChildAt(i), scale);
        }
    }

    // is a network of this type (ConnectivityManager.TYPE_...) connected
    public static boolean isNetworkState(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        // getNetworkInfo gives null for a type the device lacks, which counts as not connected.
        NetworkInfo info = manager.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    // is the public IP in the list the game stored (allowed_wifi, comma-separated)
    public static boolean isAllowedWifi(Context context, String publicIp) {
        if (publicIp == null || publicIp.length() == 0)
            return false;
        String allowed = Preferences.getInstance(context).getValue("allowed_wifi");
        for (String ip : allowed.split(",")) {
            if (ip.trim().equals(publicIp))
                return true;
        }
        return false;
    }
}
