/*
 * Lets the user view and edit two integer feed limits, named up and down, for one pet's bowl. The
 * pet id arrives as an intent extra. Once the activity is created, the stored values are fetched
 * and written into two edit fields. The save button on the title bar parses the fields and sends
 * the values back through BowlController. The flag from BowlController.isPram sets the mode for
 * the whole screen: unit labels, keyboard type, input filters and how values convert between
 * stored integers and displayed text. Taps on each row's layout go through a GestureDetector that
 * focuses the row's field and opens the keyboard.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlFeedSettingBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedSettingActivity extends PetstarActivity {
    private EditText mUpFloatText;
    private EditText mDownFloatText;
    private long mPetId;
    private TextView mUpUnitText;
    private TextView mDownUnitText;
    private View mUpFloatLayout;
    private View mDownFloatLayout;
    /**
     * Set once in initView from BowlController.isPram and read by getValueByUnit and the save
     * handler. When it is false, values are shown through BowlUtils.g2lb and turned back into
     * integers with BowlUtils.lb2g.
     */
    boolean mIsPram;

    /**
     * Starts the screen for one pet; the id travels under the "petId" extra that onCreate reads.
     */
    public static void launch(Activity activity, long pedId) {
        Intent intent = new Intent(activity, FeedSettingActivity.class);
        intent.putExtra("petId", pedId);

        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_setting);
        // A missing extra yields 0, which is still passed on to the fetch and save calls.
        mPetId = getIntent().getLongExtra("petId", 0);
        initTitleBar();
        // initView must run before onPostCreate loads data, because refreshFeedSettingUI writes
        // into the fields that initView looks up and reads the mIsPram it sets.
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The cached result and the fresh one both go through refreshFeedSettingUI. The fields may
        // therefore be filled twice, and the second fill overwrites the first, including any edits
        // made in between.
        BowlController.getInstance().getFeedSetting(getLoginAccount(), mPetId, new Listener<BowlFeedSettingBean>() {
            @Override
            public void onCacheComplete(Controller controller, BowlFeedSettingBean result) {
                super.onCacheComplete(controller, result);
                refreshFeedSettingUI(result);
            }

            @Override
            public void onNext(Controller controller, BowlFeedSettingBean result) {
                super.onNext(controller, result);
                refreshFeedSettingUI(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Puts both limits into the edit fields in the current unit and moves each cursor to the end
     * of its text; an empty string leaves the cursor at 0.
     */
    private void refreshFeedSettingUI(BowlFeedSettingBean bean) {
        String upText = String.valueOf(getValueByUnit(bean.up));
        String downText = String.valueOf(getValueByUnit(bean.down));

        mUpFloatText.setText(upText);
        mDownFloatText.setText(downText);
        mUpFloatText.setSelection(TextUtils.isEmpty(upText) ? 0 : upText.length());
        mDownFloatText.setSelection(TextUtils.isEmpty(downText) ? 0 : downText.length());
    }

    private void initView() {
        mUpFloatText = (EditText) findViewById(R.id.up_float_value);
        mDownFloatText = (EditText) findViewById(R.id.down_float_value);
        mUpUnitText = (TextView) findViewById(R.id.up_float_unit);
        mDownUnitText = (TextView) findViewById(R.id.down_float_unit);

        mIsPram = BowlController.getInstance().isPram(getLoginAccount());
        mUpUnitText.setText(mIsPram ? R.string.pet_text_1560 : R.string.pet_text_2011);
        mDownUnitText.setText(mIsPram ? R.string.pet_text_1560 : R.string.pet_text_2011);

        // When mIsPram is true only whole numbers can be typed; otherwise a decimal point is
        // allowed and the filters below limit its form.
        mUpFloatText.setInputType(mIsPram ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mDownFloatText.setInputType(mIsPram ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (!mIsPram) {
            // Accepts one or more digits, optionally followed by a point and at most two digits:
            // "12", "12." and "12.34" match, while ".5" and "12.345" do not.
            final Pattern mPattern = Pattern.compile("[0-9]+(\\.[0-9]{0,2})?");
            mUpFloatText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // The filter tests the text as it would be after the edit. A rejected chunk is
                    // dropped as a whole.
                    Matcher matcher = mPattern.matcher(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()));
                    if (!matcher.matches()) {
                        return "";
                    }
                    return source;
                }
            }});
            mDownFloatText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Same check as the up field. A deletion is never blocked, since rejection and
                    // deletion both resolve to an empty replacement, so removing the leading digit
                    // of "1.5" can leave ".5" in the field.
                    Matcher matcher = mPattern.matcher(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()));
                    if (!matcher.matches()) {
                        return "";
                    }
                    return source;
                }
            }});
        }


        mUpFloatLayout = findViewById(R.id.up_float_layout);
        mDownFloatLayout = findViewById(R.id.down_float_layout);
        // Each detector pairs a tap area with the edit field to focus; the listener only reacts to
        // taps whose x lies within the given view's left and right bounds.
        final GestureDetector upDetector = new GestureDetector(getContext(), new GestureListener(findViewById(R.id.up_line), mUpFloatText));
        final GestureDetector downDetector = new GestureDetector(getContext(), new GestureListener(findViewById(R.id.up_line), mDownFloatText));

        mUpFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result consumes the touch. Together with onDown
                // returning true, this keeps the layout receiving the rest of the gesture.
                return upDetector.onTouchEvent(event);
            }
        });

        mDownFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return downDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Turns a stored integer into display text: it is passed through unchanged when mIsPram is
     * true, and converted by BowlUtils.g2lb otherwise.
     */
    public String getValueByUnit(int value) {
        if (!mIsPram) {
            return BowlUtils.g2lb(value);
        }

        return String.valueOf(value);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setTitleView(getString(R.string.pet_text_2003));

        mTitleBar.setRightView(getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // If either field fails to parse, including when it is empty, a toast is shown and
                // the method returns without sending anything.
                float upFloat = 0;
                float downFloat = 0;
                try {
                    upFloat = Float.valueOf(mUpFloatText.getText().toString());
                    downFloat = Float.valueOf(mDownFloatText.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2117));
                    return;
                }

                int upInt;
                int downInt;
                if (!mIsPram) {
                    //英制
                    upInt = BowlUtils.lb2g(upFloat);
                    downInt = BowlUtils.lb2g(downFloat);
                } else {
                    // The cast truncates toward zero, so 12.9 would be saved as 12.
                    upInt = (int) upFloat;
                    downInt = (int) downFloat;
                }

                // The request is sent with an empty Listener and the screen closes at once, so
                // neither success nor failure of the save is reported here.
                BowlController.getInstance().setFeedSetting(getLoginAccount(), mPetId, upInt, downInt, new Listener<>());
                finish();
            }
        });
    }

    /**
     * An inner class, so that it can reach getSystemService for the keyboard.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        View touchedView;
        View clickedView;

        GestureListener(View touchView, View clickView) {
            this.touchedView = touchView;
            this.clickedView = clickView;
        }

        /**
         * GestureDetector only goes on to report onSingleTapUp if onDown claims the gesture by
         * returning true.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (isClick(e)) {
                clickedView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(clickedView, InputMethodManager.SHOW_IMPLICIT);
            }

            return super.onSingleTapUp(e);
        }

        /**
         * Compares only the horizontal position of the event with the left and right edges of
         * touchedView; the vertical position is ignored.
         */
        private boolean isClick(MotionEvent event) {
            float x = event.getX();
            return x > touchedView.getLeft() && x < touchedView.getRight();
        }
    }
}
