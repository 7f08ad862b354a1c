// Stand-in endpoints for the chat screens: each user's chat privacy towards the users he chats with
// (UserBean.chatPrivacy; bit 0 set hides the message notices of that chat).
package stubserver;

import java.util.HashMap;
import java.util.Map;

public class ChatEndpoints implements StubServer.Part {
    /** uid -> (the user he chats with -> his chat privacy towards him). */
    private final Map<Long, Map<Long, Integer>> mChatPrivacy = new HashMap<>();

    /** The other user of the chat (system accounts such as the news account have no account here). */
    private static long target(StubServer.Call c) throws StubServer.Fail {
        if (c.num("uid") <= 0) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no user");
        }
        return c.num("uid");
    }

    @Override
    public void start(StubServer s) {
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
    }

    @Override
    public void stop() {
    }
}
