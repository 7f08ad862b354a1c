/*
 * Turns the error code in a server COMMON_RESULT into an HttpException. The one instance fills a
 * static map in its constructor, linking each known code to a prepared exception whose message
 * comes from a string resource. filter looks up the code and, when there is no entry, falls back
 * to a new exception that carries the server's own message. For code 100 it also posts a
 * TokenExpireEvent, but only when the failing request belonged to the account now logged in. The
 * map is filled only when getInstance first runs.
 */
package callara.client.android.library.exception;

import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.utils.PetStringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yourpet.client.android.corelibrary.EventBusUtil;

public class HttpExceptionFilter {

    /**
     * Static but filled by the instance constructor. Because it is a ConcurrentHashMap, any thread
     * can read it, and a mapped code returns the same HttpException object to every caller.
     */
    private static final Map<Integer, HttpException> mExceptionMaps = new ConcurrentHashMap<Integer, HttpException>();

    /**
     * Codes that are declared but never put in the map (ACCOUNT_RELOGIN, PARAMS_EXCEPTION,
     * PET_DELETED, USER_AUTH_IS_PENDING) go through filter's fallback and keep the server's own
     * message.
     */
    public static final int ACCOUNT_REGISTERED = 4100;
    public static final int ACCOUNT_NO_REGISTER = 4101;
    public static final int ACCOUNT_PASSWORD_ERROR = 4102;
    public static final int ACCOUNT_UNENABLE = 4103;
    public static final int MOBILE_REGISTERED = 4104;
    public static final int MOBILE_NO_REGISTER = 4105;
    public static final int SMS_VERIFY_ERROR = 4106;
    public static final int ACCOUNT_BINDED = 4107;
    public static final int ACCOUNT_NO_BIND = 4108;
    public static final int ACCOUNT_MUST_NOT_UNBIND = 4109;
    public static final int ACCOUNT_BINDED_LIKE = 4110;
    public static final int USER_INVITE_CODE_NOT_EXISTS = 4111;
    public static final int USER_HAS_USED_INVITE_CODE = 4112;
    public static final int SMS_CODE_USE_TOO_MANY = 4113;
    public static final int MOBILE_PHONE_IS_ERROR = 4114;
    public static final int ACCOUNT_RELOGIN = 4117;

    /**
     * BLACK_CANNOT_REVIEW sits with the blacklist code here although its value is in the 61xx
     * range.
     */
    public static final int ATTENTION_USER_IS_MAX = 5101;
    public static final int BLACK_CANNOT_ATTENTION = 5102;
    public static final int BLACK_CANNOT_REVIEW = 6105;

    public static final int USER_HAS_NOT_PET = 6101;
    public static final int NO_DELETE_SHARE_PERMISSION = 6102;
    public static final int NOT_FIND_SHARE = 6103;
    public static final int NO_DELETE_COMMENT_PERMISSION = 6104;

    public static final int HELP_NOT_EXISTS = 6400;
    public static final int HELP_REVIEW_NOT_EXISTS = 6401;
    public static final int HELP_HAS_NO_RIGHT_DELETE = 6402;
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW = 6403;
    public static final int HELP_DELETE_FAILED = 6404;
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY = 6405;
    public static final int HELP_REVIEW_REPLY_NOT_EXISTS = 6406;
    public static final int HELP_REVIEW_DELETE_FAILED = 6407;
    public static final int HELP_REPLY_DELETE_FAILED = 6408;
    public static final int HELP_ALREADY_REVIEW_BY_OTHER_EXPERT = 6409;

    /**
     * Both NO_PERMISSION and SERVER_EXCEPTION are mapped with an empty message, so filter returns
     * "" for them instead of the server's text; NO_PERMISSION can also post the token-expire
     * event.
     */
    public static final int NO_PERMISSION = 100;
    public static final int PARAMS_EXCEPTION = 300;
    public static final int SERVER_EXCEPTION = 500;

    /**
     * These are mapped to messages, but filter posts no event for them; only code 100 does that.
     */
    public static final int SSO_TOKEN_INVALID = 1001;
    public static final int SSO_TOKEN_OVERDUE = 1002;
    public static final int SSO_USER_INVALID = 1003;

