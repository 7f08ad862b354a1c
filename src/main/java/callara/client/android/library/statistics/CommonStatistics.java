/*
 * Names the int ids of client statistics events, grouped under screen headings, and builds event
 * records from them. A record holds the event id, the creation time in milliseconds, the uid of
 * the account logged in at creation, and a key-values string. The three newCommonStatistics
 * factories fill the first three fields the same way and differ only in keyValues. The int-only
 * factory delegates with an empty string, the String factory stores its argument as given, and the
 * Map factory serializes the map into a JSON object string.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.account.AccountManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Records are mutable objects with public fields, and the factories accept any int as the event id
 * without checking it against the constants below.
 */
public class CommonStatistics extends BaseStatistics {
    //request parama
    public static final String TYPE = "type";
    public static final String NOTICE_ID = "noticeID";
    /**
     * Event ids are not kept in numeric order: 12215 sits among the 1220x values and 10127 comes
     * before 10126. Scan the whole class for a value before adding a new one.
     */
    public static final int HELP_SEARCH = 10200;//帮助搜索
    public static final int HELP_PUBLIC = 10201;//帮助发帖
    public static final int HELP_CLASSIFY = 10202;//帮助类别选择

    public static final int TALLY_CREATE = 10091;//记账
    public static final int TALLY_CATEGORY = 10092;//宠物分类
    public static final int TALLY_CHART = 10093;//图表统计
    public static final int HELP_COLLECT = 12203;//收藏
    public static final int HELP_SHARE = 12204;//分享
    public static final int HELP_REVIEW = 12205;//评论
    public static final int HELP_USEFUL = 12206;//有话说

    public static final int HELP_DELETE_REPLY = 12211;//删除回复


    public static final int NEWS_COLUMN_ADD = 12207;//资讯添加栏目
    public static final int NEWS_COLUMN_DEL = 12208;//资讯删除栏目
    public static final int COLUMN_NEWS_LIST = 12209;//栏目下的资讯列表点击
    public static final int NEWS_COLUMN_CLICK = 12215;//子栏目点击
    public static final int NEWS_BANN_CLICK = 12210;//资讯列表头部点击
    public static final int NEWS_SETTING = 12212;//资讯设置
    public static final int NEWS_SETTING_NOTIFY = 12213;//资讯设置-推送开关
    public static final int NEWS_SETTING_SOCKET = 12214;//资讯设置-重连网络


    /**
     * Ids here range from five to eight digits. The largest, 30462005, is still far below the int
     * limit of 2147483647.
     */
    public static final int ALL_PARTY_MY_PARTY = 30320004; //查看我的趴

    public static final int PARTY_SHARE = 12036;//订阅周报
    public static final int PARTY_NEW = 12037;//宠物趴-本周趴
    public static final int PARTY_HOT = 12038;//宠物趴-上周趴

    public static final int CLICK_HOME_SIGN = 10011;//首页的签到图标点击
    public static final int SIGN_TASK_DONE = 10012;//确认签到

    //大咖说Topmain页面
    public static final int NEWS_LAUNCH = 10127;//启动
    public static final int PET_NOTICE_TYPE = 10126;//宠物通知
    /**
     * Carries the same label as HELP_COLLECT but is a separate id, 10058 against 12203.
     */
    public static final int NEWS_COLLECDED = 10058;//收藏
    public static final int NEWS_SHARD_IMAGE_TEXT = 10059;//分享-图文
    public static final int NEWS_SHARD_HTML = 10062;//分享-HTML
    public static final int NEWS_SHARD_VIDEO = 10063;//分享-视屏

    public static final int USER_SPACE_SHARE_DETAIL = 13101;//我的分享点击
    public static final int USER_SPACE_PET_INFO = 13104;//个人空间查看宠物资料
    public static final int USER_SPACE_NOTE = 13095;//个人空间点击备注
    public static final int USER_SPACE_BLACK = 13096;//个人空间点击拉黑

