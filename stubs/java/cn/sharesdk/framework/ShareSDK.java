// Stand-in for ShareSDK's entry class cn.sharesdk.framework.ShareSDK (the ShareSDK sign-in and share
// service for Weibo, QQ, QZone and WeChat; not served by any registry): hands out the Platform of a
// name, which here has no installed client (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
