/*
 * Static helpers put key-values into a new map, wrap them with an event id in a CommonStatistics
 * and pass it to the StatisticsController singleton. Nothing is kept between calls, and the
 * find-friends helper always uses FIND_FRIENDS_FILTER as its id.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.controller.StatisticsController;

import java.util.HashMap;
import java.util.Map;

/**
 * Shortcuts that build a client statistics event with key-values and hand it to the
 * StatisticsController.
 */
public class ShowStatisticEvent {

    /**
     * Event of a new find-friends filter. The find-friends screen logs 12041 to 12046 for its
     * other actions; the filter takes the next id.
     */
    public static final int FIND_FRIENDS_FILTER = 12047;

    public static void sendStatisticEvent(int eventId, String key, Object value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(key, value);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(eventId, params));
    }

    public static void sendFindFriendsStatisticEvent(int cityId, int gender, int userType, long breedId, int raceId) {
        // Five fixed keys; the int arguments are boxed as Integer and breedId as Long, so the
        // filter's values arrive with those types.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", cityId);
        params.put("gender", gender);
        params.put("userType", userType);
        params.put("breedId", breedId);
        params.put("raceId", raceId);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(FIND_FRIENDS_FILTER, params));
    }
}
