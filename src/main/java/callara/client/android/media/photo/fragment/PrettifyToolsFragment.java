/*
 * Shows a bar of four editing tools (filters, stickers, bubbles and tags) and tells a host
 * listener which tool was tapped. A screen-mode flag, passed through the fragment arguments, picks
 * between a high and a low layout. After each tap, the host is called first and then the highlight
 * moves to the tapped tool. Highlighting happens only in high-screen mode; in the low layout,
 * refreshButtons changes nothing.
 */
package callara.client.android.media.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.uilibrary.utils.OnClickListener;

import yourpet.client.android.R;

public class PrettifyToolsFragment extends PetstarFragment {

    /**
     * The flag goes into the arguments bundle, not a field, so Android restores it when it
     * recreates the fragment, and onCreateView reads it back.
     */
    public static PrettifyToolsFragment newInstance(boolean isHighScreenMode) {
        PrettifyToolsFragment fragment = new PrettifyToolsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHighScreenMode", isHighScreenMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View mFiltersLayout;
    private View mStickersLayout;
    private View mBubblesLayout;
    private View mTagsLayout;

    private ImageView mFiltersIconView;
    private ImageView mStickersIconView;
    private ImageView mBubblesIconView;
    private ImageView mTagsIconView;

    private TextView mFiltersView;
    private TextView mStickersView;
    private TextView mBubblesView;
    private TextView mTagsView;

    /**
     * Set in onCreateView from the arguments and read by refreshButtons to decide whether any
     * highlighting happens.
     */
    private boolean isHighScreenMode;

    private PrettifyToolsFragmentListener mPrettifyToolsFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is non-null only for instances built through newInstance; a fragment
        // built directly would fail on this line.
        isHighScreenMode = getArguments().getBoolean("isHighScreenMode");
        if (isHighScreenMode) {
            return inflater.inflate(R.layout.fragment_prettify_high_tools, null);
        } else {
            return inflater.inflate(R.layout.fragment_prettify_low_tools, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFiltersLayout = view.findViewById(R.id.filters_layout);
        mStickersLayout = view.findViewById(R.id.stickers_layout);
        mBubblesLayout = view.findViewById(R.id.bubbles_layout);
        mTagsLayout = view.findViewById(R.id.tags_layout);

        mFiltersIconView = (ImageView) view.findViewById(R.id.filters_icon);
        mStickersIconView = (ImageView) view.findViewById(R.id.stickers_icon);
        mBubblesIconView = (ImageView) view.findViewById(R.id.bubbles_icon);
        mTagsIconView = (ImageView) view.findViewById(R.id.tags_icon);

        mFiltersView = (TextView) view.findViewById(R.id.filters);
        mStickersView = (TextView) view.findViewById(R.id.stickers);
        mBubblesView = (TextView) view.findViewById(R.id.bubbles);
        mTagsView = (TextView) view.findViewById(R.id.tags);

        mFiltersLayout.setOnClickListener(mOnClickListener);
        mStickersLayout.setOnClickListener(mOnClickListener);
        mBubblesLayout.setOnClickListener(mOnClickListener);
        mTagsLayout.setOnClickListener(mOnClickListener);

        // Filters starts as the selected tool, before any tap.
        refreshButtons(R.id.filters_layout);
    }

    /**
     * The tapped layout's id selects one host callback; an unknown id calls nothing but still
     * reaches refreshButtons, which then changes nothing.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.filters_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickFilters();
                }
            } else if (v.getId() == R.id.stickers_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickStickers();
                }
            } else if (v.getId() == R.id.bubbles_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickBubbles();
                }
            } else if (v.getId() == R.id.tags_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickTags();
                }
            }
            // The highlight moves after the host callback returns, so a host that reads the
            // buttons inside the callback still sees the old selection.
            refreshButtons(v.getId());
        }
    };

    /**
     * Gives the checked tool its pressed icon and the vi text color, and gives the other three
     * their normal icon and white text, so exactly one tool looks selected; an id that matches no
     * tool layout changes nothing.
     */
    private void refreshButtons(int checkedId) {
        // In the low-screen layout this method changes no icons or colors, so taps there only
        // notify the host.
        if (isHighScreenMode) {
            if (checkedId == R.id.filters_layout) {
                mFiltersIconView.setImageResource(R.drawable.icon_filters_pressed);
                mFiltersView.setTextColor(getResources().getColor(R.color.vi));

                mStickersIconView.setImageResource(R.drawable.icon_stickers_normal);
                mStickersView.setTextColor(getResources().getColor(R.color.ffffff));

                mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
                mBubblesView.setTextColor(getResources().getColor(R.color.ffffff));

                mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
                mTagsView.setTextColor(getResources().getColor(R.color.ffffff));
            } else if (checkedId == R.id.stickers_layout) {
                mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
                mFiltersView.setTextColor(getResources().getColor(R.color.ffffff));

                mStickersIconView.setImageResource(R.drawable.icon_stickers_pressed);
                mStickersView.setTextColor(getResources().getColor(R.color.vi));

                mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
                mBubblesView.setTextColor(getResources().getColor(R.color.ffffff));

                mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
                mTagsView.setTextColor(getResources().getColor(R.color.ffffff));
            } else if (checkedId == R.id.bubbles_layout) {
                mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
                mFiltersView.setTextColor(getResources().getColor(R.color.ffffff));

                mStickersIconView.setImageResource(R.drawable.icon_stickers_normal);
                mStickersView.setTextColor(getResources().getColor(R.color.ffffff));

                mBubblesIconView.setImageResource(R.drawable.icon_bubbles_pressed);
                mBubblesView.setTextColor(getResources().getColor(R.color.vi));

                mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
                mTagsView.setTextColor(getResources().getColor(R.color.ffffff));
            } else if (checkedId == R.id.tags_layout) {
                mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
                mFiltersView.setTextColor(getResources().getColor(R.color.ffffff));

                mStickersIconView.setImageResource(R.drawable.icon_stickers_normal);
                mStickersView.setTextColor(getResources().getColor(R.color.ffffff));

                mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
                mBubblesView.setTextColor(getResources().getColor(R.color.ffffff));

                mTagsIconView.setImageResource(R.drawable.icon_tags_pressed);
                mTagsView.setTextColor(getResources().getColor(R.color.vi));
            }
        }
    }

    /**
     * Listener calls are null-checked, so taps before this setter runs only move the highlight.
     */
    public void setPrettifyToolsFragmentListener(PrettifyToolsFragmentListener listener) {
        mPrettifyToolsFragmentListener = listener;
    }

    /**
     * The host gets one callback for each tool layout, and each callback is made on a tap on that
     * layout only.
     */
    public interface PrettifyToolsFragmentListener {
        public void onClickFilters();
        public void onClickStickers();
        public void onClickBubbles();
        public void onClickTags();
    }
}
