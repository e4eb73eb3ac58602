/*
 * Tests the HTTP helper, the reply parser and Widget's wifi checks against LocalServer. The
 * public-IP lookup is steered through a proxy: the http.proxyHost and http.proxyPort properties
 * send it to the local server, which answers with IP_REPLY. The allowed_wifi preference then
 * decides whether that address passes.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brabenex.jfcc.network.HttpHelper;
import com.brabenex.jfcc.network.HttpParser;
import com.brabenex.jfcc.preferences.Preferences;
import com.brabenex.jfcc.widget.Widget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final byte[] IP_REPLY = "{\"ip\":\"203.0.113.7\"}".getBytes(StandardCharsets.UTF_8);

    /**
     * System properties outlive a test in the same JVM; left set, they would route later tests'
     * HTTP requests to a closed port.
     */
    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void setWifi(Tuna tuna, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) tuna.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the state, the type, subtype 0, available, and a connected flag that
        // follows the parameter.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void getReturnsTheBodyAndTheParserItsIp() throws Exception {
        try (LocalServer server = new LocalServer(200, IP_REPLY)) {
            HttpHelper helper = new HttpHelper();
            helper.requestUrl(server.url() + "ip");
            assertEquals("{\"ip\":\"203.0.113.7\"}", helper.getHttpConnResponse());
            // The parser takes the ip field out of the JSON body.
            assertEquals("203.0.113.7", helper.getParser().parsingLocalIp(helper.getHttpConnResponse()));
        }
    }

    @Test
    public void failedRequestsAndBadRepliesGiveNothing() throws Exception {
        try (LocalServer server = new LocalServer(404, IP_REPLY)) {
            HttpHelper helper = new HttpHelper();
            helper.requestUrl(server.url());
            // A 404 status yields an empty response, even though the server still sent a body.
            assertEquals("", helper.getHttpConnResponse());
        }
        assertEquals("", new HttpParser().parsingLocalIp("<html>no json</html>"));
        // Non-JSON text and JSON without an ip key both give an empty string.
        assertEquals("", new HttpParser().parsingLocalIp("{\"address\":\"203.0.113.7\"}"));
    }

    @Test
    public void wifiIsAllowedWhenThePublicIpIsListed() throws Exception {
        setWifi(GameRun.launch().get(), true);
        assertTrue(Widget.getInstance().isConnectedWifi());

        try (LocalServer ipify = new LocalServer(200, IP_REPLY)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(ipify.port()));

            // This is a comma-separated list; the reply's address matching one entry is enough to
            // allow the wifi.
            Preferences.getInstance().setValue("allowed_wifi", "198.51.100.1,203.0.113.7");
            assertTrue(Widget.getInstance().isAllowedWifi());
            // Through a proxy the request line carries the absolute URL, which shows the service
            // the check calls.
            assertEquals("GET http://api.ipify.org?format=json HTTP/1.1", ipify.requests.get(0));

            Preferences.getInstance().setValue("allowed_wifi", "198.51.100.1");
            assertFalse(Widget.getInstance().isAllowedWifi());
        }
    }

    @Test
    public void wifiOffIsNeitherConnectedNorAllowed() throws Exception {
        setWifi(GameRun.launch().get(), false);
        // The address is listed, yet a disconnected wifi still fails both checks.
        Preferences.getInstance().setValue("allowed_wifi", "203.0.113.7");

        assertFalse(Widget.getInstance().isConnectedWifi());
        assertFalse(Widget.getInstance().isAllowedWifi());
    }
}
