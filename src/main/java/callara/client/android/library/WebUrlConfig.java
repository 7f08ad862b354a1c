package callara.client.android.library;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The addresses of the app's web pages: its own pages and protocols in the in-app web view, and
 * the links a share hands to Weibo, QQ, QZone and WeChat (their "from" parameter says which).
 * Every address is built on BaseApplication's hosts, so it follows the one host setting.
 */
public class WebUrlConfig {

    public static final int SHARE_FROM_WEIBO = 1;
    public static final int SHARE_FROM_QQ = 2;
    public static final int SHARE_FROM_QZONE = 3;
    public static final int SHARE_FROM_WECHAT = 4;
    public static final int SHARE_FROM_WECHAT_MONENTS = 5;

    public static String ABOUT_WEB, USER_PROTOCOL_URL, ADOPT_USER_PROTOCOL_URL, GAME_DET_PROTOCOL_URL, GIFT_PROTOCOL_URL,
            AUTHENTICATION_URL, AUTHCONDITION_URL, TIPS_URL;
    /** Coin shop pages are on the shop host, whose links the web view signs. */
    public static String COIN_SHOP_HELPER, SIGN_TASK_URL;

    static {
        initHosts();
    }

    /** Builds the pages on BaseApplication's hosts; BaseApplication builds them again when it sets its hosts. */
    static void initHosts() {
        ABOUT_WEB = BaseApplication.HOST_WEB + "/about.html";
        USER_PROTOCOL_URL = BaseApplication.HOST_WEB + "/protocol/user.html";
        ADOPT_USER_PROTOCOL_URL = BaseApplication.HOST_WEB + "/protocol/adopt.html";
        GAME_DET_PROTOCOL_URL = BaseApplication.HOST_WEB + "/protocol/game.html";
        GIFT_PROTOCOL_URL = BaseApplication.HOST_WEB + "/protocol/gift.html";
        AUTHENTICATION_URL = BaseApplication.HOST_WEB + "/auth/explain.html";
        AUTHCONDITION_URL = BaseApplication.HOST_WEB + "/auth/condition.html";
        TIPS_URL = BaseApplication.HOST_WEB + "/tips.html";
        COIN_SHOP_HELPER = BaseApplication.HOST_SHOP + "/coin/help.html";
        SIGN_TASK_URL = BaseApplication.HOST_SHOP + "/coin/task/sign.html";
    }

    private static final int CLIENT_VERSION = 310;
    private static final int CLIENT_PLAT = 1;

    /**
     * Adds the client's version and platform to a page of the app's own hosts (once); other
     * links stay as they are.
     */
    public static String addCommonParams(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith(BaseApplication.HOST_WEB)
                || url.startsWith(BaseApplication.HOST_SHOP) || url.startsWith(BaseApplication.HOST_NEWS))) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("plat") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("version", String.valueOf(CLIENT_VERSION))
                .appendQueryParameter("plat", String.valueOf(CLIENT_PLAT)).build().toString();
    }

    /** The page url, with the share source added. */
    public static String getShareFromUrl(String url, int from) {
        if (TextUtils.isEmpty(url)) {
            return getSiteIndexUrl(from);
        }
        return url + (url.contains("?") ? "&" : "?") + "from=" + from;
    }

    public static String getNewsWebUrl(String htmlUrl, int from) {
        return getShareFromUrl(htmlUrl, from);
    }

    public static String getSiteIndexUrl(int from) {
        return page("/index.html", "from", from);
    }

    public static String getShareWebUrl(long shareId, long uid, int from) {
        return page("/share.html", "id", shareId, "uid", uid, "from", from);
    }

    public static String getMomentsPostWebUrl(long postId, long uid, int from) {
        return page("/moments/post.html", "id", postId, "uid", uid, "from", from);
    }

    public static String getShareQrcodeUrl(long uid, String code, int from) {
        return page("/qrcode.html", "uid", uid, "code", code, "from", from);
    }

    public static String getAdoptWebUrl(long uid, long adoptId, int from) {
        return page("/adopt.html", "id", adoptId, "uid", uid, "from", from);
    }

    public static String getMateWebUrl(long uid, long mateId, int from) {
        return page("/mate.html", "id", mateId, "uid", uid, "from", from);
    }

    public static String getExpertHelpWebUrl(long helpId, long uid, int from) {
        return page("/help.html", "id", helpId, "uid", uid, "from", from);
    }

    public static String getCityShopWebUrl(long shopId, int from) {
        return page("/cityshop.html", "id", shopId, "from", from);
    }

    public static String getGameShareUrl(long gameId, int from) {
        return page("/game.html", "id", gameId, "from", from);
    }

    public static String getPartyWebUrl_3_0(long partyId, int from) {
        return page("/party.html", "id", partyId, "from", from);
    }

    public static String getPetCardWebUrl(long uid, String code, long petId, int from) {
        return page("/petcard.html", "uid", uid, "code", code, "petId", petId, "from", from);
    }

    public static String getHealthRankWebUrl(long uid, long date, String code, long petId, int from) {
        return page("/healthrank.html", "uid", uid, "date", date, "code", code, "petId", petId, "from", from);
    }

    public static String getLikeUrl(String icon, String name, String likeNum) {
        return page("/like.html", "icon", icon, "name", name, "likeNum", likeNum);
    }

    public static String getLevelUrl(String avatar, String nickName, int activeDay, long todayActive, boolean auth) {
        return page("/level.html", "avatar", avatar, "nickName", nickName, "activeDay", activeDay,
                "todayActive", todayActive, "auth", auth ? 1 : 0);
    }

    public static String getPetNoticeUrl(int raceId, int noticeType) {
        return page("/notice.html", "raceId", raceId, "type", noticeType);
    }

    public static String getStapleFoodWebUrl() {
        return page("/bowl/staplefood.html");
    }

    public static String getCoinShopTaskDetailUrl(long taskId, int finishCount, int limit, int coinCount) {
        return url(BaseApplication.HOST_SHOP + "/coin/task/detail.html", "id", taskId, "finishCount", finishCount,
                "limit", limit, "coinCount", coinCount);
    }

    /** A page of the web host with the given name/value pairs as its query (values encoded). */
    private static String page(String path, Object... params) {
        return url(BaseApplication.HOST_WEB + path, params);
    }

    private static String url(String address, Object... params) {
        Uri.Builder builder = Uri.parse(address).buildUpon();
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.appendQueryParameter(String.valueOf(params[i]), params[i + 1] == null ? "" : String.valueOf(params[i + 1]));
        }
        return builder.build().toString();
    }
}
