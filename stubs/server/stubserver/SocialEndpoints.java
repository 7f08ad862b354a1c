// Stand-in endpoints for the social part of the app's servers: shares (ShareHttpProtocol), moments circles
// (MomentsHttpProtocol), gifts (GiftHttpProtocol), sticker packs (FaceHttpProtocol) and news (NewsHttpProtocol).
// What users publish, like, review, send and buy is kept in memory; operator content (news, circles, gifts,
// sticker packs) starts empty and is added through the add* methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class SocialEndpoints implements StubServer.Part {
    static final int NO_DELETE_SHARE_PERMISSION = 6102, NOT_FIND_SHARE = 6103, NO_DELETE_COMMENT_PERMISSION = 6104;

    /** A review of a share, news or moments post, or a reply to a moments review. */
    static class Review {
        long id, uid, atUid, toId, time;
        int type, likes;
        String content;
        JsonElement images;
        final Set<Long> likedBy = new HashSet<>();
        final List<Review> replies = new ArrayList<>();
    }

    static class Share {
        long id, uid, petId, partyId, lat, lng, time;
        int type, isVideo;
        String url, attachment, content, address;
        final Map<Long, Long> likes = new LinkedHashMap<>(); // uid -> time
        final List<Review> reviews = new ArrayList<>();
    }

    static class Post {
        long id, uid, circleId, time, replyTime;
        int views; // each /circle/postInfo
        String content;
        JsonElement images;
        final List<Review> reviews = new ArrayList<>();
    }

    static class Circle {
        JsonObject bean;
        final Set<Long> members = new LinkedHashSet<>();
    }

    static class Sent {
        long from, to, giftId, time;
        int count;
    }

    private static SocialEndpoints sInstance;
    private StubServer mServer;
    private long mNextId = 1;
    private final Map<Long, Share> mShares = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> mIgnored = new LinkedHashMap<>();
    private final Map<Long, Circle> mCircles = new LinkedHashMap<>();
    private final Map<Long, Post> mPosts = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mGifts = new LinkedHashMap<>();
    private final List<Sent> mSent = new ArrayList<>();
    private final Map<Long, JsonObject> mFaces = new LinkedHashMap<>();
    private final Map<Long, List<Long>> mBoughtFaces = new LinkedHashMap<>();
    private final Map<Long, Long> mBuyTimes = new LinkedHashMap<>();
    private final JsonArray mNewsCates = new JsonArray();
    private final Map<Long, JsonObject> mNews = new LinkedHashMap<>();
    private final Map<Long, List<Review>> mNewsReviews = new LinkedHashMap<>();
    private final Map<Long, JsonArray> mNewsBanners = new LinkedHashMap<>();
    private final Map<Long, List<Long>> mNewsRecommends = new LinkedHashMap<>();

    public static SocialEndpoints get() {
        return sInstance;
    }

    // ---- operator content (under the server's lock, which its requests run under too)

    public void addNewsCategory(int categoryId, String categoryName) {
        synchronized (mServer) {
            mNewsCates.add(o("categoryId", categoryId, "categoryName", categoryName));
        }
    }

    /**
     * A news item: fields of NewsBean and NewsDetailInfoBean / NewsVideoInfoBean, plus categoryId and type. Its images are
     * picture URLs, or WebImageBean's src with its pixel ("width*height"), as a weekly's: the lists answer their src, an
     * article or lesson each picture as its body marks it.
     */
    public long addNews(JsonObject news) {
        synchronized (mServer) {
            long id = mNextId++;
            news.addProperty("newsId", id);
            news.addProperty("createTime", now());
            if (!news.has("publishTime")) {
                news.addProperty("publishTime", news.get("createTime").getAsLong());
            }
            mNews.put(id, news);
            mNewsReviews.put(id, new ArrayList<Review>());
            return id;
        }
    }

    /** A banner over a category's news list that opens the news (NewsCateBannerBean: its title, icon, showType). */
    public void addNewsBanner(int categoryId, long newsId, String title, String icon) {
        synchronized (mServer) {
            if (!mNewsBanners.containsKey((long) categoryId)) {
                mNewsBanners.put((long) categoryId, new JsonArray());
            }
            mNewsBanners.get((long) categoryId).add(o("newsId", newsId, "title", title, "icon", icon,
                    "showType", mNews.get(newsId).get("showType")));
        }
    }

    /** A news the operator recommends at the head of a category's list (NewsCateNewsBean.recommendList). */
    public void addNewsRecommend(int categoryId, long newsId) {
        synchronized (mServer) {
            if (!mNewsRecommends.containsKey((long) categoryId)) {
                mNewsRecommends.put((long) categoryId, new ArrayList<Long>());
            }
            mNewsRecommends.get((long) categoryId).add(newsId);
        }
    }

    public long addCircle(String name, String icon, String content) {
        synchronized (mServer) {
            Circle circle = new Circle();
            circle.bean = o("id", mNextId++, "circleName", name, "icon", icon, "content", content);
            mCircles.put(circle.bean.get("id").getAsLong(), circle);
            return circle.bean.get("id").getAsLong();
        }
    }

    /** A gift of GiftBean's fields (giftName, icon, charmValue, consumeType, consumeCount, sendDailyCount). */
    public long addGift(JsonObject gift) {
        synchronized (mServer) {
            long id = mNextId++;
            gift.addProperty("giftId", id);
            mGifts.put(id, gift);
            return id;
        }
    }

    /** A sticker pack of FaceBean's fields (name, icon, image, gold, downloadUrl, content, author*) and its stickers under "maps" ({icon, image}). */
    public long addFacePack(JsonObject face) {
        synchronized (mServer) {
            long id = mNextId++;
            face.addProperty("id", id);
            mFaces.put(id, face);
            return id;
        }
    }

    // ---- helpers

    public static JsonObject o(Object... kv) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                out.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                out.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                out.addProperty((String) kv[i], v.toString());
            }
        }
        return out;
    }

    JsonObject user(long uid) {
        StubServer.User user = mServer.user(uid);
        return user == null ? o("uid", uid) : user.bean().deepCopy();
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, long pageNum, long pageSize) {
        int from = (int) Math.max(0, (Math.max(pageNum, 1) - 1) * pageSize);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + pageSize)));
    }

    /** The items older than time (all when time is 0), newest first, at most pageSize. */
    static <T> List<T> before(List<T> all, long time, long pageSize, java.util.function.ToLongFunction<T> timeOf) {
        List<T> out = new ArrayList<>();
        for (T t : all) {
            if ((time <= 0 || timeOf.applyAsLong(t) < time) && out.size() < pageSize) {
                out.add(t);
            }
        }
        return out;
    }

    private long now() {
        // strictly increasing, so time cursors never skip an item made in the same millisecond
        long t = System.currentTimeMillis();
        mLastTime = Math.max(t, mLastTime + 1);
        return mLastTime;
    }

    private long mLastTime;

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    // ---- shares

    private Share share(long id) throws StubServer.Fail {
        Share share = mShares.get(id);
        if (share == null) {
            throw new StubServer.Fail(NOT_FIND_SHARE, "share not found");
        }
        return share;
    }

    /** The shares the caller may see (not ignored by him) that match, newest first. */
    List<Share> shares(long caller, Predicate<Share> filter) {
        List<Share> out = new ArrayList<>();
        Set<Long> ignored = mIgnored.containsKey(caller) ? mIgnored.get(caller) : Collections.<Long>emptySet();
        for (Share s : mShares.values()) {
            if (!ignored.contains(s.id) && filter.test(s)) {
                out.add(0, s);
            }
        }
        return out;
    }

    /** The shares of a pet the caller may see, newest first (the pet's records list them too). */
    List<Share> petShares(long caller, long petId) {
        return shares(caller, sh -> sh.petId == petId);
    }

    JsonObject shareJson(Share s, long caller) {
        JsonArray likes = new JsonArray();
        for (Long uid : s.likes.keySet()) {
            likes.add(user(uid));
        }
        JsonArray reviews = new JsonArray();
        for (Review r : s.reviews.subList(Math.max(0, s.reviews.size() - 3), s.reviews.size())) {
            reviews.add(shareReviewJson(r));
        }
        return o("id", s.id, "user", user(s.uid), "type", s.type, "url", s.url, "attachment", s.attachment, "address", s.address,
                "lat", s.lat, "lng", s.lng, "content", s.content, "createTime", s.time, "reviewNum", s.reviews.size(),
                "isLike", s.likes.containsKey(caller) ? 1 : 0, "likes", likes, "likeNum", s.likes.size(), "reviews", reviews,
                "pet", o("id", s.petId), "activity", s.partyId > 0 ? o("id", s.partyId) : null);
    }

    /** The shares published into an activity, newest first. */
    List<JsonObject> partyShares(long partyId, long caller) {
        List<JsonObject> out = new ArrayList<>();
        for (Share sh : shares(caller, sh -> sh.partyId == partyId)) {
            out.add(shareJson(sh, caller));
        }
        return out;
    }

    private JsonObject shareReviewJson(Review r) {
        return o("id", r.id, "user", user(r.uid), "type", r.type, "atUser", r.atUid > 0 ? user(r.atUid) : null, "content", r.content,
                "createTime", r.time);
    }

    private JsonArray sharesJson(List<Share> shares, long caller) {
        JsonArray a = new JsonArray();
        for (Share s : shares) {
            a.add(shareJson(s, caller));
        }
        return a;
    }

    /** Each author's newest share, authors ordered by that share, newest first. */
    private List<Share> latestPerUser(long caller, Predicate<Share> filter) {
        Map<Long, Share> byUser = new LinkedHashMap<>();
        for (Share s : shares(caller, filter)) {
            if (!byUser.containsKey(s.uid)) {
                byUser.put(s.uid, s);
            }
        }
        return new ArrayList<>(byUser.values());
    }

    /** How many likes the shares of uid got (his space's like count). */
    public int likesOf(long uid) {
        int count = 0;
        for (Share s : mShares.values()) {
            count += s.uid == uid ? s.likes.size() : 0;
        }
        return count;
    }

    /** Who liked the shares of uid, newest like first: LikeUserBean entries with the shares each liked. */
    private JsonObject likeUsers(long uid, long time, long pageSize, long caller) {
        final List<long[]> likes = new ArrayList<>(); // liker, time, share
        for (Share s : mShares.values()) {
            if (s.uid == uid) {
                for (Map.Entry<Long, Long> like : s.likes.entrySet()) {
                    likes.add(new long[]{like.getKey(), like.getValue(), s.id});
                }
            }
        }
        Collections.sort(likes, (a, b) -> Long.compare(b[1], a[1]));
        JsonArray out = new JsonArray();
        for (long[] like : before(likes, time, pageSize, l -> l[1])) {
            out.add(o("user", user(like[0]), "createTime", like[1], "shares", sharesJson(Collections.singletonList(mShares.get(like[2])), caller)));
        }
        return o("likes", out, "count", likes.size());
    }

    private void shareEndpoints(StubServer s) {
        s.on("/share/add", c -> {
            Share share = new Share();
            share.id = mNextId++;
            share.uid = c.me().uid;
            share.petId = c.num("petId");
            share.url = c.str("url");
            share.content = c.str("content");
            share.lat = c.num("lat");
            share.lng = c.num("lng");
            share.address = c.str("address");
            share.type = (int) c.num("type");
            share.attachment = c.str("attachment");
            share.partyId = c.num("activityId");
            share.isVideo = (int) c.num("isVideo");
            share.time = now();
            if (share.url == null && (share.content == null || share.content.isEmpty())) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "empty share");
            }
            mShares.put(share.id, share);
            return o("shareInfo", o("id", share.id));
        });
        s.on("/share/info", c -> shareJson(share(c.num("shareId")), c.uid));
        // An activity's shares, type 1 newest first (paged by time), 2 most liked first (paged by pageNum), with the
        // activity itself.
        s.on("/activity/shareList", c -> {
            JsonObject party = PetServicesEndpoints.get().party(c.num("activityId"), c.uid);
            List<Share> found = shares(c.uid, sh -> sh.partyId == c.num("activityId"));
            if (c.num("type") == 2) {
                found.sort(Comparator.comparingInt((Share sh) -> sh.likes.size()).reversed());
                found = page(found, c.num("pageNum"), c.num("pageSize"));
            } else {
                found = before(found, c.num("time"), c.num("pageSize"), sh -> sh.time);
            }
            return o("shares", sharesJson(found, c.uid), "activity", party);
        });
        s.on("/share/del", c -> {
            Share share = share(c.num("shareId"));
            if (share.uid != c.me().uid) {
                throw new StubServer.Fail(NO_DELETE_SHARE_PERMISSION, "not your share");
            }
            mShares.remove(share.id);
            return null;
        });
        s.on("/share/like", c -> {
            Share liked = share(c.num("shareId"));
            if (liked.likes.put(c.me().uid, now()) == null) {
                JsonElement name = c.me().bean().get("nickName");
                ChatServer.pushLike(liked.uid, c.me().uid, (name == null ? "" : name.getAsString()) + " liked your share", now());
            }
            return null;
        });
        s.on("/share/unlike", c -> {
            share(c.num("shareId")).likes.remove(c.me().uid);
            return null;
        });
        s.on("/share/review", c -> {
            Share share = share(c.num("shareId"));
            Review r = new Review();
            r.id = mNextId++;
            r.uid = c.me().uid;
            r.type = (int) c.num("type");
            r.atUid = c.num("atUid");
            r.content = c.need("content");
            r.time = now();
            share.reviews.add(r);
            ChatServer.pushComment(share.uid, r.uid, r.content, r.time);
            if (r.type == 2 && r.atUid != share.uid) {
                ChatServer.pushComment(r.atUid, r.uid, r.content, r.time);
            }
            return o("id", r.id);
        });
        s.on("/share/delReview", c -> {
            long id = c.num("reviewId");
            for (Share share : mShares.values()) {
                for (Review r : share.reviews) {
                    if (r.id == id) {
                        // the review's author or the share's owner may delete it
                        if (r.uid != c.me().uid && share.uid != c.uid) {
                            throw new StubServer.Fail(NO_DELETE_COMMENT_PERMISSION, "not your review");
                        }
                        share.reviews.remove(r);
                        return null;
                    }
                }
            }
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such review");
        });
        s.on("/share/reviewList", c -> {
            List<Review> reviews = new ArrayList<>(share(c.num("shareId")).reviews);
            Collections.reverse(reviews);
            JsonArray out = new JsonArray();
            for (Review r : page(reviews, c.num("pageNo"), c.num("pageSize"))) {
                out.add(shareReviewJson(r));
            }
            return o("reviews", out, "count", reviews.size());
        });
        s.on("/share/ignore", c -> {
            share(c.num("shareId"));
            mIgnored.computeIfAbsent(c.me().uid, k -> new HashSet<Long>()).add(c.num("shareId"));
            return null;
        });
        s.on("/share/userShares", c -> {
            long uid = c.num("uid");
            List<Share> all = shares(c.uid, sh -> sh.uid == uid);
            List<Share> page = before(all, c.num("time"), c.num("pageSize"), sh -> sh.time);
            return o("shares", sharesJson(page, c.uid), "count", all.size(), "time", page.isEmpty() ? 0 : page.get(page.size() - 1).time);
        });
        s.on("/share/petShares", c -> {
            long petId = c.num("petId");
            List<Share> all = shares(c.uid, sh -> sh.petId == petId);
            List<Share> page = before(all, c.num("time"), c.num("pageSize"), sh -> sh.time);
            return o("shares", sharesJson(page, c.uid), "count", all.size(), "time", page.isEmpty() ? 0 : page.get(page.size() - 1).time);
        });
        s.on("/share/likeUsers", c -> likeUsers(c.num("uid"), c.num("time"), c.num("pageSize"), c.uid));
        s.on("/share/userLikes", c -> likeUsers(c.me().uid, c.num("time"), c.num("pageSize"), c.uid));
        s.on("/share/newComers", c -> {
            // authors ordered by their first share, newest first, each shown with his newest share and
            // the time of his first (the next page starts before the last one's)
            Map<Long, Long> first = new LinkedHashMap<>();
            for (Share sh : mShares.values()) {
                first.putIfAbsent(sh.uid, sh.time);
            }
            List<Share> latest = latestPerUser(c.uid, sh -> true);
            latest.sort(Comparator.comparingLong((Share sh) -> first.get(sh.uid)).reversed());
            JsonArray out = new JsonArray();
            for (Share sh : before(latest, c.num("time"), c.num("pageSize"), sh -> first.get(sh.uid))) {
                out.add(o("share", shareJson(sh, c.uid), "user", user(sh.uid), "time", first.get(sh.uid)));
            }
            return o("newPets", out, "count", latest.size());
        });
        s.on("/share/starPets", c -> {
            // authors ranked by the likes all their shares got
            Map<Long, Integer> likes = new LinkedHashMap<>();
            for (Share sh : mShares.values()) {
                likes.merge(sh.uid, sh.likes.size(), Integer::sum);
            }
            List<Long> uids = new ArrayList<>(likes.keySet());
            uids.sort((a, b) -> likes.get(b) - likes.get(a));
            JsonArray out = new JsonArray();
            for (long uid : page(uids, c.num("pageNum"), c.num("pageSize"))) {
                out.add(o("user", user(uid), "shares", sharesJson(before(shares(c.uid, sh -> sh.uid == uid), 0, 3, sh -> sh.time), c.uid)));
            }
            return o("starPets", out, "count", uids.size());
        });
        s.on("/share/friendsLike", c -> {
            // what other users liked lately (in the stand-in every other user counts as a friend)
            long me = c.me().uid;
            List<long[]> likes = new ArrayList<>();
            for (Share sh : shares(me, sh -> sh.uid != me)) {
                for (Map.Entry<Long, Long> like : sh.likes.entrySet()) {
                    if (like.getKey() != me) {
                        likes.add(new long[]{like.getKey(), like.getValue(), sh.id});
                    }
                }
            }
            likes.sort((a, b) -> Long.compare(b[1], a[1]));
            JsonArray out = new JsonArray();
            for (long[] like : page(likes, c.num("pageNum"), c.num("pageSize"))) {
                out.add(o("share", shareJson(mShares.get(like[2]), me), "user", user(like[0])));
            }
            return o("friendsLikes", out, "count", likes.size());
        });
        s.on("/share/recommendUsers", c -> {
            long gender = c.num("gender"), cityId = c.num("cityId");
            JsonArray out = new JsonArray();
            for (Share sh : page(latestPerUser(c.uid, sh -> {
                JsonObject u = user(sh.uid);
                return sh.uid != c.uid && (gender <= 0 || u.has("gender") && u.get("gender").getAsLong() == gender)
                        && (cityId <= 0 || u.has("cityId") && u.get("cityId").getAsLong() == cityId);
            }), c.num("pageNum"), c.num("pageSize"))) {
                out.add(o("share", shareJson(sh, c.uid), "user", user(sh.uid)));
            }
            return o("recommends", out);
        });
    }

    // ---- moments

    private Circle circle(long id) throws StubServer.Fail {
        Circle circle = mCircles.get(id);
        if (circle == null) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such circle");
        }
        return circle;
    }

    private Post post(long id) throws StubServer.Fail {
        Post post = mPosts.get(id);
        if (post == null) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such post");
        }
        return post;
    }

    private int postCount(long circleId) {
        int n = 0;
        for (Post p : mPosts.values()) {
            n += p.circleId == circleId ? 1 : 0;
        }
        return n;
    }

    /** The review with this id and the post it belongs to. */
    private Object[] review(long id) throws StubServer.Fail {
        for (Post p : mPosts.values()) {
            for (Review r : p.reviews) {
                if (r.id == id) {
                    return new Object[]{p, r};
                }
            }
        }
        throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such review");
    }

    /** reviewCount counts the replies too, as the app's review thread raises it by one for a reply. */
    private JsonObject postJson(Post p) {
        int reviews = p.reviews.size();
        for (Review r : p.reviews) {
            reviews += r.replies.size();
        }
        return o("id", p.id, "user", user(p.uid), "content", p.content, "imageUrls", p.images, "createTime", p.time, "replyTime", p.replyTime,
                "reviewCount", reviews, "pageViews", p.views, "circle", mCircles.get(p.circleId).bean);
    }

    /** All circle posts as the app reads them, the most reviewed first, then the newest (CircleEndpoints' hot posts). */
    List<JsonObject> hotPosts() {
        List<Post> posts = new ArrayList<>(mPosts.values());
        posts.sort((a, b) -> a.reviews.size() != b.reviews.size() ? b.reviews.size() - a.reviews.size() : Long.compare(b.time, a.time));
        List<JsonObject> out = new ArrayList<>();
        for (Post p : posts) {
            out.add(postJson(p));
        }
        return out;
    }

    /** The circle posts of uid as the app reads them (for the poster list of PetServicesEndpoints). */
    /** A circle post a user collected, or null. */
    JsonObject collectTarget(long id) {
        Post post = mPosts.get(id);
        return post == null ? null : postJson(post);
    }

    List<JsonObject> postsOf(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (Post p : mPosts.values()) {
            if (p.uid == uid) {
                out.add(postJson(p));
            }
        }
        return out;
    }

    private JsonObject replyJson(Review r) {
        return o("id", r.id, "user", user(r.uid), "atUser", r.atUid > 0 ? user(r.atUid) : null, "content", r.content, "replyTime", r.time);
    }

    private void momentsEndpoints(StubServer s) {
        s.on("/circle/list", c -> {
            JsonArray out = new JsonArray();
            for (Circle circle : page(new ArrayList<>(mCircles.values()), c.num("pageNum"), c.num("pageSize"))) {
                long id = circle.bean.get("id").getAsLong();
                out.add(o("circle", circle.bean, "postCount", postCount(id), "isJoin", circle.members.contains(c.uid) ? 1 : 0));
            }
            return o("circles", out, "count", mCircles.size());
        });
        s.on("/circle/homePage", c -> {
            JsonArray mine = new JsonArray(), others = new JsonArray();
            for (Circle circle : mCircles.values()) {
                long id = circle.bean.get("id").getAsLong();
                boolean joined = circle.members.contains(c.uid);
                (joined ? mine : others).add(o("circle", circle.bean, "postCount", postCount(id), "isJoin", joined ? 1 : 0));
            }
            return o("myCircles", mine, "recommendCircles", others);
        });
        s.on("/circle/info", c -> {
            Circle circle = circle(c.num("circleId"));
            long id = circle.bean.get("id").getAsLong(), day = System.currentTimeMillis() - 86400000L;
            int today = 0;
            for (Post p : mPosts.values()) {
                today += p.circleId == id && p.time > day ? 1 : 0;
            }
            return o("circle", circle.bean, "postCount", postCount(id), "dayNewPostCount", today, "memberCount", circle.members.size(),
                    "isJoin", circle.members.contains(c.uid) ? 1 : 0);
        });
        s.on("/circle/join", c -> {
            circle(c.num("circleId")).members.add(c.me().uid);
            return null;
        });
        s.on("/circle/quit", c -> {
            circle(c.num("circleId")).members.remove(c.me().uid);
            return null;
        });
        s.on("/circle/publish", c -> {
            Post p = new Post();
            p.circleId = circle(c.num("circleId")).bean.get("id").getAsLong();
            p.id = mNextId++;
            p.uid = c.me().uid;
            p.content = c.str("content");
            p.images = c.param.get("imageUrls");
            p.time = p.replyTime = now();
            if ((p.content == null || p.content.isEmpty()) && (p.images == null || !p.images.isJsonArray() || p.images.getAsJsonArray().size() == 0)) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "empty post");
            }
            mPosts.put(p.id, p);
            return o("id", p.id);
        });
        s.on("/circle/review", c -> {
            Post p = post(c.num("postId"));
            Review r = new Review();
            r.id = mNextId++;
            r.uid = c.me().uid;
            r.content = c.str("content");
            r.images = c.param.get("imageUrls");
            r.time = p.replyTime = now();
            p.reviews.add(r);
            ChatServer.pushComment(p.uid, r.uid, r.content, r.time);
            return o("id", r.id);
        });
        s.on("/circle/reply", c -> {
            Review review = (Review) review(c.num("reviewId"))[1];
            Review r = new Review();
            r.id = mNextId++;
            r.uid = c.me().uid;
            r.type = (int) c.num("type");
            r.atUid = c.num("byUid");
            r.toId = c.num("byReplyId");
            r.content = c.need("content");
            r.time = now();
            review.replies.add(r);
            ChatServer.pushComment(review.uid, r.uid, r.content, r.time);
            return o("id", r.id);
        });
        s.on("/circle/delPost", c -> {
            Post p = post(c.num("postId"));
            if (p.uid != c.me().uid) {
                throw new StubServer.Fail(NO_DELETE_SHARE_PERMISSION, "not your post");
            }
            mPosts.remove(p.id);
            return null;
        });
        s.on("/circle/delReview", c -> {
            Object[] found = review(c.num("reviewId"));
            Post p = (Post) found[0];
            if (((Review) found[1]).uid != c.me().uid && p.uid != c.uid) {
                throw new StubServer.Fail(NO_DELETE_COMMENT_PERMISSION, "not your review");
            }
            p.reviews.remove(found[1]);
            return null;
        });
        s.on("/circle/delReply", c -> {
            long id = c.num("replyId");
            for (Post p : mPosts.values()) {
                for (Review r : p.reviews) {
                    for (Review reply : r.replies) {
                        if (reply.id == id) {
                            if (reply.uid != c.me().uid && p.uid != c.uid) {
                                throw new StubServer.Fail(NO_DELETE_COMMENT_PERMISSION, "not your reply");
                            }
                            r.replies.remove(reply);
                            return null;
                        }
                    }
                }
            }
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such reply");
        });
        s.on("/circle/reviewInfo", c -> {
            Object[] found = review(c.num("reviewId"));
            Review r = (Review) found[1];
            Post p = (Post) found[0];
            JsonArray replies = new JsonArray();
            for (Review reply : before(reversed(r.replies), 0, 3, x -> x.time)) {
                replies.add(replyJson(reply));
            }
            return o("review", o("id", r.id, "user", user(r.uid), "cell", p.reviews.indexOf(r) + 1, "replyList", replies, "content", r.content,
                    "imageUrls", r.images, "reviewTime", r.time, "replyCount", r.replies.size()), "post", postJson(p));
        });
        s.on("/circle/replyList", c -> {
            Review r = (Review) review(c.num("reviewId"))[1];
            JsonArray out = new JsonArray();
            for (Review reply : before(reversed(r.replies), c.num("time"), c.num("pageSize"), x -> x.time)) {
                out.add(replyJson(reply));
            }
            return o("replyList", out, "count", r.replies.size());
        });
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    // ---- gifts

    private int sentToday(long from, long giftId) {
        long day = System.currentTimeMillis() / 86400000L;
        int n = 0;
        for (Sent sent : mSent) {
            n += sent.from == from && sent.giftId == giftId && sent.time / 86400000L == day ? sent.count : 0;
        }
        return n;
    }

    private JsonObject giftJson(long giftId, long caller) {
        JsonObject gift = mGifts.get(giftId).deepCopy();
        gift.addProperty("hadSendCount", sentToday(caller, giftId));
        return gift;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private void giftEndpoints(StubServer s) {
        s.on("/gift/list", c -> {
            JsonArray out = new JsonArray();
            for (long id : page(new ArrayList<>(mGifts.keySet()), c.num("pageNum"), c.num("pageSize"))) {
                out.add(giftJson(id, c.uid));
            }
            return o("gifts", out, "count", mGifts.size());
        });
        s.on("/gift/send", c -> {
            long me = c.me().uid, to = c.num("uid"), giftId = c.num("giftId");
            int count = (int) c.num("count");
            JsonObject gift = mGifts.get(giftId);
            if (gift == null || count <= 0 || to == me || mServer.user(to) == null) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "bad gift");
            }
            int daily = num(gift, "sendDailyCount"), had = sentToday(me, giftId);
            if (daily > 0 && had + count > daily) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "daily limit reached");
            }
            // consumeType 2 costs coins, 3 diamonds (GiftSendActivity's balance check), consumeCount each
            String wallet = num(gift, "consumeType") == 2 ? "coin" : num(gift, "consumeType") == 3 ? "diamond" : null;
            if (wallet != null) {
                StubServer.User sender = c.me();
                long have = sender.info.has(wallet) ? sender.info.get(wallet).getAsLong() : 0, cost = (long) num(gift, "consumeCount") * count;
                if (have < cost) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not enough " + wallet + "s");
                }
                sender.info.addProperty(wallet, have - cost);
            }
            Sent sent = new Sent();
            sent.from = me;
            sent.to = to;
            sent.giftId = giftId;
            sent.count = count;
            sent.time = now();
            mSent.add(sent);
            // the receiver's charm (UserInfoBean.charmValue) grows by the gifts' charm
            JsonObject receiver = mServer.user(to).info;
            int charm = (receiver.has("charmValue") ? receiver.get("charmValue").getAsInt() : 0) + num(gift, "charmValue") * count;
            receiver.addProperty("charmValue", charm);
            return o("giftId", giftId, "hadSendCount", had + count, "charmValue", charm);
        });
        s.on("/gift/receiveInfoList", c -> {
            long uid = c.num("uid") > 0 ? c.num("uid") : c.me().uid;
            List<Sent> got = new ArrayList<>();
            for (Sent sent : mSent) {
                if (sent.to == uid) {
                    got.add(0, sent);
                }
            }
            JsonArray out = new JsonArray();
            for (Sent sent : page(got, c.num("pageNum"), c.num("pageSize"))) {
                JsonObject gift = mGifts.get(sent.giftId).deepCopy();
                gift.addProperty("giftCount", sent.count);
                out.add(o("gift", gift, "user", user(sent.from), "sendTime", sent.time));
            }
            return o("receives", out, "count", got.size());
        });
        s.on("/gift/userGifts", c -> {
            // the gifts uid received, one entry per gift with how many
            long uid = c.num("uid") > 0 ? c.num("uid") : c.me().uid;
            Map<Long, Integer> counts = new LinkedHashMap<>();
            int total = 0;
            for (Sent sent : mSent) {
                if (sent.to == uid) {
                    counts.merge(sent.giftId, sent.count, Integer::sum);
                    total += sent.count;
                }
            }
            JsonArray out = new JsonArray();
            for (long id : page(new ArrayList<>(counts.keySet()), c.num("pageNum"), c.num("pageSize"))) {
                JsonObject gift = mGifts.get(id).deepCopy();
                gift.addProperty("giftCount", counts.get(id));
                out.add(gift);
            }
            return o("gifts", out, "giftCount", total, "count", counts.size());
        });
        s.on("/gift/fansRank", c -> {
            // who gave uid the most charm
            long uid = c.num("uid") > 0 ? c.num("uid") : c.me().uid;
            Map<Long, Integer> charm = new LinkedHashMap<>();
            int total = 0;
            for (Sent sent : mSent) {
                if (sent.to == uid) {
                    int v = num(mGifts.get(sent.giftId), "charmValue") * sent.count;
                    charm.merge(sent.from, v, Integer::sum);
                    total += v;
                }
            }
            List<Long> fans = new ArrayList<>(charm.keySet());
            fans.sort((a, b) -> charm.get(b) - charm.get(a));
            JsonArray out = new JsonArray();
            for (long fan : page(fans, c.num("pageNum"), c.num("pageSize"))) {
                out.add(o("user", user(fan), "charmValue", String.valueOf(charm.get(fan))));
            }
            return o("sendCharmValue", String.valueOf(total), "ranks", out, "count", fans.size());
        });
    }

    // ---- sticker packs

    private List<Long> bought(long uid) {
        return mBoughtFaces.computeIfAbsent(uid, k -> new ArrayList<Long>());
    }

    private JsonObject faceJson(long id, long uid) {
        JsonObject face = mFaces.get(id).deepCopy();
        boolean has = mServer.user(uid) != null && bought(uid).contains(id);
        face.addProperty("buyStatus", has ? 1 : 0);
        if (has) {
            face.addProperty("buyTime", mBuyTimes.get(uid * 1000003L + id));
        }
        return face;
    }

    private JsonArray facesJson(List<Long> ids, long uid) {
        JsonArray out = new JsonArray();
        for (long id : ids) {
            out.add(faceJson(id, uid));
        }
        return out;
    }

    private void faceEndpoints(StubServer s) {
        s.on("/maps/centerList", c -> o("maps", facesJson(page(new ArrayList<>(mFaces.keySet()), c.num("pageNum"), c.num("pageSize")), c.uid)));
        s.on("/maps/info", c -> {
            long id = c.num("mapsId");
            if (!mFaces.containsKey(id)) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such pack");
            }
            // the pack's stickers (FaceDetailMapsBean's icon and image), as the operator added them under "maps"
            JsonObject info = faceJson(id, c.uid);
            JsonElement maps = info.remove("maps");
            return o("mapsInfo", info, "maps", maps == null ? new JsonArray() : maps);
        });
        s.on("/maps/buy", c -> {
            long id = c.num("mapsId"), me = c.me().uid;
            JsonObject face = mFaces.get(id);
            if (face == null) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such pack");
            }
            if (!bought(me).contains(id)) {
                // paid with the coins kept in the user's info
                StubServer.User buyer = c.me();
                long coin = buyer.info.has("coin") ? buyer.info.get("coin").getAsLong() : 0, gold = num(face, "gold");
                if (coin < gold) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not enough coins");
                }
                if (gold > 0) {
                    buyer.info.addProperty("coin", coin - gold);
                    PetServicesEndpoints.get().addCoinRecord(me, face.get("name").getAsString(),
                            face.has("icon") ? face.get("icon").getAsString() : "", -gold, 3, "Delivered");
                }
                bought(me).add(0, id);
                mBuyTimes.put(me * 1000003L + id, now());
            }
            return null;
        });
        s.on("/maps/buyList", c -> o("buyRecords", facesJson(page(bought(c.me().uid), c.num("pageNum"), c.num("pageSize")), c.uid)));
        s.on("/maps/useList", c -> o("useList", facesJson(bought(c.me().uid), c.uid)));
        s.on("/maps/delete", c -> {
            bought(c.me().uid).remove(c.num("mapsId"));
            return null;
        });
        s.on("/maps/sequence", c -> {
            List<Long> order = new ArrayList<>();
            for (JsonElement e : c.param.getAsJsonArray("mapsIds")) {
                order.add(e.getAsLong());
            }
            List<Long> mine = bought(c.me().uid);
            if (!new HashSet<>(order).equals(new HashSet<>(mine))) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not the packs you have");
            }
            mine.clear();
            mine.addAll(order);
            return null;
        });
    }

    // ---- news

    private JsonObject news(long id) throws StubServer.Fail {
        JsonObject news = mNews.get(id);
        if (news == null) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such news");
        }
        return news;
    }

    /** A news as the detail pages read it, with its review count. */
    JsonObject newsInfo(long id) throws StubServer.Fail {
        return withReviewNum(news(id));
    }

    /** The collected flag of a detail page (collect type 4 a news, 6 a study lesson) for the caller. */
    private JsonObject withCollected(JsonObject info, long caller, int collectType) {
        UserEndpoints collects = UserEndpoints.get();
        info.addProperty("isCollected", collects != null && collects.isCollected(caller, collectType, info.get("newsId").getAsLong()) ? 1 : 2);
        return info;
    }

    /**
     * The article's pictures as its page places them (WebImageBean): the body's <!--IMG#i--> is picture i, with the size
     * ("width*height" pixel) the operator gave it, as a weekly's pictures carry theirs.
     */
    private static JsonObject withWebImages(JsonObject info, JsonObject news) {
        JsonArray images = new JsonArray();
        if (news.has("images")) {
            int i = 0;
            for (JsonElement image : news.getAsJsonArray("images")) {
                JsonObject web = image.isJsonObject() ? image.getAsJsonObject().deepCopy() : o("src", image.getAsString());
                web.addProperty("ref", "<!--IMG#" + i++ + "-->");
                images.add(web);
            }
        }
        info.add("images", images);
        return info;
    }

    List<JsonObject> newsWhere(Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : mNews.values()) {
            if (filter.test(n)) {
                out.add(0, withReviewNum(n));
            }
        }
        return out;
    }

    /** A news as its lists read it (NewsBean): its review count, and its pictures' src only. */
    private JsonObject withReviewNum(JsonObject n) {
        JsonObject out = n.deepCopy();
        out.addProperty("reviewNum", mNewsReviews.get(n.get("newsId").getAsLong()).size());
        if (out.has("images")) {
            JsonArray srcs = new JsonArray();
            for (JsonElement image : out.getAsJsonArray("images")) {
                srcs.add(image.isJsonObject() ? image.getAsJsonObject().get("src") : image);
            }
            out.add("images", srcs);
        }
        return out;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private JsonObject newsReviewJson(Review r, long caller, List<Review> all) {
        return o("reviewId", r.id, "user", user(r.uid), "content", r.content, "reviewTime", r.time, "likeNum", r.likedBy.size(),
                "isLiked", r.likedBy.contains(caller) ? 1 : 2, "floor", all.indexOf(r) + 1, "atUser", r.atUid > 0 ? user(r.atUid) : null,
                "toReviewId", r.toId);
    }

    private Review newsReview(long id) throws StubServer.Fail {
        for (List<Review> reviews : mNewsReviews.values()) {
            for (Review r : reviews) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such review");
    }

    private void newsEndpoints(StubServer s) {
        s.on("/news/cates", c -> o("defaultList", mNewsCates, "cateList", mNewsCates));
        s.on("/news/cateNewsList", c -> {
            long cate = c.num("categoryId");
            List<JsonObject> all = newsWhere(n -> n.has("categoryId") && n.get("categoryId").getAsLong() == cate);
            List<JsonObject> page = before(all, c.num("time"), c.num("pageSize"), n -> n.get("createTime").getAsLong());
            // count: all news of the category; banners and recommended news: the operator's, with the first page
            JsonArray recommends = new JsonArray();
            if (c.num("time") <= 0 && mNewsRecommends.containsKey(cate)) {
                for (long id : mNewsRecommends.get(cate)) {
                    recommends.add(withReviewNum(news(id)));
                }
            }
            return o("newsList", arr(page), "count", all.size(), "time", page.isEmpty() ? 0 : page.get(page.size() - 1).get("createTime").getAsLong(),
                    "banners", c.num("time") <= 0 ? mNewsBanners.get(cate) : null, "recommendList", recommends);
        });
        s.on("/news/recommend", c -> {
            // other news of the same category (all news when newsId is not given), newest first
            long id = c.num("newsId");
            JsonElement cate = id > 0 ? news(id).get("categoryId") : null;
            List<JsonObject> all = newsWhere(n -> n.get("newsId").getAsLong() != id && (cate == null || cate.equals(n.get("categoryId"))));
            return o("newsList", arr(page(all, c.num("pageNum"), c.num("pageSize"))), "count", all.size());
        });
        s.on("/news/search", c -> {
            String key = c.need("keyword").toLowerCase();
            // in the title or summary, or one of the news' keywords
            List<JsonObject> all = newsWhere(n -> (text(n, "title") + " " + text(n, "summary")).toLowerCase().contains(key)
                    || (n.has("keywordList") && n.getAsJsonArray("keywordList").toString().toLowerCase().contains("\"" + key + "\"")));
            return o("newsList", arr(page(all, c.num("pageNum"), c.num("pageSize"))), "count", all.size());
        });
        s.on("/news/info", c -> {
            JsonObject news = news(c.num("newsId"));
            long type = c.num("type");
            if (type > 0 && (!news.has("type") || news.get("type").getAsLong() != type)) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no such news");
            }
            return withCollected(withWebImages(withReviewNum(news), news), c.uid, type == 6 ? 6 : 4);
        });
        s.on("/news/videoInfo", c -> {
            // a study lesson's video is collected as a lesson (6), other videos as news (4)
            JsonObject news = news(c.num("newsId"));
            return withCollected(withReviewNum(news), c.uid, news.has("type") && news.get("type").getAsLong() == 6 ? 6 : 4);
        });
        s.on("/news/videoPlay", c -> {
            JsonObject video = news(c.num("newsId")).getAsJsonObject("video");
            if (video == null) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no video");
            }
            video.addProperty("videoPlayTimes", String.valueOf(video.has("videoPlayTimes") ? video.get("videoPlayTimes").getAsLong() + 1 : 1));
            return null;
        });
        s.on("/news/review", c -> {
            long newsId = c.num("newsId");
            news(newsId);
            Review r = new Review();
            r.id = mNextId++;
            r.uid = c.me().uid;
            r.type = (int) c.num("type");
            r.toId = c.num("toReviewId");
            r.atUid = c.num("atUid");
            r.content = c.need("content");
            r.time = now();
            if (r.toId > 0) {
                newsReview(r.toId);
            }
            List<Review> reviews = mNewsReviews.get(newsId);
            reviews.add(r);
            return o("reviewId", r.id, "toReviewId", r.toId, "floor", reviews.size());
        });
        s.on("/news/like", c -> {
            newsReview(c.num("reviewId")).likedBy.add(c.me().uid);
            return null;
        });
        s.on("/news/unlike", c -> {
            newsReview(c.num("reviewId")).likedBy.remove(c.me().uid);
            return null;
        });
        s.on("/news/newestReviewList", c -> {
            List<Review> all = mNewsReviews.get(news(c.num("newsId")).get("newsId").getAsLong());
            JsonArray out = new JsonArray();
            for (Review r : before(reversed(all), c.num("time"), c.num("pageSize"), x -> x.time)) {
                out.add(newsReviewJson(r, c.uid, all));
            }
            return o("reviews", out, "count", all.size());
        });
        s.on("/news/hotReviewList", c -> {
            // liked reviews, most likes first
            List<Review> all = mNewsReviews.get(news(c.num("newsId")).get("newsId").getAsLong());
            List<Review> hot = new ArrayList<>();
            for (Review r : all) {
                if (!r.likedBy.isEmpty()) {
                    hot.add(r);
                }
            }
            hot.sort((a, b) -> b.likedBy.size() - a.likedBy.size());
            JsonArray out = new JsonArray();
            for (Review r : page(hot, c.num("pageNum"), c.num("pageSize"))) {
                out.add(newsReviewJson(r, c.uid, all));
            }
            return o("reviews", out);
        });
    }

    // ---- share rankings, share likes, circle posts and reviews (the uiscreens1 screens)

    private static final long DAY = 86400000L;

    /** The shares made on the (UTC) day of dayStart, most likes first. */
    private List<Share> dayShares(long dayStart) {
        List<Share> out = new ArrayList<>();
        for (Share s : mShares.values()) {
            if (s.time >= dayStart && s.time < dayStart + DAY) {
                out.add(s);
            }
        }
        out.sort((a, b) -> Integer.compare(b.likes.size(), a.likes.size()));
        return out;
    }

    private JsonObject postReviewJson(Post p, Review r) {
        JsonArray replies = new JsonArray();
        for (Review reply : before(reversed(r.replies), 0, 3, x -> x.time)) {
            replies.add(replyJson(reply));
        }
        return o("id", r.id, "user", user(r.uid), "cell", p.reviews.indexOf(r) + 1, "replyList", replies, "content", r.content,
                "imageUrls", r.images, "reviewTime", r.time, "replyCount", r.replies.size());
    }

    /**
     * The charm (gift value received) or pride (gift value given) ranking: type 1 counts this
     * month's gifts (UTC), 2 all of them.
     */
    private JsonObject giftRank(StubServer.Call c, boolean charm) {
        java.util.Calendar month = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        month.set(month.get(java.util.Calendar.YEAR), month.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
        long from = c.num("type") == 1 ? month.getTimeInMillis() : 0;
        Map<Long, Integer> charmOf = new LinkedHashMap<>(), prideOf = new LinkedHashMap<>();
        for (Sent sent : mSent) {
            if (sent.time >= from) {
                int v = num(mGifts.get(sent.giftId), "charmValue") * sent.count;
                charmOf.merge(sent.to, v, Integer::sum);
                prideOf.merge(sent.from, v, Integer::sum);
            }
        }
        Map<Long, Integer> values = charm ? charmOf : prideOf;
        List<Long> uids = new ArrayList<>(values.keySet());
        uids.sort((a, b) -> Integer.compare(values.get(b), values.get(a)));
        JsonArray out = new JsonArray();
        for (long uid : page(uids, c.num("pageNum"), c.num("pageSize"))) {
            out.add(o("user", user(uid), "charmValue", charmOf.getOrDefault(uid, 0), "prideValue", prideOf.getOrDefault(uid, 0)));
        }
        int myRank = uids.indexOf(c.uid) + 1;
        return o("myRank", myRank, "myRankName", String.valueOf(myRank), "myCharmValue", charmOf.getOrDefault(c.uid, 0),
                "myPrideValue", prideOf.getOrDefault(c.uid, 0), "ranks", out);
    }

    private void rankAndDetailEndpoints(StubServer s) {
        s.on("/gift/charmRank", c -> giftRank(c, true));
        s.on("/gift/prideRank", c -> giftRank(c, false));
        s.on("/share/likeList", c -> {
            Share share = share(c.num("shareId"));
            List<Map.Entry<Long, Long>> likes = reversed(new ArrayList<>(share.likes.entrySet()));
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, Long> like : before(likes, c.num("time"), c.num("pageSize"), Map.Entry::getValue)) {
                out.add(o("user", user(like.getKey()), "createTime", like.getValue()));
            }
            return o("likes", out, "count", likes.size());
        });
        s.on("/share/dayRank", c -> {
            long time = c.num("time") > 0 ? c.num("time") : System.currentTimeMillis();
            long day = time / DAY * DAY;
            return o("date", day, "shares", sharesJson(dayShares(day), c.uid));
        });
        s.on("/share/historyRank", c -> {
            // Days before the cursor day (before today when 0) that have shares, newest first.
            long cursor = (c.num("time") > 0 ? c.num("time") : System.currentTimeMillis()) / DAY * DAY;
            Set<Long> days = new java.util.TreeSet<>(Collections.reverseOrder());
            for (Share share : mShares.values()) {
                if (share.time < cursor) {
                    days.add(share.time / DAY * DAY);
                }
            }
            JsonArray out = new JsonArray();
            for (long day : days) {
                if (out.size() >= c.num("pageSize")) {
                    break;
                }
                List<Share> top = dayShares(day);
                out.add(o("date", day, "shares", sharesJson(top.subList(0, Math.min(3, top.size())), c.uid)));
            }
            return o("ranks", out);
        });
        s.on("/circle/postList", c -> {
            // type 2: the caller's own posts, newest first; otherwise all posts by last reply.
            long circleId = circle(c.num("circleId")).bean.get("id").getAsLong();
            boolean mine = c.num("type") == 2;
            List<Post> posts = new ArrayList<>();
            for (Post p : mPosts.values()) {
                if (p.circleId == circleId && (!mine || p.uid == c.uid)) {
                    posts.add(p);
                }
            }
            posts.sort((a, b) -> Long.compare(mine ? b.time : b.replyTime, mine ? a.time : a.replyTime));
            JsonArray out = new JsonArray();
            for (Post p : before(posts, c.num("time"), c.num("pageSize"), x -> mine ? x.time : x.replyTime)) {
                out.add(postJson(p));
            }
            return o("topPosts", new JsonArray(), "posts", out);
        });
        s.on("/circle/postInfo", c -> {
            Post p = post(c.num("postId"));
            p.views++;
            return postJson(p);
        });
        s.on("/circle/reviewList", c -> {
            // Oldest first, after the cursor; showOwner 1 keeps only the poster's reviews.
            Post p = post(c.num("postId"));
            JsonArray out = new JsonArray();
            int count = 0;
            for (Review r : p.reviews) {
                if (c.num("showOwner") == 1 && r.uid != p.uid) {
                    continue;
                }
                count++;
                if (r.time > c.num("time") && out.size() < c.num("pageSize")) {
                    out.add(postReviewJson(p, r));
                }
            }
            return o("reviews", out, "count", count);
        });
    }

    // ---- the comments others left on the caller's content (UserHttpProtocol.getUserComments)

    /**
     * Others' reviews of uid's shares, and their answers to uid on other shares (UserCommentBean type 1,
     * reviewType as the review's type: 1 on the share, 2 an answer); others' reviews of uid's circle posts
     * (type 4, reviewType 1) and their replies to uid's reviews of posts (type 4, reviewType 2).
     */
    private List<JsonObject> commentsFor(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (Share s : mShares.values()) {
            for (Review r : s.reviews) {
                if (r.uid != uid && (s.uid == uid || r.type == 2 && r.atUid == uid)) {
                    out.add(o("user", user(r.uid), "type", 1, "targetObject", o("createTime", r.time, "content", r.content,
                            "shareType", s.type, "url", s.url, "attachment", s.attachment, "reviewType", s.uid == uid ? r.type : 2)));
                }
            }
        }
        for (Post p : mPosts.values()) {
            for (Review r : p.reviews) {
                if (p.uid == uid && r.uid != uid) {
                    out.add(o("user", user(r.uid), "type", 4, "targetObject", o("reviewType", 1, "reply", r.content, "title", p.content,
                            "createTime", r.time)));
                }
                for (Review reply : r.replies) {
                    if (r.uid == uid && reply.uid != uid) {
                        out.add(o("user", user(reply.uid), "type", 4, "targetObject", o("reviewType", 2, "reply", reply.content,
                                "content", r.content, "createTime", reply.time)));
                    }
                }
            }
        }
        return out;
    }

    private void commentEndpoints(StubServer s) {
        s.on("/user/getMyReviewList", c -> {
            long me = c.me().uid;
            List<JsonObject> all = commentsFor(me);
            if (PetServicesEndpoints.get() != null) {
                all.addAll(PetServicesEndpoints.get().commentsFor(me));
            }
            all.sort((a, b) -> Long.compare(b.getAsJsonObject("targetObject").get("createTime").getAsLong(),
                    a.getAsJsonObject("targetObject").get("createTime").getAsLong()));
            return o("comments", arr(page(all, c.num("pageNum"), c.num("pageSize"))), "count", all.size());
        });
    }

    @Override
    public void start(StubServer server) {
        mServer = server;
        shareEndpoints(server);
        momentsEndpoints(server);
        giftEndpoints(server);
        faceEndpoints(server);
        newsEndpoints(server);
        rankAndDetailEndpoints(server);
        commentEndpoints(server);
        sInstance = this;
    }

    @Override
    public void stop() {
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
