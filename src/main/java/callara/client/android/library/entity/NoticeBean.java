/*
 * Holds one reminder template whose public fields are all filled by its single constructor.
 * Arguments go in the order breedId, noticeType, name, desc, cycleDay, noticeDay, tip, and the two
 * int day counts are easy to swap without a compile error.
 */
package callara.client.android.library.entity;

/**
 * A built-in pet care reminder: for a breed (1 dog, 2 cat) and notice type, its name, description,
 * repeat cycle in days (0 none), how many days ahead to remind, and a tip.
 */
public class NoticeBean {
    public long breedId;
    public int noticeType;
    public String name;
    public String desc;
    public int cycleDay;
    public int noticeDay;
    public String tip;

    public NoticeBean(long breedId, int noticeType, String name, String desc, int cycleDay, int noticeDay, String tip) {
        this.breedId = breedId;
        this.noticeType = noticeType;
        this.name = name;
        this.desc = desc;
        this.cycleDay = cycleDay;
        this.noticeDay = noticeDay;
        this.tip = tip;
    }
}
