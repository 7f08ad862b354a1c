// Stand-in endpoints for a user's own data and his relations to other users (UserHttpProtocol /user/*, /friend/special*):
// special follows, notes, the black list, collected items, personal page covers, delivery addresses, verification,
// bound accounts and the app's system accounts, kept in memory. It also adds the viewer's relation (follow, special,
// note, black) and the follow counts to /user/info and to the followed-user lists.
// Operator content (cover pictures, verification conditions, system accounts, approving a verification) is added
// through the add*/approve* methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.SocialEndpoints.o;

public class UserEndpoints implements StubServer.Part {
    /** Error codes as HttpExceptionFilter reads them. */
    public static final int ACCOUNT_BINDED = 4107, ACCOUNT_NO_BIND = 4108, ACCOUNT_MUST_NOT_UNBIND = 4109,
            BLACK_CANNOT_ATTENTION = 5102, USER_INFO_UPDATE_ERROR = 6301, USER_AUTH_IS_PENDING = 6303;
    /** Collect types (CollectBean.type): 1 help question, 2 adopt, 3 mate, 4 news, 5 city shop, 6 study, 7 circle post. */
    public static final int COLLECT_HELP = 1, COLLECT_ADOPT = 2, COLLECT_MATE = 3, COLLECT_NEWS = 4, COLLECT_SHOP = 5, COLLECT_STUDY = 6,
            COLLECT_POST = 7;
    /** Bound account types (BindAccount.type): 1 mobile, 2 Weibo, 3 QQ, 4 WeChat. */
    public static final int BIND_MOBILE = 1;

    private static UserEndpoints sInstance;
    private StubServer mServer;
    private long mNextId = 1;
    private final Map<Long, Set<Long>> mSpecial = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> mBlack = new LinkedHashMap<>();
    private final Map<Long, Map<Long, String>> mNotes = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> mCollects = new LinkedHashMap<>(); // uid -> {id, type, targetId, createTime}, oldest first
    private final List<JsonObject> mCovers = new ArrayList<>();
    private final Map<Long, List<JsonObject>> mAddresses = new LinkedHashMap<>();
    private final List<JsonObject> mConditions = new ArrayList<>(); // with "rule" and "min" kept here
    private final Map<Long, JsonObject> mAuth = new LinkedHashMap<>(); // uid -> submitted AuthInfoBean, "pending" while unreviewed
    private final Map<Long, List<JsonObject>> mBinds = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mSysUsers = new LinkedHashMap<>();

    public static UserEndpoints get() {
        return sInstance;
    }

    // ---- operator content

    /** A cover picture users may choose for their personal page (ChatBackgroundBean); returns its id. */
    public long addCover(String icon, String bigImage) {
        synchronized (mServer) {
            long id = mNextId++;
            mCovers.add(o("id", id, "icon", icon, "bigImage", bigImage));
            return id;
        }
    }

    /**
     * A verification condition (ConditionBean); one of the same id is replaced. Id 1 is the avatar, which the app
     * checks itself. A user meets the others by rule: "fans" at least min fans, "pets" at least min pets, or a field
     * of his info ("signText", "cityId", ...) that is set.
     */
    public void addAuthCondition(long id, String condition, String content, String icon, String rule, int min) {
        synchronized (mServer) {
            for (Iterator<JsonObject> it = mConditions.iterator(); it.hasNext(); ) {
                if (it.next().get("id").getAsLong() == id) {
                    it.remove();
                }
            }
            JsonObject c = o("id", id, "condition", condition, "content", content, "icon", icon);
            c.addProperty("rule", rule);
            c.addProperty("min", min);
            mConditions.add(c);
        }
    }

    /** Approves the verification a user submitted: he becomes verified with this explanation. */
    public void approveAuth(long uid, String authExplain) {
        synchronized (mServer) {
            JsonObject auth = mAuth.get(uid);
            StubServer.User user = mServer.user(uid);
            if (auth == null || user == null) {
                throw new IllegalStateException("nothing submitted");
            }
            auth.remove("pending");
            auth.addProperty("authExplain", authExplain);
            user.bean().addProperty("authFlag", 1);
            user.info.addProperty("authExplain", authExplain);
        }
    }

    /** One of the app's system accounts (uids up to 20000), shown in their own space. */
    public void addSysUser(long uid, String name, String icon, String job, String content) {
        synchronized (mServer) {
            mSysUsers.put(uid, o("uid", uid, "name", name, "icon", icon, "job", job, "content", content));
        }
    }

