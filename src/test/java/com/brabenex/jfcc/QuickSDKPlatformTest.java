/*
 * Tests QuickSDKPlatform against the com.quicksdk classes. Each platform call is checked by the
 * SDK state it leaves (user, role, last order) and by the callbacks recorded in GameSide.CALLS.
 * DoLogin comes first in the role and purchase tests, since a role update made before login
 * produces no game call.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.brabenex.jfcc.quicksdk.QuickSDKPlatform;
import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gameside.GameSide;

@RunWith(RobolectricTestRunner.class)
public class QuickSDKPlatformTest {

    @Test
    public void loginReportsTheAccountAndLogoutReachesTheGame() throws Exception {
        GameRun.launch();
        QuickSDKPlatform.getInstance().DoLogin();
        UserInfo user = User.getInstance().getUserInfo();
        // The callback carries an empty first value, then the SDK's UID and platform UID joined
        // into one string, then the token.
        assertArrayEquals(new Object[]{"", user.getUID() + user.getPlatformUid(), user.getToken()},
                GameSide.last("jniOnLoginCallbackPlatform"));

        QuickSDKPlatform.getInstance().Logout();
        assertNotNull(GameSide.last("jniOnLogoutCallbackPlatform"));
    }

    @Test
    public void roleIsReportedThenTheRealNameCheckCompletes() throws Exception {
        GameRun.launch();
        QuickSDKPlatform platform = QuickSDKPlatform.getInstance();
        platform.UpdateRoleInfo("{}", "1");
        // The assertion message states the rule: without a login, the role update reaches nothing.
        assertTrue("no role before login", GameSide.CALLS.isEmpty());

        platform.DoLogin();
        UserInfo user = User.getInstance().getUserInfo();
        // The tests show the second argument's effect: "1" marks the role as created and completes
        // the real-name check, "0" clears the mark, and other text such as "create" gives no game
        // call.
        platform.UpdateRoleInfo("{}", "1");
        // The role ID is built the same way as the login account: UID followed by platform UID.
        assertEquals(user.getUID() + user.getPlatformUid(), User.getInstance().getGameRoleInfo().getGameRoleID());
        assertTrue(User.getInstance().isCreateRole());
        assertNotNull(GameSide.last("jniOnIdentifyCertificationCompletedPlatform"));

        platform.UpdateRoleInfo("{}", "0");
        assertFalse(User.getInstance().isCreateRole());

        GameSide.CALLS.clear();
        platform.UpdateRoleInfo("{}", "create");
        assertTrue(GameSide.CALLS.isEmpty());
    }

    @Test
    public void purchaseIsUnpaidUnlessTheStoreSaysPaid() throws Exception {
        GameRun.launch();
        QuickSDKPlatform platform = QuickSDKPlatform.getInstance();
        platform.DoLogin();

        platform.PurchaseProduct("gem_100", "100 gems", "order-1", "0.99", "0");
        // While the store does not report payment, the callback is false with the order ID and two
        // nulls; a count of "0" is still recorded as one item.
        assertArrayEquals(new Object[]{false, "order-1", null, null}, GameSide.last("jniOnQuickSDKPurchaseCallbackPlatform"));
        assertEquals(1, Payment.getInstance().getLastOrder().getCount());

        Payment.getInstance().setPaid(true);
        platform.PurchaseProduct("gem_100", "100 gems", "order-2", "0.99", "2");
        assertArrayEquals(new Object[]{true, "order-2", "gem_100", "gem_100"}, GameSide.last("jniOnQuickSDKPurchaseCallbackPlatform"));
        // The amount is price times count, 0.99 x 2 = 1.98, compared within 1e-9 because of
        // floating point.
        assertEquals("two at 0.99", 1.98, Payment.getInstance().getLastOrder().getAmount(), 1e-9);

        GameSide.CALLS.clear();
        // A price that is not a number gives no callback.
        platform.PurchaseProduct("gem_100", "100 gems", "order-3", "free", "1");
        assertTrue(GameSide.CALLS.isEmpty());
    }

    @Test
    public void exitDialogConfirmExitsTheSdkAndFinishes() throws Exception {
        Tuna tuna = GameRun.launch().get();
        QuickSDKPlatform.getInstance().showFinishDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tuna.getString(R.string.app_finish_msg_Chinese), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(GameSide.last("jniOnExitCallbackPlatform"));
        assertTrue(tuna.isFinishing());
    }
}
