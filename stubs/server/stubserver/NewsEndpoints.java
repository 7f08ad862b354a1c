// Stand-in endpoints for news beside SocialEndpoints' (NewsHttpProtocol): a gallery news with its pictures
// (/news/imageTextInfo) and the other galleries offered after it (/news/picsInfo), with the reader's collected flag
// (UserEndpoints keeps what each user collected).
// The operator's news messages go to a user's chat from the news account (sendNewsMessage).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NewsEndpoints implements StubServer.Part {
    private static volatile NewsEndpoints sInstance;

    public static NewsEndpoints get() {
        return sInstance;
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
                pictures.add(SocialEndpoints.o("id", id++, "image", image.getAsString()));
            }
        }
        out.remove("images");
        out.add("pictureNews", pictures);
        out.addProperty("isCollect", UserEndpoints.get().isCollected(caller, UserEndpoints.COLLECT_NEWS, news.get("newsId").getAsLong()) ? 1 : 2);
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
        sInstance = this;
    }

    @Override
    public void stop() {
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