    /**
     * The pet codes 6200 to 6204 are mapped; 6205 is not.
     */
    public static final int PET_NOT_EXIST = 6200;
    public static final int PET_INFO_UPDATE_ERROR = 6201;
    public static final int NO_UPDATE_PET_INFO_PERMISSION = 6202;
    public static final int PET_FOOD_NO_EXIST = 6203;
    public static final int PET_EXCEED_LIMITS = 6204;
    public static final int PET_DELETED = 6205;

    /**
     * NO_GET_PET_INFO_PERMISSION (6302) is mapped with an empty message, and 6303 is not mapped.
     */
    public static final int USER_NOT_EXIST = 6300;
    public static final int USER_INFO_UPDATE_ERROR = 6301;
    public static final int NO_GET_PET_INFO_PERMISSION = 6302;
    public static final int USER_AUTH_IS_PENDING = 6303;

    /**
     * Both exchange-limit codes, 6505 and 6506, resolve to the same message resource.
     */
    public static final int STORE_GOODS_NOT_EXISTS = 6500;
    public static final int STORE_GOODS_COUNT_NOT_ENOUGH = 6501;
    public static final int STORE_USER_COIN_COUNT_NOT_ENOUGH = 6502;
    public static final int STORE_SERVER_IS_BUSY = 6503;
    public static final int STORE_EXCHANGE_FAILED = 6504;
    public static final int STORE_EXCHANGE_COUNT_EXCEED_LIMIT = 6505;
    public static final int STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT = 6506;

    public static final int NO_PET_WEIGHT_STANDARD = 6600;
    public static final int NO_PET_AGE_CONVERT_DATA = 6601;

    /**
     * Holder idiom: the JVM initializes the nested class on the first getInstance call, so the
     * constructor runs once, lazily, under the class-initialization lock.
     */
    private static class SingletonHolder {

        public static final HttpExceptionFilter INSTANCE = new HttpExceptionFilter();
    }

