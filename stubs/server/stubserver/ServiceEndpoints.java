// Stand-in endpoints for the services part of the app's servers that PetServicesEndpoints does not hold: the list and
// search of the expert help questions (held by PetServicesEndpoints), the games and apps an operator offers
// (ServicesHttpProtocol /services/games, fineGames, gameDetail, apps) and the pet age converter (/services/ageConvert).
// What users do is kept in memory; operator content starts empty and is added through the add* methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ServiceEndpoints implements StubServer.Part {
    private static ServiceEndpoints sInstance;
    private StubServer mServer;

    public static ServiceEndpoints get() {
        return sInstance;
    }

    /** Games and apps in the order an operator added them, each with the time it was added (the lists' paging). */
    private final List<JsonObject> mGames = new ArrayList<>();
    private final List<JsonObject> mApps = new ArrayList<>();
    private long mLastAdded;

    private long addedTime() {
        mLastAdded = Math.max(mLastAdded + 1, System.currentTimeMillis());
        return mLastAdded;
    }

    /**
     * A game in GameDetailBean's shape (size in MB): type 1 is downloaded and installed (link: its apk, listed among the fine
     * games), type 2 is played on the web (link: its page, listed among the games).
     */
    public void addGame(long id, int type, String name, String icon, String introduce, String content, String size, String link,
                        String packageName, String... imageUrls) {
        synchronized (mServer) {
            JsonObject game = new JsonObject();
            game.addProperty("id", id);
            game.addProperty("type", type);
            game.addProperty("typeName", type == 1 ? "Download" : "Web");
            game.addProperty("name", name);
            game.addProperty("icon", icon);
            game.addProperty("banner", icon);
            game.addProperty("introduce", introduce);
            game.addProperty("content", content);
            game.addProperty("size", size);
            game.addProperty(type == 1 ? "downloadUrl" : "url", link);
            game.addProperty("packageName", packageName);
            JsonArray images = new JsonArray();
            for (String url : imageUrls) {
                images.add(url);
            }
            game.add("imageUrls", images);
            game.addProperty("time", addedTime());
            mGames.add(game);
        }
    }

    /** An app in AppBean's shape: downloadType 1 is an apk fetched by the phone's downloader, others a page to open. */
    public void addApp(String name, String icon, String summary, String packageName, int downloadType, String url, String developer,
                       String introduce) {
        synchronized (mServer) {
            JsonObject app = new JsonObject();
            app.addProperty("name", name);
            app.addProperty("icon", icon);
            app.addProperty("summary", summary);
            app.addProperty("packageName", packageName);
            app.addProperty("downloadType", downloadType);
            app.addProperty("url", url);
            app.addProperty("developer", developer);
            app.addProperty("introduce", introduce);
            app.addProperty("time", addedTime());
            mApps.add(app);
        }
    }

    /** Newest first, older than time (all for 0), at most pageSize. */
    private static JsonArray before(List<JsonObject> items, StubServer.Call c) {
        JsonArray out = new JsonArray();
        for (int i = items.size() - 1; i >= 0 && out.size() < size(c); i--) {
            if (c.num("time") <= 0 || items.get(i).get("time").getAsLong() < c.num("time")) {
                out.add(items.get(i));
            }
        }
        return out;
    }

    private List<JsonObject> games(int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject game : mGames) {
            if (game.get("type").getAsInt() == type) {
                out.add(game);
            }
        }
        return out;
    }

    /**
     * A pet's age (months) as a person's age in months: the pet's first year counts 15 human years, its second 9
     * more, each later year 4 more for a cat and for a dog by its weight: 4 up to 9 kg, 5 up to 22 kg, 6 up to 40 kg,
     * 7 above.
     */
    static int humanAge(int petType, int weightKg, int months) {
        if (months < 12) {
            return months * 15;
        }
        if (months < 24) {
            return 180 + (months - 12) * 9;
        }
        int perYear = petType == 2 || weightKg <= 9 ? 4 : weightKg <= 22 ? 5 : weightKg <= 40 ? 6 : 7;
        return 288 + (months - 24) * perYear;
    }

    @Override
    public void start(StubServer s) {
        mServer = s;
        sInstance = this;
        helpEndpoints(s);
        s.on("/services/fineGames", c -> {
            List<JsonObject> games = games(1);
            java.util.Collections.reverse(games);
            int from = (int) Math.max(0, (Math.max(c.num("pageNum"), 1) - 1) * size(c));
            JsonArray out = new JsonArray();
            for (int i = from; i < games.size() && out.size() < size(c); i++) {
                out.add(games.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("games", out);
            answer.addProperty("count", games.size());
            return answer;
        });
        s.on("/services/games", c -> {
            JsonObject answer = new JsonObject();
            answer.add("games", before(games(2), c));
            answer.addProperty("count", games(2).size());
            return answer;
        });
        s.on("/services/gameDetail", c -> {
            for (JsonObject game : mGames) {
                if (game.get("id").getAsLong() == c.num("id")) {
                    return game;
                }
            }
            throw new StubServer.Fail(PetServicesEndpoints.NOT_FOUND, "no such game");
        });
        s.on("/services/apps", c -> {
            JsonObject answer = new JsonObject();
            answer.add("apps", before(mApps, c));
            answer.addProperty("count", mApps.size());
            return answer;
        });
        s.on("/services/ageConvert", c -> {
            int petType = (int) c.num("petType");
            if (petType != 1 && petType != 2 || c.num("petAge") <= 0 || petType == 1 && c.num("bodySize") <= 0) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "petType, bodySize or petAge");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("humanAge", humanAge(petType, (int) c.num("bodySize"), (int) c.num("petAge")));
            return answer;
        });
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
            if (keyword.isEmpty()) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "missing keyword");
            }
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
