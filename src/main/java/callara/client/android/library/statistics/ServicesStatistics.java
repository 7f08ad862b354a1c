/*
 * Static helpers wrap an event id, alone or with a single key-value pair, in a CommonStatistics
 * and pass it to the StatisticsController singleton. Nothing is kept between calls.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.controller.StatisticsController;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts taps on the service screens (adoption, mating, city shops) by event number.
 */
public class ServicesStatistics {

    public static void addStatisticEvent(int eventId) {
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(eventId));
    }

    /** The same, with one key and its value, e.g. the chosen shop category. */
    public static void addStatisticEvent(int eventId, String key, Object value) {
        // Each call builds a new map, so events never share their parameters.
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(eventId, params));
    }
}
