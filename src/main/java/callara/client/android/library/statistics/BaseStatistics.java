package callara.client.android.library.statistics;

import callara.client.android.library.bean.StatisticsBean;

/**
 * Base of the client's statistics events; StatisticsController sends them as they are, with the
 * fields of their own class.
 */
public abstract class BaseStatistics extends StatisticsBean {
}
