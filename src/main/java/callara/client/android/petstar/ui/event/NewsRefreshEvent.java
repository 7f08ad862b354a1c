/*
 * Immutable event holding one category bean; the public final field is set once by the constructor
 * and may be null.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.bean.NewsCatesBean;

/**
 * The selected news category was tapped again: its list scrolls up and reloads.
 */
public class NewsRefreshEvent {
    public final NewsCatesBean newsCatesBean;

    public NewsRefreshEvent(NewsCatesBean newsCatesBean) {
        this.newsCatesBean = newsCatesBean;
    }
}
