// Stand-in endpoints for following users (UserHttpProtocol /friend/*): who follows whom is kept in memory; the
// lists (followed users, fans, friends that follow each other, users both follow) are paged by pageNum/pageSize.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FollowEndpoints implements StubServer.Part {
    private static FollowEndpoints sInstance;
    private StubServer mServer;
    /** uid -> the users he follows, in the order he followed them */
    private final Map<Long, Set<Long>> mFollows = new LinkedHashMap<>();

    Set<Long> follows(long uid) {
        Set<Long> set = mFollows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            mFollows.put(uid, set);
        }
        return set;
    }

    List<Long> fans(long uid) {
        List<Long> out = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : mFollows.entrySet()) {
            if (e.getValue().contains(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** me follows uid; the followed user gets an attention notice (type 1) on his chat socket. */
    private void follow(StubServer.User me, long uid) {
        if (follows(me.uid).add(uid)) {
            JsonObject follower = me.bean().deepCopy();
            ChatServer.pushNotice(uid, 1, (follower.has("nickName") ? follower.get("nickName").getAsString() : "")
                    + " followed you", follower);
        }
    }

    public static FollowEndpoints get() {
        return sInstance;
    }

    /** How viewer stands to uid, as UserBean.relation says it: 0 none, 2 he follows him, 3 a fan of his, 4 both. */
    public int relation(long viewer, long uid) {
        synchronized (mServer) {
            boolean follows = follows(viewer).contains(uid), followed = follows(uid).contains(viewer);
            return follows && followed ? 4 : follows ? 2 : followed ? 3 : 0;
        }
    }

    /** A GetUserAttentionsBean: one page of AttentionUserBean (user, isCommon: the caller follows him too). */
    private JsonObject page(List<Long> uids, StubServer.Call c) {
        JsonArray out = new JsonArray();
        for (long uid : SocialEndpoints.page(uids, c.num("pageNum"), c.num("pageSize"))) {
            StubServer.User user = mServer.user(uid);
            out.add(SocialEndpoints.o("user", UserEndpoints.get() != null ? UserEndpoints.get().view(c.uid, uid)
                            : user == null ? SocialEndpoints.o("uid", uid) : user.bean().deepCopy(),
                    "isCommon", follows(c.uid).contains(uid)));
        }
        return SocialEndpoints.o("attentions", out, "count", uids.size());
    }

    @Override
    public void start(StubServer s) {
        mServer = s;
        sInstance = this;
        s.on("/friend/add", c -> {
            if (mServer.user(c.num("uid")) == null || c.num("uid") == c.me().uid) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such user");
            }
            follow(c.me(), c.num("uid"));
            return null;
        });
        s.on("/friend/addList", c -> {
            for (String uid : c.need("uids").split(",")) {
                if (!uid.trim().isEmpty() && Long.parseLong(uid.trim()) != c.me().uid) {
                    follow(c.me(), Long.parseLong(uid.trim()));
                }
            }
            return null;
        });
        s.on("/friend/del", c -> {
            follows(c.me().uid).remove(c.num("uid"));
            return null;
        });
        s.on("/friend/attentionList", c -> {
            List<Long> followed = new ArrayList<>(follows(c.num("uid")));
            if (c.uid == c.num("uid")) {
                return page(followed, c);
            }
            // another's list: first (up to 10 of) the users the viewer follows too, then the others
            List<Long> common = new ArrayList<>(followed);
            common.retainAll(follows(c.uid));
            List<Long> listed = new ArrayList<>(common.subList(0, Math.min(10, common.size())));
            followed.removeAll(common);
            listed.addAll(followed);
            JsonObject out = page(listed, c);
            out.addProperty("commonAttentionCount", Math.min(10, common.size()));
            out.addProperty("commonAttentionTotalCount", common.size());
            return out;
        });
        s.on("/friend/fansList", c -> page(fans(c.num("uid")), c));
        s.on("/friend/list", c -> {
            List<Long> friends = fans(c.num("uid"));
            friends.retainAll(follows(c.num("uid")));
            return page(friends, c);
        });
        s.on("/friend/commonAttention", c -> {
            List<Long> common = new ArrayList<>(follows(c.num("uid")));
            common.retainAll(follows(c.me().uid));
            return page(common, c);
        });
    }

    @Override
    public void stop() {
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
