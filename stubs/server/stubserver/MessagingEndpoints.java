// Stand-in endpoints for the chat part of the app's servers (ChatHttpProtocol): the chat backgrounds on offer and the
// one each user chose for a chat, and the place search behind location messages. Backgrounds and places are operator
// content: they start empty and are added through addChatBackground / addPlace.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessagingEndpoints implements StubServer.Part {
    private static MessagingEndpoints sInstance;
    private StubServer mServer;
    private long mNextId = 1;
    private final Map<Long, JsonObject> mBackgrounds = new LinkedHashMap<>();
    private final List<JsonObject> mPlaces = new ArrayList<>();
    /** uid -> (chat target -> background id). */
    private final Map<Long, Map<Long, Long>> mUsedBackgrounds = new HashMap<>();

    public static MessagingEndpoints get() {
        return sInstance;
    }

    /** A background of ChatBackgroundBean's fields; returns its id. */
    public long addChatBackground(String icon, String bigImage) {
        synchronized (mServer) {
            long id = mNextId++;
            JsonObject b = new JsonObject();
            b.addProperty("id", id);
            mBackgrounds.put(id, bean(b, "icon", icon, "bigImage", bigImage));
            return id;
        }
    }

    /** A place of POIBean's fields. */
    public void addPlace(String name, String address) {
        addPlace(name, address, 0, 0);
    }

    /** A place of POIBean's fields, at a position in degrees (sent as millionths of a degree). */
    public void addPlace(String name, String address, double lat, double lng) {
        synchronized (mServer) {
            JsonObject place = bean(new JsonObject(), "name", name, "address", address);
            place.addProperty("lat", Math.round(lat * 1000000));
            place.addProperty("lng", Math.round(lng * 1000000));
            mPlaces.add(place);
        }
    }

    /** The background the user chose for the chat with target, or null when none was chosen. */
    public Long usedBackground(long uid, long target) {
        synchronized (mServer) {
            Map<Long, Long> used = mUsedBackgrounds.get(uid);
            return used == null ? null : used.get(target);
        }
    }

    private static JsonObject bean(JsonObject out, String k1, String v1, String k2, String v2) {
        out.addProperty(k1, v1);
        out.addProperty(k2, v2);
        return out;
    }

    /** Page pageNo (from 1) of pageSize items. */
    private static <T> List<T> page(List<T> all, long pageNo, long pageSize) {
        int from = (int) Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + pageSize)));
    }

    @Override
    public void start(StubServer s) {
        mServer = s;
        s.on("/chat/background/list", c -> {
            List<JsonObject> all = new ArrayList<>(mBackgrounds.values());
            JsonArray out = new JsonArray();
            for (JsonObject b : page(all, c.num("pageNo"), c.num("pageSize"))) {
                out.add(b);
            }
            JsonObject result = new JsonObject();
            result.add("backgrounds", out);
            result.addProperty("count", all.size());
            return result;
        });
        s.on("/chat/background/use", c -> {
            long id = c.num("backgroundId");
            if (id != 0 && !mBackgrounds.containsKey(id)) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such background");
            }
            mUsedBackgrounds.computeIfAbsent(c.me().uid, k -> new HashMap<Long, Long>()).put(c.num("targetId"), id);
            return null;
        });
        s.on("/search/poi", c -> {
            String keyword = c.str("keyword") == null ? "" : c.str("keyword").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : mPlaces) {
                if (!keyword.isEmpty() && (p.get("name").getAsString().contains(keyword) || p.get("address").getAsString().contains(keyword))) {
                    found.add(p);
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject p : page(found, c.num("pageNo"), c.num("pageSize"))) {
                out.add(p);
            }
            JsonObject result = new JsonObject();
            result.add("placeList", out);
            result.addProperty("count", found.size());
            return result;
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
