// Stand-in endpoints for news beside SocialEndpoints' (NewsHttpProtocol): a gallery news with its pictures
// (/news/imageTextInfo) and the other galleries offered after it (/news/picsInfo); and the users' collections
// (UserHttpProtocol /user/collect, /user/cancelCollectByTarget), which the news, study, help, adopt and shop pages
// share: what each user collected is kept in memory, and the news pages read it back as their collected flag.
// The operator's news messages go to a user's chat from the news account (sendNewsMessage).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsEndpoints implements StubServer.Part {
    /** Collect types (the app's): 4 a news, 6 a study lesson; others are the items of other parts. */
    static final int COLLECT_NEWS = 4, COLLECT_STUDY = 6;

    /** One collected item: what the user collected and when. */
    public static class Collect {
        public final int type;
        public final long targetId;
        public final long time;

        Collect(int type, long targetId, long time) {
            this.type = type;
            this.targetId = targetId;
            this.time = time;
        }
    }

    private static volatile NewsEndpoints sInstance;
    /** uid -> his collected items, oldest first */
    private final Map<Long, List<Collect>> mCollects = new LinkedHashMap<>();

    public static NewsEndpoints get() {
        return sInstance;
    }

    /** The items the user collected, newest first. */
    public List<Collect> collects(long uid) {
        List<Collect> out = new ArrayList<>(collectsOf(uid));
        java.util.Collections.reverse(out);
        return out;
    }

    /** Whether the user collected this item (always false for a caller who is not logged in). */
    public boolean isCollected(long uid, int type, long targetId) {
        return find(uid, type, targetId) != null;
    }

    private List<Collect> collectsOf(long uid) {
        List<Collect> list = mCollects.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            mCollects.put(uid, list);
        }
        return list;
    }

    private Collect find(long uid, int type, long targetId) {
        for (Collect c : collectsOf(uid)) {
            if (c.type == type && c.targetId == targetId) {
                return c;
            }
        }
        return null;
    }

    /** The news account (NewsSettingActivity's), whose chat brings the operator's news messages. */
    public static final long NEWS_UID = 10005L;

    /**
     * The operator sends news to a user: one chat message (type 6, a NewsMessage) from the news account listing
     * them (NewsInfoBean: newsId, title, summary, image, showType), the first one's image as the message's.
     */
    public void sendNewsMessage(long uid, String senderName, long... newsIds) throws StubServer.Fail {
        JsonArray newsList = new JsonArray();
        for (long id : newsIds) {
            JsonObject news = SocialEndpoints.get().newsInfo(id);
            JsonElement images = news.get("images");
            String image = images != null && images.isJsonArray() && images.getAsJsonArray().size() > 0
                    ? images.getAsJsonArray().get(0).getAsString() : null;
            newsList.add(SocialEndpoints.o("newsId", id, "title", news.get("title"), "summary", news.get("summary"),
                    "image", image, "showType", news.get("showType")));
        }
        JsonObject message = SocialEndpoints.o("newsList", newsList,
                "image", newsList.size() > 0 ? newsList.get(0).getAsJsonObject().get("image") : null);
        ChatServer.get().deliver(SocialEndpoints.o("uid", NEWS_UID, "nickName", senderName), uid, 6, message);
    }

    /** A gallery news in the shape of NewsInfoBean: its pictures as pictureNews, the caller's collected flag. */
    private JsonObject imageTextInfo(JsonObject news, long caller) {
        JsonObject out = news.deepCopy();
        JsonArray pictures = new JsonArray();
        JsonElement images = news.get("images");
        if (images != null && images.isJsonArray()) {
            int id = 0;
            for (JsonElement image : images.getAsJsonArray()) {
                String src = image.isJsonObject() ? image.getAsJsonObject().get("src").getAsString() : image.getAsString();
                pictures.add(SocialEndpoints.o("id", id++, "image", src));
            }
        }
        out.remove("images");
        out.add("pictureNews", pictures);
        out.addProperty("isCollect", isCollected(caller, COLLECT_NEWS, news.get("newsId").getAsLong()) ? 1 : 2);
        return out;
    }

    @Override
    public void start(StubServer s) {
        s.on("/news/imageTextInfo", c -> {
            JsonObject news = SocialEndpoints.get().newsInfo(c.num("newsId"));
            if (!news.has("showType") || news.get("showType").getAsInt() != 2) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not a gallery news");
            }
            return imageTextInfo(news, c.uid);
        });
        s.on("/news/picsInfo", c -> {
            // the other galleries, newest first
            long id = c.num("newsId");
            List<JsonObject> all = SocialEndpoints.get().newsWhere(n -> n.get("newsId").getAsLong() != id
                    && n.has("showType") && n.get("showType").getAsInt() == 2);
            return SocialEndpoints.o("newsList", SocialEndpoints.arr(SocialEndpoints.page(all, c.num("pageNum"), c.num("pageSize"))),
                    "count", all.size());
        });
        s.on("/user/collect", c -> {
            long uid = c.me().uid;
            int type = (int) c.num("type");
            long targetId = c.num("targetId");
            if (type <= 0 || targetId <= 0) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "missing type or targetId");
            }
            if (type == COLLECT_NEWS || type == COLLECT_STUDY) {
                SocialEndpoints.get().newsInfo(targetId);
            }
            if (find(uid, type, targetId) == null) {
                collectsOf(uid).add(new Collect(type, targetId, System.currentTimeMillis()));
            }
            return null;
        });
        s.on("/user/cancelCollectByTarget", c -> {
            Collect collect = find(c.me().uid, (int) c.num("type"), c.num("targetId"));
            if (collect == null) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not collected");
            }
            collectsOf(c.uid).remove(collect);
            return null;
        });
        sInstance = this;
    }

    @Override
    public void stop() {
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