    public static final int NEWS_PULL_TO_REFRESH = 37000;//资讯列表下拉刷新
    public static final int NEWS_LOAD_MORE = 38000;//资讯列表上拉加载
    public static final int NEWS_CLICK_RECOMMEND = 39005;//资讯详情-推荐资讯点击
    public static final int NEWS_REVIEW_LIKE = 39007;//资讯详情-评论点赞
    public static final int NEWS_REPTY = 39008;//资讯详情-回复
    public static final int NEWS_REVIEW_COUNT = 39009;//资讯详情-更多回复
    public static final int NEWS_REVIEW = 39011;//资讯详情-有话说
    public static final int NEWS_DETAIL = 39000;//资讯详情-资讯点击
    //小纸条界面
    public static final int SETTING_LOGOUT = 13150;//退出登录
    public static final int USE_SPACE_MESSAGE = 13171;//发短信
    public static final int MESSAGE_STTING_SPECIAL_ATTENTION = 13215;//设置特殊关注
    public static final int MESSAGE_STTING_NOTE = 13216;//设置备注
    public static final int MESSAGE_STTING_BLACK = 13217;//设置拉黑
    public static final int MESSAGE_SEND_VOICE = 13210;//音频
    public static final int MESSAGE_ATTENTION = 13227;//关注
    public static final int MESSAGE_REMOVE_ATTENTION = 13228;//取消关注
    public static final int MESSAGE_FORWARD = 13230;//转发
    public static final int MESSAGE_MALL_SERVICE = 3070015;
    //my
    public static final int ME_QRCODE = 13000;//我的二维码
    public static final int ME_ADD_FRINED = 13001;//添加好友
    public static final int MY_SPACE = 13002;//我的空间
    public static final int MY_PET_LIST = 13006;//我的宠物
    public static final int MY_FRIEND_LIST = 13007;//我的好友
    public static final int MY_MESSAGE = 13008;//消息列表
    public static final int MY_PET_GOLD = 13010;//元宝
    public static final int MY_HELP = 13011;//我的帮助
    public static final int MY_FARVORITE = 13012;//我的收藏
    //我的空间
    public static final int MY_SPACE_CHOICE_USER_BACKGROUND = 13014;//选择背景
    public static final int MY_SPACE_EIDT_INFO = 13016;//编辑资料
    public static final int MY_SPACE_WANT_BREED = 13039;//编辑资料-宠物（我想养）
    public static final int MY_SPACE_ADDRESS = 13029;//编辑资料-地址
    public static final int MY_SPACE_SAVE_ADDRESS = 13043;//编辑资料
    /**
     * Carries the same label as USER_SPACE_SHARE_DETAIL, but the two are different ids, 13024 and
     * 13101.
     */
    public static final int MY_SPACE_SHARE_DETAIL = 13024;//我的分享点击

    public static final int MY_PET_CARD_SHARE = 13052;//宠物卡片分享
    public static final int MY_PET_INFO_EDIT = 13053;//编辑宠物资料
    public static final int MY_PET_TEXT_RECORD = 13056;//写日常
    public static final int MY_PET_PHOTO_CAMERA = 13057;//照相
    public static final int MY_PET_VIDEO_RECORD = 13058;//录视频
    public static final int MY_PET_EVENT_RECORD = 13059;//写备忘
    public static final int ADDPET_SUCCESS = 13050;//添加宠物
    public static final int MY_PET_ADD_NOTICE = 13069;//添加宠物-提醒
    //设置
    public static final int VIDEO_SETTING = 13141;
    public static final int VIDEO_SETTING_WIFI = 13142;
    public static final int VIDEO_SETTING_AUTO = 13143;
    public static final int VIDEO_SETTING_FORBID = 13144;
    public static final int USER_QRCODE_SAVE = 13193;//保存用户二维码
    /**
     * The binding ids don't follow declaration order: telephone is 13128, weibo 13129, QQ 13130
     * and wechat 13172.
     */
    public static final int ACCOUNT_BIND_TELEPHONE = 13128;
    public static final int ACCOUNT_BIND_QQ = 13130;
    public static final int ACCOUNT_BIND_WEIBO = 13129;

    public static final int ACCOUNT_BIND_WEICHAT = 13172;
    public static final int SETTING_SHARE_QRCODE = 13165;//分享二维码
    //我的收藏
    public static final int MY_FAVORITE_EDIT = 13115;//编辑
    public static final int MY_HELP_DETAIL = 13113;//帮助详情
    public static final int MY_PET_GOLD_SHOP = 13114;//元宝商城
    //添加好友
    public static final int ADD_FRIEND_SEARCH = 13083;//搜索
    public static final int ADD_FRIEND_QRCODE = 13084;//二维码
    public static final int ADD_FRIEND_NEARBY = 13085;//周边的人
    public static final int INTEREST_FRIEND_ATTENTION = 13087;//猜你喜欢关注
    public static final int FACE_CENTER_SETTING = 13218;
    public static final int FACE_CENTER_DOWNLOAD = 13219;


