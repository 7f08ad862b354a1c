/*
 * Serializable expense entry; small helpers read from its fields whether it is a summary row,
 * whether it has a note and whether to show the year.
 */
package callara.client.android.library.bean;

import java.util.Calendar;
import android.text.TextUtils;
import java.io.Serializable;

/**
 * An entry of the pet expense book; money is in cents, as a string.
 */
public class TallyBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public long createTime;
    public long tallybookId;
    public String url;
    public String name;
    public String money;
    public String icon;
    public String content;
    /** 1 for a summary row. */
    public int type;

    public boolean isTotal() {
        return type == 1;
    }

    /**
     * Null and empty content both mean no note.
     */
    public boolean hasNote() {
        return !TextUtils.isEmpty(content);
    }

    /** Entries of another year than the current one show the year. */
    public boolean isDisplayYear() {
        // Reads the current year before setTimeInMillis reuses the Calendar for createTime; an
        // entry from last December read in January gives true.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(createTime);
        return calendar.get(Calendar.YEAR) != year;
    }
}