    // ---- what other parts read

    /** Whether uid has collected this item. */
    public boolean isCollected(long uid, int type, long targetId) {
        return findCollect(uid, type, targetId) != null;
    }

    /** A user bean of uid as the viewer sees him: his relation to the viewer, special follow and the viewer's note. */
    public JsonObject view(long viewer, long uid) {
        StubServer.User user = mServer.user(uid);
        JsonObject bean = user == null ? o("uid", uid) : user.bean().deepCopy();
        if (viewer > 0 && viewer != uid) {
            FollowEndpoints follow = FollowEndpoints.get();
            boolean iFollow = follow != null && follow.follows(viewer).contains(uid);
            boolean heFollows = follow != null && follow.follows(uid).contains(viewer);
            bean.addProperty("relation", iFollow && heFollows ? 4 : iFollow ? 2 : heFollows ? 3 : 1);
            bean.addProperty("isSpecial", iFollow && set(mSpecial, viewer).contains(uid) ? 1 : 2);
            String note = notes(viewer).get(uid);
            if (note != null && !note.isEmpty()) {
                bean.addProperty("note", note);
            }
        }
        return bean;
    }

    // ---- helpers

    private static Set<Long> set(Map<Long, Set<Long>> map, long uid) {
        Set<Long> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(uid, set);
        }
        return set;
    }

    private Map<Long, String> notes(long uid) {
        Map<Long, String> notes = mNotes.get(uid);
        if (notes == null) {
            notes = new LinkedHashMap<>();
            mNotes.put(uid, notes);
        }
        return notes;
    }

    private static <T> List<T> list(Map<Long, List<T>> map, long uid) {
        List<T> list = map.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            map.put(uid, list);
        }
        return list;
    }

    private StubServer.User other(StubServer.Call c) throws StubServer.Fail {
        StubServer.User user = mServer.user(c.num("uid"));
        if (user == null || user.uid == c.me().uid) {
            throw new StubServer.Fail(StubServer.USER_NOT_EXIST, "no such user");
        }
        return user;
    }

    private JsonObject findCollect(long uid, int type, long targetId) {
        for (JsonObject collect : list(mCollects, uid)) {
            if (collect.get("type").getAsInt() == type && collect.get("targetId").getAsLong() == targetId) {
                return collect;
            }
        }
        return null;
    }

    /** The collected item in its bean's shape, or null when it is gone or of a kind no part keeps. */
    private JsonObject target(int type, long id) {
        if (type == COLLECT_POST) {
            return SocialEndpoints.get() == null ? null : SocialEndpoints.get().collectTarget(id);
        }
        if (type == COLLECT_NEWS || type == COLLECT_STUDY) {
            try { // a news or lesson comes from the news account
                JsonObject news = SocialEndpoints.get().newsInfo(id).deepCopy();
                news.add("user", o("uid", NewsEndpoints.NEWS_UID));
                return news;
            } catch (StubServer.Fail gone) {
                return null;
            }
        }
        return PetServicesEndpoints.get() == null ? null : PetServicesEndpoints.get().collectTarget(type, id);
    }

    private JsonObject address(long uid, long id) throws StubServer.Fail {
        for (JsonObject address : list(mAddresses, uid)) {
            if (address.get("id").getAsLong() == id) {
                return address;
            }
        }
        throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such address");
    }

    private static void makeDefault(List<JsonObject> addresses, JsonObject chosen) {
        for (JsonObject address : addresses) {
            address.addProperty("isDefault", address == chosen ? 1 : 2);
        }
    }

    private boolean meets(StubServer.User user, JsonObject condition) {
        String rule = condition.get("rule").getAsString();
        int min = condition.get("min").getAsInt();
        if (condition.get("id").getAsLong() == 1) {
            JsonElement icon = user.bean().get("icon");
            return icon != null && !icon.isJsonNull() && !icon.getAsString().isEmpty();
        }
        if (rule.equals("fans")) {
            return FollowEndpoints.get() != null && FollowEndpoints.get().fans(user.uid).size() >= min;
        }
        if (rule.equals("pets")) {
            return PetServicesEndpoints.get() != null && PetServicesEndpoints.get().petCount(user.uid) >= min;
        }
        JsonElement value = user.bean().has(rule) ? user.bean().get(rule) : user.info.get(rule);
        return value != null && !value.isJsonNull() && !value.getAsString().isEmpty() && !value.getAsString().equals("0");
    }

    private List<JsonObject> binds(StubServer.User user) {
        List<JsonObject> binds = mBinds.get(user.uid);
        if (binds == null) {
            binds = new ArrayList<>();
            // the account it was registered with, which cannot be unbound
            binds.add(o("isRegAccount", 1, "type", user.loginType, "account", user.name));
            mBinds.put(user.uid, binds);
        }
        return binds;
    }

    @Override
    public void start(StubServer s) {
        mServer = s;
        sInstance = this;

        // the viewer's relation to the user and the follow counts, on top of the user's own info
        final StubServer.Handler info = s.handler("/user/info");
        s.on("/user/info", c -> {
            JsonObject out = ((JsonObject) info.handle(c)).deepCopy();
            long uid = out.getAsJsonObject("user").get("uid").getAsLong();
            out.add("user", view(c.uid, uid));
            out.addProperty("isBlack", set(mBlack, c.uid).contains(uid) ? 1 : 2);
            if (FollowEndpoints.get() != null) {
                out.addProperty("attNum", FollowEndpoints.get().follows(uid).size());
                out.addProperty("fansNum", FollowEndpoints.get().fans(uid).size());
            }
            if (SocialEndpoints.get() != null) {
                out.addProperty("likeNum", SocialEndpoints.get().likesOf(uid));
            }
            return out;
        });
        // following a user takes him off the black list; a user who blocked me I cannot follow
        final StubServer.Handler follow = s.handler("/friend/add");
        s.on("/friend/add", c -> {
            if (set(mBlack, c.num("uid")).contains(c.me().uid)) {
                throw new StubServer.Fail(BLACK_CANNOT_ATTENTION, "blocked");
            }
            Object out = follow.handle(c);
            set(mBlack, c.uid).remove(c.num("uid"));
            return out;
        });

        s.on("/friend/specialAdd", c -> {
            StubServer.User user = other(c);
            if (set(mBlack, user.uid).contains(c.uid)) {
                throw new StubServer.Fail(BLACK_CANNOT_ATTENTION, "blocked");
            }
            FollowEndpoints.get().follows(c.uid).add(user.uid);
            set(mBlack, c.uid).remove(user.uid);
            set(mSpecial, c.uid).add(user.uid);
            return null;
        });
        s.on("/friend/specialDel", c -> {
            set(mSpecial, c.me().uid).remove(c.num("uid"));
            return null;
        });
        s.on("/user/updateNote", c -> {
            StubServer.User user = other(c);
            String note = c.str("note") == null ? "" : c.str("note").trim();
            if (note.isEmpty()) {
                notes(c.uid).remove(user.uid);
            } else {
                notes(c.uid).put(user.uid, note);
            }
            return o("nickName", user.bean().has("nickName") ? user.bean().get("nickName").getAsString() : null);
        });

        // the black list: a blocked user and I follow each other no more
        s.on("/user/addBlack", c -> {
            StubServer.User user = other(c);
            set(mBlack, c.uid).remove(user.uid);
            set(mBlack, c.uid).add(user.uid);
            set(mSpecial, c.uid).remove(user.uid);
            FollowEndpoints.get().follows(c.uid).remove(user.uid);
            FollowEndpoints.get().follows(user.uid).remove(c.uid);
            return null;
        });
        s.on("/user/cancelBlack", c -> {
            set(mBlack, c.me().uid).remove(c.num("uid"));
            return null;
        });
        s.on("/user/blackList", c -> {
            List<Long> blocked = new ArrayList<>(set(mBlack, c.me().uid));
            java.util.Collections.reverse(blocked); // newest first
            JsonArray out = new JsonArray();
            for (long uid : SocialEndpoints.page(blocked, c.num("pageNum"), c.num("pageSize"))) {
                out.add(view(c.uid, uid));
            }
            return o("blackList", out, "count", blocked.size());
        });

        // collected items
        s.on("/user/collect", c -> {
            int type = (int) c.num("type");
            long targetId = c.num("targetId");
            c.me();
            if (target(type, targetId) == null && (type == COLLECT_HELP || type == COLLECT_ADOPT || type == COLLECT_MATE
                    || type == COLLECT_SHOP || type == COLLECT_POST)) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such item");
            }
            if (type == COLLECT_NEWS || type == COLLECT_STUDY) {
                SocialEndpoints.get().newsInfo(targetId);
            }
            if (findCollect(c.uid, type, targetId) == null) {
                list(mCollects, c.uid).add(o("id", mNextId++, "type", type, "targetId", targetId, "createTime", System.currentTimeMillis()));
            }
            return null;
        });
        s.on("/user/cancelCollectByTarget", c -> {
            if (!list(mCollects, c.me().uid).remove(findCollect(c.uid, (int) c.num("type"), c.num("targetId")))) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not collected");
            }
            return null;
        });
        s.on("/user/cancelCollect", c -> {
            Set<Long> ids = new LinkedHashSet<>();
            for (String id : c.need("ids").split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
            Iterator<JsonObject> it = list(mCollects, c.me().uid).iterator();
            while (it.hasNext()) {
                if (ids.contains(it.next().get("id").getAsLong())) {
                    it.remove();
                }
            }
            return null;
        });
        s.on("/user/getMyCollectList", c -> {
            List<JsonObject> found = new ArrayList<>();
            List<JsonObject> collects = list(mCollects, c.me().uid);
            for (int i = collects.size() - 1; i >= 0; i--) { // newest first
                JsonObject collect = collects.get(i);
                JsonObject target = target(collect.get("type").getAsInt(), collect.get("targetId").getAsLong());
                if (target != null) {
                    JsonObject bean = o("id", collect.get("id"), "type", collect.get("type"), "createTime", collect.get("createTime"),
                            "targetObject", target);
                    JsonElement author = target.get("user");
                    if (author != null && author.isJsonObject()) {
                        bean.add("user", view(c.uid, author.getAsJsonObject().get("uid").getAsLong()));
                    }
                    found.add(bean);
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject bean : SocialEndpoints.page(found, c.num("pageNum"), c.num("pageSize"))) {
                out.add(bean);
            }
            return o("collects", out, "count", found.size());
        });

        // the personal page's cover
        s.on("/user/background/list", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cover : SocialEndpoints.page(mCovers, c.num("pageNo"), c.num("pageSize"))) {
                out.add(cover.deepCopy());
            }
            return o("backgrounds", out, "count", mCovers.size());
        });
        s.on("/user/background/update", c -> {
            StubServer.User me = c.me();
            long id = c.num("id");
            String url = null;
            if (id > 0) {
                for (JsonObject cover : mCovers) {
                    if (cover.get("id").getAsLong() == id) {
                        url = cover.get("bigImage").getAsString();
                    }
                }
            } else if (id == -1) {
                url = c.str("url");
            }
            if (url == null || url.isEmpty()) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such background");
            }
            me.info.addProperty("cover", url);
            return null;
        });

        // delivery addresses: the default one first, then the newest first
        s.on("/user/deliveryAddressList", c -> {
            List<JsonObject> addresses = new ArrayList<>(list(mAddresses, c.me().uid));
            java.util.Collections.reverse(addresses);
            addresses.sort(java.util.Comparator.comparingInt((JsonObject a) -> a.get("isDefault").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject address : addresses) {
                out.add(address.deepCopy());
            }
            return o("list", out);
        });
        s.on("/user/getDeliveryAddress", c -> {
            for (JsonObject address : list(mAddresses, c.me().uid)) {
                if (address.get("isDefault").getAsInt() == 1) {
                    return address.deepCopy();
                }
            }
            return null;
        });
        s.on("/user/updateDeliveryAddress", c -> {
            List<JsonObject> addresses = list(mAddresses, c.me().uid);
            JsonObject address = c.num("id") > 0 ? address(c.uid, c.num("id")) : o("id", mNextId++, "isDefault", 2);
            address.addProperty("name", c.need("name"));
            address.addProperty("mobile", c.need("mobile"));
            address.addProperty("area", c.need("area"));
            address.addProperty("cityId", c.num("cityId"));
            address.addProperty("address", c.need("address"));
            address.addProperty("post", c.str("zipCode"));
            if (!addresses.contains(address)) {
                addresses.add(address);
            }
            return o("id", address.get("id"));
        });
        s.on("/user/defaultDeliveryAddress", c -> {
            makeDefault(list(mAddresses, c.me().uid), address(c.uid, c.num("id")));
            return null;
        });
        s.on("/user/deleteDeliveryAddress", c -> {
            List<JsonObject> addresses = list(mAddresses, c.me().uid);
            JsonObject address = address(c.uid, c.num("id"));
            addresses.remove(address);
            // the newest one left takes the deleted default's place
            if (address.get("isDefault").getAsInt() == 1 && !addresses.isEmpty()) {
                makeDefault(addresses, addresses.get(addresses.size() - 1));
            }
            return null;
        });

        // verification
        s.on("/user/auth/getCondition", c -> {
            StubServer.User me = c.me();
            JsonArray out = new JsonArray();
            for (JsonObject condition : mConditions) {
                JsonObject bean = o("id", condition.get("id"), "condition", condition.get("condition"), "content", condition.get("content"),
                        "icon", condition.get("icon"), "status", meets(me, condition) ? 1 : 2);
                out.add(bean);
            }
            return o("authConditions", out);
        });
        s.on("/user/getAuthInfo", c -> {
            JsonObject auth = mAuth.get(c.me().uid);
            if (auth == null) {
                return new JsonObject();
            }
            if (auth.has("pending")) {
                throw new StubServer.Fail(USER_AUTH_IS_PENDING, "Your verification is being reviewed.");
            }
            return auth.deepCopy();
        });
        s.on("/user/updateAuthInfo", c -> {
            StubServer.User me = c.me();
            JsonObject old = mAuth.get(me.uid);
            if (old != null && old.has("pending")) {
                throw new StubServer.Fail(USER_AUTH_IS_PENDING, "Your verification is being reviewed.");
            }
            for (JsonObject condition : mConditions) {
                if (condition.get("id").getAsLong() != 1 && !meets(me, condition)) {
                    throw new StubServer.Fail(USER_INFO_UPDATE_ERROR, "conditions not met");
                }
            }
            JsonArray images = new JsonArray();
            images.add(c.need("image"));
            JsonObject auth = o("realName", c.need("name"), "phone", c.need("phone"), "identityCard", c.need("identityCard"),
                    "company", c.need("company"), "occupation", c.need("occupation"), "authExplain", c.need("authentication"),
                    "images", images);
            auth.addProperty("pending", true);
            mAuth.put(me.uid, auth);
            return o("content", "Your verification was sent and will be reviewed.");
        });

        // bound accounts
        s.on("/user/bindAccountList", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject bind : binds(c.me())) {
                out.add(bind.deepCopy());
            }
            return o("accounts", out);
        });
        s.on("/user/accountBind", c -> {
            StubServer.User me = c.me();
            int type = (int) c.num("type");
            String account = c.need("account");
            List<JsonObject> binds = binds(me);
            for (JsonObject bind : binds) {
                if (bind.get("type").getAsInt() == type) {
                    throw new StubServer.Fail(ACCOUNT_BINDED, "a " + type + " account is bound already");
                }
            }
            if (mServer.userByLogin(type, account) != null) {
                throw new StubServer.Fail(ACCOUNT_BINDED, "the account is another user's");
            }
            if (type == BIND_MOBILE) {
                String code = StubServer.smsCode(account);
                if (code == null || !code.equals(c.str("verifyCode"))) {
                    throw new StubServer.Fail(StubServer.SMS_VERIFY_ERROR, "wrong code");
                }
                mServer.addLogin(me, type, account, c.need("password"));
            } else {
                c.need("token");
                mServer.addLogin(me, type, account, null);
            }
            binds.add(o("isRegAccount", 2, "type", type, "account", account, "thridName", c.str("nickName")));
            return null;
        });
        s.on("/user/cancelAccountBind", c -> {
            StubServer.User me = c.me();
            int type = (int) c.num("type");
            Iterator<JsonObject> it = binds(me).iterator();
            while (it.hasNext()) {
                JsonObject bind = it.next();
                if (bind.get("type").getAsInt() == type) {
                    if (bind.get("isRegAccount").getAsInt() == 1) {
                        throw new StubServer.Fail(ACCOUNT_MUST_NOT_UNBIND, "the account registered with stays bound");
                    }
                    mServer.removeLogin(type, bind.get("account").getAsString());
                    it.remove();
                    return null;
                }
            }
            throw new StubServer.Fail(ACCOUNT_NO_BIND, "nothing of this type is bound");
        });

        s.on("/user/sysUserInfo", c -> {
            JsonObject sys = mSysUsers.get(c.num("uid"));
            if (sys == null) {
                throw new StubServer.Fail(StubServer.USER_NOT_EXIST, "no such user");
            }
            return sys.deepCopy();
        });
    }

    @Override
    public void stop() {
        sInstance = null;
    }
}
