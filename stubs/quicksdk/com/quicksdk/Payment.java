// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
// No store is behind it: every order answers unpaid, unless a test's own call has set paid.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static Payment itsMe;

    private boolean paid = false;
    private OrderInfo lastOrder;

    public static Payment getInstance() {
        if (itsMe == null)
            itsMe = new Payment();
        return itsMe;
    }

    // for tests only
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public OrderInfo getLastOrder() {
        return lastOrder;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
        lastOrder = order;
        if (QuickSDK.getInstance().payNotifier == null)
            return;
        if (paid)
            QuickSDK.getInstance().payNotifier.onSuccess(order.getGoodsID(), order.getExtrasParams(), order.getCpOrderID());
        else
            QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", "");
    }
}
