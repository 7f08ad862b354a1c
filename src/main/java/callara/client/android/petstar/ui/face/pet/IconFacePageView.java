/*
 * Builds all pages once in the constructor as EmojiconGridViews held in mGridViews, hands them to
 * a ViewPager and binds the dot indicator to that pager. Every page shares one key listener that
 * turns taps into IconFaceItem or backspace calls on mOnIconFaceListener. The static input and
 * backspace helpers then apply those calls to an EditText.
 */
package callara.client.android.petstar.ui.face.pet;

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
import callara.client.android.petstar.ui.face.emoji.Emojicon;
import callara.client.android.petstar.ui.face.emoji.EmojiconGridView;
import callara.client.android.petstar.ui.face.emoji.Other;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged panel of pet faces (the animal emojis U+1F400 to U+1F43E), 20 a page plus backspace,
 * 7 wide and 3 high, with a dot indicator.
 */
public class IconFacePageView extends FrameLayout {

    public interface OnIconFaceListener {
        void onIconFaceClicked(IconFaceItem iconFaceItem);

        void onIconFaceBackspaceClicked();
    }

    private final List<EmojiconGridView> mGridViews = new ArrayList<EmojiconGridView>();
    private OnIconFaceListener mOnIconFaceListener;

    public IconFacePageView(Context context, int width, int height) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.emojicons, this);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.face_pager);
        EmojiconGridView.OnEmojiconClickedListener listener = new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (mOnIconFaceListener == null) {
                    return;
                }
                if (emojicon.getValue() == '\uffff') {
                    mOnIconFaceListener.onIconFaceBackspaceClicked();
                } else {
                    mOnIconFaceListener.onIconFaceClicked(new IconFaceItem(emojicon.getEmoji()));
                }
            }
        };
        int first = 0x1F400, last = 0x1F43E;
        // 63 code points at 20 a page make four pages, starting at 0x1F400, 0x1F414, 0x1F428 and
        // 0x1F43C; the last page gets three faces, and slots 3 to 19 stay null.
        for (int page = first; page <= last; page += 20) {
            Emojicon[] keys = new Emojicon[21];
            for (int j = 0; j < 20 && page + j <= last; j++) {
                keys[j] = Emojicon.fromCodePoint(page + j);
            }
            // Slot 20 of every page holds the same backspace key instance.
            keys[20] = Other.DATA[0];
            mGridViews.add(new EmojiconGridView(context, keys, listener));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mGridViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so identity is
                // the test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mGridViews.get(position));
                return mGridViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the page; it stays in mGridViews and is added again when the pager
                // comes back to it.
                container.removeView((View) object);
            }
        });
        indicator.setCount(mGridViews.size());
        indicator.setViewPager(pager);
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        // 20dp is taken off the height before it is split into three rows, and the result is
        // clamped at zero. At width 700px, height 300px and 20dp = 40px, keys are 100 by 86
        // pixels.
        int gridHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        for (EmojiconGridView gridView : mGridViews) {
            gridView.setItemSize(width / 7, gridHeight / 3);
        }
    }

    public void setOnIconFaceListener(OnIconFaceListener onIconFaceListener) {
        mOnIconFaceListener = onIconFaceListener;
    }

    /**
     * Puts the face at the cursor of the EditText, replacing any selection.
     */
    public static void input(EditText editText, IconFaceItem iconFaceItem) {
        if (editText == null || iconFaceItem == null) {
            return;
        }
        // A selection index of -1 (no cursor) is clamped to 0, and min/max handle a selection made
        // backwards: start 5 and end 2 replace the range 2 to 5.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), iconFaceItem.getText());
    }

    /**
     * Deletes one character (or emoji) before the cursor, like the keyboard's DEL key.
     */
    public static void backspace(EditText editText) {
        // Only a DOWN event with the soft-keyboard flag is sent; the EditText's own key handling
        // does the deletion.
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
}
