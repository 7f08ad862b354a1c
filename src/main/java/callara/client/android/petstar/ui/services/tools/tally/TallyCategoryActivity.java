/*
 * Lets the user type a name for a new tally category, shows a live count against a limit of 8, and
 * submits it through TallyController. The length-limit callback both updates the counter and marks
 * the screen as edited. mHasChange decides whether leaving asks for confirmation first. A
 * successful save returns the created TallyCategoryBean to the caller as the activity result.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class TallyCategoryActivity extends PetstarActivity {

    /**
     * Stays null until initTitleBar runs at the end of onCreate.
     */
    private TitleBar mTitleBar;

    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;

    /**
     * Becomes true on the first limit callback and is never reset, so even clearing the text back
     * to empty still triggers the discard prompt.
     */
    private boolean mHasChange = false;

    /**
     * Uses request code 0, which is the same value as TallyMainActivity.REQUEST_CODE_ADD, so the
     * caller's onActivityResult cannot tell the two requests apart by code alone.
     */
    public static void launchForResult(Activity activity) {
        Intent intent = new Intent(activity, TallyCategoryActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_note_setting);
        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);
        // EditTextUtil.autoLimitLength receives 8 as the limit. The callback reports limitCount
        // and overCount, from which the visibility of the clear button and the counter text are
        // derived.
        EditTextUtil.autoLimitLength(mEditView, 8, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long overCount) {
                // When overCount equals limitCount (for example both 8), the clear button is
                // hidden; any other pair shows it.
                if (limitCount == overCount) {
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                mHasChange = true;
                // The counter uses integer division. With limitCount 8 and overCount 8 it reads
                // 0/4, with overCount 2 it reads 3/4, and with overCount 3 it reads 2/4 because
                // the half is dropped.
                mCountView.setText((limitCount - overCount) / 2 + "/4");
            }
        });
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also goes through the length-limit callback, if that listener
                // watches text changes, so the clear button hides and the counter resets.
                mEditView.setText("");
            }
        });
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_721));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    /**
     * The keyboard is hidden after super.finish on every exit path: a successful save, the discard
     * dialog, and a back press with no changes.
     */
    @Override
    public void finish() {
        super.finish();
        if(mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    public void save() {
        // The text is trimmed first, so input made only of spaces counts as empty and is rejected
        // with a toast without calling the controller.
        String name = mEditView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_754));
        } else {
            TallyController.getInstance().addCategory(getLoginAccount(), name, new Listener<TallyCategoryBean>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1358), false);
                }

                @Override
                public void onNext(Controller controller, TallyCategoryBean result) {
                    super.onNext(controller, result);
                    getDialogModule().dismissDialog();
                    Intent intent = new Intent();
                    intent.putExtra("categoryBean", result);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The title bar's back button also routes here, so both ways of leaving share the
        // confirmation rule.
        if(mHasChange) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog() {
        // Only the positive button has a callback, and it finishes without saving. The negative
        // callback is null, so that button just closes the dialog and the user stays on the
        // editing screen.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }
}
