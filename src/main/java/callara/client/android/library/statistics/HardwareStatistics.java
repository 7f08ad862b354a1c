/*
 * One static helper wraps an event id in a CommonStatistics with no parameters and passes it
 * straight to the StatisticsController singleton.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.controller.StatisticsController;

/**
 * Statistics events of the smart device screens (event ids 310070xx), sent as CommonStatistics.
 */
public class HardwareStatistics {

    public static void addStatisticEvent(int eventId) {
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(eventId));
    }
}
