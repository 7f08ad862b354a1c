// Stand-in endpoints for the chat screens: each user's chat privacy towards the users he chats with
// (UserBean.chatPrivacy; bit 0 set hides the message notices of that chat), and the user search behind picking
// someone to forward a message to (all users, or only those the caller follows, his fans or his friends).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatEndpoints implements StubServer.Part {
    /** The search types of /search/getUserByKeyword: any user, whom the caller follows, his fans, his friends. */
    private static final int SEARCH_ALL = 0, SEARCH_ATTENTIONS = 2, SEARCH_FANS = 3, SEARCH_FRIENDS = 4;
    private StubServer mServer;
    /** uid -> (the user he chats with -> his chat privacy towards him). */
    private final Map<Long, Map<Long, Integer>> mChatPrivacy = new HashMap<>();

    /** The other user of the chat (system accounts such as the news account have no account here). */
    private static long target(StubServer.Call c) throws StubServer.Fail {
        if (c.num("uid") <= 0) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no user");
        }
        return c.num("uid");
    }

    private boolean matches(StubServer.User user, long caller, int type, String keyword) {
        JsonElement name = user.bean().get("nickName");
        boolean named = name != null && name.getAsString().toLowerCase().contains(keyword.toLowerCase());
        if (user.uid == caller || !(named || keyword.equals(user.name))) {
            return false;
        }
        int relation = FollowEndpoints.get().relation(caller, user.uid);
        return type == SEARCH_ALL || type == SEARCH_ATTENTIONS && (relation == 2 || relation == 4)
                || type == SEARCH_FANS && (relation == 3 || relation == 4) || type == SEARCH_FRIENDS && relation == 4;
    }

    @Override
    public void start(StubServer s) {
        mServer = s;
        s.on("/user/getChatPrivacy", c -> {
            long uid = target(c);
            Map<Long, Integer> mine = mChatPrivacy.get(c.me().uid);
            Integer privacy = mine == null ? null : mine.get(uid);
            return SocialEndpoints.o("uid", uid, "chatPrivacy", privacy == null ? 0 : privacy);
        });
        s.on("/user/updateChatPrivacy", c -> {
            long uid = target(c);
            mChatPrivacy.computeIfAbsent(c.me().uid, k -> new HashMap<Long, Integer>()).put(uid, (int) c.num("chatPrivacy"));
            return null;
        });
        s.on("/search/getUserByKeyword", c -> {
            String keyword = c.str("keyword") == null ? "" : c.str("keyword").trim();
            List<StubServer.User> found = new ArrayList<>();
            for (StubServer.User user : mServer.users()) {
                if (!keyword.isEmpty() && matches(user, c.me().uid, (int) c.num("type"), keyword)) {
                    found.add(user);
                }
            }
            found.sort((a, b) -> Long.compare(a.uid, b.uid));
            JsonArray out = new JsonArray();
            for (StubServer.User user : SocialEndpoints.page(found, c.num("pageNum"), c.num("pageSize"))) {
                JsonObject bean = user.bean().deepCopy();
                bean.addProperty("relation", FollowEndpoints.get().relation(c.uid, user.uid));
                out.add(bean);
            }
            return SocialEndpoints.o("users", out, "count", found.size());
        });
    }

    @Override
    public void stop() {
    }
}
