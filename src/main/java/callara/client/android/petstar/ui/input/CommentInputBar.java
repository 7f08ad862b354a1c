/*
 * A comment input bar built from a text field, a send button and an emoji face panel that takes
 * the soft keyboard's place below the input row. Two flags track state: isShowSoftKeyBoard follows
 * the keyboard listener, and isLastInputShowStatus holds the last show or hide state sent to the
 * listener, so each change is reported once. The panel's height comes from the saved keyboard
 * height and is updated whenever the keyboard shows. That only happens after listenKeyBoard has
 * been called with an Activity context. Sending trims the text, clears the field, passes the text
 * to the listener and hides both the keyboard and the panel.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.petstar.ui.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class CommentInputBar extends LinearLayout {
    private EditText mInputMessageEditText;
    private TextView mDoneButton;
    private ImageView mFaceBtn;
    private FacePanel mFacePanel;
    /**
     * Set true in onKeyBoardShow. Set false when the face panel replaces the keyboard or when the
     * keyboard hides.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * The last value sent to onInputShowStatusChange. Each report is guarded by this flag, so
     * repeated events do not repeat the callback.
     */
    private boolean isLastInputShowStatus;
    private CommentInputBarChangeListener mCommentInputBarChangeListener;

    public CommentInputBar(Context context) {
        super(context);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_comment, this);
        int width = ScreenUtils.getScreenWidth(getContext());
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        mFacePanel = new FacePanel(getContext(), width, height, false);
        mFacePanel.setVisibility(View.GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }

            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                IconFacePageView.input(mInputMessageEditText, iconFaceItem);
            }
        });
        // The panel is added after the inflated layout, so in this vertical layout it sits below
        // the input row. Its layout params exist only after addView.
        addView(mFacePanel);
        ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
        params.height = height;
        mFacePanel.setLayoutParams(params);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
        mDoneButton = (TextView) findViewById(R.id.done_input_text);
        // The button stays disabled until afterTextChanged sees text that is not blank.
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(mOnClickListener);
        mDoneButton.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());

        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mFaceBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Three cases. If the keyboard is up, the panel replaces it. If the panel is
                // showing, the click goes back to the keyboard. Otherwise the panel opens, and the
                // first opening reports the input as shown.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    // Clearing the flag before hiding the keyboard makes the next onKeyBoardHide
                    // do nothing, so the panel stays visible.
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                } else if (mFacePanel.getVisibility() == View.VISIBLE) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    // This goes through mOnClickListener's message_edit case, which focuses the
                    // field and shows the keyboard.
                    mInputMessageEditText.performClick();
                } else {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    if (!isLastInputShowStatus) {
                        isLastInputShowStatus = true;
                        if (mCommentInputBarChangeListener != null) {
                            LogUtils.d("demo", "onShowInputMethod");
                            mCommentInputBarChangeListener.onInputShowStatusChange(true);
                        }
                    }
                }
            }
        });
        mInputMessageEditText = (PetstarEditText) findViewById(R.id.message_edit);
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, matching the trim done when sending.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_while);
                    mDoneButton.setTextColor(Color.parseColor("#666666"));
                    mDoneButton.setEnabled(false);
                } else {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_orange);
                    mDoneButton.setTextColor(Color.parseColor("#ffffff"));
                    mDoneButton.setEnabled(true);
                }
            }
        });
    }

    private callara.client.android.uilibrary.utils.OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.message_edit: {
                    // INVISIBLE still takes up layout space, so the panel's area stays reserved
                    // while the keyboard opens. A panel that is already visible is left as it is.
                    if (mFacePanel.getVisibility() == View.GONE) {
                        mFacePanel.setVisibility(View.INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
                }
                case R.id.done_input_text: {
                    // The text is trimmed before the field is cleared. Clearing fires
                    // afterTextChanged, which disables the send button again.
                    String msg = mInputMessageEditText.getText().toString().trim();
                    mInputMessageEditText.setText("");
                    if (mCommentInputBarChangeListener != null) {
                        mCommentInputBarChangeListener.onInputMessage(msg);
                    }
                    hideAll();
                    break;
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the bar is consumed, so none pass through to views beneath it.
        return true;
    }

    public void listenKeyBoard() {
        // The context must be an Activity, because the cast fails otherwise. The callbacks below
        // drive both flags.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // The panel is resized to the keyboard's real height, which is also saved for
                // later instances.
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = height;
                mFacePanel.setLayoutParams(params);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    if (mCommentInputBarChangeListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mCommentInputBarChangeListener.onInputShowStatusChange(true);
                    }
                }
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    // After a 200 ms delay a visible panel turns INVISIBLE, which keeps its space
                    // under the keyboard. It is not removed from the layout.
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
            }

            @Override
            public void onKeyBoardHide() {
                if (isShowSoftKeyBoard) {
                    mFacePanel.setVisibility(View.GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;
                        if (mCommentInputBarChangeListener != null) {
                            LogUtils.d("demo", "onHideInputMethod");
                            mCommentInputBarChangeListener.onInputShowStatusChange(false);
                        }
                    }
                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    public void setMaxLength(int maxLength) {
        // The old length limit is removed before a new one is set, so repeated calls do not pile
        // up limits.
        EditTextUtil.clearLimitLengthListener(mInputMessageEditText);
        EditTextUtil.autoLimitLength(mInputMessageEditText, maxLength, false);
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.setFocusable(true);
            mInputMessageEditText.requestFocus();
        }
    }

    public void resetInputEditText() {
        mInputMessageEditText.setText("");
        mInputMessageEditText.setHint("");
    }

    public void setInputEditTextHint(CharSequence hint) {
        mInputMessageEditText.setHint(hint);
    }

    public void showInputKeyBoard() {
        mInputMessageEditText.performClick();
    }

    public void hideAll() {
        // With the keyboard up, only the keyboard is hidden here. The panel is set to GONE 200 ms
        // later, and the hide report comes from onKeyBoardHide. With no keyboard, the panel is
        // closed and the hide is reported at once.
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(View.GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                if (mCommentInputBarChangeListener != null) {
                    LogUtils.d("demo", "onHideInputMethod");
                    mCommentInputBarChangeListener.onInputShowStatusChange(false);
                }
            }
        }
    }

    public boolean onBackKeyDown() {
        // Returns true when a keyboard or panel was closed, so the caller can consume the back
        // press.
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public void release() {
        // The keyboard listener is cleared before the final hideAll.
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
        hideAll();
    }

    public void setCommentInputBarListener(CommentInputBarChangeListener listener) {
        mCommentInputBarChangeListener = listener;
    }

    public interface CommentInputBarChangeListener {
        void onInputMessage(CharSequence message);

        void onInputShowStatusChange(boolean isShow);
    }
}
