/*
 * Keeps a bar with a character counter and a face button above the keyboard, for a text box that a
 * screen attaches later. initView inflates the bar, adds a face panel below it at the last saved
 * keyboard height and wires the face button to swap the keyboard and the panel. attachEditText
 * hooks the counter to the box. Keyboard show and hide are tracked only after listenKeyBoard is
 * called, which also keeps the panel height in line with the real keyboard. Show and hide changes
 * reach PublishInputBarListener once per change.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * The bar over the keyboard of a publish screen. It works on the screen's own text box: a face
 * button swaps the keyboard for the face panel, whose faces go into that box, and a counter shows
 * how many characters are left (a wide character counts one, two narrow ones count one).
 */
public class SimpleInputBar extends LinearLayout {
    private EditText mEditText;
    /**
     * The limit that the counter counts down from, set by attachEditText.
     */
    private int mMaxLength;
    private ImageView mFaceBtn;
    private TextView mCountView;
    private FacePanel mFacePanel;
    /**
     * True while the keyboard is believed to be up. onKeyBoardShow sets it; onKeyBoardHide clears
     * it, and so does the face button just before it hides the keyboard.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * The last value reported to the listener, so the same value is not sent twice in a row.
     */
    private boolean isLastInputShowStatus;
    private PublishInputBarListener mPublishInputBarListener;

    /**
     * Refreshes the counter after every edit of the attached box.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCount();
        }
    };

    public SimpleInputBar(Context context) {
        super(context);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple, this);
        // Height saved by an earlier keyboard show, so the panel can take the keyboard's place
        // without the layout jumping.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), ScreenUtils.getScreenWidth(getContext()), height, false);
        mFacePanel.setVisibility(GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                if (mEditText != null) {
                    IconFacePageView.backspace(mEditText);
                }
            }

            @Override
            public void onIconFaceClicked(IconFaceItem item) {
                if (mEditText != null) {
                    IconFacePageView.input(mEditText, item);
                }
            }
        });
        // Added after the inflated bar, so the panel sits under it in this vertical layout.
        addView(mFacePanel);
        // The panel has layout params only once it is added, so the height is set after addView.
        ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
        params.height = height;
        mFacePanel.setLayoutParams(params);
        mCountView = (TextView) findViewById(R.id.count_text);
        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mFacePanel.getVisibility() == VISIBLE) {
                    // Back to the keyboard.
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    // The panel itself is hidden by onKeyBoardShow when the keyboard comes up,
                    // which happens only while listenKeyBoard is active.
                    if (mEditText != null) {
                        mEditText.requestFocus();
                        KeyBoardUtils.showSoftInput(getContext(), mEditText);
                    }
                } else {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    if (isShowSoftKeyBoard) {
                        // Cleared first, so the keyboard's hiding leaves the panel up.
                        isShowSoftKeyBoard = false;
                        KeyBoardUtils.hideSoftInput(getContext(), mEditText);
                    }
                    // Reported as shown because the panel now stands in for the keyboard. If the
                    // keyboard was up, true was already reported and nothing new is sent.
                    notifyShowStatus(true);
                }
            }
        });
    }

    /**
     * Works on editText from now on, counting down from maxLength; with showKeyboard
     * the keyboard opens on it.
     */
    public void attachEditText(EditText editText, boolean showKeyboard, int maxLength) {
        attachEditText(editText, showKeyboard, maxLength, true);
    }

    /** The same; without faceEnabled the face button is hidden, e.g. for a title. */
    public void attachEditText(EditText editText, boolean showKeyboard, int maxLength, boolean faceEnabled) {
        // INVISIBLE rather than GONE keeps the button's space in the bar.
        mFaceBtn.setVisibility(faceEnabled ? VISIBLE : INVISIBLE);
        if (!faceEnabled) {
            mFacePanel.setVisibility(GONE);
        }
        // Unhooks the previous box, so only the current one drives the counter.
        if (mEditText != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        mEditText = editText;
        mMaxLength = maxLength;
        mEditText.addTextChangedListener(mTextWatcher);
        // Counts any text already in the box straight away.
        updateCount();
        if (showKeyboard) {
            mEditText.requestFocus();
            KeyBoardUtils.showSoftInput(getContext(), mEditText);
        }
    }

    private void updateCount() {
        // The length is halved and rounded up: a calculateLength of 5 counts as 3, so a limit of
        // 140 shows 137. The difference is shown as it is and can go below zero.
        int used = (EditTextUtil.calculateLength(mEditText.getText(), true) + 1) / 2;
        mCountView.setText(String.valueOf(mMaxLength - used));
    }

    /** Whether the attached text box holds more than blanks. */
    public boolean isEditContent() {
        // False when no box is attached.
        return mEditText != null && !TextUtils.isEmpty(mEditText.getText().toString().trim());
    }

    private void notifyShowStatus(boolean show) {
        // Only a change of state reaches the listener.
        if (isLastInputShowStatus != show) {
            isLastInputShowStatus = show;
            if (mPublishInputBarListener != null) {
                mPublishInputBarListener.onInputShowStatusChange(show);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch on the bar so it does not reach the views underneath.
        return true;
    }

    public void listenKeyBoard() {
        // Casts the context to Activity, so the bar must be created with an Activity for this to
        // work.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // Matches the panel to the keyboard's real height and hides the panel, since the
                // keyboard now takes that space.
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = height;
                mFacePanel.setLayoutParams(params);
                mFacePanel.setVisibility(GONE);
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                // Saved so that the next bar's initView starts at this height.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                notifyShowStatus(true);
            }

            @Override
            public void onKeyBoardHide() {
                // Skipped when the face button cleared the flag before hiding the keyboard, so
                // that switch is not reported as hidden.
                if (isShowSoftKeyBoard) {
                    isShowSoftKeyBoard = false;
                    notifyShowStatus(false);
                }
            }
        });
    }

    public void hideAll() {
        // The keyboard is asked to hide only when it is believed to be up.
        if (isShowSoftKeyBoard && mEditText != null) {
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);
        }
        mFacePanel.setVisibility(GONE);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        notifyShowStatus(false);
    }

    /** True when the press only closed the keyboard or the face panel. */
    public boolean onBackKeyDown() {
        // Returns true so the caller can stop handling the back press there.
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public void release() {
        if (mEditText != null) {
            // Drops the keyboard listener and the counter watcher from the box before everything
            // is hidden.
            KeyBoardUtils.clearKeyBoardListener(mEditText);
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        hideAll();
    }

    public void setPublishInputBarListener(PublishInputBarListener listener) {
        mPublishInputBarListener = listener;
    }

    public interface PublishInputBarListener {
        /**
         * True when the keyboard or the face panel comes up, false once hideAll runs or the
         * keyboard hides.
         */
        void onInputShowStatusChange(boolean isShow);
    }
}