    //邀请码打开页面
    public static final int INVITE_CODE_WINDOW_CLOSE = 11026;//关闭界面
    public static final int INVITE_CODE_WINDOW_SUCCESS = 11027;//输入邀请码成功

    /**
     * 事件id
     */
    public int eventId;

    /**
     * 事件发生的时间
     */
    public long time;

    /**
     * 用户id
     */
    public long uid;

    /**
     * 事件附带的键值内容(JSON字符串)
     */
    public String keyValues;

    /**
     * 创建客户端统计事件
     *
     * @param eventId 事件id
     * @return 客户端事件
     */
    public static CommonStatistics newCommonStatistics(int eventId) {
        // The "" literal selects the String overload rather than the Map one, so keyValues becomes
        // an empty string, not null.
        return newCommonStatistics(eventId, "");
    }

    /**
     * 创建客户端统计事件
     *
     * @param eventId 事件id
     * @return 客户端事件
     */
    public static CommonStatistics newCommonStatistics(int eventId, Map<String, Object> params) {
        // Builds a fresh record on each call; nothing is cached or shared between calls.
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        // The uid is copied from the logged-in account at creation, so the record keeps that value
        // even if the account changes later.
        commonStatistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        // Milliseconds since the Unix epoch, taken when the record is built.
        commonStatistics.time = System.currentTimeMillis();
        // A null map gives keyValues "", like the int-only factory, while an empty non-null map
        // gives "{}".
        if (params != null) {
            try {
                Set<String> keys = params.keySet();
                JSONObject jsonObject = new JSONObject();
                // Each entry becomes one JSON member, and JSONObject decides the member order. For
                // example, TYPE mapped to 3 and NOTICE_ID mapped to 42 give a string containing
                // "type":3 and "noticeID":42.
                for (String key : keys) {
                    jsonObject.put(key, params.get(key));
                }
                // This assignment runs only after every put succeeds. If any put throws, the
                // exception is swallowed and keyValues stays at its default, null.
                commonStatistics.keyValues = jsonObject.toString();
            } catch (Exception e) {
            } finally {
                // The caller's map is emptied whether or not serialization succeeded, so it must
                // be mutable and can't be reused after this call. An unmodifiable map would make
                // clear() throw here.
                params.clear();
            }
        } else {
            commonStatistics.keyValues = "";
        }
        return commonStatistics;
    }

    /**
     * 创建客户端统计事件
     *
     * @param eventId      事件id
     * @param keyValuesStr 主要的键值内容字符串
     * @return 客户端事件
     */
    public static CommonStatistics newCommonStatistics(int eventId, String keyValuesStr) {
        // Stores keyValuesStr as given, without checking that it is JSON, so a null argument
        // leaves keyValues null.
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        commonStatistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        commonStatistics.time = System.currentTimeMillis();
        commonStatistics.keyValues = keyValuesStr;
        return commonStatistics;
    }

    /******************************************大咖增加事件统计开始    **************************************************/

    public static final int CLICK_START_ACTIVITY_REGISTER = 11051;//启动页-点击注册按钮


    //注册页-点击完成按钮
    public static final int CLICK_REGISTER_ACTIVITY_DONE = 11052;


    //打开启动页
    public static final int OPEN_START_ACTIVITY = 11050;


    //打开输入验证码页面
    public static final int OPEN_VERIFICATION_CODE_ACTIVITY = 11053;


    //点击验证码页-完成按钮
    public static final int CLICK_VERIFICATION_CODE_ACTIVITY_DONE = 11054;


    //打开完善帐号资料页
    public static final int OPEN_SUBMIT_ACCOUNT_INFO_ACTIVITY = 11055;


    //点击完善资料页-完成按钮
    public static final int CLICK_SUBMIT_ACCOUNT_INFO_ACTIVITY_DONE = 11056;


    //打开完善宠物资料页面
    public static final int OPEN_ADD_PET_ACTIVITY = 11057;


    //点击完善宠物资料页面-跳过按钮
    public static final int CLICK_ADD_PET_ACTIVITY_JUMP = 11058;


    //点击完善宠物资料页面-完成按钮
    public static final int CLICK_ADD_PET_ACTIVITY_DONE = 11059;


    //打开添加推荐好友页面
    public static final int OPEN_ADD_RECOMMEND_USER_ACTIVITY = 11060;


    //点击添加推荐好友页面-跳过按钮
    public static final int CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP = 11061;


