/*
 * Builds a full-screen popup for choosing how many of one gift to send, and hands the chosen count
 * back through OnSendGiftListener. The constructor inflates the layout and prepares one shared
 * "phaseX" animator; show() fills the views from a GiftBean, wires the touch handlers, sets the
 * count to 1 and displays the window. Plus and minus buttons step the count on a tap, or sweep it
 * toward a bound on a long press through the animator. A text watcher on the count view recomputes
 * button icons and totals whenever the count changes.
 */
package callara.client.android.petstar.ui.gift.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.java.UriUtils;

public class GiftSendWindow extends PopupWindow implements ObjectAnimator.AnimatorUpdateListener {

    Context mContext;
    TextView giftNameText;
    TextView giftCharmText;
    TextView textView;
    SimpleDraweeView giftIcon;
    TextView giftConsumeView;
    ImageView minusView;
    ImageView addView;
    TextView numView;
    TextView sendBtn;
    ObjectAnimator mObjectAnimator;
    /**
     * Progress of the count sweep from 0 to 1, written by mObjectAnimator through setPhaseX and
     * read by the update listener in startLongClickAnim.
     */
    protected float mPhaseX = 1f;

    public GiftSendWindow(Context context) {
        // The content view fills the screen, so it also acts as the dim backdrop behind the dialog
        // area.
        super(LayoutInflater.from(context).inflate(R.layout.pop_gift_send_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mContext = context;
        View itemView = getContentView();
        // A tap on the backdrop itself dismisses the window without sending.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        giftNameText = (TextView) itemView.findViewById(R.id.gift_name);
        giftCharmText = (TextView) itemView.findViewById(R.id.charm_value);
        textView = (TextView) itemView.findViewById(R.id.send_tip);
        giftIcon = (SimpleDraweeView) itemView.findViewById(R.id.gift_icon);
        giftConsumeView = (TextView) itemView.findViewById(R.id.gift_consume);
        minusView = (ImageView) itemView.findViewById(R.id.minus);
        addView = (ImageView) itemView.findViewById(R.id.add);
        numView = (TextView) itemView.findViewById(R.id.gift_num);
        sendBtn = (TextView) itemView.findViewById(R.id.send_gift);

        // Drives the "phaseX" property used to step the number during a long press
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // startLongClickAnim replaces this duration with one scaled to the distance being swept.
        mObjectAnimator.setDuration(600);
    }

    public void show(View parent, final GiftBean selectGiftBean,
                     final OnSendGiftListener listener) {
        giftNameText.setText(selectGiftBean.giftName);
        giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue));
        // Limited gifts show a tip with the remaining send count, which also caps the plus button
        // below.
        if (selectGiftBean.isUnLimitSend()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            int sendNum = selectGiftBean.getSendCount();
            textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2043), sendNum, selectGiftBean.giftName));
        }
        giftIcon.setImageURI(UriUtils.parseUri(selectGiftBean.icon));

        // consumeType 2 and 3 each get their own left icon; any other value leaves the view's
        // current drawable unchanged.
        if (selectGiftBean.consumeType == 2) {
            ViewUtils.setLeftDrawable(giftConsumeView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_prince_gold_icon));
        } else if (selectGiftBean.consumeType == 3) {
            ViewUtils.setLeftDrawable(giftConsumeView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_prince_diamond_icon));
        }
        giftConsumeView.setText(String.valueOf(selectGiftBean.consumeCount));

        numView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numText = s.toString();
                int num;
                // An empty count counts as 0, so the totals drop to 0 and the minus button shows
                // its disabled icon.
                if (TextUtils.isEmpty(numText.trim())) {
                    num = 0;
                } else {
                    num = Integer.valueOf(s.toString());
                }
                if (num <= 1) {
                    minusView.setImageResource(R.drawable.gift_un_minus);
                } else {
                    minusView.setImageResource(R.drawable.gift_minus);
                }
                // The plus icon turns disabled at 99, or at the send count for a limited gift;
                // e.g. with a send count of 5, a count of 5 disables it.
                if (num == 99 || !selectGiftBean.isUnLimitSend() && num >= selectGiftBean.getSendCount()) {
                    addView.setImageResource(R.drawable.gift_un_add);
                } else {
                    addView.setImageResource(R.drawable.gift_add);
                }

                // Totals scale with the count: consumeCount 10 at count 3 shows 30, and the charm
                // line is scaled the same way.
                giftConsumeView.setText(String.valueOf(selectGiftBean.consumeCount * num));

                giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue * num));
            }
        });
        // Setting the text after the watcher is attached runs it once, so the icons and totals
        // start in step with a count of 1.
        numView.setText("1");
        class AddGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                String numText = numView.getText().toString();
                int num = Integer.valueOf(numText);
                // A tap adds 1 only below the send count or for unlimited gifts, and never past
                // 99.
                if (selectGiftBean.isUnLimitSend() || num < selectGiftBean.getSendCount()) {
                    numView.setText(String.valueOf(Math.min(99, num + 1)));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                String numText = numView.getText().toString();
                int from = Integer.valueOf(numText);
                int to;
                // A long press sweeps up to 99, or to the smaller of 99 and the send count for a
                // limited gift.
                if (selectGiftBean.isUnLimitSend()) {
                    to = 99;
                } else {
                    to = Math.min(99, selectGiftBean.getSendCount());
                }
                startLongClickAnim(from, to);
            }

            /**
             * Returning true marks the touch as consumed so the detector goes on to report the tap
             * or long press.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        }

        final GestureDetector addGesture = new GestureDetector(mContext, new AddGestureListener());
        // Touches go to the detector, and lifting the finger cancels any running sweep, so the
        // count stops where it was when released.
        addView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addGesture.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopAnimAnyway();
                }
                return true;
            }
        });

        class MinusGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                String numText = numView.getText().toString();
                int num = Integer.valueOf(numText);
                // A tap subtracts 1 but never goes below 1.
                numView.setText(String.valueOf(Math.max(1, num - 1)));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                String numText = numView.getText().toString();
                int from = Integer.valueOf(numText);
                // A long press on minus always sweeps down to 1.
                int to = 1;
                startLongClickAnim(from, to);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        }

        final GestureDetector minusGesture = new GestureDetector(mContext, new MinusGestureListener());
        minusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                minusGesture.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopAnimAnyway();
                }
                return true;
            }
        });

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                String numText = numView.getText().toString();
                // An empty count shows a toast and leaves the window open.
                if (TextUtils.isEmpty(numText)) {
                    ToastUtils.show(mContext, PetStringUtil.getString(R.string.pet_text_2096));
                } else {
                    // The window closes before the listener is called with the parsed count.
                    dismiss();
                    int num = Integer.valueOf(numText);
                    listener.onSendGift(selectGiftBean, num);
                }
            }
        });

        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }

    public void startLongClickAnim(final int from, final int to) {
        // Duration is proportional to the distance, at 2000 ms for 99 steps: from 1 to 99 gives
        // 98/99*2000 ≈ 1979 ms, from 5 to 1 gives about 80 ms.
        long duration = (long) ((Math.abs(from - to) * 1.0f / 99) * 2000);
        mObjectAnimator.setDuration(duration);
        mObjectAnimator.addUpdateListener(new ObjectAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Linear mix of the bounds by the current phase: from 1 to 99 at phase 0.5 shows
                // 50, and phase 1 lands exactly on to.
                int result = Math.round(from + (mPhaseX * (to - from)));
                numView.setText(String.valueOf(result));
            }
        });
        mObjectAnimator.start();
    }

    /**
     * Called on every finger lift from the plus or minus button, whether or not a sweep is
     * running.
     */
    public void stopAnimAnyway() {
        mObjectAnimator.removeAllListeners();
        mObjectAnimator.cancel();
    }

    /**
     * The animator built with the property name "phaseX" finds this getter and the setter below by
     * name, so renaming them would break the sweep.
     */
    @SuppressWarnings("unused")
    public float getPhaseX() {
        return mPhaseX;
    }

    @SuppressWarnings("unused")
    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }

    /**
     * Receives the gift and the count from the send button; the window is already dismissed when
     * this runs.
     */
    public interface OnSendGiftListener {
        void onSendGift(GiftBean selectGiftBean, int giftNum);
    }
}
