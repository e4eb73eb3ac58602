// Stand-in for the QuickSDK sign-in and billing aggregator, which no package registry serves.
// The signed-in account that User.login reports.
package com.quicksdk.entity;

public class UserInfo {
    private final String uid;
    private final String userName;
    private final String platformUid;
    private final String token;
    private final String stopCreateTime;

    public UserInfo(String uid, String userName, String platformUid, String token, String stopCreateTime) {
        this.uid = uid;
        this.userName = userName;
        this.platformUid = platformUid;
        this.token = token;
        this.stopCreateTime = stopCreateTime;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPlatformUid() {
        return platformUid;
    }

    public String getToken() {
        return token;
    }

    public String getStopCreateTime() {
        return stopCreateTime;
    }
}
