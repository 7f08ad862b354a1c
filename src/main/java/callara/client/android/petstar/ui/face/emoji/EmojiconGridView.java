/*
 * Wraps the key array in a fixed-size list for the adapter and hands the tap listener to it;
 * sizing calls are passed through to that adapter.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Arrays;

/**
 * One page of the emoji panel: 7 keys a row.
 */
public class EmojiconGridView extends RecyclerView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private final EmojiAdapter mEmojiAdapter;

    public EmojiconGridView(Context context, Emojicon[] emojicons, OnEmojiconClickedListener onEmojiconClickedListener) {
        super(context);
        // Seven columns, so a 21-key page fills exactly three rows.
        setLayoutManager(new GridLayoutManager(context, 7));
        setOverScrollMode(OVER_SCROLL_NEVER);
        mEmojiAdapter = new EmojiAdapter(Arrays.asList(emojicons), onEmojiconClickedListener);
        setAdapter(mEmojiAdapter);
    }

    /**
     * Forwards to the adapter, which exists from the constructor on, so this may be called at any
     * time after construction.
     */
    public void setItemSize(int itemWidth, int itemHeight) {
        mEmojiAdapter.setItemSize(itemWidth, itemHeight);
    }
}
