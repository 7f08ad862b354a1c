/*
 * Message data for a report: ids, types, time, text and attachment.
 */
package callara.client.android.library.bean;

public class ReportMessageBean {
    public long msgid;
    public long uid;
    public long targetid;
    public int type;
    public int msgtype;
    public long datetime;
    public String content;
    public String attachment;
}
