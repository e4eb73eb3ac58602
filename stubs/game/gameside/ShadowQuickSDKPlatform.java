// Stand-in for the game's C++ side (Cocos2d-x engine and game), which is not rebuilt here:
// Robolectric shadow of QuickSDKPlatform's native methods.
package gameside;

import com.brabenex.jfcc.quicksdk.QuickSDKPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QuickSDKPlatform.class)
public class ShadowQuickSDKPlatform {
    @Implementation
    protected void jniOnLoginCallbackPlatform(String error, String userID, String token) {
        GameSide.record("jniOnLoginCallbackPlatform", error, userID, token);
    }

    @Implementation
    protected void jniOnLogoutCallbackPlatform() {
        GameSide.record("jniOnLogoutCallbackPlatform");
    }

    @Implementation
    protected void jniOnQuickSDKPurchaseCallbackPlatform(boolean success, String orderID, String productID, String customInfo) {
        GameSide.record("jniOnQuickSDKPurchaseCallbackPlatform", success, orderID, productID, customInfo);
    }

    @Implementation
    protected void jniOnExitCallbackPlatform() {
        GameSide.record("jniOnExitCallbackPlatform");
    }

    @Implementation
    protected void jniOnIdentifyCertificationCompletedPlatform() {
        GameSide.record("jniOnIdentifyCertificationCompletedPlatform");
    }
}
