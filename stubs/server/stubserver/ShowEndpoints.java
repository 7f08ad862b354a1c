// Stand-in endpoints for the show tab and its discovery screens, and for finding friends: the share feed
// (/share/choiceList by tag, /share/latest), its tags, the users and pets it recommends (/share/recommendAttentions,
// /share/recommendPets, /share/boysGirls), pets and users nearby (/services/nearPets, /services/nearUsers), the users
// recommended to follow (/friend/recommend) and the user search (/search/getUserByKeyword). They work
// on the shares users published (SocialEndpoints), who follows whom (FollowEndpoints) and the places users were seen
// at (the lat/lng of their shares and of their nearby requests). Feed tags are operator content: addShareTag.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShowEndpoints implements StubServer.Part {
    /** MomentsRecomdBean's row tags. */
    static final int ROW_STAR_PETS = 0, ROW_HOT_LIKES = 1, ROW_NEW_COMERS = 2, ROW_FRIENDS_LIKE = 3, ROW_NEAR_PETS = 4;

    private static ShowEndpoints sInstance;
    private StubServer mServer;
    /** tagId -> name; a share is under a tag when its text holds "#name". Tag 1 is the whole feed. */
    private final Map<Long, String> mTags = new LinkedHashMap<>();
    /** uid -> {lat, lng} where he was last seen */
    private final Map<Long, long[]> mPlaces = new HashMap<>();
    /** uid -> how many recommended users he has been shown (the next ones follow on) */
    private final Map<Long, Integer> mRecommendOffsets = new HashMap<>();

    public static ShowEndpoints get() {
        return sInstance;
    }

    /** A tag of the share feed's tag bar (operator content). */
    public void addShareTag(long tagId, String tagName) {
        synchronized (mServer) {
            mTags.put(tagId, tagName);
        }
    }

    // ---- helpers

    private static SocialEndpoints social() {
        return SocialEndpoints.get();
    }

    private Set<Long> follows(long uid) {
        return FollowEndpoints.get().follows(uid);
    }

    private JsonObject userJson(long uid, long caller) {
        JsonObject user = social().user(uid);
        user.addProperty("relation", FollowEndpoints.get().relation(caller, uid));
        JsonElement special = UserEndpoints.get().view(caller, uid).get("isSpecial");
        user.addProperty("isSpecial", special == null ? 2 : special.getAsInt());
        StubServer.User account = mServer.user(uid);
        if (account != null && account.info.has("pets")) {
            user.add("pets", account.info.get("pets").deepCopy());
        }
        return user;
    }

    /** The pet as its owner's info holds it, null when he has no such pet any more. */
    private JsonObject pet(long uid, long petId) {
        StubServer.User account = mServer.user(uid);
        if (petId <= 0 || account == null || !account.info.has("pets")) {
            return null;
        }
        for (JsonElement pet : account.info.getAsJsonArray("pets")) {
            if (pet.getAsJsonObject().get("id").getAsLong() == petId) {
                return pet.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject shareJson(SocialEndpoints.Share share, long caller) {
        JsonObject json = social().shareJson(share, caller);
        json.add("user", userJson(share.uid, caller));
        JsonObject pet = pet(share.uid, share.petId);
        if (pet != null) {
            json.add("pet", pet.deepCopy());
        }
        return json;
    }

    private JsonArray sharesJson(List<SocialEndpoints.Share> shares, long caller) {
        JsonArray out = new JsonArray();
        for (SocialEndpoints.Share share : shares) {
            out.add(shareJson(share, caller));
        }
        return out;
    }

    private static String name(JsonObject user) {
        return user.has("nickName") && !user.get("nickName").isJsonNull() ? user.get("nickName").getAsString() : "";
    }

    /** Remembers where the caller is when the request says so; his shares tell it too. */
    private void seen(StubServer.Call c) {
        if (c.uid > 0 && (c.num("lat") != 0 || c.num("lng") != 0)) {
            mPlaces.put(c.uid, new long[]{c.num("lat"), c.num("lng")});
        }
    }

    private long[] place(long uid) {
        long[] place = mPlaces.get(uid);
        for (SocialEndpoints.Share share : social().shares(0, s -> s.uid == uid && (s.lat != 0 || s.lng != 0))) {
            return place != null ? place : new long[]{share.lat, share.lng};
        }
        return place;
    }

    /** Metres between two points given in degrees times one million. */
    static double distance(long lat1, long lng1, long lat2, long lng2) {
        double dLat = Math.toRadians((lat2 - lat1) / 1E6), dLng = Math.toRadians((lng2 - lng1) / 1E6);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1 / 1E6)) * Math.cos(Math.toRadians(lat2 / 1E6)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The users who published shares (other than the caller), by their newest share, newest first. */
    private List<Long> authors(long caller) {
        List<Long> out = new ArrayList<>();
        for (SocialEndpoints.Share share : social().shares(caller, s -> s.uid != caller)) {
            if (!out.contains(share.uid)) {
                out.add(share.uid);
            }
        }
        return out;
    }

    private JsonObject row(int tag, String key, JsonElement items) {
        JsonObject row = SocialEndpoints.o("tag", tag);
        row.add(key, items);
        return row;
    }

    // ---- endpoints

    @Override
    public void start(StubServer s) {
        mServer = s;
        sInstance = this;
        feedEndpoints(s);
        discoveryEndpoints(s);
        friendEndpoints(s);
    }

    private void feedEndpoints(StubServer s) {
        s.on("/share/tagList", c -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, String> tag : mTags.entrySet()) {
                out.add(SocialEndpoints.o("tagId", tag.getKey(), "tagName", tag.getValue()));
            }
            return SocialEndpoints.o("tagList", out);
        });
        // The feed: shares newest first, paged by time; a tag other than 1 keeps the shares whose text holds #its name.
        s.on("/share/choiceList", c -> {
            String tag = c.num("type") > 1 ? mTags.get(c.num("type")) : null;
            List<SocialEndpoints.Share> shares = social().shares(c.me().uid,
                    sh -> tag == null || sh.content != null && sh.content.contains("#" + tag));
            return SocialEndpoints.o("shares", sharesJson(SocialEndpoints.before(shares, c.num("time"), c.num("pageSize"), sh -> sh.time), c.uid));
        });
        // Everyone's newest shares, paged by time.
        s.on("/share/latest", c -> SocialEndpoints.o("shares", sharesJson(SocialEndpoints.before(social().shares(c.me().uid, sh -> true),
                c.num("time"), c.num("pageSize"), sh -> sh.time), c.uid)));
        // Four users to follow with the text of their newest share: authors the caller does not follow yet, nearest
        // first when he tells where he is; each call goes on to the next four.
        s.on("/share/recommendAttentions", c -> {
            long me = c.me().uid;
            seen(c);
            List<Long> candidates = authors(me);
            candidates.removeAll(follows(me));
            long[] here = mPlaces.get(me);
            if (here != null) {
                candidates.sort((a, b) -> {
                    long[] pa = place(a), pb = place(b);
                    return Double.compare(pa == null ? Double.MAX_VALUE : distance(here[0], here[1], pa[0], pa[1]),
                            pb == null ? Double.MAX_VALUE : distance(here[0], here[1], pb[0], pb[1]));
                });
            }
            JsonArray out = new JsonArray();
            int offset = candidates.size() <= 4 ? 0 : mRecommendOffsets.getOrDefault(me, 0) % candidates.size();
            for (int i = 0; i < Math.min(4, candidates.size()); i++) {
                long uid = candidates.get((offset + i) % candidates.size());
                String text = social().shares(me, sh -> sh.uid == uid).get(0).content;
                out.add(SocialEndpoints.o("user", userJson(uid, me), "content", text));
            }
            mRecommendOffsets.put(me, offset + out.size());
            return SocialEndpoints.o("attentions", out);
        });
    }

    private void discoveryEndpoints(StubServer s) {
        // The discovery rows (MomentsRecomdBean): star pets, most liked shares, newcomers, what others liked lately and
        // the shares nearest to the caller; a row with nothing in it is left out.
        s.on("/share/recommendPets", c -> {
            long me = c.me().uid;
            seen(c);
            List<SocialEndpoints.Share> all = social().shares(me, sh -> true);
            JsonArray rows = new JsonArray();

            Map<Long, Integer> likes = new LinkedHashMap<>();
            for (SocialEndpoints.Share sh : all) {
                likes.merge(sh.uid, sh.likes.size(), Integer::sum);
            }
            List<Long> stars = new ArrayList<>(likes.keySet());
            stars.sort((a, b) -> likes.get(b) - likes.get(a));
            JsonArray starPets = new JsonArray();
            for (long uid : stars.subList(0, Math.min(3, stars.size()))) {
                SocialEndpoints.Share best = null;
                for (SocialEndpoints.Share sh : all) {
                    if (sh.uid == uid && (best == null || sh.likes.size() > best.likes.size())) {
                        best = sh;
                    }
                }
                starPets.add(SocialEndpoints.o("url", best.type == 1 ? best.url : best.attachment, "title", name(social().user(uid))));
            }
            if (starPets.size() > 0) {
                rows.add(row(ROW_STAR_PETS, "starPets", starPets));
            }

            List<SocialEndpoints.Share> hot = new ArrayList<>();
            for (SocialEndpoints.Share sh : all) {
                if (!sh.likes.isEmpty()) {
                    hot.add(sh);
                }
            }
            hot.sort((a, b) -> b.likes.size() - a.likes.size());
            if (!hot.isEmpty()) {
                rows.add(row(ROW_HOT_LIKES, "shares", sharesJson(hot.subList(0, Math.min(4, hot.size())), me)));
            }

            // newcomers: the authors whose first share is newest, each with his newest share
            Map<Long, SocialEndpoints.Share> first = new LinkedHashMap<>(), newest = new LinkedHashMap<>();
            for (SocialEndpoints.Share sh : all) {
                newest.putIfAbsent(sh.uid, sh);
                first.put(sh.uid, sh);
            }
            List<Long> comers = new ArrayList<>(first.keySet());
            comers.sort((a, b) -> Long.compare(first.get(b).time, first.get(a).time));
            List<SocialEndpoints.Share> comerShares = new ArrayList<>();
            for (long uid : comers.subList(0, Math.min(4, comers.size()))) {
                comerShares.add(newest.get(uid));
            }
            if (!comerShares.isEmpty()) {
                rows.add(row(ROW_NEW_COMERS, "shares", sharesJson(comerShares, me)));
            }

            // what others liked lately, newest like first
            List<long[]> liked = new ArrayList<>();
            for (SocialEndpoints.Share sh : all) {
                for (Map.Entry<Long, Long> like : sh.likes.entrySet()) {
                    if (like.getKey() != me && sh.uid != me) {
                        liked.add(new long[]{like.getValue(), sh.id});
                    }
                }
            }
            liked.sort((a, b) -> Long.compare(b[0], a[0]));
            List<SocialEndpoints.Share> likedShares = new ArrayList<>();
            for (long[] like : liked) {
                for (SocialEndpoints.Share sh : all) {
                    if (sh.id == like[1] && !likedShares.contains(sh) && likedShares.size() < 4) {
                        likedShares.add(sh);
                    }
                }
            }
            if (!likedShares.isEmpty()) {
                rows.add(row(ROW_FRIENDS_LIKE, "shares", sharesJson(likedShares, me)));
            }

            List<SocialEndpoints.Share> near = nearPetShares(me, c.num("lat"), c.num("lng"), 0, 0, 0);
            if (!near.isEmpty()) {
                rows.add(row(ROW_NEAR_PETS, "shares", sharesJson(near.subList(0, Math.min(4, near.size())), me)));
            }
            return SocialEndpoints.o("recommends", rows);
        });
        // Boys and girls: the authors who said whether they are a boy or a girl, by their newest share.
        s.on("/share/boysGirls", c -> {
            long me = c.me().uid;
            List<Long> uids = new ArrayList<>();
            for (long uid : authors(me)) {
                JsonObject user = social().user(uid);
                if (user.has("gender") && (user.get("gender").getAsInt() == 1 || user.get("gender").getAsInt() == 2)) {
                    uids.add(uid);
                }
            }
            JsonArray out = new JsonArray();
            for (long uid : SocialEndpoints.page(uids, c.num("pageNum"), c.num("pageSize"))) {
                out.add(userJson(uid, me));
            }
            return SocialEndpoints.o("users", out, "count", uids.size());
        });
        // Pets near the caller: each pet's newest share, nearest first, filtered by the pet's gender, breed and race.
        s.on("/services/nearPets", c -> {
            long me = c.me().uid;
            seen(c);
            List<SocialEndpoints.Share> near = nearPetShares(me, c.num("lat"), c.num("lng"), c.num("gender"), c.num("breedId"), c.num("raceId"));
            JsonArray out = new JsonArray();
            for (SocialEndpoints.Share sh : SocialEndpoints.page(near, c.num("pageNum"), c.num("pageSize"))) {
                out.add(SocialEndpoints.o("share", shareJson(sh, me), "pet", pet(sh.uid, sh.petId).deepCopy(),
                        "distance", distance(c.num("lat"), c.num("lng"), sh.lat, sh.lng)));
            }
            return SocialEndpoints.o("nearPets", out, "count", near.size());
        });
        // Users near the caller, nearest first, with their distance in metres.
        s.on("/services/nearUsers", c -> {
            long me = c.me().uid;
            seen(c);
            List<Long> uids = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            for (StubServer.User user : mServer.users()) {
                long[] there = place(user.uid);
                if (user.uid != me && there != null) {
                    double d = distance(c.num("lat"), c.num("lng"), there[0], there[1]);
                    int at = 0;
                    while (at < distances.size() && distances.get(at) <= d) {
                        at++;
                    }
                    uids.add(at, user.uid);
                    distances.add(at, d);
                }
            }
            JsonArray out = new JsonArray();
            long from = Math.max(0, (Math.max(c.num("pageNum"), 1) - 1) * c.num("pageSize"));
            for (int i = (int) from; i < uids.size() && i < from + c.num("pageSize"); i++) {
                JsonObject user = userJson(uids.get(i), me);
                user.addProperty("distance", distances.get(i));
                out.add(user);
            }
            return SocialEndpoints.o("nearUsers", out, "count", uids.size());
        });
    }

    /** Each pet's newest share (its owner still has the pet), nearest to (lat, lng) first, as the filters say. */
    private List<SocialEndpoints.Share> nearPetShares(long caller, long lat, long lng, long gender, long breedId, long raceId) {
        Set<Long> pets = new HashSet<>();
        List<SocialEndpoints.Share> out = new ArrayList<>();
        for (SocialEndpoints.Share sh : social().shares(caller, sh -> sh.petId > 0)) {
            JsonObject pet = pet(sh.uid, sh.petId);
            if (pet == null || !pets.add(sh.petId)) {
                continue;
            }
            JsonObject breed = pet.has("breed") ? pet.getAsJsonObject("breed") : new JsonObject();
            if ((gender <= 0 || pet.has("gender") && pet.get("gender").getAsLong() == gender)
                    && (breedId <= 0 || breed.has("id") && breed.get("id").getAsLong() == breedId)
                    && (raceId <= 0 || breed.has("raceId") && breed.get("raceId").getAsLong() == raceId)) {
                out.add(sh);
            }
        }
        out.sort((a, b) -> Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng)));
        return out;
    }

    private void friendEndpoints(StubServer s) {
        // Users to follow: those the caller does not follow yet, first the ones most of his followed users follow, then
        // the ones with most fans, then the newest.
        s.on("/friend/recommend", c -> {
            long me = c.me().uid;
            Map<Long, Integer> byFollowed = new HashMap<>(), fans = new HashMap<>();
            List<Long> uids = new ArrayList<>();
            for (StubServer.User user : mServer.users()) {
                if (user.uid != me && !follows(me).contains(user.uid)) {
                    uids.add(user.uid);
                }
                for (long followed : follows(user.uid)) {
                    fans.merge(followed, 1, Integer::sum);
                    if (follows(me).contains(user.uid)) {
                        byFollowed.merge(followed, 1, Integer::sum);
                    }
                }
            }
            uids.sort((a, b) -> byFollowed.getOrDefault(b, 0) != byFollowed.getOrDefault(a, 0)
                    ? byFollowed.getOrDefault(b, 0) - byFollowed.getOrDefault(a, 0)
                    : fans.getOrDefault(b, 0) != fans.getOrDefault(a, 0) ? fans.getOrDefault(b, 0) - fans.getOrDefault(a, 0)
                    : Long.compare(b, a));
            JsonArray out = new JsonArray();
            for (long uid : SocialEndpoints.page(uids, c.num("pageNum"), c.num("pageSize"))) {
                out.add(userJson(uid, me));
            }
            return SocialEndpoints.o("users", out, "count", uids.size());
        });
        // Users whose nickname holds the keyword (or whose uid it is); type narrows them to the caller's followed
        // users (2), fans (3) or friends (4), 0 searches everyone.
        s.on("/search/getUserByKeyword", c -> {
            long me = c.me().uid;
            String keyword = c.need("keyword").trim().toLowerCase();
            int scope = (int) c.num("type");
            List<Long> uids = new ArrayList<>();
            for (StubServer.User user : mServer.users()) {
                int relation = FollowEndpoints.get().relation(me, user.uid);
                boolean inScope = scope == 2 ? relation == 2 || relation == 4 : scope == 3 ? relation == 3 || relation == 4
                        : scope != 4 || relation == 4;
                if (user.uid != me && inScope && (name(user.bean()).toLowerCase().contains(keyword)
                        || String.valueOf(user.uid).equals(keyword))) {
                    uids.add(user.uid);
                }
            }
            Collections.sort(uids);
            JsonArray out = new JsonArray();
            for (long uid : SocialEndpoints.page(uids, c.num("pageNum"), c.num("pageSize"))) {
                out.add(userJson(uid, me));
            }
            return SocialEndpoints.o("users", out, "count", uids.size());
        });
    }

    @Override
    public void stop() {
    }
}
