/*
 * Provides a text-entry bar for editing the text of a StickerView above the soft keyboard.
 * showInput fills the EditText from the sticker, shows the bar and opens the keyboard, and the
 * Done button writes the trimmed text back to that sticker. A FrameLayout panel beneath the input
 * is sized to the last keyboard height stored in SystemPreferencesStore. The panel is resized and
 * the height re-saved whenever the keyboard reports a different positive height. When the keyboard
 * hides, the bar removes itself from view and tells the InputBarListener; release drops the
 * sticker, the listener and the keyboard callback.
 */
package callara.client.android.media.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.singlefinger.StickerView;
import callara.client.android.utils.KeyBoardUtils;

import yourpet.client.android.R;

public class InputBarView extends LinearLayout {
    private FrameLayout mPanelLayout;
    private EditText mInputView;
    private ImageView mCloseBtn;
    private ImageView mClearBtn;
    private ImageView mDoneBtn;
    private StickerView mStickerView;
    private InputBarListener mInputBarListener;

    public InputBarView(Context context) {
        super(context);
        init();
    }

    public InputBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_view , this);
        mCloseBtn = (ImageView) findViewById(R.id.close);
        mClearBtn = (ImageView) findViewById(R.id.clear);
        mDoneBtn = (ImageView) findViewById(R.id.done);
        mInputView = (EditText) findViewById(R.id.input);
        mPanelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        // The panel starts hidden and is given the stored keyboard height, so it already matches
        // the keyboard the first time it becomes visible.
        mPanelLayout.setVisibility(GONE);
        int pannelHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        ViewGroup.LayoutParams params = mPanelLayout.getLayoutParams();
        params.height = pannelHeight;
        mPanelLayout.setLayoutParams(params);

        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideAll only closes the keyboard; the bar and panel become GONE in
                // onKeyBoardHide.
                hideAll();
            }
        });
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputView.setText("");
            }
        });
        mDoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a sticker from showInput, Done just closes the keyboard and the typed
                // text is dropped.
                if(mStickerView != null) {
                    mStickerView.setText(mInputView.getText().toString().trim());
                }
                hideAll();
            }
        });
        listenKeyBoard();
    }

    public void hideAll() {
        KeyBoardUtils.hideSoftInput(getContext(), mInputView);
    }

    public void showInput(StickerView view) {
        mStickerView = view;
        if(mStickerView != null
                && mStickerView.getText() != null) {
            String text = mStickerView.getText().toString();
            // When the sticker still shows the string resource pet_text_1100, the input is emptied
            // instead of copying that string in. A null sticker or sticker text leaves the
            // previous input text unchanged.
            if(!PetStringUtil.getString(R.string.pet_text_1100).equals(text)) {
                mInputView.setText(text);
            } else {
                mInputView.setText("");
            }
        }
        setVisibility(VISIBLE);
        mPanelLayout.setVisibility(VISIBLE);
        mInputView.setFocusable(true);
        mInputView.requestFocus();
        KeyBoardUtils.showSoftInput(getContext(), mInputView);
    }

    private void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(mPanelLayout, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int inputHeight) {
                int savePannelHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
                if (savePannelHeight != inputHeight) {
                    // A height of zero or less is ignored, so a bad measurement never overwrites
                    // the saved height or collapses the panel.
                    if(inputHeight > 0) {
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), inputHeight);
                        mPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inputHeight));
                    }
                }
                if(mInputBarListener != null) {
                    mInputBarListener.onShowInputMethod();
                }
            }

            @Override
            public void onKeyBoardHide() {
                mPanelLayout.setVisibility(GONE);
                setVisibility(GONE);
                if(mInputBarListener != null) {
                    mInputBarListener.onHideInputMethod();
                }
            }
        });
    }

    private void clearKeyBoardListener() {
        KeyBoardUtils.clearKeyBoardListener(mPanelLayout);
    }

    /**
     * References are cleared before the keyboard is hidden, so nothing that runs afterwards
     * reaches the old sticker or listener.
     */
    public void release() {
        mStickerView = null;
        mInputBarListener = null;
        clearKeyBoardListener();
        hideAll();
    }

    public void setInputBarListener(InputBarListener inputBarListener) {
        mInputBarListener = inputBarListener;
    }

    public interface InputBarListener {
        void onShowInputMethod();
        void onHideInputMethod();
    }
}
