// Stand-in for ShareSDK's Platform (ShareSDK sign-in and share service for Weibo, QQ, QZone and
// WeChat; not served by any registry). No platform client is installed here and none can be
// reached: isClientValid/isAuthValid answer false, and authorize, showUser and share answer the
// listener's onError with "client not available" (a QZone share with QQClientNotExistException, as
// ShareSDK does without a QQ client). It never reports a success or an account.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void authorize() {
        notAvailable(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        notAvailable(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        notAvailable(ACTION_SHARE);
    }

    /** Forgets the stored sign-in; none is ever stored here. */
    public void removeAccount(boolean removeCookie) {
    }

    private void notAvailable(int action) {
        if (mListener != null) {
            mListener.onError(this, action, action == ACTION_SHARE && "QZone".equals(mName)
                    ? new QQClientNotExistException() : new IllegalStateException(mName + " client is not available"));
        }
    }

    /** What a share carries, by ShareSDK's key names. */
    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setImagePath(String imagePath) {
            mParams.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }
    }
}
