/*
 * Serializable task: icon, name, finish count, limit, coin count, type, id and todayFinish.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class ScoreTaskBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String icon;
    public String taskName;
    public int finishCount;
    public int limit;
    public int coinCount;
    public int taskType;
    public long id;
    public int todayFinish;
}
