package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconsPageView extends FrameLayout {
    private int mWidth;
    private int mHeight;
    private EmojisPagerAdapter mEmojisPagerAdapter;
    private OnEmojiconListener mOnEmojiconListener;
    private List<EmojiconGridView> mAllEmojiconGridViews;
    private CirclePageIndicator mCirclePageIndicator;
    private ViewPager mEmojisPager;

    public EmojiconsPageView(Context context, int width, int height) {
        super(context);
        this.mWidth = width;
        // 20dp comes off the height and the result is clamped at 0; for example, 200px at density
        // 2 leaves 160px.
        this.mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        // Field initializers run before this constructor body, so mOnEmojiconClickedListener is
        // already set when initView builds the grids.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.emojicons, this);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mCirclePageIndicator.setFillColor(getResources().getColor(R.color.c507daf));
        mCirclePageIndicator.setPageColor(getResources().getColor(R.color.f4f4f4));
        mEmojisPager = (ViewPager) findViewById(R.id.face_pager);

        List<Emojicon> allEmojicons = new ArrayList<Emojicon>();
        allEmojicons.addAll(Arrays.asList(Custom.DATA));
        mAllEmojiconGridViews = new ArrayList<EmojiconGridView>();
        // The loop steps by 20, so 45 emoticons make pages at 0, 20 and 40, and the last page
        // holds 5 emoticons plus 15 nulls.
        for (int i = 0; i < allEmojicons.size(); i += 20) {
            List<Emojicon> emojicons = new ArrayList<Emojicon>();
            for (int j = 0; j < 20; j++) {
                int position = i + j;
                if (position < allEmojicons.size()) {
                    emojicons.add(allEmojicons.get(position));
                } else {
                    // The nulls keep Other.DATA[0] in the same last cell on every page, including
                    // a short final page.
                    emojicons.add(null);
                }
            }
            // Each page ends up with 21 entries.
            emojicons.add(Other.DATA[0]);
            mAllEmojiconGridViews.add(new EmojiconGridView(getContext(), emojicons.toArray(new Emojicon[0]), mOnEmojiconClickedListener));
        }

        mEmojisPagerAdapter = new EmojisPagerAdapter(mAllEmojiconGridViews);
        mEmojisPager.setAdapter(mEmojisPagerAdapter);
        mCirclePageIndicator.setCount(mAllEmojiconGridViews.size());
        mCirclePageIndicator.setViewPager(mEmojisPager);

        // The width is split into 7 columns and the height into 3 rows, giving 21 cells, one per
        // page entry; for example, 700x160px gives 100x53px cells.
        mEmojisPagerAdapter.setItemSize(mWidth / 7, mHeight / 3);
    }

    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        if (mEmojisPagerAdapter != null) {
            mEmojisPagerAdapter.setItemSize(mWidth / 7, mHeight / 3);
        }
    }

    private EmojiconGridView.OnEmojiconClickedListener mOnEmojiconClickedListener = new EmojiconGridView.OnEmojiconClickedListener() {

        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            // mOnEmojiconListener is read at tap time, so setOnEmojiconListener may be called
            // after construction; while it is null, taps are dropped.
            if (emojicon.getValue() != '\uffff') {
                if (mOnEmojiconListener != null) {
                    mOnEmojiconListener.onEmojiconClicked(emojicon);
                }
            } else {
                if (mOnEmojiconListener != null) {
                    mOnEmojiconListener.onEmojiconBackspaceClicked();
                }
            }
        }
    };

    public void setOnEmojiconListener(OnEmojiconListener onEmojiconBackspaceClickedListener) {
        this.mOnEmojiconListener = onEmojiconBackspaceClickedListener;
    }

    /**
     * Interface for listening the events dispatched by the input View.
     */
    public interface OnEmojiconListener {
        void onEmojiconClicked(Emojicon emojicon);

        void onEmojiconBackspaceClicked();
    }

    /*
     * Helper Methods
     */

    /**
     * input the selected icon to EditText
     *
     * @param editText EditText to show the icons
     * @param emojicon selected icon
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }

        // A negative start means there is no selection, so the emoji is appended.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // The selection ends are reversed when text was selected backwards, so min and max
            // give a valid range. For example, start 5 and end 2 replace characters 2 to 5 with
            // the emoji.
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /**
     * send the virtual backspace key (KEYCODE_DEL) to EditText
     * 通过发送KEYCODE_DEL值来删除一个Unicode
     *
     * @param editText EditText to delete the icon
     */
    public static void backspace(EditText editText) {
        // Only a key-down is dispatched, flagged as coming from the soft keyboard with touch mode
        // kept. Unlike input, there is no null check on editText.
        KeyEvent keyEventDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(keyEventDown);
    }

    private static class EmojisPagerAdapter extends PagerAdapter {

        private List<EmojiconGridView> gridviews;

        public EmojisPagerAdapter(List<EmojiconGridView> gridviews) {
            this.gridviews = gridviews;
        }

        public void setItemSize(int itemWidth, int itemHeight) {
            if (gridviews != null) {
                for (EmojiconGridView gridView : gridviews) {
                    if (gridView != null) {
                        gridView.setItemSize(itemWidth, itemHeight);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return gridviews == null ? 0 : gridviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the prebuilt grids, so removing one from the container keeps it for reuse
            // when the user swipes back to it.
            container.removeView(gridviews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(gridviews.get(position));
            return gridviews.get(position);
        }
    }
}
