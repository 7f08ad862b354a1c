// Stand-in for ShareSDK's PlatformDb (ShareSDK sign-in and share service, not served by any
// registry): the stored sign-in of a platform. Nothing can sign in here, so it holds no account.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public long getExpiresTime() {
        return 0;
    }

    public String getUserName() {
        return null;
    }

    public String getUserGender() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }
}