    public static HttpExceptionFilter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Resolves every message once, here, and stores it in its exception, so later changes to the
     * string resources do not reach the map. Several codes share a resource: 6103, 6400 and 6406
     * all use pet_text_2407, while 6404, 6407 and 6408 use pet_text_1256. Codes 100, 500, 6202,
     * 6302 and 6409 get an empty message.
     */
    private HttpExceptionFilter() {
        /** 100无权访问*/
        mExceptionMaps.put(NO_PERMISSION, new HttpException(NO_PERMISSION, ""));
        /** 500服务端错误*/
        mExceptionMaps.put(SERVER_EXCEPTION, new HttpException(SERVER_EXCEPTION, ""));

        /** 4100账号已被注册*/
        mExceptionMaps.put(ACCOUNT_REGISTERED, new HttpException(ACCOUNT_REGISTERED, PetStringUtil.getString(R.string.pet_text_2390)));
        /** 4101无此帐号注册*/
        mExceptionMaps.put(ACCOUNT_NO_REGISTER, new HttpException(ACCOUNT_NO_REGISTER, PetStringUtil.getString(R.string.pet_text_2391)));
        /** 4102密码错误*/
        mExceptionMaps.put(ACCOUNT_PASSWORD_ERROR, new HttpException(ACCOUNT_PASSWORD_ERROR, PetStringUtil.getString(R.string.pet_text_2392)));
        /** 4103帐号未激活*/
        mExceptionMaps.put(ACCOUNT_UNENABLE, new HttpException(ACCOUNT_UNENABLE, PetStringUtil.getString(R.string.pet_text_2393)));
        /** 4104批量导入帐号时,手机号已注册*/
        mExceptionMaps.put(MOBILE_REGISTERED, new HttpException(MOBILE_REGISTERED, PetStringUtil.getString(R.string.pet_text_2394)));
        /** 4105手机号码无效*/
        mExceptionMaps.put(MOBILE_NO_REGISTER, new HttpException(MOBILE_NO_REGISTER, PetStringUtil.getString(R.string.pet_text_2395)));
        /** 4106验证码校验失败*/
        mExceptionMaps.put(SMS_VERIFY_ERROR, new HttpException(SMS_VERIFY_ERROR, PetStringUtil.getString(R.string.pet_text_2396)));
        /** 4107帐号已绑定过第三方帐号*/
        mExceptionMaps.put(ACCOUNT_BINDED, new HttpException(ACCOUNT_BINDED, PetStringUtil.getString(R.string.pet_text_2397)));
        /** 4108帐号未绑定*/
        mExceptionMaps.put(ACCOUNT_NO_BIND, new HttpException(ACCOUNT_NO_BIND, PetStringUtil.getString(R.string.pet_text_2398)));
        /** 4109帐号至少要绑定一种第三方登录*/
        mExceptionMaps.put(ACCOUNT_MUST_NOT_UNBIND, new HttpException(ACCOUNT_MUST_NOT_UNBIND, PetStringUtil.getString(R.string.pet_text_2399)));
        /** 4110帐号已被其它用户绑定*/
        mExceptionMaps.put(ACCOUNT_BINDED_LIKE, new HttpException(ACCOUNT_BINDED_LIKE, PetStringUtil.getString(R.string.pet_text_2400)));

        /** 4111邀请码不存在*/
        mExceptionMaps.put(USER_INVITE_CODE_NOT_EXISTS, new HttpException(USER_INVITE_CODE_NOT_EXISTS, PetStringUtil.getString(R.string.pet_text_2401)));
        /** 4112该用户已使用过其它邀请码进行注册*/
        mExceptionMaps.put(USER_HAS_USED_INVITE_CODE, new HttpException(USER_HAS_USED_INVITE_CODE, PetStringUtil.getString(R.string.pet_text_2402)));

        /** 4113单个手机当天请求验证码次数过多*/
        mExceptionMaps.put(SMS_CODE_USE_TOO_MANY, new HttpException(SMS_CODE_USE_TOO_MANY, PetStringUtil.getString(R.string.pet_text_2403)));
        /** 4114手机号为空或非法*/
        mExceptionMaps.put(MOBILE_PHONE_IS_ERROR, new HttpException(MOBILE_PHONE_IS_ERROR, PetStringUtil.getString(R.string.pet_text_526)));

        /** 你关注的人太多啦,不能接着关注了！*/
        mExceptionMaps.put(ATTENTION_USER_IS_MAX, new HttpException(ATTENTION_USER_IS_MAX, PetStringUtil.getString(R.string.pet_text_2404)));

        /** 用户没有宠物*/
        mExceptionMaps.put(USER_HAS_NOT_PET, new HttpException(USER_HAS_NOT_PET, PetStringUtil.getString(R.string.pet_text_2405)));
        /** 无删除分享的权限*/
        mExceptionMaps.put(NO_DELETE_SHARE_PERMISSION, new HttpException(NO_DELETE_SHARE_PERMISSION, PetStringUtil.getString(R.string.pet_text_2406)));
        /** 找不到此分享*/
        mExceptionMaps.put(NOT_FIND_SHARE, new HttpException(NOT_FIND_SHARE, PetStringUtil.getString(R.string.pet_text_2407)));
        /** 无删除评论的权限*/
        mExceptionMaps.put(NO_DELETE_COMMENT_PERMISSION, new HttpException(NO_DELETE_COMMENT_PERMISSION, PetStringUtil.getString(R.string.pet_text_2408)));

        /** 宠物不存在*/
        mExceptionMaps.put(PET_NOT_EXIST, new HttpException(PET_NOT_EXIST, PetStringUtil.getString(R.string.pet_text_2409)));
        /** 宠物信息更新失败*/
        mExceptionMaps.put(PET_INFO_UPDATE_ERROR, new HttpException(PET_INFO_UPDATE_ERROR, PetStringUtil.getString(R.string.pet_text_2410)));
        /** 无修改宠物信息的权限*/
        mExceptionMaps.put(NO_UPDATE_PET_INFO_PERMISSION, new HttpException(NO_UPDATE_PET_INFO_PERMISSION, ""));

        /** 该宠物的食物记录不存在*/
        mExceptionMaps.put(PET_FOOD_NO_EXIST, new HttpException(PET_FOOD_NO_EXIST, PetStringUtil.getString(R.string.pet_text_2411)));
        /** 宠物已超限*/
        mExceptionMaps.put(PET_EXCEED_LIMITS, new HttpException(PET_EXCEED_LIMITS, PetStringUtil.getString(R.string.pet_text_2412)));

        /** 该用户不存在*/
        mExceptionMaps.put(USER_NOT_EXIST, new HttpException(USER_NOT_EXIST, PetStringUtil.getString(R.string.pet_text_2413)));
        /** 用户信息更新失败*/
        mExceptionMaps.put(USER_INFO_UPDATE_ERROR, new HttpException(USER_INFO_UPDATE_ERROR, PetStringUtil.getString(R.string.pet_text_2410)));
        /** 无获取用户宠物信息的权限*/
        mExceptionMaps.put(NO_GET_PET_INFO_PERMISSION, new HttpException(NO_GET_PET_INFO_PERMISSION, ""));

        /** 求助不存在*/
        mExceptionMaps.put(HELP_NOT_EXISTS, new HttpException(HELP_NOT_EXISTS, PetStringUtil.getString(R.string.pet_text_2407)));
        /** （求助）点评不存在*/
        mExceptionMaps.put(HELP_REVIEW_NOT_EXISTS, new HttpException(HELP_REVIEW_NOT_EXISTS, PetStringUtil.getString(R.string.pet_text_2414)));
        /** 无权删除求助*/
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE, new HttpException(HELP_HAS_NO_RIGHT_DELETE, PetStringUtil.getString(R.string.pet_text_2415)));
        /** 无权删除点评*/
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW, new HttpException(HELP_HAS_NO_RIGHT_DELETE_REVIEW, PetStringUtil.getString(R.string.pet_text_2416)));
        /** 求助删除失败*/
        mExceptionMaps.put(HELP_DELETE_FAILED, new HttpException(HELP_DELETE_FAILED, PetStringUtil.getString(R.string.pet_text_1256)));
        /** 无权删除点评回复*/
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY, new HttpException(HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY, PetStringUtil.getString(R.string.pet_text_2416)));
        /** 点评回复不存在*/
        mExceptionMaps.put(HELP_REVIEW_REPLY_NOT_EXISTS, new HttpException(HELP_REVIEW_REPLY_NOT_EXISTS, PetStringUtil.getString(R.string.pet_text_2407)));
        /** 点评删除失败*/
        mExceptionMaps.put(HELP_REVIEW_DELETE_FAILED, new HttpException(HELP_REVIEW_DELETE_FAILED, PetStringUtil.getString(R.string.pet_text_1256)));
        /** 点评回复删除失败*/
        mExceptionMaps.put(HELP_REPLY_DELETE_FAILED, new HttpException(HELP_REPLY_DELETE_FAILED, PetStringUtil.getString(R.string.pet_text_1256)));
        /** 已经被其他专家点评过*/
        mExceptionMaps.put(HELP_ALREADY_REVIEW_BY_OTHER_EXPERT, new HttpException(HELP_ALREADY_REVIEW_BY_OTHER_EXPERT, ""));

        /** 商品已下架*/
        mExceptionMaps.put(STORE_GOODS_NOT_EXISTS, new HttpException(STORE_GOODS_NOT_EXISTS, PetStringUtil.getString(R.string.pet_text_2417)));
        /** 商品剩余份数不足*/
        mExceptionMaps.put(STORE_GOODS_COUNT_NOT_ENOUGH, new HttpException(STORE_GOODS_COUNT_NOT_ENOUGH, PetStringUtil.getString(R.string.pet_text_2418)));
        /** 账户里的萌币不足*/
        mExceptionMaps.put(STORE_USER_COIN_COUNT_NOT_ENOUGH, new HttpException(STORE_USER_COIN_COUNT_NOT_ENOUGH, PetStringUtil.getString(R.string.pet_text_2419)));
        /** 兑换请求次数过多等待服务端返回结果,请稍后重试*/
        mExceptionMaps.put(STORE_SERVER_IS_BUSY, new HttpException(STORE_SERVER_IS_BUSY, PetStringUtil.getString(R.string.pet_text_2420)));
        /** 商品兑换失败*/
        mExceptionMaps.put(STORE_EXCHANGE_FAILED, new HttpException(STORE_EXCHANGE_FAILED, PetStringUtil.getString(R.string.pet_text_2421)));
        /** 当前商品当前用户已经兑换过了*/
        mExceptionMaps.put(STORE_EXCHANGE_COUNT_EXCEED_LIMIT, new HttpException(STORE_EXCHANGE_COUNT_EXCEED_LIMIT, PetStringUtil.getString(R.string.pet_text_2422)));
        /** 商品兑换数量已超过一段时间内限定的兑换数量*/
        mExceptionMaps.put(STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT, new HttpException(STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT, PetStringUtil.getString(R.string.pet_text_2422)));

        /** 未找到有关【宠物品种】和【宠物年龄】的宠物体重标准*/
        mExceptionMaps.put(NO_PET_WEIGHT_STANDARD, new HttpException(NO_PET_WEIGHT_STANDARD, PetStringUtil.getString(R.string.pet_text_2423)));
        /** 缺少对应宠物品种的年龄转换数据*/
        mExceptionMaps.put(NO_PET_AGE_CONVERT_DATA, new HttpException(NO_PET_AGE_CONVERT_DATA, PetStringUtil.getString(R.string.pet_text_2424)));

        //黑名单关注
        //已给对方加入黑名单,无法关注
        mExceptionMaps.put(BLACK_CANNOT_ATTENTION, new HttpException(BLACK_CANNOT_ATTENTION, PetStringUtil.getString(R.string.pet_text_2425)));
        //被对方加入黑名单,无法点评
        mExceptionMaps.put(BLACK_CANNOT_REVIEW, new HttpException(BLACK_CANNOT_REVIEW, PetStringUtil.getString(R.string.pet_text_2426)));

        /** token合法性校验未通过*/
        mExceptionMaps.put(SSO_TOKEN_INVALID, new HttpException(SSO_TOKEN_INVALID, PetStringUtil.getString(R.string.pet_text_2427)));
        /** token超过保存时效*/
        mExceptionMaps.put(SSO_TOKEN_OVERDUE, new HttpException(SSO_TOKEN_OVERDUE, PetStringUtil.getString(R.string.pet_text_2428)));
        /** 查找用户对象失败*/
        mExceptionMaps.put(SSO_USER_INVALID, new HttpException(SSO_USER_INVALID, PetStringUtil.getString(R.string.pet_text_1083)));

    }

    /**
     * Needs a non-null account and result. Example: errCode 4102 returns the mapped exception with
     * the pet_text_2392 message, while an unmapped code such as 9999 returns new
     * HttpException(9999, errMsg). Code 100 returns the mapped exception with an empty message and
     * may also post the event.
     */
    public HttpException filter(Account account, FYPB.COMMON_RESULT result) {
        int statusCode = result.getErrCode();
        // The server's text is used only in the fallback for codes that have no map entry.
        String msg = result.getErrMsg();

        HttpException he = mExceptionMaps.get(statusCode);

        // Compares uids, so an error from a request made for an account that is no longer logged
        // in posts no event for the current login.
        if (statusCode == NO_PERMISSION) {
            Account currentAccount = AccountManager.getInstance().getLoginAccount();
            if (currentAccount.getUid() == account.getUid()) {
                // Sent on the shared common bus; the exception is still returned whether or not
                // the event is posted.
                EventBusUtil.getInstance().getCommonEventBus().post(new TokenExpireEvent(account));
            }
        }

        if (he == null) {
            // Created on every call and never added to the map, so repeated unknown codes each get
            // a fresh object.
            he = new HttpException(statusCode, msg);
        }
        return he;
    }

    /**
     * Not taken from the map: it is a fresh exception with code 0, which no mapped entry uses, and
     * its message is read from resources on each call.
     */
    public HttpException getDefaultHttpException() {
        return new HttpException(0, PetStringUtil.getString(R.string.load_fail));
    }
}