    //点击添加推荐好友页面-完成按钮
    public static final int CLICK_ADD_RECOMMEND_USER_ACTIVITY_DONE = 11062;


    //第三方登录页面-点击登录按钮
    public static final int CLICK_THIRD_LOGIN = 11063;


    //设置三方帐号未注册
    public static final int THIRD_LOGIN_NO_REGISTER = 11064;


    //主页
    //启动主页
    public static final int OPEN_MAIN_ACTIVITY = 11044;


    //主页-点击显示按钮
    public static final int CLICK_MAIN_ACTIVITY_SHOW = 11046;


    //主页-点击服务按钮
    public static final int CLICK_MAIN_ACTIVITY_SERVICES = 11048;


    //主页-点击我按钮
    public static final int CLICK_MAIN_ACTIVITY_ME = 11049;


    /**
     * This block mixes eight-digit 3032xxxx ids with seven-digit ids and the five-digit 20094, so
     * the number of digits does not mark a group.
     */
    public static final int MOMENTS_BANNER = 30320001;//头部-banner
    /**
     * Differs from DETATE_PARTY_CLICK_STAND (3020086) even though both carry the same label, so
     * choose by constant name rather than by the comment.
     */
    public static final int ALL_PARTY_DETATE_PARTY_CLICK_STAND = 30320082;//选美趴-点击评论赞
    public static final int ALL_PARTY_DETATE_PARTY_DETAIL = 30320083;//选美趴-详情

    /**
     * Five-digit id declared among seven- and eight-digit ones, and close to no other value in
     * this block.
     */
    public static final int ALL_PARTY_VOTE_PARTY_CLICK_STAND = 20094;//拉票趴-点击给他/她评论按钮

    public static final int WEEYLY_PARTY_SHARE_THIRD = 30320070;//订阅分享
    public static final int WEEYLY_PARTY_CLICK_OWNER_USER = 30320071;//订阅详情-点击头像
    public static final int WEEYLY_PARTY_REVIEW_LIKE = 30320076;//订阅详情-评论赞
    public static final int WEEYLY_PARTY_REVIEW = 30320077;//订阅详情-有话说
    public static final int WEEYLY_PARTY_OLD = 30320079;//查看往期
    public static final int WEEYLY_PARTY_CLICK_CONTACT = 30320074;//订阅详情-点击通讯录
    public static final int PARTY_DETAIL = 30320006;//查看宠物趴详情
    public static final int TEXT_PARTY_REVIEW_LIKE = 30320015;//有话说评论
    public static final int TEXT_PARTY_REPLTY_HOT_REVIEW = 30320016;//有话说回复-热评
    public static final int TEXT_PARTY_REPLTY_OTHER_REVIEW = 30320019;//有话说回复-查看其他
    /**
     * The lowest value of the 3032xxxx ids; MOMENTS_BANNER and PARTY_DETAIL, declared earlier,
     * continue the same run.
     */
    public static final int MOMENTS_PARTY = 30320000;//我的动态-宠物趴
    public static final int MOMENTS_ALL_PARTY = 30320002;//我的动态-宠物趴-查看全部
    public static final int SHARE_PARTY_DETAIL = 30320022;//分享宠物趴，用户查看详情
    public static final int ME_MY_THEME = 30462002;//主题选择

    public static final int MY_THEME_ENABLE = 30462003;//主题生效
    public static final int MY_THEME_CHOICE_THEME = 30462004;//挑选主题
    public static final int MY_THEME_GOTO_TASK = 30462005;//确认挑选支付方式
    public static final int ME_MY_ORDERS = 3070000;//我的订单
    public static final int ME_MY_GIFTS = 3070001;//我的物品
    public static final int ME_MY_GIFTS_FANS_TOP = 3070004;//我的物品-粉丝等级
    public static final int ME_MY_GIFTS_CLICK_GOTO_MALL = 3070005;//我的物品-点击请去商城

    public static final int ME_MY_GIFTS_CLICK_GOTO_PAY = 3070006;//我的物品-这东西还可以换钱

    public static final int ME_MY_GIFTS_CLICK_PAY = 3070007;//我的物品-这东西还可以换钱-确认

    public static final int ME_MY_GIFTS_EXCHANGE = 3070008;//我的物品-兑换

    public static final int ME_MY_GIFTS_EXCHANGE_RESULT = 3070015;//我的物品-兑换结果


    public static final int ME_MY_ACCOUNT_README = 3070009;//我的账户-账户元素简介

