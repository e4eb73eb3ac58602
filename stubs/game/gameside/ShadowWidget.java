// Stand-in for the game's C++ side (Cocos2d-x engine and game), which is not rebuilt here:
// Robolectric shadow of Widget's native methods.
package gameside;

import com.brabenex.jfcc.widget.Widget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Widget.class)
public class ShadowWidget {
    // the game handles the back key itself
    @Implementation
    protected boolean jniOnKeyBackPressed() {
        GameSide.record("jniOnKeyBackPressed");
        return true;
    }

    @Implementation
    protected void jniOnAppFinish() {
        GameSide.record("jniOnAppFinish");
    }

    @Implementation
    protected void jniOnResultProfileImage(byte[] buffer) {
        GameSide.record("jniOnResultProfileImage", (Object) buffer);
    }
}
