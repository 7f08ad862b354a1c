/*
 * Carries the joined circle's bean together with an int postCount, both fixed at construction.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentsBean;

/**
 * The user joined a circle.
 */
public class MomentsJoinEvent {
    public final MomentsBean moments;
    public final int postCount;

    public MomentsJoinEvent(MomentsBean moments, int postCount) {
        this.moments = moments;
        this.postCount = postCount;
    }
}