    public static final int ME_MY_ACCOUNT_GOTO_TASK = 3070010;//我的账户-账户元素简介-去做任务
    public static final int ME_MY_ACCOUNT_GOTO_PAY = 3070011;//我的账户-账户元素简介-去充值
    public static final int ME_MY_ACCOUNT_GOTO_RECORD = 3070012;//我的账户-点击 账户记录
    public static final int GIFT_TOP = 3070002;//心礼榜
    public static final int GIFT_TOP_CHOICE = 3070003;//心礼榜-切换分类
    public static final int ME_MY_GOTO_TALLY = 3070013;//我的-记账
    public static final int ME_MY_GOTO_THEME = 3070014;//我的-主题

    /**
     * Separate from ALL_PARTY_DETATE_PARTY_CLICK_STAND (30320082) above; the two labels match but
     * the ids do not.
     */
    public static final int DETATE_PARTY_CLICK_STAND = 3020086;//选美趴-点击评论赞
    public static final int DETATE_PARTY_DETAIL_SHARE_THIRD = 3020084;//选美趴-点击分享到朋友圈
    public static final int DETATE_PARTY_CLICK_REVIEW = 3020089;//选美趴-详情页点击有话说
    public static final int DETATE_PARTY_CLICK_MORE_REVIEW = 3020090;//选美趴-详情页点击有话说-查看更多


    /**
     * The vote-party ids from 3020096 to 3020103 are declared out of numeric order, with the share
     * id last.
     */
    public static final int VOTE_PARTY_CLICK_STAND = 3020098;//拉票趴-点击赞
    public static final int VOTE_PARTY_CLICK_REVIEW = 3020101;//拉票趴-点击有话说
    public static final int VOTE_PARTY_CLICK_MORE_REVIEW = 3020102;//拉票趴-查看完整评论
    public static final int VOTE_PARTY_CLICK_REPLY = 3020103;//拉票趴-点击别人回复
    public static final int VOTE_PARTY_DETAIL_SHARE_THIRD = 3020096;//拉票趴-点击分享给朋友


    /**
     * Shares the 30210xx run with the HOT_POST_, MY_MOMENTS_, MOMENTS_DETAIL_ and RECOMMEND_ ids
     * below, which are also declared out of numeric order.
     */
    public static final int ALL_MOMENTS_JOIN = 3021018;//全员动态发帖
    public static final int ALL_MOMENTS_MOMENTS_DETAIL = 3021019;//全员动态详情

    public static final int HOT_POST_CLICK_MOMENTS = 3021021;//热帖二次停留后

    public static final int HOT_POST_CLICK_DETAIL = 3021022;//热帖详情

    /**
     * The unlabelled ids from here down are known only by their constant names.
     */
    public static final int MY_MOMENTS_EXPAND = 3021001;

    public static final int MY_MOMENTS_DETAIL = 3021002;

    public static final int MY_MOMENTS_ORDER = 3021003;

    public static final int MOMENTS_DETAIL_PUBLISH = 3021005;

    public static final int MOMENTS_DETAIL_CLICK_TOP_POST = 3021006;

    public static final int MOMENTS_DETAIL_CLICK_POST = 3021007;

    /**
     * Fits the 30210xx run between MOMENTS_DETAIL_CLICK_POST and MOMENTS_DETAIL_REVIEW.
     */
    public static final int MOMENTS_DETAIL_PUBLISH_IMG_COUNT = 3021008; //帖子详情页上传图片张数

    public static final int MOMENTS_DETAIL_REVIEW = 3021009;

    public static final int MOMENTS_DETAIL_REPLY = 3021010;

    public static final int MOMENTS_DETAIL_MORE_REPLY = 3021011;

    public static final int MOMENTS_POST_DETAIL_CLICK_MOMENTS = 3021014;

    /**
     * The three RECOMMEND_ ids, 3021015 to 3021017, are consecutive and sit just below
     * ALL_MOMENTS_JOIN at 3021018.
     */
    public static final int RECOMMEND_MOMENTS_DETAIL = 3021015;//WEB端推荐帖详情

    public static final int RECOMMEND_MOMENTS_JOIN = 3021016;//WEB端推荐帖加入

    /**
     * The last id in the class. A value added after it still needs checking against every value
     * above, since the class keeps no ordering.
     */
    public static final int RECOMMEND_MOMENTS_MORE = 3021017;//WEB端推荐帖查看更多

/******************************************大咖增加事件统计结束    **************************************************/
}
