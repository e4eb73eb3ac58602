// Stand-in for the game's C++ side (Cocos2d-x engine and game), which is not rebuilt here:
// Robolectric shadow of PermissionPlatform's native methods.
package gameside;

import com.brabenex.jfcc.permission.PermissionPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PermissionPlatform.class)
public class ShadowPermissionPlatform {
    @Implementation
    protected void jniOnAllGrantedEsentialPermission() {
        GameSide.record("jniOnAllGrantedEsentialPermission");
    }

    @Implementation
    protected void jniOnDeniedEsentialPermission() {
        GameSide.record("jniOnDeniedEsentialPermission");
    }

    @Implementation
    protected void jniOnLocationPermission() {
        GameSide.record("jniOnLocationPermission");
    }
}
