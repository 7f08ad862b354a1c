/*
 * Carries the circle id and the newly published post bean, so a listener can find the circle by id
 * and use the post bean directly.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentsPostBean;

/**
 * A circle post was published.
 */
public class MomentsPostPublishCompleteEvent {
    public final long momentsId;
    public final MomentsPostBean momentsPostBean;

    public MomentsPostPublishCompleteEvent(long momentsId, MomentsPostBean momentsPostBean) {
        this.momentsId = momentsId;
        this.momentsPostBean = momentsPostBean;
    }
}
