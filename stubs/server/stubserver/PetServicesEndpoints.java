// Stand-in endpoints for the pet and services part of the app's servers: pets, their records and notices
// (PetHttpProtocol), adopt and mate posts, city shops, expert help and tally (ServicesHttpProtocol), activities
// (PartyHttpProtocol), coin tasks, invite codes, coin records, pay orders and the mall's index (ShopHttpProtocol), the
// wallet and the user's own posts (UserHttpProtocol).
// What users publish, review, vote and change is kept in memory; operator content (pet races, breeds, foods and
// record events, shop categories and shops, help categories, common tally categories, activities, tasks, diamond goods, occupation groups)
// starts empty and is added through the add* methods. A pay order is paid only when the pay service (the SwiftPass
// stand-in, paid only after a test's setPaidForTest(true)) reports it paid; then its diamonds arrive.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class PetServicesEndpoints implements StubServer.Part {
    static final int NOT_FOUND = 300, NO_PERMISSION = 100;
    /** The app's codes (HttpExceptionFilter) for a pet: none, not the caller's, deleted. */
    static final int PET_NOT_EXIST = 6200, NO_UPDATE_PET_INFO_PERMISSION = 6202, PET_DELETED = 6205;
    /** The app's codes for a question, an answer and a reply the caller may not delete (100 makes the app log in again). */
    static final int HELP_HAS_NO_RIGHT_DELETE = 6402, HELP_HAS_NO_RIGHT_DELETE_REVIEW = 6403, HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY = 6405;
    public static final int PARTY_WEEKLY = 1, PARTY_SHARES = 2, PARTY_TEXT = 3, PARTY_VOTE = 4, PARTY_DEBATE = 5;

    /** A post (adopt, mate or help question) or a review or reply; bean is its JSON in the app's bean shape. */
    static class Item {
        long id, uid, parentId, time;
        int status = 1, cityId;
        long lat, lng;
        JsonObject bean = new JsonObject();
        final List<Item> replies = new ArrayList<>();
        final Set<Long> marks = new HashSet<>(); // likes or "useful" marks by uid
    }

    private static PetServicesEndpoints sInstance;
    private StubServer mServer;
    private long mNextId = 1;
    private final Map<Long, JsonObject> mPets = new LinkedHashMap<>();
    private final Set<Long> mDeletedPets = new HashSet<>();
    private final Map<Long, Integer> mPetFood = new HashMap<>();
    private final Map<Long, List<JsonObject>> mRecords = new HashMap<>();
    private final Map<String, JsonObject> mNotices = new HashMap<>(); // petId:type -> notice
    private final JsonArray mRaces = new JsonArray();
    private final Map<Long, JsonObject> mBreeds = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mFoods = new LinkedHashMap<>();
    private final JsonArray mEvents = new JsonArray();
    private final Map<Long, Item> mAdopts = new LinkedHashMap<>();
    private final Map<Long, Item> mMates = new LinkedHashMap<>();
    private final Map<Long, Item> mAdoptReviews = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mCategories = new LinkedHashMap<>();
    private final Map<Long, Item> mShops = new LinkedHashMap<>();
    private final JsonArray mHelpCategories = new JsonArray();
    private final Map<Long, Item> mHelps = new LinkedHashMap<>();
    private final Map<Long, Item> mHelpReviews = new LinkedHashMap<>();
    private final Map<Long, Item> mHelpReplies = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mExperts = new HashMap<>(); // uid -> his category type, title and specialty
    private final Map<Long, List<JsonObject>> mTallyCategories = new HashMap<>();
    private final List<JsonObject> mTallyCommonCategories = new ArrayList<>();
    private final Map<Long, Item> mTallies = new LinkedHashMap<>(); // parentId is the category
    private final Map<Long, JsonObject> mParties = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> mSubscribers = new HashMap<>();
    private final Map<Long, Map<Long, Long>> mVotes = new HashMap<>(); // partyId -> uid -> item
    private final Map<Long, Item> mPartyReviews = new LinkedHashMap<>();
    private final Map<Long, Item> mPartyReplies = new LinkedHashMap<>();
    private final List<long[]> mPartyCards = new ArrayList<>(); // per card: its type, then its party ids
    private final Map<Long, long[]> mPartyUsers = new HashMap<>(); // a weekly's users, as the operator names them
    private final Map<Integer, JsonObject> mTasks = new LinkedHashMap<>();
    private final Map<String, Integer> mTaskCounts = new HashMap<>(); // uid:taskType -> count
    private final Set<Long> mInvited = new HashSet<>();
    private final Map<Long, List<JsonObject>> mCoinRecords = new HashMap<>(); // uid -> coin records, oldest first
    private final Map<String, JsonObject> mGoods = new LinkedHashMap<>();
    private final Map<String, JsonObject> mOrders = new LinkedHashMap<>();
    private final JsonArray mOccupations = new JsonArray();
    private final JsonArray mMallBlocks = new JsonArray();

    public static PetServicesEndpoints get() {
        return sInstance;
    }

    /** A collected item for the user's favorites (1 help question, 2 adopt, 3 mate, 5 city shop), or null. */
    JsonObject collectTarget(int type, long id) {
        Map<Long, Item> items = type == 1 ? mHelps : type == 2 ? mAdopts : type == 3 ? mMates : type == 5 ? mShops : null;
        Item item = items == null ? null : items.get(id);
        return item == null || item.status == 3 ? null : item.bean.deepCopy();
    }

    int petCount(long uid) {
        int count = 0;
        for (JsonObject pet : mPets.values()) {
            count += pet.get("uid").getAsLong() == uid ? 1 : 0;
        }
        return count;
    }

    private static int collected(StubServer.Call c, int type, long id) {
        return UserEndpoints.get() != null && UserEndpoints.get().isCollected(c.uid, type, id) ? 1 : 2;
    }

    // ---- operator content (under the server's lock, which its requests run under too)

    public void addRace(int id, String name) {
        synchronized (mServer) {
            JsonObject race = new JsonObject();
            race.addProperty("id", id);
            race.addProperty("name", name);
            mRaces.add(race);
        }
    }

    public void addBreed(long id, int raceId, String name) {
        addBreed(id, raceId, name, null);
    }

    /** A breed with the colour its tags are drawn in ("#rrggbb"); null leaves it out. */
    public void addBreed(long id, int raceId, String name, String color) {
        synchronized (mServer) {
            JsonObject breed = new JsonObject();
            breed.addProperty("id", id);
            breed.addProperty("raceId", raceId);
            breed.addProperty("name", name);
            breed.addProperty("color", color);
            mBreeds.put(id, breed);
        }
    }

    public void addFood(int id, int raceId, String name, String brand) {
        synchronized (mServer) {
            JsonObject food = new JsonObject();
            food.addProperty("id", id);
            food.addProperty("name", name);
            food.addProperty("brand", brand);
            food.addProperty("raceId", raceId);
            food.addProperty("pinyin", name); // the letters the app sorts and heads the food list by
            mFoods.put(id, food);
        }
    }

    public void addRecordEvent(String name, String content, String icon) {
        synchronized (mServer) {
            JsonObject event = new JsonObject();
            event.addProperty("name", name);
            event.addProperty("content", content);
            event.addProperty("icon", icon);
            mEvents.add(event);
        }
    }

    public void addTallyCategory(long id, String name, String icon) {
        synchronized (mServer) {
            mTallyCommonCategories.add(obj("id", id, "name", name, "icon", icon));
        }
    }

    public void addShopCategory(long id, String name) {
        synchronized (mServer) {
            JsonObject category = new JsonObject();
            category.addProperty("id", id);
            category.addProperty("name", name);
            mCategories.put(id, category);
        }
    }

    /** lat and lng are degrees times one million. */
    public void addShop(long id, long categoryId, int cityId, String name, String address, String tel, long lat, long lng) {
        synchronized (mServer) {
            Item shop = new Item();
            shop.id = id;
            shop.parentId = categoryId;
            shop.cityId = cityId;
            shop.lat = lat;
            shop.lng = lng;
            shop.bean.addProperty("id", id);
            shop.bean.addProperty("name", name);
            shop.bean.addProperty("address", address);
            shop.bean.addProperty("tel", tel);
            shop.bean.addProperty("lat", lat);
            shop.bean.addProperty("lng", lng);
            shop.bean.addProperty("categoryDesc", mCategories.containsKey(categoryId) ? mCategories.get(categoryId).get("name").getAsString() : "");
            mShops.put(id, shop);
        }
    }

    /** An operator passes the review of an adopt or mate post (status 1, in review): it shows as published (status 2). */
    public void approve(long postId) {
        synchronized (mServer) {
            Item item = mAdopts.containsKey(postId) ? mAdopts.get(postId) : mMates.get(postId);
            item.status = 2;
            item.bean.addProperty("status", 2);
        }
    }

    /**
     * An operator makes the user an expert answering questions of the category type: his answers count as an
     * expert's (expert 1 in his info) and he is listed among the category's experts with his title and specialty.
     */
    public void addExpert(long uid, int type, String title, String specialty) {
        synchronized (mServer) {
            StubServer.User user = mServer.user(uid);
            user.info.getAsJsonObject("user").addProperty("expert", 1);
            mExperts.put(uid, obj("type", type, "title", title, "specialty", specialty));
        }
    }

    public void addHelpCategory(int type, String name) {
        synchronized (mServer) {
            JsonObject category = new JsonObject();
            category.addProperty("type", type);
            category.addProperty("name", name);
            mHelpCategories.add(category);
        }
    }

    /** A vote activity (type 4), as {@link #addParty(long, int, String, String, long, String...)}. */
    public void addParty(long id, String title, String content, long endTime, String... items) {
        addParty(id, PARTY_VOTE, title, content, endTime, items);
    }

    /**
     * An activity in the PartyBean shape of a type (PARTY_*): its choices are items of {id, content, itemType}, a
     * debate's first item being side 1 and its second side 2. A photo and video activity takes both (replyType 3).
     */
    public void addParty(long id, int type, String title, String content, long endTime, String... items) {
        synchronized (mServer) {
            JsonObject party = new JsonObject();
            party.addProperty("id", id);
            party.addProperty("type", type);
            party.addProperty("title", title);
            party.addProperty("content", content);
            party.addProperty("body", content);
            party.addProperty("endTime", endTime);
            if (type == PARTY_SHARES) {
                party.addProperty("replyType", 3);
            }
            JsonArray choices = new JsonArray();
            for (int i = 0; i < items.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", i + 1);
                item.addProperty("content", items[i]);
                item.addProperty("itemType", type == PARTY_DEBATE ? i + 1 : 0);
                item.addProperty("count", 0);
                choices.add(item);
            }
            party.add("items", choices);
            mParties.put(id, party);
        }
    }

    /**
     * An activity as above, with more of what the operator gives it: fields of PartyBean and PartyWeekDetailBean, such as
     * icon (its picture: a weekly's cover, a photo activity's banner), banners (AdBean's fields), a weekly's images
     * (WebImageBean's src, ref as its body marks it, "<!--IMG#0-->", pixel "width*height") and relativeActivity; and the
     * users (uids) a weekly shows.
     */
    public void addParty(long id, int type, String title, String content, long endTime, JsonObject more, long... users) {
        addParty(id, type, title, content, endTime);
        synchronized (mServer) {
            for (Map.Entry<String, JsonElement> field : more.entrySet()) {
                mParties.get(id).add(field.getKey(), field.getValue());
            }
            mPartyUsers.put(id, users);
        }
    }

    /**
     * A card of the activities' main list (PartyListBean), shown in the order added: type 1 two weeklies, 2 one
     * photo and video activity with its shares, 3 text activities with their reviews, 4 a vote, 5 a debate, 6 two
     * activities of any type side by side.
     */
    public void addPartyCard(int type, long... partyIds) {
        synchronized (mServer) {
            long[] card = new long[partyIds.length + 1];
            card[0] = type;
            System.arraycopy(partyIds, 0, card, 1, partyIds.length);
            mPartyCards.add(card);
        }
    }

    public void addTask(int taskType, String taskName, int limit, int coinCount) {
        synchronized (mServer) {
            JsonObject task = new JsonObject();
            task.addProperty("id", taskType);
            task.addProperty("taskType", taskType);
            task.addProperty("taskName", taskName);
            task.addProperty("limit", limit);
            task.addProperty("coinCount", coinCount);
            mTasks.put(taskType, task);
        }
    }

    public void addDiamondGoods(String goodsId, String goodsName, String price) {
        addDiamondGoods(goodsId, goodsName, price, 0);
    }

    /** A diamond package whose payment brings the buyer that many diamonds. */
    public void addDiamondGoods(String goodsId, String goodsName, String price, int diamonds) {
        synchronized (mServer) {
            JsonObject goods = new JsonObject();
            goods.addProperty("goodsId", goodsId);
            goods.addProperty("goodsName", goodsName);
            goods.addProperty("price", price);
            goods.addProperty("diamondCount", diamonds);
            mGoods.put(goodsId, goods);
        }
    }

    /** An occupation group (OccupationInfoBean) whose occupations get the ids firstId, firstId + 1, ... */
    public void addOccupationGroup(long groupId, String groupName, long firstId, String... occupations) {
        synchronized (mServer) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < occupations.length; i++) {
                list.add(obj("id", firstId + i, "name", occupations[i]));
            }
            mOccupations.add(obj("groupId", groupId, "groupName", groupName, "occupations", list));
        }
    }

    /** A block of the mall's index, below the others: MallScenesBean's fields (showType, type, title, scenes...). */
    public void addMallBlock(JsonObject block) {
        synchronized (mServer) {
            mMallBlocks.add(block);
        }
    }

    /**
     * Keeps a change of a user's coins as a record in ExchangeHistoryBean's shape: what it was for (goodsInfo name and
     * icon) and orderInfo with the coins per item (earned above 0, spent below 0), the count and a delivery status
     * (0 none, 3 delivered). Called where coins change: a task's reward here, a theme bought in ResourceEndpoints.
     */
    void addCoinRecord(long uid, String name, String icon, long coins, int expressStatus, String expressStatusName) {
        JsonObject record = obj("goodsInfo", obj("name", name, "icon", icon), "orderInfo", obj("coinCount", coins, "goodsCount", 1,
                "expressStatus", expressStatus, "expressStatusName", expressStatusName));
        mCoinRecords.computeIfAbsent(uid, k -> new ArrayList<>()).add(record);
    }

    /** The task type whose count an accepted invite code raises (the app's InviteCodeTaskDetailActivity.TASK_TYPE). */
    public static final int TASK_INVITE_CODE = 4;

    @Override
    public void start(StubServer s) {
        mServer = s;
        sInstance = this;
        petEndpoints();
        adoptMateEndpoints();
        cityEndpoints();
        helpEndpoints();
        myPostsEndpoints();
        partyEndpoints();
        shopEndpoints();
        mServer.on("/system/occupationList", c -> obj("occupationList", mOccupations));
    }

    @Override
    public void stop() {
    }

    // ---- comments for /user/getMyReviewList (SocialEndpoints gathers them)

    /**
     * The comments others left on uid's adopt posts (UserCommentBean type 2) and help questions (type 5,
     * reviewType 1), and their replies to uid's help reviews (type 5, reviewType 2).
     */
    List<JsonObject> commentsFor(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (Item review : mAdoptReviews.values()) {
            Item adopt = mAdopts.get(review.parentId);
            if (adopt != null && adopt.uid == uid && review.uid != uid) {
                JsonElement images = adopt.bean.get("imageUrls");
                String url = images != null && images.isJsonArray() && images.getAsJsonArray().size() > 0
                        ? images.getAsJsonArray().get(0).getAsString() : null;
                out.add(obj("user", user(review.uid), "type", 2, "targetObject", obj("createTime", review.time, "url", url,
                        "content", review.bean.get("content"), "reviewType", 1)));
            }
        }
        for (Item help : mHelps.values()) {
            for (Item review : help.replies) {
                if (help.uid == uid && review.uid != uid) {
                    out.add(obj("user", user(review.uid), "type", 5, "targetObject", obj("reviewType", 1, "reply",
                            review.bean.get("content"), "title", help.bean.get("title"), "createTime", review.time)));
                }
                for (Item reply : review.replies) {
                    if (review.uid == uid && reply.uid != uid) {
                        out.add(obj("user", user(reply.uid), "type", 5, "targetObject", obj("reviewType", 2, "reply",
                                reply.bean.get("content"), "content", review.bean.get("content"), "createTime", reply.time)));
                    }
                }
            }
        }
        return out;
    }

    // ---- helpers

    private long nextId() {
        return mNextId++;
    }

    private JsonObject user(long uid) {
        StubServer.User user = mServer.user(uid);
        JsonObject bean = user == null ? new JsonObject() : user.bean().deepCopy();
        bean.addProperty("uid", uid);
        return bean;
    }

    private static long date(String value) throws StubServer.Fail {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value).getTime();
        } catch (ParseException e) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "date " + value);
        }
    }

    private static <T> T found(T value) throws StubServer.Fail {
        if (value == null) {
            throw new StubServer.Fail(NOT_FOUND, "not found");
        }
        return value;
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            out.add(e);
        }
        return out;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    /** One page (pageNum from 1) of the list. */
    private static <T> List<T> page(List<T> all, long pageNum, long pageSize) {
        int size = pageSize <= 0 ? 20 : (int) pageSize;
        int from = (int) Math.max(0, (Math.max(pageNum, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** Items newest first, older than time (all when time is 0), at most pageSize. */
    private static List<Item> before(List<Item> all, long time, long pageSize) {
        List<Item> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingLong((Item i) -> i.time).reversed());
        List<Item> out = new ArrayList<>();
        for (Item i : sorted) {
            if ((time <= 0 || i.time < time) && out.size() < (pageSize <= 0 ? 20 : pageSize)) {
                out.add(i);
            }
        }
        return out;
    }

    private static double distance(long lat1, long lng1, long lat2, long lng2) {
        double dLat = Math.toRadians((lat2 - lat1) / 1E6), dLng = Math.toRadians((lng2 - lng1) / 1E6);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1 / 1E6)) * Math.cos(Math.toRadians(lat2 / 1E6)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Item own(Map<Long, Item> items, long id, long uid) throws StubServer.Fail {
        return own(items, id, uid, null, NO_PERMISSION);
    }

    /** The item of the id if uid wrote it or, parents given, wrote what it was written under; else code. */
    private Item own(Map<Long, Item> items, long id, long uid, Map<Long, Item> parents, int code) throws StubServer.Fail {
        Item item = found(items.get(id));
        Item parent = parents == null ? null : parents.get(item.parentId);
        if (item.uid != uid && (parent == null || parent.uid != uid)) {
            throw new StubServer.Fail(code, "not yours");
        }
        return item;
    }

    // ---- pets

    /** The pet of the id: the app's 6205 once its owner deleted it, 6200 when there never was one. */
    private JsonObject pet(long id) throws StubServer.Fail {
        JsonObject pet = mPets.get(id);
        if (pet == null) {
            throw new StubServer.Fail(mDeletedPets.contains(id) ? PET_DELETED : PET_NOT_EXIST, "no such pet");
        }
        return pet;
    }

    private JsonObject myPet(StubServer.Call c) throws StubServer.Fail {
        long uid = c.me().uid;
        JsonObject pet = pet(c.num("petId"));
        if (pet.get("uid").getAsLong() != uid) {
            throw new StubServer.Fail(NO_UPDATE_PET_INFO_PERMISSION, "not your pet");
        }
        return pet;
    }

    /** Writes the user's pets into his info, where /user/info and the login answer hand them out, and into his
     *  UserBean, which lists of users (follows, fans, ...) show with his pets. */
    private void syncPets(long uid) {
        JsonArray pets = new JsonArray();
        for (JsonObject pet : mPets.values()) {
            if (pet.get("uid").getAsLong() == uid) {
                pets.add(pet);
            }
        }
        StubServer.User user = mServer.user(uid);
        if (user != null) {
            user.info.add("pets", pets);
            user.bean().add("pets", pets);
        }
    }

    private JsonObject noticeOf(long petId, int type) {
        return mNotices.get(petId + ":" + type);
    }

    private void petEndpoints() {
        StubServer s = mServer;
        s.on("/pet/add", c -> {
            long uid = c.me().uid;
            JsonObject breed = found(mBreeds.get(c.num("breedId")));
            long id = nextId();
            JsonObject pet = obj("id", id, "uid", uid, "breed", breed.deepCopy(), "name", c.need("name"), "gender", c.num("gender"),
                    "birthday", date(c.str("birthday")), "icon", c.str("icon"), "createTime", System.currentTimeMillis(),
                    "goHomeTime", date(c.str("goHomeTime")), "weight", 0, "sterilization", 0);
            mPets.put(id, pet);
            syncPets(uid);
            return pet;
        });
        s.on("/pet/del", c -> {
            JsonObject pet = myPet(c);
            mPets.remove(pet.get("id").getAsLong());
            mDeletedPets.add(pet.get("id").getAsLong());
            syncPets(c.uid);
            return null;
        });
        s.on("/pet/update", c -> {
            JsonObject pet = myPet(c);
            long id = pet.get("id").getAsLong();
            for (Map.Entry<String, JsonElement> e : c.param.entrySet()) {
                String key = e.getKey();
                if (key.equals("breedId")) {
                    JsonObject breed = found(mBreeds.get(e.getValue().getAsLong()));
                    // Food and notices belong to one race: a breed of another race drops them.
                    if (breed.get("raceId").getAsInt() != pet.getAsJsonObject("breed").get("raceId").getAsInt()) {
                        mPetFood.remove(id);
                        mNotices.keySet().removeIf(k -> k.startsWith(id + ":"));
                    }
                    pet.add("breed", breed.deepCopy());
                } else if (key.equals("foodId")) {
                    int foodId = e.getValue().getAsInt();
                    if (foodId == 0) {
                        mPetFood.remove(id);
                    } else {
                        found(mFoods.get(foodId));
                        mPetFood.put(id, foodId);
                    }
                } else if (key.equals("birthday") || key.equals("goHomeTime")) {
                    pet.addProperty(key, date(e.getValue().getAsString()));
                } else if (key.equals("name") || key.equals("icon") || key.equals("gender") || key.equals("sterilization")
                        || key.equals("weight")) {
                    pet.add(key, e.getValue());
                } else if (!key.equals("petId")) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "unknown field " + key);
                }
            }
            syncPets(c.uid);
            return pet;
        });
        s.on("/pet/detail", c -> {
            JsonObject pet = pet(c.num("petId"));
            long id = pet.get("id").getAsLong();
            JsonArray notices = new JsonArray();
            for (Map.Entry<String, JsonObject> e : mNotices.entrySet()) {
                // the reminders that are on (a closed one comes back only through reOpen)
                if (e.getKey().startsWith(id + ":") && e.getValue().get("isOpen").getAsBoolean()) {
                    JsonObject n = e.getValue();
                    notices.add(obj("petId", id, "type", n.get("type"), "lastTime", n.get("lastTime"), "nextTime", n.get("nextTime"),
                            "isOpen", n.get("isOpen")));
                }
            }
            Integer food = mPetFood.get(id);
            return obj("pet", pet, "food", food == null ? null : mFoods.get(food), "weight", pet.get("weight"), "notices", notices,
                    "likeNum", 0, "shareCount", 0);
        });
        s.on("/pet/races", c -> obj("races", mRaces));
        s.on("/pet/hotBreeds", c -> {
            List<JsonObject> breeds = new ArrayList<>();
            for (JsonObject b : mBreeds.values()) {
                if (b.get("raceId").getAsLong() == c.num("raceId")) {
                    breeds.add(b);
                }
            }
            return obj("breeds", array(breeds));
        });
        s.on("/pet/foods", c -> {
            List<JsonObject> foods = new ArrayList<>();
            for (JsonObject f : mFoods.values()) {
                if (f.get("raceId").getAsLong() == c.num("raceId")) {
                    foods.add(f);
                }
            }
            return obj("foods", array(foods));
        });
        s.on("/pet/foodDetail", c -> found(mFoods.get((int) c.num("foodId"))));
        // The pet's text and event records with its shares (type 2 a picture, 3 a video, targetId the share), by time.
        s.on("/pet/records", c -> {
            pet(c.num("petId"));
            List<JsonObject> all = new ArrayList<>(mRecords.getOrDefault(c.num("petId"), new ArrayList<JsonObject>()));
            for (SocialEndpoints.Share sh : SocialEndpoints.get().petShares(c.uid, c.num("petId"))) {
                all.add(obj("recordId", sh.id, "type", sh.type == 1 ? 2 : 3, "content", sh.content, "url", sh.type == 1 ? sh.url : sh.attachment,
                        "targetId", sh.id, "createTime", sh.time));
            }
            all.sort(Comparator.comparingLong(r -> r.get("createTime").getAsLong()));
            List<JsonObject> out = new ArrayList<>();
            long time = c.num("time"), size = c.num("pageSize") <= 0 ? 20 : c.num("pageSize");
            for (int i = all.size() - 1; i >= 0 && out.size() < size; i--) {
                if (time <= 0 || all.get(i).get("createTime").getAsLong() < time) {
                    out.add(all.get(i));
                }
            }
            return obj("records", array(out), "count", all.size(),
                    "time", out.isEmpty() ? 0 : out.get(out.size() - 1).get("createTime").getAsLong());
        });
        s.on("/pet/recordAdd", c -> {
            JsonObject pet = myPet(c);
            int type = (int) c.num("type");
            if (type != 1 && type != 4) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "type");
            }
            JsonObject record = obj("recordId", nextId(), "type", type, "content", c.need("content"), "icon", c.str("icon"),
                    "createTime", System.currentTimeMillis());
            mRecords.computeIfAbsent(pet.get("id").getAsLong(), k -> new ArrayList<>()).add(record);
            return record;
        });
        s.on("/pet/recordDel", c -> {
            JsonObject pet = myPet(c);
            List<JsonObject> records = mRecords.getOrDefault(pet.get("id").getAsLong(), new ArrayList<JsonObject>());
            if (!records.removeIf(r -> r.get("recordId").getAsLong() == c.num("recordId"))) {
                throw new StubServer.Fail(NOT_FOUND, "no such record");
            }
            return null;
        });
        s.on("/pet/events", c -> obj("events", mEvents));
        s.on("/pet/notice/open", c -> {
            JsonObject pet = myPet(c);
            int type = (int) c.num("type");
            JsonObject notice = obj("type", type, "lastTime", c.num("lastTime"), "nextTime", c.num("nextTime"), "noticeDay",
                    c.num("noticeDay"), "immuneStage", c.num("immuneStage"), "immuneBrand", c.num("immuneBrand"), "isOpen", true,
                    "lastFinishTime", 0);
            mNotices.put(pet.get("id").getAsLong() + ":" + type, notice);
            return null;
        });
        s.on("/pet/notice/close", c -> {
            JsonObject notice = found(noticeOf(myPet(c).get("id").getAsLong(), (int) c.num("type")));
            notice.addProperty("isOpen", false);
            return null;
        });
        // Done now: the next time moves on by the notice's interval (last to next time).
        s.on("/pet/notice/finish", c -> {
            JsonObject notice = found(noticeOf(myPet(c).get("id").getAsLong(), (int) c.num("type")));
            long now = System.currentTimeMillis();
            long interval = Math.max(0, notice.get("nextTime").getAsLong() - notice.get("lastTime").getAsLong());
            notice.addProperty("lastTime", now);
            notice.addProperty("lastFinishTime", now);
            notice.addProperty("nextTime", now + interval);
            return obj("notice", notice);
        });
        s.on("/pet/notice/reOpen", c -> {
            JsonObject notice = found(noticeOf(myPet(c).get("id").getAsLong(), (int) c.num("type")));
            notice.addProperty("isOpen", true);
            return obj("notice", notice);
        });
        s.on("/pet/notice/updateFinishTime", c -> {
            JsonObject notice = found(noticeOf(myPet(c).get("id").getAsLong(), (int) c.num("type")));
            notice.addProperty("lastFinishTime", c.num("time"));
            return null;
        });
        // History answers a closed notice too (the app offers to reopen it); info only a notice that is on.
        s.on("/pet/notice/history", c -> {
            JsonObject notice = noticeOf(c.num("petId"), (int) c.num("type"));
            return notice == null ? new JsonObject() : obj("notice", notice);
        });
        s.on("/pet/notice/info", c -> {
            JsonObject notice = noticeOf(c.num("petId"), (int) c.num("type"));
            return notice == null || !notice.get("isOpen").getAsBoolean() ? new JsonObject() : obj("notice", notice);
        });
    }

    // ---- adopt and mate

    private Item post(StubServer.Call c, Map<Long, Item> posts, boolean adopt) throws StubServer.Fail {
        JsonObject pet = myPet(c);
        Item item = new Item();
        item.id = nextId();
        item.uid = c.uid;
        item.time = System.currentTimeMillis();
        fill(item, c, pet, adopt);
        posts.put(item.id, item);
        return item;
    }

    private void fill(Item item, StubServer.Call c, JsonObject pet, boolean adopt) {
        item.cityId = (int) c.num("cityId");
        item.lat = c.num("lat");
        item.lng = c.num("lng");
        item.bean = obj("id", item.id, "pet", pet, "user", user(item.uid), "content", c.str("content"), "address", c.str("address"),
                "imageUrls", c.param.get("imageUrls"), "createTime", item.time, "status", item.status);
        if (adopt) {
            for (String key : new String[]{"sterilization", "immunity", "inDisinfestation"}) {
                item.bean.addProperty(key, c.num(key));
            }
            item.bean.addProperty("introduce", c.str("introduce"));
        }
    }

    /** Posts of the place and pet asked for; status 3 (deleted) never shows. */
    private JsonObject list(StubServer.Call c, Map<Long, Item> posts, String infoKey, String listKey) {
        long breedId = c.num("breedId"), raceId = c.num("raceId"), gender = c.num("gender"), cityId = c.num("cityId");
        long lat = c.num("lat"), lng = c.num("lng");
        List<Item> found = new ArrayList<>();
        for (Item item : posts.values()) {
            JsonObject breed = item.bean.getAsJsonObject("pet").getAsJsonObject("breed");
            if (item.status != 3 && (cityId <= 0 || item.cityId == cityId) && (breedId <= 0 || breed.get("id").getAsLong() == breedId)
                    && (raceId <= 0 || breed.get("raceId").getAsLong() == raceId)
                    && (gender <= 0 || item.bean.getAsJsonObject("pet").get("gender").getAsLong() == gender)) {
                found.add(item);
            }
        }
        if (c.num("sortType") == 2) { // 1 newest first, 2 nearest first
            found.sort(Comparator.comparingDouble(i -> distance(lat, lng, i.lat, i.lng)));
        } else {
            found.sort(Comparator.comparingLong((Item i) -> i.time).reversed());
        }
        JsonArray out = new JsonArray();
        for (Item item : page(found, c.num("pageNum"), c.num("pageSize"))) {
            out.add(obj(infoKey, item.bean, "distance", distance(lat, lng, item.lat, item.lng)));
        }
        return obj(listKey, out, "count", found.size());
    }

    private JsonObject published(StubServer.Call c, Map<Long, Item> posts) throws StubServer.Fail {
        long uid = c.me().uid;
        JsonArray pets = new JsonArray();
        for (Item item : posts.values()) {
            if (item.uid == uid && item.status != 3) {
                pets.add(item.bean.get("pet"));
            }
        }
        return obj("pets", pets);
    }

    private void adoptMateEndpoints() {
        StubServer s = mServer;
        s.on("/adopt/publish", c -> obj("id", post(c, mAdopts, true).id));
        s.on("/mate/publish", c -> obj("id", post(c, mMates, false).id));
        s.on("/adopt/update", c -> {
            Item item = own(mAdopts, c.num("adoptId"), c.me().uid);
            fill(item, c, item.bean.getAsJsonObject("pet"), true);
            return obj("id", item.id);
        });
        s.on("/adopt/updateStatus", c -> {
            Item item = own(mAdopts, c.num("adoptId"), c.me().uid);
            int type = (int) c.num("type");
            if (type < 1 || type > 3) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "type");
            }
            // 1 opens the post again (status 2), 2 marks the pet adopted (status 4), 3 deletes it.
            item.status = type == 1 ? 2 : type == 2 ? 4 : 3;
            item.bean.addProperty("status", item.status);
            return null;
        });
        s.on("/adopt/list", c -> list(c, mAdopts, "adoptInfo", "adopts"));
        s.on("/mate/list", c -> list(c, mMates, "mateInfo", "mates"));
        s.on("/adopt/detail", c -> {
            Item item = found(mAdopts.get(c.num("adoptId")));
            return obj("adoptInfo", item.bean, "isCollect", collected(c, 2, item.id));
        });
        s.on("/adopt/published", c -> published(c, mAdopts));
        s.on("/mate/published", c -> published(c, mMates));
        s.on("/mate/detail", c -> {
            Item item = found(mMates.get(c.num("mateId")));
            return obj("mateInfo", item.bean, "isCollect", collected(c, 3, item.id));
        });
        s.on("/adopt/review", c -> {
            long uid = c.me().uid;
            Item adopt = found(mAdopts.get(c.num("adoptId")));
            Item review = new Item();
            review.id = nextId();
            review.uid = uid;
            review.parentId = adopt.id;
            review.time = System.currentTimeMillis();
            review.bean = obj("reviewId", review.id, "content", c.need("content"), "reviewTime", review.time, "toReviewId",
                    c.num("toReviewId"), "user", user(uid), "atUser", c.num("atUid") > 0 ? user(c.num("atUid")) : null);
            mAdoptReviews.put(review.id, review);
            ChatServer.pushComment(adopt.uid, uid, review.bean.get("content").getAsString(), review.time);
            return obj("reviewId", review.id, "toReviewId", c.num("toReviewId"));
        });
        s.on("/adopt/delReview", c -> {
            // Its author or the poster of the pet (the app offers both the delete).
            Item review = own(mAdoptReviews, c.num("reviewId"), c.me().uid, mAdopts, NO_PERMISSION);
            mAdoptReviews.remove(review.id);
            return null;
        });
        s.on("/adopt/reviews", c -> {
            List<Item> all = new ArrayList<>();
            for (Item r : mAdoptReviews.values()) {
                if (r.parentId == c.num("adoptId")) {
                    all.add(r);
                }
            }
            List<Item> out = before(all, c.num("time"), c.num("pageSize"));
            JsonArray reviews = new JsonArray();
            for (Item r : out) {
                reviews.add(r.bean);
            }
            return obj("reviews", reviews, "count", all.size(), "time", out.isEmpty() ? 0 : out.get(out.size() - 1).time);
        });
    }

    // ---- city shops

    private JsonObject shops(StubServer.Call c, Predicate<Item> which) {
        long lat = c.num("lat"), lng = c.num("lng"), cityId = c.num("cityId");
        List<Item> found = new ArrayList<>();
        for (Item shop : mShops.values()) {
            if ((cityId <= 0 || shop.cityId == cityId) && which.test(shop)) {
                found.add(shop);
            }
        }
        found.sort(Comparator.comparingDouble(i -> distance(lat, lng, i.lat, i.lng)));
        JsonArray out = new JsonArray();
        for (Item shop : page(found, c.num("pageNum"), c.num("pageSize"))) {
            JsonObject bean = shop.bean.deepCopy();
            bean.addProperty("distance", distance(lat, lng, shop.lat, shop.lng));
            out.add(bean);
        }
        return obj("businessList", out, "count", found.size());
    }

    private void cityEndpoints() {
        StubServer s = mServer;
        s.on("/city/categories", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject category : mCategories.values()) {
                long id = category.get("id").getAsLong();
                if (mShops.values().stream().anyMatch(i -> i.parentId == id && (c.num("cityId") <= 0 || i.cityId == c.num("cityId")))) {
                    out.add(category);
                }
            }
            return obj("categoryList", array(out));
        });
        s.on("/city/businesses", c -> shops(c, i -> i.parentId == c.num("categoryId")));
        s.on("/city/search", c -> {
            String keyword = c.need("keyword").trim().toLowerCase();
            return shops(c, i -> i.bean.get("name").getAsString().toLowerCase().contains(keyword));
        });
        s.on("/city/business", c -> {
            JsonObject shop = found(mShops.get(c.num("id"))).bean.deepCopy();
            shop.addProperty("isCollect", collected(c, 5, c.num("id")));
            return obj("businessInfo", shop);
        });
    }

    // ---- expert help

    private JsonObject reviewBean(Item review, long me) {
        JsonObject bean = review.bean.deepCopy();
        bean.addProperty("usefulCount", review.marks.size());
        bean.addProperty("isUseful", review.marks.contains(me) ? 1 : 2);
        bean.addProperty("replyCount", review.replies.size());
        JsonArray replies = new JsonArray();
        for (Item reply : review.replies) {
            replies.add(reply.bean);
        }
        bean.add("replyList", replies);
        return bean;
    }

    private Item helpReview(StubServer.Call c, long helpId, String content) throws StubServer.Fail {
        Item help = found(mHelps.get(helpId));
        Item review = new Item();
        review.id = nextId();
        review.uid = c.uid;
        review.parentId = help.id;
        review.time = System.currentTimeMillis();
        JsonObject user = user(c.uid);
        boolean expert = user.has("expert") && user.get("expert").getAsInt() == 1;
        // The floor of the answer: one above the question's last one.
        long cell = help.replies.isEmpty() ? 1 : help.replies.get(help.replies.size() - 1).bean.get("cell").getAsLong() + 1;
        review.bean = obj("id", review.id, "user", user, "content", content, "reviewTime", review.time, "isExpert", expert ? 1 : 2,
                "type", 1, "cell", cell);
        mHelpReviews.put(review.id, review);
        help.replies.add(review);
        help.bean.addProperty("reviewCount", help.replies.size());
        help.bean.addProperty("newReplyTime", review.time);
        ChatServer.pushComment(help.uid, c.uid, content, review.time);
        return review;
    }

    /** An expert in ExpertBean's shape. */
    private JsonObject expertBean(long uid) {
        JsonObject user = user(uid);
        JsonObject expert = mExperts.getOrDefault(uid, new JsonObject());
        return obj("uid", uid, "name", user.get("nickName"), "icon", user.get("icon"), "gender", user.get("gender"),
                "title", expert.get("title"), "specialty", expert.get("specialty"));
    }

    /** The questions users asked (for the list and search of ServiceEndpoints). */
    List<JsonObject> helps() {
        List<JsonObject> out = new ArrayList<>();
        for (Item help : mHelps.values()) {
            out.add(help.bean);
        }
        return out;
    }

    private void helpEndpoints() {
        StubServer s = mServer;
        s.on("/help/categories", c -> obj("categorys", mHelpCategories));
        // Experts are the users whose info marks them so (expert 1), of the category asked for (all for type 0), in uid order.
        s.on("/help/experts", c -> {
            List<JsonObject> experts = new ArrayList<>();
            for (StubServer.User u : mServer.users()) {
                JsonObject expert = mExperts.get(u.uid);
                if (u.bean().has("expert") && u.bean().get("expert").getAsInt() == 1
                        && (c.num("type") <= 0 || expert != null && expert.get("type").getAsLong() == c.num("type"))) {
                    experts.add(expertBean(u.uid));
                }
            }
            experts.sort(Comparator.comparingLong(e -> e.get("uid").getAsLong()));
            return obj("expertList", array(page(experts, c.num("pageNum"), c.num("pageSize"))), "count", experts.size());
        });
        s.on("/help/expert", c -> {
            if (mServer.user(c.num("uid")) == null) {
                throw new StubServer.Fail(StubServer.USER_NOT_EXIST, "no such user");
            }
            return expertBean(c.num("uid"));
        });
        s.on("/help/publish", c -> {
            long uid = c.me().uid;
            Item help = new Item();
            help.id = nextId();
            help.uid = uid;
            help.time = System.currentTimeMillis();
            JsonElement images = c.param.get("imageUrls");
            help.bean = obj("id", help.id, "user", user(uid), "createTime", help.time, "title", c.need("title"), "content",
                    c.str("content"), "imageUrls", images, "type", c.num("type"), "reviewCount", 0,
                    "hasImage", images != null && images.isJsonArray() && images.getAsJsonArray().size() > 0 ? 1 : 0,
                    "newReplyTime", help.time); // a question's latest activity until it is answered
            // The pet asked about (one of the asker's) shows with the asker, where the detail reads it.
            if (c.num("petId") > 0) {
                JsonArray pets = new JsonArray();
                pets.add(myPet(c));
                help.bean.getAsJsonObject("user").add("pets", pets);
            }
            mHelps.put(help.id, help);
            return obj("id", help.id);
        });
        s.on("/help/detail", c -> {
            JsonObject help = found(mHelps.get(c.num("helpId"))).bean.deepCopy();
            help.addProperty("isCollect", collected(c, 1, c.num("helpId")));
            return help;
        });
        s.on("/help/relative", c -> {
            Item help = found(mHelps.get(c.num("helpId")));
            List<Item> same = new ArrayList<>();
            for (Item other : mHelps.values()) {
                if (other.id != help.id && other.bean.get("type").getAsLong() == help.bean.get("type").getAsLong()) {
                    same.add(other);
                }
            }
            JsonArray helps = new JsonArray();
            for (Item other : before(same, 0, 10)) {
                helps.add(other.bean);
            }
            return obj("helps", helps);
        });
        s.on("/help/delete", c -> {
            Item help = own(mHelps, c.num("helpId"), c.me().uid, null, HELP_HAS_NO_RIGHT_DELETE);
            mHelps.remove(help.id);
            return null;
        });
        s.on("/help/review", c -> {
            c.me();
            Item review = helpReview(c, c.num("helpId"), c.need("content"));
            return obj("id", review.id, "cell", review.bean.get("cell"));
        });
        s.on("/help/reviews", c -> {
            Item help = found(mHelps.get(c.num("helpId")));
            JsonArray reviews = new JsonArray(), experts = new JsonArray();
            // By floor, the first answer first (the screen adds a new answer at the end), after the answer of time.
            List<Item> page = new ArrayList<>();
            for (Item r : help.replies) {
                if ((c.num("time") <= 0 || r.time > c.num("time")) && page.size() < (c.num("pageSize") <= 0 ? 20 : c.num("pageSize"))) {
                    page.add(r);
                }
            }
            for (Item r : page) {
                reviews.add(reviewBean(r, c.uid));
            }
            // The experts' answers, all of them, head the first page too: the screen counts those rows against count.
            for (Item r : help.replies) {
                if (r.bean.get("isExpert").getAsInt() == 1) {
                    experts.add(reviewBean(r, c.uid));
                }
            }
            return obj("reviewList", reviews, "expertReviews", experts, "hotReviews", new JsonArray(), "count",
                    help.replies.size() + experts.size());
        });
        s.on("/help/reviewInfo", c -> {
            Item review = found(mHelpReviews.get(c.num("reviewId")));
            return obj("review", reviewBean(review, c.uid), "help", found(mHelps.get(review.parentId)).bean);
        });
        s.on("/help/deleteReview", c -> {
            // Its author, or the asker unless an expert wrote it (the app offers the delete so).
            Item review = found(mHelpReviews.get(c.num("reviewId")));
            own(mHelpReviews, review.id, c.me().uid, review.bean.get("isExpert").getAsInt() == 1 ? null : mHelps,
                    HELP_HAS_NO_RIGHT_DELETE_REVIEW);
            mHelpReviews.remove(review.id);
            Item help = mHelps.get(review.parentId);
            if (help != null) {
                help.replies.remove(review);
                help.bean.addProperty("reviewCount", help.replies.size());
            }
            return null;
        });
        s.on("/help/reply", c -> {
            long uid = c.me().uid;
            Item review = found(mHelpReviews.get(c.num("reviewId")));
            Item reply = new Item();
            reply.id = nextId();
            reply.uid = uid;
            reply.parentId = review.id;
            reply.time = System.currentTimeMillis();
            reply.bean = obj("id", reply.id, "user", user(uid), "content", c.need("content"), "replyTime", reply.time,
                    "atUser", c.num("type") == 2 && c.num("atUid") > 0 ? user(c.num("atUid")) : null);
            review.replies.add(reply);
            mHelpReplies.put(reply.id, reply);
            ChatServer.pushComment(review.uid, uid, reply.bean.get("content").getAsString(), reply.time);
            return obj("id", reply.id, "cell", 0);
        });
        s.on("/help/replies", c -> {
            Item review = found(mHelpReviews.get(c.num("reviewId")));
            JsonArray replies = new JsonArray();
            List<Item> sorted = new ArrayList<>(review.replies);
            for (Item r : sorted) {
                if ((c.num("time") <= 0 || r.time > c.num("time")) && replies.size() < (c.num("pageSize") <= 0 ? 20 : c.num("pageSize"))) {
                    replies.add(r.bean);
                }
            }
            return obj("replyList", replies, "count", review.replies.size());
        });
        s.on("/help/deleteReply", c -> {
            // Its author or the answer's (the app offers both the delete).
            Item reply = own(mHelpReplies, c.num("replyId"), c.me().uid, mHelpReviews, HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY);
            mHelpReplies.remove(reply.id);
            Item review = mHelpReviews.get(reply.parentId);
            if (review != null) {
                review.replies.remove(reply);
            }
            return null;
        });
        s.on("/help/useful", c -> {
            found(mHelpReviews.get(c.num("reviewId"))).marks.add(c.me().uid);
            return null;
        });
        s.on("/help/cancelUseful", c -> {
            found(mHelpReviews.get(c.num("reviewId"))).marks.remove(c.me().uid);
            return null;
        });
        s.on("/tally/addCategory", c -> {
            String name = c.need("name").trim();
            List<JsonObject> mine = mTallyCategories.computeIfAbsent(c.me().uid, k -> new ArrayList<>());
            for (JsonObject category : mine) {
                if (category.get("name").getAsString().equals(name)) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "category exists");
                }
            }
            for (JsonObject category : mTallyCommonCategories) {
                if (category.get("name").getAsString().equals(name)) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "category exists");
                }
            }
            JsonObject category = obj("id", nextId(), "name", name);
            mine.add(category);
            return category;
        });
        s.on("/tally/categories", c -> obj("categories", array(tallyCategories(c.me().uid))));
        s.on("/tally/add", c -> {
            long uid = c.me().uid;
            JsonObject category = null;
            for (JsonObject each : tallyCategories(uid)) {
                if (each.get("id").getAsLong() == c.num("categoryId")) {
                    category = each;
                }
            }
            found(category);
            if (c.num("money") <= 0) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "money");
            }
            Item tally = new Item();
            tally.id = nextId();
            tally.uid = uid;
            tally.parentId = category.get("id").getAsLong();
            tally.time = c.num("createTime") > 0 ? c.num("createTime") : System.currentTimeMillis();
            tally.bean = obj("tallybookId", tally.id, "createTime", tally.time, "name", category.get("name"), "icon", category.get("icon"),
                    "money", String.valueOf(c.num("money")), "content", c.str("content"), "url", c.str("url"), "type", 0);
            mTallies.put(tally.id, tally);
            return tally.bean;
        });
        s.on("/tally/list", c -> {
            List<Item> mine = new ArrayList<>();
            for (Item tally : mTallies.values()) {
                if (tally.uid == c.me().uid) {
                    mine.add(tally);
                }
            }
            JsonArray tallys = new JsonArray();
            for (Item tally : before(mine, c.num("time"), c.num("pageSize"))) {
                tallys.add(tally.bean);
            }
            return obj("tallys", tallys);
        });
        s.on("/tally/delete", c -> {
            mTallies.remove(own(mTallies, c.num("tallybookId"), c.me().uid).id);
            return null;
        });
        // The money booked under each category in the year ("yyyy") or month ("yyyyMM"), categories with none left out.
        s.on("/tally/summary", c -> {
            String date = c.need("date");
            if (!date.matches("\\d{4}(\\d{2})?")) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "date");
            }
            SimpleDateFormat format = new SimpleDateFormat(date.length() == 4 ? "yyyy" : "yyyyMM");
            Map<Long, Long> sums = new LinkedHashMap<>();
            for (Item tally : mTallies.values()) {
                if (tally.uid == c.me().uid && format.format(new java.util.Date(tally.time)).equals(date)) {
                    sums.merge(tally.parentId, tally.bean.get("money").getAsLong(), Long::sum);
                }
            }
            List<JsonObject> reports = new ArrayList<>();
            for (JsonObject category : tallyCategories(c.me().uid)) {
                Long money = sums.get(category.get("id").getAsLong());
                if (money != null) {
                    reports.add(obj("name", category.get("name"), "icon", category.get("icon"), "money", money));
                }
            }
            reports.sort(Comparator.comparingLong((JsonObject r) -> r.get("money").getAsLong()).reversed());
            return obj("reports", array(reports));
        });
    }

    /** The common categories, then the user's own. */
    private List<JsonObject> tallyCategories(long uid) {
        List<JsonObject> all = new ArrayList<>(mTallyCommonCategories);
        all.addAll(mTallyCategories.getOrDefault(uid, new ArrayList<JsonObject>()));
        return all;
    }

    // ---- my posts

    private void myPostsEndpoints() {
        // The caller's adopt (type 2), mate (3) and help (1) posts kept here and circle posts (7) kept by SocialEndpoints, newest first.
        mServer.on("/user/getMyPosts", c -> {
            long uid = c.me().uid;
            List<JsonObject> posts = new ArrayList<>();
            for (Object[] kind : new Object[][]{{mHelps, 1}, {mAdopts, 2}, {mMates, 3}}) {
                @SuppressWarnings("unchecked")
                Map<Long, Item> items = (Map<Long, Item>) kind[0];
                for (Item item : items.values()) {
                    if (item.uid == uid && item.status != 3) {
                        posts.add(obj("type", kind[1], "post", item.bean));
                    }
                }
            }
            for (JsonObject post : SocialEndpoints.get().postsOf(uid)) {
                posts.add(obj("type", 7, "post", post));
            }
            posts.sort(Comparator.comparingLong((JsonObject p) -> p.getAsJsonObject("post").get("createTime").getAsLong()).reversed());
            return obj("posts", array(page(posts, c.num("pageNum"), c.num("pageSize"))));
        });
    }

    // ---- activities

    JsonObject party(long id, long uid) throws StubServer.Fail {
        JsonObject party = found(mParties.get(id)).deepCopy();
        party.addProperty("isSubscribe", mSubscribers.getOrDefault(id, new HashSet<Long>()).contains(uid) ? 1 : 2);
        Long voted = mVotes.getOrDefault(id, new HashMap<Long, Long>()).get(uid);
        party.addProperty("supported", voted == null ? 0 : voted);
        for (JsonElement item : party.getAsJsonArray("items")) {
            long itemId = item.getAsJsonObject().get("id").getAsLong();
            item.getAsJsonObject().addProperty("count",
                    mVotes.getOrDefault(id, new HashMap<Long, Long>()).values().stream().filter(v -> v == itemId).count());
        }
        return party;
    }

    /** The photo and video activities (PartyBean, with their three newest shares), all of them or those the caller subscribed to. */
    private JsonObject parties(StubServer.Call c, boolean feed) throws StubServer.Fail {
        List<JsonObject> found = new ArrayList<>();
        for (long id : mParties.keySet()) {
            if ((!feed || mSubscribers.getOrDefault(id, new HashSet<Long>()).contains(c.uid))
                    && mParties.get(id).get("type").getAsInt() == PARTY_SHARES) {
                JsonObject party = party(id, c.uid);
                List<JsonObject> shares = SocialEndpoints.get().partyShares(id, c.uid);
                party.add("shares", array(shares.subList(0, Math.min(3, shares.size()))));
                found.add(party);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject p) -> p.get("endTime").getAsLong()).reversed());
        // The page after the activity of id pageNextNo (from the first for 0): many share an endTime.
        boolean after = c.num("pageNextNo") <= 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : found) {
            if (after && out.size() < Math.max(1, c.num("pageSize"))) {
                out.add(p);
            }
            after |= p.get("id").getAsLong() == c.num("pageNextNo");
        }
        return obj("activitys", array(out), "count", found.size());
    }

    /** An activity as a card of the main list (PartyCardCommonBean): its newest shares and reviews, who joined it. */
    private JsonObject partyCard(long id, long uid) throws StubServer.Fail {
        JsonObject card = party(id, uid);
        Set<Long> joined = new HashSet<>(mVotes.getOrDefault(id, new HashMap<Long, Long>()).keySet());
        List<Item> reviews = new ArrayList<>();
        for (Item r : mPartyReviews.values()) {
            if (r.parentId == id) {
                joined.add(r.uid);
                reviews.add(r);
            }
        }
        JsonArray latest = new JsonArray();
        for (Item r : before(reviews, 0, 3)) {
            latest.add(partyReviewBean(r, uid));
        }
        List<JsonObject> shares = SocialEndpoints.get().partyShares(id, uid);
        for (JsonObject share : shares) {
            joined.add(share.getAsJsonObject("user").get("uid").getAsLong());
        }
        card.add("shares", array(shares.subList(0, Math.min(4, shares.size()))));
        card.add("reviews", latest);
        card.addProperty("joinCount", joined.size());
        return card;
    }

    private JsonObject partyReviewBean(Item review, long me) {
        JsonObject bean = review.bean.deepCopy();
        bean.addProperty("likeCount", review.marks.size());
        bean.addProperty("isLike", review.marks.contains(me) ? 1 : 2);
        bean.addProperty("replyCount", review.replies.size());
        JsonArray replies = new JsonArray();
        for (Item reply : review.replies) {
            replies.add(reply.bean);
        }
        bean.add("replyList", replies);
        return bean;
    }

    private void partyEndpoints() {
        StubServer s = mServer;
        s.on("/party/all", c -> parties(c, false));
        s.on("/party/feed", c -> {
            c.me();
            return parties(c, true);
        });
        s.on("/party/main", c -> {
            JsonArray cards = new JsonArray();
            for (long[] card : mPartyCards) {
                JsonArray activities = new JsonArray();
                for (int i = 1; i < card.length; i++) {
                    if (mParties.containsKey(card[i])) {
                        activities.add(obj("type", mParties.get(card[i]).get("type"), "targetObject", partyCard(card[i], c.uid)));
                    }
                }
                cards.add(obj("type", card[0], "activities", activities));
            }
            return obj("partyList", cards);
        });
        s.on("/party/pastWeekly", c -> {
            List<JsonObject> weeklys = new ArrayList<>();
            for (JsonObject party : mParties.values()) {
                if (party.get("type").getAsInt() == PARTY_WEEKLY) {
                    weeklys.add(0, obj("id", party.get("id"), "title", party.get("title"), "coverImage", party.get("icon")));
                }
            }
            return obj("weeklys", array(weeklys));
        });
        s.on("/party/detail", c -> party(c.num("id"), c.uid));
        s.on("/party/weekly", c -> {
            JsonObject party = party(c.num("id"), c.uid);
            JsonArray users = new JsonArray();
            for (long uid : mPartyUsers.getOrDefault(c.num("id"), new long[0])) {
                users.add(user(uid));
            }
            party.add("users", users);
            return party;
        });
        s.on("/party/subscribe", c -> {
            found(mParties.get(c.num("id")));
            mSubscribers.computeIfAbsent(c.num("id"), k -> new HashSet<>()).add(c.me().uid);
            return null;
        });
        s.on("/party/support", c -> {
            JsonObject party = found(mParties.get(c.num("id")));
            if (party.get("endTime").getAsLong() > 0 && party.get("endTime").getAsLong() < System.currentTimeMillis()) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "activity ended");
            }
            boolean known = false;
            for (JsonElement item : party.getAsJsonArray("items")) {
                known |= item.getAsJsonObject().get("id").getAsLong() == c.num("itemId");
            }
            if (!known) {
                throw new StubServer.Fail(NOT_FOUND, "no such item");
            }
            Map<Long, Long> votes = mVotes.computeIfAbsent(c.num("id"), k -> new HashMap<>());
            if (votes.containsKey(c.me().uid)) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "voted already");
            }
            votes.put(c.uid, c.num("itemId"));
            return null;
        });
        s.on("/party/review", c -> {
            long uid = c.me().uid;
            JsonObject party = found(mParties.get(c.num("id")));
            // the floor of the review among the activity's reviews of its type, and the side its author took
            int cell = 1, side = 0;
            for (Item r : mPartyReviews.values()) {
                cell += r.parentId == c.num("id") && r.status == c.num("type") ? 1 : 0;
            }
            Long voted = mVotes.getOrDefault(c.num("id"), new HashMap<Long, Long>()).get(uid);
            for (JsonElement item : party.getAsJsonArray("items")) {
                if (voted != null && item.getAsJsonObject().get("id").getAsLong() == voted) {
                    side = item.getAsJsonObject().get("itemType").getAsInt();
                }
            }
            Item review = new Item();
            review.id = nextId();
            review.uid = uid;
            review.parentId = c.num("id");
            review.status = (int) c.num("type");
            review.time = System.currentTimeMillis();
            review.bean = obj("id", review.id, "user", user(uid), "content", c.need("content"), "reviewTime", review.time, "type",
                    c.num("type"), "atUser", c.num("atUid") > 0 ? user(c.num("atUid")) : null, "cell", cell, "supported", side);
            mPartyReviews.put(review.id, review);
            return obj("id", review.id, "cell", cell);
        });
        s.on("/party/reviews", c -> {
            List<Item> all = new ArrayList<>();
            for (Item r : mPartyReviews.values()) {
                if (r.parentId == c.num("id") && r.status == c.num("type")) {
                    all.add(r);
                }
            }
            JsonArray reviews = new JsonArray();
            for (Item r : before(all, c.num("time"), c.num("pageSize"))) {
                reviews.add(partyReviewBean(r, c.uid));
            }
            return obj("reviewList", reviews, "hotReviews", new JsonArray(), "count", all.size());
        });
        s.on("/party/reviewInfo", c -> partyReviewBean(found(mPartyReviews.get(c.num("reviewId"))), c.uid));
        s.on("/party/reply", c -> {
            long uid = c.me().uid;
            Item review = found(mPartyReviews.get(c.num("reviewId")));
            Item reply = new Item();
            reply.id = nextId();
            reply.uid = uid;
            reply.time = System.currentTimeMillis();
            // a reply to a reply (type 2) answers its atUid, a reply to the review (type 1) the review's author
            reply.bean = obj("id", reply.id, "user", user(uid), "content", c.need("content"), "replyTime", reply.time,
                    "atUser", c.num("replyType") == 2 && c.num("atUid") > 0 ? user(c.num("atUid"))
                            : c.num("replyType") == 1 ? user(review.uid) : null);
            review.replies.add(reply);
            mPartyReplies.put(reply.id, reply);
            return obj("id", reply.id);
        });
        s.on("/party/replies", c -> {
            Item review = found(mPartyReviews.get(c.num("reviewId")));
            JsonArray replies = new JsonArray();
            for (Item r : page(review.replies, c.num("pageNum"), c.num("pageSize"))) {
                replies.add(r.bean);
            }
            return obj("replyList", replies, "count", review.replies.size());
        });
        s.on("/party/like", c -> {
            found(mPartyReviews.get(c.num("reviewId"))).marks.add(c.me().uid);
            return null;
        });
        s.on("/party/unlike", c -> {
            found(mPartyReviews.get(c.num("reviewId"))).marks.remove(c.me().uid);
            return null;
        });
    }

    // ---- coin tasks, the mall's index and pay orders

    /** Credits the diamonds of the user's orders that the pay service (the SwiftPass stand-in) reports paid, once each. */
    private void settlePaidOrders(StubServer.User me) {
        for (Map.Entry<String, JsonObject> e : mOrders.entrySet()) {
            JsonObject order = e.getValue();
            if (order.get("uid").getAsLong() == me.uid && !order.get("paid").getAsBoolean()
                    && com.switfpass.pay.lib.PayHandler.isPaid(e.getKey())) {
                order.addProperty("paid", true);
                long diamonds = mGoods.get(order.get("goodsId").getAsString()).get("diamondCount").getAsLong();
                me.info.addProperty("diamond", (me.info.has("diamond") ? me.info.get("diamond").getAsLong() : 0) + diamonds);
            }
        }
    }

    private void shopEndpoints() {
        StubServer s = mServer;
        s.on("/task/list", c -> {
            long uid = c.me().uid;
            JsonArray tasks = new JsonArray();
            for (JsonObject task : mTasks.values()) {
                JsonObject bean = task.deepCopy();
                int count = mTaskCounts.getOrDefault(uid + ":" + task.get("taskType").getAsInt(), 0);
                bean.addProperty("finishCount", count);
                bean.addProperty("todayFinish", count);
                tasks.add(bean);
            }
            return obj("tasks", tasks);
        });
        // A code is another user's invite code (his "code" in the user info); each user can use one once.
        s.on("/task/useInviteCode", c -> {
            StubServer.User me = c.me();
            String code = c.need("code").trim();
            if (mInvited.contains(me.uid)) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "invite code used already");
            }
            StubServer.User owner = null;
            for (StubServer.User u : mServer.users()) {
                if (u.info.has("code") && code.equalsIgnoreCase(u.info.get("code").getAsString())) {
                    owner = u;
                }
            }
            if (owner == null || owner.uid == me.uid) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "invalid invite code");
            }
            mInvited.add(me.uid);
            mTaskCounts.merge(me.uid + ":" + TASK_INVITE_CODE, 1, Integer::sum);
            JsonObject task = mTasks.get(TASK_INVITE_CODE);
            if (task != null) {
                long coin = me.info.has("coin") ? me.info.get("coin").getAsLong() : 0;
                me.info.addProperty("coin", coin + task.get("coinCount").getAsLong());
                addCoinRecord(me.uid, task.get("taskName").getAsString(), task.has("icon") ? task.get("icon").getAsString() : "",
                        task.get("coinCount").getAsLong(), 0, "Task reward");
                ChatServer.pushCoin(me.uid, task.get("taskName").getAsString(), task.get("coinCount").getAsLong());
            }
            return null;
        });
        s.on("/mall/index", c -> obj("blocks", mMallBlocks));
        s.on("/score/exchangeHistory", c -> {
            List<JsonObject> records = new ArrayList<>(mCoinRecords.getOrDefault(c.me().uid, new ArrayList<JsonObject>()));
            java.util.Collections.reverse(records);
            return obj("records", array(records));
        });
        s.on("/user/userWalletInfo", c -> {
            StubServer.User me = c.me();
            settlePaidOrders(me);
            return obj("coin", me.info.has("coin") ? me.info.get("coin").getAsLong() : 0,
                    "diamond", me.info.has("diamond") ? me.info.get("diamond").getAsLong() : 0,
                    "charmValue", me.info.has("charmValue") ? me.info.get("charmValue").getAsLong() : 0);
        });
        s.on("/pay/diamonds", c -> {
            StubServer.User me = c.me();
            settlePaidOrders(me);
            return obj("diamond", me.info.has("diamond") ? me.info.get("diamond").getAsString() : "0", "diamonds",
                    array(new ArrayList<>(mGoods.values())));
        });
        // An order to pay later; it stays unpaid until the pay service reports it paid (settlePaidOrders).
        s.on("/pay/createOrder", c -> {
            long uid = c.me().uid;
            JsonObject goods = found(mGoods.get(c.need("goodsId")));
            int payType = (int) c.num("payType");
            if (payType < 1 || payType > 3) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "payType");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            mOrders.put(token, obj("uid", uid, "goodsId", goods.get("goodsId"), "payType", payType, "paid", false));
            return payType == 3 ? obj("htmlStr", "<html><body><p>" + goods.get("goodsName").getAsString() + " "
                    + goods.get("price").getAsString() + "</p><p>" + token + "</p></body></html>") : obj("tokenId", token, "type", payType);
        });
    }
}
