/*
 * Carries the received NoticeModel rows as a list held by reference, not copied.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.NoticeModel;
import java.util.List;

/**
 * Notices were received.
 */
public class ReceiveNoticeEvent {
    public final List<NoticeModel> noticeModels;

    public ReceiveNoticeEvent(List<NoticeModel> noticeModels) {
        this.noticeModels = noticeModels;
    }
}
