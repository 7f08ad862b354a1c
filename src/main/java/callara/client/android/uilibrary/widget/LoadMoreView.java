/*
 * Footer view with a progress wheel and a loading label that switches between a loading state and
 * a fully hidden state. It starts in the loading state, since init ends by calling loadMoreText.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.R;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.ScreenUtils;

public class LoadMoreView extends FrameLayout {
    private TextView mLoadMoreTitle;
    private ProgressWheel mProgressWheel;

    public LoadMoreView(Context context) {
        super(context);
        init();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // lookups below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.load_more_layout, this);
        mLoadMoreTitle = (TextView) findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2));
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        loadMoreText();
    }

    public void loadMoreText() {
        mLoadMoreTitle.setText("正在加载更多...");//loading_more
        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Sets GONE on the whole view, not just its children, so the footer takes no space in the
     * layout; loadMoreText makes it visible again.
     */
    public void noMoreText() {
        mLoadMoreTitle.setText("");
        mLoadMoreTitle.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }
}
