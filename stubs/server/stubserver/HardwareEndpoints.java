// Stand-in endpoints for the smart devices on the Device host: the 贝贝 collar (HardwareHttpProtocol, /device/*)
// and the bowl (BowlHttpProtocol, /bowl/*). Kept in memory per pet: the bound collar (its owner, Bluetooth walk
// switch, fence and what it reported: locations, steps and sleep) and the bound bowl (battery, meal float setting
// and the weighing records the app synced from it). The caller's pets are the "pets" of his info
// (UserInfoBean.pets). A collar reports to the server itself, which no app call does: collarReport(),
// collarSteps() and collarSleep() stand for that. A reported location goes on to the owner's chat socket (81024)
// and, when it lies outside the fence of a fence walk and his fence notice is on, a fence notice (81020 type 1).
// A day's health is the collar's steps and sleep of that day; its step rank is among all collars with steps that day.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HardwareEndpoints implements StubServer.Part {
    static final int ONLINE = 1, BOWL_ONLINE = 2;

    static class Collar {
        String imei, number, mac;
        long uid, petId;
        boolean bluetooth;
        long fenceLat, fenceLng;
        int fenceRadius;
        final List<long[]> locations = new ArrayList<>(); // lat, lng, time
        final List<long[]> steps = new ArrayList<>(); // time, steps
        final List<long[]> sleeps = new ArrayList<>(); // start, end, deep (1) or shallow (0)
    }

    /** Notice types of 81020 (ReceiveHardwareNoticeRequestBody.type) and the notice setting's fence bit. */
    static final int NOTICE = 81020, LOCATION = 81024, NOTICE_FENCE = 1, SETTING_FENCE = 0x1;

    static class Bowl {
        String id;
        int electricity, up, down;
        final List<long[]> meals = new ArrayList<>(); // time, grams
    }

    private static HardwareEndpoints sInstance;
    private final Map<Long, Collar> mCollars = new LinkedHashMap<>();
    private final Map<Long, Bowl> mBowls = new HashMap<>();
    private final Map<Long, Integer> mNotice = new HashMap<>();
    private final Map<Long, Integer> mBowlSetting = new HashMap<>();

    public static HardwareEndpoints get() {
        return sInstance;
    }

    /** A collar's own location report (degrees times 1E6): kept for its tracks and sent on to its owner. */
    public void collarReport(long petId, long lat, long lng, long time) {
        Collar collar;
        synchronized (StubServer.get()) {
            collar = mCollars.get(petId);
            if (collar == null) {
                return;
            }
            collar.locations.add(new long[]{lat, lng, time});
        }
        JsonObject location = new JsonObject();
        location.addProperty("petId", petId);
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        location.addProperty("status", 1);
        location.addProperty("lastLocationTime", time);
        ChatServer chat = ChatServer.get();
        if (chat == null) {
            return;
        }
        chat.push(collar.uid, LOCATION, location);
        Integer setting = mNotice.get(collar.uid);
        if (collar.fenceRadius > 0 && ((setting == null ? 0x7 : setting) & SETTING_FENCE) != 0
                && distance(collar.fenceLat, collar.fenceLng, lat, lng) > collar.fenceRadius) {
            JsonObject pet = pet(collar);
            JsonObject notice = new JsonObject();
            notice.addProperty("type", NOTICE_FENCE);
            notice.addProperty("petId", petId);
            notice.addProperty("content", (pet == null ? "Your pet" : pet.get("name").getAsString()) + " left the fence");
            chat.push(collar.uid, NOTICE, notice);
        }
    }

    /** The radius (metres) of the fence around the pet's collar, 0 when it has none. */
    public int fenceRadius(long petId) {
        synchronized (StubServer.get()) {
            Collar collar = mCollars.get(petId);
            return collar == null ? 0 : collar.fenceRadius;
        }
    }

    /** Steps a collar counted, reported at time. */
    public void collarSteps(long petId, long time, int steps) {
        synchronized (StubServer.get()) {
            Collar collar = mCollars.get(petId);
            if (collar != null) {
                collar.steps.add(new long[]{time, steps});
            }
        }
    }

    /** A sleep a collar measured, deep or shallow, from start to end. */
    public void collarSleep(long petId, long start, long end, boolean deep) {
        synchronized (StubServer.get()) {
            Collar collar = mCollars.get(petId);
            if (collar != null) {
                collar.sleeps.add(new long[]{start, end, deep ? 1 : 0});
            }
        }
    }

    @Override
    public void start(StubServer s) {
        sInstance = this;
        s.on("/device/bind", c -> {
            JsonObject pet = myPet(c);
            String imei = c.need("imei");
            for (Collar other : mCollars.values()) {
                if (other.imei.equals(imei)) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "device already bound");
                }
            }
            Collar collar = new Collar();
            collar.imei = imei;
            collar.number = c.need("number");
            collar.mac = mac(imei);
            collar.uid = c.uid;
            collar.petId = pet.get("id").getAsLong();
            mCollars.put(pet.get("id").getAsLong(), collar);
            return deviceInfo(collar);
        });
        s.on("/device/petList", c -> petList(c, true));
        s.on("/device/openBluetooth", c -> setBluetooth(c, true));
        s.on("/device/closeBluetooth", c -> setBluetooth(c, false));
        s.on("/device/fence", c -> {
            for (Collar collar : collars(c)) {
                collar.fenceLat = c.num("lat");
                collar.fenceLng = c.num("lng");
                collar.fenceRadius = (int) c.num("radius");
            }
            return null;
        });
        s.on("/device/getNotice", c -> {
            JsonObject o = new JsonObject();
            Integer setting = mNotice.get(c.me().uid);
            o.addProperty("setting", setting == null ? 0x7 : setting); // fence, power and online notices on
            return o;
        });
        s.on("/device/setNotice", c -> {
            mNotice.put(c.me().uid, (int) c.num("setting"));
            return null;
        });
        s.on("/device/locations", c -> {
            Collar collar = myCollar(c);
            long day = day(c.num("time"));
            JsonArray list = new JsonArray();
            for (long[] l : collar.locations) {
                if (day(l[2]) == day) {
                    JsonObject o = new JsonObject();
                    o.addProperty("lat", l[0]);
                    o.addProperty("lng", l[1]);
                    o.addProperty("time", l[2]);
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("locations", list);
            return o;
        });
        // The days with a track, and the days with health data (steps or sleep).
        s.on("/device/sportsHistory", c -> days(c, myCollar(c).locations, 2));
        s.on("/device/healthStatus", c -> {
            Collar collar = myCollar(c);
            List<long[]> health = new ArrayList<>(collar.steps);
            health.addAll(collar.sleeps);
            return days(c, health, 0);
        });
        s.on("/device/healthManage", c -> {
            Collar collar = myCollar(c);
            long day = day(c.num("time"));
            long shallow = 0, deep = 0, updated = 0;
            for (long[] sleep : collar.sleeps) {
                if (day(sleep[0]) == day) {
                    if (sleep[2] == 1) {
                        deep += sleep[1] - sleep[0];
                    } else {
                        shallow += sleep[1] - sleep[0];
                    }
                    updated = Math.max(updated, sleep[1]);
                }
            }
            for (long[] step : collar.steps) {
                if (day(step[0]) == day) {
                    updated = Math.max(updated, step[0]);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("step", steps(collar, day));
            o.addProperty("rank", ranking(day).indexOf(collar) + 1);
            o.addProperty("currSleep", shallow + deep);
            o.addProperty("shallowSleep", shallow);
            o.addProperty("deepSleep", deep);
            o.addProperty("updateTime", updated);
            return o;
        });
        s.on("/device/stepRanks", c -> {
            Collar mine = myCollar(c);
            long day = day(c.num("date"));
            List<Collar> ranking = ranking(day);
            JsonArray ranks = new JsonArray();
            for (Collar collar : SocialEndpoints.page(ranking, c.num("pageNo"), c.num("pageSize"))) {
                JsonObject rank = new JsonObject();
                rank.add("pet", pet(collar));
                rank.addProperty("step", String.valueOf(steps(collar, day)));
                rank.addProperty("rank", ranking.indexOf(collar) + 1);
                ranks.add(rank);
            }
            JsonObject o = new JsonObject();
            o.add("ranks", ranks);
            o.addProperty("currentRank", ranking.indexOf(mine) + 1);
            o.addProperty("currentStep", steps(mine, day));
            o.addProperty("pageNum", c.num("pageNo"));
            o.addProperty("count", ranking.size());
            return o;
        });

        s.on("/bowl/bind", c -> {
            JsonObject pet = myPet(c);
            String id = c.need("bowlId");
            for (Bowl other : mBowls.values()) {
                if (other.id.equals(id)) {
                    throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "bowl already bound");
                }
            }
            Bowl bowl = new Bowl();
            bowl.id = id;
            mBowls.put(pet.get("id").getAsLong(), bowl);
            return bowlInfo(bowl);
        });
        s.on("/bowl/cancelBind", c -> {
            if (mBowls.remove(myPet(c).get("id").getAsLong()) == null) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no bowl bound");
            }
            return null;
        });
        s.on("/bowl/petList", c -> petList(c, false));
        s.on("/bowl/getSetting", c -> {
            JsonObject o = new JsonObject();
            Integer value = mBowlSetting.get(c.me().uid);
            o.addProperty("value", value == null ? 0 : value);
            return o;
        });
        s.on("/bowl/setSetting", c -> {
            mBowlSetting.put(c.me().uid, (int) c.num("value"));
            return null;
        });
        s.on("/bowl/getFeedSetting", c -> {
            Bowl bowl = myBowl(c);
            JsonObject o = new JsonObject();
            o.addProperty("up", bowl.up);
            o.addProperty("down", bowl.down);
            return o;
        });
        s.on("/bowl/setFeedSetting", c -> {
            Bowl bowl = myBowl(c);
            bowl.up = (int) c.num("up");
            bowl.down = (int) c.num("down");
            return null;
        });
        s.on("/bowl/uploadElectricity", c -> {
            ownBowl(c, c.need("bowlId")).electricity = (int) c.num("electricity");
            return null;
        });
        s.on("/bowl/uploadRecords", c -> {
            JsonElement records = c.param.get("records");
            if (records == null || !records.isJsonArray()) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "missing records");
            }
            for (JsonElement e : records.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                long[] meal = meal(r.get("data").getAsString());
                if (meal != null) {
                    ownBowl(c, r.get("bowlId").getAsString()).meals.add(meal);
                }
            }
            return null;
        });
        s.on("/bowl/dailyStatistics", c -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, Long> e : daily(myBowl(c)).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("day", e.getKey());
                o.addProperty("consumption", e.getValue());
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("statistics", list);
            return o;
        });
        s.on("/bowl/feedGuide", c -> {
            Map<Long, Long> daily = daily(myBowl(c));
            long min = Long.MAX_VALUE, max = 0, sum = 0;
            for (long grams : daily.values()) {
                min = Math.min(min, grams);
                max = Math.max(max, grams);
                sum += grams;
            }
            JsonObject o = new JsonObject();
            o.addProperty("averageConsumption", daily.isEmpty() ? 0 : sum / daily.size());
            o.addProperty("normalRange", daily.isEmpty() ? "" : min + "-" + max);
            return o;
        });
    }

    @Override
    public void stop() {
        sInstance = null;
    }

    /** The caller's pets (his info's "pets"). */
    private static JsonArray pets(StubServer.Call c) throws StubServer.Fail {
        JsonElement pets = c.me().info.get("pets");
        return pets != null && pets.isJsonArray() ? pets.getAsJsonArray() : new JsonArray();
    }

    /** The caller's pet named by "petId"; a params error when it is not his. */
    private static JsonObject myPet(StubServer.Call c) throws StubServer.Fail {
        long petId = c.num("petId");
        for (JsonElement e : pets(c)) {
            if (e.getAsJsonObject().get("id").getAsLong() == petId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not your pet");
    }

    private Collar myCollar(StubServer.Call c) throws StubServer.Fail {
        Collar collar = mCollars.get(myPet(c).get("id").getAsLong());
        if (collar == null) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no device bound");
        }
        return collar;
    }

    private Bowl myBowl(StubServer.Call c) throws StubServer.Fail {
        Bowl bowl = mBowls.get(myPet(c).get("id").getAsLong());
        if (bowl == null) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no bowl bound");
        }
        return bowl;
    }

    /** The bowl of this id bound to one of the caller's pets. */
    private Bowl ownBowl(StubServer.Call c, String id) throws StubServer.Fail {
        for (JsonElement e : pets(c)) {
            Bowl bowl = mBowls.get(e.getAsJsonObject().get("id").getAsLong());
            if (bowl != null && bowl.id.equals(id)) {
                return bowl;
            }
        }
        throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "not your bowl");
    }

    /** The collars of the caller's pets named by "petIds". */
    private List<Collar> collars(StubServer.Call c) throws StubServer.Fail {
        JsonElement ids = c.param.get("petIds");
        if (ids == null || !ids.isJsonArray()) {
            throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "missing petIds");
        }
        List<Collar> list = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            c.param.addProperty("petId", id.getAsLong());
            list.add(myCollar(c));
        }
        return list;
    }

    /** The collar's pet as its owner's info has it. */
    private static JsonObject pet(Collar collar) {
        StubServer.User owner = StubServer.get().user(collar.uid);
        JsonElement pets = owner == null ? null : owner.info.get("pets");
        if (pets != null && pets.isJsonArray()) {
            for (JsonElement e : pets.getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsLong() == collar.petId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static long steps(Collar collar, long day) {
        long sum = 0;
        for (long[] step : collar.steps) {
            if (day(step[0]) == day) {
                sum += step[1];
            }
        }
        return sum;
    }

    /** The collars with steps on the day, the most steps first (the earlier bound first when even). */
    private List<Collar> ranking(final long day) {
        List<Collar> ranking = new ArrayList<>();
        for (Collar collar : mCollars.values()) {
            if (steps(collar, day) > 0 && pet(collar) != null) {
                ranking.add(collar);
            }
        }
        ranking.sort((a, b) -> Long.compare(steps(b, day), steps(a, day)));
        return ranking;
    }

    /** Metres between two points given in degrees times 1E6. */
    private static double distance(long lat1, long lng1, long lat2, long lng2) {
        double p1 = Math.toRadians(lat1 / 1E6), p2 = Math.toRadians(lat2 / 1E6);
        double dp = p2 - p1, dl = Math.toRadians((lng2 - lng1) / 1E6);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object setBluetooth(StubServer.Call c, boolean on) throws StubServer.Fail {
        for (Collar collar : collars(c)) {
            collar.bluetooth = on;
        }
        return null;
    }

    /** All the caller's pets, each with its collar (deviceInfo) or bowl (bowlInfo) when it has one. */
    private Object petList(StubServer.Call c, boolean collar) throws StubServer.Fail {
        JsonArray list = new JsonArray();
        for (JsonElement e : pets(c)) {
            JsonObject pet = e.getAsJsonObject().deepCopy();
            long id = pet.get("id").getAsLong();
            pet.remove("deviceInfo");
            pet.remove("bowlInfo");
            if (collar && mCollars.containsKey(id)) {
                pet.add("deviceInfo", deviceInfo(mCollars.get(id)));
            } else if (!collar && mBowls.containsKey(id)) {
                pet.add("bowlInfo", bowlInfo(mBowls.get(id)));
            }
            list.add(pet);
        }
        JsonObject o = new JsonObject();
        o.add("pets", list);
        return o;
    }

    /** The days of the "range" on which a report (its time at index at) was made. */
    private static Object days(StubServer.Call c, List<long[]> reports, int at) throws StubServer.Fail {
        String[] range = c.need("range").split(",");
        long start = Long.parseLong(range[0].trim()), end = Long.parseLong(range[1].trim());
        JsonArray days = new JsonArray();
        for (long[] l : reports) {
            long day = day(l[at]);
            if (l[at] >= start && l[at] <= end && !days.contains(new JsonPrimitive(day))) {
                days.add(day);
            }
        }
        JsonObject o = new JsonObject();
        o.add("days", days);
        return o;
    }

    private static JsonObject deviceInfo(Collar collar) {
        JsonObject o = new JsonObject();
        o.addProperty("onlineStatus", ONLINE);
        o.addProperty("mac", collar.mac);
        return o;
    }

    private static JsonObject bowlInfo(Bowl bowl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", bowl.id);
        o.addProperty("onlineStatus", BOWL_ONLINE);
        return o;
    }

    /** The collar's Bluetooth address, as the maker registers it for the IMEI. */
    private static String mac(String imei) {
        String hex = String.format("%012X", (imei.hashCode() & 0xFFFFFFFFL) | 0xC00000000000L);
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    /**
     * A weighing record of the bowl (16 hex digits): index, year (since 2000), month, day, hour,
     * minute, then the grams eaten (2 bytes, big-endian). Returns {time, grams}, or null when unreadable.
     */
    static long[] meal(String data) {
        if (data == null || !data.matches("[0-9A-Fa-f]{16}")) {
            return null;
        }
        int[] b = new int[8];
        for (int i = 0; i < 8; i++) {
            b[i] = Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2000 + b[1], b[2] - 1, b[3], b[4], b[5]);
        return new long[]{cal.getTimeInMillis(), (b[6] << 8) | b[7]};
    }

    /** Grams eaten per day (day start -> grams), in day order. */
    private static Map<Long, Long> daily(Bowl bowl) {
        Map<Long, Long> daily = new TreeMap<>();
        for (long[] meal : bowl.meals) {
            Long sum = daily.get(day(meal[0]));
            daily.put(day(meal[0]), (sum == null ? 0 : sum) + meal[1]);
        }
        return daily;
    }

    private static long day(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
