/*
 * Shows one score task and lets the user submit an invitation code for it. launch stores the task
 * bean as a serializable intent extra under SCROTASK_BEAN, and onCreate reads it back. If the
 * extra is missing the screen closes at once; otherwise onCreate builds the title bar and the task
 * views. Tapping the send view trims the typed code, rejects an empty one with a toast, and
 * otherwise calls ShopController.useInviteCode with a progress dialog showing. Success posts a
 * SynTaskEvent on the common event bus and closes the screen; failure shows the error detail and
 * leaves the screen open.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class InviteCodeTaskDetailActivity extends PetstarActivity {
    /**
     * Extra key written by launch and read by onCreate; both must use the same string or the bean
     * is never found.
     */
    private static final String SCROTASK_BEAN = "ScoreTaskBean";
    private ScoreTaskBean mScoreTaskBean;
    public final static int TASK_TYPE = 4;
    private MaterialDialog mMaterialDialog;
    private EditText mInvitecodeEditView;

    /**
     * Does nothing when context is null, so callers can pass an activity that may be absent
     * without checking it first.
     */
    public static void launch(Activity context, ScoreTaskBean scoreTaskBean) {
        if (null != context) {
            Intent intent = new Intent(context, InviteCodeTaskDetailActivity.class);
            intent.putExtra(SCROTASK_BEAN, scoreTaskBean);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_task_detail_invitecode);
        mScoreTaskBean = (ScoreTaskBean) getIntent().getSerializableExtra(SCROTASK_BEAN);
        // A missing extra ends the activity before initView runs, so later code never dereferences
        // a null mScoreTaskBean.
        if (mScoreTaskBean == null) {
            finish();
        } else {
            initTitleBar();
            initView();
        }
    }

    private void initView() {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.icon);
        TextView valueView = (TextView) findViewById(R.id.score_num);
        TextView name = (TextView) findViewById(R.id.name);
        TextView inviteCodeSend = (TextView) findViewById(R.id.invitecode_send);
        mInvitecodeEditView = (EditText) findViewById(R.id.invitecode_edit);
        image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mScoreTaskBean.icon)));
        // Zero and positive counts get a leading plus sign, and negative ones keep their own
        // minus: 10 shows "+10", 0 shows "+0", -5 shows "-5".
        valueView.setText(mScoreTaskBean.coinCount >= 0 ? ("+" + String.valueOf(mScoreTaskBean.coinCount)) : String.valueOf(mScoreTaskBean.coinCount));
        // The title format string receives coinCount as its only argument.
        title_text.setText(String.format(PetStringUtil.getString(R.string.pet_text_890), mScoreTaskBean.coinCount));
        name.setText(mScoreTaskBean.taskName);
        inviteCodeSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Trimming means input made only of spaces counts as empty and is rejected below.
                String inviteCode = mInvitecodeEditView.getText().toString().trim();
                if (TextUtils.isEmpty(inviteCode)) {
                    ToastUtils.show(InviteCodeTaskDetailActivity.this, PetStringUtil.getString(R.string.pet_text_1076));
                } else {
                    ShopController.getInstance().useInviteCode(getLoginAccount(), inviteCode, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            // The dialog is built only while the field is null and is then kept in
                            // it, so onNext and onError dismiss that same instance.
                            if (mMaterialDialog == null) {
                                mMaterialDialog = new MaterialDialog.Builder(getActivity()).progress(true, 0).show();
                            }
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            super.onNext(controller, aBoolean);
                            if (mMaterialDialog != null) {
                                mMaterialDialog.dismiss();
                            }
                            // Posted before finish, so subscribers on the common bus hear of the
                            // change even though this screen then closes.
                            EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                            InviteCodeTaskDetailActivity.this.finish();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            super.onError(controller, exception);
                            if (mMaterialDialog != null) {
                                mMaterialDialog.dismiss();
                            }
                            // The screen stays open after an error, so the user can edit the code
                            // and send it again.
                            ToastUtils.show(InviteCodeTaskDetailActivity.this, exception.getDetail());
                        }
                    });
                }

            }
        });

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}
