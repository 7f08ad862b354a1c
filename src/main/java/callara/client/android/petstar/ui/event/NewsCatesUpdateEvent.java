/*
 * Carries the edited category list in a final field fixed at construction for subscribers to read.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.http.bean.NewsCatesListBean;

/**
 * The user's news categories were edited.
 */
public class NewsCatesUpdateEvent {
    public final NewsCatesListBean newsCatesListBean;

    public NewsCatesUpdateEvent(NewsCatesListBean newsCatesListBean) {
        this.newsCatesListBean = newsCatesListBean;
    }
}
