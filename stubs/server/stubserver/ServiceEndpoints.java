// Stand-in endpoints for the services part of the app's servers that PetServicesEndpoints does not hold: what a user
// collects (UserHttpProtocol /user/collect, by the app's collect types: 1 help, 2 adopt, 3 mate, 5 shop), the list and
// search of the expert help questions (held by PetServicesEndpoints), ...
// What users do is kept in memory; operator content starts empty and is added through the add* methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServiceEndpoints implements StubServer.Part {
    private static ServiceEndpoints sInstance;
    private StubServer mServer;
    /** uid:type:targetId of what each user collected */
    private final Set<String> mCollects = new HashSet<>();

    public static ServiceEndpoints get() {
        return sInstance;
    }

    /** 1 when the user collected the item of this type, 2 when not (the app's isCollect). */
    int isCollect(long uid, int type, long targetId) {
        return mCollects.contains(uid + ":" + type + ":" + targetId) ? 1 : 2;
    }

    @Override
    public void start(StubServer s) {
        mServer = s;
        sInstance = this;
        s.on("/user/collect", c -> {
            mCollects.add(c.me().uid + ":" + c.num("type") + ":" + c.num("targetId"));
            return null;
        });
        s.on("/user/cancelCollectByTarget", c -> {
            mCollects.remove(c.me().uid + ":" + c.num("type") + ":" + c.num("targetId"));
            return null;
        });
        helpEndpoints(s);
    }

    private static JsonObject helps(List<JsonObject> helps) {
        JsonArray out = new JsonArray();
        for (JsonObject help : helps) {
            out.add(help);
        }
        JsonObject answer = new JsonObject();
        answer.add("helps", out);
        return answer;
    }

    private static int size(StubServer.Call c) {
        return c.num("pageSize") <= 0 ? 20 : (int) c.num("pageSize");
    }

    private void helpEndpoints(StubServer s) {
        // The questions of a category (all for type 0), latest answered first, older than time (all for 0).
        s.on("/help/list", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject help : PetServicesEndpoints.get().helps()) {
                long replied = help.get("newReplyTime").getAsLong();
                if ((c.num("type") <= 0 || help.get("type").getAsLong() == c.num("type")) && (c.num("time") <= 0 || replied < c.num("time"))) {
                    found.add(help);
                }
            }
            found.sort(Comparator.comparingLong((JsonObject h) -> h.get("newReplyTime").getAsLong()).reversed());
            return helps(found.subList(0, Math.min(found.size(), size(c))));
        });
        // The questions whose title or text holds the keyword, latest answered first, paged by pageNum.
        s.on("/help/search", c -> {
            String keyword = c.need("keyword").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject help : PetServicesEndpoints.get().helps()) {
                String text = help.get("title").getAsString() + " " + (help.has("content") ? help.get("content").getAsString() : "");
                if (text.toLowerCase().contains(keyword)) {
                    found.add(help);
                }
            }
            found.sort(Comparator.comparingLong((JsonObject h) -> h.get("newReplyTime").getAsLong()).reversed());
            int from = (int) Math.max(0, (Math.max(c.num("pageNum"), 1) - 1) * size(c));
            return helps(from >= found.size() ? new ArrayList<JsonObject>() : found.subList(from, Math.min(found.size(), from + size(c))));
        });
    }

    @Override
    public void stop() {
    }
}
