// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
// Signs in a new guest account and signs it out; keeps the role the game reports.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static User itsMe;

    private UserInfo userInfo;
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        if (itsMe == null)
            itsMe = new User();
        return itsMe;
    }

    public void login(Activity activity) {
        String id = UUID.randomUUID().toString().replace("-", "");
        userInfo = new UserInfo("guest" + id.substring(0, 8), "guest-" + id.substring(0, 8), "p" + id.substring(8, 16),
                UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis() / 1000));
        if (QuickSDK.getInstance().loginNotifier != null)
            QuickSDK.getInstance().loginNotifier.onSuccess(userInfo);
    }

    public void logout(Activity activity) {
        userInfo = null;
        if (QuickSDK.getInstance().logoutNotifier != null)
            QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        gameRoleInfo = roleInfo;
        createRole = isCreateRole;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }
}
