// Stand-in endpoints for the photo screen's sticker groups (BusinessHttpProtocol /system/sticker/*) and the
// theme shop (SettingHttpProtocol /theme/*: the shop list, the caller's themes, buying a theme with the coins
// kept in the user's info as "coin"). The operator adds groups and themes with addStickerGroup/addTheme. In memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceEndpoints implements StubServer.Part {
    private static ResourceEndpoints sInstance;
    private StubServer mServer;
    private long mNextId = 1;
    private final Map<Long, JsonObject> mStickerGroups = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mThemes = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> mBoughtThemes = new LinkedHashMap<>();

    public static ResourceEndpoints get() {
        return sInstance;
    }

    /** A sticker group (StickerGroupBean's name, icon, content) with its stickers (StickerBean's icon, image). */
    public long addStickerGroup(String name, String icon, String content, JsonArray stickers) {
        synchronized (mServer) {
            long id = mNextId++;
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty("name", name);
            group.addProperty("icon", icon);
            group.addProperty("content", content);
            for (JsonElement sticker : stickers) {
                sticker.getAsJsonObject().addProperty("id", mNextId++);
            }
            group.add("stickers", stickers);
            mStickerGroups.put(id, group);
            return id;
        }
    }

    /** A theme of ThemeBean's fields (themeName, packageName, consumeType, consumeCount, downloadUrl, isDefault, ...). */
    public long addTheme(JsonObject theme) {
        synchronized (mServer) {
            long id = mNextId++;
            theme.addProperty("themeId", id);
            mThemes.put(id, theme);
            return id;
        }
    }

    @Override
    public void start(StubServer s) {
        sInstance = this;
        mServer = s;
        s.on("/system/sticker/categoryList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject group : mStickerGroups.values()) {
                JsonObject item = group.deepCopy();
                item.remove("stickers");
                list.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("categoryList", list);
            return out;
        });
        s.on("/system/sticker/categoryInfo", c -> {
            JsonObject group = mStickerGroups.get(c.num("id"));
            if (group == null) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such sticker group");
            }
            return group;
        });
        s.on("/theme/list", c -> themes(new ArrayList<>(mThemes.keySet()), c));
        s.on("/theme/myList", c -> {
            List<Long> mine = new ArrayList<>();
            Set<Long> bought = bought(c.me().uid);
            for (JsonObject theme : mThemes.values()) {
                long id = theme.get("themeId").getAsLong();
                if (isDefault(theme) || bought.contains(id)) {
                    mine.add(id);
                }
            }
            return themes(mine, c);
        });
        s.on("/theme/exchange", c -> {
            StubServer.User me = c.me();
            JsonObject theme = mThemes.get(c.num("themeId"));
            if (theme == null) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such theme");
            }
            Set<Long> bought = bought(me.uid);
            long coin = me.info.has("coin") ? me.info.get("coin").getAsLong() : 0;
            long price = theme.has("consumeCount") ? theme.get("consumeCount").getAsLong() : 0;
            if (!bought.contains(c.num("themeId")) && !isDefault(theme)) {
                if (coin < price) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not enough coins");
                }
                coin -= price;
                me.info.addProperty("coin", coin);
                if (price > 0) {
                    PetServicesEndpoints.get().addCoinRecord(me.uid, theme.get("themeName").getAsString(),
                            theme.has("coverImage") ? theme.get("coverImage").getAsString() : "", -price, 3, "Delivered");
                }
                bought.add(c.num("themeId"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("coin", String.valueOf(coin));
            return out;
        });
    }

    private static boolean isDefault(JsonObject theme) {
        return theme.has("isDefault") && theme.get("isDefault").getAsInt() == 1;
    }

    private Set<Long> bought(long uid) {
        Set<Long> bought = mBoughtThemes.get(uid);
        if (bought == null) {
            bought = new HashSet<>();
            mBoughtThemes.put(uid, bought);
        }
        return bought;
    }

    /** The themes after id pageNextNo (all for 0), at most pageSize, with status 1 for those the caller has. */
    private JsonObject themes(List<Long> ids, StubServer.Call c) throws StubServer.Fail {
        Set<Long> bought = c.uid == 0 ? new HashSet<Long>() : bought(c.uid);
        long after = c.num("pageNextNo");
        long size = c.num("pageSize") > 0 ? c.num("pageSize") : 20;
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            if (id > after && list.size() < size) {
                JsonObject theme = mThemes.get(id).deepCopy();
                theme.addProperty("status", bought.contains(id) ? 1 : 0);
                list.add(theme);
            }
        }
        JsonObject out = new JsonObject();
        out.add("themes", list);
        out.addProperty("count", ids.size());
        return out;
    }

    @Override
    public void stop() {
    }
}
