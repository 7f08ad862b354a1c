/*
 * Wraps a static nested Notice holding three long times and an int day count; being static, Notice
 * can be created without an outer instance.
 */
package callara.client.android.library.http.bean;

/**
 * The current state of one care reminder of a pet.
 */
public class GetPetNoticeHistoryBean {
    public Notice notice;

    public static class Notice {
        public long lastTime;
        public long nextTime;
        public long lastFinishTime;
        public int noticeDay;
    }
}
